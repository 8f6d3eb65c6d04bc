package com.ellebex.util.string;

import java.util.Hashtable;

/**
 * An escape implementation that handles strings intended for HTML format.
 * The following is a list of escape characters
 * <UL>
 * <LI>&lt -&gt &amp;lt</LI>
 * <LI>&gt -&gt &amp;gt</LI>
 * <LI>&amp -&gt &amp;amp</LI>
 * <LI>&quot -&gt &amp;quot</LI>
 * <LI>&#92 (backslash) -&gt &amp;#92</LI>
 * <LI>newline character -&gt &lt;BR&gt</LI>
 * </UL>
 *
 */
public class HTMLEscape extends MapEscape {

    protected Hashtable getEscapeMap() {
        return ESCAPE_MAP;
    }

    protected Hashtable getUnescapeMap() {
        return UNESCAPE_MAP;
    }

    public static HTMLEscape getGlobalInstance() {
        return ESCAPE;
    }

    /**
     * The escape map
     */
    private static final Hashtable ESCAPE_MAP = new Hashtable();
    /**
     * The unescape map
     */
    private static final Hashtable UNESCAPE_MAP;
    /**
     * Our single instance
     */
    private static final HTMLEscape ESCAPE = new HTMLEscape();

    static {
        ESCAPE_MAP.put("<", "&lt;");
        ESCAPE_MAP.put(">", "&gt;");
        ESCAPE_MAP.put("&", "&amp;");
        ESCAPE_MAP.put("\"", "&quot;");
        ESCAPE_MAP.put("\\", "&#92;");
        ESCAPE_MAP.put("\n", "<BR>");

        UNESCAPE_MAP = new Hashtable();
        UNESCAPE_MAP.put("&lt;", "<");
        UNESCAPE_MAP.put("&gt;", ">");
        UNESCAPE_MAP.put("&amp;", "&");
        UNESCAPE_MAP.put("&quot;", "\"");
        UNESCAPE_MAP.put("&#92;", "\\");
        UNESCAPE_MAP.put("<BR>", "\n");
    }
}
