/*
 * MapStruct mapper that builds DownloadDO from either DownloadVO or ZipDownloadVO and converts
 * back only to DownloadVO. The generic list methods accept only DownloadVO or DownloadDO elements,
 * through the default mapToDO/mapToVO checks.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.persistence.entity.DownloadDO;
import com.alibaba.muse.common.vo.DownloadVO;
import com.alibaba.muse.common.vo.nodepackage.ZipDownloadVO;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

/**
 * DownloadHelper
 */
@Mapper
public interface DownloadHelper {

    DownloadHelper INSTANCE = Mappers.getMapper(DownloadHelper.class);

    DownloadDO toDO(DownloadVO downloadVO);
    
    /**
     * This is a second source type for building a DO, and there is no reverse method back to
     * ZipDownloadVO.
     */
    DownloadDO toDO(ZipDownloadVO zipDownloadVO);

    DownloadVO toVO(DownloadDO downloadDO);

    List<DownloadDO> toDO(List<?> downloadVOs);

    /**
     * Only DownloadVO instances pass. Other elements throw IllegalArgumentException, and a null
     * element throws NullPointerException from getClass().
     */
    default DownloadDO mapToDO(Object o) {
        if (o instanceof DownloadVO) {
            return toDO((DownloadVO) o);
        } else {
            throw new IllegalArgumentException("Unsupported type: " + o.getClass().getName());
        }
    }

    List<DownloadVO> toVO(List<?> downloadDOs);

    default DownloadVO mapToVO(Object o) {
        if (o instanceof DownloadDO) {
            return toVO((DownloadDO) o);
        } else {
            throw new IllegalArgumentException("Unsupported type: " + o.getClass().getName());
        }
    }

}
