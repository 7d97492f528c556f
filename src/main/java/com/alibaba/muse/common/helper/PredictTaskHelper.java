/*
 * Declares MapStruct conversions between PredictTaskVO and the PredictTaskDO entity, for single
 * objects and lists. INSTANCE holds the generated implementation.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.PredictTaskDO;
import com.alibaba.muse.common.vo.PredictTaskVO;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface PredictTaskHelper {

    /**
     * Mappers.getMapper loads the generated PredictTaskHelperImpl by class name, so callers can
     * use this shared instance without injection.
     */
    PredictTaskHelper INSTANCE = Mappers.getMapper(PredictTaskHelper.class);

    PredictTaskDO toDO(PredictTaskVO vo);

    PredictTaskVO toVO(PredictTaskDO predictTaskDO);

    /**
     * Only a PredictTaskVO passes. Other types throw IllegalArgumentException, and null throws
     * NullPointerException from getClass().
     */
    default PredictTaskDO mapToDO(Object source) {
        if (source instanceof PredictTaskVO) {
            return toDO((PredictTaskVO) source);
        }
        throw new IllegalArgumentException("Unsupported type: " + source.getClass().getName());
    }

    default PredictTaskVO mapToVO(Object source) {
        if (source instanceof PredictTaskDO) {
            return toVO((PredictTaskDO) source);
        }
        throw new IllegalArgumentException("Unsupported type: " + source.getClass().getName());
    }

    List<PredictTaskDO> toDO(List<?> vos);

    List<PredictTaskVO> toVO(List<?> predictTaskDOs);

}
