/*
 * Runs qsqn.QSQN through MainRunner with each STRATEGY value DFS, IDFS and DAR, over examples/tc
 * in memory and over the filled tables with ON_DISK=true, and checks that an unknown strategy is
 * refused.
 */
package qsqn;

import static org.junit.jupiter.api.Assertions.*;
import static share.MainRunner.*;

import org.junit.jupiter.api.Test;

class QSQNTest {
    @Test
    void eachStrategyGivesTheAnswers() throws Exception {
        for (String s : new String[]{"DFS", "IDFS", "DAR"})
            assertEquals(PATHS, lines(run("qsqn.QSQN", "tc", "STRATEGY=" + s), "path("), s);
    }

    @Test
    void refusesAnUnknownStrategy() throws Exception {
        // XX replaces the STRATEGY line of settings.txt; the output must carry the refusal text.
        assertTrue(run("qsqn.QSQN", "tc", "STRATEGY=XX").contains("Invalid control strategy!"));
    }

    @Test
    void onDiskEachStrategyUnloadsAndGivesTheAnswers() throws Exception {
        for (String s : new String[]{"DFS", "IDFS", "DAR"})
            assertOnDisk(CLOSURE, "tc(", "qsqn.QSQN", "db", "STRATEGY=" + s, "KEPT_TUPLES=70");
    }

    @Test
    void darInMemoryOverTheTablesJoinsNewAnswersWithOlderSubqueries() throws Exception {
        fillTables();
        String out = run("qsqn.QSQN", "mutual", "STRATEGY=DAR", "query.txt=even(a170,Y).");
        assertEquals(EVEN, lines(out, "even(a170,"), out);
    }
}
