package com.ellebex.rolloutexpress.difference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents a difference in a Conf file.
 *
 */
public class ConfDifference extends Difference {
    /** The conf was different. */
    public static final int DIFF_CONF = 500;
    
    /** Holds all values of a single directive from the Conf file. */
    private static class DirectiveList {
        /**
         * Keeps the tag as spelled at its first occurrence, even when the table key is lowercased.
         */
        String mDirectiveID;
        /**
         * Every value of the tag in file order, duplicates included.
         */
        Vector mValues = new Vector();
    }

    public ConfDifference() {
    }
    
    /**
     * Arguments to define a difference for a tag.  Note that the
     * differences must be keyed by tag.  This is because some tags
     * may not be present in either file.
     *
     * @param tag The tag that was different.
     *
     * @param srcVal The value in the source file.
     *
     * @param dstVal The value in the destination file.
     *
     * @param srcOrder The position in the source file.
     *
     * @param dstOrder The position in the destination file.
     */
    public ConfDifference(final String tag,
                             final String srcVal,
                             final String dstVal,
                             final int srcOrder,
                             final int dstOrder) {
        // A null source or dest value means the tag is absent on that side. Orders are 1-based
        // positions among the tag's values, and 0 for the absent side.
        super(DIFF_CONF, tag, srcVal, dstVal, srcOrder, dstOrder);
    }

    /**
     * Parses a Conf file into a Hashtable of tags and
     * values.
     *
     * @param inFile The input reader from which to read the Conf file.
     *
     * @return The hashtable.
     *
     */
    private static Hashtable parse(final BufferedReader inFile,
                                   final boolean caseInsensitiveTags)
        throws IOException
    {
        String line;
        Hashtable h = new Hashtable();
        
        while ((line = inFile.readLine()) != null) {
            // Only lines whose first character is '#' are skipped; an indented '#' line is trimmed
            // and parsed as a directive.
            if (!line.startsWith("#")) {
                /* Trim this. */
                line = line.trim();
                
                // The tag is the first whitespace separated string in the
                // line.
                int whitesp = 0;
                while ((whitesp < line.length()) &&
                       !Character.isWhitespace(line.charAt(whitesp))) {
                    whitesp++;
                }
                // A blank line yields the empty tag with an empty value, stored like any other
                // directive.
                String tag = line.substring(0, whitesp);
                
                // The value is the rest of the line.
                String val;
                if (whitesp < line.length()) {
                    // Skips the single separating character and lets the trim below drop the rest.
                    // For example, "Listen \t 80" gives tag "Listen" and value "80".
                    val = line.substring(whitesp + 1);
                } else {
                    val = "";
                }
                val = val.trim();
                
                // Look up the values already read for this tag.
                DirectiveList dl = (DirectiveList) h.get(
                    caseInsensitiveTags ? tag.toLowerCase() : tag);
                if (dl != null) {
                    dl.mValues.addElement(val);
                } else {
                    dl = new DirectiveList();
                    dl.mDirectiveID = tag;
                    dl.mValues.addElement(val);
                    
                    if (caseInsensitiveTags) {                    
                        h.put(tag.toLowerCase(), dl);
                    } else {
                        h.put(tag, dl);
                    }
                }
            }
        }
        
        return(h);
    }
    
    /**
     * @return The string representation of this difference.
     */
    public String toString() {
        switch(getType()) {
        case DIFF_CONF:
            // An empty string is non-null, so a tag with no value still counts as present.
            if (getSourceVal() == null) {
                return getIdentifier() +
                    ": missing from source \"" + 
                    getDestVal() + "\" (#" + getDestOrder() + ")";
            } else if (getDestVal() == null) {
                return getIdentifier() +
                    ": missing from destination \"" +
                    getSourceVal() + "\" (#" + getSourceOrder() + ")";
            } else {
                return getIdentifier() +
                    ": source is \"" +
                    getSourceVal() +
                    "\" (#" +
                    getSourceOrder() +
                    "), destination is \"" +
                    getDestVal() +
                    "\" (#" +
                    getDestOrder() +
                    ")";
            }
        default:
            throw(new IllegalArgumentException("Invalid type: " + getType()));
        }
    }
    
