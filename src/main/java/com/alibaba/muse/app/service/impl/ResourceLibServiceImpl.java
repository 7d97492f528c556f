/*
 * Mirrors shop resources (images, workflows, node packages and models) into local tables. It
 * queues their files as download rows, and it reports on or controls those rows. validateDownload
 * checks a request against the local rows. download fetches remote metadata and upserts the entity
 * and its versions by origin id through the syncRemote methods; only then does it call the
 * matching add method, which reads those rows back by origin id to attach new DownloadDO rows. The
 * sync methods write only when the remote modification time differs from the stored one, and the
 * status lists below decide which download rows count as in progress.
 */
package com.alibaba.muse.app.service.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.muse.app.service.CanvasService;
import com.alibaba.muse.app.service.ResourceLibService;
import com.alibaba.muse.app.service.WorkflowService;
import com.alibaba.muse.common.basic.GraphSchemaV2;
import com.alibaba.muse.common.enums.DownloadStatus;
import com.alibaba.muse.common.enums.ResourceType;
import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.common.exception.DesktopException;
import com.alibaba.muse.common.persistence.entity.DownloadDO;
import com.alibaba.muse.common.persistence.entity.ImageMediaDO;
import com.alibaba.muse.common.persistence.entity.ModelDO;
import com.alibaba.muse.common.persistence.entity.ModelVersionDO;
import com.alibaba.muse.common.persistence.entity.NodePackageDO;
import com.alibaba.muse.common.persistence.entity.NodePackageVersionDO;
import com.alibaba.muse.common.persistence.entity.WorkflowDO;
import com.alibaba.muse.common.persistence.entity.WorkflowVersionDO;
import com.alibaba.muse.common.response.ResponseCode;
import com.alibaba.muse.common.vo.ResourceLibVO;
import com.alibaba.muse.common.vo.ShopDownloadReq;
import com.alibaba.muse.common.vo.canvas.NodePkgBrief;
import com.alibaba.muse.common.vo.modelscope.CoverImageDto;
import com.alibaba.muse.common.vo.modelscope.ModelScopeFileResponse;
import com.alibaba.muse.common.vo.modelscope.ModelScopeImageResponse;
import com.alibaba.muse.common.vo.modelscope.ModelScopeMuseFlowResponse;
import com.alibaba.muse.common.vo.modelscope.ModelScopeMuseFlowVersionResponse;
import com.alibaba.muse.common.vo.modelscope.ModelScopeMuseModelResponse;
import com.alibaba.muse.common.vo.modelscope.ModelScopeMuseModelVersionResponse;
import com.alibaba.muse.common.vo.modelscope.ModelScopeMuseNodeResponse;
import com.alibaba.muse.common.vo.modelscope.ModelScopeMuseNodeVersionResponse;
import com.alibaba.muse.common.vo.modelscope.ModelScopeOrganizationNameResponse;
import com.alibaba.muse.common.vo.resource.ResourceDownloadVO;
import com.alibaba.muse.common.vo.resource.client.IsDownloadedQuery;
import com.alibaba.muse.common.vo.resource.client.ResourceListQuery;
import com.alibaba.muse.infra.client.modelscope.ModelScopeHttpClient;
import com.alibaba.muse.infra.client.modelscope.MuseHttpClient;
import com.alibaba.muse.infra.repository.DownloadRepository;
import com.alibaba.muse.infra.repository.ImageMediaRepository;
import com.alibaba.muse.infra.repository.ModelRepository;
import com.alibaba.muse.infra.repository.ModelVersionRepository;
import com.alibaba.muse.infra.repository.NodePackageRepository;
import com.alibaba.muse.infra.repository.NodePackageVersionRepository;
import com.alibaba.muse.infra.repository.ResourceLibRepository;
import com.alibaba.muse.infra.repository.WorkflowRepository;
import com.alibaba.muse.infra.repository.WorkflowVersionRepository;
import com.alibaba.muse.infra.util.MuseUrlTypeHandler;
import com.alibaba.muse.infra.util.PackageVersionUtil;
import com.alibaba.muse.infra.util.PlatformUtil;
import com.alibaba.muse.infra.util.component.DownloadUtil;
import com.alibaba.muse.infra.util.component.SpringConfigUtil;
import com.mybatisflex.core.paginate.Page;
import com.mybatisflex.core.query.QueryWrapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

import static com.alibaba.muse.common.persistence.entity.table.DownloadTableDef.DOWNLOAD;
import static com.alibaba.muse.common.persistence.entity.table.ImageMediaTableDef.IMAGE_MEDIA;
import static com.alibaba.muse.common.persistence.entity.table.ModelTableDef.MODEL;
import static com.alibaba.muse.common.persistence.entity.table.ModelVersionTableDef.MODEL_VERSION;
import static com.alibaba.muse.common.persistence.entity.table.NodePackageTableDef.NODE_PACKAGE;
import static com.alibaba.muse.common.persistence.entity.table.NodePackageVersionTableDef.NODE_PACKAGE_VERSION;
import static com.alibaba.muse.common.persistence.entity.table.WorkflowTableDef.WORKFLOW;
import static com.alibaba.muse.common.persistence.entity.table.WorkflowVersionTableDef.WORKFLOW_VERSION;

/**
 * Fields are package-private and injected by Spring, except the URL handler and the HTTP client,
 * which each instance builds for itself.
 */
@Slf4j
@Service
public class ResourceLibServiceImpl implements ResourceLibService {

    /**
     * Only rows in one of these states get a pause request; pause skips every other row without
     * error.
     */
    List<DownloadStatus> CAN_PAUSE_STATUS = List.of(DownloadStatus.ACTIVE, DownloadStatus.WAITING);

    /**
     * Rows in these states count as current downloads: listDownloads(true) shows them,
     * removeDownload refuses to delete a resource that has any of them, and cleanDownloadHistory
     * keeps them. ERROR, REMOVED and COMPLETE are included, while the *_PROCESSED states are
     * outside the list and count as history. That is why the COMPLETE_PROCESSED rows made by
     * addWorkflowDownload appear only in the inactive list.
     */
    List<DownloadStatus> DOWNLOADING_STATUS = List.of(DownloadStatus.PENDING, DownloadStatus.ACTIVE, DownloadStatus.WAITING, DownloadStatus.PAUSED,
            DownloadStatus.ERROR, DownloadStatus.REMOVED, DownloadStatus.COMPLETE);

    List<SyncStatus> NOT_ALLOW_DOWNLOAD = List.of(SyncStatus.ACTIVE, SyncStatus.PAUSED, SyncStatus.COMPLETE);


    @Autowired
    ImageMediaRepository imageMediaRepository;

    @Autowired
    NodePackageRepository nodePackageRepository;

    @Autowired
    NodePackageVersionRepository nodePackageVersionRepository;

    @Autowired
    DownloadRepository downloadRepository;

    @Autowired
    ModelRepository modelRepository;

    @Autowired
    ModelVersionRepository modelVersionRepository;

    @Autowired
    WorkflowRepository workflowRepository;

    @Autowired
    WorkflowVersionRepository workflowVersionRepository;

    @Autowired
    ResourceLibRepository resourceLibRepository;

    @Autowired
    WorkflowService workflowService;

    @Autowired
    CanvasService canvasService;

    @Autowired
    MuseHttpClient museHttpClient;


    @Autowired
    ModelScopeHttpClient modelScopeHttpClient;

    @Autowired
    DownloadUtil downloadUtil;

    @Autowired
    SpringConfigUtil springConfigUtil;

    /**
     * Used only by list, to pass the cover image found for a record without one through
     * processNullableUrl.
     */
    MuseUrlTypeHandler museUrlTypeHandler = new MuseUrlTypeHandler();

    /**
     * Client for the single request processModelDownloadUrl makes to read configuration.json, with
     * the caller's cookie attached.
     */
    OkHttpClient client = new OkHttpClient();

