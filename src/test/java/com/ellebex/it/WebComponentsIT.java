/*
 * Exercises the components, variable settings, component types, services and resource pages of the
 * web console. Components are made either through the console, by the router form, a multipart XML
 * upload and the check-in pages in create(), or with the admin command-line tool through
 * Layout.admin and Layout.ok. xml() builds a small component with one variable, port, defaulting
 * to 80, which tests alter by plain string replacement. IDs are scraped from links and hidden
 * fields and carried into later URLs, all over the session opened once in login().
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.ok;
import static com.ellebex.it.Web.find;
import static com.ellebex.it.Web.http;
import static com.ellebex.it.Web.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/** The components, settings, types, services and resource pages of the web console, over HTTP. */
public class WebComponentsIT {

    /**
     * Kept as its own constant so the service definition can drop it again with an exact replace.
     */
    private static final String PROCS = "<installList><installSteps name=\"default\"><execNative><exec cmd=\"true\"/>"
        + "</execNative></installSteps></installList><uninstallList><uninstallSteps name=\"default\"/></uninstallList>";

    @BeforeClass
    public static void login() throws IOException {
        Web.login();
    }

    /**
     * The name goes into the XML unescaped, so it must not contain quotes or angle brackets.
     */
    private static String xml(String name) {
        return "<?xml version=\"1.0\"?>\n<component xmlns=\"http://www.sun.com/schema/SPS\" version=\"5.2\" name=\"" + name
            + "\" installPath=\"/tmp\"><varList><var name=\"port\" default=\"80\"/></varList>" + PROCS + "</component>\n";
    }

    /** Posts a page's multipart form: name/value pairs, a value "@text" being sent as an uploaded file. */
    private static String multipart(String page, String form, String... fields) throws IOException {
        // Only the form's action URL is read from the page; no field is taken from the form, so
        // the caller must pass every field the server needs, hidden ones included.
        return Web.multipart(find(page, "<form name=\"" + form + "\"[^>]*action=\"([^\"]*)\""), fields);
    }

    /**
     * The regex needs the name attribute directly before value; find fails the test when the field
     * is missing.
     */
    private static String hidden(String page, String name) {
        return find(page, "name=\"" + name + "\" value=\"([^\"]*)\"");
    }

    /** Creates an untyped component through the list page's form, the XML upload and the check-in pages. */
    private static String create(String name, String xml) throws IOException {
        // The router opens the edit page of a new draft; its hidden id is reused in every later
        // form of this flow.
        String page = http("/ComponentTypeRouter?family=0&componentType=untyped&label=&description=&name=" + name, null);
        String id = hidden(page, "id");
        // mode=replace uploads the XML as a file (the "@" prefix); the answer must show it escaped
        // in the editor, e.g. &lt;var name=&quot;port&quot;.
        page = multipart(page, "mainForm", "mode", "replace", "id", id, "name", name, "definition", "", "uploadxml", "@" + xml);
        assertTrue(page, page.contains("&lt;var name=&quot;port&quot;"));
        // The check-in sends the same XML as plain field text; its confirmation form is then
        // posted as it stands, and the details link for the name gives the component ID.
        page = multipart(page, "mainForm", "mode", "checkin", "id", id, "isNew", "true",
            "destination", "/compx/componentAdvancedEdit.jsp", "name", name, "definition", xml);
        page = post(page, "mainForm");
        return find(page, "id=([^&\"]+)&mode=details\">" + name + "<");
    }

