/*
 * Integration tests that check in plans and components through Layout.admin, run them on three
 * nodes started in setup, and check the run logs, the files written into a shared work directory
 * and the command's table output. nodes() must run first: it starts the server and the nodes,
 * registers the hosts, their apps, a host search and a host set, and prepares pe-it1 and pe-it2,
 * and the tests rely on that state. Helpers build plan XML as strings (ex, sh, plan), check it in
 * (ci), start runs with fixed timeouts (runPlan) and read results back (follow, status, find).
 * sWeb is set by one test and stopped in the class teardown.
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.fails;
import static com.ellebex.it.Layout.ok;
import static com.ellebex.it.Layout.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plans run by the executor (pe.*) on two agents started from the layout, one of them behind a
 * distributor: host preparation, steps, sub-plans, components, preflights, stop and run history.
 */
public class PlanRunIT {

    /**
     * Plans write their files here from the agents and the tests read them back; setup deletes the
     * directory and recreates it with mode 777 so a step can create files in it whatever user it
     * runs as.
     */
    private static final File W = new File(Layout.ROOT, "pe-w");
    /**
     * Node homes in start order. Index 1 is the node started with the flag set to true, and
     * script() stops it with bin/cr_ld instead of bin/cr_agent.
     */
    private static final File[] HOMES = {new File(Layout.ROOT, "pe-ra1"), new File(Layout.ROOT, "pe-ld"),
        new File(Layout.ROOT, "pe-ra2")};
    /**
     * The first %s is the root element and the second is its name. The tag is left open: plan()
     * closes it with '>' directly, while component check-ins add installPath before closing it.
     */
    private static final String HEAD = "<?xml version='1.0'?><%s xmlns='http://www.sun.com/schema/SPS' name='%s' path='/'";
    /**
     * hn defaults to the target's host name, so a file named with .:[hn] is written once per host,
     * for example p1.pe-it1 and p1.pe-it2.
     */
    private static final String HN = "<var name='hn' default=':[target:sys.hostName]'/>";
    /**
     * ID returned by Layout.msApp(); it is the parent of the apps added for pe-itld, pe-it1 and
     * pe-it3.
     */
    private static String sMS;
    /**
     * Created in stepsFlowAndSubplans and stopped in stop(); it stays null if that test did not
     * run.
     */
    private static HttpServer sWeb;

    /**
     * The steps run in order: server, clean work directory, three nodes, then host records, apps,
     * host search and host set, and last the preparation. The app ports port, port + 1 and port +
     * 2 take nodePort(60) plus an offset to be the port of the node started with offset 60, 61 or
     * 62.
     */
    @BeforeClass
    public static void nodes() throws IOException {
        Layout.startServer();
        ok(run(Layout.ROOT, null, "rm", "-rf", W.getPath()));
        ok(run(Layout.ROOT, null, "mkdir", "-m", "777", W.getPath()));
        int port = Layout.nodePort(60);
        for (int i = 0; i < 3; i++) {
            Layout.startNode(HOMES[i].getName(), i == 1, 60 + i);
        }
        sMS = Layout.msApp();
        // The host type gives pegrp=none, and pe-it2 overrides it with pegrp=two. The search
        // pe-itr (pegrp-equals-two) therefore matches only pe-it2, and the host set pe-its
        // combines pe-it1, named directly, with pe-it2 found through the search.
        ok(admin("hdb.ht.add", "-name", "pe-itht", "-attr", "pegrp=none"));
        // The LD app on pe-itld is parented to sMS. pe-it2's RA app is parented to that LD ID, so
        // pe-it2 is reached through the distributor, while pe-it1 hangs directly off sMS.
        String ld = app(host("pe-itld"), "LD", sMS, port + 1);
        app(host("pe-it1"), "RA", sMS, port);
        app(host("pe-it2", "-tID", "NM:pe-itht", "-attr", "pegrp=two"), "RA", ld, port + 2);
        ok(admin("hdb.hr.add", "-name", "pe-itr", "-q", "pegrp-equals-two"));
        ok(admin("hdb.hs.add", "-name", "pe-its", "-hIDs", "NM:pe-it1", "-rIDs", "NM:pe-itr"));
        // pe.h.prep prints the run ID; follow returns the run's events, and none of them may
        // contain "failed".
        String prep = follow(find("ID: (\\S+)", ok(admin("pe.h.prep", "-tar", "NM:pe-it1,NM:pe-it2"))));
        assertFalse(prep, prep.contains("failed"));
        // This checks that preparation also reached pe-it2, the host behind the distributor.
        assertFalse(ok(admin("hdb.h.lo", "-ID", "NM:pe-it2")).contains("(not prepared)"));
    }

