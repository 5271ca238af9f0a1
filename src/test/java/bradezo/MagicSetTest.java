package bradezo;

import static org.junit.jupiter.api.Assertions.*;
import static share.MainRunner.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MagicSetTest {
    @BeforeAll
    static void rows() throws Exception {
        fillTables();
    }

    @Test
    void answersFromTheTables() throws Exception {
        assertEquals(CLOSURE, lines(run("bradezo.MagicSet", "db"), "tc("));
    }

    @Test
    void evaluatesMutuallyRecursivePredicatesInComponentOrder() throws Exception {
        // p's component must be complete before odd/even's, which must be complete before the query
        assertEquals(ODD, lines(run("bradezo.MagicSet", "mutual"), "odd("));
    }

    @Test
    void onDiskUnloadsAndGivesTheAnswers() throws Exception {
        assertOnDisk(ODD, "odd(", "bradezo.MagicSet", "mutual", "KEPT_TUPLES=70");
    }
}
