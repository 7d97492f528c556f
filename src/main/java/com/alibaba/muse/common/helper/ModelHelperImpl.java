/*
 * Converts models and their nested versions between entity and view forms. The full conversions
 * copy each scalar field and hand the versions list to the protected list helpers. Those helpers
 * convert element by element through the single-version helpers, which copy the path, cover-image
 * and trigger-word lists into new ArrayLists. The model list methods go through the interface's
 * mapToDO and mapToVO, so every element must already be of the source type.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.ModelDO;
import com.alibaba.muse.common.persistence.entity.ModelVersionDO;
import com.alibaba.muse.common.vo.ModelVO;
import com.alibaba.muse.common.vo.ModelVersionVO;
import com.alibaba.muse.common.vo.model.ModelLocalCreateVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Mappers.getMapper finds this class by the ModelHelper interface name plus "Impl".
 */
public class ModelHelperImpl implements ModelHelper {


    @Override
    public ModelDO toDO(ModelVO modelVO) {
        if (modelVO == null) {
            return null;
        }

        // Scalar fields go across unchanged, and the versions list is rebuilt rather than passed
        // through, so each ModelVersionVO becomes a new ModelVersionDO.
        ModelDO.ModelDOBuilder modelDO = ModelDO.builder();

        modelDO.id(modelVO.getId());
        modelDO.name(modelVO.getName());
        modelDO.uname(modelVO.getUname());
        modelDO.type(modelVO.getType());
        modelDO.description(modelVO.getDescription());
        modelDO.stableDiffusionVersion(modelVO.getStableDiffusionVersion());
        modelDO.versionCount(modelVO.getVersionCount());
        modelDO.originId(modelVO.getOriginId());
        modelDO.originOwnerName(modelVO.getOriginOwnerName());
        modelDO.originOrganizationName(modelVO.getOriginOrganizationName());
        modelDO.originGmtModified(modelVO.getOriginGmtModified());
        modelDO.gmtCreate(modelVO.getGmtCreate());
        modelDO.gmtModified(modelVO.getGmtModified());
        modelDO.deleted(modelVO.getDeleted());
        // A null versions list stays null, while an empty list becomes a new empty list, so
        // callers can still tell "no versions given" apart from "zero versions".
        modelDO.versions(modelVersionVOListToModelVersionDOList(modelVO.getVersions()));

        return modelDO.build();
    }

    @Override
    public ModelDO toDO(ModelLocalCreateVO localCreateVO) {
        if (localCreateVO == null) {
            return null;
        }

        // Only name, uname, type, description, stableDiffusionVersion and versionCount are taken
        // from the create form. id, origin fields, timestamps, deleted and versions keep the
        // builder defaults.
        ModelDO.ModelDOBuilder modelDO = ModelDO.builder();

        modelDO.name(localCreateVO.getName());
        modelDO.uname(localCreateVO.getUname());
        modelDO.type(localCreateVO.getType());
        modelDO.description(localCreateVO.getDescription());
        modelDO.stableDiffusionVersion(localCreateVO.getStableDiffusionVersion());
        modelDO.versionCount(localCreateVO.getVersionCount());

        return modelDO.build();
    }

    @Override
    public ModelVO toVO(ModelDO modelDO) {
        if (modelDO == null) {
            return null;
        }

        ModelVO.ModelVOBuilder modelVO = ModelVO.builder();

        modelVO.id(modelDO.getId());
        modelVO.name(modelDO.getName());
        modelVO.uname(modelDO.getUname());
        modelVO.type(modelDO.getType());
        modelVO.description(modelDO.getDescription());
        modelVO.stableDiffusionVersion(modelDO.getStableDiffusionVersion());
        modelVO.versionCount(modelDO.getVersionCount());
        modelVO.originId(modelDO.getOriginId());
        modelVO.originOwnerName(modelDO.getOriginOwnerName());
        modelVO.originOrganizationName(modelDO.getOriginOrganizationName());
        modelVO.originGmtModified(modelDO.getOriginGmtModified());
        modelVO.gmtCreate(modelDO.getGmtCreate());
        modelVO.gmtModified(modelDO.getGmtModified());
        modelVO.deleted(modelDO.getDeleted());
        modelVO.versions(modelVersionDOListToModelVersionVOList(modelDO.getVersions()));

        return modelVO.build();
    }

    @Override
    public List<ModelDO> toDO(List<?> modelVOList) {
        if (modelVOList == null) {
            return null;
        }

        // Every element must be a ModelVO or mapToDO throws and nothing is returned. The list is
        // pre-sized to the input length, so three models give a three-element result.
        List<ModelDO> list = new ArrayList<ModelDO>(modelVOList.size());
        for (Object modelVO : modelVOList) {
            list.add(mapToDO(modelVO));
        }

        return list;
    }

    @Override
    public List<ModelVO> toVO(List<?> modelDOList) {
        if (modelDOList == null) {
            return null;
        }

        List<ModelVO> list = new ArrayList<ModelVO>(modelDOList.size());
        for (Object modelDO : modelDOList) {
            list.add(mapToVO(modelDO));
        }

        return list;
    }

