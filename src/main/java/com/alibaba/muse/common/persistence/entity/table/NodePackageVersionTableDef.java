/*
 * Defines the node_package_version table for MyBatis-Flex. Each version row points at its package
 * through package_id and records path, build id, debug port, cover images, version name and order,
 * sync status and origin details. NODE_PACKAGE_VERSION is the shared instance, and as() returns
 * aliased instances looked up through the inherited cache.
 */
package com.alibaba.muse.common.persistence.entity.table;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;

public class NodePackageVersionTableDef extends TableDef {

    public static final NodePackageVersionTableDef NODE_PACKAGE_VERSION = new NodePackageVersionTableDef();

    /**
     * Passing this binds every column to the instance under construction. An aliased copy
     * therefore has its own column objects carrying its alias.
     */
    public final QueryColumn ID = new QueryColumn(this, "id");
    public final QueryColumn PATH = new QueryColumn(this, "path");
    public final QueryColumn BUILD_ID = new QueryColumn(this, "build_id");
    public final QueryColumn DELETED = new QueryColumn(this, "deleted");
    public final QueryColumn ORIGIN_ID = new QueryColumn(this, "origin_id");
    public final QueryColumn DEBUG_PORT = new QueryColumn(this, "debug_port");
    public final QueryColumn GMT_CREATE = new QueryColumn(this, "gmt_create");
    /**
     * Column that links a version row to its node_package row.
     */
    public final QueryColumn PACKAGE_ID = new QueryColumn(this, "package_id");
    public final QueryColumn SYNC_STATUS = new QueryColumn(this, "sync_status");
    public final QueryColumn COVER_IMAGES = new QueryColumn(this, "cover_images");
    public final QueryColumn DESCRIPTION = new QueryColumn(this, "description");
    public final QueryColumn GMT_MODIFIED = new QueryColumn(this, "gmt_modified");
    public final QueryColumn VERSION_NAME = new QueryColumn(this, "version_name");
    public final QueryColumn VERSION_ORDER = new QueryColumn(this, "version_order");
    public final QueryColumn ORIGIN_OWNER_NAME = new QueryColumn(this, "origin_owner_name");
    public final QueryColumn ORIGIN_GMT_MODIFIED = new QueryColumn(this, "origin_gmt_modified");
    public final QueryColumn ORIGIN_ORGANIZATION_NAME = new QueryColumn(this, "origin_organization_name");

    /**
     * Column named "*", meaning every column rather than the explicit list.
     */
    public final QueryColumn ALL_COLUMNS = new QueryColumn(this, "*");

    /**
     * Includes all seventeen named columns in field order. Since field initializers run top to
     * bottom, this line has to follow every column it reads.
     */
    public final QueryColumn[] DEFAULT_COLUMNS = new QueryColumn[]{ID, PATH, BUILD_ID, DELETED, ORIGIN_ID, DEBUG_PORT, GMT_CREATE, PACKAGE_ID, SYNC_STATUS, COVER_IMAGES, DESCRIPTION, GMT_MODIFIED, VERSION_NAME, VERSION_ORDER, ORIGIN_OWNER_NAME, ORIGIN_GMT_MODIFIED, ORIGIN_ORGANIZATION_NAME};

    public NodePackageVersionTableDef() {
        super("", "node_package_version");
    }

    /**
     * Private and used only by as(), which is the sole path to an aliased definition of this
     * table.
     */
    private NodePackageVersionTableDef(String schema, String name, String alias) {
        super(schema, name, alias);
    }

    @Override
    public NodePackageVersionTableDef as(String alias) {
        String key = getNameWithSchema() + "." + alias;
        // The lambda ignores the key and captures alias. Calling NODE_PACKAGE_VERSION.as("v")
        // twice computes the same key and so reaches the same cache entry.
        return getCache(key, k -> new NodePackageVersionTableDef("", "node_package_version", alias));
    }

}