    /**
     * Each node whose home exists is stopped with its own script. The result of run is not passed
     * to ok, so a node that never started does not fail the teardown. stop(0) stops sWeb without
     * waiting.
     */
    @AfterClass
    public static void stop() {
        for (File h : HOMES) {
            if (h.isDirectory()) {
                run(h, null, script(h), "stop");
            }
        }
        if (sWeb != null) {
            sWeb.stop(0);
        }
    }

    /**
     * p1 captures the output of echo hello :[hn] into out, then a shell step writes out to
     * p1.:[hn]. The host set expands to pe-it1 and pe-it2, so both files must appear with their
     * own host name.
     */
    @Test
    public void planOnHostSetAndSearchWithItsRecord() throws IOException {
        String p1 = ci("pdb.p.ci", plan("pe-it-p1", "<varList>" + HN + "<var name='out' default=''/></varList><simpleSteps>"
            + "<execNative><assignOutput varName='out'/><exec cmd='/bin/echo'><arg value='hello'/><arg value=':[hn]'/></exec>"
            + "</execNative>" + sh("echo \":[out]\" > " + W + "/p1.:[hn]") + "</simpleSteps>"));
        String run = runPlan(p1, "HS:NM:pe-its");
        String lo = follow(run);
        assertTrue(lo, lo.contains("actual execNative(") && lo.endsWith("Plan complete\n") && !lo.contains("failed"));
        assertTrue(read("p1.pe-it1").startsWith("hello pe-it1") && read("p1.pe-it2").startsWith("hello pe-it2"));

        // The step ID of the execNative on pe-it2 is taken from the log; pe.p.en must then show
        // exit code 0 and the output, in table form and in XML.
        String step = find("Step started: actual execNative\\((\\S+)\\) on pe-it2", lo);
        assertTrue(ok(admin("pe.p.en", "-ID", step)).contains("|0     |hello pe-it2"));
        assertTrue(ok(admin("pe.p.en", "-o", "xml", "-IDs", step)).contains("<exitcode>0</exitcode>"));
        String pi = ok(admin("pe.pi.lo", "-ID", run));
        assertTrue(pi, pi.matches("(?s).*\\|pe-it1 +\\|SUCCESS.*\\|pe-it2 +\\|SUCCESS.*"));
        assertTrue(status("pe-it-p1", run).contains("|pe-it-p1 "));
        // After deletion the same ID must be unknown to pe.pi.lo.
        ok(admin("pe.p.del", "-ID", run));
        fails(admin("pe.pi.lo", "-ID", run), "Unable to retrieve task " + run + ".");
    }

