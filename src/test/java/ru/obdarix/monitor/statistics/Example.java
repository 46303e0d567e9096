/*
 * Runs the whole flow once. The Spring context creates the shared collector and the factory, and
 * the factory wraps a raw H2 connection. Three statements then create a table, insert rows in a
 * batch and read them back. Finally the collected summaries are printed in name order.
 */
package ru.obdarix.monitor.statistics;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import ru.obdarix.monitor.statistics.database.StatisticsCollector;
import ru.obdarix.monitor.statistics.jdbc.ConnectionWrapperFactory;

/**
 * The host application's part: declares the two beans, wraps an H2 in-memory connection, works
 * through it and prints what was collected.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Try-with-resources closes in reverse order, so the connection is closed before the
        // context that holds the collector.
        try (AnnotationConfigApplicationContext context =
                new AnnotationConfigApplicationContext(StatisticsCollector.class, ConnectionWrapperFactory.class);
                Connection connection = context.getBean(ConnectionWrapperFactory.class)
                        .wrapConnection(DriverManager.getConnection("jdbc:h2:mem:example"))) {
            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate("CREATE TABLE users (id INT PRIMARY KEY, name VARCHAR(50))");
            }
            try (Statement statement = connection.createStatement()) {
                statement.addBatch("INSERT INTO users VALUES (1, 'Ann')");
                statement.addBatch("INSERT INTO users VALUES (2, 'Bob')");
                statement.addBatch("INSERT INTO users VALUES (3, 'Eve')");
                // The test suite expects this batch to be reported once as batch_with_3_queries
                // rather than under the SQL text of its inserts.
                statement.executeBatch();
            }
            try (Statement statement = connection.createStatement();
                    ResultSet resultSet = statement.executeQuery("SELECT id, name FROM users ORDER BY id")) {
                // Reading three rows calls next four times, so the result_set_0 item shows count
                // 4.
                while (resultSet.next()) {
                    System.out.println(resultSet.getInt("id") + " " + resultSet.getString("name"));
                }
            }
            context.getBean(StatisticsCollector.class).getStatistics().forEach((name, summary) ->
                    System.out.println(name + ": count " + summary.getCount() + ", total " + summary.getSum() + " ns"));
        }
    }
}
