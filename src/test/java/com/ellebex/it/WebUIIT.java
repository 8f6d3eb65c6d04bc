/*
 * Starts the server and the separate web UI from the layout, logs in through the web UI, and
 * checks that its pages answer with content from the server. The checks cover a user added with
 * the admin tool, a folder created through the web form, and the users, components, plans and
 * about pages.
 */
package com.ellebex.it;

import static com.ellebex.it.Web.http;
import static com.ellebex.it.Web.post;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

/** The stand-alone web UI of the layout (webui/bin/cr_webui), a client of the harness's server. */
public class WebUIIT {

    @Test
    public void pagesThroughTheServer() throws IOException {
        Layout.startServer();
        Layout.start(Layout.WEBUI, "cr_webui");
        Web.login(Layout.WEBUI);
        // The user is added through the admin tool, outside the web UI, and the Users page must
        // then list it.
        Layout.ok(Layout.admin("udb.u.add", "-nu", "wui-user", "-np", "pw"));
        String page = http("/Users", null);
        assertTrue(page, page.contains(">wui-user</a>"));
        page = http("/Components", null);
        assertTrue(page, page.contains("New component here"));
        page = http("/Plans", null);
        assertTrue(page, page.contains("folder permissions: write"));
        // Creates folder wui-folder, and the saved page must list its path.
        page = post(post(http("/Folders", null), "addForm", "name", "wui-folder"), "mainForm");
        assertTrue(page, page.contains("<td>/wui-folder/</td>"));
        page = http("/About", null);
        assertTrue(page, page.contains("version</td><td>5.2.2<"));
    }
}
