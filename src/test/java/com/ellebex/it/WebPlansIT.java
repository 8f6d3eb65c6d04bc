/*
 * Drives the plan pages over HTTP. It checks in and versions plans, runs them on an agent host,
 * follows runs to their results or stops them, prepares the host and runs a component's install
 * and uninstall directly. Before any test, agent logs in, registers host wpit-h1, runs its
 * preparation through the admin tool and keeps the host's ID in sHostID. Plans are built from HEAD
 * by plan, checked in through the add and edit forms by checkIn, and started by run. follow then
 * polls once a second until the run's details page appears.
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.ok;
import static com.ellebex.it.Web.find;
import static com.ellebex.it.Web.http;
import static com.ellebex.it.Web.post;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The plans area of the web console: plans, their runs on an agent, run history and host preparation. */
public class WebPlansIT {

    /**
     * Opening of a plan document, where %s is the plan name. Callers append the steps and the
     * closing executionPlan tag.
     */
    private static final String HEAD = "<?xml version='1.0'?><executionPlan xmlns='http://www.sun.com/schema/SPS' name='%s' path='/'>";
    /**
     * Set once by agent and read by hostPrepared and mistakesShowTheProductsErrors.
     */
    private static String sHostID;

    @BeforeClass
    public static void agent() throws IOException {
        Web.login();
        Layout.agentHost("wpit-ra", "wpit-h1", 100);
        // The first "ID: " token of the preparation's output is passed to pe.p.lo, which must
        // succeed.
        ok(admin("pe.p.lo", "-ID", find(ok(admin("pe.h.prep", "-tar", "NM:wpit-h1")), "ID: (\\S+)")));
        sHostID = find(ok(admin("hdb.h.lo", "-ID", "NM:wpit-h1")), "ID: (\\S+)");
    }

    @Test
    public void planCheckedInByUploadAndListed() throws IOException {
        String page = post(http("/Plans", null), "addForm", "name", "wpit-up", "description", "by upload");
        // The new plan's ID is read from the id input on the page that the add answered.
        String id = find(page, "name=\"id\" value=\"([^\"]+)\"");
        // The uploaded XML is shown escaped in the page, so its arg appears as &lt;arg ...&gt;.
        page = upload(id, plan("wpit-up", "/bin/echo", "up"));
        assertTrue(page, page.contains("&lt;arg value='up'/&gt;"));
        // Posts the same XML as the definition, then sends the form again to check it in. The
        // result must be version 1.0 at /wpit-up.
        page = post(post(page, "mainForm", "definition", plan("wpit-up", "/bin/echo", "up")), "mainForm");
        assertTrue(page, page.contains("Plan details") && page.contains("/wpit-up") && page.contains("version</td><td>1.0"));
        // The list filtered by name must link to the new plan.
        assertTrue(http("/Plans?mode=list&isFindFiltered=true&name=wpit-up", null).contains(">wpit-up</a>"));
    }

    @Test
    public void editedPlanHasVersionHistoryAndDownload() throws IOException {
        String v1 = checkIn("wpit-ed", plan("wpit-ed", "/bin/true"));
        // Editing v1 with new XML shows which plan and version the edit replaces.
        String page = post(http("/PlanDetails?mode=edit&id=" + v1, null), "mainForm", "definition", plan("wpit-ed", "/bin/echo", "v2"));
        assertTrue(page, page.contains("replaces</td><td>/wpit-ed version 1.0"));
        // Checking in as a major version gives 2.0, and the new ID is read from its rundetails
        // link.
        String v2 = find(post(page, "mainForm", "isMajorVersion", "true"), "mode=rundetails&amp;id=([^\"&]+)");
        page = http("/PlanDetails?mode=versionhistory&id=" + v2, null);
        // (?s) lets the dot match newlines. The pattern requires 2.0 before "shown", then 1.0
        // before "hidden", in that order.
        assertTrue(page, page.matches("(?s).*>2\\.0</a>.*shown \\(.*>1\\.0</a>.*hidden \\(.*"));
        assertTrue(http("/PlanDownload?id=" + v2, null).contains("<arg value='v2'>"));
    }

