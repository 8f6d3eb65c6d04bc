/*
 * Prepares one agent host, installs two components on it with a plan, and lets the tests read what
 * that single run left behind. install starts the server, empties the working directory W, starts
 * an agent for host ic-h1 and prepares it. It then checks in components ic-c1 and ic-c2 and plan
 * ic-p, adds a mail rule, binds an SMTP sink on port 25, and runs the plan, which must complete.
 * The tests then check the installed components, the mail caught by sSink, and compares against
 * the files under D. stop removes the rule and closes the sink.
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.fails;
import static com.ellebex.it.Layout.ok;
import static com.ellebex.it.Layout.run;
import static com.ellebex.it.UserDBIT.has;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import smtp.SmtpSink;

/**
 * What a plan installs on a prepared agent: installed components (cdb.ic.*), the mail a rule sends when the
 * plan run has finished, and the compares that read the installed host (cmp.* styles mi and ii).
 */
public class InstalledIT {

    /**
     * Recreated world-writable in install, since the component's shell step and the compares write
     * files under it.
     */
    private static final File W = new File(Layout.ROOT, "ic-w");
    /**
     * Install path of ic-c1, and the source directory of the compares.
     */
    private static final String D = W + "/inst";
    /**
     * Filled with the element name and the object name; callers add further attributes and close
     * the tag themselves.
     */
    private static final String HEAD = "<?xml version='1.0'?><%s xmlns='http://www.sun.com/schema/SPS' name='%s' path='/'";
    /**
     * Stays null until a bind succeeds, which is why stop checks it.
     */
    private static SmtpSink sSink;

    @BeforeClass
    public static void install() throws Exception {
        Layout.startServer();
        ok(run(Layout.ROOT, null, "rm", "-rf", W.getPath()));
        ok(run(Layout.ROOT, null, "mkdir", "-m", "777", W.getPath()));
        // Offset 140 gives this class agent ports of its own.
        Layout.agentHost("ic-ra", "ic-h1", 140);
        // pe.h.prep prints a run ID, and follow prints that run's log, which must not mention a
        // failure.
        assertFalse(follow(Web.find(ok(admin("pe.h.prep", "-tar", "NM:ic-h1")), "ID: (\\S+)")).contains("failed"));

        // The shell step writes b=:[greet], and the compare at 227 expects b=hi, so the token is
        // replaced by greet's default; the snapshot records D recursively after that step.
        ci("cdb.c.ci", String.format(HEAD, "component", "ic-c1") + " installPath='" + D + "'><varList><var name='greet'"
            + " default='hi'/></varList><installList><installSteps name='default'><execNative><shell cmd='/bin/sh -c'>"
            + "mkdir -p " + D + "; printf 'a=1\\nb=:[greet]\\n' > " + D + "/c1.properties; echo one > " + D + "/c1.txt"
            + "</shell></execNative><createSnapshot blockName='snap'/></installSteps></installList><uninstallList>"
            + "<uninstallSteps name='default'/></uninstallList><snapshotList><snapshot name='snap'><capture><addFile path='"
            + D + "' recursive='true'/></capture></snapshot></snapshotList></component>");
        // ic-c2 only records a dependency named base on the installed ic-c1, which lod and ldo
        // show later.
        ci("cdb.c.ci", String.format(HEAD, "component", "ic-c2") + " installPath='" + W + "'><installList><installSteps"
            + " name='default'><createDependency name='base'><installedComponent name='ic-c1' path='/'/></createDependency>"
            + "</installSteps></installList><uninstallList><uninstallSteps name='default'/></uninstallList></component>");
        // ic-c1 is installed before ic-c2, whose dependency step names the installed ic-c1.
        String plan = ci("pdb.p.ci", String.format(HEAD, "executionPlan", "ic-p") + "><simpleSteps><install blockName="
            + "'default'><component name='ic-c1' path='/'/></install><install blockName='default'><component name='ic-c2'"
            + " path='/'/></install></simpleSteps></executionPlan>");

        // The rule is added before the run, so the end of this plan run triggers its mail.
        ok(admin("rule.add", "-n", "icdone", "-tf", "planEndNormal", "-ea", "icdone@x.example"));
        // Retries every 2 s; the assertion fails once i reaches 60, so the wait is about two
        // minutes at most.
        for (int i = 0; sSink == null; i++) {
            try {
                sSink = new SmtpSink(25);
            } catch (BindException e) {
                // another test run's stand-in holds the port for a while
                assertTrue(e.toString(), i < 60);
                Layout.sleep(2000);
            }
        }
        // The -tar value H:NM:ic-h1 targets the host by name; the printed run ID is captured for
        // follow.
        String run = Web.find(ok(admin("pe.p.run", "-PID", plan, "-tar", "H:NM:ic-h1", "-pto", "10", "-nto", "2",
            "-comp", "+,+", "-vs", "+,+")), "ID: (\\S+)");
        String lo = follow(run);
        assertTrue(lo, lo.endsWith("Plan complete\n") && !lo.contains("failed"));
    }

