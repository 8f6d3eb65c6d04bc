/*
 * Starts agents and distributors from copied homes, each with its own transport.config, and then
 * checks the server's links to them. Each node is registered with cr_cli as a host plus an
 * application, and the link is checked with net.ping or net.traceroute. Homes started through
 * start are recorded in STARTED and stopped after the class. sIn is state shared by all helpers:
 * while it is set, with prefixes every command with nsenter, so run, sh, cli and start all act
 * inside that network namespace. Only repliesReachConnectionsSharingALocalPort sets sIn, and its
 * finally block empties it again.
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.ok;
import static com.ellebex.it.Layout.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The server reaching agents and distributors it does not start (raw, ssl) and ones it starts over
 * ssh (the stand-in stubs/bin/ssh), registered and checked with cr_cli; node administration.
 */
public class LinksIT {

    /**
     * Only homes started through start are listed; the ssh agent and the server copy are not.
     */
    private static final List<File> STARTED = new ArrayList<File>();
    /**
     * Used as javapath for nodes started over ssh and to launch PgRelay.
     */
    private static final String JAVA = System.getProperty("java.home") + "/bin/java";
    /**
     * Passed as sshpath for the agent and as net.ssh.path for the client copy.
     */
    private static final String SSH = new File(System.getProperty("user.dir"), "stubs/bin/ssh").getPath();
    /** The key store password of every home here; the harness makes the server's stores with it. */
    private static final String PW = "links1";
    /** Runs cr_cli, nodes and shell commands in another network namespace (nsenter), or in ours when empty. */
    private static String[] sIn = {};

    /**
     * Stops each node with its own script; failures are ignored.
     */
    @AfterClass
    public static void stopNodes() {
        for (File home : STARTED) {
            run(home, null, script(home).getPath(), "stop");
        }
    }

    @Test
    public void agentDirectlyClearRestartStatusAndLog() throws IOException {
        // Starts the layout's own agent and returns the port from its transport.config.
        String port = start(Layout.AGENT);
        String app = register("lnk-ra", "RA", Layout.msApp(), port, "raw");
        pings(port);
        String trace = ok(admin("net.traceroute", "-d", "127.0.0.1:" + port));
        // A direct agent is reached in a single hop that goes to its own port.
        assertTrue(trace, trace.contains("Hop[1]:\nDestination:127.0.0.1:" + port + "\nResult:succeeded"));
        ok(admin("hdb.a.clear", "-ID", app));
        assertTrue(web("configuration", app).contains("5.2.2"));
        assertTrue(web("log", app).contains("starting cr_agent"));

        // The pid file is read before and after the restart to show that a new process took over.
        String pid = read(new File(Layout.AGENT, "data/cr_agent.pid"));
        ok(run(Layout.AGENT, null, new File(Layout.AGENT, "bin/cr_java").getPath(), "run",
            "com.ellebex.rolloutexpress.node.upgrade.DelayedAppRestartTool", "1", script(Layout.AGENT).getPath()));
        assertNotEquals(pid, read(new File(Layout.AGENT, "data/cr_agent.pid")));
        // the restart's SIGTERM reached the old agent's shutdown hook (native Signal handler)
        assertTrue(read(new File(Layout.AGENT, "bin/cr_agent.out")).contains("Emergency shutdown requested"));
        // The new process answers on the same port.
        pings(port);
    }

    @Test
    public void agentThroughDistributorAndUnknownAddress() throws IOException {
        String ldPort = start(Layout.LD);
        String ld = register("lnk-ld", "LD", Layout.msApp(), ldPort, "raw");
        // The agent behind the distributor listens on the distributor's port + 10.
        String port = String.valueOf(Integer.parseInt(ldPort) + 10);
        start(home("agent-ld", connection(port, "raw")));
        register("lnk-ra-ld", "RA", ld, port, "raw");
        pings(port);
        String trace = ok(admin("net.traceroute", "-d", "127.0.0.1:" + port));
        // The first hop goes to the distributor's port rather than the agent's, so the route
        // passes through it.
        assertTrue(trace, trace.contains("Hop[1]:\nDestination:127.0.0.1:" + ldPort + "\nResult:succeeded"));
        // Registering the agent under the distributor added the agent's port to the distributor's
        // client connections.
        assertTrue(read(new File(Layout.LD, "data/transport.config")).matches(
            "(?s).*<clientconnections>.*<port>" + port + "</port>.*</clientconnections>.*"));
        // Nothing is registered at port + 1; .err is read directly because this command is
        // expected to fail.
        String none = admin("net.ping", "-d", "127.0.0.1:" + (Integer.parseInt(port) + 1)).err;
        assertTrue(none, none.contains("No route to host 127.0.0.1:"));
    }