    @Test
    public void createByUploadEditAndVersions() throws IOException {
        assertTrue(http("/Components", null).contains("<form name=\"newForm\""));
        String id = create("wcx-app", xml("wcx-app"));
        String page = http("/ComponentDetails?mode=details&id=" + id, null);
        assertTrue(page, page.contains("<td>port</td>") && page.contains("install: default"));
        assertTrue(http("/ComponentDownload?id=" + id, null).contains("name='wcx-app'"));

        // One edit submit adds the variable home with value /h and sets the description.
        page = post(http("/ComponentDetails?mode=edit&id=" + id, null), "mainForm", "mode", "createVariable",
            "newVariableName", "home", "newVariableValue", "/h", "description", "edited");
        assertTrue(page, page.contains("value=\"/h\""));
        // The redirect mode sends the browser to the check-in page given by redirecturi, which
        // must show the edited description.
        page = post(page, "mainForm", "mode", "redirect",
            "redirecturi", "/ComponentDetails?mode=checkinx&isNew=false&destination=/compx/componentEdit.jsp&id=" + id);
        assertTrue(page, page.contains("<h1>Check in component</h1>") && page.contains("<td>edited</td>"));
        post(page, "mainForm");
        String history = http("/ComponentDetails?mode=versionhistory&id=" + id, null);
        // After the second check-in the history lists version 1.1, and the setVisibility link
        // marks a version as hidden with "yes".
        assertTrue(history, history.contains(">1.1</a>") && history.contains("<td>yes <a href=\"javascript:setVisibility('" + id));
        // Posting updateID with isHidden=false makes that version visible; the next request hides
        // them all again, so no "no" may remain.
        page = post(history, "mainForm", "updateID", id, "isHidden", "false");
        assertTrue(page, page.contains("<td>no <a href=\"javascript:setVisibility('" + id));
        page = http("/ComponentDetails?mode=updatevisibilityofall&isHidden=true&doneCount=1&id=" + id, null);
        assertTrue(page, page.contains("<td>yes") && !page.contains("<td>no"));
        assertTrue(http("/ComponentWhereInstalled?id=" + id, null).contains("wcx-app</a> &gt; where installed"));
    }

    @Test
    public void variableSettingsSavedImportedAndDownloaded() throws IOException {
        // Settings are created on the first component and imported into the second.
        String id = create("wcx-set", xml("wcx-set")), other = create("wcx-set2", xml("wcx-set2"));
        http("/ComponentSettings?mode=view&componentID=" + id, null);
        // bulk0=true with value0=90 sets the first variable, port, to 90 in the new setting named
        // prod.
        String page = post(http("/ComponentSettings?mode=create&isPopup=false&componentID=" + id, null), "mainForm",
            "name", "prod", "bulk0", "true", "value0", "90");
        assertTrue(page, page.contains(">prod</a>"));
        // A second "prod" must fail with both the general and the duplicate message; that error
        // page still shows the saved prod with its selectID link.
        page = post(http("/ComponentSettings?mode=create&isPopup=false&componentID=" + id, null), "mainForm", "name", "prod");
        assertTrue(page, page.contains("Unable to save the component variable settings.")
            && page.contains("Component variable settings with this name already exist."));
        String setID = find(page, "selectID=([^\"&]+)\">prod<");
        // The download is text: the setting's name, then its variables in braces, here prod={
        // port=90 } with any whitespace.
        assertTrue(http("/VariableSettingsDownload?id=" + setID, null).matches("(?s)prod=\\{\\s*port=90\\s*\\}\\s*"));

        page = post(http("/ComponentSettings?mode=view&componentID=" + other, null), "importCompForm", "importID", id);
        assertTrue(page, page.contains(">prod</a>"));
        // The uploaded file uses the download's format, here a setting named test with port=70,
        // which must then appear in the second component's download.
        page = multipart(page, "importForm", "mode", "import", "componentID", other, "isPopup", "false",
            "importFilePath", "@test={\n  port=70\n}\n");
        assertTrue(page, page.contains(">test</a>"));
        assertTrue(http("/VariableSettingsDownload?componentID=" + other, null).contains("port=70"));
    }

