package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

/**
 * This interface is registered with RPCManager as a remote service, so every method may also fail
 * with RPCException. The implementation reports a null ID or null name as NoSuchRuleException. If
 * several rules match a name, retrieveRuleByName returns the first. Save and delete notify the
 * registered listener only after the store succeeds.
 */
public interface RuleMetaDataManager extends RPCInterface {

    /**
     * Retrieve the meta data for the rule.
     *
     * @throws NoSuchRuleException  No such rule exists.
     * @throws RuleException  Internal failure in the Rules subsystem.
     */
    RuleMetaData retrieveRule(RuleID ruleID)
        throws RPCException, RuleException;

    /**
     * Returns the rule with the given name.
     *
     * @param ruleName name of the rule to get
     * @return Rule with the name
     *
     * @throws NoSuchRuleException  No such rule exists.
     * @throws RuleException  Internal failure in the Rules subsystem.
     */
    RuleMetaData retrieveRuleByName(String ruleName)
        throws RPCException, RuleException;

    /**
     * Save a <code>Rule</code> object. If the
     * <code>Rule.getRuleID</code> is <code>null</code>, then the
     * rule is saved for the first time. Otherwise, any changes to
     * the existing rule are persisted.
     *
     * @param rule The <code>RuleMetaData</code> object to save.
     * @return The RuleID the rule is associated with.
     *
     * @throws RuleException Failed to save rule in Rules subsystem.
     * @throws RPCException Remote procedure call failure.
     */
    RuleID saveRule(RuleMetaData rule)
        throws RPCException, RuleException;


    /**
     * Delete a rule from the Rules subsystem.
     *
     * @param ruleID The identifier of the rule to delete.
     *
     * @throws RuleException Rules subsystem failure during removal.
     * @throws RPCException Remote procedure call failure.
     */
    void deleteRule(RuleID ruleID)
        throws RPCException, RuleException;

    /**
     * Obtain meta information for all rules in the system, in
     * alphabetical order.
     */
    RuleMetaData[] getAllRules()
        throws RPCException, RuleException;
}
