/*
 * Derives collector item names from SQL text. Literal values stay in the name, so only statements
 * that differ in case, spacing or punctuation share one entry.
 */
package ru.obdarix.monitor.statistics.item;

import java.util.Locale;

/**
 * Turns SQL text into item names for the collector.
 */
public final class ItemUtil {

    private ItemUtil() {
    }

    /**
     * Lower-cases the SQL and turns each run of characters other than letters a-z and digits into
     * one underscore, without one at either end, e.g. "SELECT id, Name\n FROM users;" gives
     * "select_id_name_from_users".
     */
    public static String prepareStatementName(String sql) {
        String name = sql.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        return name.replaceAll("^_|_$", "");
    }
}
