/*
 * Exercises users, groups, permissions, session variables and logins through the command-line
 * client, mostly as the admin user and, through as, as users the tests create. Each test creates
 * its own objects, named with a ud prefix, and checks the printed fields with has. has fails by
 * showing the whole output when a fragment is absent, and RuleIT also uses it.
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.fails;
import static com.ellebex.it.Layout.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Users, groups, permissions and session variables through cr_cli (udb.*). */
public class UserDBIT {

    /** A command run as another user, who logs in with it. */
    static Layout.Result as(String user, String pw, String... args) {
        Layout.startServer();
        List<String> a = new ArrayList<>(Arrays.asList(args));
        // Starts the server, then appends -u and -p after the given arguments, so the client logs
        // in as that user for this one command.
        a.addAll(List.of("-u", user, "-p", pw));
        return Layout.cli(a.toArray(new String[0]));
    }

    static void has(String out, String... parts) {
        for (String p : parts) {
            assertTrue(out, out.contains(p));
        }
    }

    @Test public void users() {
        ok(admin("udb.u.add", "-nu", "udann", "-np", "pw1"));
        // A hidden user is left out of the default list and shown only with -sh true.
        has(ok(admin("udb.u.add", "-nu", "udben", "-np", "pw2", "-hide", "true", "-ng", "NM:admin")), "Hidden: true");
        String la = ok(admin("udb.u.la"));
        assertTrue(la, la.contains("|udann ") && !la.contains("udben"));
        has(ok(admin("udb.u.la", "-o", "xml", "-sh", "true")), "<name>udben</name>");
        has(ok(admin("udb.u.mod", "-ID", "NM:udben", "-active", "false")), "Active: false");
        // An inactive user's login fails with the same message as a wrong password.
        fails(as("udben", "pw2", "udb.whoami"), "The user name or password is not valid.");
        ok(as("udann", "pw1", "udb.u.cp", "-un", "udann", "-op", "pw1", "-np", "pw1b"));
        // Runs the hashing tool for user udann with pw1b\n passed as run's input. The stored
        // Password field of udann must equal the hash it prints.
        String hash = ok(Layout.run(Layout.CLI, "pw1b\n", new File(Layout.CLI, "bin/cr_java").getPath(), "run",
            "com.ellebex.rolloutexpress.systemmodel.userdb.GenerateHashedPassword", "-u", "udann")).trim();
        has(ok(as("udann", "pw1b", "udb.u.lo", "-ID", "NM:udann")), "Password: " + hash);
        // Membership in admin also lists registered, and the user's permissions include
        // userdb.write.
        has(ok(admin("udb.u.lg", "-o", "table", "-ID", "NM:udben")), "|admin ", "|registered ");
        has(ok(admin("udb.u.lp", "-ID", "NM:udben")), "userdb.write");
        ok(admin("udb.u.del", "-ID", "NM:udben"));
        fails(admin("udb.u.lo", "-ID", "NM:udben"), "The user udben does not exist.");
    }

    @Test public void groups() {
        ok(admin("udb.u.add", "-nu", "udgu1", "-np", "pw"));
        ok(admin("udb.u.add", "-nu", "udgu2", "-np", "pw"));
        ok(admin("udb.g.add", "-n", "udtop", "-d", "top", "-ua", "NM:udgu1"));
        String deep = ok(admin("udb.g.add", "-o", "deep", "-n", "udmid", "-pga", "NM:udtop", "-ua", "NM:udgu2", "-hostWrite", "true"));
        has(deep, "Parent Groups:", "|udtop ", "|udgu2 ", "host.write");
        has(ok(admin("udb.g.lo", "-ID", "NM:udtop")), "Description: top");
        has(ok(admin("udb.g.la", "-o", "table")), "|udtop ", "|udmid ", "|universal ");
        has(ok(admin("udb.g.lq", "-n", "udmid")), "|udmid ");
        has(ok(admin("udb.g.lu", "-ID", "NM:udmid")), "|udgu2 ");
        has(ok(admin("udb.g.lag", "-ID", "NM:udmid")), "|udtop ");
        has(ok(admin("udb.g.ldg", "-ID", "NM:udtop")), "|udmid ");
        // Membership counts through child groups. udgu2, which is in udmid, belongs to the parent
        // udtop, but udgu1, which is only in udtop, does not belong to udmid.
        assertEquals("true", ok(admin("udb.g.cu", "-GID", "NM:udtop", "-UID", "NM:udgu2")).trim());
        assertEquals("false", ok(admin("udb.g.cu", "-GID", "NM:udmid", "-UID", "NM:udgu1")).trim());
        assertEquals("true", ok(admin("udb.g.cdg", "-PID", "NM:udtop", "-CID", "NM:udmid")).trim());
        String hw = "010010001024-0000000000000-00004-0000000003"; // seed host.write
        has(ok(admin("udb.g.lp", "-ID", "NM:udmid")), hw, "|host.write ");
        // -hostWrite true gave udmid the host.write permission, which its parent udtop does not
        // get.
        assertEquals("true", ok(admin("udb.g.cp", "-GID", "NM:udmid", "-PID", hw)).trim());
        assertEquals("false", ok(admin("udb.g.cp", "-GID", "NM:udtop", "-PID", hw)).trim());
        has(ok(admin("udb.g.mod", "-ID", "NM:udmid", "-n", "udmid2", "-d", "middle")), "Name: udmid2", "Description: middle");
        ok(admin("udb.g.del", "-ID", "NM:udmid2"));
        fails(admin("udb.g.lo", "-ID", "NM:udmid2"), "The group udmid2 does not exist.");
    }

