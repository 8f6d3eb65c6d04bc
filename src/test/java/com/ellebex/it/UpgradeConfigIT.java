/*
 * Runs agent upgrade tasks as the admin user against nodes started from the layout, then checks
 * their reports, listings and errors. It also generates configuration text from a component's
 * variables with cfg.gen. Each node.au.run prints a task ID, which done polls until the task is
 * Completed, and the reports are matched as text. An older agent is simulated by restarting the
 * node with OlderAgent as the main class and a version passed in a system property.
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.fails;
import static com.ellebex.it.Layout.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** Agent upgrade tasks (node.au.*) against an agent started from the layout; cfg.gen; cdb.ic.vs.lo. */
public class UpgradeConfigIT {

    @Test
    public void upgradeTasksRunListViewAndStop() throws IOException {
        Layout.startServer();
        Layout.startNode("upg-ra", false, 130);
        int port = Layout.nodePort(130);
        String up = Layout.remoteAgent("upg-ra", port);
        // No node is started on port + 1 in this test, so the host set run expects a failed row
        // for upg-down.
        Layout.remoteAgent("upg-down", port + 1);
        ok(admin("hdb.hs.add", "-name", "upg-hs", "-hIDs", "NM:upg-ra,NM:upg-down"));

        // The agent is of the server's own version, so the task finds nothing to send.
        String live = done(ok(admin("node.au.run", "-ID", up)).trim());
        assertTrue(live, live.contains("Upgrade task state : Completed") && live.contains("All nodes are already upgraded."));
        String set = done(ok(admin("node.au.run", "-hsID", "NM:upg-hs")).trim());
        assertTrue(set, set.contains("1 failed") && set.matches("(?s).*\\|upg-down +\\|RA +\\|Failed +\\|.*"
            + "Unable to connect to 127.0.0.1:" + (port + 1) + ".*"));
        // The report's first line is Upgrade task ID : followed by the ID, so splitting on " : "
        // and taking element 1 yields the ID.
        String id = done(ok(admin("node.au.run", "-hID", "NM:upg-ra")).trim()).split("\n")[0].split(" : ")[1];
        String all = done(ok(admin("node.au.run", "-all", "true")).trim());
        assertTrue(all, all.contains("Completed"));

        String list = ok(admin("node.au.la"));
        assertTrue(list, list.contains("Upgrade task ID : " + id + "\nUpgrade task state : Completed"));
        assertEquals(list, ok(admin("node.au.la", "-o", "summary")));
        assertTrue(ok(admin("node.au.la", "-o", "table")).matches("(?s).*\\|" + id + " +\\|Completed +\\|.*"));
        assertTrue(ok(admin("node.au.la", "-o", "xml")).contains("<id>" + id + "</id>\n<state>Completed</state>"));

        // A task that has already completed can no longer be stopped and is reported as not known.
        fails(admin("node.au.stop", "-ID", id), "The upgrade task " + id + " to stop is not known.");
        fails(admin("node.au.lo", "-ID", "nosuch"), "The upgrade task nosuch is not known.");
        fails(admin("node.au.run"), "Give one of the host, host set, application or all arguments.");
        fails(admin("node.au.run", "-all", "true", "-hID", "NM:upg-ra"), "Give only one of the host, host set");
        ok(admin("hdb.h.add", "-name", "upg-bare", "-tID", "NM:system#crhost"));
        fails(admin("node.au.run", "-hID", "NM:upg-bare"), "The host has no application to upgrade.");

        // A node that takes the connection but never answers holds an entire-network task until it is stopped.
        try (ServerSocket mute = new ServerSocket(port + 2, 5, InetAddress.getByName("127.0.0.1"))) {
            Layout.remoteAgent("upg-mute", port + 2);
            String net = ok(admin("node.au.run", "-all", "true")).trim();
            fails(admin("node.au.run", "-ID", up), "The entire network is already being upgraded by task " + net + ".");
            ok(admin("node.au.stop", "-ID", net));
            done(net);
            String la = ok(admin("node.au.la"));
            // A stopped task still ends in state Completed. The pattern expects, from the task's
            // own entry onward, the state line, three more lines and then The upgrade task was
            // stopped.
            assertTrue(la, la.substring(la.indexOf("Upgrade task ID : " + net)).matches("(?s)[^\n]*\n"
                + "Upgrade task state : Completed\n([^\n]*\n){3}The upgrade task was stopped\\..*"));
        }
    }

