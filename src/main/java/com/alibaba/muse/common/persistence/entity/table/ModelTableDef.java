/*
 * Supplies MyBatis-Flex column handles for the model table, including type, version count, origin
 * owner and organization details, and a stable_diffusion_version column. MODEL is the ready-made
 * instance, and as() gives aliased variants for queries that name the table more than once.
 */
package com.alibaba.muse.common.persistence.entity.table;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;

public class ModelTableDef extends TableDef {

    public static final ModelTableDef MODEL = new ModelTableDef();

    /**
     * Field initializers run after the super call in the constructor, so each QueryColumn receives
     * an instance whose table name is already set.
     */
    public final QueryColumn ID = new QueryColumn(this, "id");
    public final QueryColumn NAME = new QueryColumn(this, "name");
    public final QueryColumn TYPE = new QueryColumn(this, "type");
    public final QueryColumn UNAME = new QueryColumn(this, "uname");
    public final QueryColumn DELETED = new QueryColumn(this, "deleted");
    public final QueryColumn ORIGIN_ID = new QueryColumn(this, "origin_id");
    public final QueryColumn GMT_CREATE = new QueryColumn(this, "gmt_create");
    public final QueryColumn DESCRIPTION = new QueryColumn(this, "description");
    public final QueryColumn GMT_MODIFIED = new QueryColumn(this, "gmt_modified");
    public final QueryColumn VERSION_COUNT = new QueryColumn(this, "version_count");
    public final QueryColumn ORIGIN_OWNER_NAME = new QueryColumn(this, "origin_owner_name");
    public final QueryColumn ORIGIN_GMT_MODIFIED = new QueryColumn(this, "origin_gmt_modified");
    public final QueryColumn ORIGIN_ORGANIZATION_NAME = new QueryColumn(this, "origin_organization_name");
    public final QueryColumn STABLE_DIFFUSION_VERSION = new QueryColumn(this, "stable_diffusion_version");

    /**
     * Named "*", so it selects the whole row rather than the listed columns.
     */
    public final QueryColumn ALL_COLUMNS = new QueryColumn(this, "*");

    /**
     * Lists the fourteen named columns in declared order; the array must stay below them to avoid
     * capturing nulls.
     */
    public final QueryColumn[] DEFAULT_COLUMNS = new QueryColumn[]{ID, NAME, TYPE, UNAME, DELETED, ORIGIN_ID, GMT_CREATE, DESCRIPTION, GMT_MODIFIED, VERSION_COUNT, ORIGIN_OWNER_NAME, ORIGIN_GMT_MODIFIED, ORIGIN_ORGANIZATION_NAME, STABLE_DIFFUSION_VERSION};

    public ModelTableDef() {
        super("", "model");
    }

    private ModelTableDef(String schema, String name, String alias) {
        super(schema, name, alias);
    }

    @Override
    public ModelTableDef as(String alias) {
        String key = getNameWithSchema() + "." + alias;
        // The lambda reuses the schema and name from the public constructor, so an aliased model
        // definition still refers to the model table. Only the alias differs.
        return getCache(key, k -> new ModelTableDef("", "model", alias));
    }

}
