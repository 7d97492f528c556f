/*
 * Describes the model_version table for MyBatis-Flex queries. A version row links to its model
 * through model_id and carries file path, size, format, cover images, trigger words, ordering and
 * naming, sync status and origin details. MODEL_VERSION is the shared instance, and as() returns
 * cached aliased instances so the table can appear twice in one query.
 */
package com.alibaba.muse.common.persistence.entity.table;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;

public class ModelVersionTableDef extends TableDef {

    public static final ModelVersionTableDef MODEL_VERSION = new ModelVersionTableDef();

    /**
     * Each column object is bound to this particular instance. Columns taken from an aliased copy
     * therefore belong to that alias, not to MODEL_VERSION.
     */
    public final QueryColumn ID = new QueryColumn(this, "id");
    public final QueryColumn PATH = new QueryColumn(this, "path");
    public final QueryColumn SIZE = new QueryColumn(this, "size");
    public final QueryColumn FORMAT = new QueryColumn(this, "format");
    public final QueryColumn DELETED = new QueryColumn(this, "deleted");
    /**
     * Column that ties a version row to its parent model row.
     */
    public final QueryColumn MODEL_ID = new QueryColumn(this, "model_id");
    public final QueryColumn ORIGIN_ID = new QueryColumn(this, "origin_id");
    public final QueryColumn GMT_CREATE = new QueryColumn(this, "gmt_create");
    public final QueryColumn SYNC_STATUS = new QueryColumn(this, "sync_status");
    public final QueryColumn COVER_IMAGES = new QueryColumn(this, "cover_images");
    public final QueryColumn DESCRIPTION = new QueryColumn(this, "description");
    public final QueryColumn GMT_MODIFIED = new QueryColumn(this, "gmt_modified");
    public final QueryColumn VERSION_NAME = new QueryColumn(this, "version_name");
    public final QueryColumn TRIGGER_WORDS = new QueryColumn(this, "trigger_words");
    public final QueryColumn VERSION_ORDER = new QueryColumn(this, "version_order");
    public final QueryColumn VERSION_UNAME = new QueryColumn(this, "version_uname");
    public final QueryColumn ORIGIN_OWNER_NAME = new QueryColumn(this, "origin_owner_name");
    public final QueryColumn ORIGIN_GMT_MODIFIED = new QueryColumn(this, "origin_gmt_modified");
    public final QueryColumn ORIGIN_ORGANIZATION_NAME = new QueryColumn(this, "origin_organization_name");
    public final QueryColumn STABLE_DIFFUSION_VERSION = new QueryColumn(this, "stable_diffusion_version");

    /**
     * Holds "*" as the column name, requesting every column instead of the named set.
     */
    public final QueryColumn ALL_COLUMNS = new QueryColumn(this, "*");

    /**
     * Contains all twenty named columns in their field order. Because it reads those fields during
     * initialization, it has to stay declared after them.
     */
    public final QueryColumn[] DEFAULT_COLUMNS = new QueryColumn[]{ID, PATH, SIZE, FORMAT, DELETED, MODEL_ID, ORIGIN_ID, GMT_CREATE, SYNC_STATUS, COVER_IMAGES, DESCRIPTION, GMT_MODIFIED, VERSION_NAME, TRIGGER_WORDS, VERSION_ORDER, VERSION_UNAME, ORIGIN_OWNER_NAME, ORIGIN_GMT_MODIFIED, ORIGIN_ORGANIZATION_NAME, STABLE_DIFFUSION_VERSION};

    public ModelVersionTableDef() {
        super("", "model_version");
    }

    /**
     * Only as() calls this, so aliased instances come solely from the cache path.
     */
    private ModelVersionTableDef(String schema, String name, String alias) {
        super(schema, name, alias);
    }

    @Override
    public ModelVersionTableDef as(String alias) {
        String key = getNameWithSchema() + "." + alias;
        // The key combines this table's name with schema and the alias, for example ".mv" appended
        // for alias mv. The lambda builds a model_version definition with that alias under the
        // key.
        return getCache(key, k -> new ModelVersionTableDef("", "model_version", alias));
    }

}