    @Test public void permissions() {
        ok(admin("udb.g.add", "-n", "udpg1", "-ua", "NM:admin"));
        ok(admin("udb.g.add", "-n", "udpg2", "-ua", "NM:admin"));
        ok(admin("udb.u.add", "-nu", "udpu", "-np", "pw", "-ng", "NM:udpg2"));
        String add = ok(admin("udb.p.add", "-cn", "com.ellebex.rolloutexpress.persist.PersistPermission", "-n", "udp.*", "-a", "read", "-ga", "NM:udpg1"));
        // Takes the text between the first four characters and the first newline, trimmed, as the
        // new permission's ID.
        String id = add.substring(4, add.indexOf('\n')).trim();
        has(ok(admin("udb.p.lo", "-o", "deep", "-ID", id)), "Name: udp.*", "Actions: read", "|udpg1 ");
        has(ok(admin("udb.p.mod", "-ID", id, "-a", "write")), "Actions: write");
        // udpu is only in udpg2, so the permission applies to udpu only after udpg2 is added to
        // the permission's groups.
        assertEquals("false", ok(admin("udb.p.cu", "-UID", "NM:udpu", "-pn", id)).trim());
        has(ok(admin("udb.p.mod.g", "-o", "deep", "-ID", id, "-ga", "NM:udpg1,NM:udpg2")), "|udpg1 ", "|udpg2 ");
        assertEquals("true", ok(admin("udb.p.cu", "-UID", "NM:udpu", "-pn", id)).trim());
        has(ok(admin("udb.p.lq", "-o", "table", "-n", "udp.*")), id, "PersistPermission", "|write ");
        has(ok(admin("udb.p.la", "-o", "nonfolder")), id, "userdb.write");
        String up = ok(admin("udb.u.lp", "-ID", "NM:admin"));
        // admin is in both udpg1 and udpg2, yet the permission must appear only once in its list.
        assertEquals(up, up.indexOf(id), up.lastIndexOf(id));
        ok(admin("udb.p.del", "-ID", id));
        fails(admin("udb.p.lo", "-ID", id), "could not be retrieved");
        fails(admin("udb.p.del", "-ID", "010010001024-0000000000000-00001-0000000003"), "System permissions cannot be deleted.");
    }

    @Test public void sessionVariables() {
        ok(admin("udb.u.add", "-nu", "udsa", "-np", "apw", "-ng", "NM:admin"));
        ok(admin("udb.u.add", "-nu", "udsu", "-np", "p1"));
        ok(as("udsa", "apw", "udb.sv.add", "-name", "udv1", "-desc", "plain", "-value", "a"));
        ok(as("udsa", "apw", "udb.sv.add", "-name", "udv2", "-value", "b", "-secure", "true"));
        // A user without write permission cannot create a variable, but may set a value for one
        // that already exists.
        fails(as("udsu", "p1", "udb.sv.add", "-name", "udv3", "-value", "c"), "You need write permission on session variables.");
        has(ok(as("udsu", "p1", "udb.sv.add", "-name", "udv2", "-value", "s3cret", "-secure", "true")), "Value: ********");
        ok(as("udsu", "p1", "udb.sv.add", "-name", "udv1", "-value", "first"));
        // Setting a value keeps the description given when the variable was created.
        has(ok(as("udsu", "p1", "udb.sv.mod", "-name", "udv1", "-value", "mine")), "Description: plain", "Value: mine");
        ok(as("udsu", "p1", "udb.u.cp", "-un", "udsu", "-op", "p1", "-np", "p2"));
        // The user's own password change through udb.u.cp keeps the values readable, with secure
        // ones still masked.
        has(ok(as("udsu", "p2", "udb.sv.la", "-o", "table")), "|mine ", "|******** ");
        has(ok(as("udsu", "p2", "udb.sv.la")), "|mine ", "|******** ");
        ok(admin("udb.u.mod", "-ID", "NM:udsu", "-np", "p3"));
        // After the admin sets a new password, login fails until the values are re-encrypted with
        // the previous password. p1 is refused, and p2, the last password the user set, works.
        fails(as("udsu", "p3", "udb.whoami"), "Unable to decrypt the session variables.");
        fails(Layout.cli("udb.sv.re", "-u", "udsu", "-p", "p3", "-op", "p1"), "Unable to re-encrypt the session variables.");
        ok(Layout.cli("udb.sv.re", "-u", "udsu", "-p", "p3", "-op", "p2"));
        has(ok(as("udsu", "p3", "udb.sv.lo", "-name", "udv1")), "Value: mine");
        ok(admin("udb.u.mod", "-ID", "NM:udsu", "-np", "p4"));
        // After another admin reset, udb.sv.fl empties the user's values instead, so udv1 reads
        // back as an empty value.
        ok(Layout.cli("udb.sv.fl", "-u", "udsu", "-p", "p4"));
        has(ok(as("udsu", "p4", "udb.sv.lo", "-name", "udv1")), "Value: \n");
        ok(as("udsa", "apw", "udb.sv.del", "-name", "udv1"));
        fails(as("udsa", "apw", "udb.sv.lo", "-name", "udv1"), "The session variable udv1 does not exist.");
    }