    @Test
    public void stepsFlowAndSubplans() throws IOException {
        // Port 0 lets the system choose a free port, which the urlTest steps below read back.
        // Every path answers 200 with the two bytes "up", which the pattern '*up*' matches; the
        // declared length 2 must equal the byte count.
        sWeb = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sWeb.createContext("/", x -> {
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("up".getBytes());
            x.close();
        });
        sWeb.start();
        write("t.in", "a=1\nb=2\n");
        // The first step exits 3 with "out" on stdout and "err" on stderr (&amp; is XML for &).
        // status='3' and outputMatches='o.t' make that a success and put 3 into st and err into
        // er. The condition holds, so /bin/false throws, the catch sets st to caught, and the
        // finally step, run as nobody, writes "nobody\ncaught\n". Then come a background echo, a
        // transform from a=1 to a=2, and a process test and a URL test, each twice, the second
        // time with delaySecs 0.
        String p2 = ci("pdb.p.ci", plan("pe-it-p2", "<varList><var name='st' default='3'/><var name='er' default='err'/>"
            + "</varList><simpleSteps><execNative><successCriteria status='3' outputMatches='o.t'/><assignStatus varName='st'/>"
            + "<assignError varName='er'/><shell cmd='/bin/sh -c'>echo out; echo err >&amp;2; exit 3</shell></execNative>"
            + "<if><condition><and><equals value1=':[st]' value2='3'/><matches value=':[er]' pattern='err*'/></and></condition>"
            + "<then><try><block>" + ex("/bin/false") + "</block><catch><assign varName='st' value='caught'/></catch><finally>"
            + "<execNative userToRunAs='nobody' dir='/tmp'><outputFile name='" + W + "/p2.user'/><shell cmd='/bin/sh -c'>"
            + "id -un; echo :[st]</shell></execNative></finally></try></then><else><raise message='status :[st]'/></else></if>"
            + "<execNative background='true'><outputFile name='" + W + "/p2.bkg'/><errorFile name='" + W + "/p2.err'/>"
            + "<exec cmd='/bin/echo'><arg value='bkg'/></exec></execNative><transform input='" + W + "/t.in' output='" + W
            + "/t.out'><subst match='a=1' replace='a=2'/></transform><processTest processNamePattern='*pe-ra2*' timeoutSecs="
            + "'20'/><urlTest URL='http://127.0.0.1:" + sWeb.getAddress().getPort() + "/' pattern='*up*' timeoutSecs='20'/>"
            + "<processTest processNamePattern='*pe-ra2*' timeoutSecs='20' delaySecs='0'/><urlTest URL='http://127.0.0.1:"
            + sWeb.getAddress().getPort() + "/' pattern='*up*' timeoutSecs='20' delaySecs='0'/></simpleSteps>"));
        // The run targets only pe-it2, behind the distributor; the log must reach the urlTest
        // steps without "Plan failed".
        String lo = follow(runPlan(p2, "H:NM:pe-it2"));
        assertTrue(lo, lo.contains("actual urlTest(") && !lo.contains("Plan failed"));
        assertEquals("nobody\ncaught\n", read("p2.user"));
        assertEquals("bkg\n", read("p2.bkg"));
        assertEquals("a=2\nb=2\n", read("t.out"));

        // Checked in under its name so that p3 can call it with execSubplan planName='pe-it-sub'
        // planPath='/'.
        ci("pdb.p.ci", plan("pe-it-sub", "<varList>" + HN + "</varList><simpleSteps>" + ex("/bin/touch", W + "/sub.:[hn]")
            + "</simpleSteps>"));
        // p3 has a parameter tag and two subplans, the inline 'inner' and pe-it-sub. The ';' in
        // the targets below gives one target group per subplan: pe-it1 for inner and pe-it2 for
        // pe-it-sub.
        String p3 = ci("pdb.p.ci", plan("pe-it-p3", "<paramList><param name='tag'/></paramList><compositeSteps>"
            + "<inlineSubplan planName='inner'><varList>" + HN + "</varList><simpleSteps>" + sh("echo :[tag] > " + W + "/p3.:[hn]")
            + "</simpleSteps></inlineSubplan><execSubplan planName='pe-it-sub' planPath='/'/></compositeSteps>"));
        assertTrue(ok(admin("pe.p.lp", "-ID", p3)).matches("(?s).*Subplan Name: inner.*Subplan Name: /pe-it-sub\n.*"));
        // The vars file supplies the parameter values one per line, so tag becomes viaparam.
        write("vars", "viaparam\n");
        lo = follow(runPlan(p3, "H:NM:pe-it1;H:NM:pe-it2", "-f", W + "/vars"));
        assertTrue(lo, !lo.contains("failed") && read("p3.pe-it1").equals("viaparam\n") && new File(W, "sub.pe-it2").exists());
    }

