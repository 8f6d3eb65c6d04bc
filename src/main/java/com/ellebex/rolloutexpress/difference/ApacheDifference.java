package com.ellebex.rolloutexpress.difference;

import com.ellebex.util.MultiHash;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * A <code>Difference</code> is a representation of the difference
 * between two Apache configuration files.
 *
 */
public class ApacheDifference extends Difference {
    // difference types
    public static final int DIFF_MODULE_MISSING    = 400;
    /**
     * Type codes run from 400 to 406. toString throws IllegalArgumentException for any other type.
     */
    public static final int DIFF_MODULE_LOCATION   = 401;
    public static final int DIFF_DIRECTIVE_MISSING = 402;
    public static final int DIFF_DIRECTIVE_MISMATCH= 403;
    public static final int DIFF_GROUP_MISSING     = 404;
    public static final int DIFF_GROUP_KEY_MISSING = 405;
    public static final int DIFF_GROUP_VALUE_MISMATCH =406;


    /**
     * Constructs an empty difference.
     */
    public ApacheDifference() {}

    /**
     * Constructs a new difference of the specified type for two
     * Apache configuration files.
     * @param type the type of difference that was encountered.
     * @param srcVal the value for the source.
     * @param dstVal the value for the destination.
     */
    public ApacheDifference(int type, String srcVal, String dstVal) {
        // Missing-type differences set exactly one of srcVal and dstVal. The key goes in srcVal
        // when the destination lacks it and in dstVal when the source lacks it, and toString picks
        // its message from which one is set.
        super(type, null, srcVal, dstVal, 0, 0);
    }


    /**
     * Compares the supplied multihashes and return a vector of differences
     */
    private static Vector doDiff(MultiHash src_directives,
                                 MultiHash src_modules,
                                 MultiHash src_groups,
                                 MultiHash dst_directives,
                                 MultiHash dst_modules,
                                 MultiHash dst_groups) {
        // Output order is module differences, then directives, then groups.
        Vector diffs = diffModules(src_modules, dst_modules);
        diffs.addAll(diffDirectives(src_directives, dst_directives));
        diffs.addAll(diffGroups(src_groups, dst_groups));
        return diffs;
    }

    /**
     * Compares two MultiHash objects containing groups, and returns a list
     * of differences
     */
    private static Vector diffGroups(MultiHash src, MultiHash dst) {
        // Groups are keyed by their whole opening line, e.g. "<Directory /srv>". Groups sharing a
        // key are paired by position; extras on the longer side are reported once as missing and
        // are not compared.
        Vector diffs = new Vector();

        // so first compare everything in src to dst

        Enumeration srcKeys = src.keys();
        while (srcKeys.hasMoreElements()) {
            String theKey = (String) srcKeys.nextElement();
            Vector dstGroups = dst.getAll(theKey);
            if ((dstGroups == null) || (dstGroups.size() == 0)) {
                // dst is missing this group
                diffs.addElement(new ApacheDifference(DIFF_GROUP_MISSING, theKey, null));
                // continue, as we already have a difference
                continue;
            }
            Vector srcGroups = src.getAll(theKey);
            // Example: three source groups against two destination groups give one
            // DIFF_GROUP_MISSING with the key as source value, then two pairwise comparisons.
            if (srcGroups.size() > dstGroups.size()) {
                // more src groups than dst groups, flag the first difference
                diffs.addElement(new ApacheDifference(DIFF_GROUP_MISSING, theKey, null));
            } else if (dstGroups.size() > srcGroups.size()) {
                // more dst groups than src groups, flag the first difference
                diffs.addElement(new ApacheDifference(DIFF_GROUP_MISSING, null, theKey));
            }
            // compare declared groups to groups in dst
            for (int i = 0; i < srcGroups.size(); i++) {
                MultiHash srcGroup = (MultiHash) srcGroups.elementAt(i);
                if (i < dstGroups.size()) {
                    MultiHash dstGroup = (MultiHash) dstGroups.elementAt(i);
                    diffs.addAll(diffOneGroup(theKey, srcGroup, dstGroup));
                }
            }
        }

        // now just check anything in dst that's not in src
        Enumeration dstKeys = dst.keys();
        while (dstKeys.hasMoreElements()) {
            String theKey = (String) dstKeys.nextElement();
            if (src.get(theKey) == null) {
                // src is missing this group
                diffs.addElement(new ApacheDifference(DIFF_GROUP_MISSING, null, theKey));
            }
        }
        return diffs;
    }

