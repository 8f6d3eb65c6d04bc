package com.ellebex.rolloutexpress.ui.rule.converters;

import com.ellebex.rolloutexpress.event.rule.RuleException;
import com.ellebex.rolloutexpress.event.rule.RuleMetaData;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

/**
 * Converts from the ID: string format to a RuleMetaData.
 * To retrieve a rule by its rule name from the persistence store
 * use the NM:NAME format.  If the string has no prefix it
 * is interpreted as a RuleID.
 *
 *
 */
public class
String2RuleMetaData implements Converter, Prefixes {

    /**
     * Same prefix rules as String2RuleID.convert: trim, NM: first, then an optional ID:.
     */
    public static RuleMetaData
    convert(String src)
            throws RuleException, RPCException {
        src = src.trim();
        if (src.startsWith("NM:")) {
            src = src.substring("NM:".length());
            return convertByName(src);
        } else {
            if (src.startsWith("ID:"))
                src = src.substring("ID:".length());
            return convertByID(src);
        }
    }


    public static RuleMetaData
    convertByID(String ID)
            throws RuleException, RPCException {
        // The rule is retrieved twice here: once inside the existence check and again for the
        // result.
        return RuleID2RuleMetaData.convert(String2RuleID.convertByID(ID));
    }


    public static RuleMetaData
    convertByName(String ruleName)
            throws RuleException, RPCException {
        return Context.getRuleMetaDataManager().retrieveRuleByName(ruleName);
    }


}
