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
    void aSplitRuleGetsAPredicateOfItsOwn() throws Exception {
        // u(a3) does not hold; the split p rule must not read u's supplementary relation
        String rules = "rules.txt=p(X,Y) :- u(X), 3_t3_b(X,Y).\nu(X) :- e(X,Z), g(Z).\ne(X,Y) :- 3_t1_b(X,Y).\ne(a3,a3).\ng(X) :- 3_t3_b(Y,X).";
        assertTrue(run("bradezo.MagicSet", "db", rules, "query.txt=p(a3,Y).").contains("FOUND 0 TUPLE."));
    }

    @Test
    void onDiskUnloadsAndGivesTheAnswers() throws Exception {
        assertOnDisk(ODD, "odd(", "bradezo.MagicSet", "mutual", "KEPT_TUPLES=70");
    }
}
