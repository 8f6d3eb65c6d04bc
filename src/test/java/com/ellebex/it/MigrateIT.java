/*
 * Drives the data and node migration programs as separate processes and checks their exit codes,
 * output and results. migrateData seeds one test database through sql and component, writes
 * transform files, then runs the MigrateData programs in release order on that same database, so
 * each step sees what the earlier ones left. nodeUpgrade builds a fresh agent home for each step
 * through upgradeHome, adds the files that release's upgrade reads, and runs the matching
 * NodeUpgrade through upgrade. The class rule's temporary folder holds the transforms and homes,
 * and database sets HOME and recreates DB before either test runs.
 */
package com.ellebex.it;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The migrate programs run from the layout: the MigrateData programs through bin/cr_java on a
 * database of their own, with transform files the test writes, and the NodeUpgrade programs
 * through UpgradeBootStrap on copies of the agent home that hold what an older installation and
 * its upgrade bundle would.
 */
public class MigrateIT {
    /**
     * Database name passed to every migrate run and used by sql; database() recreates it once per
     * class.
     */
    static final String DB = "rox_migrate_it";
    /**
     * Prefix for short program names in migrate and for the NodeUpgrade class named in upgrade.
     */
    static final String PKG = "com.ellebex.rolloutexpress.migrate.";
    /**
     * Written as C_PATH_ID of every component and plan row the test inserts.
     */
    static final String ROOT = "010010001024-0000000000000-00000-0000000013";
    /** A copy of the server home: the programs clean its resource repository, which must not be the running server's. */
    static File HOME;
    /**
     * Created before and removed after the class, so transform files and agent homes from both
     * tests exist only for the run.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Places n inside a fixed id pattern; all calls pass a single digit from 1 to 5, so the ids
     * have equal length and id(3) differs from id(1) only in that digit.
     */
    static String id(int n) {
        return "000000000000-1000000000000-0009" + n + "-0000000001";
    }

