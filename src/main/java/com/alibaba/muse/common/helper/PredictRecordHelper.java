/*
 * Declares MapStruct conversions between PredictRecordVO and the PredictRecordDO entity, singly or
 * as lists. MapStruct generates the implementation, and INSTANCE exposes it.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.PredictRecordDO;
import com.alibaba.muse.common.vo.PredictRecordVO;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface PredictRecordHelper {

    /**
     * Mappers.getMapper finds the generated PredictRecordHelperImpl by name, giving code outside
     * dependency injection one shared instance.
     */
    PredictRecordHelper INSTANCE = Mappers.getMapper(PredictRecordHelper.class);

    PredictRecordDO toDO(PredictRecordVO vo);

    PredictRecordVO toVO(PredictRecordDO predictRecordDO);

    /**
     * Lets the list form convert untyped elements. Anything other than a PredictRecordVO throws
     * IllegalArgumentException, and a null element throws NullPointerException from getClass().
     */
    default PredictRecordDO mapToDO(Object source) {
        if (source instanceof PredictRecordVO) {
            return toDO((PredictRecordVO) source);
        }
        throw new IllegalArgumentException("Unsupported type: " + source.getClass().getName());
    }

    default PredictRecordVO mapToVO(Object source) {
        if (source instanceof PredictRecordDO) {
            return toVO((PredictRecordDO) source);
        }
        throw new IllegalArgumentException("Unsupported type: " + source.getClass().getName());
    }

    List<PredictRecordDO> toDO(List<?> vos);

    List<PredictRecordVO> toVO(List<?> predictRecordDOs);

}
