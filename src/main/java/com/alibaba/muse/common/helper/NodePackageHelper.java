/*
 * MapStruct contract for node packages, with INSTANCE loaded from the Impl-suffixed class. The
 * list conversions send each element through the default dispatchers, which accept only
 * NodePackageVO or NodePackageDO and otherwise throw IllegalArgumentException naming the class.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.NodePackageDO;
import com.alibaba.muse.common.vo.NodePackageVO;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface NodePackageHelper {

	NodePackageHelper INSTANCE = Mappers.getMapper(NodePackageHelper.class);

	NodePackageDO toDO(NodePackageVO source);

	NodePackageVO toVO(NodePackageDO source);

	List<NodePackageDO> toDO(List<?> sourceList);

	/**
	 * A null element fails at getClass() with NullPointerException before any type check can
	 * report it.
	 */
	default NodePackageDO mapToDO(Object source) {
	    if (source instanceof NodePackageVO) {
	        return this.toDO((NodePackageVO)source);
	    }
	    throw new IllegalArgumentException("Unsupported type: " + source.getClass().getName());
	}

	List<NodePackageVO> toVO(List<?> sourceList);

	default NodePackageVO mapToVO(Object source) {
	    if (source instanceof NodePackageDO) {
	        return this.toVO((NodePackageDO)source);
	    }
	    throw new IllegalArgumentException("Unsupported type: " + source.getClass().getName());
	}

}