    @Test
    public void planRunOnHostFollowedToItsResults() throws IOException {
        String plan = checkIn("wpit-run", plan("wpit-run", "/bin/echo", "web run"));
        String task = run(plan, "wpit-h1");
        // follow waits up to 90 seconds for the details page, which must report success on
        // wpit-h1.
        String page = follow(task);
        assertTrue(page, page.contains("Plan run completed successfully.") && page.contains("hosts</span> wpit-h1"));
        page = http("/PlanRunLink?mode=deploymentliveorresults&id=" + task, null);
        assertTrue(page, page.contains("Plan run results") && page.contains("Run native command /bin/echo web run"));
        // stepmapID is the digits in the link whose text starts with "Run native". The hosts page
        // for that step then gives the stepID of the native call.
        page = http("/PlanRunAllHosts?phase=runresults&id=" + task + "&stepmapID=" + find(page, "stepmapID=(\\d+)[^\"]*\">Run native"), null);
        String out = http("/PlanRunNative?mode=stdout&stepID=" + find(page, "stepID=([^&']+)"), null);
        // The stdout page must show the echoed text and exit code 0.
        assertTrue(out, out.contains("<pre>web run") && out.contains("exit code</td><td>0"));
        assertTrue(http("/PlanRunLog?mode=render&id=" + task, null).contains("No step failed."));
        // The task must appear both in the plan's run history and in the list of all plan runs.
        assertTrue(http("/PlanDetails?mode=runhistory&id=" + plan, null).contains(task));
        assertTrue(http("/PlanRunAllPlans", null).contains(task));
    }

    @Test
    public void runningPlanStopped() throws IOException {
        // /bin/sleep 30 keeps the run busy, and the three-second wait lets it start before the
        // stop request.
        String task = run(checkIn("wpit-stop", plan("wpit-stop", "/bin/sleep", "30")), "wpit-h1");
        Layout.sleep(3000);
        String page = http("/PlanRunResults?mode=stop&id=" + task, null);
        // The stop request answers with a page carrying cancelling=true. The ended run must then
        // say it was stopped.
        assertTrue(page, page.contains("cancelling=true"));
        assertTrue(follow(task).contains("Plan run was stopped."));
    }

    @Test
    public void runningPlanLogShowsItsProgress() throws IOException {
        String task = run(checkIn("wpit-log", String.format(HEAD, "wpit-log") + "<simpleSteps><execNative><exec cmd='/bin/true'/>"
            + "</execNative><execNative><exec cmd='/bin/sleep'><arg value='30'/></exec></execNative></simpleSteps></executionPlan>"), "wpit-h1");
        // Done: acquire host and /bin/true, two of the three top-level steps (66%, shown in steps of 5).
        String page = "";
        // Polls the log once a second, up to 30 tries, until it shows 65% done; the sleeping step
        // holds the run at that point.
        for (int i = 0; i < 30 && !page.contains("(65% done)"); i++) {
            Layout.sleep(1000);
            page = http("/PlanRunLog?mode=render&id=" + task, null);
        }
        // Stops the run and waits for it to end, so the sleep does not outlast the test. The
        // assertion uses the last log page read.
        http("/PlanRunResults?mode=stop&id=" + task, null);
        follow(task);
        assertTrue(page, page.contains("(65% done)"));
    }

    @Test
    public void hostPrepared() throws IOException {
        // Sends the preparation prompt for sHostID, then resends the form once a second while it
        // says Preparing..., up to 60 tries.
        String page = post(http("/PlanRunPrepare?mode=prompt&hostID=" + sHostID, null), "mainForm");
        for (int i = 0; i < 60 && page.contains("Preparing..."); i++) {
            Layout.sleep(1000);
            page = post(page, "mainForm");
        }
        assertTrue(page, page.contains("The preparation is finished.") && page.contains("Completed"));
    }

