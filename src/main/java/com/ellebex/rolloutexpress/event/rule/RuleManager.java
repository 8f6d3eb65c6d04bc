/*
 * Keeps one live Rule for each rule ID and keeps the notification manager's listener registrations
 * in step with stored rule metadata. The constructor sets the factories and the notification
 * manager, then creates a metadata manager that registers itself for RPC and reports saves and
 * deletes through the inner Listener, and finally loads every stored rule. Adding, updating and
 * removing a rule each change the rule map and the matching listener under one lock on that map.
 */
package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.util.logger.Logger;

import java.util.HashMap;

/**
 * The class that handles the creating and management of
 * active <code>Rule</code> instances.
 *
 */
public class RuleManager {
    // map from RuleIDs to the corresponding Rules
    private  HashMap mRules = new HashMap();

    /**
     * The factories and the notification manager must be set before initRules runs, because
     * newRule and activateRule read them.
     */
    public RuleManager(NotificationManager nm, RPCManager rpc, ActionFactory actionFactory) throws RPCException, RuleException {
        setNotificationManager(nm);
        setActionFactory(actionFactory);
        setCriteriaFactory(new CriteriaFactoryImpl());

        //to register the RPC service, as a side-effect
        RuleMetaDataManagerImpl ruleManager = new RuleMetaDataManagerImpl(rpc, new Listener());
        // The rules arrive in name order, and each one is added and activated. An RPCException or
        // RuleException raised here escapes the constructor.
        initRules(ruleManager.getAllRules());
    }

    private CriteriaFactory getCriteriaFactory() {
        return mCriteriaFactory;
    }

    private void setCriteriaFactory(CriteriaFactory criteriaFactory) {
        mCriteriaFactory = criteriaFactory;
    }

    private ActionFactory getActionFactory() {
        return mActionFactory;
    }

    private void setActionFactory(ActionFactory actionFactory) {
        mActionFactory = actionFactory;
    }

    /**
     * Both ruleAdded and ruleModified replace any entry already held for the ID; they differ only
     * in which case logs a warning.
     */
    private class Listener implements RuleMetaDataListener {

        public void ruleAdded(RuleMetaData rule) {
            addRule(rule.getRuleID(), rule);
        }

        public void ruleModified(RuleMetaData rule) {
            updateRule(rule.getRuleID(), rule);
        }

        public void ruleRemoved(RuleID ruleID) {
            removeRule(ruleID);
        }
    }

    private void initRules(RuleMetaData[] rules) {
            for (int i = 0; i < rules.length; ++i) {
                addRule(rules[i].getRuleID(), rules[i]);
            }
    }



    /**
     * The Rule is built before the lock is taken, so the factory work runs outside it. If a second
     * ruleAdded arrives for an ID already in the map, the old listener is replaced rather than
     * registered twice.
     */
    private void addRule(RuleID ruleID, RuleMetaData ruleData) {
        Rule rule = newRule(ruleData);
        synchronized (mRules) {
            Rule oldRule = (Rule) mRules.put(ruleID, rule);
            if (oldRule != null) {
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn(ROXMessageManager.messageAsString(MSG_DUPLICATE_RULE), this);
                }
                reactivateRule(oldRule, rule);
            } else {
                activateRule(rule);
            }
        }
    }

    private Rule newRule(RuleMetaData ruleData) {
        return new Rule(getActionFactory(), getCriteriaFactory(), ruleData);
    }

    /**
     * If the ID is unknown, a warning is logged and the new rule is still activated, so every rule
     * in the map has a listener.
     */
    private void updateRule(RuleID ruleID, RuleMetaData ruleData) {
        Rule newRule = newRule(ruleData);
        synchronized (mRules) {
            Rule oldRule = (Rule) mRules.put(ruleID, newRule);
            if (oldRule != null) {
                reactivateRule(oldRule, newRule);
            } else {
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn(ROXMessageManager.messageAsString(MSG_UNKNOWN_RULE_UPDATE), this);
                }
                activateRule(newRule);
            }
        }
    }

    /**
     * Removing an unknown ID only logs a warning; nothing is deactivated.
     */
    void removeRule(RuleID ruleID) {
        synchronized(mRules) {
            // remove and deactivate the rule
            Rule rule = (Rule) mRules.remove(ruleID);
            if (rule != null) {
                deactivateRule(rule);
            } else if (Logger.isWarnEnabled(this)) {
                Logger.warn(ROXMessageManager.messageAsString(MSG_UNKNOWN_RULE_REMOVAL), this);
            }
        }
    }

    private NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    private void setNotificationManager(NotificationManager notificationManager) {
        mNotificationManager = notificationManager;
    }

    private void activateRule(Rule rule) {
        // The same Rule is passed for both arguments, and that object later identifies the
        // registration in replaceListener and removeListener.
        getNotificationManager().addListener(rule, rule);
    }

    private void reactivateRule(Rule oldRule, Rule newRule) {
        getNotificationManager().replaceListener(oldRule, newRule, newRule);
    }

    private void deactivateRule(Rule rule) {
        getNotificationManager().removeListener(rule);
    }

    // MSG_KEY Duplicate rule id
    private static final String MSG_DUPLICATE_RULE
        = "event.rule.manager.DUPLICATE_RULE";

    // MSG_KEY Unknown rule id in ruleUpdated callback
    private static final String MSG_UNKNOWN_RULE_UPDATE
        = "event.rule.manager.UNKNOWN_RULE_UPDATE";

    // MSG_KEY Unknown rule id in ruleRemoved callback
    private static final String MSG_UNKNOWN_RULE_REMOVAL
        = "event.rule.manager.UNKNOWN_RULE_REMOVAL";

    /**
     * These are assigned once, by the constructor's setters, and are read without locking
     * afterwards.
     */
    private CriteriaFactory mCriteriaFactory;
    private ActionFactory mActionFactory;
    private NotificationManager mNotificationManager;
}
