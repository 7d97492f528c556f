/*
 * Declares MapStruct conversions between PredictHistoryVO and the PredictHistoryDO entity, one
 * object at a time or as lists. MapStruct generates the implementing class, and INSTANCE loads it.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.PredictHistoryDO;
import com.alibaba.muse.common.vo.PredictHistoryVO;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface PredictHistoryHelper {

    /**
     * Mappers.getMapper looks up the generated PredictHistoryHelperImpl by name, so callers
     * without dependency injection can share this one instance.
     */
    PredictHistoryHelper INSTANCE = Mappers.getMapper(PredictHistoryHelper.class);

    PredictHistoryDO toDO(PredictHistoryVO vo);

    PredictHistoryVO toVO(PredictHistoryDO predictHistoryDO);

    /**
     * Only a PredictHistoryVO is accepted; any other type throws IllegalArgumentException. A null
     * source throws NullPointerException from getClass() while the message is built.
     */
    default PredictHistoryDO mapToDO(Object source) {
        if (source instanceof PredictHistoryVO) {
            return toDO((PredictHistoryVO) source);
        }
        throw new IllegalArgumentException("Unsupported type: " + source.getClass().getName());
    }

    default PredictHistoryVO mapToVO(Object source) {
        if (source instanceof PredictHistoryDO) {
            return toVO((PredictHistoryDO) source);
        }
        throw new IllegalArgumentException("Unsupported type: " + source.getClass().getName());
    }

    List<PredictHistoryDO> toDO(List<?> vos);

    List<PredictHistoryVO> toVO(List<?> predictHistoryDOs);

}
