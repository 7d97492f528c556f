/*
 * MyBatis string handler that stores file paths relative to a local resource directory and returns
 * them as absolute paths. Writes relativize the parameter against basePath. Reads resolve stored
 * relative paths against basePath and pass absolute ones through.
 */
package com.alibaba.muse.infra.util;

import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.StringTypeHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MusePathTypeHandler extends StringTypeHandler {

    private static final Logger log = LoggerFactory.getLogger(MusePathTypeHandler.class);

    public final Path basePath;

    /**
     * The base comes from the muse.resource.local.path system property, default local_resource.
     * toAbsolutePath resolves a relative value against the working directory, e.g. working
     * directory /app gives /app/local_resource.
     */
    public MusePathTypeHandler() {
        String localResourcePath = System.getProperty("muse.resource.local.path", "local_resource");
        basePath = Path.of(localResourcePath).toAbsolutePath();
        System.out.println("basePath: " + basePath);
    }

    @Override
    public void setNonNullParameter(PreparedStatement preparedStatement, int i, String parameter, JdbcType jdbcType) throws SQLException {

        try {
            // With base /app/local_resource, /app/local_resource/model/a.bin is stored as
            // model/a.bin, and a path outside the base becomes one starting with "..".
            parameter = basePath.relativize(Path.of(parameter).toAbsolutePath()).toString();
        } catch (Exception e) {
            log.info("setNonNullParameter error: basePath {}, parameter {}", basePath, parameter);
        }
        super.setNonNullParameter(preparedStatement, i, parameter, jdbcType);
    }

    @Override
    public String getNullableResult(ResultSet rs, String columnName) throws SQLException {
        return processNullablePath(super.getNullableResult(rs, columnName));
    }

    @Override
    public String getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        return processNullablePath(super.getNullableResult(rs, columnIndex));
    }

    @Override
    public String getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        return processNullablePath(super.getNullableResult(cs, columnIndex));
    }

    private String processNullablePath(String data) {
        if (data == null) {
            return null;
        }
        // Absolute values are returned unchanged, including ones that could not be relativized
        // when written.
        if (Path.of(data).isAbsolute()) {
            return data;
        }
        // Relative values are resolved against the base: model/a.bin reads back as
        // /app/local_resource/model/a.bin.
        return basePath.resolve(Path.of(data)).toAbsolutePath().toString();
    }
}