    @Test
    public void componentsInstalledCalledUninstalledWithDependencies() throws IOException {
        // The trailing slash lets file names be appended directly, as in d + "c1.:[hn]".
        String d = W + "/inst/";
        // Install writes the host name into c1.:[hn] and uninstall removes that file. The control
        // 'touch' takes the parameter what and touches :[what].:[hn].
        String c1 = ci("cdb.c.ci", String.format(HEAD, "component", "pe-it-c1") + " installPath='" + d + "'><varList>" + HN
            + "</varList><installList><installSteps name='default'>" + sh("mkdir -p " + d + "; echo :[hn] > " + d + "c1.:[hn]")
            + "</installSteps></installList><uninstallList><uninstallSteps name='default'>" + ex("/bin/rm", d + "c1.:[hn]")
            + "</uninstallSteps></uninstallList><controlList><control name='touch'><paramList><param name='what'/></paramList>"
            + ex("/bin/touch", d + ":[what].:[hn]") + "</control></controlList></component>");
        // Installing c2 creates a dependency named base on the installed pe-it-c1, so c1 cannot be
        // uninstalled from a host where c2 is installed.
        ci("cdb.c.ci", String.format(HEAD, "component", "pe-it-c2") + " installPath='" + W + "'><installList><installSteps"
            + " name='default'><createDependency name='base'><installedComponent name='pe-it-c1' path='/'/></createDependency>"
            + "</installSteps></installList><uninstallList><uninstallSteps name='default'/></uninstallList></component>");

        // The install plan is the one the web UI has the plan interface generate into /system/autogen.
        web("/PlanDetails?mode=rundetailsgen&procedureType=install&procedureName=default&componentID=" + c1.substring(3));
        // The generated plan is found by its path pattern in the autogen folder listing.
        // c1.substring(3) above drops the "ID:" prefix that ci adds.
        String gen = find("\\|(/system/autogen/pe-it-c1-install-default-\\d+)", ok(admin("pdb.p.la", "-folderID",
            "NM:/system/autogen")));
        // With ',' both hosts form one target group for the plan's single subplan. '+' is given
        // once for -comp and once for -vs, matching the one install step, while p9 with two
        // installs passes "+,+".
        assertFalse(follow(runPlan("NM:" + gen, "H:NM:pe-it1,H:NM:pe-it2", "-comp", "+", "-vs", "+")).contains("failed"));
        assertTrue(read("inst/c1.pe-it1").equals("pe-it1\n") && read("inst/c1.pe-it2").equals("pe-it2\n"));
        String ic = ok(admin("cdb.ic.lbc", "-comp", "NM:/pe-it-c1"));
        assertTrue(ic, ic.contains("Current Host: pe-it1") && ic.contains("Current Host: pe-it2"));
        // c2 is installed only on pe-it1, so only there does c1 gain a dependant.
        assertFalse(follow(runPlan(gen("NM:/pe-it-c2", "install"), "H:NM:pe-it1", "-comp", "+", "-vs", "+")).contains("failed"));

        // Call, then uninstall: pe-it-c2 depends on pe-it-c1 on pe-it1, so only pe-it2 runs the plan.
        write("vars", "called\n");
        // gen maps "call,uninstall" to the procedures touch,default, and the vars file makes what
        // = called. The preflight uninstall fails on pe-it1 because of c2, and nothing runs there.
        // pe-it2 touches called.pe-it2 and removes c1.pe-it2.
        String lo = follow(runPlan(gen("NM:/pe-it-c1", "call,uninstall"), "H:NM:pe-it1,H:NM:pe-it2", "-f", W + "/vars"));
        assertTrue(lo, lo.contains("Step failed: preflight uninstall(") && lo.contains("Plan failed"));
        assertTrue(new File(d + "called.pe-it2").exists() && !new File(d + "called.pe-it1").exists());
        assertTrue(new File(d + "c1.pe-it1").exists() && !new File(d + "c1.pe-it2").exists());
        ic = ok(admin("cdb.ic.lbc", "-comp", "NM:/pe-it-c1"));
        assertTrue(ic, ic.contains("Current Host: pe-it1") && !ic.contains("Current Host: pe-it2"));
        // The installed component left on pe-it1 must list its dependency base.
        assertTrue(ok(admin("cdb.ic.lod", "-ID", find("Installed Component ID: (\\S+)", ic))).contains("|base "));

        // In one plan the preflight keeps the installs and uninstalls in memory: the dependency still refuses.
        String p9 = ci("pdb.p.ci", plan("pe-it-p9", "<simpleSteps><install blockName='default'><component name='pe-it-c1'"
            + " path='/'/></install><install blockName='default'><component name='pe-it-c2' path='/'/></install><uninstall"
            + " blockName='default'><installedComponent name='pe-it-c1' path='/'/></uninstall></simpleSteps>"));
        // pe-it2 no longer has c1, so the preflight sees install c1, install c2 (which depends on
        // c1), then uninstall c1, and refuses before any actual install.
        lo = follow(runPlan(p9, "H:NM:pe-it2", "-comp", "+,+", "-vs", "+,+"));
        assertTrue(lo, lo.contains("Step failed: preflight uninstall(") && !lo.contains("actual install("));

        // :[installName] is replaced at install time, so the installed file must read "name
        // pe-it-res".
        write("res.txt", "name :[installName]\n");
        // The resource check-in prints a job ID on a line of its own; (?m)^(\S+)$ takes the first
        // such line.
        String job = find("(?m)^(\\S+)$", ok(admin("cdb.rsrc.ci", "-src", W + "/res.txt", "-dst", "/pe-it-res", "-type",
            "system#file", "-config", "true")));
        // The job is polled up to 30 times, one second apart. If it never succeeds the loop just
        // ends, and the install below then fails its assertion.
        for (int i = 0; i < 30 && !ok(admin("cdb.cj.lo", "-ID", job)).contains("succeeded"); i++) {
            Layout.sleep(1000);
        }
        assertFalse(follow(runPlan(gen("NM:/pe-it-res", "install"), "H:NM:pe-it2", "-comp", "+", "-vs", "+")).contains("failed"));
        // pe-it2's agent runs from HOMES[2], so the file lands in that home's data directory.
        assertEquals("name pe-it-res\n", read(new File(HOMES[2], "data/pe-it-res")));
    }

