/*
 * Looks up the full rule metadata for a rule ID through the context's rule metadata manager;
 * String2RuleID.convertByID calls it only to check that the rule exists.
 */
package com.ellebex.rolloutexpress.ui.rule.converters;

import com.ellebex.rolloutexpress.event.rule.RuleException;
import com.ellebex.rolloutexpress.event.rule.RuleID;
import com.ellebex.rolloutexpress.event.rule.RuleMetaData;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Converts from a RuleID to a RuleMetaData
 *
 *
 */
public class
RuleID2RuleMetaData implements Converter {


    public static RuleMetaData
    convert(RuleID src)
            throws RuleException, RPCException {
        // Any RuleException or RPCException from the lookup reaches the caller unchanged.
        return Context.getRuleMetaDataManager().retrieveRule(src);
    }


}
