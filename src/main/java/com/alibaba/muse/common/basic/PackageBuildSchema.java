/*
 * Data holder for one built package's identity, build metadata, environment names and package
 * lists, and maintainer details.
 */
package com.alibaba.muse.common.basic;

import java.util.List;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString; no field is validated, so any may be
 * null.
 */
@Data
public class PackageBuildSchema {
    private String packageName;
    private String packageVersion;
    private String packageBuildId;
    private String packageBuiltAt;
    private String packagePythonVersion;
    private String packageDescription;
    private String packagePlatform;
    private String baseEnvName;
    private String packageEnvName;
    private String packageEnvVersion;
    private List<String> packageEnvRequirements;
    private List<String> packageEnvInstalledPackages;
    private String maintainer;
    private String maintainerEmail;
    private String coverImage;
}
