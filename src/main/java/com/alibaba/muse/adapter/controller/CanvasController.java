/*
 * REST endpoints under /api/v1/canvas for creating, importing, exporting, listing, opening and
 * running canvases. Most handlers delegate to CanvasService. remove and update go straight to
 * CanvasRepository, and update first maps the VO through CanvasHelper. exportFlow reuses forceOpen
 * to load a canvas and returns it as a downloadable JSON attachment. The graph export and run
 * endpoints take the caller's Muse-Cookie header and hand it to the service as given.
 */
package com.alibaba.muse.adapter.controller;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONWriter;
import com.alibaba.muse.app.service.CanvasService;
import com.alibaba.muse.common.basic.GraphSchemaV2;
import com.alibaba.muse.common.enums.ExportMode;
import com.alibaba.muse.common.helper.CanvasHelper;
import com.alibaba.muse.common.vo.CanvasVO;
import com.alibaba.muse.common.vo.canvas.AsyncRunResp;
import com.alibaba.muse.common.vo.canvas.CanvasQuery;
import com.alibaba.muse.infra.repository.CanvasRepository;
import com.mybatisflex.core.paginate.Page;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/canvas")
public class CanvasController {

    @Autowired
    CanvasService canvasService;

    /**
     * Shared CanvasHelper singleton, taken from its INSTANCE field rather than injected; update
     * uses it to convert a CanvasVO into the repository's entity type.
     */
    CanvasHelper helper = CanvasHelper.INSTANCE;

    @Autowired
    private CanvasRepository canvasRepository;

    @PostMapping("create")
    public CanvasVO create(@RequestBody CanvasVO canvasVO) {
        return canvasService.create(canvasVO);
    }

    @GetMapping("import/flow")
    public CanvasVO importFlow(@RequestParam("path") String path) {
        return canvasService.importFlow(path);
    }

    @GetMapping("export/flow/{id}")
    public ResponseEntity<String> exportFlow(@PathVariable Long id) {
        // Loads through forceOpen, which is getById with true, the same call getInfo makes.
        CanvasVO canvasVO = forceOpen(id);
        // WriteNulls keeps null fields as explicit JSON nulls, so the exported file lists every
        // key even when values are missing.
        String jsonString = JSON.toJSONString(canvasVO, JSONWriter.Feature.WriteNulls);

        // 构建文件名
        String jsonFileName = canvasVO.getName() + ".flow";
        // URL 编码文件名
        String encodedFileName = URLEncoder.encode(jsonFileName, StandardCharsets.UTF_8).replaceAll("\\+", "%20");
        // URLEncoder encodes spaces as "+", so the replaceAll above turns "My Flow.flow" into
        // "My%20Flow.flow" for the header. The content length is counted in UTF-8 bytes, not
        // chars, so a name or value with a CJK character adds three bytes per character.
        return ResponseEntity.status(HttpStatus.OK)
                .contentType(new MediaType("application", "json", StandardCharsets.UTF_8))
                .contentLength(jsonString.getBytes(StandardCharsets.UTF_8).length)
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + encodedFileName + "\"")
                .body(jsonString);
    }

    @GetMapping("convert/{id}")
    public GraphSchemaV2 convert(@PathVariable Long id) {
        return canvasService.convert(id);
    }

    /**
     * Differs from forceExportGraph only in passing ExportMode.SHOP instead of SHOP_FORCE.
     */
    @PostMapping("export/graph")
    public GraphSchemaV2 exportGraph(@RequestHeader("Muse-Cookie") String cookie, @RequestBody GraphSchemaV2 graphSchema) {
        return canvasService.exportGraphSchema(graphSchema, ExportMode.SHOP, cookie);
    }

    @PostMapping("force/export/graph")
    public GraphSchemaV2 forceExportGraph(@RequestHeader("Muse-Cookie") String cookie, @RequestBody GraphSchemaV2 graphSchema) {
        return canvasService.exportGraphSchema(graphSchema, ExportMode.SHOP_FORCE, cookie);
    }

    /**
     * Passes false as importLib's second argument; forceImportLib is the same call with true.
     */
    @PostMapping("import/lib")
    public CanvasVO importLib(@RequestParam("workflowVersionId") Long workflowVersionId) {
        return canvasService.importLib(workflowVersionId, false);
    }

    @PostMapping("import/workflow")
    public CanvasVO importWorkflow(@RequestParam("workflowVersionId") Long workflowVersionId) {
        return canvasService.importWorkflow(workflowVersionId);
    }

    @PostMapping("force/import/lib")
    public CanvasVO forceImportLib(@RequestParam("workflowVersionId") Long workflowVersionId) {
        return canvasService.importLib(workflowVersionId, true);
    }

    @DeleteMapping("remove/{id}")
    public boolean remove(@PathVariable Long id) {
        return canvasRepository.removeById(id);
    }

    /**
     * Updates the row by the id carried in the VO, so a VO without an id has no row to match;
     * returns the repository's success flag.
     */
    @PutMapping("update")
    public boolean update(@RequestBody CanvasVO canvasVO) {
        return canvasRepository.updateById(helper.toDO(canvasVO));
    }

    @PostMapping("list")
    public Page<CanvasVO> list(@RequestBody CanvasQuery canvasQuery) {
        return canvasService.list(canvasQuery);
    }

    @GetMapping("getInfo/{id}")
    public CanvasVO getInfo(@PathVariable Long id) {
        return canvasService.getById(id, true);
    }

    /**
     * Passes false to getById, while getInfo and forceOpen both pass true.
     */
    @GetMapping("open/{id}")
    public CanvasVO open(@PathVariable Long id) {
        return canvasService.getById(id, false);
    }

    @GetMapping("force/open/{id}")
    public CanvasVO forceOpen(@PathVariable Long id) {
        return canvasService.getById(id, true);
    }

    /**
     * Max-Cache-Size defaults to 1 when the header is absent. Muse-Cookie is required, so Spring
     * rejects a request without it with a 400 before the service runs.
     */
    @GetMapping("run/{id}")
    public AsyncRunResp run(@PathVariable Long id,
                            @RequestHeader("Muse-Cookie") String cookie,
                            @RequestHeader(name = "Max-Cache-Size", defaultValue = "1") Integer maxCacheSize) {
        return canvasService.run(id, cookie, maxCacheSize);
    }
}