    /**
     * Upserts the local model row and each given version row, keyed by the remote ids. A row that
     * does not exist yet starts empty, so its stored modification time is null and it is written.
     * An existing row is rewritten only when the remote time in milliseconds differs. The model is
     * handled before its versions because each written version takes modelDO's id, which for a new
     * model is read after its save.
     */
    private void syncRemoteModel(Long entityId, ModelScopeMuseModelResponse.ModelDto modelResp, List<ModelScopeMuseModelVersionResponse.ModelVersionDto> modelVersions, String cookie) {

        ModelDO modelDO = modelRepository.getOne(MODEL.ORIGIN_ID.eq(entityId));
        if (modelDO == null) {
            modelDO = new ModelDO();
        }
        ModelScopeMuseModelResponse.MuseModelDTO museModelDTO = modelResp.getModel();
        // The organization lookup is a remote call made before the time check, so it happens on
        // every sync even when nothing gets written.
        String orgName = getOrganizationName(museModelDTO.getOperatorName(), cookie);
        // Stored as epoch milliseconds and compared with equals, so a null stored value never
        // matches.
        Long originGmtModified = museModelDTO.getGmtModified().getTime();
        if (!originGmtModified.equals(modelDO.getOriginGmtModified())) {
            // Only a null showName falls back to modelName here. An empty showName is stored as
            // is, unlike the version name below, which also falls back on blank text.
            modelDO.setName(Optional.ofNullable(museModelDTO.getShowName()).orElse(museModelDTO.getModelName()));
            modelDO.setUname(museModelDTO.getModelName());
            modelDO.setType(museModelDTO.getModelType());
            modelDO.setDescription(museModelDTO.getDescription());
            modelDO.setStableDiffusionVersion(museModelDTO.getStableDiffusionVersion());
            modelDO.setVersionCount(museModelDTO.getVersionCount());
            modelDO.setOriginId(museModelDTO.getId());
            modelDO.setOriginOwnerName(museModelDTO.getOperatorName());
            modelDO.setOriginOrganizationName(orgName);
            modelDO.setOriginGmtModified(originGmtModified);

            modelRepository.saveOrUpdate(modelDO);
        }
        // Only the versions passed in are synced, and download has already filtered them to the
        // requested ids. Local versions that are absent from this list are left untouched.
        for (ModelScopeMuseModelVersionResponse.ModelVersionDto version : modelVersions) {
            ModelScopeMuseModelVersionResponse.MuseModelVersionDTO modelVersionDTO = version.getModelVersion();
            Long originVersionId = modelVersionDTO.getId();
            ModelVersionDO modelVersionDO = modelVersionRepository.getOne(MODEL_VERSION.ORIGIN_ID.eq(originVersionId));
            if (modelVersionDO == null) {
                modelVersionDO = new ModelVersionDO();
            }
            // Each version carries its own modification time, so a version can be rewritten while
            // its model row is left as is, and the reverse.
            Long versionGmtModified = modelVersionDTO.getGmtModified().getTime();

            if (!versionGmtModified.equals(modelVersionDO.getOriginGmtModified())) {
                modelVersionDO.setModelId(modelDO.getId());
                modelVersionDO.setVersionName(StringUtils.hasText(modelVersionDTO.getShowName()) ? modelVersionDTO.getShowName() : modelVersionDTO.getVersionName());
                modelVersionDO.setVersionUname(modelVersionDTO.getVersionName());
                List<String> coverImages = new ArrayList<>();
                // A missing or malformed cover list is logged and stored as an empty list rather
                // than failing the sync.
                try {
                    coverImages = version.getCoverImages().stream().map(CoverImageDto::getUrl).toList();
                } catch (Exception e) {
                    log.info("coverImages error: {}", e.getMessage());
                }
                modelVersionDO.setCoverImages(coverImages);
                modelVersionDO.setDescription(modelVersionDTO.getDescription());
                // triggerWords arrives as JSON array text, for example ["a","b"], and is stored as
                // a list of strings.
                modelVersionDO.setTriggerWords(JSON.parseArray(modelVersionDTO.getTriggerWords(), String.class));
                modelVersionDO.setFormat(modelVersionDTO.getFormat().name());
                modelVersionDO.setStableDiffusionVersion(modelVersionDTO.getStableDiffusionVersion());
                modelVersionDO.setOriginId(modelVersionDTO.getId());
                modelVersionDO.setOriginOwnerName(modelVersionDTO.getOperatorName());
                // The organization name comes from the model's operator, while the owner name just
                // above comes from the version's own operator.
                modelVersionDO.setOriginOrganizationName(orgName);
                modelVersionDO.setOriginGmtModified(versionGmtModified);

                modelVersionRepository.saveOrUpdate(modelVersionDO);
            }
        }
    }

    /**
     * Same upsert pattern as syncRemoteModel: keyed by origin id and written only when the remote
     * modification time changes. Here the versions come from separate per-version responses. Each
     * written version is linked to nodePackageDO's id, read after the package save.
     */
    private void syncRemoteNodePackage(Long entityId, ModelScopeMuseNodeResponse nodePackageResp, List<ModelScopeMuseNodeVersionResponse> nodePackageVersionResps, String cookie) {
        NodePackageDO nodePackageDO = nodePackageRepository.getOne(NODE_PACKAGE.ORIGIN_ID.eq(entityId));
        if (nodePackageDO == null) {
            nodePackageDO = new NodePackageDO();
        }
        ModelScopeMuseNodeResponse.MuseNodePackageDTO museNodePackageDTO = nodePackageResp.getRealData();
        // Remote call on every sync, made before the time check, as in the model sync.
        String orgName = getOrganizationName(museNodePackageDTO.getOperatorName(), cookie);
        Long originGmtModified = museNodePackageDTO.getGmtModified().getTime();
        if (!originGmtModified.equals(nodePackageDO.getOriginGmtModified())) {
            nodePackageDO.setName(museNodePackageDTO.getNodePackageName());
            nodePackageDO.setUname(museNodePackageDTO.getUname());
            nodePackageDO.setDescription(museNodePackageDTO.getDescription());
            nodePackageDO.setOriginId(museNodePackageDTO.getId());
            nodePackageDO.setOriginOwnerName(museNodePackageDTO.getOperatorName());
            nodePackageDO.setOriginOrganizationName(orgName);
            nodePackageDO.setOriginGmtModified(originGmtModified);

            nodePackageRepository.saveOrUpdate(nodePackageDO);
        }

        for (ModelScopeMuseNodeVersionResponse nodePackageVersionResp : nodePackageVersionResps) {
            Long originVersionId = nodePackageVersionResp.getRealData().getId();
            NodePackageVersionDO nodePackageVersionDO = nodePackageVersionRepository.getOne(NODE_PACKAGE_VERSION.ORIGIN_ID.eq(originVersionId));
            if (nodePackageVersionDO == null) {
                nodePackageVersionDO = new NodePackageVersionDO();
            }
            Long versionGmtModified = nodePackageVersionResp.getRealData().getGmtModified().getTime();
            if (!versionGmtModified.equals(nodePackageVersionDO.getOriginGmtModified())) {
                nodePackageVersionDO.setPackageId(nodePackageDO.getId());
                nodePackageVersionDO.setVersionName(nodePackageVersionResp.getRealData().getName());
                // Unlike the model sync, cover mapping here has no try/catch, so any exception it
                // throws propagates to download after the package and earlier versions were saved.
                nodePackageVersionDO.setCoverImages(nodePackageVersionResp.getRealData().getCoverImages().stream().map(CoverImageDto::getUrl).toList());
                nodePackageVersionDO.setDescription(nodePackageVersionResp.getRealData().getDescription());
                nodePackageVersionDO.setOriginId(nodePackageVersionResp.getRealData().getId());
                nodePackageVersionDO.setOriginOwnerName(nodePackageVersionResp.getRealData().getOperatorName());
                nodePackageVersionDO.setOriginOrganizationName(orgName);
                nodePackageVersionDO.setOriginGmtModified(versionGmtModified);

                nodePackageVersionRepository.saveOrUpdate(nodePackageVersionDO);
            }
        }

    }

