package com.alibaba.muse.persistence;

import com.alibaba.muse.MuseTestBase;
import com.alibaba.muse.common.enums.DownloadStatus;
import com.alibaba.muse.common.enums.EntitySource;
import com.alibaba.muse.common.enums.ResourceType;
import com.alibaba.muse.common.enums.ShopEntityType;
import com.alibaba.muse.common.persistence.entity.DownloadDO;
import com.alibaba.muse.common.persistence.entity.ImageMediaDO;
import com.alibaba.muse.common.persistence.entity.ModelDO;
import com.alibaba.muse.common.persistence.entity.NodePackageDO;
import com.alibaba.muse.common.persistence.entity.PredictRecordDO;
import com.alibaba.muse.common.persistence.entity.PredictTaskDO;
import com.alibaba.muse.common.persistence.entity.WorkflowDO;
import com.alibaba.muse.common.persistence.entity.WorkflowVersionDO;
import com.alibaba.muse.common.vo.ResourceLibVO;
import com.alibaba.muse.common.vo.resource.client.ResourceListQuery;
import com.alibaba.muse.infra.repository.DownloadRepository;
import com.alibaba.muse.infra.repository.ImageMediaRepository;
import com.alibaba.muse.infra.repository.ModelRepository;
import com.alibaba.muse.infra.repository.NodePackageRepository;
import com.alibaba.muse.infra.repository.PredictRecordRepository;
import com.alibaba.muse.infra.repository.PredictTaskRepository;
import com.alibaba.muse.infra.repository.ResourceLibRepository;
import com.alibaba.muse.infra.repository.WorkflowRepository;
import com.alibaba.muse.infra.repository.WorkflowVersionRepository;
import com.mybatisflex.core.paginate.Page;
import com.mybatisflex.core.row.Db;

import java.nio.file.Files;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The repository queries the jobs rest on. Rows are written and read inside one transaction that
 * is rolled back, so the running jobs never see them.
 */
class RepositoryQueryTest extends MuseTestBase {

    @Autowired
    DownloadRepository downloadRepository;
    @Autowired
    PredictRecordRepository predictRecordRepository;
    @Autowired
    PredictTaskRepository predictTaskRepository;
    @Autowired
    WorkflowRepository workflowRepository;
    @Autowired
    WorkflowVersionRepository workflowVersionRepository;
    @Autowired
    ModelRepository modelRepository;
    @Autowired
    NodePackageRepository nodePackageRepository;
    @Autowired
    ImageMediaRepository imageMediaRepository;
    @Autowired
    ResourceLibRepository resourceLibRepository;

    @Test
    void downloadsByStatusAndByResource() throws Exception {
        // an existing destination: were the row ever committed, the execute job would skip it
        String dest = Files.writeString(WORK.resolve("exists.bin"), "").toString();
        long resourceId = System.nanoTime();
        List<List<DownloadStatus>> found = rolledBack(() -> {
            for (DownloadStatus status : DownloadStatus.values()) {
                downloadRepository.save(download(status, resourceId, ResourceType.MUSE_MODEL_VERSION, dest));
            }
            downloadRepository.save(download(DownloadStatus.COMPLETE, resourceId, ResourceType.MUSE_IMAGE_MEDIA, dest));
            Function<List<DownloadDO>, List<DownloadStatus>> mine = rows -> rows.stream()
                    .filter(row -> Long.valueOf(resourceId).equals(row.getResourceId())).map(DownloadDO::getDownloadStatus).toList();
            return List.of(mine.apply(downloadRepository.listPendings()), mine.apply(downloadRepository.listAria2Downloadings()),
                    mine.apply(downloadRepository.listResourceDownloadings(resourceId, ResourceType.MUSE_MODEL_VERSION.name())));
        });
        assertEquals(List.of(DownloadStatus.PENDING), found.get(0));
        assertEquals(Set.of(DownloadStatus.ACTIVE, DownloadStatus.WAITING, DownloadStatus.PAUSED), Set.copyOf(found.get(1)));
        assertEquals(Set.of(DownloadStatus.values()), Set.copyOf(found.get(2)));
        assertEquals(DownloadStatus.values().length, found.get(2).size());
        assertTrue(downloadRepository.listResourceDownloadings(resourceId, ResourceType.MUSE_MODEL_VERSION.name()).isEmpty());
    }

