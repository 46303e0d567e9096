/*
 * Wraps each JDBC connection in a ConnectionWrapper that receives this factory's single injected
 * StatisticsCollector.
 */
package ru.obdarix.monitor.statistics.jdbc;

import java.sql.Connection;

import org.springframework.beans.factory.annotation.Autowired;

import ru.obdarix.monitor.statistics.database.StatisticsCollector;

public class ConnectionWrapperFactory {

    /**
     * Stays null unless Spring injects it, so wrapConnection would then pass null.
     */
    @Autowired
    private StatisticsCollector statisticsCollector;

    public Connection wrapConnection(Connection connection) {
        return new ConnectionWrapper(connection, statisticsCollector);
    }
}
