/*
 * Tests of the plug-in commands through Layout.admin on the shared server. The example jar is
 * imported at most once per JVM through example(), which each test needing it calls first, so test
 * order does not matter. Other tests build throwaway jars holding only a descriptor, to check
 * listing, menu order, deletion order, import errors and upgrades. The example's exporter is
 * checked at resource check-in and its execJava executor on a prepared agent. The last test starts
 * a second server from a copy with its own database, ports and CLI copy, and checks that
 * custom/plugins is imported at its first start.
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.fails;
import static com.ellebex.it.Layout.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Plug-ins through cr_cli (plugindb.p.*): the SPI's example plug-in (cli/examples) with its exporter
 * at check-in and its execJava executor on an agent, plug-ins written here, and the auto-import of
 * custom/plugins at a server's first start.
 */
public class PluginIT {

    private static final File EXAMPLE = new File(Layout.CLI, "examples/example_1.0.jar");
    /**
     * Where imported plug-in files are stored, one directory per name and version, for example
     * example/1.0.
     */
    private static final File REPO = new File(Layout.SERVER, "data/plugins");
    private static final File AGENT = new File(Layout.ROOT, "agent-plugin");
    /**
     * Output of the single import; it stays null until example() first runs.
     */
    private static String sAdded;

    /** Asserts a row of a details table: the object's name, then its type. */
    private static void row(String out, String name, String type) {
        // Name and type are quoted so that '#' and spaces match literally; each is followed by
        // padding spaces and the next '|'.
        assertTrue(name + " " + type + ":\n" + out, Pattern.compile("\\|" + Pattern.quote(name) + " *\\|"
            + Pattern.quote(type) + " *\\|").matcher(out).find());
    }

