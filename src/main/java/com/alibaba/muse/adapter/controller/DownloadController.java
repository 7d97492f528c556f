/*
 * Download endpoints under /api/v1/download with two groups. Record CRUD and paging map between
 * DownloadVO and the stored entity with DownloadHelper and call DownloadRepository. Control
 * endpoints call DownloadUtil to read active and waiting tasks as Aria2Status lists and to pause,
 * unpause or stop a download by record id, returning DownloadUtil's string result.
 */
package com.alibaba.muse.adapter.controller;

import com.alibaba.muse.common.helper.DownloadHelper;
import com.alibaba.muse.common.vo.DownloadVO;
import com.alibaba.muse.infra.aria2.resp.Aria2Status;
import com.alibaba.muse.infra.repository.DownloadRepository;
import com.alibaba.muse.infra.util.component.DownloadUtil;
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
@RequestMapping("/api/v1/download")
public class DownloadController {

    DownloadHelper helper = DownloadHelper.INSTANCE;

    @Autowired
    DownloadUtil downloadUtil;

    @Autowired
    private DownloadRepository downloadRepository;

    @PostMapping("create")
    public boolean create(@RequestBody DownloadVO downloadVO) {
        // Returns only the repository's boolean result, so the caller gets no generated id back.
        return downloadRepository.save(helper.toDO(downloadVO));
    }

    @DeleteMapping("remove/{id}")
    public boolean remove(@PathVariable Long id) {
        return downloadRepository.removeById(id);
    }

    @PutMapping("update")
    public boolean update(@RequestBody DownloadVO downloadVO) {
        return downloadRepository.updateById(helper.toDO(downloadVO));
    }

    @GetMapping("list")
    public List<DownloadVO> list() {
        return helper.toVO(downloadRepository.list());
    }

    @GetMapping("tellActive")
    public List<Aria2Status> tellActive() {
        return downloadUtil.tellActive();
    }

    @GetMapping("tellWaiting")
    public List<Aria2Status> tellWaiting() {
        return downloadUtil.tellWaiting();
    }

    /**
     * The path segment is named gid but binds to the Long downloadId. A non-numeric value fails
     * conversion and Spring answers 400 before DownloadUtil is called.
     */
    @GetMapping("pause/{gid}")
    public String pause(@PathVariable("gid") Long downloadId) {
        return downloadUtil.pause(downloadId);
    }

    @GetMapping("unpause/{gid}")
    public String unpause(@PathVariable("gid") Long downloadId) {
        return downloadUtil.unpause(downloadId);
    }

    /**
     * stop maps to DownloadUtil.remove. This handler does not touch the stored download record.
     */
    @GetMapping("stop/{gid}")
    public String stop(@PathVariable("gid") Long downloadId) {
        return downloadUtil.remove(downloadId);
    }

    @GetMapping("getInfo/{id}")
    public DownloadVO getInfo(@PathVariable Long id) {
        return helper.toVO(downloadRepository.getById(id));
    }

    @GetMapping("page")
    public Page<DownloadVO> page(Page<DownloadVO> page) {
        return downloadRepository.page(page.map(helper::toDO)).map(helper::toVO);
    }
}
