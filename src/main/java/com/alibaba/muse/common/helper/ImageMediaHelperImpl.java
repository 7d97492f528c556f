/*
 * Implements ImageMediaHelper by building each target with its builder and copying fields one at a
 * time. Each single-object method returns null for a null argument. The two list methods convert
 * element by element through the interface's mapToDO and mapToVO, so their type checks apply to
 * every item. The create and update conversions copy only a subset of fields. They leave the rest
 * at the builder's defaults, which makes the resulting entities partial records.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.common.persistence.entity.ImageMediaDO;
import com.alibaba.muse.common.vo.ImageMediaVO;
import com.alibaba.muse.common.vo.img.ImageMediaUpdateVO;
import com.alibaba.muse.common.vo.img.ImgLibLocalCreateVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Mappers.getMapper resolves ImageMediaHelper to this class by the interface name plus "Impl", so
 * INSTANCE is an instance of it.
 */
public class ImageMediaHelperImpl implements ImageMediaHelper {


    @Override
    public ImageMediaDO toDO(ImageMediaVO imageMediaVO) {
        if (imageMediaVO == null) {
            return null;
        }

        // Every field the view object exposes is copied one to one, including id, timestamps, the
        // deleted flag and syncStatus, which already share a type on both sides.
        ImageMediaDO.ImageMediaDOBuilder imageMediaDO = ImageMediaDO.builder();

        imageMediaDO.id(imageMediaVO.getId());
        imageMediaDO.name(imageMediaVO.getName());
        imageMediaDO.sourceType(imageMediaVO.getSourceType());
        imageMediaDO.mediaType(imageMediaVO.getMediaType());
        imageMediaDO.size(imageMediaVO.getSize());
        imageMediaDO.width(imageMediaVO.getWidth());
        imageMediaDO.height(imageMediaVO.getHeight());
        imageMediaDO.url(imageMediaVO.getUrl());
        imageMediaDO.imageTags(imageMediaVO.getImageTags());
        imageMediaDO.description(imageMediaVO.getDescription());
        imageMediaDO.extraInfo(imageMediaVO.getExtraInfo());
        imageMediaDO.originId(imageMediaVO.getOriginId());
        imageMediaDO.originOwnerName(imageMediaVO.getOriginOwnerName());
        imageMediaDO.originOrganizationName(imageMediaVO.getOriginOrganizationName());
        imageMediaDO.originGmtModified(imageMediaVO.getOriginGmtModified());
        imageMediaDO.gmtCreate(imageMediaVO.getGmtCreate());
        imageMediaDO.gmtModified(imageMediaVO.getGmtModified());
        imageMediaDO.deleted(imageMediaVO.getDeleted());
        imageMediaDO.syncStatus(imageMediaVO.getSyncStatus());

        return imageMediaDO.build();
    }

    @Override
    public ImageMediaDO toDO(ImgLibLocalCreateVO localCreateVO) {
        if (localCreateVO == null) {
            return null;
        }

        // No id, extraInfo, origin fields, timestamps or deleted flag are set here, so they keep
        // the builder's defaults for a record that is about to be created.
        ImageMediaDO.ImageMediaDOBuilder imageMediaDO = ImageMediaDO.builder();

        imageMediaDO.name(localCreateVO.getName());
        imageMediaDO.sourceType(localCreateVO.getSourceType());
        imageMediaDO.mediaType(localCreateVO.getMediaType());
        imageMediaDO.size(localCreateVO.getSize());
        imageMediaDO.width(localCreateVO.getWidth());
        imageMediaDO.height(localCreateVO.getHeight());
        imageMediaDO.url(localCreateVO.getUrl());
        imageMediaDO.imageTags(localCreateVO.getImageTags());
        imageMediaDO.description(localCreateVO.getDescription());
        // syncStatus arrives as a String and must equal a SyncStatus constant name exactly, case
        // included; any other non-null text makes Enum.valueOf throw IllegalArgumentException,
        // while null skips the call and leaves the builder default.
        if (localCreateVO.getSyncStatus() != null) {
            imageMediaDO.syncStatus(Enum.valueOf(SyncStatus.class, localCreateVO.getSyncStatus()));
        }

        return imageMediaDO.build();
    }

