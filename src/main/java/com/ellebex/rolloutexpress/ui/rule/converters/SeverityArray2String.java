package com.ellebex.rolloutexpress.ui.rule.converters;

import java.util.Arrays;

/**
 * Converts from an int array of severity levels to a string.
 *
 *
 */

// To convert we'll have an array of Strings.  We'll lookup our severity range
// in the array.  If it is there, then we'll return the String with that same
// index in the string array.  We should not have more items in our
// ALL_SEVERITIES array than ALL_STRINGS array.

public class
SeverityArray2String extends SeverityArrayBase {


    /**
     * The first matching row wins, and the comparison is by content. Because ERROR and ERROR+ both
     * hold {4}, {4} always converts to "ERROR". The empty array matches row 0.
     */
    public static String
    convert(int[] src) {
        for (int i = 0; i < ALL_SEVERITIES.length; i++) {
            if (Arrays.equals(ALL_SEVERITIES[i], src)) {
                return ALL_STRINGS[i];
            }
        }
        PackageInfo.throwInvalidSeverity(src);
        // Never reached at run time. The throw helper is not visible to the compiler as always
        // throwing.
        return null;
    }

}
