package com.ellebex.it;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Shared harness of the integration tests: the installation layout that `mvn package` assembles
 * (target/layout, or -Dit.layout=DIR), and one master server started from it for the whole test
 * run, on a fresh database, behind the PostgreSQL cluster of .ci/pg.sh.
 */
public final class Layout {

    public static final File ROOT =
        new File(System.getProperty("it.layout", "target/layout")).getAbsoluteFile();
    public static final File SERVER = new File(ROOT, "server");
    public static final File CLI = new File(ROOT, "cli");
    public static final File AGENT = new File(ROOT, "agent");
    public static final File LD = new File(ROOT, "ld");
    public static final File WEBUI = new File(ROOT, "webui");
    public static final String ADMIN = "admin";
    /** Password of the server's key stores (ssl links), made before its first start. */
    public static final String KEY_PASSWORD = "links1";

    private static boolean sStarted;
    private static String sSession;

    private Layout() {
    }

    /** What a finished program left: its exit status and its output. */
    public static final class Result {
        public final int exit;
        public final String out;
        public final String err;

        Result(int exit, String out, String err) {
            this.exit = exit;
            this.out = out;
            this.err = err;
        }

        public String toString() {
            return "exit " + exit + "\n--- out\n" + out + "--- err\n" + err;
        }
    }

