/*
 * Manages image-generation models and their versions: listing, fetching, adding, editing, copying
 * and deleting them through the model and version repositories, while keeping each version's files
 * in a local model folder under the configured resource path. Add and edit pass every submitted
 * file path through processModelPath, which copies an existing file into
 * model/<uname>/<versionName> unless it is already there. Copy duplicates the files into a folder
 * named after the new uname. The model row and its version rows are written together inside one tx
 * block, and add, edit and copy all return a fresh reload through getWithVersion, which sorts
 * versions by versionOrder.
 */
package com.alibaba.muse.app.service.impl;

import com.alibaba.muse.app.service.ModelService;
import com.alibaba.muse.common.enums.ModelType;
import com.alibaba.muse.common.enums.StableDiffusionVersion;
import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.common.helper.ModelHelper;
import com.alibaba.muse.common.helper.ModelVersionHelper;
import com.alibaba.muse.common.persistence.entity.ModelDO;
import com.alibaba.muse.common.persistence.entity.ModelVersionDO;
import com.alibaba.muse.common.vo.ModelVO;
import com.alibaba.muse.common.vo.model.FrontEndRenderArgs;
import com.alibaba.muse.common.vo.model.ModelAddVO;
import com.alibaba.muse.common.vo.model.ModelDefaultTemplateVO;
import com.alibaba.muse.common.vo.model.ModelEditVO;
import com.alibaba.muse.common.vo.model.ModelFilterVO;
import com.alibaba.muse.common.vo.model.ModelHubType;
import com.alibaba.muse.common.vo.model.ModelSelectVO;
import com.alibaba.muse.common.vo.model.ModelVersionSelectVO;
import com.alibaba.muse.infra.client.modelscope.ModelScopeHttpClient;
import com.alibaba.muse.infra.client.modelscope.MuseHttpClient;
import com.alibaba.muse.infra.repository.DownloadRepository;
import com.alibaba.muse.infra.repository.ModelRepository;
import com.alibaba.muse.infra.repository.ModelVersionRepository;
import com.alibaba.muse.infra.util.component.SpringConfigUtil;
import com.mybatisflex.core.paginate.Page;
import com.mybatisflex.core.query.QueryWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import static com.alibaba.muse.common.persistence.entity.table.ModelTableDef.MODEL;
import static com.alibaba.muse.common.persistence.entity.table.ModelVersionTableDef.MODEL_VERSION;
import static com.mybatisflex.core.row.Db.tx;

/**
 * 模型服务
 **/
@Service
public class ModelServiceImpl implements ModelService {
    private static final Logger log = LoggerFactory.getLogger(ModelServiceImpl.class);

    /**
     * Shared singleton mapper instances taken from the helper classes rather than injected by
     * Spring.
     */
    ModelHelper modelHelper = ModelHelper.INSTANCE;
    ModelVersionHelper modelVersionHelper = ModelVersionHelper.INSTANCE;

    @Autowired
    ModelRepository modelRepository;
    @Autowired
    ModelVersionRepository modelVersionRepository;
    @Autowired
    DownloadRepository downloadRepository;
    @Autowired
    ModelScopeHttpClient modelScopeHttpClient;
    @Autowired
    MuseHttpClient museHttpClient;
    @Autowired
    SpringConfigUtil springConfigUtil;

    @Override
    public ModelDefaultTemplateVO getModelDefaultFrontEndTemplate() {
        // Builds a map of two option lists, keyed by the field names the front end uses to fill
        // its select boxes: hub types and supported Stable Diffusion versions.
        ModelDefaultTemplateVO modelDefaultTemplateDto = new ModelDefaultTemplateVO();
        Map<String, List<FrontEndRenderArgs>> candidates = new HashMap<>();
        candidates.put("supportModelHubTypeList", ModelHubType.getModelscopeFrontEndRenderArgs());
        candidates.put("supportSDVersionList", this.getSupportedSDVersion());
        modelDefaultTemplateDto.setSelectiveFieldsCandidates(candidates);
        return modelDefaultTemplateDto;
    }

