/*
 * Runs the command-line client through cli or admin and checks what it prints: the command listing
 * and help, argument errors, the util.xfm transforms, list output formats, and objects that pass
 * through files. A class-wide temporary directory, made once before any test, holds the input
 * files that file writes and the serialized outputs that later commands read back through file:,
 * ser: or exp:. Several tests write an object with -o serialized -of and then feed that file to
 * another command, so each round trip depends on the first command having written it.
 */
package com.ellebex.it;

import static com.ellebex.it.Layout.admin;
import static com.ellebex.it.Layout.cli;
import static com.ellebex.it.Layout.fails;
import static com.ellebex.it.Layout.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** The command-line client itself: listing, help, errors, exp:, ser:/file: values, transforms, formats. */
public class CliIT {

    /**
     * Package prefix of the client's classes; a command can also be named by a fully qualified
     * method, as the converter calls below do.
     */
    private static final String UI = "com.ellebex.rolloutexpress.ui.";
    /**
     * Set by dir before any test runs; every helper resolves its files against it.
     */
    private static Path sDir;

    @BeforeClass
    public static void dir() throws IOException {
        sDir = Files.createTempDirectory("cliit");
    }

    /**
     * Writes text as UTF-8 under name in the shared directory, replacing any earlier file of that
     * name, and returns the path for use as a command argument.
     */
    private static String file(String name, String text) throws IOException {
        return Files.write(sDir.resolve(name), text.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /**
     * MULTILINE lets ^ and $ match at each line, so a pattern such as ^ \S+$ counts whole lines;
     * the loop body is empty because find advances the matcher and n counts each hit.
     */
    private static int count(String regex, String text) {
        int n = 0;
        for (Matcher m = Pattern.compile(regex, Pattern.MULTILINE).matcher(text); m.find(); n++) {
        }
        return n;
    }

    @Test
    public void listingAndHelp() {
        String l = ok(cli("-l"));
        assertTrue(l, l.startsWith("Command abbreviations:\n"));
        // Each command appears on a line of its own as one indented token, and 172 such lines are
        // expected.
        assertEquals(172, count("^ \\S+$", l));
        String lh = ok(cli("-lh", "udb.login"));
        assertTrue(lh, lh.contains("<shorthand>\nudb.login\n</shorthand>")
            && lh.contains(UI + "userdb.commands.Login") && lh.contains("<tag need=\"required\">u</tag>"));
        // With the stylesheet applied to the help of every command (*), each command gives one
        // line of name and class, so the count matches the listing above.
        assertEquals(172, count("^\\S+ com\\.ellebex\\.\\S+$", ok(cli("-lh", "*", "data/help.xsl"))));
        String h = ok(cli("util.xfm", "-h"));
        assertTrue(h, h.startsWith("Arguments common to all commands:")
            && h.contains("Shorthand:\n util.xfm\n") && h.contains("\n -xfm: "));
    }

    @Test
    public void commandLineErrors() throws IOException {
        String in = file("e.txt", "x");
        fails(cli("no.such.cmd"), "The command no.such.cmd is not known.");
        // Each call adds one fault to an otherwise full argument list, so the message names just
        // that fault: first a missing -xfm, then -xfm with no value, an unknown argument, and an
        // unknown -type.
        fails(cli("util.xfm", "-in", in, "-type", "COPY"), "The argument xfm is required.");
        fails(cli("util.xfm", "-in", in, "-type", "COPY", "-xfm"), "The argument xfm has no value.");
        fails(cli("util.xfm", "-in", in, "-type", "COPY", "-xfm", in, "-bogus", "1"), "The argument bogus is not known.");
        fails(cli("util.xfm", "-in", in, "-type", "SED", "-xfm", in), "There is no value named SED.");
        // The exp: file holds only a reference to itself, so its expansion could never end, and
        // the client reports the loop instead.
        fails(cli("exp:" + file("loop.txt", "exp:loop.txt")), "loop.txt refers to itself.");
    }

    @Test
    public void transformTypes() throws IOException {
        String txt = file("in.txt", "hello world\nfoo bar foo");
        // COPY passes the input through unchanged, so the output equals the input exactly, with no
        // trim needed.
        assertEquals("hello world\nfoo bar foo", ok(cli("util.xfm", "-in", txt, "-type", "COPY", "-xfm", txt)));
        String perl = file("perl.xml", "<transform type=\"PERL\"><sub match=\"foo\" replace=\"baz\"/>"
            + "<sub match=\"(hello) (world)\" replace=\"$2 $1\"/></transform>");
        // Both subs apply to every match: foo becomes baz twice, and the two groups swap hello
        // world into world hello.
        assertEquals("world hello\nbaz bar baz", ok(cli("util.xfm", "-in", txt, "-type", "PERL", "-xfm", perl)).trim());
        String xsl = file("names.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:output method=\"text\"/><xsl:template match=\"/\"><xsl:for-each select=\"//n\">"
            + "<xsl:value-of select=\".\"/>;</xsl:for-each></xsl:template></xsl:stylesheet>");
        String xml = file("in.xml", "<names><n>a</n><n>b</n></names>");
        // The stylesheet prints each n element followed by a semicolon, so the two elements give
        // a;b;.
        assertEquals("a;b;", ok(cli("util.xfm", "-in", xml, "-type", "XSLT", "-xfm", xsl)).trim());
    }

    /** A value written by -o serialized comes back through file:, and through ser: in an exp: block. */
    @Test
    public void serializedValuesAndExpBlocks() throws IOException {
        String addr = sDir.resolve("addr.xml").toString();
        String toString = UI + "net.converters.RoxAddress2String.convert";
        // Converts the address text to an object and writes it serialized to addr, which both
        // following checks read.
        ok(cli(UI + "net.converters.String2RoxAddress.convert", "-o", "serialized", "-of", addr, "-arg0", "10.1.2.3:1131"));
        assertEquals("10.1.2.3:1131", ok(cli(toString, "-o", "raw", "-arg0", "file:" + addr)).trim());
        // The exp: file puts -arg0, then the serialized text between :START: and :END: lines, so
        // the multi-line XML arrives as one value.
        String args = file("args.txt", "-arg0\n:START:\nser:" + read(addr) + "\n:END:\n");
        assertEquals("10.1.2.3:1131", ok(cli(toString, "-o", "raw", "exp:" + args)).trim());
    }

    /** A Host (sibling map and vector fields) and a Folder (no constructor without arguments) come back through file:. */
    @Test
    public void hostAndFolderRoundTrip() throws IOException {
        // The folder must exist before fdb.f.lo can serialize it.
        ok(admin("fdb.f.add", "-fullname", "/clif"));
        // Each row holds the lookup command, the object to look up, and text that its plain view
        // must contain.
        for (String[] c : new String[][] {{"hdb.h.lo", "NM:masterserver", "Name: masterserver\n"},
                                          {"fdb.f.lo", "NM:/clif", "Name: /clif/\n"}}) {
            String f = sDir.resolve(c[0]).toString();
            ok(admin(c[0], "-o", "serialized", "-of", f, "-ID", c[1]));
            // Reading the object back through file: gives the same name in the view, so the
            // serialized form holds enough to rebuild it.
            assertTrue(ok(admin(c[0], "-ID", "file:" + f)).contains(c[2]));
            // util.reformat reads the file and writes it serialized again; identical bytes show
            // that reading and writing undo each other.
            ok(admin("util.reformat", "-o", "serialized", "-of", f + "2", "-self", "file:" + f));
            assertEquals(read(f), read(f + "2"));
        }
    }

    @Test
    public void listInEachFormat() {
        Layout.startServer();
        assertEquals("5.2.2 (build 20060629104500)", ok(cli("util.msv")).trim());
        // substring(4) drops the four-character label on the first line of the add output, so for
        // a first line "ID: X" the value kept is X.
        String id = ok(admin("hdb.hs.add", "-name", "clihs", "-desc", "cli set")).split("\n")[0].substring(4);
        String details = ok(admin("hdb.hs.la", "-o", "details"));
        assertTrue(details, details.contains("|" + id + " ") && details.contains("|clihs "));
        String table = ok(admin("hdb.hs.la", "-o", "table"));
        // Matches the name and description cells of one row, each padded with spaces to its column
        // width.
        assertTrue(table, table.matches("(?s).*\\|clihs +\\|cli set +\\|.*"));
        assertTrue(ok(admin("hdb.hs.la", "-o", "xml")).contains("<id>" + id + "</id>\n<name>clihs</name>"));
        // Wrapping the comma-separated string form in commas lets the ID match as a whole item
        // even when it is first or last.
        assertTrue(("," + ok(admin("hdb.hs.la", "-o", "string")) + ",").contains("," + id + ","));
        assertTrue(ok(admin("hdb.hs.la", "-o", "serialized")).contains("<mSimpleName xsi:type=\"xsd:string\">clihs<"));
    }

    /** Difference settings refer to themselves through their observer: written as href, read back as a cycle. */
    @Test
    public void cyclicSettingsRoundTrip() throws IOException {
        // Source and destination host are both masterserver; only the returned ID is kept, cut
        // from the first line as above.
        String id = ok(admin("cmp.ds.add", "-name", "clids", "-style", "ii", "-level", "file", "-scope", "host",
            "-srchID", "NM:masterserver", "-dsthID", "NM:masterserver", "-srcdir", "/a", "-dstdir", "/b",
            "-tout", "60")).split("\n")[0].substring(4);
        assertTrue(ok(admin("cmp.ds.la", "-o", "xml")).contains("<id>" + id + "</id>\n<name>clids</name>"));
        String f = sDir.resolve("ds.xml").toString();
        ok(admin("cmp.ds.lo", "-o", "serialized", "-of", f, "-ID", id));
        String xml = read(f);
        // The settings object is written once with id1 and referred to again by href, which is how
        // the cycle through the observer appears in the XML.
        assertTrue(xml, xml.contains(" id=\"id1\">") && xml.contains(" href=\"#id1\"/></mDscr>"));
        ok(admin("util.reformat", "-o", "serialized", "-of", f + "2", "-self", "file:" + f));
        assertEquals(xml, read(f + "2"));
        String toString = UI + "difference.converters.DifferenceSettings2String.convert";
        // ser: passes the XML text directly, without a file, and the converter turns the rebuilt
        // settings into the same ID.
        assertEquals(id, ok(cli(toString, "-o", "raw", "-arg0", "ser:" + xml)).trim());
    }
}
