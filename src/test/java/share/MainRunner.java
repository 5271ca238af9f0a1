package share;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Runs a main as a user does: its own JVM, started in a fresh folder that holds examples/settings.txt
 * and a copy of an examples/ test folder. Each "KEY=value" replaces that settings line, and
 * "rules.txt=..." or "query.txt=..." replaces that file of the test folder.
 */
public class MainRunner {
    static final String URL = "jdbc:mysql://localhost:3306/jqsqn_tre";
    private static boolean tablesFilled = false;
    /** path(a,Y) over examples/tc. */
    public static final String PATHS = "path(a,b)\npath(a,c)\npath(a,d)";
    /** tc(a170,Y) over examples/db: a171 to a181. */
    public static final String CLOSURE = chain("tc", 171, 1);
    /** odd(a170,Y) over examples/mutual: a171, a173, ..., a181. */
    public static final String ODD = chain("odd", 171, 2);
    /** even(a170,Y) over examples/mutual: a172, a174, ..., a180. */
    public static final String EVEN = chain("even", 172, 2);

    private static String chain(String pred, int first, int step) {
        StringBuilder sb = new StringBuilder();
        for (int i = first; i <= 181; i += step) sb.append(sb.length() > 0 ? "\n" : "").append(pred + "(a170,a" + i + ")");
        return sb.toString();
    }

    public static String run(String main, String folder, String... changes) throws Exception {
        Path examples = Paths.get("examples").toAbsolutePath();
        Path dir = Files.createTempDirectory("run");
        Path test = Files.createDirectories(dir.resolve(folder));
        for (String f : new String[]{"rules.txt", "query.txt"})
            Files.copy(examples.resolve(folder).resolve(f), test.resolve(f));
        String settings = Files.readString(examples.resolve("settings.txt")).replace("TEST_FOLDER=tc", "TEST_FOLDER=" + folder);
        for (String c : changes) {
            String key = c.substring(0, c.indexOf('='));
            if (key.endsWith(".txt"))
                Files.writeString(test.resolve(key), c.substring(key.length() + 1), StandardCharsets.UTF_8);
            else
                settings = settings.replaceAll("(?m)^" + key + "=.*$", java.util.regex.Matcher.quoteReplacement(c));
        }
        Files.writeString(dir.resolve("settings.txt"), settings);
        Path target = examples.getParent().resolve("target");
        String cp = target.resolve("classes") + File.pathSeparator + target.resolve("dependency") + File.separator + "*";
        Process p = new ProcessBuilder("java", "-cp", cp, main).directory(dir.toFile())
                .redirectErrorStream(true).start();
        if (!p.waitFor(300, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError(main + " did not finish");
        }
        return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The lines of the output that start with prefix, sorted, one per line. */
    public static String lines(String out, String prefix) {
        java.util.TreeSet<String> found = new java.util.TreeSet<>();
        for (String l : out.split("\\R"))
            if (l.startsWith(prefix)) found.add(l.trim());
        return String.join("\n", found);
    }

    /**
     * Runs main with ON_DISK=true over the filled tables and asserts the answers, that tuples were
     * written to disk and that no temp_ table is left.
     */
    public static void assertOnDisk(String expected, String prefix, String main, String folder, String... changes) throws Exception {
        fillTables();
        String[] all = Arrays.copyOf(changes, changes.length + 1);
        all[changes.length] = "ON_DISK=true";
        String out = run(main, folder, all);
        String what = main + " " + String.join(" ", changes) + "\n" + out;
        assertEquals(expected, lines(out, prefix), what);
        assertTrue(written(out) > 0, what);
        assertEquals(0, tempTables(), what);
    }

    /** The count printed after "The number of tuples written to disk:". */
    private static int written(String out) {
        String l = lines(out, "The number of tuples written to disk");
        return Integer.parseInt(l.substring(l.indexOf(':') + 1).trim());
    }

    /** Empties the three tables and refills them with share.addDataBase, once per test JVM. */
    public static void fillTables() throws Exception {
        if (tablesFilled) return;
        try (Connection c = DriverManager.getConnection(URL, "datalog", "datalog"); Statement st = c.createStatement()) {
            for (String t : new String[]{"3_t1_b", "3_t2_b", "3_t3_b"}) st.executeUpdate("DELETE FROM " + t);
        }
        if (!run("share.addDataBase", "db").contains("Done!")) throw new AssertionError("addDataBase failed");
        tablesFilled = true;
    }

    public static int count(String sql, String param) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "datalog", "datalog");
             PreparedStatement st = c.prepareStatement(sql)) {
            st.setString(1, param);
            ResultSet r = st.executeQuery();
            r.next();
            return r.getInt(1);
        }
    }

    private static int tempTables() throws Exception {
        return count("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='jqsqn_tre' AND table_name LIKE ?", "temp%");
    }
}
