package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.ok;
import static com.ellebex.it.Layout.run;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Test;

/** Comparison settings (cmp.ds.*) and jobs (cmp.dj.*) through cr_cli: styles mm and ii. */
public class CompareIT {

    private static final String PORT = "1177";
    private static final File AGENT = new File(Layout.ROOT, "agent-cmp");
    private static final File DIR = new File(Layout.ROOT, "cmp-dirs");

    @AfterClass
    public static void stopAgent() {
        if (AGENT.isDirectory()) {
            run(AGENT, null, new File(AGENT, "bin/cr_agent").getPath(), "stop");
        }
    }

    private static void fails(Layout.Result r, String text) {
        assertNotEquals(r.toString(), 0, r.exit);
        assertTrue(r.toString(), r.err.contains(text));
    }

    private static String host(String name) {
        return ok(admin("hdb.h.add", "-name", name, "-tID", "NM:system#crhost"));
    }

    /** Starts a job of the settings and follows it to its end; returns the job ID and its events. */
    private static String[] job(String settings) {
        String id = ok(admin("cmp.dj.add", "-ID", settings)).trim();
        return new String[] {id, ok(admin("cmp.dj.lo", "-ID", id))};
    }

    @Test
    public void repositoryToRepositorySettingsAndJob() {
        host("cmp-m1");
        host("cmp-m2");
        String add = ok(admin("cmp.ds.add", "-name", "cmp-mm", "-style", "mm", "-level", "host", "-scope", "host",
            "-srchID", "NM:cmp-m1", "-dsthID", "NM:cmp-m2", "-tout", "1:30"));
        assertTrue(add, add.contains("Style: mm\nLevel: host\nScope: host\n") && add.contains("Timeout (seconds): 1h30m"));
        fails(admin("cmp.ds.add", "-name", "cmp-mm", "-style", "mm", "-level", "host", "-scope", "host",
            "-srchID", "NM:cmp-m1", "-dsthID", "NM:cmp-m2", "-tout", "1"), "A comparison named cmp-mm already exists.");
        fails(admin("cmp.ds.add", "-name", "cmp-bad", "-style", "mm", "-level", "host", "-scope", "host", "-tout", "1"),
            "A source host must be given for the comparison.");
        assertTrue(ok(admin("cmp.ds.mod", "-ID", "NM:cmp-mm", "-desc", "changed")).contains("Description: changed"));
        ok(admin("cat.add", "-name", "cmp-cat", "-desc", "c"));
        ok(admin("cmp.ds.sc", "-ID", "NM:cmp-mm", "-catIDs", "NM:cmp-cat"));
        String la = ok(admin("cmp.ds.la", "-o", "xml", "-cat", "NM:cmp-cat"));
        assertTrue(la, la.contains("<name>cmp-mm</name>\n<version>1.1</version>\n<description>changed</description>"));

        String[] j = job("NM:cmp-mm");
        assertTrue(j[1], j[1].contains("Started: Comparison started for:") && j[1].endsWith("Comparison complete\n"));
        String[] k = job("NM:cmp-mm");
        String jobs = ok(admin("cmp.dj.la", "-o", "xml", "-max", "1000"));
        for (String id : new String[] {j[0], k[0]}) {
            assertTrue(jobs, jobs.contains("<id>" + id + "</id>\n<settings>cmp-mm</settings>"));
        }
        assertFalse(jobs, jobs.contains("<running>true</running>"));
        assertTrue(ok(admin("cmp.dj.del", "-ID", j[0])).contains("false"));

        ok(admin("cmp.ds.del", "-ID", "NM:cmp-mm"));
        fails(admin("cmp.ds.lo", "-ID", "NM:cmp-mm"), "Unable to get the comparison settings.");
        fails(admin("cmp.dj.add", "-ID", "NM:cmp-mm"), "Unable to get the comparison settings.");
    }

    private static void write(String path, String text) throws IOException {
        File f = new File(DIR, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void installedToInstalledDirectoriesOnOneAgent() throws IOException {
        ok(run(Layout.ROOT, null, "rm", "-rf", AGENT.getPath(), DIR.getPath()));
        ok(run(Layout.ROOT, null, "mkdir", "-p", AGENT.getPath() + "/data"));
        ok(run(Layout.AGENT, null, "cp", "-a", "bin", "config", "lib", AGENT.getPath()));
        Files.write(new File(AGENT, "data/transport.config").toPath(), ("<transportinfo><serverconnections><connection>"
            + "<address><host>127.0.0.1</host><port>" + PORT + "</port></address><type>raw</type><parameters>"
            + "</parameters></connection></serverconnections></transportinfo>\n").getBytes(StandardCharsets.UTF_8));
        ok(run(AGENT, null, new File(AGENT, "bin/cr_agent").getPath(), "start"));
        host("cmp-a");
        Matcher m = Pattern.compile("\\|(\\S+)\\s*\\|MS ").matcher(ok(admin("hdb.a.la")));
        assertTrue(m.find());
        ok(admin("hdb.a.add", "-hID", "NM:cmp-a", "-type", "RA", "-pID", m.group(1), "-ip", "127.0.0.1",
            "-port", PORT, "-conn", "raw"));
        String[] args = {"cmp.ds.add", "-name", "cmp-ii", "-style", "ii", "-level", "file", "-scope", "host",
            "-srchID", "NM:cmp-a", "-dsthID", "NM:cmp-a", "-srcdir", DIR + "/s", "-dstdir", DIR + "/d",
            "-tout", "10", "-incd", "true", "-ignp", "*.log", "-usePlans", "false"};
        ok(admin(args));
        fails(admin("cmp.dj.add", "-ID", "NM:cmp-ii"), "One or more hosts have not been prepared.");
        ok(admin("pe.h.prep", "-tar", "NM:cmp-a"));

        String[][] files = {{"x.properties", "a=1\nb=2\n", "a=1\nb=3\n"}, {"httpd.conf", "Listen 80\n", "Listen 8080\n"},
            {"c.xml", "<r><a k='1'/></r>", "<r><a k='2'/></r>"}, {"tnsnames.ora", "X = (A = (B = 1))\n", "X = (A = (B = 5))\n"},
            {"b.bin", "\0\1\2", "\0\1\3"}, {"sub/t.txt", "1\n2\n", "1\n3\n"}, {"i.log", "1", "2"}, {"only.txt", "1", null}};
        for (String[] f : files) {
            write("s/" + f[0], f[1]);
            if (f[2] != null) {
                write("d/" + f[0], f[2]);
            }
        }
        ok(run(DIR, null, "jar", "cf", "s/a.zip", "-C", "s/sub", "."));
        ok(run(DIR, null, "jar", "cf", "d/a.zip", "-C", "d/sub", "."));

        String lo = job("NM:cmp-ii")[1];
        for (String d : new String[] {"/x.properties\n b differs: source is \"2\", destination is \"3\"",
            "/httpd.conf\n directive mismatch\nsource: Listen=80\ndestination: Listen=8080",
            "/c.xml\n node missing from destination: r[]:a['k=1']", "/tnsnames.ora\n value mismatch\nsource: B=1\ndestination: B=5",
            "/b.bin\n files binaries are different. first changed byte: #2", "/sub/t.txt\n text file differences",
            "/a.zip/t.txt\n text file differences", "\n file missing from destination: only.txt"}) {
            assertTrue(lo, lo.contains("Difference: " + d));
        }
        assertFalse(lo, lo.contains("i.log"));
    }
}
