/*
 * Describes the canvas table for the MyBatis-Flex query builder. The shared CANVAS instance
 * exposes each column as a QueryColumn bound to it, and as() hands out aliased instances for
 * joins.
 */
package com.alibaba.muse.common.persistence.entity.table;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;

public class CanvasTableDef extends TableDef {

    public static final CanvasTableDef CANVAS = new CanvasTableDef();

    public final QueryColumn ID = new QueryColumn(this, "id");
    public final QueryColumn NAME = new QueryColumn(this, "name");
    public final QueryColumn DELETED = new QueryColumn(this, "deleted");
    public final QueryColumn GMT_CREATE = new QueryColumn(this, "gmt_create");
    /**
     * 画布预览图
     */
    public final QueryColumn COVER_IMAGE = new QueryColumn(this, "cover_image");
    public final QueryColumn DESCRIPTION = new QueryColumn(this, "description");
    public final QueryColumn GMT_MODIFIED = new QueryColumn(this, "gmt_modified");
    /**
     * 画布graph schema
     */
    public final QueryColumn GRAPH_SCHEMA = new QueryColumn(this, "graph_schema");
    public final QueryColumn RELATED_WORKFLOW_VERSION_ID = new QueryColumn(this, "related_workflow_version_id");

    public final QueryColumn ALL_COLUMNS = new QueryColumn(this, "*");

    /**
     * Lists the named columns in declaration order, without ALL_COLUMNS. It must stay below the
     * fields it reads, because instance fields initialize top to bottom and earlier slots would
     * otherwise be null.
     */
    public final QueryColumn[] DEFAULT_COLUMNS = new QueryColumn[]{ID, NAME, DELETED, GMT_CREATE, COVER_IMAGE, DESCRIPTION, GMT_MODIFIED, GRAPH_SCHEMA, RELATED_WORKFLOW_VERSION_ID};

    public CanvasTableDef() {
        super("", "canvas");
    }

    private CanvasTableDef(String schema, String name, String alias) {
        super(schema, name, alias);
    }

    @Override
    public CanvasTableDef as(String alias) {
        String key = getNameWithSchema() + "." + alias;
        // The aliased copy keeps the same schema and table name. Its own field initializers bind
        // fresh columns to it, so CANVAS.as("c").ID belongs to alias c rather than to CANVAS.
        return getCache(key, k -> new CanvasTableDef("", "canvas", alias));
    }

}