    @Test
    public void preflightsAndStop() throws IOException {
        // write() creates the script without execute permission, so the step that runs it cannot
        // run it.
        write("noexec", "#!/bin/sh\n");
        String p4 = ci("pdb.p.ci", plan("pe-it-p4", "<simpleSteps>" + ex("/bin/touch", W + "/p4.made") + ex(W + "/noexec")
            + "</simpleSteps>"));
        // Each row is -po, -pdp and the expected status. The trailing space in "Complete " stops
        // it from matching "Complete With Warnings". Only the third row, a real run, touches
        // p4.made and then fails on noexec. The file persists between rows, so its existence check
        // holds only while the false row comes last.
        String[][] runs = {{"true", "false", "Complete "}, {"true", "true", "Complete With Warnings"},
            {"false", "false", "Incomplete - Error"}};
        for (String[] r : runs) {
            // Only the detailed preflight simulates the steps and meets the command it may not run.
            String run = runPlan(p4, "H:NM:pe-it1", "-po", r[0], "-pdp", r[1]);
            follow(run);
            // The run listing is checked only for rows with detailed preflight set to true.
            assertTrue(r[1].equals("false") || ok(admin("pe.pi.lo", "-ID", run))
                .matches("(?s).*Preflight Only: true.*Detailed Preflight: true.*"));
            assertTrue(r[2], status("pe-it-p4", run).contains(r[2]));
            assertEquals(r[0].equals("false"), new File(W, "p4.made").exists());
        }

        // The ten-second sleep keeps the run busy, so delete and stop act on a running plan.
        String p5 = ci("pdb.p.ci", plan("pe-it-p5", "<simpleSteps>" + ex("/bin/sleep", "10") + ex("/bin/touch", W + "/p5.after")
            + "</simpleSteps>"));
        String run = runPlan(p5, "H:NM:pe-it1,H:NM:pe-it2");
        // A running plan cannot be deleted.
        fails(admin("pe.p.del", "-ID", run), "Running plan pe-it-p5");
        // The first stop prints true; the second, once the run is aborted, prints false.
        assertEquals("true\n", ok(admin("pe.p.stop", "-ID", run)));
        assertTrue(follow(run).contains("Plan aborted"));
        assertTrue(status("pe-it-p5", run).contains("Incomplete - Aborted"));
        assertEquals("false\n", ok(admin("pe.p.stop", "-ID", run)));
        // The stop came during the sleep, so the touch step never ran.
        assertFalse(new File(W, "p5.after").exists());
    }