    @Test
    public void anOlderAgentIsUpgradedAndRestarted() throws IOException {
        Layout.startServer();
        File home = Layout.startNode("upg-old", false, 133);
        // The code source location is where the test classes are loaded from. jar -C changes into
        // it, so the entry keeps its package path com/ellebex/it/OlderAgent.class.
        String classes = OlderAgent.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        ok(Layout.run(home, null, System.getProperty("java.home") + "/bin/jar", "cf", "lib/olderagent.jar", "-C", classes,
            "com/ellebex/it/OlderAgent.class"));
        String ra = Layout.remoteAgent("upg-old", Layout.nodePort(133));

        // Only a 5.1 node has an upgrade bundle; none can be downgraded.
        assertTrue(upgradeAs(home, "5.0").contains("No upgrade files are available to upgrade the Remote Agent on host "
            + "upg-old from version 5.0 to version 5.2.2."));
        assertTrue(upgradeAs(home, "9.9").contains("has version 9.9, which is newer than the target version 5.2.2"));
        String r = upgradeAs(home, "5.1");
        assertTrue(r, r.contains("Node status : 1 successful") && r.matches("(?s).*\\|upg-old +\\|RA +\\|Successful +\\|.*"));
        // A successful 5.1 upgrade leaves the 5.2.2 bundle's cr_bs.jar under the node's
        // lib/upgrade.
        assertTrue(new File(home, "lib/upgrade/5.2.2/cr_bs.jar").isFile());
        // The node restarts as this release, so there is nothing left to send.
        for (int i = 0; i < 90 && (r = done(ok(admin("node.au.run", "-ID", ra)).trim())).contains("already upgraded") == false; i++) {
            Layout.sleep(1000);
        }
        assertTrue(r, r.contains("All nodes are already upgraded."));
    }

    /** Restarts the node in home as an agent of this version and runs an upgrade task on it; returns the task's report. */
    private static String upgradeAs(File home, String version) {
        // Stops the running agent, restarts it through cr_java with OlderAgent as the main class
        // and -Dit.agent.version set, and waits until node port 133 listens before the task runs.
        ok(Layout.run(home, null, "bin/cr_agent", "stop"));
        ok(Layout.run(home, null, "env", "JAVA_OPTS=-Dit.agent.version=" + version, "bin/cr_java", "start", "cr_agent",
            OlderAgent.class.getName()));
        Layout.awaitListening(Layout.nodePort(133));
        return done(ok(admin("node.au.run", "-hID", "NM:upg-old")).trim());
    }

    @Test
    public void configGeneratedFromTemplate() throws IOException {
        ok(admin("cdb.c.ci", "-path", file("<component xmlns='http://www.sun.com/schema/SPS' name='upgcg' "
            + "installPath='/tmp/cg'><varList><var name='port' default='80'/><var name='url' "
            + "default='http://:[target:sys.hostName]::[port]/'/></varList><installList><installSteps name='default'>"
            + "<pause delaySecs='1'/></installSteps></installList><uninstallList><uninstallSteps name='default'/>"
            + "</uninstallList></component>")));
        // Drops the first four characters of the first output line. With a first line of ID: V the
        // result is V, which is the variable settings ID.
        String vs = ok(admin("cdb.vs.add", "-comp", "NM:/upgcg", "-name", "prod", "-vars", "port=90")).split("\n")[0].substring(4);
        String t = file("p=:[port] u=:[url] :[[x]\n");
        // Without -vs, port takes its default of 80, and url's :[target:sys.hostName]::[port]
        // becomes masterserver, then a literal colon, then 80. :[[ stands for a literal :[, so
        // :[[x] prints :[x]. With the prod settings, port is 90 in both places.
        assertEquals("p=80 u=http://masterserver:80/ :[x]\n",
            ok(admin("cfg.gen", "-path", t, "-host", "NM:masterserver", "-comp", "NM:/upgcg")));
        assertEquals("p=90 u=http://masterserver:90/ :[x]\n",
            ok(admin("cfg.gen", "-path", t, "-host", "NM:masterserver", "-comp", "NM:/upgcg", "-vs", "NM:/upgcg:prod")));
        assertEquals("90", ok(admin("cfg.gen", "-path", file(":[port]"), "-host", "NM:masterserver", "-comp", "NM:/upgcg",
            "-vs", vs)));

        fails(admin("cfg.gen", "-path", file("x=:[nosuch]"), "-host", "NM:masterserver", "-comp", "NM:/upgcg"),
              "The variable :[nosuch] is not defined.");
        fails(admin("cfg.gen", "-path", file("x=:[sys.nosuch]"), "-host", "NM:masterserver", "-comp", "NM:/upgcg"),
              "The variable prefix sys.nosuch is not valid.");
        fails(admin("cfg.gen", "-path", file("x=:[1]"), "-host", "NM:masterserver", "-comp", "NM:/upgcg"),
              "A variable reference is not valid.");
        // Settings must be named as component:name, so NM:prod alone is refused.
        fails(admin("cfg.gen", "-path", t, "-host", "NM:masterserver", "-comp", "NM:/upgcg", "-vs", "NM:prod"),
              "The variable settings name prod is not valid.");
        fails(admin("cdb.ic.vs.lo", "-ID", vs), "No object has this ID.");
    }

    private static String done(String task) {
        String r;
        // Fetches the task up to 61 times, sleeping a second between fetches. It returns the last
        // report even if the task is not yet Completed, leaving the caller's assertions to catch
        // that.
        for (int i = 0; (r = ok(admin("node.au.lo", "-ID", task))).contains("state : Completed") == false && i < 60; i++) {
            Layout.sleep(1000);
        }
        assertNotEquals("", r);
        return r;
    }

    /**
     * Each call creates a new temporary file, removed when the JVM exits, and returns its path.
     */
    private static String file(String text) throws IOException {
        File f = File.createTempFile("upg", ".txt");
        f.deleteOnExit();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }
}
