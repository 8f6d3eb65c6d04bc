/*
 * Runs the project's command-line tools in child JVMs on the test class path and checks their exit
 * codes, output and written files. The tools cover password escaping and hashing, native-to-ASCII
 * conversion, running a command with logging, delayed restart of an agent script, the JUnit 3
 * report runner and a few main methods. run feeds stdin, closes it, reads stdout and stderr
 * merged, and waits up to a minute for exit. Files the tools use live in a TemporaryFolder that is
 * fresh for each test.
 */
package com.ellebex.rolloutexpress;

import static org.junit.Assert.*;

import com.ellebex.util.string.PasswordEscape;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The administration tools that need no installation or database, each run through its main in a child JVM. */
public class AdminToolsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Exit code and the merged stdout and stderr of one child run.
     */
    record Run(int code, String out) { }

    static Run run(String stdin, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path")));
        // args follow the class path on the java command line, so they may begin with JVM options
        // before the class name, as delayedAppRestart does.
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Stdin is written and closed before the output is read, so a tool that reads to end of
        // input does not wait forever.
        p.getOutputStream().write(stdin.getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A child still alive after 60 seconds fails this assertion before exitValue is reached.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return new Run(p.exitValue(), out);
    }

    @Test public void passwordTools() throws Exception {
        // The escape tool reads a password with a non-ASCII letter from stdin. Its trimmed output
        // must decode back to that password.
        Run r = run("s3cr\u00e9t\n", "com.ellebex.util.string.PasswordEscape");
        assertEquals(0, r.code);
        assertEquals("s3cr\u00e9t", PasswordEscape.decodePassword(r.out.trim()));
        // One extra argument makes the tool exit with 1.
        assertEquals(1, run("x\n", "com.ellebex.util.string.PasswordEscape", "extra").code);

        String gen = "com.ellebex.rolloutexpress.systemmodel.userdb.GenerateHashedPassword";
        // The hash printed for user admin with password admin must match the one next to 'admin'
        // in the seed SQL, which is read as ISO-8859-1.
        r = run("admin\n", gen, "-u", "admin");
        assertEquals(0, r.code);
        String seed = new String(getClass().getResourceAsStream("/rdbms/postgressql/rox_create_data.sql").readAllBytes(),
            StandardCharsets.ISO_8859_1);
        assertTrue(r.out, seed.contains("'admin', '" + r.out.trim() + "'"));
        // A 33-character password exits with 1. Giving the user without -u and with empty input
        // exits with 255.
        assertEquals(1, run("123456789012345678901234567890123\n", gen, "-u", "admin").code);
        assertEquals(255, run("", gen, "admin").code);
    }

    @Test public void native2Ascii() throws Exception {
        File utf8 = tmp.newFile(), utf16 = tmp.newFile(), out = tmp.newFile();
        Files.write(utf8.toPath(), "k=caf\u00e9 \u20ac\n".getBytes(StandardCharsets.UTF_8));
        // The second file begins with a UTF-16LE byte-order mark, and its Chinese character must
        // still come out correctly.
        Files.write(utf16.toPath(), "\ufeffk=\u4e2d\n".getBytes(StandardCharsets.UTF_16LE));
        String n2a = "com.ellebex.util.unicode.Native2Ascii";
        assertEquals(0, run("", n2a, utf8.getPath(), out.getPath()).code);
        // The e with an accent stays as one Latin-1 byte, while the euro sign becomes a
        // backslash-u escape.
        assertEquals("k=caf\u00e9 \\u20ac\n", Files.readString(out.toPath(), StandardCharsets.ISO_8859_1));
        assertEquals(0, run("", n2a, utf16.getPath(), out.getPath()).code);
        assertEquals("k=\\u4e2d\n", Files.readString(out.toPath(), StandardCharsets.ISO_8859_1));
        // A missing input file makes the tool exit with 1.
        assertEquals(1, run("", n2a, new File(tmp.getRoot(), "missing").getPath(), out.getPath()).code);
    }

    @Test public void runMainLogsFailedCommand() throws Exception {
        File log = new File(tmp.getRoot(), "run.log"), cfg = tmp.newFile("log.xml");
        // The log4j configuration sends error-level messages as simple lines to run.log in the
        // temp folder.
        Files.writeString(cfg.toPath(), "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
            + "<appender name=\"f\" class=\"org.apache.log4j.FileAppender\"><param name=\"File\" value=\"" + log
            + "\"/><layout class=\"org.apache.log4j.SimpleLayout\"/></appender>"
            + "<root><priority value=\"error\"/><appender-ref ref=\"f\"/></root></log4j:configuration>");
        String rm = "com.ellebex.util.executor.RunMain";
        // -lc names that configuration, -ld is given 0, and the shell command prints then exits 3.
        // The tool still exits 0 and logs the exit code and the output.
        Run r = run("", rm, "-lc", cfg.getPath(), "-ld", "0", "-cmd", "/bin/sh", "-c", "echo out-text; exit 3");
        assertEquals(0, r.code);
        String logged = Files.readString(log.toPath());
        assertTrue(logged, logged.contains("exit code 3") && logged.contains("out-text"));
        // Without -cmd, with or without -ld, a command that succeeds gives exit 0.
        assertEquals(0, run("", rm, "/bin/true").code);
        assertEquals(0, run("", rm, "-ld", "0", "/bin/true").code);
        // -cmd with nothing after it exits 1 and reports the missing command.
        r = run("", rm, "-cmd");
        assertEquals(1, r.code);
        assertTrue(r.out, r.out.contains("Missing command"));
    }

    @Test public void delayedAppRestart() throws Exception {
        File got = new File(tmp.getRoot(), "args"), script = tmp.newFile("cr_agent");
        // The script named cr_agent only writes the arguments it was given into the file args.
        Files.writeString(script.toPath(), "#!/bin/sh\necho \"$@\" > " + got + "\n");
        script.setExecutable(true);
        long t0 = System.nanoTime();
        Run r = run("", "com.ellebex.rolloutexpress.node.upgrade.DelayedAppRestartTool", "2", script.getPath());
        assertEquals(0, r.code);
        // The first argument, 2, must hold the tool back at least 2,000,000,000 ns, which is two
        // seconds, before it returns.
        assertTrue(System.nanoTime() - t0 >= 2_000_000_000L);
        // The script must have been called with exactly "restart noprompt".
        assertEquals("restart noprompt\n", Files.readString(got.toPath()));
        // Without the script path, the tool exits with 1.
        assertEquals(1, run("", "com.ellebex.rolloutexpress.node.upgrade.DelayedAppRestartTool", "2").code);
        // a failed restart keeps its log, with both streams and the status, though stdout ends first
        File logs = tmp.newFolder();
        Files.writeString(script.toPath(), "#!/bin/sh\necho out-text\nexec >&-\nsleep 1\necho err-text >&2\nexit 3\n");
        // java.io.tmpdir points at a fresh folder, and the restart log is found there by its
        // CR_restart prefix. The tool exits 0 even though the script exits 3.
        assertEquals(0, run("", "-Djava.io.tmpdir=" + logs, "com.ellebex.rolloutexpress.node.upgrade.DelayedAppRestartTool", "0",
            script.getPath()).code);
        String log = Files.readString(logs.listFiles((d, n) -> n.startsWith("CR_restart"))[0].toPath());
        assertTrue(log, log.contains("out-text") && log.contains("err-text") && log.contains("Restart completed with status: 3"));
    }

    /** A JUnit 3 test class for util.junit.TestRunner; nested, so Surefire does not run it itself. */
    public static class Sample extends junit.framework.TestCase {
        public void testPasses() { }
        public void testFails() { fail("expected failure"); }
    }

    @Test public void testRunnerWritesReport() throws Exception {
        String cls = Sample.class.getName();
        // The runner takes the class name and a report folder. One failing test makes it exit 1,
        // and it writes TEST-<class>.txt there.
        Run r = run("", "com.ellebex.util.junit.TestRunner", cls, tmp.getRoot().getPath());
        assertEquals(1, r.code);
        String report = Files.readString(new File(tmp.getRoot(), "TEST-" + cls + ".txt").toPath());
        assertTrue(report, report.contains("Tests run: 2, Failures: 1, Errors: 0") && report.contains("expected failure"));
    }

    @Test public void debugMains() throws Exception {
        Run r = run("", "com.ellebex.rolloutexpress.net.transport.RoxAddress", "localhost", "1131");
        assertEquals(0, r.code);
        assertTrue(r.out, r.out.contains("Address:127.0.0.1:1131") && r.out.contains("ip num:2130706433"));
        // Without the port argument, the address tool exits with 1.
        assertEquals(1, run("", "com.ellebex.rolloutexpress.net.transport.RoxAddress", "localhost").code);
        assertEquals(0, run("", "com.ellebex.rolloutexpress.net.NetMessageCode").code);
        r = run("", "com.ellebex.rolloutexpress.ui.net.UINetMessage");
        assertEquals(0, r.code);
        assertTrue(r.out, r.out.contains("In Maine"));
    }
}