    /**
     * Compare a single instance of a group, recurses if necessary
     */
    private static Vector diffOneGroup(String inGroupName, MultiHash src, MultiHash dst) {
        // Keys in nested groups are prefixed with the group path joined by ':'. A mismatch reads
        // like "<Directory /srv>:Options= Indexes", because the stored value keeps its leading
        // space.
        Vector diffs = new Vector();
        Enumeration srcKeys = src.keys();
        while (srcKeys.hasMoreElements()) {
            String theKey = (String) srcKeys.nextElement();
            Object dstVal = dst.getSingle(theKey);
            if (dstVal == null) {
                //missing from dst
                diffs.addElement(new ApacheDifference(DIFF_GROUP_KEY_MISSING, theKey, null));
                continue;
            }
            Vector srcVals = src.getAll(theKey);
            Vector dstVals = dst.getAll(theKey);
            if (srcVals.size() > dstVals.size()) {
                diffs.addElement(new ApacheDifference(DIFF_GROUP_KEY_MISSING, theKey, null));
            } else if (dstVals.size() > srcVals.size()) {
                diffs.addElement(new ApacheDifference(DIFF_GROUP_KEY_MISSING, null, theKey));
            }
            for (int i = 0; i < srcVals.size() && i < dstVals.size(); i++) {
                Object srcVal = srcVals.elementAt(i);
                dstVal = dstVals.elementAt(i);
                if ((srcVal instanceof String) && (dstVal instanceof String)) {
                    if (!(((String)srcVal).equals(dstVal))) {
                        diffs.addElement(
                            new ApacheDifference(DIFF_GROUP_VALUE_MISMATCH,
                                                 inGroupName + ":" + theKey + "=" + (String)srcVal,
                                                 inGroupName + ":" + theKey + "=" + (String)dstVal));
                    }
                } else if ((srcVal instanceof MultiHash) && (dstVal instanceof MultiHash)) {
                    // recurse
                    diffs.addAll(
                        diffOneGroup(inGroupName + ":" + theKey, (MultiHash)srcVal, (MultiHash)dstVal));
                }
                // if they are different types, just ignore for now
            }
        }
        // now just check anything in dst that's not in src
        Enumeration dstKeys = dst.keys();
        while (dstKeys.hasMoreElements()) {
            String theKey = (String) dstKeys.nextElement();
            Object srcVal = src.getSingle(theKey);
            if (srcVal == null) {
                // src is missing this key
                diffs.addElement(new ApacheDifference(DIFF_GROUP_KEY_MISSING, null, theKey));
            }
        }
        return diffs;
    }


    /**
     * Compares two Multihashes containing module specifications
     */
    private static Vector diffModules(MultiHash src, MultiHash dst) {
        return diffFlatStringTable(src, dst, DIFF_MODULE_MISSING, DIFF_MODULE_LOCATION);
    }

    /**
     * Compares two Multihashes containing directives, and returns a vector of differences
     */
    private static Vector diffDirectives(MultiHash src, MultiHash dst) {
        return diffFlatStringTable(src, dst, DIFF_DIRECTIVE_MISSING, DIFF_DIRECTIVE_MISMATCH);
    }

