/*
 * Manages workflows and their ordered versions: listing, lookup, copy, create, edit and delete.
 * Reads go through the mapper's WithRelations queries, so each WorkflowDO arrives with its
 * versions. sortVersions orders those versions before WorkflowHelper maps them to WorkflowVO.
 * Writes that touch both tables run inside Db.tx and save the workflow first, so its generated id
 * can be set on each version. Copy, add and edit finish by re-reading the saved workflow through
 * getWithVersionById.
 */
package com.alibaba.muse.app.service.impl;

import com.alibaba.muse.app.service.WorkflowService;
import com.alibaba.muse.common.helper.WorkflowHelper;
import com.alibaba.muse.common.persistence.entity.WorkflowDO;
import com.alibaba.muse.common.persistence.entity.WorkflowVersionDO;
import com.alibaba.muse.common.vo.WorkflowVO;
import com.alibaba.muse.common.vo.workflow.WorkflowAddVO;
import com.alibaba.muse.common.vo.workflow.WorkflowEditVO;
import com.alibaba.muse.common.vo.workflow.WorkflowFilterVO;
import com.alibaba.muse.infra.repository.WorkflowRepository;
import com.alibaba.muse.infra.repository.WorkflowVersionRepository;
import com.mybatisflex.core.paginate.Page;
import com.mybatisflex.core.query.QueryWrapper;
import com.mybatisflex.core.row.Db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.alibaba.muse.common.persistence.entity.table.WorkflowTableDef.WORKFLOW;

/**
 * 工作流服务
 **/
@Service
public class WorkflowServiceImpl implements WorkflowService {

    /**
     * Mapper from WorkflowDO to WorkflowVO, taken from its static INSTANCE rather than injected.
     */
    WorkflowHelper workflowHelper = WorkflowHelper.INSTANCE;

    @Autowired
    WorkflowRepository workflowRepository;

    @Autowired
    WorkflowVersionRepository workflowVersionRepository;

    /**
     * 删除工作流以及所有子版本
     * @param id 工作流id
     * @return Boolean
     */
    @Override
    public Boolean removeById(Long id) {
        // Versions are removed before their workflow in one transaction; the returned value is
        // only the workflow removal's result.
        return Db.tx(() -> {
            workflowVersionRepository.removeByWorkflowId(id);
            return workflowRepository.removeById(id);
        });
    }

    /**
     * 通过id查工作流详细信息
     * @param id id
     * @return WorkflowVO
     */
    @Override
    public WorkflowVO getWithVersionById(Long id) {
        WorkflowDO workflowDO = workflowRepository.getMapper().selectOneWithRelationsById(id);
        // sortVersions tolerates a null workflow, so an unknown id reaches the helper as null.
        sortVersions(workflowDO);
        return workflowHelper.toVO(workflowDO);
    }

    /**
     * 分页列出工作流以及子版本
     * @param pageVO WorkflowFilterVO
     * @return Page<WorkflowVO>
     */
    @Override
    public Page<WorkflowVO> listWithVersion(WorkflowFilterVO pageVO) {
        // The order key is matched against the exact column names in WORKFLOW.DEFAULT_COLUMNS. An
        // unknown or absent key therefore leaves the list unsorted, and only a real column object
        // is ever passed to orderBy.
        QueryWrapper query = QueryWrapper.create().where(WORKFLOW.NAME.like(pageVO.getSearchKey()));
        // 排序字段只取工作流表的列名, 未给出时不排序
        Arrays.stream(WORKFLOW.DEFAULT_COLUMNS)
                .filter(column -> column.getName().equals(pageVO.getOrderKey()))
                .findFirst()
                .ifPresent(column -> query.orderBy(column, pageVO.getOrderAsc()));
        // getPageQuery must be non-null here; BasePageQuery falls back to page 1 with 10 rows per
        // page.
        Page<WorkflowDO> page = workflowRepository.getMapper().paginateWithRelations(
                pageVO.getPageQuery().getPageNumber(),
                pageVO.getPageQuery().getPageSize(),
                query);
        // Each row's versions are sorted before mapping, so paged results order versions the same
        // way as single lookups.
        return page.map(workflowDO -> {
            sortVersions(workflowDO);
            return workflowHelper.toVO(workflowDO);
        });
    }

    /**
     * 复制工作流
     * @param id 原工作流id
     * @return WorkflowVO
     */
    @Override
    public WorkflowVO copy(Long id) {
        WorkflowDO workflowDO = workflowRepository.getMapper().selectOneWithRelationsById(id);
        // A missing source workflow aborts the copy before anything is written.
        if (null == workflowDO) {
            throw new RuntimeException("工作流不存在");
        }
        // Clearing the id makes save insert a new row. The name and uname both get a _copy suffix,
        // e.g. "demo" becomes "demo_copy". The origin fields are cleared so the copy carries no
        // origin data.
        workflowDO.setId(null);
        workflowDO.setName(workflowDO.getName() + "_copy");
        workflowDO.setUname(workflowDO.getUname() + "_copy");
        workflowDO.setOriginId(null);
        workflowDO.setOriginOwnerName(null);
        workflowDO.setOriginGmtModified(null);

        // With no versions loaded the copy is saved as a bare workflow.
        List<WorkflowVersionDO> versions = workflowDO.getVersions() == null ? List.of() : workflowDO.getVersions();
        versions.forEach(version -> {
            // Version ids are cleared so they insert as new rows; their versionOrder is kept, so
            // the copy's order matches the source.
            version.setId(null);
            version.setOriginId(null);
            version.setOriginOwnerName(null);
            version.setOriginGmtModified(null);
        });

        Db.tx(() -> {
            workflowRepository.save(workflowDO);
            versions.forEach(version -> {
                // The workflow's id exists only after the save above, so each version's workflowId
                // must be set inside the transaction, after that save.
                version.setWorkflowId(workflowDO.getId());
                workflowVersionRepository.save(version);
            });
            return true;
        });
        // Re-read so the caller gets stored ids and sorted versions rather than the in-memory
        // objects.
        return getWithVersionById(workflowDO.getId());
    }

