package com.alibaba.muse.infra.repository;

import com.alibaba.muse.common.enums.ResourceType;
import com.alibaba.muse.common.vo.ResourceLibVO;
import com.alibaba.muse.common.vo.resource.client.ResourceListQuery;
import com.mybatisflex.core.paginate.Page;

/**
 * Repository interface for resource library
 *
 */
public interface ResourceLibRepository {

    /**
     * 分页查询
     *
     * @param resourceListQuery 查询参数
     * @return 分页数据
     */
    Page<ResourceLibVO> list(ResourceListQuery resourceListQuery);

    /**
     * 根据资源ID和类型获取资源仓库项
     *
     * @param resourceId 资源ID
     * @param type 资源类型
     */
    ResourceLibVO getByIdAndType(Long resourceId, String type);

    /**
     * 查询资源ID
     *
     * @param resourceType    资源类型
     * @param modelId         模型ID
     * @param modelVersionId  模型版本ID
     */
    Long findResourceId(ResourceType resourceType, Long modelId, Long modelVersionId);
}