    @Test
    public void componentInstalledThenUninstalledDirectly() throws IOException {
        File dir = new File(Layout.ROOT, "wpit-inst"), xml = new File(Layout.ROOT, "wpit-c.xml");
        // %<s reuses the previous format argument. The single argument, the install folder,
        // therefore fills installPath and both the touch and rm paths.
        String c = "<?xml version='1.0'?><component xmlns='http://www.sun.com/schema/SPS' name='wpit-c' path='/' installPath='%s'>"
            + "<installList><installSteps name='default'><execNative><exec cmd='/bin/touch'><arg value='%<s/c'/></exec></execNative>"
            + "</installSteps></installList><uninstallList><uninstallSteps name='default'><execNative><exec cmd='/bin/rm'>"
            + "<arg value='%<s/c'/></exec></execNative></uninstallSteps></uninstallList></component>";
        dir.mkdirs();
        Files.write(xml.toPath(), String.format(c, dir).getBytes(StandardCharsets.UTF_8));
        // The component is checked in through the admin tool, and its ID is read from the output.
        String comp = find(ok(admin("cdb.c.ci", "-path", xml.getPath())), "ID: (\\S+)");
        // gen ends at procedureType=, so install or uninstall can be appended, along with the host
        // and path for uninstall.
        String gen = "/PlanDetails?mode=rundetailsgen&procedureName=default&componentID=" + comp + "&procedureType=";
        // The install runs on wpit-h1 and must create file c in dir. The task ID comes from the
        // render link on the answered page.
        String page = post(http(gen + "install", null), "mainForm", "hostChecked0", "true", "hostNames0", "wpit-h1");
        assertTrue(follow(find(page, "mode=render&amp;id=([^&]+)")).contains("completed successfully") && new File(dir, "c").exists());
        page = http("/PlanRunDirect?mode=list&procedureType=uninstall&procedureName=default&componentID=" + comp, null);
        // The direct-run list must show the host with the path the component was installed to.
        assertTrue(page, page.contains("wpit-h1 (" + dir + ")"));
        // The uninstall is given the host and install path in the URL and must remove c.
        page = post(http(gen + "uninstall&hostNames=wpit-h1&installPaths=" + dir, null), "mainForm");
        assertTrue(follow(find(page, "mode=render&amp;id=([^&]+)")).contains("completed successfully") && !new File(dir, "c").exists());
    }

    @Test
    public void mistakesShowTheProductsErrors() throws IOException {
        String page = post(http("/Plans", null), "addForm", "name", "wpit-bad");
        // An unfinished tag is rejected as plan XML.
        assertTrue(post(page, "mainForm", "definition", "<executionPlan").contains("The plan XML is not valid."));
        String run = http("/PlanDetails?mode=rundetails&id=" + checkIn("wpit-mis", plan("wpit-mis", "/bin/true")), null);
        // Sending the run form with no host ticked is refused.
        assertTrue(post(run, "mainForm").contains("Select at least one target host."));
        // A non-numeric running limit is refused.
        page = post(run, "mainForm", "hostChecked0", "true", "hostNames0", "wpit-h1", "hostsRunningLimit", "many");
        assertTrue(page, page.contains("The limit values are not valid numbers"));
        // A host ID given where a task ID is expected shows the error page naming that ID.
        page = http("/PlanRunHistoryDetails?id=" + sHostID, null);
        assertTrue(page, page.contains("Unable to display the plan run details.") && page.contains("Unable to retrieve task " + sHostID));
    }

    private static String plan(String name, String cmd, String... args) {
        // Builds a one-step plan that runs cmd with each of args as an arg element. Values are
        // inserted as they are, so they must not hold quotes or markup.
        StringBuilder b = new StringBuilder(String.format(HEAD, name) + "<simpleSteps><execNative><exec cmd='" + cmd + "'>");
        for (String a : args) {
            b.append("<arg value='").append(a).append("'/>");
        }
        return b + "</exec></execNative></simpleSteps></executionPlan>";
    }

    /** A new plan checked in through the pages; returns its ID. */
    private static String checkIn(String name, String xml) throws IOException {
        String page = post(http("/Plans", null), "addForm", "name", name);
        // Posts the definition, then sends the form again to check it in. The ID is read from the
        // rundetails link on the final page.
        return find(post(post(page, "mainForm", "definition", xml), "mainForm"), "mode=rundetails&amp;id=([^\"&]+)");
    }

    /** Starts a run of the plan on the host from the run page; returns the task ID. */
    private static String run(String plan, String host) throws IOException {
        String page = post(http("/PlanDetails?mode=rundetails&id=" + plan, null), "mainForm", "hostChecked0", "true", "hostNames0", host);
        // The task ID is cut from the render link for the preflightlive phase.
        return find(page, "mode=render&amp;id=([^&]+)&amp;phase=preflightlive");
    }

    /** The run's details page, once the run has ended. */
    private static String follow(String task) throws IOException {
        String page = "";
        // Polls once a second, up to 90 tries. The last page is returned even if the details never
        // appeared, so the callers' assertions show it.
        for (int i = 0; i < 90 && !page.contains("Plan run details"); i++) {
            Layout.sleep(1000);
            page = http("/PlanRunLink?mode=planprogressordetails&id=" + task, null);
        }
        return page;
    }

    /** Loads a file into the edit page of the plan as a browser's multipart form does (mode replace). */
    private static String upload(String id, String xml) throws IOException {
        // The XML goes in the uploadxml field with a leading @, the same form the plug-in upload
        // uses for its JAR.
        return Web.multipart("/PlanDetails", "mode", "replace", "id", id, "uploadxml", "@" + xml);
    }
}
