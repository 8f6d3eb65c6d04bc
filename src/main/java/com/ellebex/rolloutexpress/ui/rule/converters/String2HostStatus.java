package com.ellebex.rolloutexpress.ui.rule.converters;

import com.ellebex.rolloutexpress.event.HostStatus;
import com.ellebex.rolloutexpress.event.rule.CriteriaMetaData;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts from a String to a host status value.  The result is an
 * integer consisting of one of the host status values.
 *
 *
 */
public class
String2HostStatus implements Converter {

    public static final String SUCCESS    = "SUCCESS";
    public static final String FAILURE    = "FAILURE";
    public static final String INPROGRESS = "INPROGRESS";
    public static final String IGNORE     = "IGNORE";

    /**
     * Matching is case-sensitive after trimming. A null src throws NullPointerException. The codes
     * returned must agree with HostStatus2String.
     */
    public static int
    convert(String src) {
        src = src.trim();
        if (SUCCESS.equals(src))    return HostStatus.SUCCESS;
        if (FAILURE.equals(src))    return HostStatus.FAILURE;
        if (INPROGRESS.equals(src)) return HostStatus.INPROGRESS;
        if (IGNORE.equals(src))     return CriteriaMetaData.IGNORE_HOST_STATUS;

        PackageInfo.throwInvalidHostStatus(src);
        // Never reached; the helper above always throws.
        return 0;
    }


}
