/*
 * Implements PredictRecordHelper by copying the seven fields of a prediction record, including its
 * request and status, between PredictRecordVO and PredictRecordDO through their builders. Null
 * input gives null, and each value is passed across as-is without a copy. The list methods convert
 * element by element through the interface's type-checking mapToDO and mapToVO, so input order is
 * kept and a wrong-typed element stops the whole conversion.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.PredictRecordDO;
import com.alibaba.muse.common.vo.PredictRecordVO;

import java.util.ArrayList;
import java.util.List;

public class PredictRecordHelperImpl implements PredictRecordHelper {

    @Override
    public PredictRecordDO toDO(PredictRecordVO vo) {
        if ( vo == null ) {
            return null;
        }

        PredictRecordDO.PredictRecordDOBuilder predictRecordDO = PredictRecordDO.builder();

        predictRecordDO.id( vo.getId() );
        predictRecordDO.predictMode( vo.getPredictMode() );
        predictRecordDO.predictRequest( vo.getPredictRequest() );
        predictRecordDO.predictStatus( vo.getPredictStatus() );
        predictRecordDO.gmtCreate( vo.getGmtCreate() );
        predictRecordDO.gmtModified( vo.getGmtModified() );
        predictRecordDO.deleted( vo.getDeleted() );

        return predictRecordDO.build();
    }

    @Override
    public PredictRecordVO toVO(PredictRecordDO predictRecordDO) {
        if ( predictRecordDO == null ) {
            return null;
        }

        PredictRecordVO.PredictRecordVOBuilder predictRecordVO = PredictRecordVO.builder();

        predictRecordVO.id( predictRecordDO.getId() );
        predictRecordVO.predictMode( predictRecordDO.getPredictMode() );
        predictRecordVO.predictRequest( predictRecordDO.getPredictRequest() );
        predictRecordVO.predictStatus( predictRecordDO.getPredictStatus() );
        predictRecordVO.gmtCreate( predictRecordDO.getGmtCreate() );
        predictRecordVO.gmtModified( predictRecordDO.getGmtModified() );
        predictRecordVO.deleted( predictRecordDO.getDeleted() );

        return predictRecordVO.build();
    }

    @Override
    public List<PredictRecordDO> toDO(List<?> vos) {
        if ( vos == null ) {
            return null;
        }

        // Null yields null, an empty list yields an empty list, and the capacity matches the input
        // size.
        List<PredictRecordDO> list = new ArrayList<PredictRecordDO>( vos.size() );
        for ( Object object : vos ) {
            // A list with a null element fails here with NullPointerException inside mapToDO, not
            // with IllegalArgumentException.
            list.add( mapToDO( object ) );
        }

        return list;
    }

    @Override
    public List<PredictRecordVO> toVO(List<?> predictRecordDOs) {
        if ( predictRecordDOs == null ) {
            return null;
        }

        List<PredictRecordVO> list = new ArrayList<PredictRecordVO>( predictRecordDOs.size() );
        for ( Object object : predictRecordDOs ) {
            list.add( mapToVO( object ) );
        }

        return list;
    }
}
