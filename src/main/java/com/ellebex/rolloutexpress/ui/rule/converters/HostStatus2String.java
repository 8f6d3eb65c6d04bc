package com.ellebex.rolloutexpress.ui.rule.converters;

import com.ellebex.rolloutexpress.event.HostStatus;
import com.ellebex.rolloutexpress.event.rule.CriteriaMetaData;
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
        case CriteriaMetaData.IGNORE_HOST_STATUS:
            return "IGNORE";
        case HostStatus.SUCCESS:
            return "SUCCESS";
        case HostStatus.FAILURE:
            return "FAILURE";
        case HostStatus.INPROGRESS:
            return "INPROGRESS";
        default:
            // Returns text instead of throwing, so formatting an unexpected status still produces
            // output.
            return PackageInfo.unknownHostStatus(src);
        }
    }

}