    /**
     * 新增工作流
     * @param addVO WorkflowAddVO
     * @return WorkflowVO
     */
    @Override
    public WorkflowVO add(WorkflowAddVO addVO) {
        // A workflow must be created with at least one version; null and empty lists are both
        // rejected.
        if (null == addVO.getVersions() || addVO.getVersions().isEmpty()) {
            throw new RuntimeException("工作流版本不能为空");
        }
        WorkflowDO workflowDO = new WorkflowDO();
        workflowDO.setName(addVO.getName());
        workflowDO.setUname(addVO.getUname());

        List<WorkflowVersionDO> versions = new ArrayList<>();
        addVO.getVersions().forEach(version -> {
            WorkflowVersionDO workflowVersionDO = new WorkflowVersionDO();
            workflowVersionDO.setVersionName(version.getVersionName());
            workflowVersionDO.setDescription(version.getDescription());
            workflowVersionDO.setGraphSchema(version.getGraphSchema());
            workflowVersionDO.setWorkflowInfo(version.getWorkflowInfo());
            workflowVersionDO.setCoverImages(version.getCoverImages());
            // 注入版本顺序
            workflowVersionDO.setVersionOrder(versions.size() + 1L);
            // versionOrder is taken from the list size before adding, so request order becomes
            // stored order: the first version gets 1, the second 2, and so on.
            versions.add(workflowVersionDO);
        });

        Db.tx(() -> {
            // Saved first so its generated id can be copied onto each version in the loop below.
            workflowRepository.save(workflowDO);
            versions.forEach(workflowVersionDO -> {
                workflowVersionDO.setWorkflowId(workflowDO.getId());
                workflowVersionRepository.save(workflowVersionDO);
            });
            return true;
        });
        return getWithVersionById(workflowDO.getId());
    }

    /**
     * 编辑工作流
     * @param editVO WorkflowEditVO
     * @return WorkflowVO
     */
    @Override
    public WorkflowVO edit(WorkflowEditVO editVO) {
        // An edit must also keep at least one version, matching the rule for creation.
        if (null == editVO.getVersions() || editVO.getVersions().isEmpty()) {
            throw new RuntimeException("工作流版本不能为空");
        }
        // Loaded with its current versions, which are needed later to find versions the edit
        // dropped.
        WorkflowDO workflowDO = workflowRepository.getMapper().selectOneWithRelationsById(editVO.getId());
        if (null == workflowDO) {
            throw new RuntimeException("工作流不存在");
        }
        workflowDO.setName(editVO.getName());
        workflowDO.setUname(editVO.getUname());

        List<WorkflowVersionDO> versions = new ArrayList<>();
        editVO.getVersions().forEach(version -> {
            WorkflowVersionDO workflowVersionDO;
            // A request version with an id updates that stored row, and an unknown id aborts the
            // whole edit before any write.
            if (null != version.getId()) {
                // update
                workflowVersionDO = workflowVersionRepository.getById(version.getId());
                if (null == workflowVersionDO) {
                    throw new RuntimeException("工作流版本不存在");
                }
            } else {
                // insert
                workflowVersionDO = new WorkflowVersionDO();
                // New versions can take the workflowId at once because the workflow already
                // exists.
                workflowVersionDO.setWorkflowId(workflowDO.getId());
            }
            workflowVersionDO.setVersionName(version.getVersionName());
            workflowVersionDO.setDescription(version.getDescription());
            workflowVersionDO.setGraphSchema(version.getGraphSchema());
            workflowVersionDO.setWorkflowInfo(version.getWorkflowInfo());
            workflowVersionDO.setCoverImages(version.getCoverImages());
            // Every version is renumbered from its request position, e.g. a request of [v3, new,
            // v1] stores orders 1, 2, 3.
            workflowVersionDO.setVersionOrder(versions.size() + 1L);
            versions.add(workflowVersionDO);
        });

        Db.tx(() -> {
            workflowRepository.updateById(workflowDO);
            // saveOrUpdateBatch inserts versions with a null id and updates the rest.
            workflowVersionRepository.saveOrUpdateBatch(versions);
            // 同步删掉被删除的版本
            List<Long> existIds = editVO.getVersions().stream().map(version -> version.getId()).toList();
            // Any stored version whose id is missing from the request is deleted. New versions put
            // nulls into existIds, which never match a stored id.
            if (null != workflowDO.getVersions()) {
                workflowDO.getVersions().forEach(workflowVersionDO -> {
                    if (!existIds.contains(workflowVersionDO.getId())) {
                        workflowVersionRepository.removeById(workflowVersionDO.getId());
                    }
                });
            }
            return true;
        });
        return getWithVersionById(workflowDO.getId());
    }

    /**
     * 版本排序, 商店同步的版本没有版本顺序, 排在最后
     */
    private static void sortVersions(WorkflowDO workflowDO) {
        // Sorts the loaded list in place, with null versionOrder last, e.g. orders [2, null, 1]
        // become [1, 2, null]. The list must be mutable.
        if (null != workflowDO && null != workflowDO.getVersions()) {
            workflowDO.getVersions().sort(Comparator.comparing(WorkflowVersionDO::getVersionOrder,
                    Comparator.nullsLast(Comparator.naturalOrder())));
        }
    }
}