    /**
     * Upserts the local workflow and its versions the same way as the other sync methods: keyed by
     * origin id and written only when the remote modification time changes. A written version also
     * gets its graph schema parsed from the remote workflow content.
     */
    private void syncRemoteWorkflow(Long entityId, ModelScopeMuseFlowResponse flowResp, List<ModelScopeMuseFlowVersionResponse> flowVersionResps, String cookie) {

        WorkflowDO workflowDO = workflowRepository.getOne(WORKFLOW.ORIGIN_ID.eq(entityId));
        if (workflowDO == null) {
            workflowDO = new WorkflowDO();
        }
        ModelScopeMuseFlowResponse.MuseWorkflowDTO museWorkflowDTO = flowResp.getRealData();
        String orgName = getOrganizationName(museWorkflowDTO.getOperatorName(), cookie);
        Long originGmtModified = museWorkflowDTO.getGmtModified().getTime();
        if (!originGmtModified.equals(workflowDO.getOriginGmtModified())) {
            workflowDO.setName(museWorkflowDTO.getWorkflowName());
            workflowDO.setUname(museWorkflowDTO.getUname());
            workflowDO.setOriginId(museWorkflowDTO.getId());
            workflowDO.setOriginOwnerName(museWorkflowDTO.getOperatorName());
            workflowDO.setOriginOrganizationName(orgName);
            workflowDO.setOriginGmtModified(originGmtModified);

            workflowRepository.saveOrUpdate(workflowDO);
        }

        // Unwraps each response to its version DTO, keeping the order of versionIds in the
        // request.
        List<ModelScopeMuseFlowVersionResponse.MuseWorkflowVersionDTO> versions = flowVersionResps.stream().map(ModelScopeMuseFlowVersionResponse::getRealData).toList();

        for (ModelScopeMuseFlowVersionResponse.MuseWorkflowVersionDTO version : versions) {
            Long originVersionId = version.getId();
            WorkflowVersionDO workflowVersionDO = workflowVersionRepository.getOne(WORKFLOW_VERSION.ORIGIN_ID.eq(originVersionId));
            if (workflowVersionDO == null) {
                workflowVersionDO = new WorkflowVersionDO();
            }
            Long versionGmtModified = version.getGmtModified().getTime();
            if (!versionGmtModified.equals(workflowVersionDO.getOriginGmtModified())) {
                workflowVersionDO.setWorkflowId(workflowDO.getId());
                workflowVersionDO.setVersionName(version.getVersionName());
                // workflowContent is JSON text parsed into GraphSchemaV2, and
                // canvasService.importWorkflow later works from the saved version row.
                workflowVersionDO.setGraphSchema(JSON.parseObject(version.getWorkflowContent(), GraphSchemaV2.class));
                workflowVersionDO.setWorkflowPreview(version.getWorkflowPreview());
                workflowVersionDO.setWorkflowInfo(version.getWorkflowInfo());
                workflowVersionDO.setCoverImages(version.getCoverImages().stream().map(CoverImageDto::getUrl).toList());
                workflowVersionDO.setOriginId(version.getId());
                workflowVersionDO.setOriginOwnerName(version.getOperatorName());
                workflowVersionDO.setOriginOrganizationName(orgName);
                workflowVersionDO.setOriginGmtModified(versionGmtModified);

                workflowVersionRepository.saveOrUpdate(workflowVersionDO);
            }
        }
    }

    /**
     * Upserts the local image row and returns its local id. Unlike the other sync methods, the
     * remote time is already a Long in milliseconds. An unchanged time returns the existing id
     * without any write.
     */
    private Long syncRemoteImageMedia(Long entityId, ModelScopeImageResponse resp, String cookie) {
        ImageMediaDO imageMediaDO = imageMediaRepository.getOne(IMAGE_MEDIA.ORIGIN_ID.eq(entityId));
        if (imageMediaDO == null) {
            imageMediaDO = new ImageMediaDO();
        }
        ModelScopeImageResponse.DataBean imageData = resp.getData();
        ModelScopeImageResponse.DataBean.MuseImageDetailBean.ImageBean imageDTO = imageData.getMuseImageDetail().getImage();

        String orgName = getOrganizationName(imageDTO.getOperatorName(), cookie);
        Long originGmtModified = imageDTO.getGmtModified();

        // A new row has a null stored time, so equals is false and the row is filled and saved.
        if (originGmtModified.equals(imageMediaDO.getOriginGmtModified())) {
            return imageMediaDO.getId();
        }

        imageMediaDO.setName(imageData.getTitle());
        imageMediaDO.setSourceType(imageDTO.getSourceType());
        // Width and height are widened to long for the entity fields.
        imageMediaDO.setWidth((long) imageDTO.getWidth());
        imageMediaDO.setHeight((long) imageDTO.getHeight());
        imageMediaDO.setImageTags(JSON.toJSONString(imageData.getLabels()));
        imageMediaDO.setDescription(imageData.getDescription());
        // The lookup above uses entityId but the stored origin id is pictureId, so a later sync
        // finds this row by entityId only when the two are equal.
        imageMediaDO.setOriginId(imageData.getPictureId());
        imageMediaDO.setOriginOwnerName(imageDTO.getOperatorName());
        imageMediaDO.setOriginOrganizationName(orgName);
        imageMediaDO.setOriginGmtModified(originGmtModified);

        imageMediaRepository.saveOrUpdate(imageMediaDO);
        return imageMediaDO.getId();
    }

    /**
     * Asks the remote service whether the operator name belongs to an organization. It returns the
     * name itself for an organization and null otherwise, so the stored organization name stays
     * null for personal accounts.
     */
    private String getOrganizationName(String name, String cookie) {
        ModelScopeOrganizationNameResponse result = modelScopeHttpClient.checkNameIsOrganization(cookie, name);
        if (result.getData().getIsOrg()) {
            return name;
        }
        return null;
    }


    /**
     * Sends a pause request for each download row of the resource that is ACTIVE or WAITING. A
     * failure on one row is logged and the loop moves on, so one bad row does not block the rest.
     */
    @Override
    public void pause(ResourceType entityType, Long resourceId) {
        List<DownloadDO> downloads = downloadRepository.listResourceDownloadings(resourceId, entityType.name());
        downloads.forEach(download -> {
            if (!CAN_PAUSE_STATUS.contains(download.getDownloadStatus())) {
                return;
            }
            try {
                downloadUtil.pause(download.getId());
            } catch (Exception e) {
                log.info("pause download error: {}", e.getMessage());
            }
        });
    }

    /**
     * Unpauses only rows in PAUSED and skips the others. Errors are logged per row under the same
     * message pause uses, and the loop continues.
     */
    @Override
    public void resume(ResourceType entityType, Long resourceId) {
        List<DownloadDO> downloads = downloadRepository.listResourceDownloadings(resourceId, entityType.name());
        downloads.forEach(download -> {
            if (!(DownloadStatus.PAUSED.equals(download.getDownloadStatus()))) {
                return;
            }
            try {
                downloadUtil.unpause(download.getId());
            } catch (Exception e) {
                log.info("pause download error: {}", e.getMessage());
            }
        });
    }

    /**
     * Asks DownloadUtil to remove every listed row whatever its status; errors are logged per row
     * and do not stop the loop.
     */
    @Override
    public void stop(ResourceType entityType, Long resourceId) {
        List<DownloadDO> downloads = downloadRepository.listResourceDownloadings(resourceId, entityType.name());
        downloads.forEach(download -> {
            try {
                downloadUtil.remove(download.getId());
            } catch (Exception e) {
                log.info("stop download error: {}", e.getMessage());
            }
        });
    }

