/*
 * Copies the nine canvas fields one-to-one between CanvasVO and CanvasDO through their builders.
 * The list methods size the result to the input and pass each element to the interface's
 * type-checking mapToDO/mapToVO, which calls back into the single-object methods here.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.CanvasDO;
import com.alibaba.muse.common.vo.CanvasVO;

import java.util.ArrayList;
import java.util.List;

public class CanvasHelperImpl implements CanvasHelper {

    @Override
    public CanvasDO toDO(CanvasVO canvasVO) {
        // A null VO maps to null rather than to an empty DO, so callers must null-check the
        // result.
        if (canvasVO == null) {
            return null;
        }

        // Values are assigned directly, not copied, and toVO lists the same fields, so a VO to DO
        // to VO round trip keeps every field.
        return CanvasDO.builder()
                .id(canvasVO.getId())
                .name(canvasVO.getName())
                .description(canvasVO.getDescription())
                .relatedWorkflowVersionId(canvasVO.getRelatedWorkflowVersionId())
                .graphSchema(canvasVO.getGraphSchema())
                .coverImage(canvasVO.getCoverImage())
                .gmtCreate(canvasVO.getGmtCreate())
                .gmtModified(canvasVO.getGmtModified())
                .deleted(canvasVO.getDeleted())
                .build();
    }

    @Override
    public CanvasVO toVO(CanvasDO canvasDO) {
        if (canvasDO == null) {
            return null;
        }

        return CanvasVO.builder()
                .id(canvasDO.getId())
                .name(canvasDO.getName())
                .description(canvasDO.getDescription())
                .relatedWorkflowVersionId(canvasDO.getRelatedWorkflowVersionId())
                .graphSchema(canvasDO.getGraphSchema())
                .coverImage(canvasDO.getCoverImage())
                .gmtCreate(canvasDO.getGmtCreate())
                .gmtModified(canvasDO.getGmtModified())
                .deleted(canvasDO.getDeleted())
                .build();
    }

    @Override
    public List<CanvasDO> toDO(List<?> canvasVOs) {
        if (canvasVOs == null) {
            return null;
        }

        // A null list gives null and an empty list gives an empty list; a list of 3 VOs yields 3
        // DOs in the same order.
        List<CanvasDO> canvasDOList = new ArrayList<CanvasDO>(canvasVOs.size());
        for (Object canvasVOObj : canvasVOs) {
            // Any element that is not a CanvasVO aborts the whole conversion with
            // IllegalArgumentException, and no partial list is returned.
            canvasDOList.add(mapToDO(canvasVOObj));
        }

        return canvasDOList;
    }

    @Override
    public List<CanvasVO> toVO(List<?> canvasDOs) {
        if (canvasDOs == null) {
            return null;
        }

        List<CanvasVO> canvasVOList = new ArrayList<CanvasVO>(canvasDOs.size());
        for (Object canvasDOObj : canvasDOs) {
            // This mirrors the DO path: every element must be a CanvasDO or the call throws.
            canvasVOList.add(mapToVO(canvasDOObj));
        }

        return canvasVOList;
    }
}