    @Override
    public Boolean removeById(Long id) {
        // Versions are loaded first so their files and rows can be removed before the model row.
        // Each delete is a separate call and none of them runs inside a tx block.
        List<ModelVersionDO> modelVersionDOList = modelVersionRepository.list(
                MODEL_VERSION.MODEL_ID.eq(id)
        );
        // The base folder and each version path are made absolute and normalized before comparing,
        // so "../" segments cannot slip past the prefix check. For example,
        // <res>/model/../other.ckpt normalizes to <res>/other.ckpt and is kept. Path.startsWith
        // compares whole name elements, so a sibling folder such as <res>/model2 does not count as
        // inside.
        Path modelBaseDir = Path.of(springConfigUtil.getLocalResourcePath(), "model").toAbsolutePath().normalize();
        modelVersionDOList.forEach(modelVersionDO -> {
            List<String> modelPaths = modelVersionDO.getPath();
            // Only files inside the model folder are deleted; a path the client gave elsewhere,
            // such as the user's original file, is left on disk.
            modelPaths.stream().map(modelPath -> Path.of(modelPath).toAbsolutePath().normalize())
                    .filter(modelPath -> modelPath.startsWith(modelBaseDir) && !modelPath.equals(modelBaseDir))
                    .forEach(modelPath -> FileUtils.deleteQuietly(modelPath.toFile()));
            // The version row is removed only after its files, and files that fail to delete are
            // ignored by deleteQuietly.
            modelVersionRepository.removeById(modelVersionDO.getId());
        });
        return modelRepository.removeById(id);
    }

    @Override
    public Page<ModelSelectVO> listWithVersion(ModelFilterVO modelFilterVO) {
        // A filter value of ALL is turned into null; MyBatis-Flex skips a condition whose value is
        // null, so every type or SD version then matches. The inner join to versions with
        // SYNC_STATUS COMPLETE keeps only models that have at least one complete version. groupBy
        // collapses several matching versions back into one row per model, so page counts are per
        // model.
        QueryWrapper modelFilterQuery = QueryWrapper.create()
                .where(MODEL.NAME.like(modelFilterVO.getModelName()))
                .where(MODEL.TYPE.eq(ModelType.ALL.equals(modelFilterVO.getModelType()) ? null : modelFilterVO.getModelType()))
                .where(MODEL.STABLE_DIFFUSION_VERSION.eq(StableDiffusionVersion.ALL.equals(modelFilterVO.getStableDiffusionVersions()) ? null : modelFilterVO.getStableDiffusionVersions()))
                .join(MODEL_VERSION)
                .on(MODEL_VERSION.MODEL_ID.eq(MODEL.ID))
                .where(MODEL_VERSION.SYNC_STATUS.eq(SyncStatus.COMPLETE))
                .groupBy(MODEL.ID);
        // Page number and size come from the filter. The relation loading fills each model's
        // versions list, which convert reads.
        Page<ModelDO> result = modelRepository.getMapper().paginateWithRelations(
                modelFilterVO.getPageQuery().getPageNumber(),
                modelFilterVO.getPageQuery().getPageSize(),
                modelFilterQuery);
        return result.map(this::convert);
    }

    /**
     * Flattens a model and its loaded versions into the select view. Per version it copies the
     * listed fields and keeps only the first cover image.
     */
    private ModelSelectVO convert(ModelDO modelDO) {
        ModelSelectVO modelSelectVO = new ModelSelectVO();
        modelSelectVO.setId(modelDO.getId());
        modelSelectVO.setOriginId(modelDO.getOriginId());
        modelSelectVO.setModelName(modelDO.getName());
        modelSelectVO.setModelType(modelDO.getType());
        modelSelectVO.setStableDiffusionVersion(modelDO.getStableDiffusionVersion());

        List<ModelVersionDO> modelVersionDOList = modelDO.getVersions();
        List<ModelVersionSelectVO> versions = modelVersionDOList.stream().map(modelVersionDO -> {
            ModelVersionSelectVO modelVersionSelectVO = new ModelVersionSelectVO();
            modelVersionSelectVO.setId(modelVersionDO.getId());
            modelVersionSelectVO.setOriginId(modelVersionDO.getOriginId());
            modelVersionSelectVO.setName(modelVersionDO.getVersionName());
            modelVersionSelectVO.setStableDiffusionVersion(modelVersionDO.getStableDiffusionVersion());
            modelVersionSelectVO.setPath(modelVersionDO.getPath());
            modelVersionSelectVO.setSize(modelVersionDO.getSize());
            // For coverImages [a, b] the wrapper holds a; for a null or empty list it holds null.
            // The CoverImage object itself is therefore always present.
            modelVersionSelectVO.setFirstCoverImage(new ModelVersionSelectVO.CoverImage(CollectionUtils.isEmpty(modelVersionDO.getCoverImages()) ? null : modelVersionDO.getCoverImages().get(0)));
            modelVersionSelectVO.setFormat(modelVersionDO.getFormat());
            return modelVersionSelectVO;
        }).toList();
        modelSelectVO.setVersions(versions);
        return modelSelectVO;
    }