    /**
     * Creates missing parent folders first, then writes text to path under dir, replacing any file
     * there; returns the file so callers can take its path.
     */
    static File put(File dir, String path, String text) throws Exception {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    static String read(File dir, String path) throws Exception {
        return Files.readString(new File(dir, path).toPath());
    }

    /**
     * Runs a program through the copied home's bin/cr_java: a name such as m20to30.MigrateData
     * gets PKG prepended, while a name starting with com. is used as is. The instance name comes
     * after the program's own arguments, so every run targets DB.
     */
    static Layout.Result migrate(String main, String... args) {
        List<String> cmd = new ArrayList<>(List.of(new File(HOME, "bin/cr_java").getPath(), "run", main.startsWith("com.") ? main : PKG + main));
        cmd.addAll(Arrays.asList(args));
        cmd.add("-Ddb.instancename=" + DB);
        return Layout.run(HOME, null, cmd.toArray(new String[0]));
    }

    /**
     * Connects to DB with the host, port and credentials from the running server's configuration,
     * runs every statement but the last as an update and the last as a query, and returns column 1
     * of each row followed by a newline. At least one statement is needed and the last must be a
     * query, which is why inserting calls end with SELECT 1; an empty result gives an empty
     * string.
     */
    static String sql(String... sqls) throws Exception {
        File s = Layout.SERVER;
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + Layout.config(s, "db.hostname") + ":"
                + Layout.config(s, "db.port") + "/" + DB, Layout.config(s, "db.username"), Layout.config(s, "db.password"));
             Statement st = c.createStatement()) {
            for (int i = 0; i < sqls.length - 1; i++) {
                st.executeUpdate(sqls[i]);
            }
            StringBuilder sb = new StringBuilder();
            try (ResultSet rs = st.executeQuery(sqls[sqls.length - 1])) {
                while (rs.next()) {
                    sb.append(rs.getString(1)).append('\n');
                }
            }
            return sb.toString();
        }
    }

    /**
     * Builds an insert for a component whose id, root id and name follow n; for example, n = 1
     * gives the name mig1. The XML sits inside single quotes in the SQL, so it must hold no single
     * quote, and callers use double quotes in it.
     */
    static String component(int n, String xml) {
        return "INSERT INTO RT_COMPONENT (OBJECTID, ROOT_ID, VERSION, C_NAME, C_DESCRIPTION, C_LABEL, C_PATH_ID, C_ACCESS_MODE,"
            + " C_MODIFIER, C_IGNORE_PATHS, C_XML_CONTENT) VALUES ('" + id(n) + "', '" + id(n) + "', 1, 'mig" + n + "', '', '', '"
            + ROOT + "', 0, 0, '{}', '" + xml + "')";
    }

    /**
     * Order matters: migrate needs HOME, and the checker must run on the new database before any
     * test inserts rows.
     */
    @BeforeClass public static void database() {
        HOME = Layout.serverCopy("server-migrate");
        Layout.freshDatabase(DB);
        Layout.ok(migrate("com.ellebex.rolloutexpress.ConsistencyChecker"));
    }

    /** Each MigrateData in turn on one database, as an installation is carried from 2.0 to 5.1. */
    @Test public void migrateData() throws Exception {
        File x = tmp.newFolder();
        // Text substitutions passed as -nsfile: urn:old becomes urn:new, and version=.4.0., where
        // each dot matches any character such as a quote, becomes version='4.1'.
        String ns = put(x, "ns.xml", "<transform type=\"PERL\"><sub match=\"urn:old\" replace=\"urn:new\"/>"
            + "<sub match=\"version=.4.0.\" replace=\"version='4.1'\"/></transform>").getPath();
        // Identity template that copies every node and attribute; each stylesheet below starts
        // with it, so only matched parts change.
        String head = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template>";
        // Renames elements with local name old to a no-namespace new that keeps their attributes,
        // and halts the transform with a message on any element named bad.
        String pc = put(x, "pc.xsl", head + "<xsl:template match=\"*[local-name()='old']\"><new><xsl:apply-templates select=\"@*\"/></new></xsl:template>"
            + "<xsl:template match=\"*[local-name()='bad']\"><xsl:message terminate=\"yes\">bad row</xsl:message></xsl:template>"
            + "</xsl:stylesheet>").getPath();
        // Sets every attribute a to 2.
        String cr = put(x, "cr.xsl", head + "<xsl:template match=\"@a\"><xsl:attribute name=\"a\">2</xsl:attribute></xsl:template>"
            + "</xsl:stylesheet>").getPath();
        // Rewrites any version attribute to 5.0, for m41to50.
        String pc50 = put(x, "pc50.xsl", head + "<xsl:template match=\"@version\"><xsl:attribute name=\"version\">5.0</xsl:attribute>"
            + "</xsl:template></xsl:stylesheet>").getPath();
        File pp = tmp.newFolder();
        // One identity-only stylesheet for each of these names, in the folder passed to m41to50 as
        // -ppdir.
        for (String wl : new String[] {"wlAdminServer", "wlAdminServer7", "wlTarget", "wlManagedServer", "wlCluster", "wlServices", "windowsServices"}) {
            put(pp, wl + ".xsl", head + "</xsl:stylesheet>");
        }
        // Query for the plan row, reused to check its version after each step.
        String plan = "SELECT C_BODY_XML FROM RT_EXECUTION_PLAN WHERE OBJECTID = '" + id(2) + "'";
        // Seeds component 1 in namespace urn:old, plan 2 at version 4.0, variable settings 3 whose
        // override refers to component /a/b#2, and a link table, created here, from component 1 to
        // id(4).
        sql(component(1, "<c xmlns=\"urn:old\"><old a=\"1\"/></c>"),
            "INSERT INTO RT_EXECUTION_PLAN (OBJECTID, ROOT_ID, VERSION, C_NAME, C_DESCRIPTION, C_PATH_ID, C_BODY_XML) VALUES ('"
                + id(2) + "', '" + id(2) + "', 1, 'migp', '', '" + ROOT + "', '<executionPlan xmlns=\"http://www.sun.com/schema/SPS\""
                + " version=\"4.0\"><simpleSteps><deploySystemServices/></simpleSteps></executionPlan>')",
            "INSERT INTO RT_COMP_VAR_SETTINGS (OBJECTID, C_NAME, C_OVERRIDE_SETTINGS, C_COMPONENT_ID) VALUES ('" + id(3)
                + "', 'v', '{\"p=x :[component:/a/b#2:v] y\"}', '" + id(1) + "')",
            "CREATE TABLE RT_COMPONENT_TO_RSRC_LINK (C_COMPONENT_ID VARCHAR(56), C_RESOURCE_IDS TEXT[])",
            "INSERT INTO RT_COMPONENT_TO_RSRC_LINK VALUES ('" + id(1) + "', '{" + id(4) + "}')", "SELECT 1");

        Layout.Result r = migrate("m20to30.MigrateData", "-pcfile", pc, "-crfile", cr, "-nsfile", ns);
        assertEquals(r.toString(), 0, r.exit);
        String comp = sql("SELECT C_XML_CONTENT FROM RT_COMPONENT WHERE OBJECTID = '" + id(1) + "'");
        // The namespace comes from the -nsfile substitution, the no-namespace new element from
        // pc.xsl (hence xmlns=""), and a=2 from cr.xsl.
        assertTrue(comp, comp.contains("<c xmlns=\"urn:new\"><new xmlns=\"\" a=\"2\"/></c>"));
        assertTrue(sql(plan).contains("version=\"4.1\""));
        // The reference is rewritten: b keeps its name, #2 becomes #1.2, and the folder /a moves
        // into @{/a}.
        assertEquals("{\"p=x :[component:b#1.2@{/a}:v] y\"}\n", sql("SELECT C_OVERRIDE_SETTINGS FROM RT_COMP_VAR_SETTINGS WHERE OBJECTID = '" + id(3) + "'"));
        assertEquals(1, migrate("m20to30.MigrateData", "-pcfile", pc, "-nsfile", ns).exit);

        // a transform failing on a row ends the run with it counted; the row keeps its value
        sql(component(5, "<c><bad/></c>"), "SELECT 1");
        r = migrate("m40to41.MigrateData", "-pcfile", pc, "-nsfile", ns);
        assertEquals(r.toString(), 1, r.exit);
        assertTrue(r.toString(), r.toString().contains("Stylesheet directed termination"));
        assertEquals("<c><bad/></c>\n", sql("SELECT C_XML_CONTENT FROM RT_COMPONENT WHERE OBJECTID = '" + id(5) + "'"));
        // a 4.1 database has neither this row nor 5.x source infos; it has the folders of the 4.1 plug-ins, and the seed rows
        // (the root component with no XML, the plan with no body), which m41to50 passes over
        sql("DELETE FROM RT_COMPONENT WHERE OBJECTID = '" + id(5) + "'",
            "UPDATE RT_COMPONENT SET C_SOURCE_INFO_RAW_STRING = NULL",
            "INSERT INTO ROX_FOLDER (C_FULL_PATH, C_NAME, C_DESCRIPTION, C_GROUP_ID) SELECT p, n, '', '010010001024-0000000000000-00001-0000000002' FROM (VALUES"
                + " ('/system/weblogic/', 'weblogic'), ('/system/win32/', 'win32'), ('/system/linux/', 'linux'), ('/com/', 'com'),"
                + " ('/com/sun/', 'sun'), ('/com/sun/weblogic/', 'weblogic')) v(p, n)", "SELECT 1");
        // With the failing row gone, the same transforms pass and m40to41 exits with 0.
        r = migrate("m40to41.MigrateData", "-pcfile", pc, "-nsfile", ns);
        assertEquals(r.toString(), 0, r.exit);

        r = migrate("m41to50.MigrateData", "-pcfile", pc50, "-ppdir", pp.getPath());
        // Counts occurrences of the error marker: split with limit -1 keeps trailing empty pieces,
        // so k markers give k + 1 pieces; for example, 3 markers give 4 pieces and errors = 3.
        int errors = r.toString().split(" - Error migrating ", -1).length - 1;
        assertTrue(r.toString(), errors > 0 && r.toString().contains("Error migrating plugins"));
        // The exit code must equal the number of reported errors, and despite them the plan still
        // gets version 5.0.
        assertEquals(r.toString(), errors, r.exit);
        assertTrue(sql(plan).contains("version=\"5.0\""));

        // The last step takes no transform files.
        r = migrate("m50to51.MigrateData");
        assertEquals(r.toString(), 0, r.exit);
    }

    /** Each NodeUpgrade on its own copy of the agent home, with what its older release and bundle held. */
    @Test public void nodeUpgrade() throws Exception {
        // Files of a 4.0 installation: the old properties name and scripts pointing at common/jre,
        // plus, in updTmp, a bundled java, jexec and an updjexec.sh that creates the target's
        // folder and copies its second argument to its first.
        File n = upgradeHome();
        put(n, "agent/config/centerrun.properties", "a=1\n");
        put(n, "agent/bin/cr_agent", "JRE_HOME=/opt/x/common/jre\n");
        put(n, "agent/bin/crkeys", "JRE_HOME=/opt/x/common/jre\nP=centerrun.properties\n");
        put(n, "agent/data/upgrade/work/updTmp/jvm/jre/bin/java", "j");
        put(n, "agent/data/upgrade/work/updTmp/updjexec.sh", "#!/bin/sh\nmkdir -p \"$(dirname \"$1\")\" && cp \"$2\" \"$1\"\n");
        put(n, "agent/data/upgrade/work/updTmp/jexec", "jx");
        Layout.ok(upgrade(n, "m40to41", "4.0", "4.1"));
        // After 4.0 to 4.1, the scripts point at agent/jvm/jre, crkeys names config.properties,
        // the old cr_agent is kept under backup/4.0, the properties file is renamed and jexec
        // lands in bin/protect.
        assertEquals("JRE_HOME=/opt/x/agent/jvm/jre\n", read(n, "agent/bin/cr_agent"));
        assertEquals("JRE_HOME=/opt/x/agent/jvm/jre\nP=config.properties\n", read(n, "agent/bin/crkeys"));
        assertEquals("JRE_HOME=/opt/x/common/jre\n", read(n, "agent/data/upgrade/backup/4.0/bin/cr_agent"));
        assertEquals("a=1\n", read(n, "agent/config/config.properties"));
        assertEquals("jx", read(n, "agent/bin/protect/jexec"));
        assertFalse(new File(n, "agent/config/centerrun.properties").exists());

        n = upgradeHome();
        // Without a .redirect file in the home, the 4.1 to 5.0 upgrade cannot copy it and exits
        // with 1; the same home then gets the files and the upgrade runs again.
        Layout.Result r = upgrade(n, "m41to50", "4.1", "5.0");
        assertEquals(r.toString(), 1, r.exit);
        assertTrue(r.toString(), r.out.contains("Unable to copy"));
        put(n, "agent/jvm/jre/bin/.redirect", "/opt/x/common/jre/bin\n");
        put(n, "agent/jvm/jre/bin/.proxy", "old");
        put(n, "agent/data/upgrade/work/updTmp/agent/README/LICENSE", "lic");
        put(n, "agent/data/upgrade/work/updTmp/libraries_file/.proxy", "new");
        String out = Layout.ok(upgrade(n, "m41to50", "4.1", "5.0"));
        // The output shows a skipped step for an absent file and the move of
        // libraries_file/.proxy. That .proxy replaces the home's copy, the old one goes to
        // backup/4.1, .redirect is rewritten to a relative path and the README license is copied
        // in.
        assertTrue(out, out.contains("Skipped step: Copy izm\\izmcomjni.jar") && out.contains("Finished step: Move libraries_file/.proxy"));
        assertEquals("../../../jvm/jre1.4.2_03/bin\n", read(n, "agent/jvm/jre/bin/.redirect"));
        assertEquals("new", read(n, "agent/jvm/jre/bin/.proxy"));
        assertEquals("old", read(n, "agent/data/upgrade/backup/4.1/jvm/jre/bin/.proxy"));
        assertEquals("lic", read(n, "agent/README/LICENSE"));

        n = upgradeHome();
        // For 5.0 to 5.1: soap.jar in common/lib, and the bundle files soap-rpc.jar, crkeys and
        // cr_agent.
        put(n, "common/lib/soap.jar", "soap");
        for (String f : new String[] {"soap-rpc.jar", "crkeys", "cr_agent"}) {
            put(n, "agent/data/upgrade/work/updTmp/" + f, "JRE_HOME=x\n");
        }
        Layout.ok(upgrade(n, "m50to51", "5.0", "5.1"));
        assertEquals("soap", read(n, "agent/lib/platform/common/upgrade/5.0.1/soap.jar"));
        assertTrue(new File(n, "agent/lib/platform/common/upgrade/5.0.1/soap-rpc.jar").exists());
        // soap.jar moves with its content to the 5.0.1 upgrade folder, soap-rpc.jar is placed
        // beside it, and crkeys gets JRE_HOME set to the absolute agent path plus /jvm/jre.
        assertEquals("JRE_HOME=" + new File(n, "agent").getPath() + "/jvm/jre\n", read(n, "agent/bin/crkeys"));

        n = upgradeHome();
        // The layout's own execbkg, kept for comparison with the backup.
        String old = read(n, "agent/bin/execbkg");
        Layout.ok(upgrade(n, "m51to52", "5.1", "5.2"));
        // execbkg now holds the bundle's script from upgradeHome, the old one is under backup/5.1,
        // and execuser is executable.
        assertEquals("#!/bin/sh\necho new\n", read(n, "agent/bin/execbkg"));
        assertEquals(old, read(n, "agent/data/upgrade/backup/5.1/bin/execbkg"));
        assertTrue(new File(n, "agent/bin/execuser").canExecute());
    }

    /** A copy of the layout's agent and common homes, with the 5.x bundle's execbkg and execuser. */
    static File upgradeHome() throws Exception {
        // Each call returns a new folder, so upgrades in one test never see each other's results;
        // agent and common are copied with cp -r, then agent/jvm is removed from the copy.
        File n = tmp.newFolder();
        Layout.ok(Layout.run(n, null, "cp", "-r", Layout.AGENT.getPath(), new File(Layout.ROOT, "common").getPath(), n.getPath()));
        Layout.ok(Layout.run(n, null, "rm", "-r", "agent/jvm"));
        put(n, "agent/data/upgrade/work/updTmp/execbkg", "#!/bin/sh\necho new\n");
        put(n, "agent/data/upgrade/work/updTmp/execuser", "#!/bin/sh\necho new\n");
        return n;
    }

    /**
     * Runs UpgradeBootStrap from the copy's common/lib/cr_bs.jar with the test's own java binary,
     * n/agent as rox_home_dir and the from and to versions as properties. The argument names the
     * NodeUpgrade class of pkg; for example, m40to41 gives
     * com.ellebex.rolloutexpress.migrate.m40to41.NodeUpgrade.
     */
    static Layout.Result upgrade(File n, String pkg, String from, String to) {
        File home = new File(n, "agent");
        return Layout.run(home, "rox_data_dir=" + home + "/data\n", System.getProperty("java.home") + "/bin/java",
            "-Drox_home_dir=" + home, "-Drox_is_ra=true", "-Drox_upgrade_source_version=" + from, "-Drox_upgrade_target_version=" + to,
            "-classpath", n + "/common/lib/cr_bs.jar", "com.ellebex.rolloutexpress.node.bootstrap.UpgradeBootStrap", PKG + pkg + ".NodeUpgrade");
    }
}
