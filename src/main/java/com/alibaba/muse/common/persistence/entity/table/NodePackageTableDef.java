/*
 * Gives query-builder columns for the node_package table, whose rows hold a package's names,
 * favorite flag and origin owner, organization and modification time. NODE_PACKAGE is the default
 * instance, and as() supplies aliased copies that refer to the same table.
 */
package com.alibaba.muse.common.persistence.entity.table;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;

public class NodePackageTableDef extends TableDef {

    public static final NodePackageTableDef NODE_PACKAGE = new NodePackageTableDef();

    /**
     * The columns are created as instance fields after TableDef's constructor runs, so each one is
     * bound to the fully named instance that owns it.
     */
    public final QueryColumn ID = new QueryColumn(this, "id");
    public final QueryColumn NAME = new QueryColumn(this, "name");
    public final QueryColumn UNAME = new QueryColumn(this, "uname");
    public final QueryColumn DELETED = new QueryColumn(this, "deleted");
    public final QueryColumn FAVORITE = new QueryColumn(this, "favorite");
    public final QueryColumn ORIGIN_ID = new QueryColumn(this, "origin_id");
    public final QueryColumn GMT_CREATE = new QueryColumn(this, "gmt_create");
    public final QueryColumn DESCRIPTION = new QueryColumn(this, "description");
    public final QueryColumn GMT_MODIFIED = new QueryColumn(this, "gmt_modified");
    public final QueryColumn ORIGIN_OWNER_NAME = new QueryColumn(this, "origin_owner_name");
    public final QueryColumn ORIGIN_GMT_MODIFIED = new QueryColumn(this, "origin_gmt_modified");
    public final QueryColumn ORIGIN_ORGANIZATION_NAME = new QueryColumn(this, "origin_organization_name");

    /**
     * Uses "*" so the column stands for all columns of node_package.
     */
    public final QueryColumn ALL_COLUMNS = new QueryColumn(this, "*");

    /**
     * Lists all twelve named columns in declared order, excluding ALL_COLUMNS. It must remain
     * after them, or the array would hold nulls.
     */
    public final QueryColumn[] DEFAULT_COLUMNS = new QueryColumn[]{ID, NAME, UNAME, DELETED, FAVORITE, ORIGIN_ID, GMT_CREATE, DESCRIPTION, GMT_MODIFIED, ORIGIN_OWNER_NAME, ORIGIN_GMT_MODIFIED, ORIGIN_ORGANIZATION_NAME};

    public NodePackageTableDef() {
        super("", "node_package");
    }

    private NodePackageTableDef(String schema, String name, String alias) {
        super(schema, name, alias);
    }

    @Override
    public NodePackageTableDef as(String alias) {
        String key = getNameWithSchema() + "." + alias;
        // For alias "p" the lambda creates a node_package definition aliased p and stores it under
        // the key built from the name with schema and ".p".
        return getCache(key, k -> new NodePackageTableDef("", "node_package", alias));
    }

}
