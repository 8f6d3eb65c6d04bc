/*
 * Adds, lists, views, modifies and deletes notification rules as the admin user, checks the errors
 * for bad input, and checks that a rule's action mails an address when a matching event occurs.
 * Mail is caught by an SmtpSink, and mailTo pulls messages from it until one is addressed to the
 * wanted recipient.
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.fails;
import static com.ellebex.it.Layout.ok;
import static com.ellebex.it.UserDBIT.has;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import smtp.SmtpSink;

/** Notification rules through cr_cli (rule.*), and the e-mail their actions send. */
public class RuleIT {

    @Test public void addListViewModifyDelete() {
        has(ok(admin("rule.add", "-n", "rlfail", "-d", "plan failures", "-tf", "planEndAbnormal", "-ea", "ops@x.example")),
            "Name: rlfail", "Description: plan failures", "Event Types: Plan failed", "E-mail Address: ops@x.example");
        // Several addresses go in one -ea value separated by ;, and -haf limits the rule to a
        // host.
        has(ok(admin("rule.add", "-n", "rlerror", "-sf", "WARNING+", "-mf", "disk*full", "-haf", "NM:masterserver",
            "-ea", "a@x.example;b@x.example")), "Severities: WARNING+", "Message Pattern: disk*full", "|masterserver ");
        has(ok(admin("rule.la")), "|rlfail ", "|rlerror ");
        // In the table view the name column is padded to 32 characters.
        has(ok(admin("rule.la", "-o", "table")), String.format("|%-32s|true  |plan failures ", "rlfail"));
        has(ok(admin("rule.la", "-o", "xml")), "<name>rlerror</name>");
        // The first line of the details is ID: followed by the ID, so a first line of ID: X gives
        // X.
        String id = ok(admin("rule.lo", "-ID", "NM:rlfail")).split("\n")[0].substring("ID: ".length());
        has(ok(admin("rule.lo", "-o", "summary", "-ID", id)), "Name: rlfail");
        has(ok(admin("rule.mod", "-ID", "NM:rlfail", "-n", "rlfail2", "-tf", "planStart", "-ea", "dev@x.example")),
            "Name: rlfail2", "Description: plan failures", "Event Types: Plan started", "E-mail Address: dev@x.example");
        // Empty -sf and -haf values clear the severity and host criteria, which is why
        // masterserver is gone from the details.
        has(ok(admin("rule.mod", "-ID", "NM:rlerror", "-tf", "system", "-sf", "", "-haf", "")), "Event Types: System rules");
        assertFalse(ok(admin("rule.lo", "-ID", "NM:rlerror")).contains("masterserver"));
        // Rules can be deleted by raw ID as well as by NM: name.
        ok(admin("rule.del", "-ID", id));
        ok(admin("rule.del", "-ID", "NM:rlerror"));
        String la = ok(admin("rule.la"));
        assertFalse(la, la.contains("|rlfail2 ") || la.contains("|rlerror "));
    }

    @Test public void mistakesGiveTheProductsErrors() {
        ok(admin("rule.add", "-n", "rldup", "-tf", "cmpEndNormal", "-ea", "a@x.example"));
        fails(admin("rule.add", "-n", "rldup", "-tf", "any", "-ea", "a@x.example"), "A notification rule with this name already exists.");
        fails(admin("rule.add", "-n", "rlbad", "-tf", "nosuch", "-ea", "a@x.example"), "The event type nosuch is not known.");
        fails(admin("rule.add", "-n", "rlbad", "-sf", "LOUD", "-ea", "a@x.example"), "The severity LOUD is not valid.");
        // Severity and event-type criteria are mutually exclusive within one rule.
        fails(admin("rule.add", "-n", "rlbad", "-tf", "admin", "-sf", "ERROR", "-ea", "a@x.example"),
            "The rule criteria may name severities or event types, but not both.");
        fails(admin("rule.add", "-n", "rlbad", "-ea", "a b@@x"), "The e-mail address is not valid.");
        fails(admin("rule.add", "-n", "rl bad!", "-ea", "a@x.example"), "The rule name is not valid.");
        // a pattern the rule engine can't use is refused before it is stored
        fails(admin("rule.mod", "-ID", "NM:rldup", "-mf", "["), "The message pattern [ is not a valid regular expression.");
        fails(admin("rule.lo", "-ID", "NM:rlbad"), "No notification rule has the name rlbad.");
        fails(admin("rule.mod", "-ID", "NM:rlnone", "-d", "x"), "No notification rule has the name rlnone.");
        fails(admin("rule.del", "-ID", "no-such-id"), "No notification rule has the ID no-such-id.");
        ok(admin("rule.del", "-ID", "NM:rldup"));
    }

    /** The server's note.notificationMailServer is 127.0.0.1 (layout config); mail goes to its port 25. */
    @Test public void actionMailsOnEvent() throws Exception {
        SmtpSink sink = new SmtpSink(25);
        try {
            ok(admin("rule.add", "-n", "rlmail", "-tf", "admin", "-ea", "rlmail1@x.example"));
            ok(Layout.cli("udb.login", "-u", Layout.ADMIN, "-p", Layout.ADMIN));
            // The admin login is the event this rule matches. The mail must name the user and link
            // to the web console at the server's note.url.
            has(mailTo(sink, "rlmail1@x.example"), "Subject: ", "User admin logged in",
                "web console at http://" + Layout.config(Layout.SERVER, "note.url") + "/NotificationRules");
            // After the address changes, a second login must mail the new address. mailTo skips
            // any remaining mail to the old one.
            ok(admin("rule.mod", "-ID", "NM:rlmail", "-ea", "rlmail2@x.example"));
            ok(Layout.cli("udb.login", "-u", Layout.ADMIN, "-p", Layout.ADMIN));
            has(mailTo(sink, "rlmail2@x.example"), "From: ", "User admin logged in");
        } finally {
            // This is called without ok, so a failed delete during cleanup does not hide an
            // assertion error raised in the try block.
            admin("rule.del", "-ID", "NM:rlmail");
            sink.close();
        }
    }

    private static String mailTo(SmtpSink sink, String to) throws InterruptedException {
        // Passes 60000 as the timeout of each take and discards messages for other recipients. A
        // null from take ends the loop.
        for (String m; (m = sink.take(60000)) != null; ) {
            if (m.contains("\nTo: " + to + "\n")) {
                return m;
            }
        }
        // assertNotNull on null always fails here, so the return below is never reached.
        assertNotNull("no mail to " + to, null);
        return null;
    }
}
