/*
 * Runs landetra.QSQNTRE through MainRunner, checking the path answers of examples/tc for all four
 * STRATEGY and MEMORIZING_TYPE pairs, and the tc answers from the filled tables with ON_DISK=true
 * for each strategy.
 */
package landetra;

import static org.junit.jupiter.api.Assertions.*;
import static share.MainRunner.*;

import org.junit.jupiter.api.Test;

class QSQNTRETest {
    @Test
    void eachStrategyAndMemorizingTypeGivesTheAnswers() throws Exception {
        for (String s : new String[]{"DFS", "IDFS"})
            for (String t : new String[]{"true", "false"})
                assertEquals(PATHS, lines(run("landetra.QSQNTRE", "tc", "STRATEGY=" + s, "MEMORIZING_TYPE=" + t), "path("), s + t);
    }

    @Test
    void onDiskEachStrategyUnloadsAndGivesTheAnswers() throws Exception {
        for (String s : new String[]{"DFS", "IDFS"})
            assertOnDisk(CLOSURE, "tc(", "landetra.QSQNTRE", "db", "STRATEGY=" + s, "KEPT_TUPLES=150");
    }
}
