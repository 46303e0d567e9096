/*
 * All three createStatement overloads first build the real statement on the wrapped connection,
 * then wrap it with the same collector. As a result, every plain statement from one wrapped
 * connection reports into one shared summary map, while statements built elsewhere are not
 * measured.
 */
package ru.obdarix.monitor.statistics.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.jooq.tools.jdbc.DefaultConnection;

import ru.obdarix.monitor.statistics.database.StatisticsCollector;

/**
 * Connection decorator whose plain statements are measured. All other calls, prepareStatement and
 * prepareCall included, go straight to the wrapped connection.
 */
public class ConnectionWrapper extends DefaultConnection {
    /**
     * Not owned here: the same collector instance is handed to each StatementWrapper built below.
     */
    private final StatisticsCollector statisticsCollector;

    /**
     * Package-private, so instances come only from the factory and statement wrappers.
     */
    ConnectionWrapper(Connection connection, StatisticsCollector statisticsCollector) {
        super(connection);
        this.statisticsCollector = statisticsCollector;
    }

    @Override
    public Statement createStatement() throws SQLException {
        // If the delegate throws, no wrapper is built and its SQLException propagates unchanged.
        return new StatementWrapper(getDelegate().createStatement(), statisticsCollector);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return new StatementWrapper(getDelegate().createStatement(resultSetType, resultSetConcurrency),
                statisticsCollector);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        return new StatementWrapper(
                getDelegate().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability),
                statisticsCollector);
    }
}