    /**
     * Returns the repository's page as is, except that records whose cover image is null get one
     * from findResourceCoverImage. An empty-string cover counts as set and is kept.
     */
    @Override
    public Page<ResourceLibVO> list(ResourceListQuery query) {
        Page<ResourceLibVO> page = resourceLibRepository.list(query);
        page.getRecords().forEach(resourceLibVO -> {
            // 处理用户资源库为空的 coverImage
            if (resourceLibVO.getCoverImage() != null) {
                return;
            }
            // One extra query per record without a cover; the result may still be null when the
            // resource has no cover.
            String coverImage = findResourceCoverImage(resourceLibVO.getResourceType(), resourceLibVO.getId());
            coverImage = museUrlTypeHandler.processNullableUrl(coverImage);
            resourceLibVO.setCoverImage(coverImage);
        });
        return page;
    }

    /**
     * Fetches remote metadata for the request, syncs it into the local tables, then queues
     * downloads. id is the remote entity id and versionIds holds the remote version ids. Entity
     * and version types are handled alike, and image requests ignore versionIds. With no default
     * branch, any other type does nothing. A failure partway leaves earlier syncs and queued rows
     * in place.
     */
    @Override
    public void download(String cookie, ShopDownloadReq shopDownloadReq) {
        ResourceType entityType = shopDownloadReq.getEntityType();
        Long originId = shopDownloadReq.getId();
        // Read before the switch but used only by the workflow, node package and model branches.
        List<Long> versionIds = shopDownloadReq.getVersionIds();

        Map<String, String> urls = new HashMap<>();
        switch (entityType) {
            case MUSE_IMAGE_MEDIA: {
                ModelScopeImageResponse imageResp = modelScopeHttpClient.getImageInfo(cookie, originId);
                // 同步 image 到本地
                syncRemoteImageMedia(originId, imageResp, cookie);
                // The image title becomes the map key, and so part of the local file name built in
                // downloadImage.
                String url = imageResp.getData().getURL();
                String name = imageResp.getData().getTitle();
                urls.put(name, url);
                downloadImage(urls, cookie, originId);
                break;
            }
            case MUSE_WORKFLOW, MUSE_WORKFLOW_VERSION: {
                // The workflow and each requested version are fetched with one request per id
                // before anything is written locally.
                ModelScopeMuseFlowResponse flowResp = museHttpClient.getWorkflowInfo(cookie, originId);
                List<ModelScopeMuseFlowVersionResponse> flowVersionResps = new ArrayList<>();
                for (Long workflowVersionId : versionIds) {
                    //获取对应版本的数据之后需要和 gmtModified 进行对比, 如果没有变化, 就不进行同步
                    ModelScopeMuseFlowVersionResponse flowVersionResp = museHttpClient.getWorkflowVersionInfo(cookie, workflowVersionId);
                    flowVersionResps.add(flowVersionResp);
                }
                // 同步 workflow 到本地
                syncRemoteWorkflow(originId, flowResp, flowVersionResps, cookie);
                // 生成下载任务
                addWorkflowDownload(urls, cookie, originId, versionIds);
                break;
            }
            case MUSE_NODE_PACKAGE, MUSE_NODE_PACKAGE_VERSION: {
                ModelScopeMuseNodeResponse nodePackageResp = museHttpClient.getNodePackageInfo(cookie, originId);
                List<ModelScopeMuseNodeVersionResponse> nodePackageVersionResps = new ArrayList<>();
                for (Long nodePackageVersionId : versionIds) {
                    //获取对应版本的数据之后需要和 gmtModified 进行对比, 如果没有变化, 就不进行同步
                    ModelScopeMuseNodeVersionResponse nodePackageVersionResp = museHttpClient.getNodePackageVersionInfo(cookie, nodePackageVersionId);
                    nodePackageVersionResps.add(nodePackageVersionResp);
                }
                // 同步 nodePackage 到本地
                syncRemoteNodePackage(originId, nodePackageResp, nodePackageVersionResps, cookie);

                // Each version is queued separately. urls holds only that version's file and is
                // cleared afterwards, so no file is attached to another version.
                for (ModelScopeMuseNodeVersionResponse nodeVersionResp : nodePackageVersionResps) {
                    // 查找当前平台的信息
                    ModelScopeMuseNodeVersionResponse.MuseNodePackageVersionDTO nodeVersion = nodeVersionResp.getRealData();
                    String platform = PlatformUtil.getPlatformInfo();
                    // Picks the build whose platform string equals PlatformUtil's. If there is
                    // none, orElseThrow raises NoSuchElementException: later versions are not
                    // queued, while earlier ones stay queued.
                    ModelScopeMuseNodeVersionResponse.MuseNodePackageEntity info = nodeVersion.getPlatformInfos().stream().filter(platformInfo -> platformInfo.getPlatform().equals(platform)).findFirst().orElseThrow();

                    urls.put(info.getFileName(), info.getUrl());
                    // muse_node_package 生成下载任务
                    addNodePackageVersionDownload(urls, cookie, nodeVersionResp.getRealData().getId());
                    urls.clear();
                }
                break;
            }
            case MUSE_MODEL, MUSE_MODEL_VERSION: {
                ModelScopeMuseModelResponse modelResp = museHttpClient.getShopModelInfo(cookie, originId);
                List<ModelScopeMuseModelVersionResponse.ModelVersionDto> versions = modelResp.getRealData().getVersions();
                // The remote model lists all of its versions, and only those whose id is in
                // versionIds are kept. An id the remote does not list is dropped without error.
                versions = versions.stream().filter(version -> versionIds.contains(version.getId())).toList();
                // 同步 model 到本地
                syncRemoteModel(originId, modelResp.getRealData(), versions, cookie);
                for (ModelScopeMuseModelVersionResponse.ModelVersionDto modelVersionResp : versions) {
                    // Fills urls with destination-path-to-URL pairs for this version and checks
                    // disk space. If this throws, versions already handled stay queued.
                    processModelDownloadUrl(cookie, modelVersionResp, urls);
                    // muse_model_version 生成下载任务
                    addModelVersionDownload(urls, cookie, modelVersionResp.getId());
                    urls.clear();
                }
                break;
            }
        }
    }