    @Test
    void predictRowsRunningPastTheTimeout() throws Exception {
        Date old = new Date(System.currentTimeMillis() - 3 * 3600_000L);
        Date recent = new Date(System.currentTimeMillis() - 3600_000L);
        List<Collection<Long>> found = rolledBack(() -> {
            List<PredictRecordDO> records = List.of(record("PROCESSING", old), record("QUEUEING", old),
                    record("PROCESSING", recent), record("SUCCESS", old));
            records.forEach(predictRecordRepository::save);
            // not yet handed to the predict service, so the execute job would not poll them
            List<PredictTaskDO> tasks = List.of(task(0L, "PENDING", null, old), task(0L, "PROCESSING", null, old),
                    task(0L, "PENDING", null, recent), task(0L, "FAILED", null, old));
            tasks.forEach(predictTaskRepository::save);
            return List.of(idsOf(records.subList(0, 2), PredictRecordDO::getId),
                    mineOf(predictRecordRepository.listTimeoutRunningRecords(), records, PredictRecordDO::getId),
                    idsOf(tasks.subList(0, 2), PredictTaskDO::getId),
                    mineOf(predictTaskRepository.listTimeoutRunningTasks(), tasks, PredictTaskDO::getId));
        });
        assertEquals(found.get(0), found.get(1));
        assertEquals(found.get(2), found.get(3));
    }

    @Test
    void predictTasksToPollToSubmitAndOfARecord() throws Exception {
        List<Object> found = rolledBack(() -> {
            PredictRecordDO record = record("PROCESSING", new Date());
            predictRecordRepository.save(record);
            long recordId = record.getId();
            List<PredictTaskDO> tasks = List.of(task(recordId, "PENDING", "s1", null), task(recordId, "PROCESSING", "s2", null),
                    task(recordId, "PAUSED", "s3", null), task(recordId, "PENDING", null, null), task(recordId, "SUCCESS", "s5", null),
                    task(recordId, "QUEUEING", null, null), task(recordId, "QUEUEING", null, null));
            tasks.forEach(predictTaskRepository::save);
            List<PredictTaskDO> ofRecord = predictTaskRepository.listTasksByRecordId(recordId);
            int all = ofRecord.size();
            // PredictExecuteJob drops the ended tasks from this list
            ofRecord.removeIf(task -> "SUCCESS".equals(task.getPredictStatus()));
            return List.of(idsOf(tasks.subList(0, 3), PredictTaskDO::getId),
                    mineOf(predictTaskRepository.listScheduledTasks(), tasks, PredictTaskDO::getId),
                    predictTaskRepository.listQueueingTasks(), tasks.get(5).getId(), all, ofRecord.size());
        });
        assertEquals(found.get(0), found.get(1));
        List<PredictTaskDO> queueing = (List<PredictTaskDO>) found.get(2);
        // one at a time, the oldest first
        assertEquals(1, queueing.size());
        assertEquals("QUEUEING", queueing.get(0).getPredictStatus());
        assertTrue(queueing.get(0).getId() <= (Long) found.get(3));
        assertEquals(7, found.get(4));
        assertEquals(6, found.get(5));
    }

    @Test
    void workflowVersionsByWorkflow() throws Exception {
        List<Collection<Long>> found = rolledBack(() -> {
            WorkflowDO a = WorkflowDO.builder().name("a").build();
            WorkflowDO b = WorkflowDO.builder().name("b").build();
            workflowRepository.save(a);
            workflowRepository.save(b);
            List<WorkflowVersionDO> versions = List.of(version(a, "1"), version(a, "2"), version(b, "1"));
            versions.forEach(workflowVersionRepository::save);
            Collection<Long> listed = idsOf(workflowVersionRepository.listByWorkflowId(a.getId()), WorkflowVersionDO::getId);
            workflowVersionRepository.removeByWorkflowId(a.getId());
            return List.of(idsOf(versions.subList(0, 2), WorkflowVersionDO::getId), listed,
                    idsOf(workflowVersionRepository.listByWorkflowId(a.getId()), WorkflowVersionDO::getId),
                    idsOf(versions.subList(2, 3), WorkflowVersionDO::getId),
                    idsOf(workflowVersionRepository.listByWorkflowId(b.getId()), WorkflowVersionDO::getId));
        });
        assertEquals(found.get(0), found.get(1));
        assertTrue(found.get(2).isEmpty());
        assertEquals(found.get(3), found.get(4));
    }

