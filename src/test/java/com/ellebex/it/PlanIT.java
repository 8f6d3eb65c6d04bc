/*
 * Exercises the plan commands of cr_cli through Layout.admin: ok's returned output is inspected,
 * and fails is given the expected error text. Plans are written as XML to temporary files by file
 * and checked in from there. roundTrip checks a plan in, out and in again to show that check-out
 * output is stable. Each test uses its own plan names and folders.
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.fails;
import static com.ellebex.it.Layout.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

/** Plans through cr_cli (pdb.p.*): check-in and check-out, listing, moving, categories, hiding, deleting,
 *  plans generated from a component's procedures, and the errors their code checks for. */
public class PlanIT {
    /**
     * Opening of a plan's root element, left open so callers add name, path and other attributes
     * before closing it.
     */
    private static final String NS = "<executionPlan xmlns='http://www.sun.com/schema/SPS' ";
    /**
     * Closes the root tag and gives a plan of one one-second pause.
     */
    private static final String PAUSE = "><simpleSteps><pause delaySecs='1'/></simpleSteps></executionPlan>";

    /**
     * Writes text as UTF-8 to a new temporary .xml file, removed when the JVM exits, and returns
     * its path for use as -path.
     */
    private static String file(String text) throws Exception {
        File f = File.createTempFile("plan", ".xml");
        f.deleteOnExit();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    /** Checks in a plan, checks it out, checks that in again: the second check-out must equal the first. */
    private static String roundTrip(String path, String name) throws Exception {
        // -parents true lets check-in create the plan's folders.
        ok(admin("pdb.p.ci", "-path", path, "-parents", "true"));
        String co = ok(admin("pdb.p.co", "-plan", "NM:" + name));
        // Checking the checked-out text in again makes version 1.1, and checking out by name must
        // then give the same text.
        assertTrue(ok(admin("pdb.p.ci", "-path", file(co))).contains("Version: 1.1"));
        assertEquals(co, ok(admin("pdb.p.co", "-plan", "NM:" + name)));
        return co;
    }

    @Test
    public void simpleAndCompositePlansCheckOutAsTheyCheckIn() throws Exception {
        // allSteps.xml from the test resources, checked in as /allSteps.
        String all = new File(PlanIT.class.getResource(
            "/com/ellebex/rolloutexpress/systemmodel/plandb/allSteps.xml").toURI()).getPath();
        String co = roundTrip(all, "/allSteps");
        // Check-out keeps the single-quoted userToRunAs attribute and writes the description with
        // & and < escaped and the apostrophe kept.
        assertTrue(co, co.contains("<execNative userToRunAs='root'")
                   && co.contains("description=\"it's &amp; &lt;all>\""));
        // After the round trip the plan is at 1.1 with all 20 of its steps.
        String lo = ok(admin("pdb.p.lo", "-ID", "NM:/allSteps"));
        assertTrue(lo, lo.contains("Name: /allSteps") && lo.contains("Version: 1.1")
                   && lo.contains("Number of Steps: 20"));

        // A composite plan under /pc/sub with a subplan call that passes its parameter w, and an
        // inline subplan with its own parameter.
        co = roundTrip(file(NS + "name='comp' path='/pc/sub'><paramList><param name='w' default='x'/></paramList>"
            + "<compositeSteps><execSubplan planName='allSteps' planPath='/'><argList p=':[w]'/></execSubplan>"
            + "<inlineSubplan planName='in'><varList><var name='v' default=':[ip]'/></varList><simpleSteps>"
            + "<pause delaySecs='2'/></simpleSteps><paramList><param name='ip'/></paramList></inlineSubplan>"
            + "</compositeSteps></executionPlan>"), "/pc/sub/comp");
        // Check-out writes execSubplan's planPath before planName, the reverse of the input.
        assertTrue(co, co.contains("<execSubplan planPath='/' planName='allSteps'>")
                   && co.contains("<inlineSubplan planName='in'>"));
    }

    @Test
    public void listMoveCategorizeHideAndDelete() throws Exception {
        String pl1 = file(NS + "name='pl1' path='/pl' description='one'" + PAUSE);
        // Checking in pl1 twice makes versions 1.0 and 1.1.
        ok(admin("pdb.p.ci", "-path", pl1, "-parents", "true"));
        ok(admin("pdb.p.ci", "-path", pl1));
        ok(admin("pdb.p.ci", "-path", file(NS + "name='pl2' path='/pl'" + PAUSE)));
        String lv = ok(admin("pdb.p.lv", "-ID", "NM:/pl/pl1"));
        // pdb.p.lv lists both versions; in table form it shows the short name and the description.
        assertTrue(lv, lv.contains("|/pl/pl1        |1.1    |") && lv.contains("|/pl/pl1        |1.0    |"));
        String table = ok(admin("pdb.p.lv", "-o", "table", "-ID", "NM:/pl/pl1"));
        assertTrue(table, table.contains("|pl1                           |1.0    |one "));
        String xml = ok(admin("pdb.p.la", "-o", "xml", "-folderID", "NM:/pl"));
        // The xml listing of /pl shows pl1 once, at 1.1, alongside pl2.
        assertTrue(xml, xml.contains("<name>pl1</name>\n<version>1.1</version>") && xml.contains("<name>pl2</name>")
                   && xml.indexOf("<name>pl1<") == xml.lastIndexOf("<name>pl1<"));

        // Renames pl2 to pl3 within the same folder.
        ok(admin("pdb.p.mv", "-ID", "NM:/pl/pl2", "-fullname", "/pl/pl3"));
        assertTrue(ok(admin("pdb.p.lo", "-ID", "NM:/pl/pl3")).contains("Name: /pl/pl3"));
        ok(admin("cat.add", "-name", "plcat", "-desc", "d"));
        // Only pl1 gets the category, so the category listing leaves pl3 out.
        ok(admin("pdb.p.sc", "-ID", "NM:/pl/pl1", "-catIDs", "NM:plcat", "-all", "true"));
        String cat = ok(admin("pdb.p.la", "-cat", "NM:plcat"));
        assertTrue(cat, cat.contains("/pl/pl1 ") && !cat.contains("/pl/pl3"));
        assertTrue(ok(admin("pdb.p.lo", "-ID", "NM:/pl/pl1")).contains("Categories: plcat"));

        // A hidden plan drops out of the folder listing unless -sh true is given.
        ok(admin("pdb.p.sh", "-ID", "NM:/pl/pl3", "-hide", "true"));
        assertFalse(ok(admin("pdb.p.la", "-folderID", "NM:/pl")).contains("/pl/pl3"));
        assertTrue(ok(admin("pdb.p.la", "-folderID", "NM:/pl", "-sh", "true")).contains("/pl/pl3"));
        // Once the plan is deleted, lookup and a second delete both fail with the name error.
        ok(admin("pdb.p.del", "-ID", "NM:/pl/pl3"));
        fails(admin("pdb.p.lo", "-ID", "NM:/pl/pl3"), "No object has this name.");
        fails(admin("pdb.p.del", "-ID", "NM:/pl/pl3"), "No object has this name.");
        // A target name must be a full path starting with a slash.
        fails(admin("pdb.p.mv", "-ID", "NM:/pl/pl1", "-fullname", "pl1b"), "must start with a forward slash");
        // With no path attribute, pl4 and pl5 go to the root folder, as NM:/pl4 shows.
        ok(admin("pdb.p.ci", "-path", file(NS + "name='pl4'" + PAUSE)));
        ok(admin("pdb.p.ci", "-path", file(NS + "name='pl5'" + PAUSE)));
        // Moving onto an existing plan fails: into /pl over pl1 with a rename error, and at the
        // root over pl5 with a duplicate name and version error.
        fails(admin("pdb.p.mv", "-ID", "NM:/pl4", "-fullname", "/pl/pl1"), "cannot be renamed to pl1 in folder /pl/");
        fails(admin("pdb.p.mv", "-ID", "NM:/pl4", "-fullname", "/pl5"), "A plan with this name and version already");
        fails(admin("pdb.p.sc", "-ID", "NM:/pl4", "-catIDs", "NM:nocat"), "No object has this name.");
    }

    @Test
    public void planGeneratedFromProcedures() throws Exception {
        // A component pgc with the install procedure default and a control hello that echoes its
        // variable m.
        ok(admin("cdb.c.ci", "-path", file("<component xmlns='http://www.sun.com/schema/SPS' name='pgc' "
            + "installPath='/tmp/pgc'><varList><var name='m' default='hi'/></varList><installList><installSteps "
            + "name='default'><pause delaySecs='1'/></installSteps></installList><uninstallList><uninstallSteps "
            + "name='default'/></uninstallList><controlList><control name='hello'><execNative><exec cmd='echo'>"
            + "<arg value=':[m]'/></exec></execNative></control></controlList></component>")));
        // The -pn and -pt lists pair by position: default as install and hello as call.
        String gen = ok(admin("pdb.p.genplan", "-componentID", "NM:/pgc", "-pn", "default,hello",
                              "-pt", "install,call"));
        assertTrue(gen, gen.contains("<install blockName='default'>") && gen.contains("<call blockName='hello'>")
                   && gen.contains("<component name='pgc' path='/' version='1.0'>")
                   && gen.contains("path='/system/autogen'"));
        // The generated plan targets /system/autogen; it is checked in under /pg instead, gets a
        // name starting with /pg/pgc- and has one step for each of the two procedures.
        String ci = ok(admin("pdb.p.ci", "-parents", "true",
                             "-path", file(gen.replace("path='/system/autogen'", "path='/pg'"))));
        assertTrue(ci, ci.contains("Name: /pg/pgc-") && ci.contains("Number of Steps: 2"));

        // Errors: a missing procedure, fewer types than names (reported as an out-of-date plan)
        // and a missing component.
        fails(admin("pdb.p.genplan", "-componentID", "NM:/pgc", "-pn", "nope", "-pt", "call"),
              "step call refers to procedure nope, which does not exist");
        fails(admin("pdb.p.genplan", "-componentID", "NM:/pgc", "-pn", "default,hello", "-pt", "install"),
              "The generated plan is out of date");
        fails(admin("pdb.p.genplan", "-componentID", "NM:/nopgc", "-pn", "hello", "-pt", "call"),
              "No object has this name.");
    }

    @Test
    public void badPlansGiveTheProductsErrors() throws Exception {
        // Checked at check-in: an unknown step element, a missing name, a non-numeric timeout and
        // a path to a folder that does not exist.
        fails(admin("pdb.p.ci", "-path", file(NS + "name='b'><simpleSteps><bad/></simpleSteps></executionPlan>")),
              "The plan XML could not be parsed: Invalid content was found starting with element '{bad}'");
        fails(admin("pdb.p.ci", "-path", file(NS + PAUSE)), "Attribute 'name' must appear on element 'executionPlan'");
        fails(admin("pdb.p.ci", "-path", file(NS + "name='bad'><simpleSteps><execNative timeout='soon'>"
            + "<exec cmd='x'/></execNative></simpleSteps></executionPlan>")), "The timeout soon is not a valid");
        fails(admin("pdb.p.ci", "-path", file(NS + "name='bad' path='/nofolder'" + PAUSE)),
              "The plan XML could not be parsed: No object has this name.");

        // A missing component is looked up by name only when the plan runs.
        ok(admin("pdb.p.ci", "-path", file(NS + "name='nocomp'><simpleSteps><install blockName='default'>"
            + "<component path='/' name='nopc'/></install></simpleSteps></executionPlan>")));
        // With -comp given as -, that dash appears in the error before the missing component's
        // name.
        fails(admin("pe.p.run", "-PID", "NM:/nocomp", "-tar", "NM:masterserver", "-comp", "-", "-po", "true",
                    "-pto", "60", "-nto", "30"), "Component - (nopc) cannot be found.");
    }
}
