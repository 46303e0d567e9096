/*
 * Each test gets a fresh Spring context holding one collector, a raw H2 connection with a users
 * table, and one wrapped statement. Tests drive that statement and compare item names with their
 * counts. Because the collector bean is new per test, counts never carry over.
 */
package ru.obdarix.monitor.statistics.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import ru.obdarix.monitor.statistics.database.StatisticsCollector;

/**
 * Jobs of the wrappers on an H2 in-memory database, joined through a Spring context as an
 * application joins them.
 */
class StatementWrapperTest {
    private static final String INSERT = "INSERT INTO users VALUES (1, 'Ann')";

    private AnnotationConfigApplicationContext context;
    private Connection connection;
    private Statement statement;

    @BeforeEach
    void setUp() throws Exception {
        context = new AnnotationConfigApplicationContext(StatisticsCollector.class, ConnectionWrapperFactory.class);
        Connection raw = DriverManager.getConnection("jdbc:h2:mem:test");
        // The table is created on the raw connection before wrapping, so its creation is not
        // collected and each test starts with an empty map.
        raw.createStatement().execute("CREATE TABLE users (id INT, name VARCHAR(50))");
        connection = context.getBean(ConnectionWrapperFactory.class).wrapConnection(raw);
        statement = connection.createStatement();
    }

    @AfterEach
    void tearDown() throws Exception {
        // Closing the connection ends the in-memory database, so the next setUp can create users
        // again.
        connection.close();
        context.close();
    }

    /**
     * Each collected item's name with its count.
     */
    private Map<String, Long> counts() {
        Map<String, Long> counts = new TreeMap<>();
        context.getBean(StatisticsCollector.class).getStatistics()
                .forEach((name, summary) -> counts.put(name, summary.getCount()));
        return counts;
    }

    @Test
    void directExecutionIsReportedUnderItsSqlName() throws Exception {
        statement.executeUpdate(INSERT);
        assertEquals(Map.of("insert_into_users_values_1_ann", 1L), counts());
    }

    @Test
    void queryAndEachRowReadAreReported() throws Exception {
        statement.executeUpdate(INSERT);
        ResultSet resultSet = statement.executeQuery("SELECT * FROM users");
        // One row exists, so next runs twice, true then false, and both calls are reported.
        while (resultSet.next()) {
        }
        assertEquals(Map.of("insert_into_users_values_1_ann", 1L, "select_from_users", 1L,
                "select_from_users_result_set_0", 2L), counts());
    }

    @Test
    void batchIsNamedBySizeAndClearBatchEmptiesIt() throws Exception {
        for (int i = 0; i < 3; i++) {
            statement.addBatch(INSERT);
        }
        statement.executeBatch();
        // A batch is reported once, under a name built from its size.
        assertEquals(Map.of("batch_with_3_queries", 1L), counts());

        statement.addBatch(INSERT);
        statement.clearBatch();
        statement.addBatch("DELETE FROM users");
        // clearBatch dropped the pending insert, so this batch holds only the delete. A one-query
        // batch is expected under that query's own name.
        statement.executeBatch();
        assertEquals(Map.of("batch_with_3_queries", 1L, "delete_from_users", 1L), counts());
    }

    @Test
    void eachBatchIsNamedByItsOwnQueries() throws Exception {
        statement.executeUpdate(INSERT);
        // Three batches of two, run through both executeBatch and executeLargeBatch, land in one
        // item with count 3. This shows the batch list is emptied after each run.
        for (int chunk = 0; chunk < 3; chunk++) {
            statement.addBatch(INSERT);
            statement.addBatch(INSERT);
            if (chunk == 0) {
                statement.executeBatch();
            } else {
                statement.executeLargeBatch();
            }
        }
        assertEquals(Map.of("insert_into_users_values_1_ann", 1L, "batch_with_2_queries", 3L), counts());
    }

    @Test
    void eachGetResultSetCallTakesTheNextNumber() throws Exception {
        statement.execute("SELECT * FROM users");
        // Each getResultSet call is expected to take the next number, so these two next calls
        // count once each under result_set_0 and result_set_1.
        statement.getResultSet().next();
        statement.getResultSet().next();
        statement.getMoreResults();
        // With no further result, null is passed through rather than wrapped.
        assertNull(statement.getResultSet());
        assertEquals(Map.of("select_from_users", 1L, "select_from_users_result_set_0", 1L,
                "select_from_users_result_set_1", 1L), counts());
    }

    @Test
    void statementOfTheStatementsConnectionIsMeasured() throws Exception {
        statement.getConnection().createStatement().executeUpdate(INSERT);
        assertEquals(Map.of("insert_into_users_values_1_ann", 1L), counts());
    }

    @Test
    void rejectedSqlPassesItsExceptionAndReportsNothing() {
        assertThrows(SQLSyntaxErrorException.class, () -> statement.executeQuery("SELECT * FROM missing"));
        // The failed query leaves no entry at all, neither its time nor an empty summary.
        assertEquals(Map.of(), counts());
    }
}