    @Test
    public void agentAndClientOverSsh() throws IOException {
        // The empty server connection means this home is not started by start, but by the server
        // over ssh using the cprefix, javapath and sshpath parameters.
        File home = home("agent-ssh", "");
        register("lnk-ra-ssh", "RA", Layout.msApp(), "65537", "ssh",
            "appType=ra,cprefix=" + home + ",javapath=" + JAVA + ",sshpath=" + SSH);
        pings("65537");

        File cli = new File(Layout.ROOT, "cli-ssh");
        ok(run(Layout.ROOT, null, "rm", "-rf", cli.getPath()));
        ok(run(Layout.ROOT, null, "cp", "-a", Layout.CLI.getPath(), cli.getPath()));
        // The client copy reaches the server over ssh, through an application of type proxy run
        // from the server's home.
        write(new File(cli, "config/config.properties"), "net.client.nconn=1\nnet.client.type.1=ssh\n"
            + "net.client.ip.1=127.0.0.1\nnet.client.port.1=65600\nnet.ssh.path=" + SSH + "\n"
            + "net.client.parms.1=appType=proxy,cprefix=" + Layout.SERVER + ",javapath=" + JAVA + "\n");
        // The harness session is reused, so whoami names admin only if the ssh link reaches the
        // same server.
        String me = ok(run(cli, null, new File(cli, "bin/cr_cli").getPath(), "-cmd", "udb.whoami", "-s", Layout.session()));
        assertTrue(me, me.contains(Layout.ADMIN));
    }

    @Test
    public void agentOverSslAndCertificateModes() throws IOException {
        // The server's key stores are made in startServer, so they must exist before the
        // certificate is exported.
        Layout.startServer();
        crkeys(Layout.SERVER, "-private", "-export", "-file", "server.cert", "-alias", "server");
        String port = String.valueOf(Integer.parseInt(port(Layout.AGENT)) + 20);
        start(sslAgent("agent-ssl", port, "downstream"));
        register("lnk-ra-ssl", "RA", Layout.msApp(), port, "ssl");
        pings(port);

        String bad = String.valueOf(Integer.parseInt(port) + 1);
        // startServer made the server's key pair in upstream mode, so an agent that is also
        // upstream is refused.
        start(sslAgent("agent-up", bad, "upstream"));
        register("lnk-ra-up", "RA", Layout.msApp(), bad, "ssl");
        // The ping itself exits 0; the failure is reported in its output.
        String r = ok(admin("net.ping", "-d", "127.0.0.1:" + bad));
        assertTrue(r, r.contains("Result:failed") && r.contains("is marked for upstream use, but the peer is downstream"));
    }

