/*
 * Gives query-builder handles for the download table, whose columns record a download's source,
 * destination, sizes, speed and status. DOWNLOAD is the default instance, and as() returns
 * alias-specific instances looked up through the inherited cache.
 */
package com.alibaba.muse.common.persistence.entity.table;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;

public class DownloadTableDef extends TableDef {

    public static final DownloadTableDef DOWNLOAD = new DownloadTableDef();

    /**
     * Each column is created during construction, after TableDef's constructor has stored the
     * table name. Every instance, aliased or not, therefore owns its own set of columns bound to
     * itself.
     */
    public final QueryColumn ID = new QueryColumn(this, "id");
    public final QueryColumn COOKIE = new QueryColumn(this, "cookie");
    public final QueryColumn DELETED = new QueryColumn(this, "deleted");
    public final QueryColumn DEST_PATH = new QueryColumn(this, "dest_path");
    public final QueryColumn GMT_CREATE = new QueryColumn(this, "gmt_create");
    public final QueryColumn SOURCE_URL = new QueryColumn(this, "source_url");
    public final QueryColumn RESOURCE_ID = new QueryColumn(this, "resource_id");
    public final QueryColumn DESCRIPTION = new QueryColumn(this, "description");
    public final QueryColumn GMT_MODIFIED = new QueryColumn(this, "gmt_modified");
    public final QueryColumn DOWNLOAD_SIZE = new QueryColumn(this, "download_size");
    public final QueryColumn RESOURCE_SIZE = new QueryColumn(this, "resource_size");
    public final QueryColumn RESOURCE_TYPE = new QueryColumn(this, "resource_type");
    public final QueryColumn DOWNLOAD_SPEED = new QueryColumn(this, "download_speed");
    public final QueryColumn DOWNLOAD_STATUS = new QueryColumn(this, "download_status");

    /**
     * Uses "*" as its column name, so selecting it asks for every column rather than the explicit
     * DEFAULT_COLUMNS list.
     */
    public final QueryColumn ALL_COLUMNS = new QueryColumn(this, "*");

    /**
     * Adding a new column field means adding it here too if it should appear in this list; nothing
     * builds the list automatically.
     */
    public final QueryColumn[] DEFAULT_COLUMNS = new QueryColumn[]{ID, COOKIE, DELETED, DEST_PATH, GMT_CREATE, SOURCE_URL, RESOURCE_ID, DESCRIPTION, GMT_MODIFIED, DOWNLOAD_SIZE, RESOURCE_SIZE, RESOURCE_TYPE, DOWNLOAD_SPEED, DOWNLOAD_STATUS};

    public DownloadTableDef() {
        super("", "download");
    }

    private DownloadTableDef(String schema, String name, String alias) {
        super(schema, name, alias);
    }

    @Override
    public DownloadTableDef as(String alias) {
        // The key joins this table's name with schema to the alias, so as("d") on any download
        // instance maps to the same key. The lambda builds the instance for that key.
        String key = getNameWithSchema() + "." + alias;
        return getCache(key, k -> new DownloadTableDef("", "download", alias));
    }

}
