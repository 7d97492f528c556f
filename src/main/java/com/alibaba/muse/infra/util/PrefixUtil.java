/*
 * Fixed name prefixes for the kinds of stored items: node packages, models, images, logs and
 * downloads.
 */
package com.alibaba.muse.infra.util;

public class PrefixUtil {

    public static final String NODE_PACKAGE_PREFIX = "node_package";

    public static final String MODEL_PREFIX = "model";

    public static final String IMAGE_PREFIX = "image";

    public static final String LOG_PREFIX = "log";

    public static final String DOWNLOAD_PREFIX = "download";

}