    @Override
    public ImageMediaVO toVO(ImageMediaDO imageMediaDO) {
        if (imageMediaDO == null) {
            return null;
        }

        ImageMediaVO.ImageMediaVOBuilder imageMediaVO = ImageMediaVO.builder();

        imageMediaVO.id(imageMediaDO.getId());
        imageMediaVO.name(imageMediaDO.getName());
        imageMediaVO.sourceType(imageMediaDO.getSourceType());
        imageMediaVO.mediaType(imageMediaDO.getMediaType());
        imageMediaVO.size(imageMediaDO.getSize());
        imageMediaVO.width(imageMediaDO.getWidth());
        imageMediaVO.height(imageMediaDO.getHeight());
        imageMediaVO.url(imageMediaDO.getUrl());
        imageMediaVO.imageTags(imageMediaDO.getImageTags());
        imageMediaVO.description(imageMediaDO.getDescription());
        imageMediaVO.extraInfo(imageMediaDO.getExtraInfo());
        imageMediaVO.originId(imageMediaDO.getOriginId());
        imageMediaVO.originOwnerName(imageMediaDO.getOriginOwnerName());
        imageMediaVO.originOrganizationName(imageMediaDO.getOriginOrganizationName());
        imageMediaVO.originGmtModified(imageMediaDO.getOriginGmtModified());
        imageMediaVO.gmtCreate(imageMediaDO.getGmtCreate());
        imageMediaVO.gmtModified(imageMediaDO.getGmtModified());
        imageMediaVO.deleted(imageMediaDO.getDeleted());
        imageMediaVO.syncStatus(imageMediaDO.getSyncStatus());

        return imageMediaVO.build();
    }

    @Override
    public List<ImageMediaDO> toDO(List<?> imageMediaVOList) {
        if (imageMediaVOList == null) {
            return null;
        }

        // The list is sized to the input so it never regrows, and each element must be an
        // ImageMediaVO, otherwise mapToDO throws and the partly filled list is lost. An empty
        // input gives an empty list.
        List<ImageMediaDO> list = new ArrayList<ImageMediaDO>(imageMediaVOList.size());
        for (Object imageMediaVO : imageMediaVOList) {
            list.add(mapToDO(imageMediaVO));
        }

        return list;
    }

    @Override
    public List<ImageMediaVO> toVO(List<?> imageMediaDOList) {
        if (imageMediaDOList == null) {
            return null;
        }

        List<ImageMediaVO> list = new ArrayList<ImageMediaVO>(imageMediaDOList.size());
        for (Object imageMediaDO : imageMediaDOList) {
            list.add(mapToVO(imageMediaDO));
        }

        return list;
    }

    @Override
    public ImageMediaDO toDO(ImageMediaUpdateVO imageMediaVO) {
        if (imageMediaVO == null) {
            return null;
        }

        // Only id, name, size, width, height, url and description are carried; every other field
        // stays at the builder default, so the result holds just the editable values.
        ImageMediaDO.ImageMediaDOBuilder imageMediaDO = ImageMediaDO.builder();

        imageMediaDO.id(imageMediaVO.getId());
        imageMediaDO.name(imageMediaVO.getName());
        // Each numeric value is widened with longValue(), so 1920 becomes 1920L. The null check
        // matters because calling longValue() on null would throw NullPointerException; skipping
        // it leaves the field unset.
        if (imageMediaVO.getSize() != null) {
            imageMediaDO.size(imageMediaVO.getSize().longValue());
        }
        if (imageMediaVO.getWidth() != null) {
            imageMediaDO.width(imageMediaVO.getWidth().longValue());
        }
        if (imageMediaVO.getHeight() != null) {
            imageMediaDO.height(imageMediaVO.getHeight().longValue());
        }
        imageMediaDO.url(imageMediaVO.getUrl());
        imageMediaDO.description(imageMediaVO.getDescription());

        return imageMediaDO.build();
    }
}