    /**
     * Diffs the specified hash tables, assuming they contain flat strings
     */
    private static Vector diffFlatStringTable(MultiHash src, MultiHash dst,
                                              int inMissingType, int inMismatchType) {
        // Each occurrence of a key is compared by position. Each differing occurrence gives one
        // mismatch, written as "key=value" on each side.
        Vector diffs = new Vector();

        // so first compare everything in src to dst
        Enumeration srcKeys = src.keys();
        while (srcKeys.hasMoreElements()) {
            String theKey = (String) srcKeys.nextElement();
            String dstVal = (String) dst.getSingle(theKey);
            if (dstVal == null) {
                // dst is missing this entry
                diffs.addElement(new ApacheDifference(inMissingType, theKey, null));
                // continue, as we already have a difference
                continue;
            }
            Vector srcVals = src.getAll(theKey);
            Vector dstVals = dst.getAll(theKey);
            if (srcVals.size() > dstVals.size()) {
                diffs.addElement(new ApacheDifference(inMissingType, theKey, null));
            } else if (dstVals.size() > srcVals.size()) {
                diffs.addElement(new ApacheDifference(inMissingType, null, theKey));
            }
            for (int i = 0; i < srcVals.size() && i < dstVals.size(); i++) {
                String srcVal = (String) srcVals.elementAt(i);
                dstVal = (String) dstVals.elementAt(i);
                // Example: "ServerName=a" against "ServerName=b". The comparison is exact and
                // case-sensitive.
                if (!srcVal.equals(dstVal)) {
                    // ok, a difference was found, flag it
                    diffs.addElement(new ApacheDifference(inMismatchType,
                                                           theKey + "=" + srcVal,
                                                           theKey + "=" + dstVal));
                }
            }
        }

        // now just check anything in dst that's not in src
        Enumeration dstKeys = dst.keys();
        while (dstKeys.hasMoreElements()) {
            String theKey = (String) dstKeys.nextElement();
            Object srcVal = src.getSingle(theKey);
            if (srcVal == null) {
                // src is missing this entry
                diffs.addElement(new ApacheDifference(inMissingType, null, theKey));
            }
        }

        return diffs;

    }
    /**
     * Parses the supplied Apache file into directives, modules and groups.
     */
    private static void parse(BufferedReader inFile,
                              MultiHash outDirectives,
                              MultiHash outModules,
                              MultiHash outGroups)
        throws IOException
    {
        // Reads to end of stream and sorts lines into modules (LoadModule), groups (lines starting
        // with '<') and directives (everything else).
        for (;;) {
            String line = inFile.readLine();
            if (line == null)
                break;
            // The '#' test ignores leading whitespace, so indented comment lines are also
            // skipped.
            if (line.trim().startsWith("#")) {
                //skip line
                continue;
            }
            line = line.trim();

            // A trailing backslash joins the next trimmed line onto this one. This repeats while
            // the result still ends in a backslash.
            while (line.endsWith("\\")) {
                line += inFile.readLine().trim();
            }

            if (line.startsWith("<")) {
                // we have a group, grab it whole
                parseGroup(line, inFile, outGroups);
                continue;
            }

            StringTokenizer st = new StringTokenizer(line, "\t ");
            if (!st.hasMoreTokens()) {
                // line is empty, skip it
                continue;
            }
            String token = st.nextToken();
            // The match ignores case. "LoadModule foo_module modules/mod_foo.so" stores key
            // "foo_module" with value "modules/mod_foo.so", and any further tokens are dropped.
            if (token.equalsIgnoreCase("LoadModule")) {
                // LoadModule directives go into the module table
                String key = st.nextToken().trim();
                String value = st.nextToken().trim();
                outModules.put(key, value);
                // next Apache directive please
                continue;
            }
            // handle normal directives -- ignore whitespacing trickery
            String restOfLine = line.substring(line.indexOf(token) + token.length());
            outDirectives.put(token, restOfLine.trim());
        }
    }

