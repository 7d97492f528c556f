/*
 * Declares conversions for model versions: view object and local-create form to entity, entity to
 * view object, and entity to ModelVersionFrontVO. The List<?> variants route each element through
 * mapToDO or mapToVO, which reject any element not of the source type with
 * IllegalArgumentException; INSTANCE is obtained through MapStruct's Mappers lookup.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.ModelVersionDO;
import com.alibaba.muse.common.vo.ModelVersionVO;
import com.alibaba.muse.common.vo.model.ModelVersionFrontVO;
import com.alibaba.muse.common.vo.model.ModelVersionLocalCreateVO;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

/**
 * 模型version类型转换
 */
@Mapper
public interface ModelVersionHelper {
    ModelVersionHelper INSTANCE = Mappers.getMapper(ModelVersionHelper.class);

    ModelVersionDO toDO(ModelVersionVO modelVersionVO);

    ModelVersionDO toDO(ModelVersionLocalCreateVO localCreateVO);

    ModelVersionVO toVO(ModelVersionDO modelVersionDO);

    List<ModelVersionDO> toDO(List<?> modelVersionVOList);

    default ModelVersionDO mapToDO(Object o) {
        if (o instanceof ModelVersionVO) {
            ModelVersionVO modelVersionVO = (ModelVersionVO) o;
            return toDO(modelVersionVO);
        }

        throw new IllegalArgumentException("Unsupported type: " + o.getClass().getName());
    }

    List<ModelVersionVO> toVO(List<?> modelVersionDOList);

    default ModelVersionVO mapToVO(Object o) {
        if (o instanceof ModelVersionDO) {
            ModelVersionDO modelVersionDO = (ModelVersionDO) o;
            return toVO(modelVersionDO);
        }

        // A null element reaches o.getClass() and fails with NullPointerException instead.
        throw new IllegalArgumentException("Unsupported type: " + o.getClass().getName());
    }

    /**
     * toFrontVO produces a third target type besides ModelVersionVO and takes no part in the list
     * or mapToVO routing.
     */
    ModelVersionFrontVO toFrontVO(ModelVersionDO modelVersionDO);
}