    @AfterClass
    public static void stop() throws IOException {
        // Its exit status is not checked, so a missing rule does not fail the teardown.
        admin("rule.del", "-ID", "NM:icdone");
        if (sSink != null) {
            sSink.close();
        }
    }

    @Test
    public void installedComponentsByHostAndComponentWithDependencies() {
        String c1 = ok(admin("cdb.ic.lbc", "-comp", "NM:/ic-c1"));
        // The trailing "\n" keeps a longer path, such as D + "2", from matching.
        has(c1, "Current Host: ic-h1", "Install Path: " + D + "\n", "|default ");
        String ic1 = Web.find(c1, "Installed Component ID: (\\S+)");
        String ic2 = Web.find(ok(admin("cdb.ic.lbc", "-comp", "NM:/ic-c2")), "Installed Component ID: (\\S+)");
        has(ok(admin("cdb.ic.lbh", "-o", "table", "-host", "NM:ic-h1")), "|" + ic1 + " |ic-c1 ", "|" + ic2 + " |ic-c2 ");
        has(ok(admin("cdb.ic.la", "-o", "xml", "-IDs", ic1 + "," + ic2)), "<id>" + ic1 + "</id>\n<component>ic-c1",
            "<id>" + ic2 + "</id>\n<component>ic-c2");
        // ic1's dependants show the base dependency held by ic2.
        has(ok(admin("cdb.ic.lod", "-ID", ic1)), "|base ", ic1 + "  |" + ic2);
        has(ok(admin("cdb.ic.lod", "-o", "deep", "-ID", ic1)), "ic-c2");
        has(ok(admin("cdb.ic.ldo", "-o", "xml", "-ID", ic2)), "base", ic1);
        // ic1 depends on nothing, so its table is empty.
        has(ok(admin("cdb.ic.ldo", "-ID", ic1)), "<Table is empty>");
        // The variable is listed under $root$ with its default hi.
        has(ok(admin("cdb.ic.vs.lo", "-ID", ic1)), "|$root$:greet             |hi ");
    }

    @Test
    public void ruleMailsWhenThePlanRunHasFinished() throws InterruptedException {
        // take waits up to 60 s for each message and returns null when none arrives; mails to
        // other addresses are skipped.
        for (String m; (m = sSink.take(60000)) != null; ) {
            // The newlines on both sides make this match a whole To header line.
            if (m.contains("\nTo: icdone@x.example\n")) {
                has(m, "Subject: ", "Plan ic-p completed at ");
                return;
            }
        }
        throw new AssertionError("no mail after the plan run");
    }

