/*
 * Maps the predict_record table for MyBatis-Flex queries. PREDICT_RECORD is the shared unaliased
 * definition, and its QueryColumn fields name the table's columns for building conditions and
 * select lists. The as() method returns alias-specific copies, cached by table name and alias, for
 * self-joins or aliased selects.
 */
package com.alibaba.muse.common.persistence.entity.table;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;

public class PredictRecordTableDef extends TableDef {

    /**
     * predict_record
     */
    public static final PredictRecordTableDef PREDICT_RECORD = new PredictRecordTableDef();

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
     * 最后修改时间
     */
    public final QueryColumn GMT_MODIFIED = new QueryColumn(this, "gmt_modified");

    /**
     * 运行模式
     */
    public final QueryColumn PREDICT_MODE = new QueryColumn(this, "predict_mode");

    /**
     * 运行状态
     */
    public final QueryColumn PREDICT_STATUS = new QueryColumn(this, "predict_status");

    /**
     * 请求参数
     */
    public final QueryColumn PREDICT_REQUEST = new QueryColumn(this, "predict_request");

    /**
     * 所有字段。
     */
    public final QueryColumn ALL_COLUMNS = new QueryColumn(this, "*");

    /**
     * 默认字段。
     */
    public final QueryColumn[] DEFAULT_COLUMNS = new QueryColumn[]{ID, DELETED, GMT_CREATE, GMT_MODIFIED, PREDICT_MODE, PREDICT_STATUS, PREDICT_REQUEST};

    /**
     * Creates the unaliased definition; ALL_COLUMNS selects "*", while DEFAULT_COLUMNS names seven
     * columns in declaration order.
     */
    public PredictRecordTableDef() {
        super("", "predict_record");
    }

    /**
     * Only as() reaches this constructor, always with the same table name the public constructor
     * uses.
     */
    private PredictRecordTableDef(String schema, String name, String alias) {
        super(schema, name, alias);
    }

    /**
     *  别名
     */
    @Override
    public PredictRecordTableDef as(String alias) {
        // Joining the qualified name and alias with a dot gives one key per alias, such as one
        // ending ".r" for alias "r".
        String key = getNameWithSchema() + "." + alias;
        // Each copy built here carries its own QueryColumn fields, bound to the aliased instance
        // rather than to PREDICT_RECORD.
        return getCache(key, k -> new PredictRecordTableDef("", "predict_record", alias));
    }

}
