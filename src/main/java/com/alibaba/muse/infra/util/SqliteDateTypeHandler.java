/*
 * Maps java.util.Date to local wall-clock text for MyBatis in the JVM's default zone.
 * setNonNullParameter formats with WRITE. The three getNullableResult overloads read the column as
 * a string and pass it to parse, which accepts the looser READ form. A written value reads back as
 * the same millisecond as long as the default zone does not change between the write and the read.
 */
package com.alibaba.muse.infra.util;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.Date;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * Stores dates as local-time text "yyyy-MM-dd HH:mm:ss.SSS", the form of the schema's
 * datetime('now','localtime') defaults plus milliseconds, so text and SQL comparisons agree. Reads
 * that text with or without a fraction.
 */
public class SqliteDateTypeHandler extends BaseTypeHandler<Date> {

    /**
     * Always exactly three fraction digits, so 5 ms past a second is written as .005 and every
     * stored value has the same width and sorts in time order as text.
     */
    private static final DateTimeFormatter WRITE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * The fraction is optional and, when present, follows a decimal point with up to nine digits,
     * so a bare seconds value and one ending in .123 both parse.
     */
    private static final DateTimeFormatter READ = new DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd HH:mm:ss")
            .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
            .toFormatter();

    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, Date parameter, JdbcType jdbcType) throws SQLException {
        // getTime rather than toInstant, which java.sql.Date does not support.
        ps.setString(i, LocalDateTime.ofInstant(Instant.ofEpochMilli(parameter.getTime()), ZoneId.systemDefault()).format(WRITE));
    }

    @Override
    public Date getNullableResult(ResultSet rs, String columnName) throws SQLException {
        return parse(rs.getString(columnName));
    }

    @Override
    public Date getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        return parse(rs.getString(columnIndex));
    }

    @Override
    public Date getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        return parse(cs.getString(columnIndex));
    }

    private Date parse(String value) throws SQLException {
        if (value == null || value.isBlank()) {
            return null;
        }
        value = value.trim();
        try {
            // Date.from keeps only milliseconds, so extra digits such as .1234567 are cut to .123.
            return Date.from(LocalDateTime.parse(value, READ).atZone(ZoneId.systemDefault()).toInstant());
        } catch (RuntimeException e) {
            throw new SQLException("cannot read date value: " + value, e);
        }
    }
}
