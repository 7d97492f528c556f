/*
 * Builds MyBatis-Flex queries on the resource_lib view from its own QueryTable and columns.
 * Filtered, sorted pages come from a ResourceListQuery. Single lookups by id need the resource
 * type as well. Remote ids are mapped to a local id by going to the version tables for version
 * types and to the view for all others.
 */
package com.alibaba.muse.infra.repository.impl;

import com.alibaba.muse.common.basic.BasePageQuery;
import com.alibaba.muse.common.enums.EntitySource;
import com.alibaba.muse.common.enums.ModelType;
import com.alibaba.muse.common.enums.ResourceType;
import com.alibaba.muse.common.enums.ShopEntityType;
import com.alibaba.muse.common.enums.StableDiffusionVersion;
import com.alibaba.muse.common.persistence.mapper.ResourceLibMapper;
import com.alibaba.muse.common.vo.ResourceLibVO;
import com.alibaba.muse.common.vo.resource.client.ResourceListQuery;
import com.alibaba.muse.infra.repository.ResourceLibRepository;
import com.mybatisflex.core.paginate.Page;
import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.query.QueryTable;
import com.mybatisflex.core.query.QueryWrapper;
import com.mybatisflex.spring.service.impl.ServiceImpl;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import static com.alibaba.muse.common.persistence.entity.table.ModelVersionTableDef.MODEL_VERSION;
import static com.alibaba.muse.common.persistence.entity.table.NodePackageVersionTableDef.NODE_PACKAGE_VERSION;
import static com.alibaba.muse.common.persistence.entity.table.WorkflowVersionTableDef.WORKFLOW_VERSION;

/**
 * Reads the resource_lib view, one row per local model, node package, workflow and image media.
 * Its ids are only unique within one resource_type.
 */
@Service
public class ResourceLibRepositoryImpl extends ServiceImpl<ResourceLibMapper, ResourceLibVO> implements ResourceLibRepository {

    /**
     * The table and columns of the view, declared here for the queries below.
     */
    private static final QueryTable RESOURCE_LIB = new QueryTable("resource_lib");
    private static final QueryColumn ID = new QueryColumn(RESOURCE_LIB, "id");
    private static final QueryColumn NAME = new QueryColumn(RESOURCE_LIB, "name");
    private static final QueryColumn RESOURCE_TYPE = new QueryColumn(RESOURCE_LIB, "resource_type");
    /**
     * Remote id a local row came from, matched by findResourceId for the non-version types.
     */
    private static final QueryColumn ORIGIN_ID = new QueryColumn(RESOURCE_LIB, "origin_id");
    private static final QueryColumn ENTITY_SOURCE = new QueryColumn(RESOURCE_LIB, "entity_source");
    private static final QueryColumn TYPE = new QueryColumn(RESOURCE_LIB, "type");
    private static final QueryColumn STABLE_DIFFUSION_VERSION = new QueryColumn(RESOURCE_LIB, "stable_diffusion_version");
    private static final QueryColumn MEDIA_TYPE = new QueryColumn(RESOURCE_LIB, "media_type");

    /**
     * The order keys the query offers; any other key sorts by id.
     */
    private static final Map<String, QueryColumn> ORDER_COLUMNS = Map.of("id", ID,
            "gmt_create", new QueryColumn(RESOURCE_LIB, "gmt_create"), "gmt_modified", new QueryColumn(RESOURCE_LIB, "gmt_modified"));

    /**
     * Null, empty, ALL and UNKNOWN filters select everything. Model type and SD version only match
     * models, media type only image media.
     */
    @Override
    public Page<ResourceLibVO> list(ResourceListQuery query) {
        ShopEntityType resourceType = query.getResourceType();
        List<StableDiffusionVersion> sdVersions = query.getSdVersions();
        List<ModelType> modelTypes = query.getModelTypes();
        EntitySource entitySource = query.getEntitySource();
        // A null value makes MyBatis-Flex drop that condition, which is how missing, ALL and
        // UNKNOWN filters end up as no filter at all.
        QueryWrapper wrapper = QueryWrapper.create().from(RESOURCE_LIB)
                .where(RESOURCE_TYPE.eq(resourceType == null || resourceType == ShopEntityType.ALL ? null : resourceType.name()))
                .and(NAME.like(query.getQueryKey()))
                .and(STABLE_DIFFUSION_VERSION.in(sdVersions, !CollectionUtils.isEmpty(sdVersions) && !sdVersions.contains(StableDiffusionVersion.ALL)))
                .and(TYPE.in(modelTypes, !CollectionUtils.isEmpty(modelTypes) && !modelTypes.contains(ModelType.ALL)))
                .and(MEDIA_TYPE.eq(query.getMediaType()))
                .and(ENTITY_SOURCE.eq(entitySource == null || entitySource == EntitySource.UNKNOWN ? null : entitySource.name()))
                .orderBy(ORDER_COLUMNS.getOrDefault(query.getOrderKey(), ID), query.getIsOrderAsc());
        BasePageQuery pageQuery = query.getBasePageQuery();
        // The query and its BasePageQuery must be non-null. Page number and size pass through
        // unchanged.
        return getMapper().paginate(pageQuery.getPageNumber(), pageQuery.getPageSize(), wrapper);
    }

    @Override
    public ResourceLibVO getByIdAndType(Long resourceId, String type) {
        // Matching the type as well as the id picks one row of the view. The result is null when
        // no row matches.
        return getOne(QueryWrapper.create().from(RESOURCE_LIB).where(ID.eq(resourceId)).and(RESOURCE_TYPE.eq(type)));
    }

    /**
     * The local id of a resource by its remote ids: a version type by the version's origin id, any
     * other type by the entity's origin id.
     */
    @Override
    public Long findResourceId(ResourceType resourceType, Long modelId, Long modelVersionId) {
        // resourceType must be non-null, because the switch throws on null. modelId is unused for
        // the three version types, and modelVersionId is unused for every other type.
        QueryWrapper wrapper = switch (resourceType) {
            case MUSE_MODEL_VERSION -> QueryWrapper.create().select(MODEL_VERSION.ID).from(MODEL_VERSION)
                    .where(MODEL_VERSION.ORIGIN_ID.eq(modelVersionId));
            case MUSE_NODE_PACKAGE_VERSION -> QueryWrapper.create().select(NODE_PACKAGE_VERSION.ID).from(NODE_PACKAGE_VERSION)
                    .where(NODE_PACKAGE_VERSION.ORIGIN_ID.eq(modelVersionId));
            case MUSE_WORKFLOW_VERSION -> QueryWrapper.create().select(WORKFLOW_VERSION.ID).from(WORKFLOW_VERSION)
                    .where(WORKFLOW_VERSION.ORIGIN_ID.eq(modelVersionId));
            // E.g. a non-version type with modelId 42 returns the local id of the view row of that
            // type whose origin_id is 42.
            default -> QueryWrapper.create().select(ID).from(RESOURCE_LIB)
                    .where(RESOURCE_TYPE.eq(resourceType.name())).and(ORIGIN_ID.eq(modelId));
        };
        // Reads the single id column as a Long, and gives null when nothing matches.
        return getMapper().selectObjectByQueryAs(wrapper, Long.class);
    }
}