    @Test
    public void typesAndServices() throws IOException {
        String comp = create("wcx-typed", xml("wcx-typed"));
        // A new type with group g and order z is created; pick mode attaches the component to it.
        String page = post(http("/ComponentTypes", null), "addForm", "name", "wcx-type", "group", "g", "order", "z");
        page = post(page, "mainForm", "mode", "pick", "componentID", comp);
        assertTrue(page, page.contains("wcx-typed</a>"));
        page = post(page, "mainForm", "indentLevel", "1");
        assertTrue(page, page.contains(">wcx-type</a>") && page.contains("wcx-typed</a>"));

        // The service's XML drops installPath in favour of extending system#system service and
        // drops PROCS; Files.write returns the temp path that is passed as -path.
        ok(admin("cdb.c.ci", "-path", Files.write(Files.createTempFile("svc", ".xml"), xml("wcx-svc").replace(" installPath=\"/tmp\">",
            "><extends><type name=\"system#system service\"/></extends>").replace(PROCS, "").getBytes()).toString()));
        // The picker needs the filePath hidden field of the Components page; the flat view of
        // every category is scanned for pick('ID', 'wcx-svc') to get the service's ID.
        String svc = find(http("/Components?mode=pickerForServices&category=any%20category&flatView=true&filePath="
            + hidden(http("/Components", null), "filePath"), null), "pick\\('([^']+)', 'wcx-svc'");
        page = post(http("/Services", null), "addForm", "name", "wcx-service", "description", "d");
        // After the pick, the service is saved with an empty install path.
        page = post(post(page, "mainForm", "mode", "pick", "componentID", svc), "mainForm", "componentInstallPath", "");
        assertTrue(page, page.contains(">wcx-service</a>") && page.contains("wcx-svc</a>"));
    }

    @Test
    public void containerVariablesAskedForAPickedComponent() throws IOException {
        // The port default becomes two container references,
        // ":[container:needed]:[container:more]", so the variables page for the picked component
        // must ask for both, needed and more.
        String need = find(ok(admin("cdb.c.ci", "-path", Files.write(Files.createTempFile("need", ".xml"), xml("wcx-need")
            .replace("\"80\"", "\":[container:needed]:[container:more]\"").getBytes()).toString())), "ID: (\\S+)");
        String page = http("/ComponentTypeRouter?family=1&componentType=untyped&label=&description=&name=wcx-cont", null);
        // The draft's hidden id from the router page (family=1) is passed as componentID, and the
        // needed component as selected.
        page = http("/ComponentVariables?mode=list&isPopup=true&index=&componentMode=add&componentID=" + hidden(page, "id")
            + "&selected=" + need, null);
        assertTrue(page, page.contains("<td class=\"label\">needed</td>") && page.contains("<td class=\"label\">more</td>"));
    }

    @Test
    public void pickersWithoutTheirFilters() throws IOException {
        // The pickers must still render their headings when the category and flatView filters are
        // left out.
        assertTrue(http("/Components?mode=pickerForServices&filePath=" + hidden(http("/Components", null), "filePath"), null)
            .contains("<h1>Choose a component</h1>"));
        assertTrue(http("/Components?mode=importpopup", null).contains("<h1>Import variable settings from</h1>"));
    }

    @Test
    public void resourceBrowseErrorJobsAndDownload() throws IOException {
        Layout.agentHost("wcx-agent", "wcx-host", 110);
        String file = Files.write(Files.createTempFile("wcx", ".txt"), "wcx content\n".getBytes()).toString();
        String page = http("/ComponentTypeRouter?family=3&componentType=system%23file&label=&description=&name=wcx-file", null);
        assertTrue(page, page.contains("Record the owner of each file"));
        // Browsing the host from the new file resource must fail with the unprepared-host error.
        page = post(page, "mainForm", "browseHost", "wcx-host", "browsePath", file);
        assertTrue(page, page.contains("Unable to refresh the resource.") && page.contains("One or more hosts have not been prepared."));

        // The admin tool checks in the file instead; its output, trimmed, is the check-in job ID
        // shown on the jobs page.
        String job = ok(admin("cdb.rsrc.ci", "-src", file, "-dst", "/wcx-file", "-type", "system#file")).trim();
        page = http("/ResourceCheckinJobs?mode=display&checkInJobIDs=" + job, null);
        assertTrue(page, page.contains("<td>" + job + "</td>") && page.contains("wcx-file"));
        // Passing data makes this a POST of the filtered list, whose details link for wcx-file
        // gives the ID.
        String id = find(http("/Components", "mode=list&isFindFiltered=true&name=wcx-file"), "id=([^&\"]+)&mode=details\">wcx-file<");
        page = http("/ComponentDetails?mode=details&id=" + id, null);
        String rsrc = find(page, "/ResourceDownload\\?id=([^\"&]+)");
        // The download must return the file's bytes unchanged; tocdownload returns an XML resource
        // descriptor.
        assertEquals("wcx content\n", http("/ResourceDownload?id=" + rsrc, null));
        assertTrue(http("/ResourceDownload?mode=tocdownload&id=" + rsrc, null)
            .contains("<resourceDescriptor "));
    }