    @Override
    public ModelVO getWithVersion(Long id) {
        // Versions are sorted in place by versionOrder ascending. A missing model is not an error
        // here: null is handed to toVO as is.
        ModelDO modelDO = modelRepository.getMapper().selectOneWithRelationsById(id);
        if (modelDO != null && modelDO.getVersions() != null) {
            modelDO.getVersions().sort(Comparator.comparing(ModelVersionDO::getVersionOrder));
        }
        return ModelHelper.INSTANCE.toVO(modelDO);
    }

    @Override
    public ModelVO add(ModelAddVO modelAddVO) {
        // At least one version is required, and the check runs before any file is copied or any
        // row is written.
        if (modelAddVO.getVersions() == null || modelAddVO.getVersions().isEmpty()) {
            throw new RuntimeException("模型版本不能为空");
        }

        // 新增模型
        ModelDO modelDO = new ModelDO();
        modelDO.setName(modelAddVO.getName());
        modelDO.setUname(modelAddVO.getUname());
        modelDO.setType(modelAddVO.getType());
        modelDO.setStableDiffusionVersion(modelAddVO.getStableDiffusionVersion());
        modelDO.setDescription(modelAddVO.getDescription());
        // versionCount is the number of versions submitted in the request.
        modelDO.setVersionCount((long) modelAddVO.getVersions().size());

        List<ModelVersionDO> versions = new ArrayList<>();
        modelAddVO.getVersions().forEach(version -> {
            ModelVersionDO modelVersionDO = new ModelVersionDO();
            modelVersionDO.setVersionName(version.getVersionName());
            // Target folder is <res>/model/<uname>/<versionName>. When uname is null, "local_"
            // plus the current time in milliseconds is used instead. That value is computed again
            // for each version, so versions handled in different milliseconds get different
            // folders.
            Path parentPath = Path.of(springConfigUtil.getLocalResourcePath(), "model", Optional.ofNullable(modelDO.getUname()).orElse("local_" + new Date().getTime()), version.getVersionName());
            // Files are copied here, before the transaction opens, so copied files stay on disk
            // even if the save below rolls back.
            List<String> processedModelPath = version.getPath().stream().map(p -> processModelPath(p, parentPath)).toList();
            modelVersionDO.setPath(processedModelPath);
            modelVersionDO.setCoverImages(version.getCoverImages());
            modelVersionDO.setDescription(version.getDescription());
            modelVersionDO.setTriggerWords(version.getTriggerWords());
            modelVersionDO.setFormat(version.getFormat());
            modelVersionDO.setStableDiffusionVersion(version.getStableDiffusionVersion());
            modelVersionDO.setSyncStatus(SyncStatus.COMPLETE);
            // versionOrder is the 1-based position in the request: the first version gets 1 and
            // the third gets 3.
            modelVersionDO.setVersionOrder((long) (versions.size() + 1));
            versions.add(modelVersionDO);
        });

        // Db.tx runs the block in one database transaction that rolls back on an exception or a
        // false return. The model is saved first so its generated id can be set on each version.
        tx(() -> {
            modelRepository.save(modelDO);
            // 新增模型版本
            versions.forEach(modelVersionDO -> {
                modelVersionDO.setModelId(modelDO.getId());
                modelVersionRepository.save(modelVersionDO);
            });
            return true;
        });
        // The reload returns the stored ids and the versions in versionOrder.
        return this.getWithVersion(modelDO.getId());
    }