    @Test
    public void mistakesGiveTheProductsErrors() {
        String p = ci("pdb.p.ci", plan("pe-it-pe", "<simpleSteps>" + ex("/bin/true") + "</simpleSteps>"));
        // Two ';'-separated target groups are given for a plan with one subplan.
        fails(admin("pe.p.run", "-PID", p, "-tar", "H:NM:pe-it1;H:NM:pe-it2", "-pto", "5", "-nto", "1"),
            "Target hosts were given for 2 subplans, but the plan has 1.");
        // "-" is passed where the plan timeout goes.
        fails(admin("pe.p.run", "-PID", p, "-tar", "H:NM:pe-it1", "-pto", "-", "-nto", "1"), "The plan timeout must be given.");
        // pe-it3 is registered with an app but never prepared, so running on it is refused.
        app(host("pe-it3"), "RA", sMS, 1);
        fails(admin("pe.p.run", "-PID", p, "-tar", "H:NM:pe-it3", "-pto", "5", "-nto", "1"),
            "One or more hosts have not been prepared.");
        fails(admin("pe.h.prep", "-tar", "NM:pe-itld"), "Host pe-itld is a local distributor and cannot be prepared.");
        fails(admin("pe.p.lo", "-ID", "1-2-3"), "Unable to retrieve task 1-2-3.");
        fails(admin("pe.p.en"), "Required input parameters are missing.");
    }

    /**
     * Builds an execNative with one arg element per argument. Values are inserted as given into
     * single-quoted attributes, so they must not contain a quote, '<' or '&'.
     */
    private static String ex(String cmd, String... args) {
        StringBuilder b = new StringBuilder("<execNative><exec cmd='" + cmd + "'>");
        for (String a : args) {
            b.append("<arg value='").append(a).append("'/>");
        }
        return b + "</exec></execNative>";
    }

    /**
     * The text becomes the shell body as is, so the caller must escape XML specials, as p2 does
     * with &amp;.
     */
    private static String sh(String text) {
        return "<execNative><shell cmd='/bin/sh -c'>" + text + "</shell></execNative>";
    }

    /**
     * Closes HEAD's open tag with '>' and wraps the body in executionPlan.
     */
    private static String plan(String name, String body) {
        return String.format(HEAD, "executionPlan", name) + ">" + body + "</executionPlan>";
    }

    /** The generated plan of procedures of a component, checked in; returns its ID. */
    private static String gen(String comp, String type) {
        // Types that start with "call" take the procedures touch,default, one per procedure type,
        // and the others take default.
        String text = ok(admin("pdb.p.genplan", "-componentID", comp, "-pn",
            type.startsWith("call") ? "touch,default" : "default", "-pt", type));
        // The path attribute is rewritten so the plan is checked in under '/' instead of
        // /system/autogen.
        return ci("pdb.p.ci", text.replace("path='/system/autogen'", "path='/'"));
    }

