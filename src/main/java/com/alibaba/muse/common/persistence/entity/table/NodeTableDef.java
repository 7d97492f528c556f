/*
 * Maps the node table into MyBatis-Flex query columns. A node row stores its inputs, outputs,
 * argument order, extra info and images, together with its group's id, name, cover and description
 * and its package's name, version id and version name. NODE is the instance used by default, and
 * as() gives aliased instances so node can be joined to itself or to other tables.
 */
package com.alibaba.muse.common.persistence.entity.table;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;

public class NodeTableDef extends TableDef {

    public static final NodeTableDef NODE = new NodeTableDef();

    /**
     * Each column is constructed after the superclass constructor has set the table name. Every
     * instance, including each aliased one, owns its own columns bound to itself.
     */
    public final QueryColumn ID = new QueryColumn(this, "id");
    public final QueryColumn NAME = new QueryColumn(this, "name");
    public final QueryColumn TYPE = new QueryColumn(this, "type");
    public final QueryColumn INPUTS = new QueryColumn(this, "inputs");
    public final QueryColumn DELETED = new QueryColumn(this, "deleted");
    /**
     * Group fields sit on the node row itself, next to the group id, so a query can read group
     * name, cover and description without joining another table.
     */
    public final QueryColumn GROUP_ID = new QueryColumn(this, "group_id");
    public final QueryColumn OUTPUTS = new QueryColumn(this, "outputs");
    public final QueryColumn FAVORITE = new QueryColumn(this, "favorite");
    public final QueryColumn ARGS_ORDER = new QueryColumn(this, "args_order");
    public final QueryColumn EXTRA_INFO = new QueryColumn(this, "extra_info");
    public final QueryColumn GMT_CREATE = new QueryColumn(this, "gmt_create");
    public final QueryColumn GROUP_NAME = new QueryColumn(this, "group_name");
    public final QueryColumn COVER_IMAGE = new QueryColumn(this, "cover_image");
    public final QueryColumn DESCRIPTION = new QueryColumn(this, "description");
    public final QueryColumn GMT_MODIFIED = new QueryColumn(this, "gmt_modified");
    public final QueryColumn PACKAGE_NAME = new QueryColumn(this, "package_name");
    public final QueryColumn GROUP_COVER_IMAGE = new QueryColumn(this, "group_cover_image");
    public final QueryColumn GROUP_DESCRIPTION = new QueryColumn(this, "group_description");
    /**
     * The package version id is stored together with the package name and version name, so these
     * three describe the node's package on the same row.
     */
    public final QueryColumn PACKAGE_VERSION_ID = new QueryColumn(this, "package_version_id");
    public final QueryColumn DESCRIPTION_IMAGES = new QueryColumn(this, "description_images");
    public final QueryColumn PACKAGE_VERSION_NAME = new QueryColumn(this, "package_version_name");

    /**
     * The "*" column represents all columns of node at once.
     */
    public final QueryColumn ALL_COLUMNS = new QueryColumn(this, "*");

    /**
     * Holds all twenty-one named columns in declaration order, leaving out ALL_COLUMNS. It must
     * stay below them so none of the entries is null.
     */
    public final QueryColumn[] DEFAULT_COLUMNS = new QueryColumn[]{ID, NAME, TYPE, INPUTS, DELETED, GROUP_ID, OUTPUTS, FAVORITE, ARGS_ORDER, EXTRA_INFO, GMT_CREATE, GROUP_NAME, COVER_IMAGE, DESCRIPTION, GMT_MODIFIED, PACKAGE_NAME, GROUP_COVER_IMAGE, GROUP_DESCRIPTION, PACKAGE_VERSION_ID, DESCRIPTION_IMAGES, PACKAGE_VERSION_NAME};

    public NodeTableDef() {
        super("", "node");
    }

    private NodeTableDef(String schema, String name, String alias) {
        super(schema, name, alias);
    }

    @Override
    public NodeTableDef as(String alias) {
        String key = getNameWithSchema() + "." + alias;
        // The lambda reuses the node table name and adds the given alias. For alias "n" the key is
        // this table's name with schema followed by ".n".
        return getCache(key, k -> new NodeTableDef("", "node", alias));
    }

}