    @Test
    public void compareRepositoryToInstalledAndInstalledToInstalled() throws IOException {
        ok(admin("cmp.ds.add", "-name", "ic-mi", "-style", "mi", "-level", "file", "-scope", "component",
            "-dsthID", "NM:ic-h1", "-cRef", "ic-c1", "-tout", "1"));
        // The files are as the install left them, so this first compare finds no difference.
        String same = job("NM:ic-mi");
        assertTrue(same, same.endsWith("Comparison complete\n") && !same.contains("Difference:"));
        // Only a changes: the install wrote 1, so exactly one difference is expected, source "1"
        // against destination "2", while b=hi still matches.
        write("inst/c1.properties", "a=2\nb=hi\n");
        has(job("NM:ic-mi"), "Difference: ic-h1:/ic-c1:" + D + "/c1.properties\n a differs: source is \"1\","
            + " destination is \"2\"", "Progress: 100%\n", "Comparison complete");

        // the prepare mini-plan (run on both sides) changes the destination, the cleanup removes the change
        String i2 = W + "/inst2";
        // Copied after the change at 227, so c1.properties is the same on both sides.
        ok(run(W, null, "cp", "-r", D, i2));
        write("prep.xml", "<prepare><execNative><shell cmd='/bin/sh -c'>echo two > " + i2 + "/c1.txt</shell></execNative>"
            + "</prepare>");
        // The cleanup deletes the file that the prepare step wrote.
        write("clean.xml", "<cleanup><execNative><exec cmd='/bin/rm'><arg value='-f'/><arg value='" + i2
            + "/c1.txt'/></exec></execNative></cleanup>");
        ok(admin("cmp.ds.add", "-name", "ic-ii", "-style", "ii", "-level", "file", "-srchID", "NM:ic-h1", "-dsthID",
            "NM:ic-h1", "-srcdir", D, "-dstdir", i2, "-tout", "1", "-usePlans", "true", "-srcP", W + "/prep.xml", "-srcC",
            W + "/clean.xml"));
        String ii = job("NM:ic-ii");
        has(ii, "Difference: /c1.txt\n text file differences", "Comparison complete");
        // c1.properties is not reported, and c1.txt no longer exists once the job is done, so the
        // cleanup ran.
        assertFalse(ii, ii.contains("c1.properties") || new File(i2, "c1.txt").exists());
    }

    @Test
    public void mistakesGiveTheProductsErrors() {
        fails(admin("cdb.ic.lbh", "-host", "NM:ic-none"), "The host ic-none does not exist.");
        fails(admin("cdb.ic.lbc", "-comp", "NM:/ic-none"), "No object has this name.");
        fails(admin("cdb.ic.lod"), "Required input parameters are missing.");
        // -ID and -IDs together count as too many inputs.
        fails(admin("cdb.ic.ldo", "-ID", "1-2-3", "-IDs", "1-2-3"), "Too many input parameters were given.");
        fails(admin("cdb.ic.vs.lo", "-ID", "1-2-3"), "No object has this ID.");
        fails(admin("cmp.ds.add", "-name", "ic-bad", "-style", "mi", "-level", "file", "-scope", "component",
            "-dsthID", "NM:ic-h1", "-cRef", "ic-none", "-tout", "1"), "No component matches.");
        // With scope host, the arguments given here are refused as a combination.
        fails(admin("cmp.ds.add", "-name", "ic-bad", "-style", "mi", "-level", "file", "-scope", "host",
            "-dsthID", "NM:ic-h1", "-srcdir", D, "-tout", "1"), "The arguments are not valid for this comparison.");
        fails(admin("cmp.ds.add", "-name", "ic-bad", "-style", "ii", "-level", "file", "-srchID", "NM:ic-h1",
            "-dsthID", "NM:ic-h1", "-tout", "1"), "A directory must be given for the comparison.");
        ok(admin("hdb.h.add", "-name", "ic-h2", "-tID", "NM:system#crhost"));
        // The settings are accepted although ic-h2 has no agent; the missing agent is only
        // reported when a job is created at 262.
        ok(admin("cmp.ds.add", "-name", "ic-ii2", "-style", "ii", "-level", "dir", "-srchID", "NM:ic-h2",
            "-dsthID", "NM:ic-h1", "-srcdir", D, "-dstdir", D, "-tout", "1"));
        fails(admin("cmp.dj.add", "-ID", "NM:ic-ii2"), "Host ic-h2 has no remote agent.");
    }

    private static String job(String settings) {
        // cmp.dj.add prints the new job's ID; the log that lo returns is expected to already end
        // with the job's completion.
        return ok(admin("cmp.dj.lo", "-ID", ok(admin("cmp.dj.add", "-ID", settings)).trim()));
    }

    /**
     * Paths are relative to W; an existing file is overwritten.
     */
    private static void write(String name, String text) throws IOException {
        Files.write(new File(W, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Every check-in reuses W/in.xml, overwriting the previous XML; the returned "ID:" form is
     * used as a plan reference by pe.p.run.
     */
    private static String ci(String cmd, String xml) throws IOException {
        write("in.xml", xml);
        return "ID:" + Web.find(ok(admin(cmd, "-path", W + "/in.xml")), "ID: (\\S+)");
    }

    private static String follow(String run) {
        return ok(admin("pe.p.lo", "-ID", run));
    }
}
