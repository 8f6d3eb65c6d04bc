package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.persist.ConstraintViolationException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectNotRetrievedQueryException;

import java.util.HashMap;

/**
 * Implements the interface to the Rule Subsystem
 *
 */
public class RuleMetaDataManagerImpl
    implements RuleMetaDataManager, Messages {

    /**
     * The listener must be non-null, because saveRule and deleteRule call it without checking.
     */
    public RuleMetaDataManagerImpl(RPCManager rpc, RuleMetaDataListener listener)
        throws RPCException {
        rpc.registerService(RuleMetaDataManager.class, this);
        setListener(listener);
    }

    private RuleMetaDataListener getListener() {
        return mListener;
    }

    private void setListener(RuleMetaDataListener listener) {
        mListener = listener;
    }

    /**
     * @param ruleID  The rule to retrieve.
     *
     * @throws NoSuchRuleException  No such rule exists.
     * @throws RuleException  Internal failure in the Rules subsystem.
     */
    public RuleMetaData retrieveRule(RuleID ruleID)
        throws RuleException {
        // A null ID is reported as a missing rule rather than as an internal failure.
        if (null == ruleID) {
            throw new NoSuchRuleException(ruleID);
        }
        PersistentRuleMetaData rule = new PersistentRuleMetaData(ruleID);
        try {
            rule.retrieve();
        } catch (ObjectNotRetrievedQueryException e) {
            throw new NoSuchRuleException(ruleID);
        } catch (PersistenceManagerException e) {
            throw new RuleException(MSG_RETRIEVE_RULE_ERROR, e);
        }
 
        return rule.toRPCSerializable();
    }


    public RuleMetaData retrieveRuleByName(String ruleName) throws RuleException {
        if (null == ruleName) {
            throw new NoSuchRuleException(ruleName);
        }
        PersistentRuleMetaDataTable t = PersistentRuleMetaDataTable.DEFAULT;
        // Only the first row is returned. Duplicate names are refused on save through the
        // unique-name error mapping.
        Select query = t.select(PersistentRuleMetaDataTable.where(PersistentRuleMetaDataTable.equals(t.Name, ruleName)));
        RuleMetaData[] results = executeQuery(query);
        if (0 == results.length) {
            throw new NoSuchRuleException(ruleName);
        }
        return results[0];
    }


    public RuleID saveRule(RuleMetaData rule)
        throws RuleException {
        // validate the rule that we have been given.
        rule.validate();

        PersistentRuleMetaData pRule = new PersistentRuleMetaData(rule);
        // This must be decided before save, because save fills in the ID.
        boolean isNew = rule.getRuleID() == null;
        try {
            // save, the ID is populated by this step
            synchronized(this) {
                pRule.save();
                if (isNew) {
                    getListener().ruleAdded(rule);
                } else {
                    getListener().ruleModified(rule);
                }
            }
        } catch (ConstraintViolationException e) {
            // The violated constraint's name picks the message. Any other constraint gives the
            // generic save error.
            ROXMessage msg = (ROXMessage) MESSAGE_MAP.get(e.getConstraintName());
            if (msg != null) {
                throw new RuleException(msg, e, EllebexException.WRAPPING_MODE_OVERRIDE);
            } else {
                throw new RuleException(MSG_SAVE_RULE_ERROR, e);
            }
        } catch (PersistenceManagerException e) {
            throw new RuleException(MSG_SAVE_RULE_ERROR, e);
        }

        // return the ruleID
        return pRule.getRuleID();
    }

    /**
     * The keys are the names of violated constraints.
     */
    private static HashMap initMessageMap() {
        HashMap map = new HashMap();

        map.put("rox_rule_c_name_key", MSG_UNIQUE_RULENAME_ERROR);
        return map;
    }

    /**
     * @throws NoSuchRuleException  No such rule exists.
     */
    public void deleteRule(RuleID ruleID)
        throws RuleException {
        // The rule is retrieved first, so a missing or null ID throws NoSuchRuleException before
        // any delete is attempted.
        PersistentRuleMetaData rule = 
            new PersistentRuleMetaData(retrieveRule(ruleID));

        try{
            synchronized(this) {
                rule.delete();
                getListener().ruleRemoved(ruleID);
            }
        } catch(PersistenceManagerException e) {
            throw new RuleException(MSG_DELETE_RULE_ERROR, e);
        }

    }

    /**
     * Obtain meta information for all rules in the system, in
     * alphabetical order.
     */
    public RuleMetaData[] getAllRules()
        throws RuleException {

        PersistentRuleMetaDataTable t = PersistentRuleMetaDataTable.DEFAULT;
        // A null where clause selects every row, ordered by name ascending through dictOrderAsc.
        return executeQuery(t.select(t.allColumns(), null,
                                                PersistentRuleMetaDataTable.dictOrderAsc(t.Name)));
    }

    /**
     * Obtain meta information from Rule objects, where the
     * meta information can be retrieved from each Rule object.
     * Note that the order that the meta information is returned
     * is related to the order of the query results.
     */
    private RuleMetaData[] executeQuery(Select query) throws RuleException {
        Object[] pResults;
        try {
            PersistentRuleMetaDataTable t = PersistentRuleMetaDataTable.DEFAULT;
            pResults = PersistentRuleMetaDataTable.executeMultiResult(query, t);

            // now convert the PersistentRuleMetaData objects to
            // RuleMetaData
            final int size = pResults.length;
            RuleMetaData[] results = new RuleMetaData[size];
            for (int i = 0; i < size; i++) {
                PersistentRuleMetaData rule =
                    (PersistentRuleMetaData)pResults[i];
                // Criteria hosts are loaded for each row before conversion. retrieveRule does not
                // make this call, so single and bulk retrievals convert objects loaded
                // differently.
                rule.retrieveCriteriaHosts();
                results[i] = rule.toRPCSerializable();
            }
            return results;
        } catch (PersistenceManagerException e) {
            throw new RuleException(MSG_RETRIEVE_RULES_ERROR, e);
        }
    }

    private RuleMetaDataListener mListener;
    // MSG_KEY Error retrieving rule info
    private static final String MSG_RETRIEVE_RULE_ERROR
        = "event.rule.RETRIEVE_RULE_ERROR";

    // MSG_KEY Error saving rule
    private static final String MSG_SAVE_RULE_ERROR
        = "event.rule.SAVE_RULE_ERROR";

    // MSG_KEY Error deleting rule
    private static final String MSG_DELETE_RULE_ERROR
        = "event.rule.DELETE_RULE_ERROR";

    // MSG_KEY Error retrieving all rules
    private static final String MSG_RETRIEVE_RULES_ERROR
        = "event.rule.RETRIEVE_RULES_ERROR";

    /**
     * This is built once when the class loads. Its message value is a constant, so field order
     * does not matter.
     */
    private static final HashMap MESSAGE_MAP = initMessageMap();
}
