/*
 * Declares conversions between image-media persistence entities and view objects: full copies in
 * both directions, plus a local-create form and an update form mapped to entities. The List<?>
 * conversions send each element through the default mapToDO or mapToVO, which accept only the
 * matching source type.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.ImageMediaDO;
import com.alibaba.muse.common.vo.ImageMediaVO;
import com.alibaba.muse.common.vo.img.ImageMediaUpdateVO;
import com.alibaba.muse.common.vo.img.ImgLibLocalCreateVO;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

/**
 * 图片媒体类型转换
 */
@Mapper
public interface ImageMediaHelper {
    ImageMediaHelper INSTANCE = Mappers.getMapper(ImageMediaHelper.class);

    ImageMediaDO toDO(ImageMediaVO imageMediaVO);

    ImageMediaDO toDO(ImgLibLocalCreateVO localCreateVO);

    ImageMediaVO toVO(ImageMediaDO imageMediaDO);

    List<ImageMediaDO> toDO(List<?> imageMediaVOList);

    default ImageMediaDO mapToDO(Object o) {
        if (o instanceof ImageMediaVO) {
            ImageMediaVO imageMediaVO = (ImageMediaVO) o;
            return toDO(imageMediaVO);
        }

        // A null element also fails here, but as a NullPointerException from o.getClass() rather
        // than this exception.
        throw new IllegalArgumentException("Unsupported type: " + o.getClass().getName());
    }

    List<ImageMediaVO> toVO(List<?> imageMediaDOList);

    default ImageMediaVO mapToVO(Object o) {
        if (o instanceof ImageMediaDO) {
            ImageMediaDO imageMediaDO = (ImageMediaDO) o;
            return toVO(imageMediaDO);
        }

        throw new IllegalArgumentException("Unsupported type: " + o.getClass().getName());
    }

    ImageMediaDO toDO(ImageMediaUpdateVO imageMediaVO);
}