    /**
     * Turns a version's model URL into download entries. With the scheme prefix removed, for
     * example "org/repo?revision=v1", the part before "?" is the repo id "org/repo". The part
     * after it, minus "revision=", is the revision "v1". The method lists the repo files and reads
     * configuration.json to learn which files hold the model. It then puts each file into urls,
     * keyed by a relative path such as org/repo/v1/weights.bin, and checks their total size
     * against free disk space.
     */
    private void processModelDownloadUrl(String cookie, ModelScopeMuseModelVersionResponse.ModelVersionDto modelVersionResp, Map<String, String> urls) {
        String modelUrl = modelVersionResp.getModelVersion().getModelUrl();
        modelUrl = modelUrl.replaceFirst("modelscope://", "");
        // A URL with no "?" makes split return one element, so reading index 1 below throws
        // ArrayIndexOutOfBoundsException.
        String repoId = modelUrl.split("\\?")[0];

        String revision = modelUrl.split("\\?")[1].replaceAll("revision=", "");
        ModelScopeFileResponse modelScopeFileResponse = modelScopeHttpClient.getRepoFiles(cookie, repoId, revision);
        List<ModelScopeFileResponse.FileInfo> files = modelScopeFileResponse.getData().getFiles();
        // Relative path built from the repo id segments plus the revision, for example
        // org/repo/v1; addModelVersionDownload later places it under the model folder.
        Path destPath = Path.of("", repoId.split("/")).resolve(revision);

        // 获取 configuration.json
        ModelScopeFileResponse.FileInfo configurationFile = files.stream().filter(fileInfo -> fileInfo.getName().equals("configuration.json")).findFirst().orElseThrow();
        String configurationUrl = modelScopeHttpClient.getDownloadUrl(springConfigUtil.getMuseHttpClientUrl(), repoId, revision, configurationFile.getPath());

        // 读取 configuration.json
        Request request = new Request.Builder().url(configurationUrl).header("Cookie", cookie).build();
        try (Response response = client.newCall(request).execute()) {
            // Only a successful response fills urls and runs the space check. Any other status
            // fails the download with HTTP_ERROR, like a network failure.
            if (response.isSuccessful()) {
                String data = response.body().string();
                log.info("Response Body: " + data);

                JSONObject jsonObject = JSON.parseObject(data);

                // model_file_location 在 configuration.json 中的数据可能是字符串或者是数组
                Object fileNameObj = jsonObject.get("model_file_location");
                List<String> fileNames = new ArrayList<>();
                // A string gives one file and an array gives one entry per element. A missing key
                // yields null and, like any other JSON type, falls through to the exception below.
                if (fileNameObj instanceof String fileName) {
                    fileNames.add(fileName);
                } else if (fileNameObj instanceof JSONArray fileNameArray) {
                    for (int i = 0; i < fileNameArray.size(); i++) {
                        String fileName = fileNameArray.getString(i);
                        fileNames.add(fileName);
                    }
                } else {
                    throw new RuntimeException("model_file_location key in configuration.json is not a string or array");
                }

                // A lambda cannot assign a local variable, so the running byte total lives in an
                // AtomicReference.
                AtomicReference<Long> requireSpace = new AtomicReference<>(0L);

                fileNames.forEach(name -> {
                    // 下载模型文件
                    ModelScopeFileResponse.FileInfo modelFile = files.stream().filter(fileInfo -> fileInfo.getName().equals(name) || fileInfo.getPath().equals(name)).findFirst().orElseThrow(() -> new RuntimeException("fileName not found:" + name));
                    String downloadUrl = modelScopeHttpClient.getDownloadUrl(springConfigUtil.getMuseHttpClientUrl(), repoId, revision, modelFile.getPath());

                    // 处理地址
                    Path destFilePath = Path.of(destPath.toString(), modelFile.getPath().split("/"));
                    urls.put(destFilePath.toString(), downloadUrl);
                    requireSpace.updateAndGet(v -> v + modelFile.getSize());
                });

                // 检测磁盘空间是否满足
                Long freeSpace = Files.getFileStore(Path.of(springConfigUtil.getLocalResourcePath())).getUsableSpace();
                if (freeSpace < requireSpace.get()) {
                    throw new RuntimeException("可用空间不足, 可用空间%sG, 需求空间%sG".formatted(freeSpace / 1024 / 1024 / 1024, requireSpace.get() / 1024 / 1024 / 1024));
                }
            } else {
                throw new DesktopException(ResponseCode.HTTP_ERROR);
            }
        } catch (IOException e) {
            throw new DesktopException(ResponseCode.HTTP_ERROR);
        }

    }

    /**
     * Workflows need no file transfer. Each requested version of the workflow gets a row that
     * starts out COMPLETE_PROCESSED with size 1 of 1, so it shows as finished and lands in history.
     * Versions downloaded before are left alone. All rows are saved before any version is imported
     * into the canvas.
     */
    private void addWorkflowDownload(Map<String, String> urls, String cookie, Long originId, List<Long> versionIds) {
        // The workflow must have been synced first, since getOne finds the local row by origin id.
        // Only local versions whose origin id is in versionIds get a row, so a requested id with
        // no synced version is skipped.
        WorkflowDO workflowDO = workflowRepository.getOne(WORKFLOW.ORIGIN_ID.eq(originId));
        List<WorkflowVersionDO> versions = workflowVersionRepository.listByWorkflowId(workflowDO.getId()).stream()
                .filter(version -> versionIds.contains(version.getOriginId())).toList();
        versions.forEach(version -> {
            DownloadDO downloadDO = new DownloadDO();
            // The description is "<workflow name>:<version name>", the same form the model and
            // node package rows use.
            downloadDO.setDescription(workflowDO.getName() + ":" + version.getVersionName());
            downloadDO.setResourceId(version.getId());
            downloadDO.setCookie(cookie);
            downloadDO.setDownloadStatus(DownloadStatus.COMPLETE_PROCESSED);
            downloadDO.setResourceType(ResourceType.MUSE_WORKFLOW_VERSION);
            downloadDO.setResourceSize(1L);
            downloadDO.setDownloadSize(1L);
            downloadDO.setDownloadSpeed(0L);
            downloadRepository.save(downloadDO);
        });

        // importWorkflow receives the local version id, not the remote one.
        versions.forEach(version -> canvasService.importWorkflow(version.getId()));
    }

    /**
     * Checks a request against what is held locally and throws IllegalArgumentException to refuse
     * it. For images it first sets versionIds to the single image id, so the empty check passes.
     * If a held resource has sync status ERROR, its download rows are removed so it can be fetched
     * again. Any other non-null status refuses the request, and a null status lets it through.
     * Workflow versions are refused whenever a local row exists, with no sync status check.
     */
    @Override
    public void validateDownload(ShopDownloadReq shopDownloadReq) {
        if (shopDownloadReq.getEntityType() == ResourceType.MUSE_IMAGE_MEDIA) {
            shopDownloadReq.setVersionIds(List.of(shopDownloadReq.getId()));
        }

        if (shopDownloadReq.getVersionIds() == null || shopDownloadReq.getVersionIds().isEmpty()) {
            throw new IllegalArgumentException("versionIds is empty");
        }

        ResourceType entityType = shopDownloadReq.getEntityType();
        switch (entityType) {
            case MUSE_IMAGE_MEDIA: {
                ImageMediaDO imageMediaDO = imageMediaRepository.getOne(IMAGE_MEDIA.ORIGIN_ID.eq(shopDownloadReq.getId()));
                if (imageMediaDO != null && imageMediaDO.getSyncStatus() != null) {
                    if (imageMediaDO.getSyncStatus() == SyncStatus.ERROR) {
                        // 删除 error 的下载记录,重新下载
                        removeDownload(imageMediaDO.getId(), ResourceType.MUSE_IMAGE_MEDIA);
                    } else {
                        throw new IllegalArgumentException("该图片已下载");
                    }
                }
                break;
            }
            case MUSE_WORKFLOW, MUSE_WORKFLOW_VERSION: {
                // The first requested version found locally stops the loop with an error.
                for (Long originId : shopDownloadReq.getVersionIds()) {
                    WorkflowVersionDO version = workflowVersionRepository.getOne(WORKFLOW_VERSION.ORIGIN_ID.eq(originId));
                    if (version != null) {
                        throw new IllegalArgumentException("该版本已下载");
                    }
                }
                break;
            }
            case MUSE_NODE_PACKAGE, MUSE_NODE_PACKAGE_VERSION: {
                // Removal of an ERROR version happens as the loop reaches it, so an earlier
                // errored version may already be cleared when a later version refuses the request.
                for (Long originId : shopDownloadReq.getVersionIds()) {
                    NodePackageVersionDO version = nodePackageVersionRepository.getOne(NODE_PACKAGE_VERSION.ORIGIN_ID.eq(originId));
                    if (version != null && version.getSyncStatus() != null) {
                        if (version.getSyncStatus() == SyncStatus.ERROR) {
                            // 删除 error 的下载记录,重新下载
                            removeDownload(version.getId(), ResourceType.MUSE_NODE_PACKAGE_VERSION);
                        } else {
                            throw new IllegalArgumentException("该版本已下载");
                        }
                    }
                }
                break;
            }
            case MUSE_MODEL, MUSE_MODEL_VERSION: {
                for (Long originId : shopDownloadReq.getVersionIds()) {
                    ModelVersionDO version = modelVersionRepository.getOne(MODEL_VERSION.ORIGIN_ID.eq(originId));
                    if (version != null && version.getSyncStatus() != null) {
                        if (version.getSyncStatus() == SyncStatus.ERROR) {
                            // 删除 error 的下载记录,重新下载
                            removeDownload(version.getId(), ResourceType.MUSE_MODEL_VERSION);
                        } else {
                            throw new IllegalArgumentException("该版本已下载");
                        }
                    }
                }
                break;
            }
            // Any type outside the four handled families is refused.
            default:
                throw new IllegalArgumentException("entityType is not supported");
        }
    }