    @Test
    void resourceLibListFiltersSortsAndPages() throws Exception {
        String key = "lib" + System.nanoTime();
        long t = System.currentTimeMillis();
        List<Page<ResourceLibVO>> pages = rolledBack(() -> {
            modelRepository.save(ModelDO.builder().name(key + "-model").gmtCreate(new Date(t - 3000)).build());
            nodePackageRepository.save(NodePackageDO.builder().name(key + "-pkg").gmtCreate(new Date(t - 2000)).build());
            workflowRepository.save(WorkflowDO.builder().name(key + "-flow").originId(7L).gmtCreate(new Date(t - 1000)).build());
            imageMediaRepository.save(ImageMediaDO.builder().name(key + "-img").gmtCreate(new Date(t)).build());
            return List.of(resourceLibRepository.list(query(key, ShopEntityType.ALL, null, "id", 1)),
                    resourceLibRepository.list(query(key, ShopEntityType.MUSE_WORKFLOW, null, "id", 1)),
                    resourceLibRepository.list(query(key, null, EntitySource.LOCAL, "id", 1)),
                    resourceLibRepository.list(query(key, null, null, "gmt_create", 1)),
                    resourceLibRepository.list(query(key, null, null, "gmt_create", 2)),
                    resourceLibRepository.list(query("no" + key, null, null, "id", 1)));
        });
        assertEquals(4, pages.get(0).getTotalRow());
        ResourceLibVO flow = pages.get(1).getRecords().get(0);
        assertEquals(1, pages.get(1).getTotalRow());
        assertEquals(ResourceType.MUSE_WORKFLOW, flow.getResourceType());
        assertEquals(EntitySource.SHOP, flow.getEntitySource());
        assertEquals(Set.of(key + "-model", key + "-pkg", key + "-img"), Set.copyOf(names(pages.get(2))));
        assertEquals(List.of(key + "-img", key + "-flow", key + "-pkg"), names(pages.get(3)));
        assertEquals(2, pages.get(3).getTotalPage());
        assertEquals(List.of(key + "-model"), names(pages.get(4)));
        assertEquals(0, pages.get(5).getTotalRow());
    }

    /**
     * Runs the work in a transaction that is rolled back.
     */
    private static <T> T rolledBack(Supplier<T> work) {
        AtomicReference<T> result = new AtomicReference<>();
        Db.tx(() -> {
            result.set(work.get());
            return false;
        });
        return result.get();
    }

    private static ResourceListQuery query(String key, ShopEntityType type, EntitySource source, String orderKey, int pageNumber) {
        ResourceListQuery query = new ResourceListQuery();
        query.setQueryKey(key);
        query.setResourceType(type);
        query.setEntitySource(source);
        query.setOrderKey(orderKey);
        query.setIsOrderAsc(!"gmt_create".equals(orderKey));
        query.getBasePageQuery().setPageNumber(pageNumber);
        query.getBasePageQuery().setPageSize(3);
        return query;
    }

    private static List<String> names(Page<ResourceLibVO> page) {
        return page.getRecords().stream().map(ResourceLibVO::getName).toList();
    }

    private static <T> Collection<Long> idsOf(List<T> rows, Function<T, Long> id) {
        return rows.stream().map(id).collect(Collectors.toSet());
    }

    private static <T> Collection<Long> mineOf(List<T> listed, List<T> mine, Function<T, Long> id) {
        Collection<Long> ids = idsOf(mine, id);
        return idsOf(listed, id).stream().filter(ids::contains).collect(Collectors.toSet());
    }

    private static DownloadDO download(DownloadStatus status, long resourceId, ResourceType type, String dest) {
        return DownloadDO.builder().downloadStatus(status).resourceId(resourceId).resourceType(type).destPath(dest)
                .sourceUrl("http://127.0.0.1:1/none").build();
    }

    private static PredictRecordDO record(String status, Date created) {
        return PredictRecordDO.builder().predictStatus(status).gmtCreate(created).build();
    }

    private static PredictTaskDO task(long recordId, String status, String sessId, Date created) {
        return PredictTaskDO.builder().predictRecordId(recordId).predictStatus(status).operateTaskId(sessId).gmtCreate(created).build();
    }

    private static WorkflowVersionDO version(WorkflowDO workflow, String name) {
        return WorkflowVersionDO.builder().workflowId(workflow.getId()).versionName(name).build();
    }
}
