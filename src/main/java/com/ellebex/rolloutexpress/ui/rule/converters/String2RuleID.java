package com.ellebex.rolloutexpress.ui.rule.converters;

import com.ellebex.rolloutexpress.event.rule.RuleException;
import com.ellebex.rolloutexpress.event.rule.RuleID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

/**
 * Converts from the ID: string format to a RuleID.  To retrieve a rule by its
 * rule name from the persistence store use the NM:NAME format.  If the string has
 * no prefix it is interpreted as a RuleID.
 *
 *
 */
public class
String2RuleID implements Converter, Prefixes {


    /**
     * Only the outer whitespace is trimmed. Text after a prefix is used as is, so "NM: x" looks up
     * " x". The NM: prefix is checked first. Input with no prefix, or with ID:, is treated as an
     * ID, so "ID:abc" and "abc" both become "abc".
     */
    public static RuleID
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


    /**
     * Throws RuleException or RPCException when the rule cannot be retrieved, so an ID that only
     * parses is not enough.
     */
    public static RuleID
    convertByID(String ID)
            throws RPCException, RuleException {
        RuleID result = new RuleID(ID);

        // Looked up only to make sure the rule exists.
        RuleID2RuleMetaData.convert(result);

        return result;
    }


    /**
     * Resolves the name to metadata first, then takes its ID.
     */
    public static RuleID
    convertByName(String ruleName)
            throws RuleException, RPCException {
        return RuleMetaData2RuleID.convert(String2RuleMetaData.convertByName(ruleName));
    }


}
