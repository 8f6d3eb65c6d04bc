/*
 * Exercises the client API in process, through a CommandManager built on the layout's CLI
 * installation, and as separate JVMs that use only the API jar. The in-process test logs in,
 * creates and deletes a host and a host set, and checks which ClientException class each bad call
 * raises; both tests start the server first.
 */
package com.ellebex.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.n1.sps.client.CommandManager;
import com.sun.n1.sps.client.CommandManagerBuilder;
import com.sun.n1.sps.client.ConfigurationException;
import com.sun.n1.sps.client.IllegalArgumentsException;
import com.sun.n1.sps.model.host.Host;
import com.sun.n1.sps.model.host.HostIDSet;
import com.sun.n1.sps.model.host.HostSet;
import com.sun.n1.sps.model.host.HostTypeID;
import com.sun.n1.sps.model.user.AuthenticationException;
import com.sun.n1.sps.model.user.SessionID;
import com.sun.n1.sps.model.user.UserID;
import com.sun.n1.sps.model.util.ClientException;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** The Java client API: CommandManagerBuilder on the layout's CLI installation, against the server. */
public class ApiIT {

    /**
     * Pairs alternating names and values; names must be strings, and an odd count ends in
     * ArrayIndexOutOfBoundsException when the last value is read.
     */
    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * The class must match exactly, so a subclass of the expected type fails; if the command
     * succeeds, the AssertionError from fail is no ClientException and escapes the catch.
     */
    private static void fails(Class<?> type, CommandManager cm, String cmd, Map<String, Object> a) {
        try {
            cm.execute(cmd, a);
            fail(cmd + " ran");
        } catch (ClientException e) {
            assertEquals(cmd + ": " + e, type, e.getClass());
        }
    }

    @Test
    public void buildAndExecuteInProcess() throws Exception {
        Layout.startServer();
        CommandManagerBuilder b = new CommandManagerBuilder();
        File nowhere = new File(Layout.ROOT, "nowhere");
        try {
            b.setCLIInstallationDir(nowhere);
            fail();
        } catch (ConfigurationException e) {
            assertEquals("The directory " + nowhere + " is not a valid CLI installation directory.", e.getMessage());
        }
        b.setCLIInstallationDir(Layout.CLI);
        b.setTestConnection(true);
        CommandManager cm = b.build();
        try {
            // With no session yet, the credentials travel as arguments; the wrong password gives
            // an AuthenticationException.
            fails(AuthenticationException.class, cm, "udb.whoami", args("-u", Layout.ADMIN, "-p", "wrong"));
            SessionID s = (SessionID) cm.execute("udb.login", args("-u", Layout.ADMIN, "-p", Layout.ADMIN));
            // Login stores the session in the manager, so later commands need no -u or -p.
            assertEquals(s.toString(), cm.getSessionID().toString());
            HostTypeID type = (HostTypeID) cm.convert("NM:system#crhost", HostTypeID.class);
            // nanoTime keeps host and set names apart between runs against the same server.
            Host h = (Host) cm.execute("hdb.h.add", args("-name", "api" + System.nanoTime(), "-tID", type));
            assertEquals(type, h.getHostTypeID());
            Host[] all = (Host[]) cm.execute("hdb.h.la", null);
            assertTrue(Arrays.stream(all).anyMatch(x -> x.getID().equals(h.getID())));
            HostIDSet ids = (HostIDSet) cm.createEmptySet(HostIDSet.class);
            ids.add(h.getID());
            HostSet set = (HostSet) cm.execute("hdb.hs.add", args("-name", "api" + System.nanoTime(), "-hIDs", ids));
            assertTrue(set.getMemberHostIDSet().contains(h.getID()));
            fails(IllegalArgumentsException.class, cm, "hdb.h.lo", args("-ID", h.getID(), "-bogus", "x"));
            // Both deletions return null; the set is named here by its name with the NM: prefix.
            assertNull(cm.execute("hdb.hs.del", args("-ID", "NM:" + set.getName())));
            assertNull(cm.execute("hdb.h.del", args("-ID", h.getID())));
            // A lookup of the deleted host raises the base ClientException itself.
            fails(ClientException.class, cm, "hdb.h.lo", args("-ID", h.getID()));
            // Clearing the session makes whoami fail; setting the saved SessionID again makes it
            // work without a new login.
            cm.clearSession();
            fails(AuthenticationException.class, cm, "udb.whoami", null);
            cm.setSessionID(s);
            assertTrue(cm.execute("udb.whoami", null) instanceof UserID);
        } finally {
            cm.close();
        }
    }

    @Test
    public void exampleAndVersionThroughTheApiJar() throws Exception {
        Layout.startServer();
        String jar = new File(Layout.CLI, "lib/sps-api.jar").getPath();
        String bin = System.getProperty("java.home") + "/bin/";
        String v = Layout.ok(Layout.run(Layout.CLI, null, bin + "java", "-jar", jar, "-path", Layout.CLI.getPath(), "-version"));
        assertEquals("Public API version: 5.2.1\nCLI build number: 20060629104500\n", v);
        File classes = Files.createTempDirectory("api").toFile();
        String src = new File("src/main/examples/ListHosts.java").getAbsolutePath();
        Layout.ok(Layout.run(classes, null, bin + "javac", "-cp", jar, "-d", ".", src));
        // The colon separator in the classpath expects a Unix-like host.
        String out = Layout.ok(Layout.run(classes, null, bin + "java", "-cp", jar + ":.", "ListHosts",
            Layout.CLI.getPath(), Layout.ADMIN, Layout.ADMIN));
        assertTrue(out, out.contains("010010001024-0000000000000-00001-0000000005  masterserver"));
    }
}
