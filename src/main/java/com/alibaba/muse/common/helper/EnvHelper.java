/*
 * MapStruct mapper between EnvVO and EnvDO. Its list forms send each element through the default
 * mapToDO/mapToVO type checks.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.EnvDO;
import com.alibaba.muse.common.vo.EnvVO;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

/**
 * EnvHelper
 */
@Mapper
public interface EnvHelper {

    /**
     * MapStruct's naming convention resolves this to EnvHelperImpl.
     */
    EnvHelper INSTANCE = Mappers.getMapper(EnvHelper.class);

    EnvDO toDO(EnvVO envVO);

    EnvVO toVO(EnvDO envDO);

    List<EnvDO> toDO(List<?> envVOs);

    /**
     * Non-EnvVO elements raise IllegalArgumentException, and a null element reaches o.getClass()
     * and throws NullPointerException.
     */
    default EnvDO mapToDO(Object o) {
        if (o instanceof EnvVO) {
            return toDO((EnvVO) o);
        } else {
            throw new IllegalArgumentException("Unsupported type: " + o.getClass().getName());
        }
    }

    List<EnvVO> toVO(List<?> envDOs);

    default EnvVO mapToVO(Object o) {
        if (o instanceof EnvDO) {
            return toVO((EnvDO) o);
        } else {
            throw new IllegalArgumentException("Unsupported type: " + o.getClass().getName());
        }
    }
}
