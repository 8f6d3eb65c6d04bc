/*
 * Turns a shorthand name into the matching shorthand object from the shared
 * CriteriaShorthandManager instance.
 */
package com.ellebex.rolloutexpress.ui.rule.converters;

import com.ellebex.rolloutexpress.event.rule.CriteriaShorthand;
import com.ellebex.rolloutexpress.event.rule.CriteriaShorthandManager;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts from a string to a {@link CriteriaShorthand} instance.
 *
 *
 */
public class
String2CriteriaShorthand implements Converter {


    public static CriteriaShorthand
    convert(String src) {
        CriteriaShorthand sh = CriteriaShorthandManager.INST.getShorthand(src);
        // A null lookup means an unknown name; throwNoSuchShorthand throws
        // IllegalArgumentException, so null is never returned.
        if (sh == null)
            PackageInfo.throwNoSuchShorthand(src);
        return sh;
    }


}