    @Override
    public ModelVO edit(ModelEditVO modelEditVO) {
        if (modelEditVO.getVersions() == null || modelEditVO.getVersions().isEmpty()) {
            throw new RuntimeException("模型版本不能为空");
        }
        // The model is loaded with its relations so the old version list is available later, when
        // versions missing from the request are deleted.
        ModelDO modelDO = modelRepository.getMapper().selectOneWithRelationsById(modelEditVO.getId());
        if (modelDO == null) {
            throw new RuntimeException("模型不存在");
        }

        // 修改模型
        modelDO.setName(modelEditVO.getName());
        modelDO.setUname(modelEditVO.getUname());
        modelDO.setType(modelEditVO.getType());
        modelDO.setStableDiffusionVersion(modelEditVO.getStableDiffusionVersion());
        modelDO.setDescription(modelEditVO.getDescription());
        // versionCount follows the request list, counting both updated and new versions.
        modelDO.setVersionCount((long) modelEditVO.getVersions().size());

        List<ModelVersionDO> versions = new ArrayList<>();
        modelEditVO.getVersions().forEach(version -> {
            // A version with an id updates its stored row, and one without an id becomes a new
            // row. Both branches fill the same fields and use the same folder rule.
            if (version.getId() != null) { // 处理已存在的记录的更新
                ModelVersionDO modelVersionDO = modelVersionRepository.getById(version.getId());
                if (modelVersionDO == null) {
                    throw new RuntimeException("模型版本不存在");
                }
                modelVersionDO.setVersionName(version.getVersionName());
                // uname has already been replaced above, so the target folder uses the new uname.
                // Files still under a previous uname's folder are therefore not inside it, and
                // processModelPath copies them.
                Path parentPath = Path.of(springConfigUtil.getLocalResourcePath(), "model", Optional.ofNullable(modelDO.getUname()).orElse("local_" + new Date().getTime()), version.getVersionName());
                List<String> processedModelPath = version.getPath().stream().map(p -> processModelPath(p, parentPath)).toList();
                modelVersionDO.setPath(processedModelPath);
                modelVersionDO.setCoverImages(version.getCoverImages());
                modelVersionDO.setDescription(version.getDescription());
                modelVersionDO.setTriggerWords(version.getTriggerWords());
                modelVersionDO.setFormat(version.getFormat());
                modelVersionDO.setStableDiffusionVersion(version.getStableDiffusionVersion());
                modelVersionDO.setSyncStatus(SyncStatus.COMPLETE);
                modelVersionDO.setVersionOrder((long) (versions.size() + 1));
                versions.add(modelVersionDO);
            } else {
                // 处理新增的
                ModelVersionDO modelVersionDO = new ModelVersionDO();
                // The model id is set now because the model already exists; in add it is only
                // known after the save.
                modelVersionDO.setModelId(modelDO.getId());
                modelVersionDO.setVersionName(version.getVersionName());
                Path parentPath = Path.of(springConfigUtil.getLocalResourcePath(), "model", Optional.ofNullable(modelDO.getUname()).orElse("local_" + new Date().getTime()), version.getVersionName());
                List<String> processedModelPath = version.getPath().stream().map(p -> processModelPath(p, parentPath)).toList();
                modelVersionDO.setPath(processedModelPath);
                modelVersionDO.setCoverImages(version.getCoverImages());
                modelVersionDO.setDescription(version.getDescription());
                modelVersionDO.setTriggerWords(version.getTriggerWords());
                modelVersionDO.setFormat(version.getFormat());
                modelVersionDO.setStableDiffusionVersion(version.getStableDiffusionVersion());
                modelVersionDO.setSyncStatus(SyncStatus.COMPLETE);
                modelVersionDO.setVersionOrder((long) (versions.size() + 1));
                versions.add(modelVersionDO);
            }
        });

        tx(() -> {
            // saveOrUpdateBatch updates versions that carry an id and inserts those that do not.
            modelRepository.updateById(modelDO);
            // 更新模型版本
            modelVersionRepository.saveOrUpdateBatch(versions);
            // 删除模型版本
            List<Long> existIds = modelEditVO.getVersions().stream().map(ModelEditVO.ModelVersionEditVO::getId).toList();
            // Stored versions whose id is absent from the request are deleted. New versions
            // contribute null ids, which never match a stored id. Only the row is removed here;
            // the files of a deleted version stay on disk.
            modelDO.getVersions().forEach(version -> {
                if (!existIds.contains(version.getId())) {
                    modelVersionRepository.removeById(version.getId());
                }
            });
            return true;
        });
        return this.getWithVersion(modelDO.getId());
    }

