/*
 * Converts environment records between EnvVO and EnvDO by copying each field through builders. The
 * two string lists get fresh copies, so neither object shares a list with the other. List
 * conversion walks each element through the interface's type-checking mapToDO/mapToVO, which call
 * back into the single-object methods.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.EnvDO;
import com.alibaba.muse.common.vo.EnvVO;

import java.util.ArrayList;
import java.util.List;

public class EnvHelperImpl implements EnvHelper {

    @Override
    public EnvDO toDO(EnvVO envVO) {
        if (envVO == null) {
            return null;
        }

        // Scalar fields are assigned directly, in the same order as in toVO, so adding a field
        // means changing both methods.
        EnvDO.EnvDOBuilder envDO = EnvDO.builder();

        envDO.id(envVO.getId());
        envDO.packageVersionId(envVO.getPackageVersionId());
        envDO.name(envVO.getName());
        envDO.version(envVO.getVersion());
        envDO.path(envVO.getPath());
        envDO.description(envVO.getDescription());
        envDO.buildId(envVO.getBuildId());
        envDO.author(envVO.getAuthor());
        envDO.coverImage(envVO.getCoverImage());
        envDO.pythonVersion(envVO.getPythonVersion());
        envDO.from(envVO.getFrom());
        envDO.platform(envVO.getPlatform());
        List<String> requirements = envVO.getRequirements();
        // A null requirements list is left unset rather than copied, so the DO gets the builder's
        // default, not an empty list.
        if (requirements != null) {
            // The new ArrayList stops later changes to the VO's list from showing up in the DO,
            // though the strings themselves are not copied.
            envDO.requirements(new ArrayList<String>(requirements));
        }
        List<String> installedPackages = envVO.getInstalledPackages();
        if (installedPackages != null) {
            // installedPackages gets the same copy-or-skip handling.
            envDO.installedPackages(new ArrayList<String>(installedPackages));
        }
        envDO.gmtCreate(envVO.getGmtCreate());
        envDO.gmtModified(envVO.getGmtModified());
        envDO.deleted(envVO.getDeleted());

        return envDO.build();
    }

    @Override
    public EnvVO toVO(EnvDO envDO) {
        if (envDO == null) {
            return null;
        }

        EnvVO.EnvVOBuilder envVO = EnvVO.builder();

        envVO.id(envDO.getId());
        envVO.packageVersionId(envDO.getPackageVersionId());
        envVO.name(envDO.getName());
        envVO.version(envDO.getVersion());
        envVO.path(envDO.getPath());
        envVO.description(envDO.getDescription());
        envVO.buildId(envDO.getBuildId());
        envVO.author(envDO.getAuthor());
        envVO.coverImage(envDO.getCoverImage());
        envVO.pythonVersion(envDO.getPythonVersion());
        envVO.from(envDO.getFrom());
        envVO.platform(envDO.getPlatform());
        List<String> requirements = envDO.getRequirements();
        if (requirements != null) {
            envVO.requirements(new ArrayList<String>(requirements));
        }
        List<String> installedPackages = envDO.getInstalledPackages();
        if (installedPackages != null) {
            envVO.installedPackages(new ArrayList<String>(installedPackages));
        }
        envVO.gmtCreate(envDO.getGmtCreate());
        envVO.gmtModified(envDO.getGmtModified());
        envVO.deleted(envDO.getDeleted());

        return envVO.build();
    }

    @Override
    public List<EnvDO> toDO(List<?> envVOs) {
        if (envVOs == null) {
            return null;
        }

        List<EnvDO> envDOList = new ArrayList<EnvDO>(envVOs.size());
        for (Object envVOObj : envVOs) {
            envDOList.add(mapToDO(envVOObj));
        }

        return envDOList;
    }

    @Override
    public List<EnvVO> toVO(List<?> envDOs) {
        if (envDOs == null) {
            return null;
        }

        List<EnvVO> envVOList = new ArrayList<EnvVO>(envDOs.size());
        for (Object envDOObj : envDOs) {
            // Any element that is not an EnvDO aborts the conversion with
            // IllegalArgumentException.
            envVOList.add(mapToVO(envDOObj));
        }

        return envVOList;
    }
    
}
