/*
 * Runs prinovex.PRINOVEX through MainRunner, checking recursive answers, negation read after the
 * relation it negates, inequality filtering, the refusal of an unstratified program, the warning
 * for a variable under not, and STRATEGY=DAR over the filled tables.
 */
package prinovex;

import static org.junit.jupiter.api.Assertions.*;
import static share.MainRunner.*;

import org.junit.jupiter.api.Test;

class PRINOVEXTest {
    @Test
    void answersARecursiveProgramUnderIDFS() throws Exception {
        // The prefix path(a, keeps only answers whose first argument is a.
        assertEquals(PATHS, lines(run("prinovex.PRINOVEX", "tc"), "path(a,"));
    }

    @Test
    void evaluatesNegationAfterTheLayerItNegates() throws Exception {
        // cyclic (reach with X == Y) must be complete before not(cyclic(X)) is read
        assertEquals("acyclic(a)\nacyclic(d)", lines(run("prinovex.PRINOVEX", "neg"), "acyclic("));
    }

    @Test
    void filtersWithInequality() throws Exception {
        String out = run("prinovex.PRINOVEX", "neg", "query.txt=unreach(b,Y).");
        assertEquals("unreach(b,a)", lines(out, "unreach("));
    }

    @Test
    void refusesANegationCycleAwayFromTheFirstRule() throws Exception {
        assertTrue(run("prinovex.PRINOVEX", "nonstrat").contains("Sorry! This program is not stratified!"));
    }

    @Test
    void warnsOfAnUnrestrictedVariableUnderNegation() throws Exception {
        // X first appears inside not(...), before node(X) binds it, so the warning must list [X].
        String out = run("prinovex.PRINOVEX", "neg", "rules.txt=p(X) :- not(edge(X,a)), node(X).\nnode(a).\nedge(b,a).\n",
                "query.txt=p(X).");
        assertTrue(out.contains("might not be correctly computed because of the unrestricted variable(s): [X]"), out);
    }

    @Test
    void darInMemoryOverTheTablesJoinsNewAnswersWithOlderSubqueries() throws Exception {
        // fillTables refills only once per test JVM, so a repeat call skips the work.
        fillTables();
        String out = run("prinovex.PRINOVEX", "mutual", "STRATEGY=DAR", "query.txt=even(a170,Y).");
        assertEquals(EVEN, lines(out, "even(a170,"), out);
    }
}
