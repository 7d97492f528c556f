/*
 * MapStruct contract for single node package versions. INSTANCE comes from Mappers.getMapper. The
 * generic list methods rely on the default dispatchers below to pick the typed overload for each
 * element, so a list may mix nothing but the one expected source type.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.alibaba.muse.common.vo.NodePackageVersionVO;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface NodePackageVersionHelper {

	NodePackageVersionHelper INSTANCE = Mappers.getMapper(NodePackageVersionHelper.class);

	NodePackageVersionDO toDO(NodePackageVersionVO source);

	NodePackageVersionVO toVO(NodePackageVersionDO source);

	List<NodePackageVersionDO> toDO(List<?> sourceList);

	/**
	 * Accepts only NodePackageVersionVO. Any other class triggers IllegalArgumentException naming
	 * that class, and a null element throws NullPointerException at getClass().
	 */
	default NodePackageVersionDO mapToDO(Object source) {
	    if (source instanceof NodePackageVersionVO) {
	        return this.toDO((NodePackageVersionVO)source);
	    }
	    throw new IllegalArgumentException("Unsupported type: " + source.getClass().getName());
	}

	List<NodePackageVersionVO> toVO(List<?> sourceList);

	/**
	 * Same rule for entities: only NodePackageVersionDO is converted, so passing VOs to the list
	 * toVO fails on the first element.
	 */
	default NodePackageVersionVO mapToVO(Object source) {
	    if (source instanceof NodePackageVersionDO) {
	        return this.toVO((NodePackageVersionDO)source);
	    }
	    throw new IllegalArgumentException("Unsupported type: " + source.getClass().getName());
	}

}
