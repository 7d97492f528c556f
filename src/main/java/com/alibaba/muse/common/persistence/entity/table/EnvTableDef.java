/*
 * Maps the env table into MyBatis-Flex query columns covering an environment's build, platform,
 * Python version, requirements and installed packages. ENV is the instance normally used in
 * queries, and as() yields aliased instances that keep the same table name.
 */
package com.alibaba.muse.common.persistence.entity.table;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;

public class EnvTableDef extends TableDef {

    public static final EnvTableDef ENV = new EnvTableDef();

    public final QueryColumn ID = new QueryColumn(this, "id");

    public final QueryColumn FROM = new QueryColumn(this, "from");

    public final QueryColumn NAME = new QueryColumn(this, "name");

    public final QueryColumn PATH = new QueryColumn(this, "path");

    public final QueryColumn AUTHOR = new QueryColumn(this, "author");

    public final QueryColumn BUILD_ID = new QueryColumn(this, "build_id");

    public final QueryColumn DELETED = new QueryColumn(this, "deleted");

    public final QueryColumn VERSION = new QueryColumn(this, "version");

    public final QueryColumn PLATFORM = new QueryColumn(this, "platform");

    public final QueryColumn GMT_CREATE = new QueryColumn(this, "gmt_create");

    public final QueryColumn COVER_IMAGE = new QueryColumn(this, "cover_image");

    public final QueryColumn DESCRIPTION = new QueryColumn(this, "description");

    public final QueryColumn GMT_MODIFIED = new QueryColumn(this, "gmt_modified");

    public final QueryColumn REQUIREMENTS = new QueryColumn(this, "requirements");

    public final QueryColumn PYTHON_VERSION = new QueryColumn(this, "python_version");

    public final QueryColumn PACKAGE_VERSION_ID = new QueryColumn(this, "package_version_id");

    public final QueryColumn INSTALLED_PACKAGES = new QueryColumn(this, "installed_packages");

    public final QueryColumn ALL_COLUMNS = new QueryColumn(this, "*");

    /**
     * Holds all seventeen named columns in their declared order. Since instance fields initialize
     * top to bottom, this array must come after every column it references.
     */
    public final QueryColumn[] DEFAULT_COLUMNS = new QueryColumn[]{ID, FROM, NAME, PATH, AUTHOR, BUILD_ID, DELETED, VERSION, PLATFORM, GMT_CREATE, COVER_IMAGE, DESCRIPTION, GMT_MODIFIED, REQUIREMENTS, PYTHON_VERSION, PACKAGE_VERSION_ID, INSTALLED_PACKAGES};

    public EnvTableDef() {
        // The public constructor always gives the unaliased env table. That is why ENV can serve
        // as a shared default.
        super("", "env");
    }

    /**
     * Called only from as(), which makes it the sole way to get an env definition carrying an
     * alias.
     */
    private EnvTableDef(String schema, String name, String alias) {
        super(schema, name, alias);
    }

    @Override
    public EnvTableDef as(String alias) {
        String key = getNameWithSchema() + "." + alias;
        // The lambda ignores k and captures alias, so the entry under this key is an env
        // definition with that alias. A second ENV.as("e") produces the same key as the first.
        return getCache(key, k -> new EnvTableDef("", "env", alias));
    }

}
