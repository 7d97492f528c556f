/*
 * Converts model-version data between caller-facing VOs and the ModelVersionDO entity, building
 * each result through the target type's builder. Every single-object method returns null for null
 * input. It copies each list field into a fresh ArrayList and passes other values across by
 * reference. The list methods walk the input in order and hand each element to mapToDO or mapToVO,
 * which this class inherits from ModelVersionHelper, so those methods decide which element types
 * are accepted. The class keeps no fields, so calls have no required order.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.enums.SyncStatus;
import com.alibaba.muse.common.persistence.entity.ModelVersionDO;
import com.alibaba.muse.common.vo.ModelVersionVO;
import com.alibaba.muse.common.vo.model.ModelVersionFrontVO;
import com.alibaba.muse.common.vo.model.ModelVersionLocalCreateVO;

import java.util.ArrayList;
import java.util.List;

public class ModelVersionHelperImpl implements ModelVersionHelper {

    /**
     * Maps the full ModelVersionVO onto the entity, including id, the origin fields and gmtCreate,
     * gmtModified and deleted, so these values reach the entity unchanged.
     */
    @Override
    public ModelVersionDO toDO(ModelVersionVO source) {
        if (source == null) {
            return null;
        }

        ModelVersionDO.ModelVersionDOBuilder modelVersionDO = ModelVersionDO.builder();

        modelVersionDO.id(source.getId());
        modelVersionDO.modelId(source.getModelId());
        modelVersionDO.versionName(source.getVersionName());
        modelVersionDO.versionUname(source.getVersionUname());
        // The list is copied, so later edits to the VO's list do not show up in the entity, though
        // the String elements are shared. A null list skips the builder call and leaves the field
        // as the builder produces it when unset.
        List<String> path = source.getPath();
        if (path != null) {
            modelVersionDO.path(new ArrayList<String>(path));
        }
        List<String> coverImages = source.getCoverImages();
        if (coverImages != null) {
            modelVersionDO.coverImages(new ArrayList<String>(coverImages));
        }
        modelVersionDO.description(source.getDescription());
        List<String> triggerWords = source.getTriggerWords();
        if (triggerWords != null) {
            modelVersionDO.triggerWords(new ArrayList<String>(triggerWords));
        }
        modelVersionDO.format(source.getFormat());
        modelVersionDO.stableDiffusionVersion(source.getStableDiffusionVersion());
        // Passed across with no conversion, unlike the create path below, where syncStatus arrives
        // as a String.
        modelVersionDO.syncStatus(source.getSyncStatus());
        modelVersionDO.originId(source.getOriginId());
        modelVersionDO.originOwnerName(source.getOriginOwnerName());
        modelVersionDO.originOrganizationName(source.getOriginOrganizationName());
        modelVersionDO.originGmtModified(source.getOriginGmtModified());
        modelVersionDO.gmtCreate(source.getGmtCreate());
        modelVersionDO.gmtModified(source.getGmtModified());
        modelVersionDO.deleted(source.getDeleted());

        return modelVersionDO.build();
    }

    /**
     * Builds an entity from local-create input and sets only the fields that VO carries. id, the
     * origin fields, gmtCreate, gmtModified and deleted stay unset on the builder.
     */
    @Override
    public ModelVersionDO toDO(ModelVersionLocalCreateVO source) {
        if (source == null) {
            return null;
        }

        ModelVersionDO.ModelVersionDOBuilder modelVersionDO = ModelVersionDO.builder();

        modelVersionDO.modelId(source.getModelId());
        modelVersionDO.versionName(source.getVersionName());
        modelVersionDO.versionUname(source.getVersionUname());
        List<String> path = source.getPath();
        if (path != null) {
            modelVersionDO.path(new ArrayList<String>(path));
        }
        List<String> coverImages = source.getCoverImages();
        if (coverImages != null) {
            modelVersionDO.coverImages(new ArrayList<String>(coverImages));
        }
        modelVersionDO.description(source.getDescription());
        List<String> triggerWords = source.getTriggerWords();
        if (triggerWords != null) {
            modelVersionDO.triggerWords(new ArrayList<String>(triggerWords));
        }
        modelVersionDO.format(source.getFormat());
        modelVersionDO.stableDiffusionVersion(source.getStableDiffusionVersion());
        // The String becomes a SyncStatus constant by exact, case-sensitive name match. A value
        // that names no constant, for example one that differs only in case or has a trailing
        // space, makes Enum.valueOf throw IllegalArgumentException. A null value leaves syncStatus
        // unset instead of failing.
        if (source.getSyncStatus() != null) {
            modelVersionDO.syncStatus(Enum.valueOf(SyncStatus.class, source.getSyncStatus()));
        }

        return modelVersionDO.build();
    }

    @Override
    public ModelVersionVO toVO(ModelVersionDO source) {
        if (source == null) {
            return null;
        }

        ModelVersionVO.ModelVersionVOBuilder modelVersionVO = ModelVersionVO.builder();

        modelVersionVO.id(source.getId());
        modelVersionVO.modelId(source.getModelId());
        modelVersionVO.versionName(source.getVersionName());
        modelVersionVO.versionUname(source.getVersionUname());
        List<String> path = source.getPath();
        if (path != null) {
            modelVersionVO.path(new ArrayList<String>(path));
        }
        List<String> coverImages = source.getCoverImages();
        if (coverImages != null) {
            modelVersionVO.coverImages(new ArrayList<String>(coverImages));
        }
        modelVersionVO.description(source.getDescription());
        List<String> triggerWords = source.getTriggerWords();
        if (triggerWords != null) {
            modelVersionVO.triggerWords(new ArrayList<String>(triggerWords));
        }
        modelVersionVO.format(source.getFormat());
        modelVersionVO.stableDiffusionVersion(source.getStableDiffusionVersion());
        modelVersionVO.syncStatus(source.getSyncStatus());
        modelVersionVO.originId(source.getOriginId());
        modelVersionVO.originOwnerName(source.getOriginOwnerName());
        modelVersionVO.originOrganizationName(source.getOriginOrganizationName());
        modelVersionVO.originGmtModified(source.getOriginGmtModified());
        modelVersionVO.gmtCreate(source.getGmtCreate());
        modelVersionVO.gmtModified(source.getGmtModified());
        modelVersionVO.deleted(source.getDeleted());

        return modelVersionVO.build();
    }

    /**
     * Returns null for a null list. Otherwise it returns a new list of the same size and order,
     * with each element converted by mapToDO; an empty input gives an empty, non-null list.
     */
    @Override
    public List<ModelVersionDO> toDO(List<?> sourceList) {
        if (sourceList == null) {
            return null;
        }

        // Sizing the list to sourceList.size() means it is allocated once; a three-element input
        // gets capacity 3 and never regrows.
        List<ModelVersionDO> list = new ArrayList<ModelVersionDO>(sourceList.size());
        for (Object source : sourceList) {
            list.add(mapToDO(source));
        }

        return list;
    }

    @Override
    public List<ModelVersionVO> toVO(List<?> sourceList) {
        if (sourceList == null) {
            return null;
        }

        List<ModelVersionVO> list = new ArrayList<ModelVersionVO>(sourceList.size());
        for (Object source : sourceList) {
            list.add(mapToVO(source));
        }

        return list;
    }

    /**
     * Produces the front-facing shape from the entity, with the same copies as toVO except that
     * originId is not set, so ModelVersionFrontVO gets no originId from this method.
     */
    @Override
    public ModelVersionFrontVO toFrontVO(ModelVersionDO source) {
        if (source == null) {
            return null;
        }

        ModelVersionFrontVO.ModelVersionFrontVOBuilder modelVersionFrontVO = ModelVersionFrontVO.builder();

        modelVersionFrontVO.id(source.getId());
        modelVersionFrontVO.modelId(source.getModelId());
        modelVersionFrontVO.versionName(source.getVersionName());
        modelVersionFrontVO.versionUname(source.getVersionUname());
        List<String> path = source.getPath();
        if (path != null) {
            modelVersionFrontVO.path(new ArrayList<String>(path));
        }
        List<String> coverImages = source.getCoverImages();
        if (coverImages != null) {
            modelVersionFrontVO.coverImages(new ArrayList<String>(coverImages));
        }
        modelVersionFrontVO.description(source.getDescription());
        List<String> triggerWords = source.getTriggerWords();
        if (triggerWords != null) {
            modelVersionFrontVO.triggerWords(new ArrayList<String>(triggerWords));
        }
        modelVersionFrontVO.format(source.getFormat());
        modelVersionFrontVO.stableDiffusionVersion(source.getStableDiffusionVersion());
        modelVersionFrontVO.syncStatus(source.getSyncStatus());
        modelVersionFrontVO.originOwnerName(source.getOriginOwnerName());
        modelVersionFrontVO.originOrganizationName(source.getOriginOrganizationName());
        modelVersionFrontVO.originGmtModified(source.getOriginGmtModified());
        modelVersionFrontVO.gmtCreate(source.getGmtCreate());
        modelVersionFrontVO.gmtModified(source.getGmtModified());
        modelVersionFrontVO.deleted(source.getDeleted());

        return modelVersionFrontVO.build();
    }
}