    /**
     * Builds the download list. isActive true selects rows in DOWNLOADING_STATUS and false selects
     * the rest; a null isActive fails on unboxing. Rows become VOs grouped by "TYPE:resourceId",
     * for example "MUSE_MODEL_VERSION:42", with one VO kept per resource. Model groups are
     * recomputed from all their rows. COMPLETE rows are shown as still preparing, and failed or
     * removed ones get remote ids in extras. The list is re-sorted at the end because grouping
     * into a map loses the query order.
     */
    @Override
    public List<ResourceDownloadVO> listDownloads(Boolean isActive) {
        List<DownloadDO> downloads;
        if (isActive) {
            // Active rows come fastest first and history rows newest first; the first VO in each
            // group follows this order.
            downloads = downloadRepository.list(QueryWrapper.create().where(DOWNLOAD.DOWNLOAD_STATUS.in(DOWNLOADING_STATUS)).orderBy(DOWNLOAD.DOWNLOAD_SPEED.desc()));
        } else {
            downloads = downloadRepository.list(QueryWrapper.create().where(DOWNLOAD.DOWNLOAD_STATUS.notIn(DOWNLOADING_STATUS)).orderBy(DOWNLOAD.ID.desc()));
        }
        // 对相同 resource_id 并且 resource_type 是 MUSE_MODEL_VERSION, MUSE_MODEL 的合并为一条, DownloadDO 最终改造为 DownloadVO
        Map<String, List<ResourceDownloadVO>> downloadGroup = downloads.stream().map(download -> {
            ResourceDownloadVO resourceDownloadVO = new ResourceDownloadVO();
            resourceDownloadVO.setId(download.getId());
            resourceDownloadVO.setDescription(download.getDescription());
            resourceDownloadVO.setSourceUrl(download.getSourceUrl());
            resourceDownloadVO.setDestPath(download.getDestPath());
            resourceDownloadVO.setDownloadStatus(download.getDownloadStatus());
            resourceDownloadVO.setDownloadSize(download.getDownloadSize());
            resourceDownloadVO.setDownloadSpeed(download.getDownloadSpeed());
            resourceDownloadVO.setResourceType(download.getResourceType());
            resourceDownloadVO.setResourceId(download.getResourceId());
            resourceDownloadVO.setResourceSize(download.getResourceSize());
            return resourceDownloadVO;
        }).collect(Collectors.groupingBy(vo -> vo.getResourceType() + ":" + vo.getResourceId()));

        List<ResourceDownloadVO> downloadVOS = new ArrayList<>(downloadGroup.size());

        downloadGroup.forEach((resourceKey, resourceDownloads) -> {
            // groupingBy creates no empty group, so the first element exists and stands for the
            // whole group.
            ResourceDownloadVO downloadVO = resourceDownloads.stream().findFirst().orElseThrow(() -> new RuntimeException("download not found"));
            Long resourceId = downloadVO.getResourceId();
            if (downloadVO.getResourceType() == ResourceType.MUSE_MODEL_VERSION || downloadVO.getResourceType() == ResourceType.MUSE_MODEL) {
                // 根据 resource_type 以及 resource_id 合并成一条文件下载记录
                List<DownloadDO> downloadDOList = downloadRepository.listResourceDownloadings(resourceId, downloadVO.getResourceType().name());
                // In the active list a model group is shown as ACTIVE whatever its first row's
                // status.
                if (isActive) {
                    downloadVO.setDownloadStatus(DownloadStatus.ACTIVE);
                }
                // In the history list a model group also shows ACTIVE when any of its rows is
                // still in DOWNLOADING_STATUS.
                if (downloadDOList.stream().anyMatch(downloadDO -> DOWNLOADING_STATUS.contains(downloadDO.getDownloadStatus()))) {
                    downloadVO.setDownloadStatus(DownloadStatus.ACTIVE);
                }
                downloadVO.setDownloadSize(downloadDOList.stream().mapToLong(vo -> vo.getDownloadSize() == null ? 0L : vo.getDownloadSize()).sum());
                downloadVO.setDownloadSpeed(downloadDOList.stream().mapToLong(vo -> vo.getDownloadSpeed() == null ? 0L : vo.getDownloadSpeed()).sum());
                downloadVO.setResourceSize(downloadDOList.stream().mapToLong(vo -> vo.getResourceSize() == null ? 1024L : vo.getResourceSize()).sum());
            }

            // Defaults a missing speed so the speed sort below never compares null.
            if (downloadVO.getDownloadSpeed() == null) {
                downloadVO.setDownloadSpeed(0L);
            }
            downloadVOS.add(downloadVO);
        });

        // 将状态设为 COMPLETE 的设置为 ACTIVE
        downloadVOS.forEach(resourceDownloadVO -> {
            // A COMPLETE row is reported as ACTIVE, one unit short of its total, with a preparing
            // prefix on its description. For example, 2048 becomes 2047 of 2048, so the bar stops
            // just below full.
            if (resourceDownloadVO.getDownloadStatus() == DownloadStatus.COMPLETE) {
                resourceDownloadVO.setDescription("资源准备中    " + resourceDownloadVO.getDescription());
                resourceDownloadVO.setDownloadStatus(DownloadStatus.ACTIVE);
                resourceDownloadVO.setDownloadSize(resourceDownloadVO.getResourceSize() - 1);
            }
            // Failed or removed downloads carry the remote ids, so the caller can request the same
            // resource again. An image uses its origin id for both values. Types not listed, and
            // resources removed from the library since, leave both at 0.
            if (resourceDownloadVO.getDownloadStatus() == DownloadStatus.ERROR_PROCESSED || resourceDownloadVO.getDownloadStatus() == DownloadStatus.REMOVED_PROCESSED) {
                Map<String, Object> extras = new HashMap<>();
                Long originVersionId = 0L;
                Long originId = 0L;

                switch (resourceDownloadVO.getResourceType()) {
                    case MUSE_IMAGE_MEDIA -> {
                        // 添加 originId 到 extras 中
                        ImageMediaDO imageMediaDO = imageMediaRepository.getById(resourceDownloadVO.getResourceId());
                        if (imageMediaDO != null) {
                            originVersionId = imageMediaDO.getOriginId();
                            originId = imageMediaDO.getOriginId();
                        }
                    }
                    case MUSE_WORKFLOW_VERSION -> {
                        // 添加 originVersionId, originId 到 extras 中
                        WorkflowVersionDO workflowVersionDO = workflowVersionRepository.getById(resourceDownloadVO.getResourceId());
                        if (workflowVersionDO != null) {
                            originVersionId = workflowVersionDO.getOriginId();
                            WorkflowDO workflowDO = workflowRepository.getById(workflowVersionDO.getWorkflowId());
                            originId = workflowDO.getOriginId();
                        }
                    }
                    case MUSE_NODE_PACKAGE_VERSION -> {
                        // 添加 originVersionId, originId 到 extras 中
                        NodePackageVersionDO nodePackageVersionDO = nodePackageVersionRepository.getById(resourceDownloadVO.getResourceId());
                        if (nodePackageVersionDO != null) {
                            originVersionId = nodePackageVersionDO.getOriginId();
                            NodePackageDO nodePackageDO = nodePackageRepository.getById(nodePackageVersionDO.getPackageId());
                            originId = nodePackageDO.getOriginId();
                        }
                    }
                    case MUSE_MODEL_VERSION -> {
                        // 添加 originVersionId, originId 到 extras 中
                        ModelVersionDO modelVersionDO = modelVersionRepository.getById(resourceDownloadVO.getResourceId());
                        if (modelVersionDO != null) {
                            originVersionId = modelVersionDO.getOriginId();
                            ModelDO modelDO = modelRepository.getById(modelVersionDO.getModelId());
                            originId = modelDO.getOriginId();
                        }
                    }
                }
                extras.put("originVersionId", originVersionId);
                extras.put("originId", originId);
                resourceDownloadVO.setExtras(extras);
            }
        });

        // Restores the query order, since the HashMap grouping iterates in no set order; the speed
        // sort relies on every speed having been defaulted above.
        if (isActive) {
            downloadVOS.sort((v1, v2) -> v2.getDownloadSpeed().compareTo(v1.getDownloadSpeed()));
        } else {
            downloadVOS.sort((v1, v2) -> v2.getId().compareTo(v1.getId()));
        }
        return downloadVOS;
    }