    /**
     * This converts one version for the nested versions list and returns null for null. Because
     * the list helper calls it per element, a null entry in the input list becomes a null entry in
     * the output.
     */
    protected ModelVersionDO modelVersionVOToModelVersionDO(ModelVersionVO modelVersionVO) {
        if (modelVersionVO == null) {
            return null;
        }

        ModelVersionDO.ModelVersionDOBuilder modelVersionDO = ModelVersionDO.builder();

        modelVersionDO.id(modelVersionVO.getId());
        modelVersionDO.modelId(modelVersionVO.getModelId());
        modelVersionDO.versionName(modelVersionVO.getVersionName());
        modelVersionDO.versionUname(modelVersionVO.getVersionUname());
        // path, coverImages and triggerWords are copied into fresh ArrayLists, so changing one of
        // these lists on the entity does not change the view object's list. When a list is null,
        // the setter is skipped and the builder default remains.
        List<String> path = modelVersionVO.getPath();
        if (path != null) {
            modelVersionDO.path(new ArrayList<String>(path));
        }
        List<String> coverImages = modelVersionVO.getCoverImages();
        if (coverImages != null) {
            modelVersionDO.coverImages(new ArrayList<String>(coverImages));
        }
        modelVersionDO.description(modelVersionVO.getDescription());
        List<String> triggerWords = modelVersionVO.getTriggerWords();
        if (triggerWords != null) {
            modelVersionDO.triggerWords(new ArrayList<String>(triggerWords));
        }
        modelVersionDO.format(modelVersionVO.getFormat());
        modelVersionDO.stableDiffusionVersion(modelVersionVO.getStableDiffusionVersion());
        // syncStatus and the origin and timestamp fields pass straight through, unlike the image
        // create form, which parses a String status.
        modelVersionDO.syncStatus(modelVersionVO.getSyncStatus());
        modelVersionDO.originId(modelVersionVO.getOriginId());
        modelVersionDO.originOwnerName(modelVersionVO.getOriginOwnerName());
        modelVersionDO.originOrganizationName(modelVersionVO.getOriginOrganizationName());
        modelVersionDO.originGmtModified(modelVersionVO.getOriginGmtModified());
        modelVersionDO.gmtCreate(modelVersionVO.getGmtCreate());
        modelVersionDO.gmtModified(modelVersionVO.getGmtModified());
        modelVersionDO.deleted(modelVersionVO.getDeleted());

        return modelVersionDO.build();
    }

    protected List<ModelVersionDO> modelVersionVOListToModelVersionDOList(
            List<ModelVersionVO> modelVersionVOList) {
        if (modelVersionVOList == null) {
            return null;
        }

        // The input size fixes the output size, so two versions, one of them null, give a
        // two-element list with a null second entry.
        List<ModelVersionDO> modelVersionDOList = new ArrayList<ModelVersionDO>(modelVersionVOList.size());
        for (ModelVersionVO modelVersionVO : modelVersionVOList) {
            modelVersionDOList.add(modelVersionVOToModelVersionDO(modelVersionVO));
        }

        return modelVersionDOList;
    }

    /**
     * This is the reverse of modelVersionVOToModelVersionDO, with the same field set and the same
     * null handling.
     */
    protected ModelVersionVO modelVersionDOToModelVersionVO(ModelVersionDO modelVersionDO) {
        if (modelVersionDO == null) {
            return null;
        }

        ModelVersionVO.ModelVersionVOBuilder modelVersionVO = ModelVersionVO.builder();

        modelVersionVO.id(modelVersionDO.getId());
        modelVersionVO.modelId(modelVersionDO.getModelId());
        modelVersionVO.versionName(modelVersionDO.getVersionName());
        modelVersionVO.versionUname(modelVersionDO.getVersionUname());
        // The three string lists are copied again here, so the view object never holds the
        // entity's own list instances for these fields.
        List<String> path = modelVersionDO.getPath();
        if (path != null) {
            modelVersionVO.path(new ArrayList<String>(path));
        }
        List<String> coverImages = modelVersionDO.getCoverImages();
        if (coverImages != null) {
            modelVersionVO.coverImages(new ArrayList<String>(coverImages));
        }
        modelVersionVO.description(modelVersionDO.getDescription());
        List<String> triggerWords = modelVersionDO.getTriggerWords();
        if (triggerWords != null) {
            modelVersionVO.triggerWords(new ArrayList<String>(triggerWords));
        }
        modelVersionVO.format(modelVersionDO.getFormat());
        modelVersionVO.stableDiffusionVersion(modelVersionDO.getStableDiffusionVersion());
        modelVersionVO.syncStatus(modelVersionDO.getSyncStatus());
        modelVersionVO.originId(modelVersionDO.getOriginId());
        modelVersionVO.originOwnerName(modelVersionDO.getOriginOwnerName());
        modelVersionVO.originOrganizationName(modelVersionDO.getOriginOrganizationName());
        modelVersionVO.originGmtModified(modelVersionDO.getOriginGmtModified());
        modelVersionVO.gmtCreate(modelVersionDO.getGmtCreate());
        modelVersionVO.gmtModified(modelVersionDO.getGmtModified());
        modelVersionVO.deleted(modelVersionDO.getDeleted());

        return modelVersionVO.build();
    }

    protected List<ModelVersionVO> modelVersionDOListToModelVersionVOList(
            List<ModelVersionDO> modelVersionDOList) {
        if (modelVersionDOList == null) {
            return null;
        }

        // Element order is preserved, and each element goes through
        // modelVersionDOToModelVersionVO, so a null entity element yields a null view element.
        List<ModelVersionVO> modelVersionVOList = new ArrayList<ModelVersionVO>(modelVersionDOList.size());
        for (ModelVersionDO modelVersionDO : modelVersionDOList) {
            modelVersionVOList.add(modelVersionDOToModelVersionVO(modelVersionDO));
        }

        return modelVersionVOList;
    }
}
