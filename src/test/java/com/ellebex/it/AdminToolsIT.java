/*
 * Drives the administration tools as external processes and checks their exit codes, output and
 * effects on a PostgreSQL database reached over JDBC. A one-time setup copies the server home and
 * builds the schema on a fresh database, which every java() run targets and which all tests share,
 * so rows one test leaves stay for the next. The key-store test works on further copies of bin and
 * config under a temporary folder, and one test makes a second database of its own.
 */
package com.ellebex.it;

import static org.junit.Assert.*;

import com.ellebex.util.string.PasswordEscape;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The administration tools run from the layout as an administrator runs them: crkeys, and through
 * bin/cr_java the database maintenance, the ConsistencyChecker and the schema and Table-class
 * generators, on a database of their own (not the one of the harness's server).
 */
public class AdminToolsIT {
    /**
     * Every java() run gets this as db.instancename, and db() connects to it, so the tools and the
     * direct queries see the same database.
     */
    static final String DB = "rox_admin_it";
    static final String PLAN = "010010001024-0000000000000-00001-0000000062"; // seed prepHostsPlan
    /**
     * Goes into C_ROX_USER of the running task the consistency test inserts, next to PLAN.
     */
    static final String ADMIN_ID = "010010001024-0000000000000-00001-0000000001";
    /**
     * JUnit makes a new folder for each test and deletes it afterwards, together with the copied
     * homes, certificates and generated files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** An object ID in the form the product writes, for the rows a test puts in. */
    static String id(int n) {
        // For n from 1 to 7, as used here, the group is five digits: id(7) yields
        // 000000000000-1000000000000-00007-0000000001.
        return "000000000000-1000000000000-0000" + n + "-0000000001";
    }

    /** A copy of the server home: the ConsistencyChecker cleans its resource repository, which must not be the running server's. */
    static File server;

    /**
     * The database name is appended after the caller's arguments, so a run that needs another
     * database calls Layout.run directly instead.
     */
    static Layout.Result java(File home, String... args) {
        List<String> cmd = new ArrayList<>(List.of(new File(home, "bin/cr_java").getPath(), "run"));
        cmd.addAll(Arrays.asList(args));
        cmd.add("-Ddb.instancename=" + DB);
        return Layout.run(home, null, cmd.toArray(new String[0]));
    }

    /**
     * Unlike java(), adds no database setting to the arguments.
     */
    static Layout.Result crkeys(File home, String... args) {
        List<String> cmd = new ArrayList<>(List.of(new File(home, "bin/crkeys").getPath()));
        cmd.addAll(Arrays.asList(args));
        return Layout.run(home, null, cmd.toArray(new String[0]));
    }

    static Connection db() throws Exception {
        return db(DB);
    }

    /**
     * Host, port, user and password come from the configuration of Layout.SERVER, not of its copy;
     * only the database name varies.
     */
    static Connection db(String name) throws Exception {
        File s = Layout.SERVER;
        return DriverManager.getConnection("jdbc:postgresql://" + Layout.config(s, "db.hostname") + ":"
            + Layout.config(s, "db.port") + "/" + name, Layout.config(s, "db.username"), Layout.config(s, "db.password"));
    }

    /**
     * Joins the first column of every row, each followed by a newline: no rows give "", one
     * boolean true gives "t\n", and a SQL NULL is appended as the text null.
     */
    static String query(String sql) throws Exception {
        try (Connection c = db(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            StringBuilder sb = new StringBuilder();
            while (rs.next()) {
                sb.append(rs.getString(1)).append('\n');
            }
            return sb.toString();
        }
    }

    /** A fresh database; the ConsistencyChecker alone creates the schema on it (db.initschema=true). */
    @BeforeClass public static void database() {
        // Runs once before all tests; every java() call in the tests uses this copy.
        server = Layout.serverCopy("server-admin");
        Layout.freshDatabase(DB);
        Layout.ok(java(server, "com.ellebex.rolloutexpress.ConsistencyChecker"));
    }

    /** A copy of a home's bin/ and config/ under root (beside a copy of common/), with no key stores. */
    static File home(File root, File home) throws Exception {
        // The copy keeps the home's directory name, so the copied homes sit side by side under
        // root.
        File copy = new File(root, home.getName());
        copy.mkdirs();
        for (String dir : new String[] {"bin", "config"}) {
            Path from = new File(home, dir).toPath();
            try (Stream<Path> paths = Files.walk(from)) {
                // Files.walk is pre-order, so each directory comes before its contents; for the
                // start directory relativize gives an empty path, which resolves to copy/bin or
                // copy/config and creates that directory first.
                for (Path p : (Iterable<Path>) paths::iterator) {
                    Files.copy(p, copy.toPath().resolve(dir).resolve(from.relativize(p).toString()),
                        StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        // Besides bin and config the copy gets only an empty data directory.
        new File(copy, "data").mkdir();
        return copy;
    }

    @Test public void crkeys() throws Exception {
        File root = tmp.newFolder("layout");
        // The common directory is copied into root, beside the homes that keyStores copies there.
        Layout.ok(Layout.run(root, null, "cp", "-r", new File(Layout.ROOT, "common").getPath(), "."));
        keyStores(root);
    }

    void keyStores(File root) throws Exception {
        // These locals shadow the static server field, so the key commands act on the copies under
        // root, never on the shared server copy.
        File server = home(root, Layout.SERVER), cli = home(root, Layout.CLI), agent = home(root, Layout.AGENT);
        File up = new File(tmp.getRoot(), "up.cert"), down = new File(tmp.getRoot(), "down.cert");
            // Two private keys on the server copy, one per mode under its own alias, in the store
            // opened with secret1.
            Layout.ok(crkeys(server, "-private", "-generate", "-mode", "upstream", "-alias", "ms", "-password", "secret1"));
            Layout.ok(crkeys(server, "-private", "-generate", "-mode", "downstream", "-alias", "msd", "-password", "secret1"));
            Layout.ok(crkeys(server, "-private", "-export", "-file", up.getPath(), "-alias", "ms", "-password", "secret1"));
            Layout.ok(crkeys(server, "-private", "-export", "-file", down.getPath(), "-alias", "msd", "-password", "secret1"));
            assertTrue(Files.readString(up.toPath()).startsWith("-----BEGIN CERTIFICATE-----"));

            // A CLI trust store refuses an upstream certificate and an agent trust store a
            // downstream one; both end with exit code 1.
            Layout.Result r = crkeys(cli, "-trust", "-import", "-file", up.getPath(), "-alias", "ms", "-password", "clipass");
            assertEquals(1, r.exit);
            assertTrue(r.toString(), r.err.contains("Cannot import certificates with upstream mode into a CLI trust store"));
            r = crkeys(agent, "-trust", "-import", "-file", down.getPath(), "-alias", "ms", "-password", "agentpw");
            assertEquals(1, r.exit);
            assertTrue(r.toString(), r.err.contains("Cannot import certificates with downstream mode into a Remote Agent trust store"));
            // The CLI store takes the downstream certificate; the trust alias ms is chosen here
            // and need not match the server's alias msd.
            Layout.ok(crkeys(cli, "-trust", "-import", "-file", down.getPath(), "-alias", "ms", "-password", "clipass"));
            String list = Layout.ok(crkeys(cli, "-trust", "-list", "-password", "clipass"));
            // The listing shows the subject made at generation: the generating alias msd as CN and
            // the mode as OU.
            assertTrue(list, list.contains("CN=msd, OU=downstream"));
            Layout.ok(crkeys(cli, "-trust", "-delete", "-alias", "ms", "-password", "clipass"));
            // Deleting the alias a second time must fail.
            assertNotEquals(0, crkeys(cli, "-trust", "-delete", "-alias", "ms", "-password", "clipass").exit);

            // A new password of five characters is refused.
            r = crkeys(server, "-cpass", "-password", "secret1", "-new", "short");
            assertEquals(1, r.exit);
            assertTrue(r.toString(), r.err.contains("The password has to be greater than 6 characters"));
            // A wrong old password fails too and changes nothing, as the next line shows by
            // changing it with secret1.
            assertEquals(1, crkeys(server, "-cpass", "-password", "wrongpw", "-new", "secret2").exit);
            Layout.ok(crkeys(server, "-cpass", "-password", "secret1", "-new", "secret2"));
            // After the change the old password no longer opens the private store, while the new
            // one exports again.
            assertEquals(1, crkeys(server, "-private", "-list", "-password", "secret1").exit);
            Layout.ok(crkeys(server, "-private", "-export", "-file", up.getPath(), "-alias", "ms", "-password", "secret2"));
            // The -epass output decoded with PasswordEscape gives back the plain new password.
            String enc = Layout.ok(crkeys(server, "-epass", "-password", "secret2")).trim();
            assertEquals("secret2", PasswordEscape.decodePassword(enc));
    }

    /** PasswordEscape's output is what the command-line client's -ep takes. */
    @Test public void passwordEscapeForLogin() {
        // The admin password and a newline go in as the run's input; the trimmed output is the
        // encoded form.
        String enc = Layout.ok(Layout.run(Layout.CLI, Layout.ADMIN + "\n", new File(Layout.CLI, "bin/cr_java").getPath(), "run",
            "com.ellebex.util.string.PasswordEscape")).trim();
        Layout.startServer();
        // The trimmed login output is the session that whoami then uses.
        String session = Layout.ok(Layout.cli("udb.login", "-u", Layout.ADMIN, "-ep", enc)).trim();
        assertTrue(Layout.ok(Layout.cli("udb.whoami", "-s", session)).contains(Layout.ADMIN));
    }

    @Test public void databaseMaintenance() {
        String dbm = "com.ellebex.rolloutexpress.persist.DatabaseMaintenanceApplication";
        Layout.Result r = java(server, dbm);
        assertEquals(r.toString(), 0, r.exit);
        // Each statement is reported with its result, separated by tabs.
        assertTrue(r.toString(), r.toString().contains("VACUUM ANALYZE;\t-\tOK") && r.toString().contains("REINDEX TABLE RT_TASK_INFO;\t-\tOK"));
        assertFalse(r.toString(), r.toString().contains("\tFailed"));
        // An unknown db.type makes it look for a maintenance script under /rdbms/nosuch and exit
        // with code 1.
        r = java(server, dbm, "-Ddb.type=nosuch");
        assertEquals(r.toString(), 1, r.exit);
        assertTrue(r.toString(), r.toString().contains("/rdbms/nosuch/rox_maintain_schema.sql"));
        // the server runs it as a child JVM with its own arguments, and stops on its exit code
        r = java(server, "com.ellebex.rolloutexpress.ServerWebUIApplication", "-Dapp.dbm.invoke=true", "-Ddb.type=nosuch");
        // The server's own exit code is 1, the same as the failed child's.
        assertEquals(r.toString(), 1, r.exit);
        assertTrue(r.toString(), r.toString().contains("Database maintenance failed with exit code 1"));
    }

    /**
     * System data loaded into a schema made by hand (db.initschema=false) records the schema version of
     * version.properties, so a later start with db.initschema=true keeps the schema and its data.
     */
    @Test public void systemDataWithoutInitSchemaKeepsItsSchemaLater() throws Exception {
        // A separate database, so the hand-made schema leaves the shared one alone.
        String name = DB + "_v";
        Layout.freshDatabase(name);
        String cc = "com.ellebex.rolloutexpress.ConsistencyChecker", cr = new File(server, "bin/cr_java").getPath();
        try (Connection c = db(name); Statement st = c.createStatement()) {
            // The schema script is read from the source tree, a path relative to the test's
            // working directory.
            st.execute(Files.readString(Path.of("src/main/resources/rdbms/postgressql/rox_create_schema.sql")));
        }
        // Layout.run is called directly because java() would append the shared database's name.
        Layout.ok(Layout.run(server, null, cr, "run", cc, "-Ddb.instancename=" + name, "-Ddb.initschema=false"));
        try (Connection c = db(name); Statement st = c.createStatement()) {
            // A marker row that a rebuilt schema would lose.
            st.executeUpdate("INSERT INTO RT_DIFFERENCE_SETTINGS (OBJECTID, ROOT_ID, VERSION, C_TIMESTAMP, C_NAME, C_IGNORE_PATHS)"
                + " VALUES ('" + id(7) + "', '" + id(7) + "', 1, now(), 'kept', '{}')");
        }
        Layout.ok(Layout.run(server, null, cr, "run", cc, "-Ddb.instancename=" + name, "-Ddb.initschema=true"));
        try (Connection c = db(name); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT C_NAME FROM RT_DIFFERENCE_SETTINGS WHERE OBJECTID = '" + id(7) + "'")) {
            // The marker row is still there, so the second run kept the schema.
            assertTrue(rs.next());
        }
    }

    @Test public void consistencyChecker() throws Exception {
        try (Connection c = db(); Statement st = c.createStatement()) {
            // Each insert plants one inconsistency for a single checker run: a resource named
            // orphan, a task left running under PLAN, a target status of that task, and a
            // difference job with its settings.
            st.executeUpdate("INSERT INTO RT_RESOURCE (OBJECTID, ROOT_ID, VERSION, C_TIMESTAMP, C_NAME, C_TYPE, C_PATH_LOGIC_IDX)"
                + " VALUES ('" + id(1) + "', '" + id(1) + "', 1, now(), 'orphan', 'file', 'SUVA')");
            st.executeUpdate("INSERT INTO RT_TASK_INFO (OBJECTID, C_PLAN_ID, C_ROX_USER, C_TASKSTART, C_RUN_LEVEL, C_STATUS)"
                + " VALUES ('" + id(2) + "', '" + PLAN + "', '" + ADMIN_ID + "', now(), 'ACTUAL', 'Deployment Running')");
            st.executeUpdate("INSERT INTO RT_TARGET_STATUS (OBJECTID, C_STATUS, C_TASK_ID) VALUES ('" + id(3) + "', 3, '" + id(2) + "')");
            st.executeUpdate("INSERT INTO RT_DIFFERENCE_SETTINGS (OBJECTID, ROOT_ID, VERSION, C_TIMESTAMP, C_NAME, C_IGNORE_PATHS)"
                + " VALUES ('" + id(4) + "', '" + id(4) + "', 1, now(), 'cmp', '{}')");
            st.executeUpdate("INSERT INTO RT_DIFFERENCE_JOB (OBJECTID, C_DIFFERENCESTART, C_DIFFERENCE_SETTINGS_ID)"
                + " VALUES ('" + id(5) + "', now(), '" + id(4) + "')");
        }
        Layout.Result r = java(server, "com.ellebex.rolloutexpress.ConsistencyChecker");
        assertEquals(r.toString(), 0, r.exit);
        assertEquals("", query("SELECT OBJECTID FROM RT_RESOURCE WHERE OBJECTID = '" + id(1) + "'"));
        // The running task gets a completion time, and its target status 3 is rewritten to 2.
        assertEquals("t\n", query("SELECT C_TASKCOMPLETE IS NOT NULL FROM RT_TASK_INFO WHERE OBJECTID = '" + id(2) + "'"));
        assertEquals("2\n", query("SELECT C_STATUS FROM RT_TARGET_STATUS WHERE OBJECTID = '" + id(3) + "'"));
        // The difference job gets two events, failed before complete in order of their dates.
        assertEquals("com.ellebex.rolloutexpress.event.ROXDifferenceJobFailedEvent\ncom.ellebex.rolloutexpress.event.ROXDifferenceCompleteEvent\n",
            query("SELECT C_EVENTTYPE FROM RT_EVENT WHERE C_DIFFERENCEJOBID = '" + id(5) + "' ORDER BY C_EVENTDATE"));

        // a run left in a state the plan enforcer cannot read: one enforcer fails
        try (Connection c = db(); Statement st = c.createStatement()) {
            // The DELETE follows the run inside the same block, before any assertion, so this row
            // does not stay in the shared database when an assertion fails.
            st.executeUpdate("INSERT INTO RT_TASK_INFO (OBJECTID, C_PLAN_ID, C_TASKSTART) VALUES ('" + id(6) + "', '" + PLAN + "', now())");
            r = java(server, "com.ellebex.rolloutexpress.ConsistencyChecker");
            st.executeUpdate("DELETE FROM RT_TASK_INFO WHERE OBJECTID = '" + id(6) + "'");
        }
        assertEquals(r.toString(), 1, r.exit);
        assertTrue(r.toString(), r.toString().contains("Unable to enforce consistency of the plan data"));
    }

    @Test public void generators() throws Exception {
        // The package directory that DifferenceTable.java is later read from is made before the
        // generator runs.
        File dir = tmp.newFolder(), pkg = new File(dir, "com/ellebex/rolloutexpress/difference");
        pkg.mkdirs();
        String tcg = "com.ellebex.rolloutexpress.persist.query.builder.TableClassGenerator";
        // A run over the system mapping must report Difference as verified and no verification
        // error.
        Layout.Result r = java(server, tcg, "-d", dir.getPath(), "-g", "-e");
        assertTrue(r.toString(), r.toString().contains("Verified:com.ellebex.rolloutexpress.difference.Difference\n"));
        assertFalse(r.toString(), r.toString().contains("VerificationErr"));
        File map = tmp.newFile("m.xml");
        // A hand-written mapping that maps only the Type attribute of Difference to RT_DIFFERENCE.
        Files.writeString(map.toPath(), "<RoxMapping><ClassMapList><ClassMap className=\"com.ellebex.rolloutexpress.difference.Difference\""
            + " tableName=\"RT_DIFFERENCE\"><IntMap attributeName=\"Type\" columnName=\"C_TYPE\"/></ClassMap></ClassMapList></RoxMapping>");
        // With this mapping and the pattern *.Difference, verification reports extra fields, and
        // the written class has a Type column but no SourceOrder.
        r = java(server, tcg, "-d", dir.getPath(), "-s", "-m", map.getPath(), "-e", "-p", "*.Difference");
        assertTrue(r.toString(), r.toString().contains("VerificationErr") && r.toString().contains("Extra fields in table class"));
        String gen = Files.readString(new File(pkg, "DifferenceTable.java").toPath());
        assertTrue(gen, gen.contains("THIS IS A GENERATED FILE") && gen.contains("IntColumn Type =") && !gen.contains("SourceOrder"));
        // -v (no verification) writes the class of the system mapping, though it verifies
        r = java(server, tcg, "-d", dir.getPath(), "-v", "-p", "*.Difference");
        // The file of the previous run is overwritten; SourceOrder is back and the output has no
        // Verified: line.
        gen = Files.readString(new File(pkg, "DifferenceTable.java").toPath());
        assertTrue(r.toString(), gen.contains("IntColumn SourceOrder =") && !r.toString().contains("Verified:"));
        assertTrue(java(server, tcg, "-g").toString().contains("Please supply a directory"));

        File sql = new File(dir, "gen.sql");
        String mapping = new File("src/main/resources/rdbms/mapping/mapping.xml").getAbsolutePath();
        // Reads the mapping file of the source tree and writes its SQL to gen.sql, which must drop
        // and create RT_TASK_INFO.
        r = java(server, "com.ellebex.rolloutexpress.persist.map.MapXMLReader", "-Ddb.mappingfile=" + mapping,
            "-Ddb.sqlgenoutput=" + sql);
        String text = Files.readString(sql.toPath());
        assertTrue(r.toString(), text.contains("DROP TABLE RT_TASK_INFO;") && text.contains("CREATE TABLE RT_TASK_INFO ("));
        // A mapping path that does not exist gives an open error and no output file.
        r = java(server, "com.ellebex.rolloutexpress.persist.map.MapXMLReader", "-Ddb.mappingfile=" + map + ".none",
            "-Ddb.sqlgenoutput=" + sql + ".none");
        assertTrue(r.toString(), r.toString().contains("Could not open mapping file") && !new File(sql + ".none").exists());
    }
}