    /**
     * Answers, per remote id, whether a local copy exists. An image answer is keyed by the query
     * id. Model, node package and workflow answers are keyed by each id in versionIds and come
     * from one batch query. Model and node package rows with sync status ERROR do not count, so a
     * failed download reads as not downloaded. Workflow versions count whenever a row exists.
     * Version types and every other type are refused.
     */
    @Override
    public Map<Long, Boolean> isResourceDownloaded(IsDownloadedQuery query) {
        Map<Long, Boolean> result = new HashMap<>();
        switch (query.getResourceType()) {
            case MUSE_IMAGE_MEDIA -> {
                ImageMediaDO imageMediaDO = imageMediaRepository.getOne(IMAGE_MEDIA.ORIGIN_ID.eq(query.getId()).and(IMAGE_MEDIA.SYNC_STATUS.ne(SyncStatus.ERROR)));
                result.put(query.getId(), imageMediaDO != null);
            }
            case MUSE_MODEL -> {
                // 根据 versionId 列表批量查询 model_version
                List<ModelVersionDO> versions = modelVersionRepository.list(MODEL_VERSION.ORIGIN_ID.in(query.getVersionIds()).and(MODEL_VERSION.SYNC_STATUS.ne(SyncStatus.ERROR)));
                // Each requested id gets an entry, true when some returned row has that origin id.
                // Ids repeated in the query collapse into one key.
                query.getVersionIds().forEach(versionId -> result.put(versionId, versions.stream().anyMatch(modelVersionDO -> modelVersionDO.getOriginId().equals(versionId))));
            }
            case MUSE_NODE_PACKAGE -> {
                // 根据 versionId 列表批量查询 node_package_version
                List<NodePackageVersionDO> nodePackageVersions = nodePackageVersionRepository.list(NODE_PACKAGE_VERSION.ORIGIN_ID.in(query.getVersionIds()).and(NODE_PACKAGE_VERSION.SYNC_STATUS.ne(SyncStatus.ERROR)));
                query.getVersionIds().forEach(versionId -> result.put(versionId, nodePackageVersions.stream().anyMatch(nodePackageVersionDO -> nodePackageVersionDO.getOriginId().equals(versionId))));
            }
            case MUSE_WORKFLOW -> {
                // 根据 versionId 列表批量查询 workflow_version
                List<WorkflowVersionDO> workflowVersions = workflowVersionRepository.list(WORKFLOW_VERSION.ORIGIN_ID.in(query.getVersionIds()));
                query.getVersionIds().forEach(versionId -> result.put(versionId, workflowVersions.stream().anyMatch(workflowVersionDO -> workflowVersionDO.getOriginId().equals(versionId))));
            }
            default -> throw new IllegalArgumentException("resourceType is not supported");
        }
        return result;
    }

    /**
     * Deletes every download row of the resource, but throws IllegalArgumentException when any of
     * them is in DOWNLOADING_STATUS, so only rows outside that list are ever removed.
     * validateDownload calls this to clear a failed resource before it is fetched again.
     */
    @Override
    public Boolean removeDownload(Long resourceId, ResourceType resourceType) {
        List<DownloadDO> downloads = downloadRepository.list(DOWNLOAD.RESOURCE_ID.eq(resourceId).and(DOWNLOAD.RESOURCE_TYPE.eq(resourceType)));
        if (downloads.stream().anyMatch(downloadDO -> DOWNLOADING_STATUS.contains(downloadDO.getDownloadStatus()))) {
            throw new IllegalArgumentException("downloading record can not be removed");
        }
        return downloadRepository.remove(DOWNLOAD.RESOURCE_ID.eq(resourceId).and(DOWNLOAD.RESOURCE_TYPE.eq(resourceType)));
    }

    /**
     * Deletes every row outside DOWNLOADING_STATUS: the *_PROCESSED states, including completed
     * workflow rows, and any other unlisted state.
     */
    @Override
    public Boolean cleanDownloadHistory() {
        return downloadRepository.remove(DOWNLOAD.DOWNLOAD_STATUS.notIn(DOWNLOADING_STATUS));
    }

    /**
     * Lists node packages that have a newer remote version. For each package with an origin id, it
     * sorts local and remote version names with PackageVersionUtil.compareVersion and takes the
     * last of each as the highest. The package is reported when the remote one ranks strictly
     * higher. Each package costs one remote request.
     */
    @Override
    public List<NodePkgBrief> detectNodePkg(String cookie) {
        // 1. 从数据库中获取 node_package 列表
        List<NodePackageDO> nodePackages = nodePackageRepository.list();

        // 2. 遍历 node_package 列表, 获取其 originId
        List<NodePkgBrief> updatedNodePackages = new ArrayList<>();

        nodePackages.forEach(nodePackageDO -> {
            if (nodePackageDO.getOriginId() == null) {
                // 用户创建的 nodePkg, 跳过
                return;
            }
            // 3. 从数据库中获取所有的 node_package_version 的 versionName, 并且找到最大的 node_package_version
            List<NodePackageVersionDO> locals = nodePackageVersionRepository.list(NODE_PACKAGE_VERSION.PACKAGE_ID.eq(nodePackageDO.getId()));
            // Ascending sort, so the highest version ends up last.
            locals.sort((v1, v2) -> PackageVersionUtil.compareVersion(v1.getVersionName(), v2.getVersionName()));
            NodePackageVersionDO largestInlocal = locals.get(locals.size() - 1);

            // 4. 通过 MuseHttpClient 根据 originId 获取最新的 node_package 信息, 并找到最大版本信息
            ModelScopeMuseNodeResponse remoteNodePkg = museHttpClient.getNodePackageInfo(cookie, nodePackageDO.getOriginId());
            List<ModelScopeMuseNodeResponse.MuseNodePackageDTO.NodePackageVersionDetail> remotes = remoteNodePkg.getRealData().getVersions();
            remotes.sort((v1, v2) -> PackageVersionUtil.compareVersion(v1.getVersionName(), v2.getVersionName()));
            ModelScopeMuseNodeResponse.MuseNodePackageDTO.NodePackageVersionDetail largestInRemote = remotes.get(remotes.size() - 1);

            // 5. 比较 locals 和 remotes 的最大版本, 加入到 updatedNodePackages 中
            if (PackageVersionUtil.compareVersion(largestInRemote.getVersionName(), largestInlocal.getVersionName()) > 0) {
                //本地版本较小
                NodePkgBrief nodePkgBrief = new NodePkgBrief();
                // The brief mixes the remote package and version ids with the local package name
                // and uname.
                nodePkgBrief.setOriginPackageId(remoteNodePkg.getRealData().getId());
                nodePkgBrief.setOriginPackageVersionId(largestInRemote.getId());
                nodePkgBrief.setPackageName(nodePackageDO.getName());
                nodePkgBrief.setPackageUname(nodePackageDO.getUname());
                nodePkgBrief.setPackageVersion(largestInRemote.getVersionName());
                nodePkgBrief.setResourceName(nodePackageDO.getName());
                nodePkgBrief.setResourceVersionName(largestInRemote.getVersionName());
                updatedNodePackages.add(nodePkgBrief);
            }
        });

        // 6. 返回 updatedNodePackages
        return updatedNodePackages;
    }

