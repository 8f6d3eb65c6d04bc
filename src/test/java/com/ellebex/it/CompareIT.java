/*
 * Checks comparison settings and the jobs run from them through the admin client. The first test
 * builds settings between two new hosts, checks the duplicate-name and missing-host errors,
 * categorizes them and runs two jobs through job. It then deletes the settings, after which
 * lookups and new jobs fail. The second test starts a pausing plan on an agent host and, while
 * that run is listed, expects deleting settings to be refused; after the run is stopped, the same
 * delete succeeds.
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.fails;
import static com.ellebex.it.Layout.ok;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** Comparison settings (cmp.ds.*) and jobs (cmp.dj.*) through cr_cli: style mm. */
public class CompareIT {

    /**
     * Adds a host of type system#crhost and returns the add output, which callers here ignore.
     */
    private static String host(String name) {
        return ok(admin("hdb.h.add", "-name", name, "-tID", "NM:system#crhost"));
    }

    /** Starts a job of the settings and follows it to its end; returns the job ID and its events. */
    private static String[] job(String settings) {
        // cmp.dj.add prints the new job's ID; cmp.dj.lo on that ID gives the event text the tests
        // inspect.
        String id = ok(admin("cmp.dj.add", "-ID", settings)).trim();
        return new String[] {id, ok(admin("cmp.dj.lo", "-ID", id))};
    }

    @Test
    public void repositoryToRepositorySettingsAndJob() {
        host("cmp-m1");
        host("cmp-m2");
        // -tout 1:30 is read as hours and minutes, so the view shows 1h30m.
        String add = ok(admin("cmp.ds.add", "-name", "cmp-mm", "-style", "mm", "-level", "host", "-scope", "host",
            "-srchID", "NM:cmp-m1", "-dsthID", "NM:cmp-m2", "-tout", "1:30"));
        assertTrue(add, add.contains("Style: mm\nLevel: host\nScope: host\n") && add.contains("Timeout (seconds): 1h30m"));
        // Only the name repeats an existing one, so the duplicate check is what fails.
        fails(admin("cmp.ds.add", "-name", "cmp-mm", "-style", "mm", "-level", "host", "-scope", "host",
            "-srchID", "NM:cmp-m1", "-dsthID", "NM:cmp-m2", "-tout", "1"), "A comparison named cmp-mm already exists.");
        // Without -srchID no settings are made, and the message asks for the source host.
        fails(admin("cmp.ds.add", "-name", "cmp-bad", "-style", "mm", "-level", "host", "-scope", "host", "-tout", "1"),
            "A source host must be given for the comparison.");
        assertTrue(ok(admin("cmp.ds.mod", "-ID", "NM:cmp-mm", "-desc", "changed")).contains("Description: changed"));
        ok(admin("cat.add", "-name", "cmp-cat", "-desc", "c"));
        ok(admin("cmp.ds.sc", "-ID", "NM:cmp-mm", "-catIDs", "NM:cmp-cat"));
        String la = ok(admin("cmp.ds.la", "-o", "xml", "-cat", "NM:cmp-cat"));
        // The modify raised the version to 1.1, and the list filtered by the new category shows it
        // with the changed description.
        assertTrue(la, la.contains("<name>cmp-mm</name>\n<version>1.1</version>\n<description>changed</description>"));

        String[] j = job("NM:cmp-mm");
        assertTrue(j[1], j[1].contains("Started: Comparison started for:") && j[1].endsWith("Comparison complete\n"));
        String[] k = job("NM:cmp-mm");
        // -max 1000 keeps both jobs of this test inside the listing.
        String jobs = ok(admin("cmp.dj.la", "-o", "xml", "-max", "1000"));
        for (String id : new String[] {j[0], k[0]}) {
            assertTrue(jobs, jobs.contains("<id>" + id + "</id>\n<settings>cmp-mm</settings>"));
        }
        // Both jobs have ended by now, so none is listed as running.
        assertFalse(jobs, jobs.contains("<running>true</running>"));
        assertTrue(ok(admin("cmp.dj.la")).contains("|" + k[0] + " "));
        // The delete of a finished job prints false, the only word checked here.
        assertTrue(ok(admin("cmp.dj.del", "-ID", j[0])).contains("false"));

        ok(admin("cmp.ds.del", "-ID", "NM:cmp-mm"));
        fails(admin("cmp.ds.lo", "-ID", "NM:cmp-mm"), "Unable to get the comparison settings.");
        fails(admin("cmp.dj.add", "-ID", "NM:cmp-mm"), "Unable to get the comparison settings.");
    }

    /** While a plan run holds the server's lock, deleting settings is refused and deletes nothing. */
    @Test
    public void settingsDeleteRefusedWhileAPlanRuns() throws IOException {
        Layout.agentHost("cmp-ra", "cmp-ra", 160);
        // Looks up the run that pe.h.prep started on the new host, found by the ID: line of its
        // output.
        ok(admin("pe.p.lo", "-ID", Web.find(ok(admin("pe.h.prep", "-tar", "NM:cmp-ra")), "ID: (\\S+)")));
        // The plan's single step pauses for 60 seconds, long enough to keep the run going while
        // the delete is tried.
        Path plan = Files.write(Files.createTempFile("cmp", ".xml"), ("<executionPlan xmlns='http://www.sun.com/schema/SPS'"
            + " name='cmp-wait' path='/'><simpleSteps><pause delaySecs='60'/></simpleSteps></executionPlan>").getBytes());
        ok(admin("pdb.p.ci", "-path", plan.toString()));
        ok(admin("cmp.ds.add", "-name", "cmp-del", "-style", "mm", "-level", "host", "-scope", "host",
            "-srchID", "NM:cmp-ra", "-dsthID", "NM:cmp-ra", "-tout", "1"));
        String run = Web.find(ok(admin("pe.p.run", "-PID", "NM:/cmp-wait", "-tar", "H:NM:cmp-ra", "-pto", "10", "-nto", "2")),
            "ID: (\\S+)");
        // a run is listed once it has started, inside the lock
        while (!ok(admin("pe.p.la", "-plan", "cmp-wait")).contains(run)) {
            Layout.sleep(1000);
        }
        // The message is matched only up to the settings name.
        fails(admin("cmp.ds.del", "-ID", "NM:cmp-del"), "Unable to delete the comparison ");
        // Once the run is stopped and looked up, the same delete goes through.
        ok(admin("pe.p.stop", "-ID", run));
        ok(admin("pe.p.lo", "-ID", run));
        ok(admin("cmp.ds.del", "-ID", "NM:cmp-del"));
    }
}
