/*
 * Declares copying an image media record by id and creating one from a local request.
 */
package com.alibaba.muse.app.service;

import com.alibaba.muse.common.vo.ImageMediaVO;
import com.alibaba.muse.common.vo.img.ImgLibLocalCreateVO;

public interface ImageMediaService {
    ImageMediaVO copy(Long id);

    ImageMediaVO create(ImgLibLocalCreateVO imgLibLocalCreateVO);
}