    /**
     * Images use their own URL. Other resources fall back to the first cover of the first version
     * the repository returns, with no ordering applied. No versions or no covers give null, as
     * does any other type.
     */
    private String findResourceCoverImage(ResourceType resourceType, Long id) {
        String coverImage = null;
        switch (resourceType) {
            case MUSE_IMAGE_MEDIA -> {
                ImageMediaDO imageMediaDO = imageMediaRepository.getById(id);
                coverImage = imageMediaDO.getUrl();
            }
            case MUSE_WORKFLOW -> {
                List<WorkflowVersionDO> workflowVersions = workflowVersionRepository.list(WORKFLOW_VERSION.WORKFLOW_ID.eq(id));
                if (!CollectionUtils.isEmpty(workflowVersions)) {
                    List<String> coverImages = workflowVersions.get(0).getCoverImages();
                    if (!CollectionUtils.isEmpty(coverImages)) {
                        coverImage = coverImages.get(0);
                    }
                }
            }
            case MUSE_NODE_PACKAGE -> {
                List<NodePackageVersionDO> nodePackageVersions = nodePackageVersionRepository.list(NODE_PACKAGE_VERSION.PACKAGE_ID.eq(id));
                if (!CollectionUtils.isEmpty(nodePackageVersions)) {
                    List<String> coverImages = nodePackageVersions.get(0).getCoverImages();
                    if (!CollectionUtils.isEmpty(coverImages)) {
                        coverImage = coverImages.get(0);
                    }
                }
            }
            case MUSE_MODEL -> {
                List<ModelVersionDO> modelVersions = modelVersionRepository.list(MODEL_VERSION.MODEL_ID.eq(id));
                if (!CollectionUtils.isEmpty(modelVersions)) {
                    List<String> coverImages = modelVersions.get(0).getCoverImages();
                    if (!CollectionUtils.isEmpty(coverImages)) {
                        coverImage = coverImages.get(0);
                    }
                }
            }
        }
        return coverImage;
    }

    @SneakyThrows
    private void addModelVersionDownload(Map<String, String> urls, String cookie, Long originId) {
        ModelVersionDO modelVersionDO = modelVersionRepository.getOne(MODEL_VERSION.ORIGIN_ID.eq(originId));
        Long resourceId = modelVersionDO.getId();
        modelVersionDO.setSyncStatus(DownloadStatus.PENDING.toSyncStatus());
        ModelDO modelDO = modelRepository.getById(modelVersionDO.getModelId());
        for (String fileName : urls.keySet()) {
            DownloadDO downloadDO = new DownloadDO();
            downloadDO.setResourceType(ResourceType.MUSE_MODEL_VERSION);
            downloadDO.setResourceId(resourceId);
            downloadDO.setSourceUrl(urls.get(fileName));
            // The key from processModelDownloadUrl, for example org/repo/v1/a.bin, resolves to
            // <local resource path>/model/org/repo/v1/a.bin; a key that leaves that folder throws.
            Path destPath = resolveUnderResourceDir("model", fileName);
            downloadDO.setDestPath(destPath.toString());
            // 需要删除硬盘上的文件及其 .aria2 文件之后重新下载
            Files.deleteIfExists(destPath);
            Files.deleteIfExists(Path.of(destPath + ".aria2"));

            downloadDO.setDownloadStatus(DownloadStatus.PENDING);
            downloadDO.setDescription(modelDO.getName() + ":" + modelVersionDO.getVersionName());
            downloadDO.setCookie(cookie);
            downloadRepository.save(downloadDO);
        }
        modelVersionRepository.updateById(modelVersionDO);
        modelRepository.updateById(modelDO);
    }

    /**
     * Queues one PENDING download row per urls entry for the local image with this remote id, then
     * saves the image with sync status PENDING. Each file is named from the current time in
     * milliseconds, an underscore, the title, and the text after the URL's last dot. Title cat and
     * URL …/pic.png give <millis>_cat.png.
     */
    private void downloadImage(Map<String, String> urls, String cookie, Long originId) {
        ImageMediaDO imageMediaDO = imageMediaRepository.getOne(IMAGE_MEDIA.ORIGIN_ID.eq(originId));
        imageMediaDO.setSyncStatus(DownloadStatus.PENDING.toSyncStatus());
        for (String fileName : urls.keySet()) {
            String url = urls.get(fileName);
            DownloadDO downloadDO = new DownloadDO();
            downloadDO.setResourceType(ResourceType.MUSE_IMAGE_MEDIA);
            downloadDO.setResourceId(imageMediaDO.getId());
            downloadDO.setSourceUrl(url);
            List<String> splitNames = Arrays.stream(url.split("\\.")).toList();
            String fileSuffix = splitNames.get(splitNames.size() - 1);
            // The millisecond prefix gives repeated downloads of one title different names unless
            // they fall in the same millisecond; the title is still checked by
            // resolveUnderResourceDir.
            downloadDO.setDestPath(resolveUnderResourceDir("image", new Date().getTime() + "_" + fileName + "." + fileSuffix).toString());
            downloadDO.setDescription(imageMediaDO.getName());
            downloadDO.setDownloadStatus(DownloadStatus.PENDING);
            downloadDO.setCookie(cookie);
            downloadRepository.save(downloadDO);
        }

        imageMediaRepository.updateById(imageMediaDO);
    }

    private void addNodePackageVersionDownload(Map<String, String> urls, String cookie, Long originId) {
        NodePackageVersionDO nodePackageVersionDO = nodePackageVersionRepository.getOne(NODE_PACKAGE_VERSION.ORIGIN_ID.eq(originId));
        Long resourceId = nodePackageVersionDO.getId();
        log.info("resourceId:{}", resourceId);
        NodePackageDO nodePackageDO = nodePackageRepository.getById(nodePackageVersionDO.getPackageId());
        nodePackageVersionDO.setSyncStatus(DownloadStatus.PENDING.toSyncStatus());

        for (String fileName : urls.keySet()) {
            String url = urls.get(fileName);
            DownloadDO downloadDO = new DownloadDO();
            downloadDO.setResourceType(ResourceType.MUSE_NODE_PACKAGE_VERSION);
            downloadDO.setResourceId(resourceId);
            downloadDO.setSourceUrl(url);
            downloadDO.setDestPath(resolveUnderResourceDir("node_package", new Date().getTime() + "_" + fileName).toString());
            downloadDO.setDownloadStatus(DownloadStatus.PENDING);
            downloadDO.setDescription(nodePackageDO.getName() + ":" + nodePackageVersionDO.getVersionName());
            downloadDO.setCookie(cookie);
            downloadRepository.save(downloadDO);
        }
        nodePackageVersionRepository.updateById(nodePackageVersionDO);
        nodePackageRepository.updateById(nodePackageDO);
    }

    /**
     * Resolves fileName under <local resource path>/<folder> and rejects anything that does not
     * land strictly inside that folder. Both paths are made absolute and normalized first, so ..
     * segments are resolved before the check. With base /res/model, "a/b.bin" passes, and "../x"
     * becomes /res/x and is refused. "." or "" equal the base and are refused.
     */
    private Path resolveUnderResourceDir(String folder, String fileName) {
        Path base = Path.of(springConfigUtil.getLocalResourcePath(), folder).toAbsolutePath().normalize();
        Path target = Path.of(springConfigUtil.getLocalResourcePath(), folder, fileName).toAbsolutePath().normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IllegalArgumentException("invalid file path: " + fileName);
        }
        return target;
    }
}
