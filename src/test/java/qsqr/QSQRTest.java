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
        assertTrue(run("qsqr.QSQR", "tc", "query.txt=path(a,d).").contains("FOUND 1 TUPLE"));
        assertTrue(run("qsqr.QSQR", "tc", "query.txt=path(d,a).").contains("FOUND 0 TUPLE"));
    }

    @Test
    void stopsFunctionSymbolsAtTermDepth() throws Exception {
        String out = run("qsqr.QSQR", "nat", "TERM_DEPTH=3");
        assertEquals("nat(s(s(s(zero))))\nnat(s(s(zero)))\nnat(s(zero))\nnat(zero)", lines(out, "nat("));
    }

    @Test
    void onDiskUnloadsRelationsAndDropsItsTables() throws Exception {
        assertOnDisk(CLOSURE, "tc(", "qsqr.QSQR", "db", "KEPT_TUPLES=70");
    }
}
