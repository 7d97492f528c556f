/*
 * Implements PredictHistoryHelper by copying the eight fields of a prediction history record
 * between PredictHistoryVO and PredictHistoryDO through their builders. The single-object
 * conversions return null for null input and pass each value across without copying it. The list
 * conversions rely on the interface's mapToDO and mapToVO, which reject elements of the wrong
 * type, and they keep the input order.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.PredictHistoryDO;
import com.alibaba.muse.common.vo.PredictHistoryVO;

import java.util.ArrayList;
import java.util.List;

public class PredictHistoryHelperImpl implements PredictHistoryHelper {

    /**
     * Nothing is defaulted here: a VO with id 5 and deleted null gives a DO with id 5 and deleted
     * null.
     */
    @Override
    public PredictHistoryDO toDO(PredictHistoryVO vo) {
        if ( vo == null ) {
            return null;
        }

        PredictHistoryDO.PredictHistoryDOBuilder predictHistoryDO = PredictHistoryDO.builder();

        predictHistoryDO.id( vo.getId() );
        predictHistoryDO.predictTaskId( vo.getPredictTaskId() );
        predictHistoryDO.predictMode( vo.getPredictMode() );
        predictHistoryDO.imagePath( vo.getImagePath() );
        predictHistoryDO.imageContext( vo.getImageContext() );
        predictHistoryDO.gmtCreate( vo.getGmtCreate() );
        predictHistoryDO.gmtModified( vo.getGmtModified() );
        predictHistoryDO.deleted( vo.getDeleted() );

        return predictHistoryDO.build();
    }

    @Override
    public PredictHistoryVO toVO(PredictHistoryDO predictHistoryDO) {
        if ( predictHistoryDO == null ) {
            return null;
        }

        PredictHistoryVO.PredictHistoryVOBuilder predictHistoryVO = PredictHistoryVO.builder();

        predictHistoryVO.id( predictHistoryDO.getId() );
        predictHistoryVO.predictTaskId( predictHistoryDO.getPredictTaskId() );
        predictHistoryVO.predictMode( predictHistoryDO.getPredictMode() );
        predictHistoryVO.imagePath( predictHistoryDO.getImagePath() );
        predictHistoryVO.imageContext( predictHistoryDO.getImageContext() );
        predictHistoryVO.gmtCreate( predictHistoryDO.getGmtCreate() );
        predictHistoryVO.gmtModified( predictHistoryDO.getGmtModified() );
        predictHistoryVO.deleted( predictHistoryDO.getDeleted() );

        return predictHistoryVO.build();
    }

    @Override
    public List<PredictHistoryDO> toDO(List<?> vos) {
        if ( vos == null ) {
            return null;
        }

        // A null list gives null and an empty list gives an empty ArrayList; the result is sized
        // to the input up front.
        List<PredictHistoryDO> list = new ArrayList<PredictHistoryDO>( vos.size() );
        for ( Object object : vos ) {
            // A mixed list such as [vo, entity] fails on the second element with
            // IllegalArgumentException from mapToDO, and no partial list is returned.
            list.add( mapToDO( object ) );
        }

        return list;
    }

    @Override
    public List<PredictHistoryVO> toVO(List<?> predictHistoryDOs) {
        if ( predictHistoryDOs == null ) {
            return null;
        }

        List<PredictHistoryVO> list = new ArrayList<PredictHistoryVO>( predictHistoryDOs.size() );
        for ( Object object : predictHistoryDOs ) {
            // A list holding a PredictHistoryVO instead of a PredictHistoryDO fails in mapToVO the
            // same way.
            list.add( mapToVO( object ) );
        }

        return list;
    }

}
