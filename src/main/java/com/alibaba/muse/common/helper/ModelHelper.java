/*
 * Declares conversions between model entities and model view objects, including a local-create
 * form mapped to an entity. The List<?> methods convert each element through mapToDO or mapToVO,
 * and INSTANCE comes from MapStruct's Mappers lookup.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.ModelDO;
import com.alibaba.muse.common.vo.ModelVO;
import com.alibaba.muse.common.vo.model.ModelLocalCreateVO;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

/**
 * 模型类型转换
 */
@Mapper
public interface ModelHelper {
    ModelHelper INSTANCE = Mappers.getMapper(ModelHelper.class);

    ModelDO toDO(ModelVO modelVO);

    ModelDO toDO(ModelLocalCreateVO localCreateVO);

    ModelVO toVO(ModelDO modelDO);

    List<ModelDO> toDO(List<?> modelVOList);

    default ModelDO mapToDO(Object o) {
        if (o instanceof ModelVO) {
            ModelVO modelVO = (ModelVO) o;
            return toDO(modelVO);
        }

        throw new IllegalArgumentException("Unsupported type: " + o.getClass().getName());
    }

    List<ModelVO> toVO(List<?> modelDOList);

    /**
     * Only ModelDO elements pass; any other type throws IllegalArgumentException, and a null
     * element throws NullPointerException from getClass().
     */
    default ModelVO mapToVO(Object o) {
        if (o instanceof ModelDO) {
            ModelDO modelDO = (ModelDO) o;
            return toVO(modelDO);
        }

        throw new IllegalArgumentException("Unsupported type: " + o.getClass().getName());
    }

}
