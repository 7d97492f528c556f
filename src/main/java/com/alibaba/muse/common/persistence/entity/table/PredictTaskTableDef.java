/*
 * Describes the predict_task table to MyBatis-Flex. PREDICT_TASK is the shared definition whose
 * QueryColumn fields name the task columns, among them input, output, status, error message and
 * the record id. DEFAULT_COLUMNS gathers ten of them for explicit select lists, and as() gives
 * cached aliased copies for queries that name the table more than once.
 */
package com.alibaba.muse.common.persistence.entity.table;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;

public class PredictTaskTableDef extends TableDef {

    /**
     * predict_task
     */
    public static final PredictTaskTableDef PREDICT_TASK = new PredictTaskTableDef();

    /**
     * id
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
     * 最后修改时间
     */
    public final QueryColumn GMT_MODIFIED = new QueryColumn(this, "gmt_modified");

    /**
     * 错误信息
     */
    public final QueryColumn ERROR_MESSAGE = new QueryColumn(this, "error_message");

    /**
     * 预测使用的输入参数
     */
    public final QueryColumn PREDICT_INPUT = new QueryColumn(this, "predict_input");

    /**
     * 调用任务id
     */
    public final QueryColumn OPERATE_TASK_ID = new QueryColumn(this, "operate_task_id");

    /**
     * 预测使用的输出参数
     */
    public final QueryColumn PREDICT_OUTPUT = new QueryColumn(this, "predict_output");

    /**
     * 运行状态
     */
    public final QueryColumn PREDICT_STATUS = new QueryColumn(this, "predict_status");

    /**
     * 预测记录id
     */
    public final QueryColumn PREDICT_RECORD_ID = new QueryColumn(this, "predict_record_id");

    /**
     * 所有字段。
     */
    public final QueryColumn ALL_COLUMNS = new QueryColumn(this, "*");

    /**
     * 默认字段。
     */
    public final QueryColumn[] DEFAULT_COLUMNS = new QueryColumn[]{ID, DELETED, GMT_CREATE, GMT_MODIFIED, ERROR_MESSAGE, PREDICT_INPUT, OPERATE_TASK_ID, PREDICT_OUTPUT, PREDICT_STATUS, PREDICT_RECORD_ID};

    /**
     * Unaliased constructor used for PREDICT_TASK; each instance creates its own column objects,
     * which point back to it.
     */
    public PredictTaskTableDef() {
        super("", "predict_task");
    }

    /**
     * Private on purpose: aliased copies are made only inside as(), using the same table name.
     */
    private PredictTaskTableDef(String schema, String name, String alias) {
        super(schema, name, alias);
    }

    /**
     *  别名
     */
    @Override
    public PredictTaskTableDef as(String alias) {
        // The key combines getNameWithSchema() with the alias, so calling as("t") twice looks up
        // the same key ending in ".t".
        String key = getNameWithSchema() + "." + alias;
        // Every copy made here is a new definition whose column fields belong to it; conditions
        // built from its columns refer to the alias, not to PREDICT_TASK.
        return getCache(key, k -> new PredictTaskTableDef("", "predict_task", alias));
    }

}
