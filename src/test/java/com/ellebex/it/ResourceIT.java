/*
 * Drives the command-line client as the admin user to check resources in from files under DIR,
 * check them out again, and inspect the resulting components, versions, descriptors and check-in
 * jobs, comparing the printed text with expected fragments. The helper ci returns a check-in's job
 * ID, which job polls until the job has settled, and versions lists a component's versions by
 * name.
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.fails;
import static com.ellebex.it.Layout.ok;
import static com.ellebex.it.Layout.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Resource check-in (cdb.rsrc.*) through the system plug-in's exporter, from the CLI's disk and from
 * an agent, and the check-in jobs (cdb.cj.*).
 */
public class ResourceIT {

    private static final File DIR = new File(Layout.ROOT, "rsrc-files");

    @BeforeClass
    public static void clean() {
        // Runs once before any test, because the symbolic link creation and the first conf-out
        // check-out both fail if an earlier run left those paths behind.
        ok(run(Layout.ROOT, null, "rm", "-rf", DIR.getPath()));
    }

    /**
     * Writes UTF-8 text to a path relative to DIR, creating parent directories first, and returns
     * that path. Files.write truncates an existing file, so rewriting agent/r.txt replaces its
     * content.
     */
    private static String file(String path, String text) throws IOException {
        File f = new File(DIR, path);
        f.getParentFile().mkdirs();
        return Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Checks in and returns the job ID (cdb.rsrc.ci waits for the job and prints its ID). */
    private static String ci(String src, String dst, String type, String... more) {
        // The fixed words come first and the extra options follow. For more = {-config, true} the
        // array has 9 slots: base fills slots 0 to 6 and the extras land in slots 7 and 8.
        String[] args = new String[7 + more.length];
        String[] base = {"cdb.rsrc.ci", "-src", src, "-dst", dst, "-type", type};
        System.arraycopy(base, 0, args, 0, 7);
        System.arraycopy(more, 0, args, 7, more.length);
        return ok(admin(args)).trim();
    }

    /** The job's details once it has left "in progress". */
    private static String job(String id) {
        String lo;
        // Re-reads the details once per second until Status: in progress is gone, so callers see a
        // settled status such as unchanged, succeeded or cancelled.
        while ((lo = ok(admin("cdb.cj.lo", "-ID", id))).contains("Status: in progress")) {
            Layout.sleep(1000);
        }
        return lo;
    }

    private static String versions(String comp) {
        // Callers look for a |1.1 row to tell whether a second version was created.
        return ok(admin("cdb.c.lv", "-comp", "NM:" + comp));
    }

    @Test
    public void showOptionsOfTheSystemTypes() {
        String file = ok(admin("cdb.rsrc.showopts", "-type", "system#file"));
        assertTrue(file, file.contains("Browser Name: file system") && file.contains("|configTemplate ")
            && file.contains("|include owner ") && !file.contains("add to checkin"));
        String dir = ok(admin("cdb.rsrc.showopts", "-o", "table", "-type", "system#directory"));
        assertTrue(dir, dir.contains("|system#directory    |file system         |system#any     |system#core services|-"));
        // The sink format prints nothing, hence the empty-string comparison.
        assertEquals("", ok(admin("cdb.rsrc.showopts", "-o", "sink", "-type", "system#container")));
    }

    @Test
    public void configFileKeepsItsTokens() throws IOException {
        ci(file("app.conf", "port=:[port]\nname=:[installName]\n"), "/rsrcit-conf", "system#file", "-config", "true");
        String comp = ok(admin("cdb.c.lo", "-ID", "NM:/rsrcit-conf"));
        // The port variable's row must end in the default :[container:port], while installName
        // gets no container reference. (?s) lets .* cross newlines.
        assertTrue(comp, comp.matches("(?s).*\\|port +\\|[^\n]*\\|:\\[container:port\\] .*")
            && !comp.contains(":[container:installName]"));
        File out = new File(DIR, "conf-out");
        assertTrue(ok(admin("cdb.rsrc.co", "-src", "/rsrcit-conf", "-v", "1.0", "-dst", out.getPath()))
            .startsWith("The operation is complete"));
        // Check-out must return the text exactly as it was checked in, with the tokens still
        // unresolved.
        assertEquals("port=:[port]\nname=:[installName]\n", read(out));
        fails(admin("cdb.rsrc.co", "-src", "/rsrcit-conf", "-v", "1.0", "-dst", out.getPath()), "already exists");
    }

    @Test
    public void directoryComesBackWithItsLinkAndDescriptor() throws IOException {
        file("tree/sub/b.txt", "b\n");
        // The link sits beside tree/a.txt with the relative target a.txt. The check-out must
        // recreate it as a link with that same target.
        Files.createSymbolicLink(Paths.get(file("tree/a.txt", "a\n")).resolveSibling("link"), Paths.get("a.txt"));
        ci(new File(DIR, "tree").getPath(), "/rsrcit-tree", "system#directory");
        File out = new File(DIR, "tree-out");
        ok(admin("cdb.rsrc.co", "-src", "/rsrcit-tree", "-v", "1.0", "-dst", out.getPath()));
        assertEquals("b\n", read(new File(out, "sub/b.txt")));
        assertEquals("a.txt", Files.readSymbolicLink(new File(out, "link").toPath()).toString());
        // Descriptor entries carry a root/ prefix, and the link is an entry of its own.
        String gd = ok(admin("cdb.rsrc.gd", "-ID", "NM:/rsrcit-tree"));
        assertTrue(gd, gd.contains("<resourceDescriptor ") && gd.contains("<entry name='root/sub/b.txt'>")
            && gd.contains("<entry name='root/link'>"));
    }

    @Test
    public void sameContentIsRedundantUnlessForced() throws IOException {
        String f = file("same.txt", "same\n");
        ci(f, "/rsrcit-same", "system#file");
        // A second check-in of unchanged content ends as unchanged and creates no version 1.1
        // unless -redun false forces it.
        assertTrue(job(ci(f, "/rsrcit-same", "system#file")).contains("Status: unchanged"));
        assertFalse(versions("/rsrcit-same").contains("|1.1 "));
        ci(f, "/rsrcit-same", "system#file", "-redun", "false");
        assertTrue(versions("/rsrcit-same").contains("|1.1 "));
    }

    @Test
    public void batchCheckIn() throws IOException {
        file("batch/one.txt", "1\n");
        file("batch/d/two.txt", "2\n");
        // Each entry is source|destination|type with optional further fields, and # starts a
        // comment. Sources are named relative to the batch file's directory.
        String batch = file("batch/list",
            "# two entries\none.txt|/rsrcit-b1|system#file\nd|/rsrcit-b2|system#directory||two\n");
        assertEquals("The batch check-in is complete.\n", ok(admin("cdb.rsrc.cib", "-batchfile", batch)));
        String la = ok(admin("cdb.c.la"));
        assertTrue(la, la.contains("|/rsrcit-b1 ") && la.contains("|/rsrcit-b2 "));
        fails(admin("cdb.rsrc.cib", "-batchfile", file("batch/bad", "one.txt|/rsrcit-b3|system#file\none.txt|/x\n")),
            "Error on line 2 of the batch file: The resource type field is missing.");
        String mixed = file("batch/mixed", "one.txt|/rsrcit-b4|system#container\none.txt|/rsrcit-b5|system#file\n");
        // The first entry's type has no exporter. With -haltonerror false the run continues to the
        // second entry and reports 1 errors, while the default run below stops at that first
        // error.
        assertEquals("The batch check-in finished with 1 errors.\n",
            ok(admin("cdb.rsrc.cib", "-batchfile", mixed, "-haltonerror", "false")));
        fails(admin("cdb.rsrc.cib", "-batchfile", mixed), "Stopping the batch check-in because of an error: "
            + "Unable to load the exporter for component type system#container.");
    }

    @Test
    public void agentSourceIsCheckedInAgainAndJobsStop() throws IOException {
        Layout.agentHost("agent-rsrc", "rsrcit-ra", 50);
        String f = file("agent/r.txt", "one\n");
        ci(f, "/rsrcit-ra", "system#file", "-hostID", "NM:rsrcit-ra");
        // With -hostID the source is read on the agent, and the component records the host name
        // before the path.
        assertTrue(ok(admin("cdb.c.lo", "-ID", "NM:/rsrcit-ra")).contains("Source: rsrcit-ra: " + f));
        assertTrue(job(ok(admin("cdb.rsrc.rci", "-ID", "NM:/rsrcit-ra")).trim()).contains("Status: unchanged"));
        // New content makes the next re-check-in succeed and add version 1.1, where the unchanged
        // file gave unchanged.
        file("agent/r.txt", "two\n");
        assertTrue(job(ok(admin("cdb.rsrc.rci", "-ID", "NM:/rsrcit-ra")).trim()).contains("Status: succeeded"));
        assertTrue(versions("/rsrcit-ra").contains("|1.1 "));

        File big = new File(DIR, "agent/big.bin");
        try (RandomAccessFile r = new RandomAccessFile(big, "rw")) {
            // setLength gives a 60,000,000-byte file without writing data. The stop issued right
            // after the re-check-in expects that job not to have finished yet.
            r.setLength(60000000);
        }
        ci(big.getPath(), "/rsrcit-big", "system#file", "-hostID", "NM:rsrcit-ra");
        String id = ok(admin("cdb.rsrc.rci", "-ID", "NM:/rsrcit-big")).trim();
        String stop = ok(admin("cdb.cj.stop", "-ID", id));
        // Stop answers with the job ID on its first line and a cancelled status, and the settled
        // job must still show cancelled.
        assertTrue(stop, stop.startsWith("ID: " + id + "\n") && stop.contains("Status: cancelled"));
        assertTrue(job(id).contains("Status: cancelled"));
    }

    @Test
    public void jobListsAndViews() throws IOException {
        String id = ci(file("jobs.txt", "j\n"), "/rsrcit-jobs", "system#file");
        String la = ok(admin("cdb.cj.la"));
        assertTrue(la, la.contains("|" + id + "  |/rsrcit-jobs        |system#file|succeeded|"));
        String table = ok(admin("cdb.cj.la", "-o", "table"));
        assertTrue(table, table.contains(
            "|" + id + " |/rsrcit-jobs        |1.0    |system#file    |-              |succeeded  |"));
        assertTrue(ok(admin("cdb.cj.la", "-o", "xml"))
            .contains("<id>" + id + "</id>\n<component>/rsrcit-jobs</component>"));
        String lo = ok(admin("cdb.cj.lo", "-ID", id));
        // A check-in from the CLI's disk has no host, which is shown as (none).
        assertTrue(lo, lo.contains("Host: (none)\nComponent: /rsrcit-jobs\nType: system#file\n")
            && lo.endsWith("Status: succeeded\n"));
        fails(admin("cdb.cj.lo", "-ID", "nosuchjob"), "The check-in job nosuchjob was not found.");
        fails(admin("cdb.cj.stop", "-ID", "nosuchjob"), "The check-in job nosuchjob was not found.");
    }

    @Test
    public void mistakesGiveTheProductsErrors() throws IOException {
        String f = file("err.txt", "e\n");
        fails(admin("cdb.rsrc.ci", "-src", f + ".none", "-dst", "/rsrcit-e", "-type", "system#file"),
            "The source " + f + ".none does not exist.");
        fails(admin("cdb.rsrc.ci", "-src", f, "-dst", "/rsrcit-e", "-type", "nosuch#type"),
            "Unable to load the exporter for component type nosuch#type.");
        fails(admin("cdb.rsrc.ci", "-src", f, "-dst", "/rsrcit-e", "-type", "system#file", "-pickerName", "nope"),
            "Component type system#file has no browser named nope.");
        fails(admin("cdb.rsrc.ci", "-src", f, "-dst", "/rsrcit-e", "-type", "system#file", "-hostID", "NM:nosuchhost"),
            "The host nosuchhost does not exist.");
        fails(admin("cdb.rsrc.ci", "-src", file("bad.conf", "h=:[target:x]\n"), "-dst", "/rsrcit-e", "-type",
            "system#file", "-config", "true"), "A variable reference is not valid.");
        ci(f, "/rsrcit-e", "system#file");
        // Once /rsrcit-e holds a file, a directory check-in to the same name is refused because
        // the type must match.
        fails(admin("cdb.rsrc.ci", "-src", DIR.getPath(), "-dst", "/rsrcit-e", "-type", "system#directory"),
            "The resource type directory does not match the type file of the previous version.");
        // Unlike the agent-sourced components, this one came from the CLI's disk, and re-checking
        // it in is refused.
        fails(admin("cdb.rsrc.rci", "-ID", "NM:/rsrcit-e"),
            "The current version of component /rsrcit-e cannot be checked in again.");
        fails(admin("cdb.rsrc.showopts", "-type", "nosuch#type"),
            "Unable to load the exporter for component type nosuch#type.");
        fails(admin("cdb.rsrc.co", "-src", "/rsrcit-e", "-v", "9.0", "-dst", f + ".out"),
            "No object has this name and version.");
    }
}
