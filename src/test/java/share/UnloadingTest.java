package share;

import static org.junit.jupiter.api.Assertions.*;
import static share.MainRunner.*;

import org.junit.jupiter.api.Test;

class UnloadingTest {
    @Test
    void eachUnloadingOrderGivesTheAnswersAndLeavesNoTempTable() throws Exception {
        fillTables();
        for (String order : new String[]{"TIME_STAMP", "RELATION_SIZE", "EXTENSIONAL"}) {
            String out = run("qsqn.QSQN", "db", "STRATEGY=DFS", "ON_DISK=true", "KEPT_TUPLES=70",
                    "TIME_STAMP=false", order + "=true");
            assertEquals(CLOSURE, lines(out, "tc("), order);
            assertTrue(written(out) > 0, order);
            assertEquals(0, tempTables(), order);
        }
    }

    @Test
    void tooFewKeptTuplesIsRefused() throws Exception {
        fillTables();
        assertTrue(run("qsqr.QSQR", "db", "ON_DISK=true", "KEPT_TUPLES=5").contains("There is not enough memory to run!"));
    }
}