    /** Imports the example plug-in once per run; returns what plugindb.p.add printed. */
    private static synchronized String example() {
        // A second import of the same version fails with "already imported", as
        // importMistakesAndUpgrades asserts, so the output is cached and the method is
        // synchronized.
        if (sAdded == null) {
            sAdded = ok(admin("plugindb.p.add", "-path", EXAMPLE.getPath()));
        }
        return sAdded;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** A plug-in file holding only a descriptor: the plugin element's attributes, then its content. */
    private static String jar(String attrs, String body) throws IOException {
        // A new temp file for each call, removed when the JVM exits.
        File f = File.createTempFile("plugin", ".jar");
        f.deleteOnExit();
        Manifest m = new Manifest();
        m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(f), m)) {
            // The jar holds a single entry, plugin-descriptor.xml. attrs go inside the opening
            // plugin tag and body goes between the tags.
            out.putNextEntry(new JarEntry("plugin-descriptor.xml"));
            out.write(("<plugin xmlns='http://www.sun.com/schema/SPS' " + attrs + ">" + body + "</plugin>")
                .getBytes(StandardCharsets.UTF_8));
        }
        return f.getPath();
    }

    /**
     * The result is not checked here, so callers use ok or fails as the case needs.
     */
    private static Layout.Result add(String attrs, String body) throws IOException {
        return admin("plugindb.p.add", "-path", jar(attrs, body));
    }

    @Test
    public void importCreatesMembersAndStoresFiles() throws IOException {
        String add = example();
        assertTrue(add, add.startsWith("ID: ") && add.contains("\nName: example\nVersion: 1.0\n")
            && add.contains("\nVendor: Ellebex\nCertificate: [") && add.contains("Subject: CN=Example plug-in, O=Ellebex")
            && add.contains("\nCustom Page: plugins/example/1.0/shortcuts.html\n"));
        row(add, "example", "folder");
        row(add, "example#tool host", "host type");
        row(add, "example#agents", "host search");
        row(add, "example#agents", "host set");
        row(add, "jar", "component");
        row(add, "tools", "component");
        row(add, "example#tools", "system service");
        row(add, "example#host file", "component type");
        row(add, "greet", "plan");
        // The dependency table must contain a row for the system plug-in.
        assertTrue(add, add.matches("(?s).*Dependencies: .*\\|system +\\|\n.*"));
        File dir = new File(REPO, "example/1.0");
        assertTrue(read(new File(dir, "readMe.txt")).contains("The example plug-in: one short example"));
        assertTrue(read(new File(dir, "shortcuts.html")).contains("<h2>Example</h2>"));
        // The icon must be stored byte for byte, 43 bytes long.
        assertEquals(43, new File(dir, "icon.gif").length());
        assertTrue(new File(dir, "server.jar").length() > 0 && new File(dir, "plugin.crt").length() > 0);
        String jar = ok(admin("cdb.c.lo", "-ID", "NM:/example/jar"));
        assertTrue(jar, jar.contains("\n Name: example.jar\n"));
        row(jar, "example", "1.0");
    }

    @Test
    public void listShowsEachFormat() {
        example();
        assertTrue(Pattern.compile("\\|example +\\|1\\.0 +\\|").matcher(ok(admin("plugindb.p.la"))).find());
        assertTrue(ok(admin("plugindb.p.la", "-o", "table")).contains("|example                  |1.0    |Ellebex"));
        String xml = ok(admin("plugindb.p.la", "-o", "xml"));
        assertTrue(xml, xml.contains("<name>example</name>\n<version>1.0</version>\n<vendor>Ellebex</vendor>"));
        String ser = ok(admin("plugindb.p.la", "-o", "serialized"));
        assertTrue(ser, ser.contains(">Example</mMenuItem>") && ser.contains(">The example plug-in</mToolTip>"));
    }

    @Test
    public void viewAndModifyMenuOrder() {
        example();
        assertTrue(ok(admin("plugindb.p.mod", "-ID", "NM:example", "-order", "10")).contains("\nMenu Order: 10\n"));
        String lo = ok(admin("plugindb.p.lo", "-ID", "NM:example"));
        assertTrue(lo, lo.contains("\nMenu Order: 10\n") && lo.contains("Name: example\n"));
        // new String(new char[65]).replace('\0', 'x') builds a string of 65 x characters, which is
        // rejected as a menu order.
        fails(admin("plugindb.p.mod", "-ID", "NM:example", "-order", new String(new char[65]).replace('\0', 'x')),
            "The menu order is not valid.");
        fails(admin("plugindb.p.lo", "-ID", "NM:itplug-none"), "No object has this name.");
    }

    @Test
    public void deleteRemovesPluginAfterItsDependants() throws IOException {
        // Members are named after their plug-in, so host type t appears as itplug-base#t, which is
        // checked as gone after deletion.
        ok(add("name='itplug-base' version='1.0'", "<memberList><folder name='/itplug'/><hostType name='t'/></memberList>"));
        ok(add("name='itplug-user' version='1.0'", "<dependencyList><pluginRef name='itplug-base' version='1.0'/>"
            + "</dependencyList>"));
        // Deletion is refused while itplug-user depends on the plug-in, and the error names the
        // dependant. Deleting the dependant first lets it go through.
        fails(admin("plugindb.p.del", "-ID", "NM:itplug-base"), "The object is in use.\n[  Plug-in itplug-user ]");
        ok(admin("plugindb.p.del", "-ID", "NM:itplug-user"));
        ok(admin("plugindb.p.del", "-ID", "NM:itplug-base"));
        String la = ok(admin("plugindb.p.la"));
        assertFalse(la, la.contains("|itplug-base ") || la.contains("|itplug-user "));
        assertFalse(ok(admin("hdb.ht.la")).contains("itplug-base#t"));
        assertFalse(new File(REPO, "itplug-base").exists());
        fails(admin("plugindb.p.del", "-ID", "NM:itplug-base"), "No object has this name.");
    }

    @Test
    public void importMistakesAndUpgrades() throws IOException {
        example();
        fails(admin("plugindb.p.add", "-path", EXAMPLE.getPath()), "Plug-in example version 1.0 is already imported.");
        fails(add("name='itplug-dep' version='1.0'", "<dependencyList><pluginRef name='itplug-none' version='1.0'/>"
            + "</dependencyList>"), "Plug-in itplug-dep version 1.0 depends on plug-in itplug-none version 1.0, "
            + "which is not installed.");
        // Without version the descriptor fails schema validation.
        fails(add("name='itplug-bad'", ""),
            "The plug-in descriptor could not be parsed: Attribute 'version' must appear on element 'plugin'.");
        fails(add("name='itplug-bad' version='1.0'", "<readme jarPath='none.txt'/>"),
            "The entry none.txt was not found in the plug-in file.");
        // A properties file stands in as a file that is not a jar.
        fails(admin("plugindb.p.add", "-path", new File(Layout.CLI, "config/config.properties").getPath()),
            "The plug-in file is not a valid jar file.");

        ok(add("name='itplug-up' version='1.0'", "<memberList><hostType name='a'/></memberList>"));
        // 1.1 names 1.0 as previousVersion and adds host type b. After that the current version is
        // 1.1, so 1.2 naming 1.0 is refused.
        String up = ok(add("name='itplug-up' version='1.1' previousVersion='1.0'",
            "<memberList><hostType name='a'/><hostType name='b'/></memberList>"));
        assertTrue(up, up.contains("\nVersion: 1.1\n"));
        row(up, "itplug-up#b", "host type");
        fails(add("name='itplug-up' version='1.2' previousVersion='1.0'", ""),
            "Plug-in itplug-up version 1.2 cannot replace version 1.0.");
    }

    @Test
    public void exporterMakesTheComponentAtCheckIn() throws IOException {
        example();
        assertTrue(ok(admin("cdb.rsrc.showopts", "-type", "example#host file")).contains("Browser Name: example files"));
        File f = File.createTempFile("itplug", ".txt");
        f.deleteOnExit();
        Files.write(f.toPath(), "x=1\n".getBytes(StandardCharsets.UTF_8));
        ok(admin("cdb.rsrc.ci", "-src", f.getPath(), "-dst", "/itplug-file", "-type", "example#host file"));
        String lo = ok(admin("cdb.c.lo", "-ID", "NM:/itplug-file"));
        assertTrue(lo, lo.contains("\nType: example#host file\n")
            && lo.contains("\nDescription: Made by the example plug-in from " + f.getPath() + ".\n"));
        assertTrue(lo, lo.contains("|source                   |The file this component was made from|"));
        // Destinations inside the plug-in's own folder /example are refused for this user.
        fails(admin("cdb.rsrc.ci", "-src", f.getPath(), "-dst", "/example/x", "-type", "example#host file"),
            "You do not have permission to change objects of plug-in example.");
    }

    /** A host itplug-ra with its own agent, prepared: the system services, example#tools among them. */
    private static void preparedAgent() throws IOException {
        // Node offset 40. The loop grants execute on /system and /example to the admin group
        // before preparation.
        Layout.agentHost(AGENT.getName(), "itplug-ra", 40);
        for (String folder : new String[] {"NM:/system", "NM:/example"}) {
            ok(admin("fdb.f.mp", "-ID", folder, "-groupID", "NM:admin", "-execute", "NM:system#any"));
        }
        // The first output line has the form "Run ID: <id>".
        String prep = ok(admin("pe.h.prep", "-tar", "NM:itplug-ra")).split("\n")[0].replace("Run ID: ", "");
        assertTrue(ok(admin("pe.p.lo", "-ID", prep)).endsWith("Plan complete\n"));
    }

    /** Runs /example/greet on itplug-ra with the plan variable name; returns its execJava step's output. */
    private static String greet(String name) throws IOException {
        // The name is the vars file's only line, so an empty name gives a file holding just "\n".
        File vars = File.createTempFile("itplug", ".vars");
        vars.deleteOnExit();
        Files.write(vars.toPath(), (name + "\n").getBytes(StandardCharsets.UTF_8));
        String id = ok(admin("pe.p.run", "-PID", "NM:/example/greet", "-tar", "H:NM:itplug-ra", "-pto", "600",
            "-nto", "600", "-f", vars.getPath())).split("\n")[0].replace("Run ID: ", "");
        // The execJava step's ID is taken from the run log, and its output is read with pe.p.en.
        Matcher step = Pattern.compile("actual execJava\\((\\S+)\\)").matcher(ok(admin("pe.p.lo", "-ID", id)));
        assertTrue(step.find());
        return ok(admin("pe.p.en", "-ID", step.group(1)));
    }

    @Test
    public void greetPlanRunsTheExecutorFromThePluginJarOnAnAgent() throws IOException {
        example();
        preparedAgent();
        assertTrue(new File(AGENT, "data/example/example.jar").isFile());
        assertTrue(greet("plug-in").contains("|Hello, plug-in!"));
        assertTrue(greet("").contains("The example plug-in needs a name to greet."));
    }

    /**
     * A second master server (cr_server, its web UI on the layout's Tomcat ports + 50) started on an
     * empty database with example_1.0.jar beside the system plug-in in custom/plugins: both are
     * imported at its start, and the example's page and icon are served.
     */
    @Test
    public void pluginsOfCustomPluginsImportedAtFirstStart() throws IOException {
        Layout.startServer();
        File home = Layout.serverCopy("server-plugin");
        File cli = new File(Layout.ROOT, "cli-plugin");
        // The second server gets its own database, named after the first one's with the suffix
        // _plugin.
        String db = Layout.config(Layout.SERVER, "db.instancename") + "_plugin";
        // A clean copy of the CLI, whose config is pointed at the second server below.
        ok(Layout.run(Layout.ROOT, null, "rm", "-rf", cli.getPath()));
        ok(Layout.run(Layout.ROOT, null, "mkdir", "-p", cli.getPath()));
        ok(Layout.run(Layout.CLI, null, "cp", "-a", ".", cli.getPath()));
        Files.copy(EXAMPLE.toPath(), new File(home, "custom/plugins/example_1.0.jar").toPath());
        ok(Layout.run(Layout.SERVER, null, "cp", "-a", "tomcat", home.getPath()));
        File xml = new File(home, "tomcat/conf/server.xml");
        // Every port="N" in the copied server.xml is raised by 50, so port="9000" becomes
        // port="9050" and the copy does not clash with the first server's web ports.
        Files.write(xml.toPath(), Pattern.compile("port=\"(\\d+)\"").matcher(read(xml))
            .replaceAll(p -> "port=\"" + (Integer.parseInt(p.group(1)) + 50) + "\"").getBytes(StandardCharsets.UTF_8));
        // Both configs use nodePort(41), so the copied CLI talks to the second server and not the
        // first.
        Files.write(new File(home, "config/config.properties").toPath(), ("\nhostdb.ms.port=" + Layout.nodePort(41) + "\ndb.instancename="
            + db + "\n").getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
        Files.write(new File(cli, "config/config.properties").toPath(), ("\nnet.client.port.1=" + Layout.nodePort(41) + "\n")
            .getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
        Layout.freshDatabase(db);
        String server = new File(home, "bin/cr_server").getPath();
        ok(Layout.run(home, null, server, "start"));
        try {
            String cr = new File(cli, "bin/cr_cli").getPath();
            // util.msv is polled until it exits 0, up to 121 tries two seconds apart, before the
            // test gives up.
            for (int i = 0; Layout.run(cli, null, cr, "-cmd", "util.msv").exit != 0; i++) {
                assertTrue("the second server did not come up", i < 120);
                Layout.sleep(2000);
            }
            String la = ok(Layout.run(cli, null, cr, "-cmd", "plugindb.p.la", "-u", "admin", "-p", "admin"));
            assertTrue(la, Pattern.compile("\\|example +\\|1\\.0 +\\|").matcher(la).find()
                && Pattern.compile("\\|system +\\|1\\.1 +\\|").matcher(la).find());
            Web.login(home);
            String nav = Web.http("/Navbar", null);
            String page = Web.http(Web.find(nav, "(/CustomPage\\?name=[^&]+&title=Example)"), null);
            assertTrue(page, page.contains("<h2>Example</h2>"));
            assertTrue(Web.http("/" + Web.find(nav, "(images/[^'\"]+/icon\\.gif)"), null).startsWith("GIF89a"));
        } finally {
            // In finally, so the second server is stopped even when an assertion fails.
            Layout.run(home, null, server, "stop");
        }
    }
}
