package com.ellebex.rolloutexpress.ui.rule.converters;

import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts from a host status value to its string name.  Values without a
 * name are converted to an "unknown host status" message text.
 *
 *
 */
public class
HostStatus2String implements Converter {

    /**
     * Codes 0 to 3 must stay the inverse of String2HostStatus. Any other value yields message text
     * rather than an exception.
     */
    public static String
    convert(int src) {
        switch (src) {
        case 0:
            return "IGNORE";
        case 1:
            return "SUCCESS";
        case 2:
            return "FAILURE";
        case 3:
            return "INPROGRESS";
        default:
            // Returns text instead of throwing, so formatting an unexpected status still produces
            // output.
            return PackageInfo.unknownHostStatus(src);
        }
    }

}