    @Test public void sessionsAndLoginConfigurations() {
        has(ok(admin("udb.l.la", "-o", "table")), "|internal ", "|true ");
        ok(admin("udb.u.add", "-nu", "udlu", "-np", "lpw"));
        String s = ok(Layout.cli("udb.login", "-u", "udlu", "-p", "lpw")).trim();
        has(ok(Layout.cli("udb.whoami", "-o", "summary", "-s", s)), "User Name: udlu");
    }

    @Test public void duplicatesCyclesAndUnknownNames() {
        ok(admin("udb.u.add", "-nu", "uddup", "-np", "pw"));
        fails(admin("udb.u.add", "-nu", "uddup", "-np", "pw"), "A user with this name already exists.");
        fails(admin("udb.u.add", "-nu", "ud bad", "-np", "pw"), "The user name ud bad is not valid.");
        ok(admin("udb.g.add", "-n", "udca"));
        ok(admin("udb.g.add", "-n", "udcb", "-pga", "NM:udca"));
        fails(admin("udb.g.add", "-n", "udca"), "A group with this name already exists.");
        fails(admin("udb.g.mod", "-ID", "NM:udcb", "-n", "udca"), "A group with this name already exists.");
        // Making udcb a parent of udca, or placing udcc both below udcb and above udca, would
        // close a cycle and is refused.
        fails(admin("udb.g.mod", "-ID", "NM:udca", "-pga", "NM:udcb"), "The groups would contain each other.");
        fails(admin("udb.g.add", "-n", "udcc", "-pga", "NM:udcb", "-cga", "NM:udca"), "The groups would contain each other.");
        // The refused add leaves no group udcc behind and no udcb among udca's parents.
        fails(admin("udb.g.lo", "-ID", "NM:udcc"), "The group udcc does not exist.");
        String lag = ok(admin("udb.g.lag", "-ID", "NM:udca"));
        assertTrue(lag, !lag.contains("udcb"));
        fails(admin("udb.u.mod", "-ID", "NM:udnone", "-hide", "true"), "The user udnone does not exist.");
        fails(admin("udb.g.del", "-ID", "NM:udnone"), "The group udnone does not exist.");
        fails(admin("udb.u.del", "-ID", "NM:admin"), "System users cannot be deleted.");
        fails(admin("udb.g.del", "-ID", "NM:registered"), "System groups cannot be deleted.");
        fails(admin("udb.sv.mod", "-name", "udnone", "-value", "x"), "The session variable udnone does not exist.");
    }

    @Test public void adminWriteGrantsUserAdministration() {
        ok(admin("udb.g.add", "-n", "udag"));
        ok(admin("udb.u.add", "-nu", "udau", "-np", "pw", "-ng", "NM:udag"));
        fails(as("udau", "pw", "udb.u.add", "-nu", "udx", "-np", "x"), "You need write permission on users.");
        fails(as("udau", "pw", "udb.g.add", "-n", "udx"), "You need write permission on groups.");
        ok(admin("udb.g.mod", "-ID", "NM:udag", "-adminWrite", "true"));
        // Once the group has -adminWrite true, its members may add users.
        has(ok(as("udau", "pw", "udb.u.add", "-nu", "udx", "-np", "x")), "User Name: udx");
    }
}
