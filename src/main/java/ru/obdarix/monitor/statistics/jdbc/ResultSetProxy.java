/*
 * Wraps one result set and times each next call with System.nanoTime, which measures elapsed time
 * independent of wall-clock changes. The delta is reported under the owning statement's name and
 * this result's number, both fixed at construction.
 */
package ru.obdarix.monitor.statistics.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jooq.tools.jdbc.DefaultResultSet;

import ru.obdarix.monitor.statistics.database.StatisticsCollector;

/**
 * Result set decorator that times each move to the next row and reports it under the statement's
 * name and the result's number. All other calls go straight to the wrapped result set.
 */
public class ResultSetProxy extends DefaultResultSet {
    private final String statementName;
    private final int resultSetNumber;
    private final StatisticsCollector statisticsCollector;

    /**
     * Package-private, so instances come only from statement wrappers.
     */
    ResultSetProxy(ResultSet resultSet, String statementName, int resultSetNumber,
            StatisticsCollector statisticsCollector) {
        super(resultSet);
        this.statementName = statementName;
        this.resultSetNumber = resultSetNumber;
        this.statisticsCollector = statisticsCollector;
    }

    @Override
    public boolean next() throws SQLException {
        // If the wrapped call throws, nothing is reported and the exception propagates unchanged.
        long startNanos = System.nanoTime();
        boolean hasRow = super.next();
        long stopNanos = System.nanoTime();
        // Reported even when hasRow is false, so a loop over N rows makes N+1 reports; for
        // example, one row gives count 2, as the test expects.
        statisticsCollector.resultSetRead(statementName, resultSetNumber, stopNanos - startNanos);
        return hasRow;
    }
}