    /**
     * Compares two Conf files.  The comparison is based on the
     * tag.
     *
     * @param inSourceStr An InputStream of a Conf file.  This is
     *     the baseline value.
     *
     * @param inDestStr An InputStream of a Conf file.
     *
     * @param caseInsensitiveTags <code>true</code>if the tags are case
     *     insensitive, otherwise <code>false</code>.
     *
     * @return The list of differences stored as a Vector of ConfDifference
     *    objects.
     *
     */
    public static Vector diffConfs(final InputStream inSourceStr,
                                   final InputStream inDestStr,
                                   final boolean caseInsensitiveTags)
        throws IOException
    {
        /* Get the readers.  Parse the incoming files. */
        BufferedReader srcReader = new BufferedReader(new InputStreamReader(inSourceStr));
        // Both readers decode with the platform default charset.
        BufferedReader destReader = new BufferedReader(new InputStreamReader(inDestStr));
        Hashtable src = parse(srcReader, caseInsensitiveTags);
        Hashtable dest = parse(destReader, caseInsensitiveTags);
        
        /* Diff the source part to the destination part. */
        Vector diffs = new Vector();
        // Hashtable enumeration order is unspecified, so differences do not come out in file
        // order.
        for (Enumeration e = src.elements(); e.hasMoreElements();) {
            
            DirectiveList dl = (DirectiveList) e.nextElement();
            
            DirectiveList inDest = null;
            
            if (caseInsensitiveTags) {
                inDest = (DirectiveList) dest.get(dl.mDirectiveID.
                                                      toLowerCase());
            } else {
                inDest = (DirectiveList) dest.get(dl.mDirectiveID);
            }
            
            if (inDest == null) {
                /* The tag doesn't exist in dest, so the value is missing. */
                Enumeration vals = dl.mValues.elements();
                // Positions are 1-based; the dest order is 0 because the tag has no values there.
                int i = 1;
                while (vals.hasMoreElements()) {
                    String s = (String)vals.nextElement();
                    diffs.addElement(new ConfDifference(dl.mDirectiveID,
                                                           s,
                                                           null,
                                                           i,
                                                           0));
                    i++;
                }
                continue;
            }
        
            /* The tag exists in dest, now compare the values. */
            Enumeration vals = dl.mValues.elements();
            // Each source value is checked at position i. A dest list shorter than i gives a null
            // dest value, which toString prints as missing from destination.
            int i = 1;
            while (vals.hasMoreElements()) {
                int position;
            
                String aVal = (String)vals.nextElement();
                
                // An equal dest value at the same position matches first; otherwise indexOf
                // finds the first equal dest value. For example, source [a, b] and dest
                // [b, c] give (a, b, 1, 1), since "b" sits at dest position 1, and (b, b, 2, 1)
                // for the moved value.
                position = (i <= inDest.mValues.size()
                            && aVal.equals(inDest.mValues.elementAt(i - 1)))
                    ? i - 1 : inDest.mValues.indexOf(aVal);
                if (position < 0) {
                    /*
                     * The value wasn't in the dest at all,
                     * we need to print which value is in
                     * the dest at the same position.  Note:
                     * i - 1 conforms to zero based vector.  i conforms
                     * to 1 based positioning on the directive values.
                     */
                    diffs.addElement(new ConfDifference(dl.mDirectiveID,
                                                           aVal,
                                                           i <= inDest.mValues.size()
                                                           ? (String)inDest.mValues.
                                                           elementAt(i - 1)
                                                           : null,
                                                           i,
                                                           i));
                } else {
                    /*
                     * The value was in the dest, but was it
                     * at the same position?
                     */
                    if ((position + 1) != i) {
                        /*
                         * The value was there but the position was off.
                         */
                        diffs.addElement(new ConfDifference(dl.mDirectiveID,
                                                               aVal,
                                                               aVal,
                                                               i,
                                                               position + 1));
                    }
                }
        
                i++;
            }
        }
        
        /*
         * The dest can add tags on its own.  We want to find
         * out if this is the case.  If new tags exist in
         * the dest, report it as a difference.
         */
        for (Enumeration e = dest.elements(); e.hasMoreElements();) {
            // Only tags wholly absent from the source are reported here; extra values under a
            // shared tag produce no difference.
            DirectiveList dl = (DirectiveList) e.nextElement();
        
            DirectiveList inSrc = null;

            if (caseInsensitiveTags) {
                // The lookup uses the lowercased spelling, so a tag cased differently in the two
                // files still matches.
                inSrc = (DirectiveList) src.get(dl.mDirectiveID.
                                                    toLowerCase());
            } else {
                inSrc = (DirectiveList) src.get(dl.mDirectiveID);
            }
            
            if (inSrc == null) {
                /*
                 * The tag doesn't even exist in the source.  Report as such.
                 */
                Enumeration vals = dl.mValues.elements();
                // Mirrors the source-only case: dest positions are 1-based and the source order is
                // 0.
                int i = 1;
                while (vals.hasMoreElements()) {
                    String s = (String)vals.nextElement();
                    diffs.addElement(new ConfDifference(dl.mDirectiveID,
                                                           null,
                                                           s,
                                                           0,
                                                           i));
                    i++;
                }
            }
        }        
        
        return(diffs);
    }
}
