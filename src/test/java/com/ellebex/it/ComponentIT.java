/*
 * Checks components and their related records through the admin client: check-in and check-out,
 * listing and editing, component types, nested components, system services, variable settings,
 * installed components and XML validation. Most tests write a component document with ci, which
 * wraps the given attributes and body in a component root carrying the schema namespace and
 * version 5.2, saves it to a temporary file and runs cdb.c.ci on it. simple builds a component
 * with two variables and the PROCS lists, and type registers a component as a component type. Each
 * test works in its own top-level folder, created first, so names do not clash across tests.
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.fails;
import static com.ellebex.it.Layout.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** Components and their parts through cr_cli: cdb.c.*, cdb.ctr.*, cdb.ssr.*, cdb.vs.*, cdb.ic.*. */
public class ComponentIT {

    /**
     * Install and uninstall lists shared by the components below; componentTypesAbstractAndFinal
     * adds an abstract install procedure to it by string replacement.
     */
    private static final String PROCS = "<installList><installSteps name=\"default\"><execNative><exec cmd=\"true\"/>"
        + "</execNative></installSteps></installList><uninstallList><uninstallSteps name=\"default\"/></uninstallList>";

    /**
     * Writes xml to a temporary file removed when the JVM exits and returns its absolute path; an
     * IOException becomes an AssertionError so the test stops at once.
     */
    private static String file(String xml) {
        try {
            File f = File.createTempFile("comp", ".xml");
            f.deleteOnExit();
            Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
            return f.getAbsolutePath();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** cdb.c.ci of a component written here: attributes of the root element, then its content. */
    private static Layout.Result ci(String attrs, String body, String... opts) {
        // Three fixed arguments come first, and the extra options are copied after them unchanged.
        String[] args = new String[opts.length + 3];
        args[0] = "cdb.c.ci";
        args[1] = "-path";
        args[2] = file("<?xml version=\"1.0\"?>\n<component xmlns=\"http://www.sun.com/schema/SPS\" version=\"5.2\" "
                       + attrs + ">" + body + "</component>\n");
        System.arraycopy(opts, 0, args, 3, opts.length);
        return admin(args);
    }

    /**
     * Both variables have defaults, port 80 and home /h, which later tests compare against.
     */
    private static String simple(String path, String name) {
        return ok(ci("name=\"" + name + "\" path=\"" + path + "\" installPath=\"/tmp\"",
                     "<varList><var name=\"port\" default=\"80\"/><var name=\"home\" default=\"/h\"/></varList>" + PROCS));
    }

    /**
     * Registers comp at version 1.0 as the component type name; of the fixed order, group and
     * indent values, only Group: g is checked below.
     */
    private static Layout.Result type(String name, String comp) {
        return admin("cdb.ctr.add", "-name", name, "-desc", "d", "-order", "z", "-group", "g", "-indentLevel", "1",
                     "-compref", comp, "-compver", "1.0");
    }

    @Test
    public void checkInCheckOutAndCheckInAgain() {
        ok(admin("fdb.f.add", "-fullname", "/cio"));
        String in = simple("/cio", "web");
        // A fresh check-in gets version 1.0, and the regex finds the port row with default 80 and
        // false in a later column.
        assertTrue(in, in.contains("Name: /cio/web") && in.contains("Version: 1.0") && in.matches("(?s).*\\|port +\\|.*\\|80 +\\|false.*"));
        String xml = ok(admin("cdb.c.co", "-comp", "NM:/cio/web"));
        assertTrue(xml, xml.contains("xmlns='http://www.sun.com/schema/SPS'") && xml.contains("version='5.2'")
                   && xml.contains("<var name='port' default='80'></var>"));
        // Checking the checked-out text back in gives version 1.1, and a second check-out equals
        // the first, so the round trip loses nothing.
        assertTrue(ok(admin("cdb.c.ci", "-path", file(xml), "-hidePrev", "false")).contains("Version: 1.1"));
        assertEquals(xml, ok(admin("cdb.c.co", "-comp", "NM:/cio/web")));
        String lv = ok(admin("cdb.c.lv", "-o", "table", "-comp", "NM:/cio/web"));
        assertTrue(lv, lv.contains("|web ") && lv.contains("|1.1 ") && lv.contains("|1.0 "));
    }

    @Test
    public void listViewModifyHideCategorizeMoveAndDelete() {
        ok(admin("fdb.f.add", "-fullname", "/cm/sub", "-parents", "true"));
        simple("/cm", "a");
        simple("/cm/sub", "b");
        String la = ok(admin("cdb.c.la", "-folderID", "NM:/cm"));
        assertTrue(la, la.contains("|/cm/a ") && la.contains("|/cm/sub/b "));
        // -flatView false lists only the folder's direct contents, so b in the subfolder drops
        // out.
        assertFalse(la, ok(admin("cdb.c.la", "-folderID", "NM:/cm", "-flatView", "false")).contains("/cm/sub/b"));
        assertFalse("sentinel listed", ok(admin("cdb.c.la")).contains("00022-0000000052"));
        // The modify makes version 1.1 carrying the given label and description.
        String mod = ok(admin("cdb.c.mod", "-comp", "NM:/cm/a", "-label", "L2", "-desc", "second"));
        assertTrue(mod, mod.contains("Version: 1.1") && mod.contains("Label: L2") && mod.contains("Description: second"));
        // A hidden component leaves the default list but shows again with -sh true.
        ok(admin("cdb.c.sh", "-ID", "NM:/cm/a", "-hide", "true"));
        assertFalse(ok(admin("cdb.c.la", "-folderID", "NM:/cm")).contains("/cm/a "));
        assertTrue(ok(admin("cdb.c.la", "-folderID", "NM:/cm", "-sh", "true")).contains("|/cm/a "));
        ok(admin("cat.add", "-name", "cmcat", "-desc", "c"));
        ok(admin("cdb.c.sc", "-ID", "NM:/cm/sub/b", "-catIDs", "NM:cmcat"));
        String xml = ok(admin("cdb.c.la", "-o", "xml", "-cat", "NM:cmcat"));
        assertTrue(xml, xml.contains("<name>b</name>") && !xml.contains("<name>a</name>"));
        // After the move the component keeps its categories, as the view shows.
        ok(admin("cdb.c.mv", "-ID", "NM:/cm/sub/b", "-fullname", "/cm/b2"));
        assertTrue(ok(admin("cdb.c.lo", "-ID", "NM:/cm/b2")).contains("Categories: cmcat"));
        // /cm/a already exists at 1.0, the version b2 has, so the move is refused.
        fails(admin("cdb.c.mv", "-ID", "NM:/cm/b2", "-fullname", "/cm/a"), "A component with this name and version already exists.");
        fails(admin("cdb.c.mv", "-ID", "NM:/cm/b2", "-fullname", "cm/x"), "The name must start with a forward slash.");
        // -all true deletes every version, so afterwards the name is unknown.
        ok(admin("cdb.c.del", "-ID", "NM:/cm/a", "-all", "true"));
        fails(admin("cdb.c.lo", "-ID", "NM:/cm/a"), "No object has this name.");
    }

    @Test
    public void componentTypesAbstractAndFinal() {
        ok(admin("fdb.f.add", "-fullname", "/ct"));
        // base is abstract, its install path refers to the dir variable, fixed is final, and PROCS
        // gains an abstract install procedure named other.
        ok(ci("name=\"base\" path=\"/ct\" modifier=\"ABSTRACT\" installPath=\":[dir]\"",
              "<varList><var name=\"dir\" default=\"/tmp/b\"/><var name=\"fixed\" default=\"f\" modifier=\"FINAL\"/></varList>"
              + PROCS.replace("</installList>", "<installSteps name=\"other\" modifier=\"ABSTRACT\"/></installList>")));
        assertTrue(ok(type("ctbase", "/ct/base")).contains("Component: /ct/base"));
        // ext makes a component derive from the type ctbase, and other overrides the abstract
        // procedure.
        String ext = "<extends><type name=\"ctbase\"/></extends>", other = "<installList><installSteps name=\"other\"/></installList>";
        String sub = ok(ci("name=\"sub\" path=\"/ct\" modifier=\"FINAL\"", ext + "<varList><var name=\"dir\" default=\"/s\"/></varList>" + other));
        // sub overrides dir to /s and inherits fixed, whose row shows f and true.
        assertTrue(sub, sub.contains("Type: ctbase") && sub.matches("(?s).*\\|dir +\\|.*\\|/s +\\|.*\\|fixed +\\|.*\\|f +\\|true.*"));
        // Deriving without overriding other is refused, and so is overriding the final variable.
        fails(ci("name=\"e\" path=\"/ct\"", ext), "The abstract install procedure other is not overridden.");
        fails(ci("name=\"e\" path=\"/ct\"", ext + "<varList><var name=\"fixed\" default=\"2\"/></varList>" + other),
              "The final variable fixed cannot be overridden.");
        // A final component cannot become a type, and ctbase is already taken as a type name.
        fails(type("ctsub", "/ct/sub"), "Component /ct/sub is final and cannot be used as a component type.");
        fails(type("ctbase", "/ct/base"), "A component type with this name already exists.");
        assertTrue(ok(admin("cdb.ctr.mod", "-ctr", "NM:ctbase", "-desc", "changed")).contains("Description: changed"));
        assertTrue(ok(admin("cdb.ctr.lo", "-ID", "NM:ctbase")).contains("Group: g"));
        String la = ok(admin("cdb.ctr.la", "-o", "table"));
        assertTrue(la, la.contains("|ctbase ") && la.contains("|system#file "));
        // Deleting the type fails while sub derives from it, and the message lists sub; deleting
        // sub first lets it go.
        fails(admin("cdb.ctr.del", "-ID", "NM:ctbase"), "[  Component /ct/sub version 1.0 ]");
        ok(admin("cdb.c.del", "-ID", "NM:/ct/sub"));
        ok(admin("cdb.ctr.del", "-ID", "NM:ctbase"));
        fails(admin("cdb.ctr.lo", "-ID", "NM:ctbase"), "No object has this name.");
    }

    @Test
    public void nestedComponentsAndResourceVersions() {
        ok(admin("fdb.f.add", "-fullname", "/cn"));
        simple("/cn", "in");
        String box = ok(ci("name=\"box\" path=\"/cn\"", "<extends><type name=\"system#container\"/></extends><componentRefList>"
                           + "<componentRef name=\"r\"><argList port=\"90\"/><component name=\"in\"/></componentRef></componentRefList>"));
        // The referenced component in appears in the table untyped at version 1.0.
        assertTrue(box, box.matches("(?s).*\\|/cn/in +\\|\\(untyped\\) +\\|1.0 .*"));
        assertTrue(ok(admin("cdb.c.co", "-comp", "NM:/cn/box")).contains("<argList port='90'></argList>"));
        ok(admin("cdb.c.mod", "-comp", "NM:/cn/in", "-desc", "v2"));
        // With -rva - the reference now shows in at 1.1, the version the modify just made.
        assertTrue(ok(admin("cdb.c.mod", "-comp", "NM:/cn/box", "-rva", "-")).matches("(?s).*\\|/cn/in +\\|\\(untyped\\) +\\|1.1 .*"));
        // box has one reference, so two versions are refused; a simple component such as
        // /system/file takes none at all.
        fails(admin("cdb.c.mod", "-comp", "NM:/cn/box", "-rva", "1.0,1.1"), "Exactly 1 resource versions must be given.");
        fails(admin("cdb.c.mod", "-comp", "NM:/system/file", "-rva", "1.0"), "A simple component takes no resource versions.");
        // Version 1.1 of in cannot be deleted while version 1.1 of box refers to it.
        fails(admin("cdb.c.del", "-ID", "NM:/cn/in:1.1"), "[  Component /cn/box version 1.1 ]");
    }

    @Test
    public void systemServices() {
        ok(admin("fdb.f.add", "-fullname", "/cs"));
        // svc derives from system#system service, and cdb.ssr.add then binds it by component name,
        // version and path.
        ok(ci("name=\"svc\" path=\"/cs\"", "<extends><type name=\"system#system service\"/></extends>"));
        String add = ok(admin("cdb.ssr.add", "-name", "cssvc", "-desc", "d", "-icn", "/cs/svc", "-icv", "1.0", "-icp", "/tmp/s"));
        assertTrue(add, add.contains("Component Name: /cs/svc") && add.contains("Component Path: /tmp/s"));
        assertTrue(ok(admin("cdb.ssr.mod", "-ssr", "NM:cssvc", "-name", "cssvc2", "-desc", "d2")).contains("Description: d2"));
        assertTrue(ok(admin("cdb.ssr.lo", "-ID", "NM:cssvc2")).contains("Name: cssvc2"));
        String la = ok(admin("cdb.ssr.la", "-o", "table"));
        assertTrue(la, la.contains("|cssvc2 ") && la.contains("|system#core services "));
        fails(admin("cdb.ssr.add", "-name", "cssvc2", "-icn", "/cs/svc", "-icv", "1.0"), "A system service with this name already exists.");
        // /cs/none does not refer to a system service component, so the add fails.
        fails(admin("cdb.ssr.add", "-name", "cs3", "-icn", "/cs/none", "-icv", "1.0"), "does not refer to a system service");
        // A component in use by a system service cannot be deleted; here the service is removed
        // instead.
        fails(admin("cdb.c.del", "-ID", "NM:/cs/svc"), "[  System service cssvc2 ]");
        ok(admin("cdb.ssr.del", "-ID", "NM:cssvc2"));
        fails(admin("cdb.ssr.del", "-ID", "NM:cssvc2"), "No object has this name.");
    }

    @Test
    public void variableSettings() {
        ok(admin("fdb.f.add", "-fullname", "/cv"));
        simple("/cv", "app");
        // prod overrides port with 90, and the row shows default 80 next to the value 90.
        String add = ok(admin("cdb.vs.add", "-comp", "NM:/cv/app", "-name", "prod", "-vars", "port=90"));
        assertTrue(add, add.matches("(?s).*\\|port +\\|.*\\|80 +\\|90 +\\|false.*"));
        ok(admin("cdb.vs.add", "-comp", "NM:/cv/app", "-name", "test", "-vars", "port=85"));
        // Renaming test to dev while setting only home gives port 80* and home /x; the earlier
        // port=85 no longer shows.
        String mod = ok(admin("cdb.vs.mod", "-vs", "NM:/cv/app:test", "-name", "dev", "-vars", "home=/x"));
        assertTrue(mod, mod.contains("Name: dev") && mod.matches("(?s).*\\|port +\\|.*\\|80 +\\|80\\* +\\|.*\\|/x +\\|false.*"));
        // defaultsandoverrides prints name=value; for every variable: the prod override 90 and the
        // default /h.
        assertEquals("port=90;home=/h;", ok(admin("cdb.vs.lo", "-o", "defaultsandoverrides", "-vs", "NM:/cv/app:prod")).trim());
        String la = ok(admin("cdb.vs.la", "-o", "table", "-comp", "NM:/cv/app"));
        assertTrue(la, la.contains("|prod ") && la.contains("|dev "));
        fails(admin("cdb.vs.add", "-comp", "NM:/cv/app", "-name", "prod", "-vars", "port=1"), "already exist");
        fails(admin("cdb.vs.add", "-comp", "NM:/cv/app", "-name", "x", "-vars", "nosuch=1"), "The variable name nosuch");
        simple("/cv", "app2");
        // cdb.vs.imp copies app's settings onto app2, whose prod then overrides only port.
        ok(admin("cdb.vs.imp", "-src", "NM:/cv/app", "-dst", "NM:/cv/app2"));
        assertEquals("port=90;", ok(admin("cdb.vs.lo", "-o", "overridesonly", "-vs", "NM:/cv/app2:prod")).trim());
        ok(admin("cdb.vs.del", "-vs", "NM:/cv/app:dev"));
        fails(admin("cdb.vs.lo", "-vs", "NM:/cv/app:dev"), "No object has this name.");
    }

    @Test
    public void installedComponentsListEmptyAndRefuseUnknowns() {
        ok(admin("fdb.f.add", "-fullname", "/cic"));
        simple("/cic", "none");
        // A component with no installations gives an empty table, or in XML an installedcomponents
        // element.
        assertTrue(ok(admin("cdb.ic.lbc", "-comp", "NM:/cic/none")).contains("<Table is empty>"));
        assertTrue(ok(admin("cdb.ic.lbc", "-o", "xml", "-comp", "NM:/cic/none")).contains("<installedcomponents>"));
        ok(admin("cdb.ic.lbh", "-host", "NM:masterserver"));
        ok(admin("cdb.ic.la", "-o", "table"));
        fails(admin("cdb.ic.lbh", "-host", "NM:nohost"), "The host nohost does not exist.");
        fails(admin("cdb.ic.lbc", "-comp", "NM:/cic/nothere"), "No object has this name.");
        // cdb.ic.lod with no ID is refused, and cdb.ic.ldo refuses -ID and -IDs together.
        fails(admin("cdb.ic.lod"), "Required input parameters are missing.");
        fails(admin("cdb.ic.ldo", "-ID", "ID:x", "-IDs", "ID:x"), "Too many input parameters were given.");
        fails(admin("cdb.ic.vs.lo", "-ID", "ID:127000000001-0000000000001-00003-0000000001"), "No object has this ID.");
    }

    @Test
    public void componentXmlIsValidatedAndNamed() {
        ok(admin("fdb.f.add", "-fullname", "/cx"));
        // Without the schema namespace the validator has no declaration for component.
        fails(admin("cdb.c.ci", "-path", file("<component name=\"n\" path=\"/cx\"/>")), "Cannot find the declaration of element 'component'");
        fails(ci("name=\"n\" path=\"/cx\"", "<bogus/>"), "Invalid content was found starting with element '{bogus}'");
        fails(ci("path=\"/cx\" installPath=\"/t\"", PROCS), "Attribute 'name' must appear on element 'component'.");
        // A component that extends nothing needs installPath.
        fails(ci("name=\"n\" path=\"/cx\"", PROCS), "A component that is not derived must have an install path.");
        fails(ci("name=\"n/m\" path=\"/cx\" installPath=\"/t\"", PROCS), "The component name n/m is not valid.");
        // /cx/no does not exist until -parents true makes check-in create it.
        fails(ci("name=\"n\" path=\"/cx/no\" installPath=\"/t\"", PROCS), "No object has this name.");
        assertTrue(ok(ci("name=\"n\" path=\"/cx/no\" installPath=\"/t\"", PROCS, "-parents", "true")).contains("Name: /cx/no/n"));
    }
}
