/*
 * Checks that running the schema script a second time on an existing SQLite file keeps the tables
 * and their rows. A workflow row is inserted between the two runs. After the second run
 * resource_lib must hold exactly that one entry, typed MUSE_WORKFLOW and sourced LOCAL. Since
 * execSql points muse.datasource.url at the file, the test restores the earlier value afterwards.
 */
package com.alibaba.muse.persistence;

import com.alibaba.muse.infra.util.InitializeDatabase;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A second start runs the schema script again on the same file, as main() does.
 */
class DatabaseRestartTest {

    @Test
    void secondStartKeepsTablesAndRows(@TempDir Path dir) throws Exception {
        String db = dir.resolve("desktop.sqlite").toString();
        // Saved so the finally block can put the shared property back.
        String url = System.getProperty("muse.datasource.url");
        try {
            // The first run creates the schema in the empty temporary file.
            InitializeDatabase.execSql(db, "/sql/update.sql");
            try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db);
                 Statement statement = connection.createStatement()) {
                // Only the name is given; every other column keeps its default.
                statement.executeUpdate("INSERT INTO workflow (name) VALUES ('kept')");
            }
            // The second run must leave the existing tables and rows in place.
            InitializeDatabase.execSql(db, "/sql/update.sql");
            // execSql sets the datasource property to the JDBC url of the file it ran against.
            assertEquals("jdbc:sqlite:" + db, System.getProperty("muse.datasource.url"));
            try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db);
                 Statement statement = connection.createStatement();
                 ResultSet rows = statement.executeQuery("SELECT name, resource_type, entity_source FROM resource_lib")) {
                // The file is new, so exactly one resource_lib row must exist, and it comes from
                // the workflow.
                assertTrue(rows.next());
                assertEquals("kept", rows.getString(1));
                assertEquals("MUSE_WORKFLOW", rows.getString(2));
                assertEquals("LOCAL", rows.getString(3));
                assertFalse(rows.next());
            }
        } finally {
            // the shared test context reads this property when it starts
            if (url == null) {
                // Cleared rather than set, because System.setProperty rejects a null value.
                System.clearProperty("muse.datasource.url");
            } else {
                System.setProperty("muse.datasource.url", url);
            }
        }
    }
}
