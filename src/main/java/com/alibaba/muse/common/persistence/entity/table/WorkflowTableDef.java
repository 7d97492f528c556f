/*
 * Describes the workflow table to MyBatis-Flex. WORKFLOW is the shared unaliased definition, and
 * its eleven QueryColumn fields name the table's columns for typed query building. DEFAULT_COLUMNS
 * lists them in declaration order, and as() returns copies cached by table name and alias.
 */
package com.alibaba.muse.common.persistence.entity.table;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;

public class WorkflowTableDef extends TableDef {

    /**
     * workflow
     */
    public static final WorkflowTableDef WORKFLOW = new WorkflowTableDef();

    /**
     * Each column here is bound to this instance, so an aliased copy from as() gets its own set
     * tied to that copy.
     */
    public final QueryColumn ID = new QueryColumn(this, "id");

    public final QueryColumn PIN = new QueryColumn(this, "pin");

    public final QueryColumn NAME = new QueryColumn(this, "name");

    public final QueryColumn UNAME = new QueryColumn(this, "uname");

    public final QueryColumn DELETED = new QueryColumn(this, "deleted");

    public final QueryColumn ORIGIN_ID = new QueryColumn(this, "origin_id");

    public final QueryColumn GMT_CREATE = new QueryColumn(this, "gmt_create");

    public final QueryColumn GMT_MODIFIED = new QueryColumn(this, "gmt_modified");

    public final QueryColumn ORIGIN_OWNER_NAME = new QueryColumn(this, "origin_owner_name");

    public final QueryColumn ORIGIN_GMT_MODIFIED = new QueryColumn(this, "origin_gmt_modified");

    public final QueryColumn ORIGIN_ORGANIZATION_NAME = new QueryColumn(this, "origin_organization_name");

    /**
     * 所有字段。
     */
    public final QueryColumn ALL_COLUMNS = new QueryColumn(this, "*");

    /**
     * 默认字段。
     */
    public final QueryColumn[] DEFAULT_COLUMNS = new QueryColumn[]{ID, PIN, NAME, UNAME, DELETED, ORIGIN_ID, GMT_CREATE, GMT_MODIFIED, ORIGIN_OWNER_NAME, ORIGIN_GMT_MODIFIED, ORIGIN_ORGANIZATION_NAME};

    /**
     * Builds the unaliased definition stored in WORKFLOW.
     */
    public WorkflowTableDef() {
        super("", "workflow");
    }

    /**
     * Used only by as(), which always passes the same table name as the public constructor.
     */
    private WorkflowTableDef(String schema, String name, String alias) {
        super(schema, name, alias);
    }

    /**
     *  别名
     */
    @Override
    public WorkflowTableDef as(String alias) {
        // One cache entry per alias: the key joins the qualified name and alias with a dot, such
        // as a key ending in ".w" for alias "w".
        String key = getNameWithSchema() + "." + alias;
        // The lambda ignores the key and builds a fresh copy for the alias.
        return getCache(key, k -> new WorkflowTableDef("", "workflow", alias));
    }

}