    /**
     * A copy of the server (on a database of its own), a distributor and two agents in a network
     * namespace where new connections take local port 40000, as Linux lets connections to different
     * destinations share a local port: replies reach the server through the distributor whose own
     * connection to the agent has that port too, and still once another of the server's connections on
     * it, to the direct agent, closes.
     */
    @Test
    public void repliesReachConnectionsSharingALocalPort() throws Exception {
        // unshare creates a process in a new network namespace; the loop at 717 waits until its
        // namespace link differs from ours.
        Process ns = new ProcessBuilder("unshare", "-n", "sleep", "infinity").start();
        Process relay = null;
        File server = Layout.serverCopy("server-ns");
        String[] ms = {new File(server, "bin/cr_java").getPath(), "start", "cr_server", "com.ellebex.rolloutexpress.Server"};
        try {
            while (Files.readSymbolicLink(Path.of("/proc/" + ns.pid() + "/ns/net"))
                .equals(Files.readSymbolicLink(Path.of("/proc/self/ns/net")))) {
                Layout.sleep(100);
            }
            sIn = new String[] {"nsenter", "-t", String.valueOf(ns.pid()), "-n"};
            // The loopback device of a new network namespace starts out down.
            sh("ip link set lo up");
            // PostgreSQL stays outside: a relay in the namespace reaches it through its unix socket.
            String db = Layout.config(Layout.SERVER, "db.instancename") + "_ns";
            // Run outside the namespace, so the database is reached through the returned unix
            // socket path.
            String socket = Layout.freshDatabase(db);
            // The relay runs with this test class's classpath, inside the namespace, and listens
            // on the server copy's db.port.
            relay = new ProcessBuilder(with(JAVA, "-cp", Path.of(LinksIT.class.getProtectionDomain().getCodeSource()
                .getLocation().toURI()).toString(), PgRelay.class.getName(), socket, Layout.config(server, "db.port"))).start();
            // Blocks until the relay is bound, so the server copy does not start before its
            // database can be reached.
            assertEquals("ready", new BufferedReader(new InputStreamReader(relay.getInputStream())).readLine());
            String ldPort = String.valueOf(Layout.nodePort(1));
            String port = String.valueOf(Layout.nodePort(2));
            String direct = String.valueOf(Layout.nodePort(3));
            File ldHome = home("ns-ld", connection(ldPort, "raw"));
            // home copies the agent's bin, so the distributor script is added for script to choose
            // cr_ld.
            ok(run(Layout.ROOT, null, "cp", new File(Layout.LD, "bin/cr_ld").getPath(), new File(ldHome, "bin").getPath()));
            start(ldHome);
            start(home("ns-ra-ld", connection(port, "raw")));
            File directHome = home("ns-ra", connection(direct, "raw"));
            start(directHome);
            // Points the server copy at the _ns database instead of the harness's.
            write(new File(server, "config/config.properties"), read(new File(server, "config/config.properties"))
                + "\ndb.instancename=" + db + "\n");
            ok(run(server, null, with(ms)));
            String[] msv = with(new File(Layout.CLI, "bin/cr_cli").getPath(), "-cmd", "util.msv");
            // Up to 121 tries, 2 s apart.
            for (int i = 0; run(Layout.CLI, null, msv).exit != 0; i++) {
                assertTrue("the server did not come up", i < 120);
                Layout.sleep(2000);
            }

            // From here on a new connection takes local port 40000, or 40001 where that pair of ends is taken.
            sh("echo 40000 40001 > /proc/sys/net/ipv4/ip_local_port_range");
            // cli logs in with the password here, since the harness session belongs to the server
            // outside the namespace.
            String msApp = Layout.msApp(ok(cli("hdb.a.la")));
            register("ns-ra-ld", "RA", register("ns-ld", "LD", msApp, ldPort, "raw"), port, "raw");
            register("ns-ra", "RA", msApp, direct, "raw");
            pings(port);
            pings(direct);
            // The server's connections to the distributor and the direct agent, and the distributor's to its agent
            String shared = ok(run(Layout.ROOT, null, with("ss", "-Htn", "state", "established", "sport", "=", ":40000")));
            for (String to : List.of(ldPort, port, direct)) {
                assertTrue(shared, Pattern.compile("(?m) 127.0.0.1:" + to + "\\s*$").matcher(shared).find());
            }
            // Closing one of the connections that share port 40000 must leave the route through
            // the distributor working.
            ok(run(directHome, null, script(directHome).getPath(), "stop"));
            pings(port);
        } finally {
            // Emptied first, so later commands, including the stop below, run in our own namespace
            // again.
            sIn = new String[0];
            // The start command array is reused to stop the server copy.
            ms[1] = "stop";
            run(server, null, ms);
            if (relay != null) {
                relay.destroy();
            }
            ns.destroy();
        }
    }

