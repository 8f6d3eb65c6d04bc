package com.ellebex.rolloutexpress.ui.rule.converters;

/**
 * Converts from a string to an array of severity levels.
 *
 *
 */

// To convert we'll have an array of Strings.  We'll lookup our incoming src
// in the array.  If it is there, then we'll return the severity array with
// that same index.  We should not have more items in our string array than
// our severity array.

public class
String2SeverityArray extends SeverityArrayBase {

    /**
     * Returns the shared row of ALL_SEVERITIES, not a copy. Callers must not modify it, or later
     * conversions change. Matching is exact and case-sensitive after trimming.
     */
    public static int[]
    convert(String src) {
        src = src.trim();
        for (int i = 0; i < ALL_STRINGS.length; i++) {
            if (ALL_STRINGS[i].equals(src)) {
                return ALL_SEVERITIES[i];
            }
        }
        PackageInfo.throwInvalidSeverity(src);
        // Never reached; the helper above always throws.
        return null;
    }
}
