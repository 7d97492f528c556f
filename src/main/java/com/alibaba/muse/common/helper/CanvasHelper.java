/*
 * MapStruct mapper between CanvasVO and CanvasDO. The list forms send each element through the
 * default mapToDO/mapToVO type checks, which then call the single-object methods.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.CanvasDO;
import com.alibaba.muse.common.vo.CanvasVO;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

/**
 * CanvasHelper
 */
@Mapper
public interface CanvasHelper {

    /**
     * MapStruct's naming convention resolves this to the CanvasHelperImpl class.
     */
    CanvasHelper INSTANCE = Mappers.getMapper(CanvasHelper.class);

    CanvasDO toDO(CanvasVO canvasVO);

    CanvasVO toVO(CanvasDO canvasDO);

    List<CanvasDO> toDO(List<?> canvasVOs);

    /**
     * A null element fails the instanceof test, so o.getClass() then throws NullPointerException
     * rather than IllegalArgumentException.
     */
    default CanvasDO mapToDO(Object o) {
        if (o instanceof CanvasVO) {
            return toDO((CanvasVO) o);
        } else {
            throw new IllegalArgumentException("Unsupported type: " + o.getClass().getName());
        }
    }

    List<CanvasVO> toVO(List<?> canvasDOs);

    default CanvasVO mapToVO(Object o) {
        if (o instanceof CanvasDO) {
            return toVO((CanvasDO) o);
        } else {
            throw new IllegalArgumentException("Unsupported type: " + o.getClass().getName());
        }
    }
}
