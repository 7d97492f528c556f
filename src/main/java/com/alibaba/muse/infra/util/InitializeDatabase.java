package com.alibaba.muse.infra.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Brings a SQLite database up to date before Spring starts, with plain JDBC.
 */
public class InitializeDatabase {

    /**
     * Runs the classpath script on the database file and hands its JDBC URL to Spring as the system
     * property muse.datasource.url, which spring.datasource.url reads. The script must be safe to
     * run on every start.
     *
     * @param db           path of the SQLite file
     * @param classpathSql absolute classpath of the script, e.g. /sql/update.sql
     */
    public static void execSql(String db, String classpathSql) {
        String url = "jdbc:sqlite:" + db;
        try (InputStream script = InitializeDatabase.class.getResourceAsStream(classpathSql);
             Connection connection = DriverManager.getConnection(url);
             Statement statement = connection.createStatement()) {
            // sqlite-jdbc passes a plain statement to sqlite3_exec, which runs every statement of
            // the script in turn, trigger bodies included.
            statement.executeUpdate(new String(script.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | SQLException e) {
            throw new IllegalStateException("cannot initialize database " + db, e);
        }
        System.setProperty("muse.datasource.url", url);
    }
}
