/*
 * Implements image media copy and create over ImageMediaRepository, with ImageMediaHelper.INSTANCE
 * converting between request objects, entities and view objects. Copy reloads an existing record,
 * strips its identity and origin fields and saves it as a duplicate. Create maps a local request
 * to an entity, saves it and returns it re-read by its id.
 */
package com.alibaba.muse.app.service.impl;

import com.alibaba.muse.app.service.ImageMediaService;
import com.alibaba.muse.common.helper.ImageMediaHelper;
import com.alibaba.muse.common.persistence.entity.ImageMediaDO;
import com.alibaba.muse.common.vo.ImageMediaVO;
import com.alibaba.muse.common.vo.img.ImageMediaPublishVO;
import com.alibaba.muse.common.vo.img.ImgLibLocalCreateVO;
import com.alibaba.muse.common.vo.modelscope.req.ImageResourcePublishRequest;
import com.alibaba.muse.infra.client.modelscope.MuseHttpClient;
import com.alibaba.muse.infra.repository.ImageMediaRepository;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImageMediaServiceImpl implements ImageMediaService {
    @Autowired
    ImageMediaRepository imageMediaRepository;

    @Autowired
    MuseHttpClient museHttpClient;

    /**
     * Name, source type, description and tags come from the stored entity, and only the URL comes
     * from the publish VO. Width and height are read with intValue, so both must be set on the
     * entity.
     */
    @NotNull
    private static ImageResourcePublishRequest getImageResourcePublishRequest(ImageMediaPublishVO imageMediaPublishVO, ImageMediaDO imageMediaDO) {
        ImageResourcePublishRequest imageResourcePublishRequest = new ImageResourcePublishRequest();
        imageResourcePublishRequest.setName(imageMediaDO.getName());
        imageResourcePublishRequest.setUrl(imageMediaPublishVO.getPublishUrl());
        imageResourcePublishRequest.setWidth(imageMediaDO.getWidth().intValue());
        imageResourcePublishRequest.setHeight(imageMediaDO.getHeight().intValue());
        imageResourcePublishRequest.setSourceType(imageMediaDO.getSourceType());
        imageResourcePublishRequest.setDescription(imageMediaDO.getDescription());
        imageResourcePublishRequest.setImageTags(imageMediaDO.getImageTags());
        return imageResourcePublishRequest;
    }

    @Override
    public ImageMediaVO copy(Long id) {
        ImageMediaDO imageMediaDO = imageMediaRepository.getById(id);
        // A missing id fails with a RuntimeException instead of returning null.
        if (imageMediaDO == null) {
            throw new RuntimeException("素材不存在");
        }
        // Clearing the id and the origin owner, modification time and id fields leaves the copy
        // with no link to the source record's identity or origin.
        imageMediaDO.setId(null);
        imageMediaDO.setOriginOwnerName(null);
        imageMediaDO.setOriginGmtModified(null);
        imageMediaDO.setOriginId(null);
        imageMediaRepository.save(imageMediaDO);
        // The VO is built from the same object that was passed to save, without reading it back.
        return ImageMediaHelper.INSTANCE.toVO(imageMediaDO);
    }

    @Override
    public ImageMediaVO create(ImgLibLocalCreateVO imgLibLocalCreateVO) {

        ImageMediaDO imageMedia = ImageMediaHelper.INSTANCE.toDO(imgLibLocalCreateVO);
        imageMediaRepository.save(imageMedia);
        // Unlike copy, the result is re-read using the id that save left on imageMedia, so the VO
        // reflects the stored record.
        return ImageMediaHelper.INSTANCE.toVO(imageMediaRepository.getById(imageMedia.getId()));
    }

}
