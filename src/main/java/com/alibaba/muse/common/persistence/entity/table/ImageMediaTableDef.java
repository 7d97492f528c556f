/*
 * Defines the image_media table for MyBatis-Flex queries. Its columns cover a media item's URL,
 * size, width, height, tags, media and source type, sync status and origin owner, organization and
 * modification time. IMAGE_MEDIA is the shared instance, and as() produces aliased ones bound to
 * the same table.
 */
package com.alibaba.muse.common.persistence.entity.table;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;

public class ImageMediaTableDef extends TableDef {

    public static final ImageMediaTableDef IMAGE_MEDIA = new ImageMediaTableDef();

    /**
     * Passing this ties each column to the instance being built. The columns of IMAGE_MEDIA and of
     * an aliased copy are therefore distinct objects.
     */
    public final QueryColumn ID = new QueryColumn(this, "id");
    public final QueryColumn URL = new QueryColumn(this, "url");
    public final QueryColumn NAME = new QueryColumn(this, "name");
    public final QueryColumn SIZE = new QueryColumn(this, "size");
    public final QueryColumn WIDTH = new QueryColumn(this, "width");
    public final QueryColumn HEIGHT = new QueryColumn(this, "height");
    public final QueryColumn DELETED = new QueryColumn(this, "deleted");
    public final QueryColumn ORIGIN_ID = new QueryColumn(this, "origin_id");
    public final QueryColumn EXTRA_INFO = new QueryColumn(this, "extra_info");
    public final QueryColumn GMT_CREATE = new QueryColumn(this, "gmt_create");
    public final QueryColumn IMAGE_TAGS = new QueryColumn(this, "image_tags");
    public final QueryColumn MEDIA_TYPE = new QueryColumn(this, "media_type");
    public final QueryColumn SOURCE_TYPE = new QueryColumn(this, "source_type");
    public final QueryColumn SYNC_STATUS = new QueryColumn(this, "sync_status");
    public final QueryColumn DESCRIPTION = new QueryColumn(this, "description");
    public final QueryColumn GMT_MODIFIED = new QueryColumn(this, "gmt_modified");
    public final QueryColumn ORIGIN_OWNER_NAME = new QueryColumn(this, "origin_owner_name");
    public final QueryColumn ORIGIN_GMT_MODIFIED = new QueryColumn(this, "origin_gmt_modified");
    public final QueryColumn ORIGIN_ORGANIZATION_NAME = new QueryColumn(this, "origin_organization_name");

    /**
     * The "*" column name stands for every column of the table, unlike the explicit list below.
     */
    public final QueryColumn ALL_COLUMNS = new QueryColumn(this, "*");

    /**
     * Covers all nineteen named columns in declaration order; ALL_COLUMNS is left out. A column
     * added above appears here only if it is also added to this array.
     */
    public final QueryColumn[] DEFAULT_COLUMNS = new QueryColumn[]{ID, URL, NAME, SIZE, WIDTH, HEIGHT, DELETED, ORIGIN_ID, EXTRA_INFO, GMT_CREATE, IMAGE_TAGS, MEDIA_TYPE, SOURCE_TYPE, SYNC_STATUS, DESCRIPTION, GMT_MODIFIED, ORIGIN_OWNER_NAME, ORIGIN_GMT_MODIFIED, ORIGIN_ORGANIZATION_NAME};

    public ImageMediaTableDef() {
        super("", "image_media");
    }

    /**
     * Private, so callers get aliased instances only through as() and its cache.
     */
    private ImageMediaTableDef(String schema, String name, String alias) {
        super(schema, name, alias);
    }

    @Override
    public ImageMediaTableDef as(String alias) {
        String key = getNameWithSchema() + "." + alias;
        // For alias "img" the key is this table's name with schema followed by ".img". The lambda
        // creates a new image_media definition carrying that alias.
        return getCache(key, k -> new ImageMediaTableDef("", "image_media", alias));
    }

}
