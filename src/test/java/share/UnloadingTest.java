/*
 * Checks disk unloading under qsqn.QSQN with each of the TIME_STAMP, RELATION_SIZE and EXTENSIONAL
 * settings, that a SQL NULL read by qsqr.QSQR comes out as the constant null, and that
 * KEPT_TUPLES=5 is refused.
 */
package share;

import static org.junit.jupiter.api.Assertions.*;
import static share.MainRunner.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.Test;

class UnloadingTest {
    @Test
    void eachUnloadingOrderGivesTheAnswersAndLeavesNoTempTable() throws Exception {
        // Changes apply in order, so in the TIME_STAMP round the later TIME_STAMP=true overrides
        // the earlier false.
        for (String order : new String[]{"TIME_STAMP", "RELATION_SIZE", "EXTENSIONAL"})
            assertOnDisk(CLOSURE, "tc(", "qsqn.QSQN", "db", "STRATEGY=DFS", "KEPT_TUPLES=70", "TIME_STAMP=false", order + "=true");
    }

    @Test
    void aNullColumnIsReadAsTheConstantNull() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "datalog", "datalog"); Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE IF NOT EXISTS nulls (X varchar(350), Y varchar(350))");
            // The table may survive an earlier run, so old rows go before the single (a, NULL) row
            // is inserted.
            st.executeUpdate("DELETE FROM nulls");
            PreparedStatement ins = c.prepareStatement("INSERT INTO nulls VALUES (?, ?)");
            ins.setString(1, "a");
            ins.setNull(2, Types.VARCHAR);
            ins.executeUpdate();
        }
        String out = run("qsqr.QSQR", "tc", "rules.txt=q(X,Y) :- nulls(X,Y).", "query.txt=q(a,Y).");
        assertEquals("q(a,null)", lines(out, "q(a,"), out);
    }

    @Test
    void tooFewKeptTuplesIsRefused() throws Exception {
        fillTables();
        assertTrue(run("qsqr.QSQR", "db", "ON_DISK=true", "KEPT_TUPLES=5").contains("There is not enough memory to run!"));
    }
}
