/*
 * Drives the web console's comparison, plug-in and login pages over HTTP against a running layout,
 * checking each answered page for expected text. Every test runs under the login made once before
 * the class. Requests go through Web.http and Web.post, and post is handed the previous page, a
 * form name and field name/value pairs, so each step works from the page the last one answered.
 * Comparison trees and the signed plug-in JAR are written under DIR. The password test logs in as
 * another user and calls Web.login again in a finally block, so tests after it still run as admin.
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.ok;
import static com.ellebex.it.Web.http;
import static com.ellebex.it.Web.id;
import static com.ellebex.it.Web.post;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The comparison and plug-in pages of the web console, and logging in and out, driven over HTTP. */
public class WebDiffsPluginsIT {

    /**
     * Work folder for this class: the a and b trees compared by the run test, plus the plug-in JAR
     * and the keystore that signs it.
     */
    private static final File DIR = new File(Layout.ROOT, "wdiff");

    @BeforeClass
    public static void login() throws IOException {
        // loginHomeChangePasswordLogout repeats this call at its end, because it leaves the
        // console logged in as another user.
        Web.login();
    }

    private static void write(String path, String text) throws IOException {
        // The path is relative to DIR. Missing parent folders are created first, so nested paths
        // such as a/sub/same work. Files.write overwrites an existing file.
        File f = new File(DIR, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A new comparison's details page. */
    private static String add(String name) throws IOException {
        // Sends the list page's addForm with only a name filled in. The page it answers is the one
        // that later mainForm posts start from.
        return post(http("/Diffs", null), "addForm", "name", name);
    }

    @Test
    public void comparisonRunFollowedToItsResultsAndDownloaded() throws IOException {
        Layout.agentHost("wdiff-ra", "wdiff-ra", 120);
        ok(admin("fdb.f.mp", "-ID", "NM:/system", "-groupID", "NM:admin", "-execute", "NM:system#any"));
        // The first output line is expected to read "Run ID: <id>", and stripping the prefix
        // leaves the ID. The next admin command takes that ID, and its output must end with "Plan
        // complete".
        String prep = ok(admin("pe.h.prep", "-tar", "NM:wdiff-ra")).split("\n")[0].replace("Run ID: ", "");
        assertTrue(ok(admin("pe.p.lo", "-ID", prep)).endsWith("Plan complete\n"));
        // Tree a holds f.txt (a), sub/only1 and sub/same, and tree b holds f.txt (bb) and an equal
        // sub/same. The run should therefore report f.txt as changed and only1 as missing from b.
        write("a/f.txt", "a\n");
        write("b/f.txt", "bb\n");
        write("a/sub/only1", "x\n");
        write("a/sub/same", "s\n");
        write("b/sub/same", "s\n");

        // A refresh switches the new comparison to the inst2inst style. The run form then sends
        // wdiff-ra as both sides, with file-content detail.
        String page = post(add("wdiff-ii"), "mainForm", "mode", "refresh", "style", "inst2inst");
        page = post(page, "mainForm", "mode", "run", "srcHostName", "wdiff-ra", "destHostName", "wdiff-ra",
            "srcDir", DIR + "/a", "destDir", DIR + "/b", "inst2InstLevelOfDetail", "filecontent");
        // Resends the form once a second while the page still says the comparison is in progress,
        // up to 60 tries. If it never ends, the assertion below fails with the last page as its
        // message.
        for (int i = 0; i < 60 && page.contains("Comparison in progress"); i++) {
            Layout.sleep(1000);
            page = post(page, "mainForm");
        }
        assertTrue(page, page.contains(">sub/</a>") && page.contains(">f.txt</a>"));
        // The job ID is read from the first diffjobsid link and ends at a quote or an ampersand.
        String job = Web.find(page, "diffjobsid=([^\"&]+)");
        assertTrue(http("/DiffTaskDetails?mode=render&id=" + job, null).contains("wdiff-ii"));
        // The poll mode answers with a script that sets the top window to the refresh mode of the
        // same page.
        assertTrue(http("/DiffTaskDetails?mode=poll&id=" + job, null).contains("top.location.href = '/DiffTaskDetails?mode=refresh"));
        page = http("/DiffTaskDetails?mode=expand&id=" + job + "&directoryName=sub%2F*only1", null);
        assertTrue(page, page.contains(">only1</a>") && page.contains(">file missing<"));
        String download = http("/ComparisonDownload?mode=download&diffjobsid=" + job, null);
        // The download is checked for a pipe-separated row about only1 under /sub and a "> bb"
        // line from the changed f.txt.
        assertTrue(download, download.contains("file missing||/sub|only1||/sub|") && download.contains("> bb"));
        // An unknown mode answers with an error message instead of a download.
        assertTrue(http("/ComparisonDownload?mode=x&diffjobsid=" + job, null).contains("Invalid mode passed to ComparisonDownload."));
        // This is the saved comparison's ID, not the job's. Its previous-results list must link
        // back to this run's job.
        String settings = id(http("/Diffs", null), "wdiff-ii");
        assertTrue(http("/DiffDetails?mode=previousresultsfromlist&id=" + settings, null).contains("diffjobsid=" + job));
    }

    @Test
    public void comparisonSavedCopiedAndDeleted() throws IOException {
        // Saves wdiff-mm with masterserver on both sides, then opens its edit page in save-as
        // mode.
        post(add("wdiff-mm"), "mainForm", "srcHostName", "masterserver", "destHostName", "masterserver");
        String page = post(http("/DiffDetails?mode=edit&id=" + id(http("/Diffs", null), "wdiff-mm"), null), "mainForm", "mode", "saveas");
        // Sending save-as unchanged keeps the name wdiff-mm, which the page refuses as a
        // duplicate. Renaming to wdiff-mm2 then saves the copy.
        page = post(page, "mainForm");
        assertTrue(page, page.contains("A comparison named wdiff-mm already exists."));
        String copy = id(post(page, "mainForm", "name", "wdiff-mm2"), "wdiff-mm2");
        ok(admin("cat.add", "-name", "wdiff-cat", "-desc", "c"));
        // The admin tool puts only the original in category wdiff-cat. The copy stays
        // uncategorised, so only wdiff-mm matches the filter below.
        ok(admin("cmp.ds.sc", "-ID", "NM:wdiff-mm", "-catIDs", "NM:wdiff-cat"));
        page = http("/Diffs", null);
        assertFalse(page, page.contains("find comparisons matching"));
        // The category's option value is read from the select on the list page by its label.
        String found = post(page, "mainForm", "category", Web.find(page, "<option value=\"([^\"]+)\">wdiff-cat<"));
        // Resets the filter to any category. found still holds the filtered page that the
        // assertion checks.
        post(found, "mainForm", "category", "any category");
        assertTrue(found, id(found, "wdiff-mm") != null && id(found, "wdiff-mm2") == null);
        // Deleting the copy must leave the original on the list.
        Web.delete("diff", copy);
        page = http("/Diffs", null);
        assertTrue(page, id(page, "wdiff-mm") != null && id(page, "wdiff-mm2") == null);
    }

    @Test
    public void comparisonMistakesShowTheirErrors() throws IOException {
        // Both bad posts start from the same freshly added page, so the second does not build on
        // the first's answer.
        String page = add("wdiff-bad");
        assertTrue(post(page, "mainForm", "mode", "run", "srcHostName", "wdiff-none", "destHostName", "masterserver")
            .contains("The host wdiff-none was not found."));
        assertTrue(post(page, "mainForm", "mode", "save", "timeLimitValue", "x").contains("The time limit is not a valid number."));
    }

    /** Sends the plug-in import form with the file (none when null); returns the page answered. */
    private static String upload(File jar) throws IOException {
        // Without a JAR, only the mode is sent. With one, the bytes are read as ISO-8859-1, which
        // maps each byte to exactly one char, and given with a leading @, as the plan upload also
        // does for its file field.
        String page = jar == null ? Web.multipart("/PluginDetails", "mode", "importStart")
            : Web.multipart("/PluginDetails", "mode", "importStart", "pluginJAR",
                "@" + new String(Files.readAllBytes(jar.toPath()), StandardCharsets.ISO_8859_1));
        // Resends the form once a second while the import is still shown in progress, up to 60
        // tries. The last page is returned either way.
        for (int i = 0; i < 60 && page.contains("Importing a plug-in"); i++) {
            Layout.sleep(1000);
            page = post(page, "mainForm");
        }
        return page;
    }

    @Test
    public void pluginImportedViewedAndDeleted() throws IOException {
        // The JAR holds a descriptor for plug-in wdiffplug version 1.0, whose readme points at
        // readme.txt in the same JAR.
        File jar = new File(DIR, "wdiffplug_1.0.jar");
        jar.getParentFile().mkdirs();
        // try-with-resources closes the JAR, so it is complete on disk before it is signed.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("plugin-descriptor.xml"));
            out.write(("<plugin xmlns='http://www.sun.com/schema/SPS' name='wdiffplug' version='1.0' vendor='IT'>"
                + "<readme jarPath='readme.txt'/></plugin>").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new JarEntry("readme.txt"));
            out.write("Read me, web.".getBytes(StandardCharsets.UTF_8));
        }
        // keytool and jarsigner are taken from the bin folder of the JVM running the test.
        String bin = System.getProperty("java.home") + "/bin/";
        // Creates an RSA key pair with alias wp in the keystore keys under DIR and signs the JAR
        // with it in place. Its subject name is what the import and showcert pages must show.
        ok(Layout.run(DIR, null, bin + "keytool", "-genkeypair", "-keystore", "keys", "-storepass", "wdiffs", "-keypass", "wdiffs",
            "-alias", "wp", "-dname", "CN=Web plug-in, O=IT", "-keyalg", "RSA"));
        ok(Layout.run(DIR, null, bin + "jarsigner", "-keystore", "keys", "-storepass", "wdiffs", jar.getPath(), "wp"));

        assertTrue(http("/Plugins", null).contains("href=\"/PluginDetails?mode=import\""));
        String page = upload(jar);
        assertTrue(page, page.contains("<td>wdiffplug</td>") && page.contains("CN=Web plug-in, O=IT"));
        // The plug-in ID is the value of the id input on the page the import answered.
        String plugin = Web.find(page, "name=\"id\" value=\"([^\"]+)");
        assertTrue(http("/PluginDetails?mode=showcert&id=" + plugin, null).contains("Subject: CN=Web plug-in, O=IT"));
        // The readme download must answer with exactly the bytes of readme.txt.
        assertTrue(http("/PluginReadmeDownload/ReadMe.txt?id=" + plugin, null).equals("Read me, web."));
        page = post(page, "mainForm");
        // new char[65] is 65 NUL chars, and replacing them gives a 65-character run of x, which
        // the page rejects as a menu order. The value 42 is then accepted and shown.
        assertTrue(post(page, "mainForm", "order", new String(new char[65]).replace('\0', 'x')).contains("The menu order is not valid."));
        assertTrue(post(page, "mainForm", "order", "42").contains("<td>42 <input"));
        // A second import of the same name and version is refused, and sending no file gives its
        // own error.
        assertTrue(upload(jar).contains("Plug-in wdiffplug version 1.0 is already imported."));
        assertTrue(upload(null).contains("The plug-in file was not found."));
        Web.delete("plugin", plugin);
        assertFalse(http("/Plugins", null).contains(">wdiffplug<"));
        // After the delete, the old readme link gives an error page instead of the text.
        assertTrue(http("/PluginReadmeDownload/ReadMe.txt?id=" + plugin, null).contains("Unable to download the plug-in readme."));
    }

    /** A user of its own logs in, sees home, changes the password and logs out; admin logs in again after. */
    @Test
    public void loginHomeChangePasswordLogout() throws IOException {
        // A separate user, wdiff-user, is created with password pw1 through the admin tool.
        ok(admin("udb.u.add", "-nu", "wdiff-user", "-np", "pw1"));
        try {
            // After logout, both Logout and Home answer with the login form.
            assertTrue(http("/Logout", null).contains("action=\"/Login\""));
            assertTrue(http("/Home", null).contains("action=\"/Login\""));
            String bad = "The user name or password is not valid.";
            // Login is sent as a form body string through http, not through post. A wrong password
            // gives the same message as the one checked for a bad current password below.
            assertTrue(http("/Login", "login=wdiff-user&currentpassword1=x").contains(bad));
            assertTrue(http("/Login", "login=wdiff-user&currentpassword1=pw1").contains("logged in as wdiff-user"));
            assertTrue(http("/Home", null).contains("<h2>Comparisons</h2>"));
            String page = http("/ChangePassword", null);
            assertTrue(post(page, "mainForm", "currentpassword1", "x", "newpassword1", "pw2", "newpassword2", "pw2").contains(bad));
            // A correct password change ends the session, so the answer is the login form.
            assertTrue(post(page, "mainForm", "currentpassword1", "pw1", "newpassword1", "pw2", "newpassword2", "pw2")
                .contains("action=\"/Login\""));
            http("/Logout", null);
            // After logout, the old password pw1 is refused and the new pw2 logs in.
            assertTrue(http("/Login", "login=wdiff-user&currentpassword1=pw1").contains(bad));
            assertTrue(http("/Login", "login=wdiff-user&currentpassword1=pw2").contains("logged in as wdiff-user"));
        } finally {
            // Restores the admin login even when an assertion above fails, so later tests in the
            // class are not left logged in as wdiff-user.
            Web.login();
        }
    }
}
