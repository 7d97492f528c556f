package com.alibaba.muse.infra.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.StringTypeHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MuseUrlTypeHandler extends StringTypeHandler {
    private static final Logger log = LoggerFactory.getLogger(MuseUrlTypeHandler.class);

    public final String minioUrl;

    public MuseUrlTypeHandler() {
        String minioHost = System.getProperty("muse.minio.host", "localhost");
        String minioPort = System.getProperty("muse.minio.address", "9000");
        minioUrl = "http://" + minioHost + ":" + minioPort;
        System.out.println("minioUrl: " + minioUrl);
    }

    @Override
    public void setNonNullParameter(PreparedStatement preparedStatement, int i, String parameter, JdbcType jdbcType) throws SQLException {
        // Stored values are not touched, so the host rewrite happens only when reading.
        super.setNonNullParameter(preparedStatement, i, parameter, jdbcType);
    }

    @Override
    public String getNullableResult(ResultSet rs, String columnName) throws SQLException {
        return processNullableUrl(super.getNullableResult(rs, columnName));
    }

    @Override
    public String getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        return processNullableUrl(super.getNullableResult(rs,columnIndex));
    }

    @Override
    public String getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        return processNullableUrl(super.getNullableResult(cs, columnIndex));
    }

    public String processNullableUrl(String data) {
        if (data == null) {
            return null;
        }
        // The check is a plain substring test anywhere in the value, so a match inside the path or
        // query also triggers a rewrite.
        if(data.contains("localhost") || data.contains("127.0.0.1")){
            // 替换掉 url 的 host 与代码中配置的一致
            try {
                URL url = new URL(data);
                // we just keep the path and query, protocol and host are replaced by the minioUrl config
                String path = url.getPath();
                String query = StringUtils.isEmpty(url.getQuery()) ? "" : "?" + url.getQuery();
                return minioUrl + path + query;
            } catch (MalformedURLException e) {
                // A value that cannot be parsed as a URL is logged and returned as stored.
                log.info("MalformedURLException: " + e.getMessage() + data);
                return data;
            }
        }

        return data;
    }
}