    /**
     * Parses a single grouping. Expects the first line to already be
     * present in the line parameter -- handles nested groupings
     */
    private static void parseGroup(String line, BufferedReader inFile, MultiHash outGroups)
        throws IOException
    {
        // The group is stored under its whole opening line. The tokenizer also splits on '<', so
        // "<VirtualHost *:80>" gives the tag name "VirtualHost".
        String sectionName = line;
        StringTokenizer tokens = new StringTokenizer(line, "\t <", false);
        // assume the first token is the group name, even if there's whitespace
        String tagName = tokens.nextToken();
        // init the grouping
        MultiHash section = new MultiHash();
        for (;;) {
            line = inFile.readLine();
            if (line == null) {
                // end of file before the closing tag, keep what was read
                outGroups.put(sectionName, section);
                return;
            }
            line = line.trim();
            // The closing tag is matched by a case-insensitive prefix. A nested group with the same
            // tag consumes its own closing line in the recursive call, so this one matches the
            // outer close.
            if (line.regionMatches(true, 0, "</" + tagName, 0, tagName.length() + 2)) {
                // we have our section, go back up the chain
                outGroups.put(sectionName, section);
                return;
            } else if (line.startsWith("<")) {
                // nested grouping, parse them recursively and add to the section
                parseGroup(line, inFile, section);
            } else {
                // this line is part of the section, add it
                tokens = new StringTokenizer(line, " \t", false);
                // Unlike top-level directives, the stored value keeps its leading whitespace:
                // "Options Indexes" stores " Indexes".
                if (tokens.hasMoreElements() && !line.startsWith("#")) {
                    // skip blank and comment lines
                    String key = tokens.nextToken();
                    // get all the whitespace -- avoid known whitespace trickery
                    section.put(key,
                        line.substring(line.indexOf(key) + key.length(), line.length()));
                }
            }

        }
    }

    /**
     * Gets a string representation suitable for display
     */
    public String toString() {
        // The message depends on which of the source or destination values was set at
        // construction.
        switch (this.getType()) {
            case DIFF_MODULE_MISSING:
                if (this.getSourceVal() != null) {
                    return "Module not loaded in destination: " +
                        this.getSourceVal();
                } else {
                    return "Module not loaded in source: " +
                        this.getDestVal();
                }
            case DIFF_MODULE_LOCATION:
                return "Module locations differ. Source has: " +
                    this.getSourceVal() + ", destination has: " + this.getDestVal();
            case DIFF_DIRECTIVE_MISSING:
                if (this.getDestVal() != null) {
                    return "Directive missing from source: " +
                        this.getDestVal();
                } else {
                    return "Directive missing from destination: " +
                        this.getSourceVal();
                }
            case DIFF_DIRECTIVE_MISMATCH:
                return "Directive mismatch. source is: " + this.getSourceVal() +
                    ", destination is: " + this.getDestVal();
            case DIFF_GROUP_MISSING:
                if (this.getDestVal() != null) {
                    return "Configuration group missing from source: " +
                        this.getDestVal();
                } else {
                    return "Configuration group missing from destination: " +
                        this.getSourceVal();
                }
            case DIFF_GROUP_KEY_MISSING:
                if (this.getDestVal() != null) {
                    return "Group directive missing from source: " +
                        this.getDestVal();
                } else {
                    return "Group directive missing from destination: " +
                        this.getSourceVal();
                }
            case DIFF_GROUP_VALUE_MISMATCH:
                return "Group directive mismatch. source is: " + this.getSourceVal() +
                    ", destination is: " + this.getDestVal();
            default:
                throw new IllegalArgumentException("Invalid type: " +
                                                   this.getType());
        }
    }


    /**
     * Parses, compares and returns differences
     */
    public static Vector diffApacheFiles(InputStream inSourceFile,
                                  InputStream inDestFile) throws IOException {
        // The readers decode with the platform default charset. The streams are not closed here,
        // so the caller keeps ownership of them.
        BufferedReader src;
        BufferedReader dest;

        src = new BufferedReader(new InputStreamReader(inSourceFile));
        dest = new BufferedReader(new InputStreamReader(inDestFile));

        // directive, module, group
        MultiHash[] source = new MultiHash[3];
        // Slot 0 holds directives, slot 1 modules and slot 2 groups, matching the argument order
        // of parse and doDiff.
        MultiHash[] destination = new MultiHash[3];
        for (int i = 0; i < 3; i++) {
            source[i] = new MultiHash();
            destination[i] = new MultiHash();
        }

        // Any parse failure is printed and then rethrown as an IOException with no message or
        // cause.
        try {
            parse(src, source[0], source[1], source[2]);
            parse(dest, destination[0], destination[1], destination [2]);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IOException();
        }
        return doDiff(source[0], source[1], source[2],
                      destination[0], destination[1], destination[2]);
    }
}
