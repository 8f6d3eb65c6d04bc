package com.ellebex.rolloutexpress.event.rule;

/**
 * RuleMetaDataManagerImpl calls these methods after the persistent change succeeds, while holding
 * its own lock, so calls arrive in the order the changes were stored.
 */
public interface RuleMetaDataListener {

    /**
     * Called when a new rule has been added.
     * Note that the RuleMetaData could be for an existing rule,
     * if a rule already exists with the given ruleID.  This
     * is because the rule may have been added locally, by the
     * given RuleManager, and then this callback will be issued
     * from the remote system.
     */
    void ruleAdded(RuleMetaData rule);

    /**
     * Called when an existing rule has been modified.
     */
    void ruleModified(RuleMetaData rule);

    /**
     * Called when an existing rule has been removed.
     */
    void ruleRemoved(RuleID ruleID);
}
