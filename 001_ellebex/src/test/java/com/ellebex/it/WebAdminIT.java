package com.ellebex.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** The users, folders, categories and notification rules pages of the web console, driven over HTTP. */
public class WebAdminIT {

    private static String base;

    @BeforeClass
    public static void login() throws IOException {
        Layout.startServer();
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        Matcher m = Pattern.compile("address=\"127.0.0.1\" port=\"(\\d+)\"").matcher(new String(Files.readAllBytes(
            new File(Layout.SERVER, "tomcat/conf/server.xml").toPath()), StandardCharsets.UTF_8));
        assertTrue(m.find());
        base = "http://127.0.0.1:" + m.group(1);
        assertTrue(http("/Login", "login=" + Layout.ADMIN + "&currentpassword1=" + Layout.ADMIN).contains("logged in as"));
    }

    @Test
    public void userGroupAndSessionVariable() throws IOException {
        String page = post(post(http("/Users", null), "addForm", "name", "wit-user"), "mainForm", "password1", "a", "password2", "b");
        assertTrue(page, page.contains("The passwords do not match."));
        assertTrue(post(page, "mainForm", "password1", "pw", "password2", "pw").contains("'/Users'"));
        String user = id(http("/Users", null), "wit-user");
        post(http("/UserDetails?mode=edit&id=" + user, null), "mainForm", "isDeactivated", "true");
        assertTrue(http("/Users", null).matches("(?s).*>wit-user</a></td>\\s*<td>deactivated.*"));

        page = post(post(http("/UserGroups", null), "addForm", "name", "wit-group"), "mainForm",
            "mode", "addmember", "newMemberType", "User", "newUserValue", user);
        assertTrue(page, page.contains("<td>User</td><td>wit-user</td>"));
        String group = id(post(page, "mainForm", "basicPermissionReads0", "true"), "wit-group");
        assertTrue(http("/UserGroupDetails?mode=edit&id=" + group, null).contains("name=\"basicPermissionReads0\" value=\"true\" checked"));
        assertTrue(http("/UserDetails?mode=edit&id=" + user, null).contains("value=\"" + group.replace("%2D", "-") + "\" checked"));
        assertNull(id(delete("usergroup", group, "/UserGroups"), "wit-group"));

        page = post(post(http("/SessionVariables", null), "addForm", "name", "witvar", "value", "v1"), "mainForm", "crpassword", "x");
        assertTrue(page, page.contains("The user name or password is not valid."));
        String var = id(post(page, "mainForm", "crpassword", Layout.ADMIN), "witvar");
        assertFalse(post(http("/SessionVariableDetails?mode=delete&id=" + var, null), "mainForm").contains(">witvar<"));
    }

    @Test
    public void folderCategoryAndRule() throws IOException {
        String page = post(post(http("/Folders", null), "addForm", "name", "wit-folder", "description", "d1"), "mainForm");
        assertTrue(page, page.contains("<td>/wit-folder/</td>"));
        page = post(post(http("/Folders", null), "addForm", "name", "wit-folder"), "mainForm");
        assertTrue(page, page.contains("A folder named /wit-folder/ already exists."));
        String folder = id(http("/Folders", null), "wit-folder");
        page = post(http("/FolderDetails?mode=details&id=" + folder, null), "mainForm", "mode", "rename", "newName", "wit-folder2");
        assertTrue(page, page.contains("<td>/wit-folder2/</td>"));
        assertNull(id(delete("folder", folder, "/Folders"), "wit-folder2"));

        page = post(post(http("/Categories", null), "addForm", "name", "wit-cat"), "editForm");
        String cat = id(page, "wit-cat");
        page = post(post(http("/Categories", null), "addForm", "name", "wit-cat"), "editForm");
        assertTrue(page, page.contains("A category with this name already exists."));
        page = post(http("/Categories?mode=edit&id=" + cat, null), "editForm", "categoryDescription", "seen on the web");
        assertTrue(page, page.contains(">wit-cat</a></td><td>seen on the web<"));
        assertNull(id(delete("categories", cat, "/Categories"), "wit-cat"));

        page = post(post(http("/NotificationRules", null), "addForm", "name", "wit-rule"), "mainForm",
            "hostNames", "no-such-host", "emailAddress", "wit@localhost");
        assertTrue(page, page.contains("The host no-such-host does not exist."));
        String rule = id(post(page, "mainForm", "hostNames", "masterserver"), "wit-rule");
        assertTrue(http("/NotificationRulesDetails?mode=edit&id=" + rule, null).contains("value=\"wit@localhost\""));
        assertNull(id(delete("notificationRule", rule, "/NotificationRules"), "wit-rule"));
    }

    /** Deletes one object through the delete pages (prepare, confirm, progress); returns the list page then. */
    private static String delete(String type, String id, String list) throws IOException {
        String page = http("/DeleteProgress?mode=delete&objectType=" + type + "&id=" + id, null);
        for (int i = 0; i < 60 && page.contains("action=\"/DeleteProgress\""); i++) {
            Layout.sleep(1000);
            page = post(page, "mainForm");
        }
        return http(list, null);
    }

    /** The ID of the named object in the list page's links; null when none. */
    private static String id(String list, String name) {
        Matcher m = Pattern.compile("id=([^\"&]+)\">" + name + "<").matcher(list);
        return m.find() ? m.group(1) : null;
    }

    /** Sends a form of the page with what a browser sends (hidden, text, checked, selected), changed by overrides. */
    private static String post(String page, String form, String... overrides) throws IOException {
        Matcher f = Pattern.compile("(?s)<form name=\"" + form + "\"[^>]*action=\"([^\"]*)\"[^>]*>(.*?)</form>").matcher(page);
        assertTrue(page, f.find());
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Matcher e = Pattern.compile("(?s)<input([^>]*)>|<select[^>]*name=\"([^\"]*)\"[^>]*>(.*?)</select>").matcher(f.group(2));
        while (e.find()) {
            if (e.group(1) == null) {
                Matcher o = Pattern.compile("<option value=\"([^\"]*)\"( selected)?").matcher(e.group(3));
                while (o.find()) {
                    if (o.group(2) != null || !fields.containsKey(e.group(2))) {
                        fields.put(e.group(2), o.group(1));
                    }
                }
            } else if (!e.group(1).matches("(?s).*type=\"?(checkbox|radio|button|submit).*") || e.group(1).contains(" checked")) {
                Matcher v = Pattern.compile("value=\"([^\"]*)\"").matcher(e.group(1));
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(e.group(1));
                n.find();
                fields.put(n.group(1), v.find() ? v.group(1) : "on");
            }
        }
        for (int i = 0; i < overrides.length; i += 2) {
            fields.put(overrides[i], overrides[i + 1]);
        }
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> x : fields.entrySet()) {
            data.append(data.length() == 0 ? "" : "&").append(URLEncoder.encode(x.getKey(), "UTF-8")).append('=')
                .append(URLEncoder.encode(x.getValue().replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&amp;", "&"), "UTF-8"));
        }
        return http(f.group(1), data.toString());
    }

    /** GET (data null) or POST; redirects are followed. */
    private static String http(String path, String data) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (data != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(data.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
