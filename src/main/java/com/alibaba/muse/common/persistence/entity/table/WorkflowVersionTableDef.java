/*
 * Maps the workflow_version table for MyBatis-Flex's query builder. WORKFLOW_VERSION is the shared
 * unaliased definition, and its QueryColumn fields give typed handles on the version columns, such
 * as workflow_id, version_name, version_order, graph_schema and the origin fields. DEFAULT_COLUMNS
 * lists all sixteen for explicit select lists, while ALL_COLUMNS stands for "*". The as() method
 * returns copies cached by table name and alias, for joins that need the table under another name.
 */
package com.alibaba.muse.common.persistence.entity.table;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;

public class WorkflowVersionTableDef extends TableDef {

    /**
     * workflow_version
     */
    public static final WorkflowVersionTableDef WORKFLOW_VERSION = new WorkflowVersionTableDef();

    /**
     * These sixteen fields must stay above DEFAULT_COLUMNS, because Java forbids a field
     * initializer from reading an instance field declared after it by simple name.
     */
    public final QueryColumn ID = new QueryColumn(this, "id");

    public final QueryColumn DELETED = new QueryColumn(this, "deleted");

    public final QueryColumn ORIGIN_ID = new QueryColumn(this, "origin_id");

    public final QueryColumn GMT_CREATE = new QueryColumn(this, "gmt_create");

    public final QueryColumn WORKFLOW_ID = new QueryColumn(this, "workflow_id");

    public final QueryColumn COVER_IMAGES = new QueryColumn(this, "cover_images");

    public final QueryColumn DESCRIPTION = new QueryColumn(this, "description");

    public final QueryColumn GMT_MODIFIED = new QueryColumn(this, "gmt_modified");

    public final QueryColumn GRAPH_SCHEMA = new QueryColumn(this, "graph_schema");

    public final QueryColumn VERSION_NAME = new QueryColumn(this, "version_name");

    public final QueryColumn VERSION_ORDER = new QueryColumn(this, "version_order");

    public final QueryColumn WORKFLOW_INFO = new QueryColumn(this, "workflow_info");

    public final QueryColumn ORIGIN_OWNER_NAME = new QueryColumn(this, "origin_owner_name");

    public final QueryColumn WORKFLOW_PREVIEW = new QueryColumn(this, "workflow_preview");

    public final QueryColumn ORIGIN_GMT_MODIFIED = new QueryColumn(this, "origin_gmt_modified");

    public final QueryColumn ORIGIN_ORGANIZATION_NAME = new QueryColumn(this, "origin_organization_name");

    /**
     * 所有字段。
     */
    public final QueryColumn ALL_COLUMNS = new QueryColumn(this, "*");

    /**
     * 默认字段。
     */
    public final QueryColumn[] DEFAULT_COLUMNS = new QueryColumn[]{ID, DELETED, ORIGIN_ID, GMT_CREATE, WORKFLOW_ID, COVER_IMAGES, DESCRIPTION, GMT_MODIFIED, GRAPH_SCHEMA, VERSION_NAME, VERSION_ORDER, WORKFLOW_INFO, ORIGIN_OWNER_NAME, WORKFLOW_PREVIEW, ORIGIN_GMT_MODIFIED, ORIGIN_ORGANIZATION_NAME};

    /**
     * Unaliased constructor used for WORKFLOW_VERSION; the column fields are created for this
     * instance, in declaration order.
     */
    public WorkflowVersionTableDef() {
        super("", "workflow_version");
    }

    /**
     * Private, so outside code gets aliased copies only through as() and its cache.
     */
    private WorkflowVersionTableDef(String schema, String name, String alias) {
        super(schema, name, alias);
    }

    /**
     *  别名
     */
    @Override
    public WorkflowVersionTableDef as(String alias) {
        // For alias "v" the key is getNameWithSchema() followed by ".v", so a repeated alias maps
        // to the same entry.
        String key = getNameWithSchema() + "." + alias;
        // The lambda ignores k and builds the copy with the same schema and table name as the
        // public constructor, so only the alias differs.
        return getCache(key, k -> new WorkflowVersionTableDef("", "workflow_version", alias));
    }

}
