/*
 * Image media endpoints under /api/v1/imageMedia. create and copy go through ImageMediaService and
 * return the resulting VO. create takes an ImgLibLocalCreateVO rather than an ImageMediaVO.
 * remove, update, list, getInfo and page call ImageMediaRepository directly, converting between VO
 * and stored entity with the ImageMediaHelper singleton.
 */
package com.alibaba.muse.adapter.controller;

import com.alibaba.muse.app.service.ImageMediaService;
import com.alibaba.muse.common.helper.ImageMediaHelper;
import com.alibaba.muse.common.vo.ImageMediaVO;
import com.alibaba.muse.common.vo.img.ImgLibLocalCreateVO;
import com.alibaba.muse.infra.repository.ImageMediaRepository;
import com.mybatisflex.core.paginate.Page;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/imageMedia")
public class ImageMediaController {

    ImageMediaHelper helper = ImageMediaHelper.INSTANCE;

    @Autowired
    ImageMediaService imageMediaService;

    @Autowired
    private ImageMediaRepository imageMediaRepository;

    @PostMapping("create")
    public ImageMediaVO create(@RequestBody ImgLibLocalCreateVO imgLibLocalCreateVO) {
        return imageMediaService.create(imgLibLocalCreateVO);
    }

    /**
     * Copy is exposed as a GET, yet it returns the VO the service produces for the copy of record
     * id.
     */
    @GetMapping("copy/{id}")
    public ImageMediaVO copy(@PathVariable Long id) {
        return imageMediaService.copy(id);
    }

    @DeleteMapping("remove/{id}")
    public boolean remove(@PathVariable Long id) {
        // Returns the repository's boolean result and does no other cleanup here.
        return imageMediaRepository.removeById(id);
    }

    @PutMapping("update")
    public boolean update(@RequestBody ImageMediaVO imageMediaVO) {
        // Updates by the id inside the VO and returns only the success flag.
        return imageMediaRepository.updateById(helper.toDO(imageMediaVO));
    }

    @GetMapping("list")
    public List<ImageMediaVO> list() {
        // Loads every record with no filter or limit; page is the bounded alternative.
        return helper.toVO(imageMediaRepository.list());
    }

    @GetMapping("getInfo/{id}")
    public ImageMediaVO getInfo(@PathVariable Long id) {
        return helper.toVO(imageMediaRepository.getById(id));
    }

    @GetMapping("page")
    public Page<ImageMediaVO> page(Page<ImageMediaVO> page) {
        // The bound Page is mapped to entities for the query, and the returned page is mapped back
        // to VOs.
        return imageMediaRepository.page(page.map(helper::toDO)).map(helper::toVO);
    }
}
