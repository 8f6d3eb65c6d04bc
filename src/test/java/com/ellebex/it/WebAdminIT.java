/*
 * Drives the users, groups, session variables, folders, categories, notification rules and
 * plan-category pages of the web console through Web's form helpers. Each test fetches a list
 * page, posts its add form, fills in the details form the server answers with, and checks the
 * returned HTML for names, IDs and error messages. Objects get "wit-" names, their IDs are read
 * from links with Web.id, and they are removed again through the delete pages. All requests share
 * one cookie session, opened once before the tests.
 */
package com.ellebex.it;

import static com.ellebex.it.Web.http;
import static com.ellebex.it.Web.id;
import static com.ellebex.it.Web.post;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The users, folders, categories and notification rules pages of the web console, driven over HTTP. */
public class WebAdminIT {

    /**
     * Runs once before any test; every later http or post call relies on the session cookie this
     * login leaves in the default CookieManager.
     */
    @BeforeClass
    public static void login() throws IOException {
        Web.login();
    }

    @Test
    public void userGroupAndSessionVariable() throws IOException {
        // The add form's answer is the new-user form, which is sent first with passwords that
        // differ ("a" and "b") to reach the validation error; that same error page is then reused
        // for the valid submit.
        String page = post(post(http("/Users", null), "addForm", "name", "wit-user"), "mainForm", "password1", "a", "password2", "b");
        assertTrue(page, page.contains("The passwords do not match."));
        // A successful save answers with a page that refers to '/Users' instead of showing the
        // form again.
        assertTrue(post(page, "mainForm", "password1", "pw", "password2", "pw").contains("'/Users'"));
        String user = id(http("/Users", null), "wit-user");
        post(http("/UserDetails?mode=edit&id=" + user, null), "mainForm", "isDeactivated", "true");
        // (?s) lets .* span lines; the deactivated status must sit in the cell right after the
        // user's link.
        assertTrue(http("/Users", null).matches("(?s).*>wit-user</a></td>\\s*<td>deactivated.*"));

        // One submit both creates the group and adds a member of type User whose value is the user
        // ID found above.
        page = post(post(http("/UserGroups", null), "addForm", "name", "wit-group"), "mainForm",
            "mode", "addmember", "newMemberType", "User", "newUserValue", user);
        assertTrue(page, page.contains("<td>User</td><td>wit-user</td>"));
        String group = id(post(page, "mainForm", "basicPermissionReads0", "true"), "wit-group");
        assertTrue(http("/UserGroupDetails?mode=edit&id=" + group, null).contains("name=\"basicPermissionReads0\" value=\"true\" checked"));
        // IDs taken from links are URL-encoded, so %2D is turned back into '-' to match the raw
        // value attribute of the group's checkbox on the user page.
        assertTrue(http("/UserDetails?mode=edit&id=" + user, null).contains("value=\"" + group.replace("%2D", "-") + "\" checked"));
        // assertNull on the refreshed list proves the delete pages really removed the group.
        assertNull(id(delete("usergroup", group, "/UserGroups"), "wit-group"));

        // Saving a session variable needs the admin password again: "x" must be refused before the
        // right password is sent on the same page.
        page = post(post(http("/SessionVariables", null), "addForm", "name", "witvar", "value", "v1"), "mainForm", "crpassword", "x");
        assertTrue(page, page.contains("The user name or password is not valid."));
        String var = id(post(page, "mainForm", "crpassword", Layout.ADMIN), "witvar");
        assertFalse(post(http("/SessionVariableDetails?mode=delete&id=" + var, null), "mainForm").contains(">witvar<"));
    }

