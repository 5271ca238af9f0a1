package share;

import static org.junit.jupiter.api.Assertions.*;
import static share.MainRunner.*;

import org.junit.jupiter.api.Test;

class UnloadingTest {
    @Test
    void eachUnloadingOrderGivesTheAnswersAndLeavesNoTempTable() throws Exception {
        for (String order : new String[]{"TIME_STAMP", "RELATION_SIZE", "EXTENSIONAL"})
            assertOnDisk(CLOSURE, "tc(", "qsqn.QSQN", "db", "STRATEGY=DFS", "KEPT_TUPLES=70", "TIME_STAMP=false", order + "=true");
    }

    @Test
    void tooFewKeptTuplesIsRefused() throws Exception {
        fillTables();
        assertTrue(run("qsqr.QSQR", "db", "ON_DISK=true", "KEPT_TUPLES=5").contains("There is not enough memory to run!"));
    }
}