    @Override
    public ModelVO copy(Long id) {
        // Reuses the loaded entity and its versions as the new records instead of building fresh
        // objects.
        ModelDO modelDO = modelRepository.getMapper().selectOneWithRelationsById(id);
        if (modelDO == null) {
            throw new RuntimeException("模型不存在");
        }
        // A null id makes save insert a new row, and the origin fields are cleared so the copy
        // carries no source-hub link. Names get a suffix: "foo" becomes "foo_copy"; a null uname
        // becomes the text "null_copy" through string concatenation.
        modelDO.setId(null);
        modelDO.setName(modelDO.getName() + "_copy");
        modelDO.setUname(modelDO.getUname() + "_copy");
        modelDO.setOriginId(null);
        modelDO.setOriginOwnerName(null);
        modelDO.setOriginGmtModified(null);


        List<ModelVersionDO> versions = new ArrayList<>();
        modelDO.getVersions().forEach(version -> {
            // Version ids are cleared so saveOrUpdate below inserts new rows rather than
            // overwriting the originals.
            version.setId(null);
            version.setOriginId(null);
            version.setOriginOwnerName(null);
            version.setOriginGmtModified(null);

            List<String> versionPaths = version.getPath();
            List<String> copyPaths = new ArrayList<>();
            versionPaths.forEach(path -> {
                String fileName = Path.of(path).getFileName().toString();
                String processedPath = Path.of(springConfigUtil.getLocalResourcePath(), "model", modelDO.getUname(), Optional.ofNullable(version.getVersionUname()).orElse(version.getVersionName()), fileName).toString();
                try {
                    // Commons IO copyFile creates missing parent folders. Any IOException aborts
                    // the whole copy before anything is saved, and files copied before the failure
                    // remain on disk.
                    FileUtils.copyFile(new File(path), new File(processedPath));
                } catch (IOException e) {
                    throw new RuntimeException("复制模型文件出错", e);
                }
                copyPaths.add(processedPath);
            });
            version.setPath(copyPaths);
            versions.add(version);
        });

        tx(() -> {
            modelRepository.save(modelDO);
            // 新增模型版本
            versions.forEach(modelVersionDO -> {
                modelVersionDO.setModelId(modelDO.getId());
                // With the id cleared above, saveOrUpdate inserts each version under the new model
                // id.
                modelVersionRepository.saveOrUpdate(modelVersionDO);
            });
            return true;
        });
        return this.getWithVersion(modelDO.getId());
    }

    /**
     * Three cases. A path missing on this machine is returned unchanged with a warning. A path
     * already under expectParentPath is returned unchanged. Any other file is copied into
     * expectParentPath under its own file name, and the absolute destination path is returned. A
     * copy failure throws a RuntimeException naming the source path.
     */
    private String processModelPath(String path, Path expectParentPath) {
        String processedPath;
        if (!Path.of(path).toFile().exists()) {
            log.warn("warning: version path: {} not in current machine, skip copy", path);
            processedPath = path;
        } else if (Path.of(path).toAbsolutePath().startsWith(expectParentPath.toAbsolutePath())) {
            log.info("version path: {} already in model dir, skip copy", path);
            processedPath = path;
        } else {
            String fileName = Path.of(path).getFileName().toString();
            Path destPath = expectParentPath.resolve(fileName);
            // The result of mkdirs is not checked; a folder that could not be made shows up as an
            // IOException from the copy.
            expectParentPath.toFile().mkdirs();

            try {
                FileUtils.copyFile(new File(path), destPath.toFile());
            } catch (IOException e) {
                throw new RuntimeException("error in copy model: " + path, e);
            }
            processedPath = destPath.toAbsolutePath().toString();
        }
        return processedPath;
    }

    /**
     * Each value is the enum constant name. Labels are "SD" plus the description for the three SD
     * versions, and the plain description for FLUX_1.
     */
    private List<FrontEndRenderArgs> getSupportedSDVersion() {
        String prefix = "SD";
        return List.of(
                FrontEndRenderArgs.builder().value(StableDiffusionVersion.SD_1_5.name()).label(prefix + StableDiffusionVersion.SD_1_5.getDesc()).build(),
                FrontEndRenderArgs.builder().value(StableDiffusionVersion.SD_XL.name()).label(prefix + StableDiffusionVersion.SD_XL.getDesc()).build(),
                FrontEndRenderArgs.builder().value(StableDiffusionVersion.SD_3.name()).label(prefix + StableDiffusionVersion.SD_3.getDesc()).build(),
                FrontEndRenderArgs.builder().value(StableDiffusionVersion.FLUX_1.name()).label(StableDiffusionVersion.FLUX_1.getDesc()).build()
        );
    }
}