    @Test
    public void folderCategoryAndRule() throws IOException {
        String page = post(post(http("/Folders", null), "addForm", "name", "wit-folder", "description", "d1"), "mainForm");
        assertTrue(page, page.contains("<td>/wit-folder/</td>"));
        // Adding the same name a second time must be refused with the duplicate message.
        page = post(post(http("/Folders", null), "addForm", "name", "wit-folder"), "mainForm");
        assertTrue(page, page.contains("A folder named /wit-folder/ already exists."));
        // The find filter narrows the list to matching names, so the built-in "system" folder link
        // must be gone.
        page = post(http("/Folders", null), "mainForm", "isFindFiltered", "true", "name", "wit-folder");
        assertTrue(page, id(page, "wit-folder") != null && id(page, "system") == null);
        String folder = id(http("/Folders", null), "wit-folder");
        // Rename keeps the folder's ID, so the delete below still uses the ID read before the
        // rename.
        page = post(http("/FolderDetails?mode=details&id=" + folder, null), "mainForm", "mode", "rename", "newName", "wit-folder2");
        assertTrue(page, page.contains("<td>/wit-folder2/</td>"));
        assertNull(id(delete("folder", folder, "/Folders"), "wit-folder2"));

        // Categories are saved through editForm, not mainForm.
        page = post(post(http("/Categories", null), "addForm", "name", "wit-cat"), "editForm");
        String cat = id(page, "wit-cat");
        page = post(post(http("/Categories", null), "addForm", "name", "wit-cat"), "editForm");
        assertTrue(page, page.contains("A category with this name already exists."));
        page = post(http("/Categories?mode=edit&id=" + cat, null), "editForm", "categoryDescription", "seen on the web");
        assertTrue(page, page.contains(">wit-cat</a></td><td>seen on the web<"));
        assertNull(id(delete("categories", cat, "/Categories"), "wit-cat"));

        page = post(post(http("/NotificationRules", null), "addForm", "name", "wit-rule"), "mainForm",
            "hostNames", "no-such-host", "emailAddress", "wit@localhost");
        // An unknown host is rejected first; the same page is then resent with masterserver.
        assertTrue(page, page.contains("The host no-such-host does not exist."));
        String rule = id(post(page, "mainForm", "hostNames", "masterserver"), "wit-rule");
        assertTrue(http("/NotificationRulesDetails?mode=edit&id=" + rule, null).contains("value=\"wit@localhost\""));
        assertNull(id(delete("notificationRule", rule, "/NotificationRules"), "wit-rule"));
    }

    @Test
    public void categoriesPickedForAPlan() throws IOException {
        File f = File.createTempFile("wit", ".xml");
        f.deleteOnExit();
        Files.write(f.toPath(), ("<executionPlan xmlns='http://www.sun.com/schema/SPS' name='wit-cplan' path='/'><simpleSteps>"
            + "<pause delaySecs='1'/></simpleSteps></executionPlan>").getBytes(StandardCharsets.UTF_8));
        // The plan is checked in with the admin command-line tool, and its "ID: ..." output line
        // gives the plan's ID.
        String plan = Web.find(Layout.ok(Layout.admin("pdb.p.ci", "-path", f.getPath())), "ID: (\\S+)");
        http("/PlanDetails?mode=details&id=" + plan, null);
        // redirecturi is URL-encoded because it holds its own query string; it leads back to the
        // plan's details after the category is applied.
        String page = post(post(http("/PlanDetails?mode=applycategories&id=" + plan + "&redirecturi="
            + URLEncoder.encode("/PlanDetails?mode=details&id=" + plan, "UTF-8"), null), "addForm", "name", "wit-pcat"), "editForm");
        page = post(post(page, "addForm", "name", "wit-pcat"), "editForm");
        assertTrue(page, page.contains("A category with this name already exists."));
        // The category's checkbox is named bulkN; the regex takes N from the row whose link reads
        // wit-pcat, and "selected" sends it.
        page = post(page, "mainForm", "selected", Web.find(page, "bulk(\\d+)\"[^<]*</td>\\s*<td><a [^>]*>wit-pcat<"));
        assertTrue(page, page.contains("<td class=\"label\">categories</td><td>wit-pcat</td>"));
    }

    @Test
    public void loginStartsANewSession() throws IOException {
        String before = sessionCookie();
        assertTrue(http("/Login", "login=" + Layout.ADMIN + "&currentpassword1=" + Layout.ADMIN).contains("logged in as"));
        // Logging in again over an existing session must issue a different JSESSIONID; the old
        // value is the failure message.
        assertFalse(before, before.equals(sessionCookie()));
    }

    /**
     * Returns the JSESSIONID value from the default cookie store, or null when none is held; the
     * cast holds because login installs a CookieManager when no handler is set.
     */
    private static String sessionCookie() {
        for (HttpCookie c : ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies()) {
            if (c.getName().equals("JSESSIONID")) {
                return c.getValue();
            }
        }
        return null;
    }

    /**
     * The last delete page is ignored; the list page is returned so callers can check with id()
     * that the name is gone.
     */
    private static String delete(String type, String id, String list) throws IOException {
        Web.delete(type, id);
        return http(list, null);
    }
}
