/*
 * Describes the predict_history table to MyBatis-Flex's query builder. The shared PREDICT_HISTORY
 * instance exposes one QueryColumn per column, each bound to the definition that created it, so
 * queries use typed fields rather than raw column strings. The as() method hands out cached
 * aliased copies of the same table.
 */
package com.alibaba.muse.common.persistence.entity.table;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;

public class PredictHistoryTableDef extends TableDef {

    /**
     * predict_history
     */
    public static final PredictHistoryTableDef PREDICT_HISTORY = new PredictHistoryTableDef();

    /**
     * 主键ID
     */
    public final QueryColumn ID = new QueryColumn(this, "id");

    /**
     * 是否删除
     */
    public final QueryColumn DELETED = new QueryColumn(this, "deleted");

    /**
     * 创建时间
     */
    public final QueryColumn GMT_CREATE = new QueryColumn(this, "gmt_create");

    /**
     * 图片地址
     */
    public final QueryColumn IMAGE_PATH = new QueryColumn(this, "image_path");

    /**
     * 最后修改时间
     */
    public final QueryColumn GMT_MODIFIED = new QueryColumn(this, "gmt_modified");

    /**
     * 运行模式
     */
    public final QueryColumn PREDICT_MODE = new QueryColumn(this, "predict_mode");

    /**
     * 上下文信息
     */
    public final QueryColumn IMAGE_CONTEXT = new QueryColumn(this, "image_context");

    /**
     * 预测任务id
     */
    public final QueryColumn PREDICT_TASK_ID = new QueryColumn(this, "predict_task_id");

    /**
     * 所有字段。
     */
    public final QueryColumn ALL_COLUMNS = new QueryColumn(this, "*");

    /**
     * 默认字段。
     */
    public final QueryColumn[] DEFAULT_COLUMNS = new QueryColumn[]{ID, DELETED, GMT_CREATE, IMAGE_PATH, GMT_MODIFIED, PREDICT_MODE, IMAGE_CONTEXT, PREDICT_TASK_ID};

    /**
     * Builds the unaliased definition held in PREDICT_HISTORY; its column fields, including all
     * eight in DEFAULT_COLUMNS, are created for this instance.
     */
    public PredictHistoryTableDef() {
        super("", "predict_history");
    }

    /**
     * This constructor is private, so aliased copies can only be made through as().
     */
    private PredictHistoryTableDef(String schema, String name, String alias) {
        super(schema, name, alias);
    }

    /**
     *  别名
     */
    @Override
    public PredictHistoryTableDef as(String alias) {
        // The key is the schema-qualified name, a dot, then the alias; for alias "h" it ends in
        // ".h", so each alias gets its own entry.
        String key = getNameWithSchema() + "." + alias;
        // The lambda ignores k and passes the public constructor's schema and table name plus the
        // alias, so the copy names the same table under the alias.
        return getCache(key, k -> new PredictHistoryTableDef("", "predict_history", alias));
    }

}
