/*
 * Checks name building on mixed case, punctuation and both line-break styles.
 */
package ru.obdarix.monitor.statistics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ItemUtilTest {

    @Test
    void mixedCasePunctuationAndLineBreaksBecomeSingleUnderscores() {
        assertEquals("select_id_name_from_users", ItemUtil.prepareStatementName("SELECT id, Name\n FROM users;"));
        // The leading spaces and parenthesis merge into one run that the trim step removes.
        assertEquals("delete_from_t_where_x_2", ItemUtil.prepareStatementName("  (DELETE FROM t\r\nWHERE x = 2)"));
    }
}
