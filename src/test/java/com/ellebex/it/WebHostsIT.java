/*
 * Drives the hosts, host types, host sets and host searches pages over HTTP, creating, editing,
 * searching and deleting objects through the forms a script-less browser would post. The first
 * test starts an agent node from the layout, points a new host at it by address and port, and
 * checks the connection and log pages before deleting the host. The agent is stopped in a finally
 * block whether or not the checks pass. The second test builds a type, a set and a search, showing
 * each form's validation error before sending valid input, and deletes all three at the end. IDs
 * are looked up with the local id helper.
 */
package com.ellebex.it;

import static com.ellebex.it.Web.delete;
import static com.ellebex.it.Web.find;
import static com.ellebex.it.Web.http;
import static com.ellebex.it.Web.post;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/** The hosts area of the web console, driven over HTTP as a browser without script would. */
public class WebHostsIT {

    @BeforeClass
    public static void login() throws IOException {
        Web.login();
    }

    @Test
    public void hostWithRunningAgentAddedEditedDeleted() throws IOException {
        // port is derived from the same 30 that is passed to startNode, and it is the port the
        // host form is given.
        File home = Layout.startNode("agent-web", false, 30);
        String port = String.valueOf(Layout.nodePort(30));
        try {
            String page = post(post(http("/Hosts", null), "addForm", "name", "wit-host"), "mainForm", "isRemoteAgent", "on",
                "remoteAgentConnectionType", "raw", "remoteAgentIPAddress", "127.0.0.1", "remoteAgentPort", "x");
            assertTrue(page, page.contains("The remote agent port is not a valid number."));
            // saved with "prepare" checked, the server asks the agent whether it needs an update
            page = post(page, "mainForm", "remoteAgentPort", port);
            assertTrue(page, page.contains("The host is saved."));
            // This is the local id helper, which posts this page's mainForm as a find filtered by
            // the name.
            String id = id(page, "wit-host");

            post(http("/HostDetails?mode=edit&id=" + id, null), "mainForm", "description", "seen on the web");
            page = http("/HostDetails?mode=details&id=" + id, null);
            assertTrue(page, page.contains("seen on the web") && page.contains("127.0.0.1:" + port));
            // The trace and log pages take the agent's own ID from the remoteAgentID field, not
            // the host ID.
            String app = find(page, "name=\"remoteAgentID\" value=\"([^\"]+)\"");
            assertTrue(http("/HostTrace?mode=connection&id=" + app, null).contains("The connection works."));
            assertTrue(http("/LogDownload?id=" + app, null).contains("starting cr_agent"));
            // The page answered by the delete, filtered by name, must no longer contain wit-host.
            assertNull(id(delete("host", id), "wit-host"));
            // a stale details link to the deleted host gives the error page, not a failed request
            assertTrue(http("/HostDetails?mode=details&id=" + id, null).contains("Unable to edit the host."));
        } finally {
            // Stops the agent through its own cr_agent script, so the node does not outlive the
            // test.
            Layout.run(home, null, new File(home, "bin/cr_agent").getPath(), "stop");
        }
    }

    @Test
    public void hostTypeSetAndSearch() throws IOException {
        // An attribute name with a space is rejected.
        String page = post(post(http("/HostTypes", null), "addForm", "name", "wit-type"), "mainForm",
            "mode", "addattr", "newName", "bad name");
        assertTrue(page, page.contains("The attribute name bad name is not valid."));
        // Adds attribute witattr with default v1, then sends the form once more to save the type.
        page = post(post(page, "mainForm", "mode", "addattr", "newName", "witattr", "newDefault", "v1"), "mainForm");
        String type = id(page, "wit-type");
        assertTrue(http("/HostTypeDetails?mode=edit&id=" + type, null).contains("value=\"witattr\""));

        // An unknown member is rejected. Adding masterserver then gives a count of one physical
        // host.
        page = post(post(http("/HostSets", null), "addForm", "name", "wit-set"), "mainForm",
            "mode", "addmember", "newHostValue", "no-such-host");
        assertTrue(page, page.contains("The host no-such-host does not exist."));
        page = post(page, "mainForm", "mode", "addmember", "newHostValue", "masterserver");
        assertTrue(page, page.contains("1 hosts: 1 physical"));
        String set = id(post(page, "mainForm"), "wit-set");

        // A Contains query on asterserv matches masterserver, so the result lists one host.
        page = post(post(http("/HostSearches", null), "addForm", "name", "wit-search"), "mainForm",
            "mode", "addquery", "newComparison", "Contains", "newValue", "asterserv");
        assertTrue(page, page.contains("1 hosts") && page.contains("masterserver"));
        String search = id(post(page, "mainForm"), "wit-search");
        assertTrue(http("/HostSearchDetails?mode=edit&id=" + search, null).contains("value=\"asterserv\""));

        // Each delete must leave its object absent from the filtered list.
        assertNull(id(delete("hostType", type), "wit-type"));
        assertNull(id(delete("hostset", set), "wit-set"));
        assertNull(id(delete("hostsearch", search), "wit-search"));
    }

    /** The ID of the named object on a list page, found with the list's find form; null when none. */
    private static String id(String list, String name) throws IOException {
        // Posting the list's find form with isFindFiltered and the name narrows the list before
        // Web.id reads the ID from it.
        return Web.id(post(list, "mainForm", "isFindFiltered", "true", "name", name), name);
    }
}
