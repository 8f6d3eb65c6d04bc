/*
 * Each test writes a source and destination file, runs them through Comparator.apply under a
 * logical path, and checks the sorted one-line summary of every difference the sink collected. The
 * DifferenceState and its Comparator are allocated without running their constructors and then
 * wired field by field by reflection. The settings object is shared with that state, so a test
 * must configure its path patterns before its first diff call. The sink is reset after each
 * comparison, so one test can compare several times.
 */
package com.ellebex.rolloutexpress.difference;

import static org.junit.Assert.assertEquals;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** Each file type Comparator.apply dispatches to finds and reports its kind of difference. */
public class DifferencersTest {
    /**
     * The same object is put into the state by reference, so setter calls made after state() are
     * still seen by the typers and filters.
     */
    private final DifferenceSettings mSettings = new DifferenceSettings();
    /**
     * Null until the first diff call builds it; JUnit creates a new test instance for each test
     * method, so each test gets its own state.
     */
    private DifferenceState mState;

    /**
     * DifferenceState's constructor needs a running Agent (for PlatformDifferencer, the fallback not
     * reached here), so the state and its Comparator are wired from their real parts without it.
     */
    private void state() throws Exception {
        // The Unsafe singleton is read from its private static field; allocateInstance then
        // creates objects whose constructors never run, leaving every field null or zero until set
        // below.
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object u = f.get(null);
        // The method is looked up reflectively, so this class does not name sun.misc.Unsafe at
        // compile time.
        java.lang.reflect.Method alloc = u.getClass().getMethod("allocateInstance", Class.class);
        mState = (DifferenceState) alloc.invoke(u, DifferenceState.class);
        // Also constructor-less; its mState field is pointed back at the state, so the state and
        // its comparator reference each other.
        Comparator c = (Comparator) alloc.invoke(u, Comparator.class);
        set(c, "mState", mState);
        set(mState, "mSettings", mSettings);
        set(mState, "mFilter", new IgnoreFilter(mState));
        set(mState, "mTyper", new FileTyper(mState));
        set(mState, "mComparator", c);
        set(mState, "mSink", new AccumulatorSink());
        set(mState, "mReporter", new Reporter(mState));
    }

    /**
     * getDeclaredField searches only the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * The bytes are written unchanged to a temp file, which the JVM deletes when it exits.
     */
    private static File file(byte[] content) throws Exception {
        File f = File.createTempFile("differ", null);
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(content);
        out.close();
        return f;
    }

    /** Compares src and dst as the file at path and returns the reported differences, sorted. */
    private String diff(String path, String src, String dst) throws Exception {
        // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so "ABC" becomes the three
        // bytes 65, 66, 67.
        return diff(path, src.getBytes("ISO-8859-1"), dst.getBytes("ISO-8859-1"));
    }

    private String diff(String path, byte[] src, byte[] dst) throws Exception {
        if (mState == null)
            state();
        // The reported path comes from the IIDifferencePath argument, not from the temp file
        // names, which is why the patterns in mSettings are matched against it.
        mState.getComparator().apply(file(src), file(dst), new IIDifferencePath(path));
        AccumulatorSink sink = (AccumulatorSink) mState.getRawSink();
        // Any error the comparison reported fails the test before its differences are looked at.
        assertEquals(0, sink.getErrors().length);
        // The sorted set makes the result independent of reporting order and folds identical lines
        // into one.
        TreeSet s = new TreeSet();
        ContextualDifference[] cds = sink.getDifferences();
        for (int i = 0; i < cds.length; i++) {
            Difference d = cds[i].getDifference();
            // Each line reads path, a space, then type, identifier, source value, destination
            // value, source order and destination order, e.g. "a.bin 302,null,null,null,1,0".
            s.add(cds[i].getPath() + " " + d.getType() + "," + d.getIdentifier() + ","
                  + d.getSourceVal() + "," + d.getDestVal() + "," + d.getSourceOrder() + ","
                  + d.getDestOrder());
        }
        // Without the reset, a second diff in the same test would also return the first
        // comparison's differences.
        sink.reset();
        // With no differences the set is empty and the result is "", which
        // ignoredPathsReportNothing depends on.
        return String.join("; ", s);
    }