    /** Checks in XML with the given command; returns "ID:" and the new ID. */
    private static String ci(String cmd, String xml) {
        // Every call overwrites the same in.xml, so check-ins must run one at a time.
        write("in.xml", xml);
        return "ID:" + find("ID: (\\S+)", ok(admin(cmd, "-path", W + "/in.xml")));
    }

    /**
     * Every run gets -pto 10 and -nto 2; the extra options are appended after them, and the method
     * returns the run ID.
     */
    private static String runPlan(String plan, String targets, String... more) {
        List<String> cmd = new ArrayList<String>(Arrays.asList("pe.p.run", "-PID", plan, "-tar", targets,
            "-pto", "10", "-nto", "2"));
        cmd.addAll(Arrays.asList(more));
        return find("ID: (\\S+)", ok(admin(cmd.toArray(new String[0]))));
    }

    /** The events of a run, once it has ended (pe.p.lo follows the run). */
    private static String follow(String run) {
        return ok(admin("pe.p.lo", "-ID", run));
    }

    /** The pe.p.la table row of a run. */
    private static String status(String plan, String run) {
        // The space after the run ID keeps it from matching a longer ID that starts with it; find
        // fails if the run has no row.
        return find("(?m)^(\\|" + run + " .*)$", ok(admin("pe.p.la", "-o", "table", "-plan", plan)));
    }

    /**
     * Returns group 1 of the first match. When nothing matches, the assertion message is the whole
     * text.
     */
    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(text, m.find());
        return m.group(1);
    }

    private static String host(String name, String... more) {
        List<String> cmd = new ArrayList<String>(Arrays.asList("hdb.h.add", "-name", name));
        // With no extra options the host gets the type system#crhost; with options, the caller
        // must give -tID itself, as pe-it2 does.
        cmd.addAll(Arrays.asList(more.length > 0 ? more : new String[] {"-tID", "NM:system#crhost"}));
        ok(admin(cmd.toArray(new String[0])));
        return "NM:" + name;
    }

    private static String app(String host, String type, String parent, int port) {
        return find("ID: (\\S+)", ok(admin("hdb.a.add", "-hID", host, "-type", type, "-pID", parent, "-ip", "127.0.0.1",
            "-port", String.valueOf(port), "-conn", "raw")));
    }

    private static String script(File home) {
        // HOMES[1] is compared by identity, so only that array element selects bin/cr_ld.
        return new File(home, home == HOMES[1] ? "bin/cr_ld" : "bin/cr_agent").getPath();
    }

    /** Requests a page of the web UI as admin. */
    private static void web(String path) throws IOException {
        // A default cookie manager is installed once, so the session cookie from /Login is sent
        // with the page request below.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        // The port comes from the first element in server.xml with address 127.0.0.1.
        String base = "http://127.0.0.1:" + find("address=\"127.0.0.1\" port=\"(\\d+)\"",
            read(new File(Layout.SERVER, "tomcat/conf/server.xml")));
        HttpURLConnection login = (HttpURLConnection) new URL(base + "/Login").openConnection();
        login.setDoOutput(true);
        // Redirects are not followed, so the login's own 302 answer can be asserted.
        login.setInstanceFollowRedirects(false);
        // Layout.ADMIN is sent as both the login and the password.
        login.getOutputStream().write(("login=" + Layout.ADMIN + "&currentpassword1=" + Layout.ADMIN).getBytes());
        assertEquals(302, login.getResponseCode());
        ((HttpURLConnection) new URL(base + path).openConnection()).getResponseCode();
    }

    /**
     * IOException is rethrown as AssertionError, so callers need no throws clause and a failed
     * write fails the test.
     */
    private static void write(String name, String text) {
        try {
            Files.write(new File(W, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String read(String name) throws IOException {
        return read(new File(W, name));
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
