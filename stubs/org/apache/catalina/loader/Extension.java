// Stand-in for the class of Tomcat 4.1's bootstrap.jar, which Maven Central lacks: an optional package (extension)
// a jar manifest makes available (Extension-Name) or requires (Extension-List), and the version match between them.
package org.apache.catalina.loader;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public final class Extension {
    private final String mName;
    private final String mSpecVersion;
    private final String mImplVendorId;
    private final String mImplVersion;

    private Extension(Attributes attrs, String prefix) {
        mName = attrs.getValue(prefix + "Extension-Name");
        mSpecVersion = attrs.getValue(prefix + "Specification-Version");
        mImplVendorId = attrs.getValue(prefix + "Implementation-Vendor-Id");
        mImplVersion = attrs.getValue(prefix + "Implementation-Version");
    }

    public static List getAvailable(Manifest manifest) {
        List result = new ArrayList();
        if (manifest == null) {
            return result;
        }
        if (manifest.getMainAttributes().getValue("Extension-Name") != null) {
            result.add(new Extension(manifest.getMainAttributes(), ""));
        }
        java.util.Iterator entries = manifest.getEntries().values().iterator();
        while (entries.hasNext()) {
            Attributes attrs = (Attributes) entries.next();
            if (attrs.getValue("Extension-Name") != null) {
                result.add(new Extension(attrs, ""));
            }
        }
        return result;
    }

    public static List getRequired(Manifest manifest) {
        List result = new ArrayList();
        String list = manifest == null ? null : manifest.getMainAttributes().getValue("Extension-List");
        if (list == null) {
            return result;
        }
        StringTokenizer names = new StringTokenizer(list);
        while (names.hasMoreTokens()) {
            Extension e = new Extension(manifest.getMainAttributes(), names.nextToken() + "-");
            if (e.mName != null) {
                result.add(e);
            }
        }
        return result;
    }

    /** True if this available extension satisfies the required one. */
    public boolean isCompatibleWith(Extension required) {
        if (mName == null || !mName.equals(required.mName)) {
            return false;
        }
        if (required.mSpecVersion != null && !atLeast(mSpecVersion, required.mSpecVersion)) {
            return false;
        }
        if (required.mImplVendorId != null && !required.mImplVendorId.equals(mImplVendorId)) {
            return false;
        }
        return required.mImplVersion == null || atLeast(mImplVersion, required.mImplVersion);
    }

    public String toString() {
        return "Extension[" + mName + ", " + mSpecVersion + ", " + mImplVendorId + ", " + mImplVersion + "]";
    }

    /** Compares dotted decimal versions ("1.2" >= "1.1.9"); a missing version satisfies nothing. */
    private static boolean atLeast(String have, String want) {
        if (have == null) {
            return false;
        }
        StringTokenizer h = new StringTokenizer(have, ".");
        StringTokenizer w = new StringTokenizer(want, ".");
        while (h.hasMoreTokens() || w.hasMoreTokens()) {
            int a = h.hasMoreTokens() ? number(h.nextToken()) : 0;
            int b = w.hasMoreTokens() ? number(w.nextToken()) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return true;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