    /** Runs a program in dir with stdin (or none) and waits for it (5 minutes at most). */
    public static Result run(File dir, String stdin, String... cmd) {
        try {
            File out = File.createTempFile("layout", ".out");
            File err = File.createTempFile("layout", ".err");
            ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir)
                .redirectOutput(out).redirectError(err);
            if (stdin == null) {
                pb.redirectInput(new File("/dev/null"));
            }
            Process p = pb.start();
            if (stdin != null) {
                p.getOutputStream().write(stdin.getBytes(StandardCharsets.UTF_8));
                p.getOutputStream().close();
            }
            if (!p.waitFor(300, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                throw new AssertionError("timed out: " + Arrays.toString(cmd));
            }
            Result r = new Result(p.exitValue(), read(out), read(err));
            out.delete();
            err.delete();
            return r;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the command-line client: cr_cli -cmd args..., in the client's home. */
    public static Result cli(String... args) {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(CLI, "bin/cr_cli").getPath());
        cmd.add("-cmd");
        cmd.addAll(Arrays.asList(args));
        return run(CLI, null, cmd.toArray(new String[0]));
    }

    /** Runs a command of the client as admin, in one session kept for the whole run. */
    public static Result admin(String... args) {
        List<String> cmd = new ArrayList<String>(Arrays.asList(args));
        cmd.add("-s");
        cmd.add(session());
        return cli(cmd.toArray(new String[0]));
    }

    /** Like cli, but fails the test unless the command exits 0; returns its output. */
    public static String ok(Result r) {
        if (r.exit != 0) {
            throw new AssertionError("command failed: " + r);
        }
        return r.out;
    }

    /** Fails the test unless the command exits non-zero with text in its error output. */
    public static void fails(Result r, String text) {
        if (r.exit == 0 || !r.err.contains(text)) {
            throw new AssertionError("expected to fail with \"" + text + "\": " + r);
        }
    }

    public static synchronized String session() {
        startServer();
        if (sSession == null) {
            sSession = ok(cli("udb.login", "-u", ADMIN, "-p", ADMIN)).trim();
        }
        return sSession;
    }

    /** Starts PostgreSQL and, once per run, the master server on an emptied database. */
    public static synchronized void startServer() {
        if (sStarted) {
            return;
        }
        freshDatabase(config(SERVER, "db.instancename"));
        if (config(SERVER, "net.ssl.key.store.pass") == null) {
            // The server's key pair for ssl links, made as at installation: its password must be
            // in config.properties when the server starts.
            String crkeys = new File(SERVER, "bin/crkeys").getPath();
            ok(run(SERVER, null, crkeys, "-private", "-generate", "-mode", "upstream", "-alias", "server",
                "-password", KEY_PASSWORD));
            String pass = ok(run(SERVER, null, crkeys, "-epass", "-password", KEY_PASSWORD)).trim();
            try {
                Files.write(new File(SERVER, "config/config.properties").toPath(),
                    ("net.ssl.key.store.pass=" + pass + "\n").getBytes(StandardCharsets.ISO_8859_1),
                    StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        start(SERVER, "cr_server");
        sStarted = true;
        long end = System.currentTimeMillis() + 300000;
        Result r;
        while ((r = cli("util.msv")).exit != 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the server did not come up: " + r);
            }
            sleep(2000);
        }
    }

    /**
     * Starts the PostgreSQL cluster of .ci/pg.sh and makes db on it anew, owned by the servers' user;
     * returns the path of the cluster's unix socket.
     */
    public static String freshDatabase(String db) {
        return ok(run(new File(System.getProperty("user.dir")), null, "bash", "-c", "source .ci/pg.sh start >/dev/null"
            + " && pg_psql -c 'DROP DATABASE IF EXISTS " + db + "' -c 'CREATE DATABASE " + db + " OWNER '$ROX_DB_USER"
            + " && echo $ROX_PG_DIR/.s.PGSQL.$ROX_DB_PORT")).trim();
    }

    /**
     * Starts an agent (or, with ld, a distributor) in a home of its own, ROOT/name, copied from the layout's,
     * listening on the layout agent's port + offset; each test class takes offsets of its own.
     * Returns the home; the node is stopped when the test run ends.
     */
    public static File startNode(String name, boolean ld, int offset) {
        File home = new File(ROOT, name);
        File from = ld ? LD : AGENT;
        int port = nodePort(offset);
        ok(run(ROOT, null, "rm", "-rf", home.getPath()));
        ok(run(ROOT, null, "mkdir", "-p", home + "/data"));
        ok(run(from, null, "cp", "-a", "bin", "config", "jvm", "lib", new File(AGENT, "work").getPath(), home.getPath()));
        try {
            Files.write(new File(home, "data/transport.config").toPath(), ("<transportinfo><serverconnections>"
                + "<connection><address><host>127.0.0.1</host><port>" + port + "</port></address><type>raw</type>"
                + "<parameters></parameters></connection></serverconnections></transportinfo>\n")
                .getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        start(home, ld ? "cr_ld" : "cr_agent");
        awaitListening(port);
        return home;
    }

    /** Starts a home's program with its bin/script; it is stopped when the test run ends. */
    public static void start(File home, String script) {
        String path = new File(home, "bin/" + script).getPath();
        ok(run(home, null, path, "start"));
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                Layout.run(home, null, path, "stop");
            }
        });
    }

    /** A copy of the server home (bin, config, lib, custom) in ROOT/name, with a data directory of its own. */
    public static File serverCopy(String name) {
        File home = new File(ROOT, name);
        ok(run(ROOT, null, "rm", "-rf", home.getPath()));
        ok(run(ROOT, null, "mkdir", "-p", home + "/data"));
        ok(run(SERVER, null, "cp", "-a", "bin", "config", "lib", "custom", home.getPath()));
        return home;
    }

    /**
     * Starts an agent (startNode in ROOT/home) and adds host, of type system#crhost, with that agent
     * as its remote agent under the master server.
     */
    public static void agentHost(String home, String host, int offset) {
        startNode(home, false, offset);
        remoteAgent(host, nodePort(offset));
    }

    /**
     * Adds host, of type system#crhost, with a remote agent at 127.0.0.1:port (raw) under the master
     * server; returns the remote agent's ID.
     */
    public static String remoteAgent(String host, int port) {
        ok(admin("hdb.h.add", "-name", host, "-tID", "NM:system#crhost"));
        return Web.find(ok(admin("hdb.a.add", "-hID", "NM:" + host, "-type", "RA", "-pID", msApp(), "-ip", "127.0.0.1",
            "-port", String.valueOf(port), "-conn", "raw")), "^ID: (\\S+)");
    }

    /** The ID of the master server's application. */
    public static String msApp() {
        return msApp(ok(admin("hdb.a.la")));
    }

    /** The ID of the master server's application in a table of hdb.a.la. */
    public static String msApp(String appList) {
        return Web.find(appList, "\\|(\\S+)\\s*\\|MS ");
    }

    /** The port of a node started with this offset. */
    public static int nodePort(int offset) {
        try {
            String t = read(new File(AGENT, "data/transport.config"));
            return Integer.parseInt(t.replaceAll("(?s).*<port>(\\d+)</port>.*", "$1")) + offset;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits up to a minute for something to listen on port (of 127.0.0.1). */
    static void awaitListening(int port) {
        for (int i = 0; i < 60 && !listens(port); i++) {
            sleep(1000);
        }
    }

    private static boolean listens(int port) {
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A value of a home's config/config.properties (keys are case-insensitive there too). */
    public static String config(File home, String key) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(home, "config/config.properties"))) {
            p.load(in);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        for (String name : p.stringPropertyNames()) {
            if (name.equalsIgnoreCase(key)) {
                return p.getProperty(name).trim();
            }
        }
        return null;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
