/*
 * Handles single model versions: deleting a version row together with its files inside the local
 * model folder, and building the front-end view of a version. That view merges the version's
 * fields with its parent model's name and type. Deleting a version leaves the model row in place.
 */
package com.alibaba.muse.app.service.impl;

import com.alibaba.muse.app.service.ModelVersionService;
import com.alibaba.muse.common.helper.ModelVersionHelper;
import com.alibaba.muse.common.persistence.entity.ModelDO;
import com.alibaba.muse.common.persistence.entity.ModelVersionDO;
import com.alibaba.muse.common.vo.model.ModelVersionFrontVO;
import com.alibaba.muse.infra.client.modelscope.ModelScopeHttpClient;
import com.alibaba.muse.infra.client.modelscope.MuseHttpClient;
import com.alibaba.muse.infra.repository.ModelRepository;
import com.alibaba.muse.infra.repository.ModelVersionRepository;
import com.alibaba.muse.infra.util.component.SpringConfigUtil;

import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 模型版本服务
 **/
@Service
public class ModelVersionServiceImpl implements ModelVersionService {
    private static final Logger log = LoggerFactory.getLogger(ModelVersionServiceImpl.class);

    @Autowired
    ModelVersionRepository modelVersionRepository;
    @Autowired
    ModelRepository modelRepository;
    @Autowired
    ModelScopeHttpClient modelScopeHttpClient;
    @Autowired
    MuseHttpClient museHttpClient;
    @Autowired
    SpringConfigUtil springConfigUtil;

    @Override
    public Boolean removeById(Long id) {
        // 删除本地目录及文件， 不会删除模型
        ModelVersionDO modelVersionDO = modelVersionRepository.getById(id);
        // An unknown id returns false and deletes nothing.
        if (modelVersionDO == null) {
            return false;
        }
        // The row is removed before the files. deleteQuietly ignores files that fail to delete, so
        // the method still returns true.
        modelVersionRepository.removeById(id);
        List<String> modelPaths = modelVersionDO.getPath();
        // Absolute, normalized paths keep "../" segments from escaping the prefix check.
        // Path.startsWith compares whole name elements, so <res>/model2 does not count as inside
        // <res>/model.
        Path modelBaseDir = Path.of(springConfigUtil.getLocalResourcePath(), "model").toAbsolutePath().normalize();
        // Only files inside the model folder are deleted; a path the client gave elsewhere, such as
        // the user's original file, is left on disk.
        modelPaths.stream().map(modelPath -> Path.of(modelPath).toAbsolutePath().normalize())
                .filter(modelPath -> modelPath.startsWith(modelBaseDir) && !modelPath.equals(modelBaseDir))
                .forEach(modelPath -> FileUtils.deleteQuietly(modelPath.toFile()));
        return true;
    }

    @Override
    public ModelVersionFrontVO getFrontInfo(Long id) {
        // A missing version and a missing parent model both throw the same message.
        ModelVersionDO modelVersionDO = modelVersionRepository.getById(id);
        if (modelVersionDO == null) {
            throw new RuntimeException("本地不存在该模型");
        }
        ModelDO modelDO = modelRepository.getById(modelVersionDO.getModelId());
        if (modelDO == null) {
            throw new RuntimeException("本地不存在该模型");
        }

        // The helper maps the version's own fields. The model's name and type and the version's
        // originId are then set on top.
        ModelVersionFrontVO modelVersionFrontVO = ModelVersionHelper.INSTANCE.toFrontVO(modelVersionDO);
        modelVersionFrontVO.setModelName(modelDO.getName());
        modelVersionFrontVO.setModelType(modelDO.getType());
        modelVersionFrontVO.setOriginModelVersionId(modelVersionDO.getOriginId());
        return modelVersionFrontVO;
    }

}
