/*
 * Checks share.addDataBase: after fillTables each of the three tables holds 60 rows, with sample
 * links such as a180 to a181, and the server's message appears when the tables are missing or the
 * password is wrong.
 */
package share;

import static org.junit.jupiter.api.Assertions.*;
import static share.MainRunner.*;

import org.junit.jupiter.api.Test;

class addDataBaseTest {
    @Test
    void fillsTheThreeTablesWithAChain() throws Exception {
        fillTables();
        for (String t : new String[]{"3_t1_b", "3_t2_b", "3_t3_b"})
            assertEquals(60, count("SELECT COUNT(*) FROM " + t + " WHERE X <> ?", ""), t);
        assertEquals(1, count("SELECT COUNT(*) FROM 3_t3_b WHERE X = 'a180' AND Y = ?", "a181"));
        assertEquals(1, count("SELECT COUNT(*) FROM 3_t2_b WHERE X = 'a2' AND Y = ?", "a3"));
    }

    @Test
    void printsTheServersMessageWhenTheTablesAreMissing() throws Exception {
        assertTrue(run("share.addDataBase", "db", "DATABASE=jqsqn_empty").contains("Table 'jqsqn_empty.3_t1_b' doesn't exist"));
    }

    @Test
    void printsTheServersRefusalOfAWrongPassword() throws Exception {
        assertTrue(run("share.addDataBase", "db", "PASSWORD=wrong").contains("Access denied for user 'datalog'@'localhost'"));
    }
}
