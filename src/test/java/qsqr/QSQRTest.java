/*
 * Runs qsqr.QSQR through MainRunner on examples/tc, nat and db, checking answers and printed tuple
 * counts, the TERM_DEPTH cut on nested terms, rules whose recursive clause comes first, and
 * unloading with KEPT_TUPLES=70.
 */
package qsqr;

import static org.junit.jupiter.api.Assertions.*;
import static share.MainRunner.*;

import org.junit.jupiter.api.Test;

class QSQRTest {
    @Test
    void answersAQueryWithAConstant() throws Exception {
        String out = run("qsqr.QSQR", "tc");
        assertEquals(PATHS, lines(out, "path("));
        assertTrue(out.contains("FOUND 3 TUPLES."), out);
    }

    @Test
    void answersAGroundQueryYesOrNo() throws Exception {
        // A ground query has no variables, so the count is 1 when the fact holds and 0 when it
        // does not.
        assertTrue(run("qsqr.QSQR", "tc", "query.txt=path(a,d).").contains("FOUND 1 TUPLE"));
        assertTrue(run("qsqr.QSQR", "tc", "query.txt=path(d,a).").contains("FOUND 0 TUPLE"));
    }

    @Test
    void stopsFunctionSymbolsAtTermDepth() throws Exception {
        String out = run("qsqr.QSQR", "nat", "TERM_DEPTH=3");
        // With TERM_DEPTH=3 the expected answers stop at three s(...) around zero.
        assertEquals("nat(s(s(s(zero))))\nnat(s(s(zero)))\nnat(s(zero))\nnat(zero)", lines(out, "nat("));
    }

    @Test
    void keepsIteratingWhileAnEarlierClauseAddedAnswers() throws Exception {
        // The recursive clause comes first, so answers added by the later edge clause must start
        // another round of the first.
        String left = "rules.txt=path(X,Y) :- path(X,Z), edge(Z,Y).\npath(X,Y) :- edge(X,Y).\nedge(a,b).\nedge(b,c).\nedge(c,d).\nedge(d,b).";
        assertEquals(PATHS, lines(run("qsqr.QSQR", "tc", left), "path("));
        assertEquals(PATHS, lines(run("qsqr.QSQR", "tc", left, "ON_DISK=true"), "path("));
    }

    @Test
    void aMoreGeneralAnswerIsNewAndSubgoalsBeyondTermDepthAreDropped() throws Exception {
        // p(g(c)) is expected: link(f(a),f(Z)) gives p(f(Z)), more general than p(f(a)), which
        // then joins link(f(c),g(c)) with Z = c.
        String out = run("qsqr.QSQR", "nat", "rules.txt=p(X) :- p(Y), link(Y,X).\np(f(a)).\np(f(b)).\nlink(f(a),f(Z)).\nlink(f(c),g(c)).", "query.txt=p(X).");
        assertTrue(out.contains("p(g(c))"), out);
        // With TERM_DEPTH=1 the subgoal q(s(s(X))) is deeper than allowed, so no answer is
        // expected.
        out = run("qsqr.QSQR", "nat", "rules.txt=p(X) :- q(s(s(X))).\nq(Y) :- r(Y).\nr(s(s(a))).", "query.txt=p(X).", "TERM_DEPTH=1");
        assertTrue(out.contains("FOUND 0 TUPLE."), out);
    }

    @Test
    void onDiskUnloadsRelationsAndDropsItsTables() throws Exception {
        assertOnDisk(CLOSURE, "tc(", "qsqr.QSQR", "db", "KEPT_TUPLES=70");
    }
}
