/*
 * Reduces rule metadata to its rule ID; String2RuleID.convertByName uses it after looking a rule
 * up by name.
 */
package com.ellebex.rolloutexpress.ui.rule.converters;

import com.ellebex.rolloutexpress.event.rule.RuleID;
import com.ellebex.rolloutexpress.event.rule.RuleMetaData;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts from a RuleMetaData to a RuleID
 *
 *
 */
public class
RuleMetaData2RuleID implements Converter {


    public static RuleID
    convert(RuleMetaData src) {
        return src.getRuleID();
    }


}