    @Test
    public void resourcePickedInABrowsedDirectoryOfAPreparedHost() throws IOException {
        Layout.agentHost("wcx-prep", "wcx-prep", 150);
        ok(admin("fdb.f.mp", "-ID", "NM:/system", "-groupID", "NM:admin", "-execute", "NM:system#any"));
        // The "Run ID:" from the admin tool's output is passed to pe.p.lo, whose output must end
        // with "Plan complete" before the host is browsed.
        assertTrue(ok(admin("pe.p.lo", "-ID", find(ok(admin("pe.h.prep", "-tar", "NM:wcx-prep")), "Run ID: (\\S+)")))
            .endsWith("Plan complete\n"));
        String dir = Files.createTempDirectory("wcxb").toString();
        String file = Files.write(Paths.get(dir, "picked.txt"), "picked\n".getBytes()).toString();
        String page = http("/ComponentTypeRouter?family=3&componentType=system%23file&label=&description=&name=wcx-picked", null);
        // Browsing takes two submits: choose the host, then a directory path ending in '/', whose
        // listing must offer the file through browse('path').
        page = post(post(page, "mainForm", "browseHost", "wcx-prep"), "mainForm", "browsePath", dir + "/");
        assertTrue(page, page.contains("<h2>" + dir + "/</h2>") && page.contains("browse('" + file + "')"));
        // Picks the file, switches to checkin, then confirms; the check-in page is polled once a
        // second, at most 60 times, until its "Checking in" heading is gone.
        page = post(post(post(page, "mainForm", "browsePath", file), "mainForm", "mode", "checkin"), "mainForm");
        for (int i = 0; i < 60 && page.contains("<h1>Checking in</h1>"); i++) {
            Layout.sleep(1000);
            page = post(page, "mainForm");
        }
        page = http("/ComponentDetails?mode=details&id=" + find(page, "id=([^&\"]+)&mode=details\">wcx-picked<"), null);
        assertEquals("picked\n", http("/ResourceDownload?id=" + find(page, "/ResourceDownload\\?id=([^\"&]+)"), null));
    }

    @Test
    public void mistakesShowTheProductsErrors() throws IOException {
        String page = http("/ComponentTypeRouter?family=0&componentType=untyped&label=&description=&name=wcx-bad", null);
        // A check-in of a bare <component/> without an upload must fail validation and stay on the
        // XML edit page.
        page = multipart(page, "mainForm", "mode", "checkin", "id", hidden(page, "id"), "isNew", "true",
            "destination", "/compx/componentAdvancedEdit.jsp", "name", "wcx-bad", "definition", "<component/>");
        assertTrue(page, page.contains("The component XML is not valid.") && page.contains("<h1>Edit component XML</h1>"));
        // The relationships page, asked for an ID the test never created, must show an error block
        // (msgHeadError).
        page = http("/ComponentRelationships?caller=x&id=127000000001-0000000000001-00003-0000000001", null);
        assertTrue(page, page.contains("msgHeadError"));
    }
}