    /**
     * The arguments alternate between an entry name and its content; an odd count throws
     * ArrayIndexOutOfBoundsException when the last name has no content.
     */
    private static byte[] zip(String... nameAndContent) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(b);
        for (int i = 0; i < nameAndContent.length; i += 2) {
            z.putNextEntry(new ZipEntry(nameAndContent[i]));
            z.write(nameAndContent[i + 1].getBytes("ISO-8859-1"));
        }
        z.close();
        return b.toByteArray();
    }

    @Test public void binaryFirstChangeAndLength() throws Exception {
        // Swapping source and destination gives the same line, so the report does not depend on
        // which side is longer.
        assertEquals("a.bin 302,null,null,null,1,0", diff("a.bin", "ABC", "AXCD"));
        assertEquals("b.bin 302,null,null,null,1,0", diff("b.bin", "AXCD", "ABC"));
    }

    @Test public void propertiesChangedAndAddedKey() throws Exception {
        // Set before the first diff, so the file is typed as properties when compared.
        mSettings.setPropertiesPaths(new String[] {"*.properties"});
        assertEquals("p.properties 600,b,2,3,0,0; p.properties 600,c,null,4,0,0",
                     diff("p.properties", "a=1\nb=2\n", "a=1\nb=3\nc=4\n"));
    }

    @Test public void confTagsCaseInsensitive() throws Exception {
        mSettings.setConfPaths(new String[] {"*.conf"});
        // "Port" and "port" are matched as one key, reported with the source spelling; X, present
        // only in the source, gets a null destination value.
        assertEquals("s.conf 500,Port,22,2222,1,1; s.conf 500,X,1,null,1,0",
                     diff("s.conf", "Port 22\nX 1\n", "port 2222\n"));
    }

    @Test public void apacheModuleDirectiveGroup() throws Exception {
        // the longest matching rule types the file: httpd.conf is Apache, not conf
        mSettings.setConfPaths(new String[] {"*.conf"});
        mSettings.setApachePaths(new String[] {"httpd.conf"});
        assertEquals("httpd.conf 400,null,a_module,null,0,0; "
                     + "httpd.conf 403,null,ServerName=x,ServerName=y,0,0; "
                     + "httpd.conf 406,null,<Directory /s>:Options= A,<Directory /s>:Options= B,0,0",
                     diff("httpd.conf",
                          "LoadModule a_module m/a.so\nServerName x\n<Directory /s>\nOptions A\n</Directory>\n",
                          "ServerName y\n<Directory /s>\nOptions B\n</Directory>\n"));
        // a repeated directive is compared occurrence by occurrence
        assertEquals("httpd.conf 403,null,Listen=443,Listen=8443,0,0",
                     diff("httpd.conf", "Listen 80\nListen 443\n", "Listen 80\nListen 8443\n"));
    }

    @Test public void oraNestedValueAndMissingKey() throws Exception {
        mSettings.setOraPaths(new String[] {"*.ora"});
        // The destination splits L over two lines and only HOST differs inside it; the "# c" line
        // produces no difference.
        assertEquals("t.ora 200,null,S,null,0,0; t.ora 203,null,HOST=a,HOST=b,0,0",
                     diff("t.ora", "# c\nL = (ADDRESS = (HOST = a)(PORT = 1))\nS = x\n",
                          "L =\n  (ADDRESS = (HOST = b)(PORT = 1))\n"));
    }

    @Test public void xmlAttributeAndNode() throws Exception {
        mSettings.setXMLPaths(new String[] {"*.xml"});
        // The ordered-name pattern is applied to the a element.
        mSettings.setXMLOrderedNames(new String[] {"*:a"});
        assertEquals("w.xml 101,null,a[]:b:x=1,a[]:b:x=2,0,0; w.xml 102,null,a[]:c,null,0,0",
                     diff("w.xml", "<a><b x=\"1\"/><c/></a>", "<a><b x=\"2\"/></a>"));
        // roots that differ in an attribute: the attribute is reported and the children compared
        assertEquals("r.xml 101,null,a['v=1']:v=1,a['v=1']:v=2,0,0; r.xml 103,null,a['v=1']:b,a['v=2']:c,0,0",
                     diff("r.xml", "<a v=\"1\"><b/></a>", "<a v=\"2\"><c/></a>"));
    }

    @Test public void zipEntries() throws Exception {
        mSettings.setZipPaths(new String[] {"*.zip"});
        // Entry f, missing from the destination, is reported on the archive path itself; d/e
        // differs in content and is reported under z.zip/d/e.
        assertEquals("z.zip 0,null,f,null,0,0; z.zip/d/e 301,null,null,null,0,0",
                     diff("z.zip", zip("d/e", "A", "f", "x"), zip("d/e", "B")));
    }

    @Test public void ignoredPathsReportNothing() throws Exception {
        mSettings.setIgnorePaths(new String[] {"*.log"});
        mSettings.setGlobalIgnorePaths(new String[] {"cache/*"});
        // Both strings are empty only if both paths were skipped, one through each ignore list.
        assertEquals("", diff("x.log", "A", "B") + diff("cache/y", "A", "B"));
        // The same content on a path matched by neither list does report, so the empty result
        // above comes from the ignore patterns.
        assertEquals("z 301,null,null,null,0,0", diff("z", "A", "B"));
    }
}
