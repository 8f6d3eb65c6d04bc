/*
 * Checks through the command-line client that the admin can log in and be identified, that a wrong
 * password is refused, and that logging out ends a session.
 */
package com.ellebex.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The master server started from the layout, reached and logged into by the command-line client. */
public class ServerIT {

    @Test
    public void loginWhoamiAndWrongPassword() {
        String session = Layout.session();
        // The session token must be one non-empty run of non-whitespace characters.
        assertTrue(session, session.matches("\\S+"));
        String me = Layout.ok(Layout.cli("udb.whoami", "-s", session));
        assertTrue(me, me.contains(Layout.ADMIN));

        Layout.Result wrong = Layout.cli("udb.login", "-u", Layout.ADMIN, "-p", "wrong");
        assertNotEquals(0, wrong.exit);
        assertTrue(wrong.toString(), wrong.err.contains("The user name or password is not valid"));
    }

    @Test
    public void logoutEndsTheSession() {
        Layout.startServer();
        String session = Layout.ok(Layout.cli("udb.login", "-u", Layout.ADMIN, "-p", Layout.ADMIN)).trim();
        assertEquals(0, Layout.cli("udb.logout", "-s", session).exit);
        // Once logged out, the same session is refused by udb.whoami with a non-zero exit.
        assertNotEquals(0, Layout.cli("udb.whoami", "-s", session).exit);
    }
}
