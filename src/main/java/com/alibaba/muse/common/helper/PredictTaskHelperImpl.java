/*
 * Implements PredictTaskHelper by copying the ten fields of a prediction task between
 * PredictTaskVO and PredictTaskDO through their builders. These include its record link, status,
 * operate task id, input, output and error message. Single-object methods return null for null
 * input and pass values across without copying. The list methods hand each element to the
 * interface's mapToDO or mapToVO, keeping order and failing on any element of the wrong type.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.PredictTaskDO;
import com.alibaba.muse.common.vo.PredictTaskVO;

import java.util.ArrayList;
import java.util.List;

public class PredictTaskHelperImpl implements PredictTaskHelper {

    @Override
    public PredictTaskDO toDO(PredictTaskVO vo) {
        if ( vo == null ) {
            return null;
        }

        PredictTaskDO.PredictTaskDOBuilder predictTaskDO = PredictTaskDO.builder();

        predictTaskDO.id( vo.getId() );
        // The link to the owning prediction record is passed through unchecked; this method does
        // not confirm that the record exists.
        predictTaskDO.predictRecordId( vo.getPredictRecordId() );
        predictTaskDO.predictStatus( vo.getPredictStatus() );
        predictTaskDO.operateTaskId( vo.getOperateTaskId() );
        predictTaskDO.predictInput( vo.getPredictInput() );
        predictTaskDO.predictOutput( vo.getPredictOutput() );
        predictTaskDO.errorMessage( vo.getErrorMessage() );
        predictTaskDO.gmtCreate( vo.getGmtCreate() );
        predictTaskDO.gmtModified( vo.getGmtModified() );
        predictTaskDO.deleted( vo.getDeleted() );

        return predictTaskDO.build();
    }

    @Override
    public PredictTaskVO toVO(PredictTaskDO predictTaskDO) {
        if ( predictTaskDO == null ) {
            return null;
        }

        PredictTaskVO.PredictTaskVOBuilder predictTaskVO = PredictTaskVO.builder();

        predictTaskVO.id( predictTaskDO.getId() );
        predictTaskVO.predictRecordId( predictTaskDO.getPredictRecordId() );
        predictTaskVO.predictStatus( predictTaskDO.getPredictStatus() );
        predictTaskVO.operateTaskId( predictTaskDO.getOperateTaskId() );
        predictTaskVO.predictInput( predictTaskDO.getPredictInput() );
        predictTaskVO.predictOutput( predictTaskDO.getPredictOutput() );
        predictTaskVO.errorMessage( predictTaskDO.getErrorMessage() );
        predictTaskVO.gmtCreate( predictTaskDO.getGmtCreate() );
        predictTaskVO.gmtModified( predictTaskDO.getGmtModified() );
        predictTaskVO.deleted( predictTaskDO.getDeleted() );

        return predictTaskVO.build();
    }

    @Override
    public List<PredictTaskDO> toDO(List<?> vos) {
        if ( vos == null ) {
            return null;
        }

        // A null list gives null; otherwise a list the size of the input is filled in the input's
        // order.
        List<PredictTaskDO> list = new ArrayList<PredictTaskDO>( vos.size() );
        for ( Object object : vos ) {
            // For example, three PredictTaskVOs give three PredictTaskDOs, but a stray
            // PredictTaskDO among them makes mapToDO throw IllegalArgumentException.
            list.add( mapToDO( object ) );
        }

        return list;
    }

    @Override
    public List<PredictTaskVO> toVO(List<?> predictTaskDOs) {
        if ( predictTaskDOs == null ) {
            return null;
        }

        List<PredictTaskVO> list = new ArrayList<PredictTaskVO>( predictTaskDOs.size() );
        for ( Object object : predictTaskDOs ) {
            // Each element must be a PredictTaskDO, or mapToVO throws.
            list.add( mapToVO( object ) );
        }

        return list;
    }

}
