/*
 * Both report methods funnel into add, which creates an item's summary on its first report and
 * folds every later time into it. Entries are never removed, so an item's count and sum grow for
 * the collector's whole life. getStatistics takes a sorted snapshot at any point without stopping
 * reporters.
 */
package ru.obdarix.monitor.statistics.database;

import java.util.LongSummaryStatistics;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects reported times in nanoseconds, one summary per item name. One collector serves every
 * wrapped connection, so reports may come from many threads at once.
 */
public class StatisticsCollector {
    private final Map<String, LongSummaryStatistics> statistics = new ConcurrentHashMap<>();

    public void statementExecuted(String statementName, long nanos) {
        add(statementName, nanos);
    }

    /**
     * Reading rows is kept apart from the execution, e.g. the first result of "select_1" is
     * reported under "select_1_result_set_0".
     */
    public void resultSetRead(String statementName, int resultSetNumber, long nanos) {
        add(statementName + "_result_set_" + resultSetNumber, nanos);
    }

    /**
     * A copy of what was collected so far, sorted by item name.
     */
    public Map<String, LongSummaryStatistics> getStatistics() {
        // The TreeMap copies only the references, so the summaries inside are the same objects
        // that add keeps updating.
        return new TreeMap<>(statistics);
    }

    private void add(String itemName, long nanos) {
        // compute runs under the entry's lock, so concurrent reports of one item are all counted.
        statistics.compute(itemName, (name, summary) -> {
            LongSummaryStatistics result = summary == null ? new LongSummaryStatistics() : summary;
            result.accept(nanos);
            return result;
        });
    }
}
