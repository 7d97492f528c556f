/*
 * Validates node package version names of the form x.y.z and compares two of them numerically,
 * part by part. compareVersion runs each input through the validator first.
 */
package com.alibaba.muse.infra.util;

public class PackageVersionUtil {

    /**
     * 检查包版本号是否符合要求
     * @param versionName 版本号
     */
    public static String checkNodePkgVersionName(String versionName) {
        String errorMessage = "节点包版本名称必须为x.y.z的形式, 如0.0.1";
        if (versionName == null || versionName.isEmpty()) {
            throw new RuntimeException(errorMessage);
        }
        // Every "-preview" occurrence is removed before checking, so 1.2.3-preview passes and is
        // returned as 1.2.3.
        versionName = versionName.replaceAll("-preview", "");
        String[] versionNameArr = versionName.split("\\.");
        if (versionNameArr.length != 3) {
            throw new RuntimeException(errorMessage);
        }
        // x, y, z 必须是数字
        for (String versionNamePart : versionNameArr) {
            // Each part must be digits only, so 1.a.3 and -1.2.3 throw, while leading zeros such
            // as 01 pass.
            if (!versionNamePart.matches("\\d+")) {
                throw new RuntimeException(errorMessage);
            }
        }
        return versionName;
    }

    /**
     * 比较两个版本号, 只比较X.Y.Z的形式
     *
     * @param version1 版本号
     * @param version2 版本号
     * @return 0: 版本相同 1: version1 > version2 -1: version1 < version2
     */
    public static int compareVersion(String version1, String version2) {
        // Validation also strips -preview, so 1.2.3-preview and 1.2.3 compare as equal. An invalid
        // input throws RuntimeException, and a part beyond int range makes parseInt throw
        // NumberFormatException.
        version1 = checkNodePkgVersionName(version1);
        version2 = checkNodePkgVersionName(version2);

        String[] v1Parts = version1.split("\\.");
        String[] v2Parts = version2.split("\\.");

        // 比较主版本号
        int major1 = Integer.parseInt(v1Parts[0]);
        int major2 = Integer.parseInt(v2Parts[0]);
        if (major1 != major2) {
            // Parts compare as numbers, not as text: 0.10.0 is greater than 0.9.0 because 10 > 9.
            return Integer.compare(major1, major2);
        }

        // 比较次版本号
        int minor1 = Integer.parseInt(v1Parts[1]);
        int minor2 = Integer.parseInt(v2Parts[1]);
        if (minor1 != minor2) {
            return Integer.compare(minor1, minor2);
        }

        // 比较修订号
        int patch1 = Integer.parseInt(v1Parts[2]);
        int patch2 = Integer.parseInt(v2Parts[2]);
        return Integer.compare(patch1, patch2);
    }
}
