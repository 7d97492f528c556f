/*
 * MapStruct mapper contract for nodes. INSTANCE comes from Mappers.getMapper, which loads the
 * implementation class named with the Impl suffix. The list methods rely on the two default
 * dispatchers to pick a single-object overload for each element.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.basic.NodeBuildSchema;
import com.alibaba.muse.common.persistence.entity.NodeDO;
import com.alibaba.muse.common.vo.NodeVO;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface NodeHelper {

	NodeHelper INSTANCE = Mappers.getMapper(NodeHelper.class);

	NodeDO toDO(NodeVO source);

	NodeDO toDO(NodeBuildSchema source);

	NodeVO toVO(NodeDO source);

	List<NodeDO> toDO(List<?> sourceList);

	/**
	 * Accepts only NodeVO, so a list of NodeBuildSchema is rejected with IllegalArgumentException,
	 * and a null element throws NullPointerException at getClass().
	 */
	default NodeDO mapToDO(Object source) {
	    if (source instanceof NodeVO) {
	        return this.toDO((NodeVO)source);
	    }
	    throw new IllegalArgumentException("Unsupported type: " + source.getClass().getName());
	}

	List<NodeVO> toVO(List<?> sourceList);

	default NodeVO mapToVO(Object source) {
	    if (source instanceof NodeDO) {
	        return this.toVO((NodeDO)source);
	    }
	    throw new IllegalArgumentException("Unsupported type: " + source.getClass().getName());
	}

}