    /**
     * Relays the connections to 127.0.0.1:args[1] of the network namespace it runs in to the unix
     * socket args[0]; prints "ready" once it listens.
     */
    public static final class PgRelay {
        /**
         * Each accepted connection gets its own unix socket connection and one thread for each
         * direction.
         */
        public static void main(String[] args) throws IOException {
            ServerSocketChannel server = ServerSocketChannel.open()
                .bind(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])));
            System.out.println("ready");
            System.out.flush();
            while (true) {
                SocketChannel in = server.accept();
                SocketChannel out = SocketChannel.open(UnixDomainSocketAddress.of(args[0]));
                pump(in, out);
                pump(out, in);
            }
        }

        /**
         * The thread closes both channels when its direction ends or fails, which also ends the
         * opposite thread.
         */
        private static void pump(SocketChannel from, SocketChannel to) {
            new Thread(() -> {
                ByteBuffer b = ByteBuffer.allocate(65536);
                try (from; to) {
                    while (from.read(b) >= 0) {
                        // write may send only part of the buffer, so it is repeated until the
                        // buffer is empty.
                        for (b.flip(); b.hasRemaining();) {
                            to.write(b);
                        }
                        // The same buffer is reused for the next read.
                        b.clear();
                    }
                } catch (IOException e) {
                    // the pair is closed either way
                }
            }).start();
        }
    }

    /** The command, run through sIn. */
    private static String[] with(String... cmd) {
        // With sIn empty the command is returned unchanged.
        List<String> all = new ArrayList<String>(List.of(sIn));
        all.addAll(List.of(cmd));
        return all.toArray(new String[0]);
    }

    private static void sh(String command) {
        ok(run(Layout.ROOT, null, with("sh", "-c", command)));
    }

    /** cr_cli as admin: in our namespace with the harness's session, in sIn's with the password. */
    private static Layout.Result cli(String... args) {
        // Outside the namespace the harness's session is reused; inside, each call logs in with -u
        // and -p.
        if (sIn.length == 0) {
            return admin(args);
        }
        List<String> cmd = new ArrayList<String>(List.of(new File(Layout.CLI, "bin/cr_cli").getPath(), "-cmd"));
        cmd.addAll(List.of(args));
        cmd.addAll(List.of("-u", Layout.ADMIN, "-p", Layout.ADMIN));
        return run(Layout.CLI, null, with(cmd.toArray(new String[0])));
    }

    /** An agent home with its own key pair in the given mode, trusting the server and trusted by it. */
    private static File sslAgent(String name, String port, String mode) throws IOException {
        File home = home(name, connection(port, "ssl"));
        crkeys(home, "-private", "-generate", "-mode", mode, "-alias", name);
        crkeys(home, "-private", "-export", "-file", name + ".cert", "-alias", name);
        crkeys(home, "-trust", "-import", "-file", new File(Layout.SERVER, "server.cert").getPath(), "-alias", "server");
        // The exit status is ignored, so the delete does not fail when the alias is absent; the
        // import at 837 then adds the new certificate.
        run(Layout.SERVER, null, new File(Layout.SERVER, "bin/crkeys").getPath(), "-trust", "-delete", "-alias", name,
            "-password", PW);
        crkeys(Layout.SERVER, "-trust", "-import", "-file", new File(home, name + ".cert").getPath(), "-alias", name);
        // Overwrites the copied config.properties, leaving only the key store password line.
        write(new File(home, "config/config.properties"), "net.ssl.key.store.pass="
            + ok(run(home, null, new File(home, "bin/crkeys").getPath(), "-epass", "-password", PW)).trim() + "\n");
        return home;
    }

    private static void crkeys(File home, String... args) {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(home, "bin/crkeys").getPath());
        cmd.addAll(List.of(args));
        cmd.add("-password");
        cmd.add(PW);
        // Every crkeys call gets the same password appended after its own arguments.
        ok(run(home, null, cmd.toArray(new String[0])));
    }

    /** A further agent home beside the shipped ones, with the given server connection. */
    private static File home(String name, String serverConnection) throws IOException {
        File home = new File(Layout.ROOT, name);
        ok(run(Layout.ROOT, null, "rm", "-rf", home.getPath()));
        // The relative path resolves inside ROOT, because run uses ROOT as the working directory.
        ok(run(Layout.ROOT, null, "mkdir", "-p", name + "/data"));
        // Unlike Layout.startNode, jvm and work are not copied.
        ok(run(Layout.AGENT, null, "cp", "-a", "bin", "config", "lib", home.getPath()));
        write(new File(home, "data/transport.config"),
            "<transportinfo><serverconnections>" + serverConnection + "</serverconnections></transportinfo>\n");
        return home;
    }

    private static String connection(String port, String type) {
        return "<connection><address><host>127.0.0.1</host><port>" + port + "</port></address><type>"
            + type + "</type><parameters></parameters></connection>";
    }

    private static String start(File home) throws IOException {
        // Runs through with, so inside the namespace the node starts there too.
        ok(run(home, null, with(script(home).getPath(), "start")));
        STARTED.add(home);
        return port(home);
    }

    private static File script(File home) {
        // A home counts as a distributor only if it has bin/cr_ld.
        return new File(home, new File(home, "bin/cr_ld").isFile() ? "bin/cr_ld" : "bin/cr_agent");
    }

    private static String port(File home) throws IOException {
        // The non-greedy match takes the first port inside serverconnections, which is the port
        // the node listens on.
        Matcher m = Pattern.compile("(?s)<serverconnections>.*?<port>(\\d+)</port>").matcher(read(new File(home, "data/transport.config")));
        assertTrue(m.find());
        return m.group(1);
    }

    /** Adds a host and an application on it; returns the application's ID. */
    private static String register(String host, String type, String parent, String port, String conn, String... param) {
        ok(cli("hdb.h.add", "-name", host, "-tID", "NM:system#crhost"));
        List<String> cmd = new ArrayList<String>(List.of("hdb.a.add", "-hID", "NM:" + host, "-type", type,
            "-pID", parent, "-ip", "127.0.0.1", "-port", port, "-conn", conn));
        // Only the first extra parameter string is passed.
        if (param.length > 0) {
            cmd.add("-param");
            cmd.add(param[0]);
        }
        // The ID must stand at the very start of the output.
        Matcher m = Pattern.compile("^ID: (\\S+)").matcher(ok(cli(cmd.toArray(new String[0]))));
        assertTrue(m.find());
        return m.group(1);
    }

    private static void pings(String port) {
        String r = ok(cli("net.ping", "-d", "127.0.0.1:" + port));
        assertTrue(r, r.contains("Destination:127.0.0.1:" + port + "\nResult:succeeded"));
    }

    /** A host page of the web UI (HostTrace) for the application, as admin. */
    private static String web(String mode, String app) throws IOException {
        // A shared cookie manager carries the login's session cookie to the request at 917.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        Matcher m = Pattern.compile("address=\"127.0.0.1\" port=\"(\\d+)\"")
            .matcher(read(new File(Layout.SERVER, "tomcat/conf/server.xml")));
        assertTrue(m.find());
        String base = "http://127.0.0.1:" + m.group(1);
        HttpURLConnection login = (HttpURLConnection) new URL(base + "/Login").openConnection();
        login.setDoOutput(true);
        // Redirects are not followed, so the 302 that answers a successful login can be checked.
        login.setInstanceFollowRedirects(false);
        login.getOutputStream().write(("login=" + Layout.ADMIN + "&currentpassword1=" + Layout.ADMIN).getBytes());
        assertEquals(302, login.getResponseCode());
        try (InputStream in = new URL(base + "/HostTrace?mode=" + mode + "&id=" + app).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    private static String read(File f) throws IOException {
        // ISO-8859-1 maps each byte to one char, so any file content can be read without decoding
        // errors.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    private static void write(File f, String text) throws IOException {
        // Creates the file or truncates it, replacing its content.
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.CREATE,
            StandardOpenOption.TRUNCATE_EXISTING);
    }
}
