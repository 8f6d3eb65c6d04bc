package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.util.Validate;

/**
 * Contains meta-data information for in Rules subsystem object.
 *
 */
public class RuleMetaData extends MetaDataBase {

    public RuleID getRuleID() {
        return mRuleID;
    }

    public void setRuleID(RuleID ruleID) {
        mRuleID = ruleID;
    }

    public int getUpdateCount() {
        return mUpdateCount;
    }

    public void setUpdateCount(int updateCount) {
        mUpdateCount = updateCount;
    }


    public boolean isActive() {
        return mIsActive;
    }

    public void setIsActive(boolean isActive) {
        mIsActive = isActive;
    }


    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }


    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Shared zero-length arrays let the getters never return null, so callers can loop without
     * checks. Sharing is harmless because an empty array has no elements to change.
     */
    private static final CriteriaMetaData[] EMPTY_CRITERIA = new CriteriaMetaData[0];

    /**
     * A stored array is returned as is, so changes a caller makes to its elements reach this
     * object.
     */
    public CriteriaMetaData[] getCriteria() {
        if (mCriteria == null) {
            return EMPTY_CRITERIA;
        }
        return mCriteria;
    }

    public void setCriteria(CriteriaMetaData[] criteria) {
        mCriteria = criteria;
    }


    private static final ActionMetaData[] EMPTY_ACTIONS = new ActionMetaData[0];

    public ActionMetaData[] getActions() {
        if (mActions == null) {
            return EMPTY_ACTIONS;
        }
        return mActions;
    }

    public void setActions(ActionMetaData[] actions) {
        mActions = actions;
    }


    /**
     * Validate all properties
     * @throws RuleException Properties not valid
     */
    public void validate() throws RuleException {
        // The name is always checked and must pass isValidObjectName with the limit 32. The
        // description is optional: null skips its check.
        if (!Validate.isValidObjectName(getName(),
                                        Validate.MAX_SHORT_NAME_LENGTH)) {
            throw new RuleException(MSG_INVALID_NAME);
        }
        String desc = getDescription();
        if (desc != null
            && !Validate.isValidObjectDescription(desc)) {
            throw new RuleException(MSG_INVALID_DESCRIPTION);
        }
        // Validation stops at the first failing criterion or action, and that element's
        // RuleException propagates unchanged.
        CriteriaMetaData[] criteria = getCriteria();
        for (int i = 0; i < criteria.length; ++i) {
            criteria[i].validate();
        }
        ActionMetaData[] actions = getActions();
        for (int i = 0; i < actions.length; ++i) {
            actions[i].validate();
        }
    }

    /**
     * Compare all values for this class
     */
    public boolean equals(Object other, boolean ignoreID) {
        // With ignoreID set, the rule ID and update count are skipped here, and the flag is passed
        // on to the action and criteria comparisons. The update count is compared only together
        // with the ID.
        if (other == null || !(other instanceof RuleMetaData)) {
            return false;
        }
        RuleMetaData otherRule = (RuleMetaData)other;
        return
            (ignoreID ||
             ( equals(getRuleID(), otherRule.getRuleID())
               && getUpdateCount() == otherRule.getUpdateCount() ))
            && equals(getName(), otherRule.getName())
            && equals(getDescription(), otherRule.getDescription())
            && isActive() == otherRule.isActive()
            && equals(getActions(), otherRule.getActions(), ignoreID)
            && equals(getCriteria(), otherRule.getCriteria(), ignoreID);
    }

    /**
     * Compute a hashcode for this object based on all members
     */
    public int hashCode() {
        // The update count is left out, so rules differing only in update count hash alike. The
        // rule ID is included.
        return
            hashCode(getRuleID())
            + hashCode(getName())
            + hashCode(getDescription())
            + hashCode(isActive())
            + hashCode(getActions())
            + hashCode(getCriteria());
    }

    /**
     * Write the contents of this object, all member data
     * to buf as though it is part of another object.  
     * Extend as needed to print additional properties.
     *
     * @param buf  Buffer to write output to.
     * @param prefix  Prefix to be added to each line.
     */
    public void toStringBuffer(StringBuffer buf, String prefix) {
        // With prefix "" the output starts "RuleMetaData{\n  ruleID=...\n". Nested actions and
        // criteria are indented by two more spaces. The update count is not written.
        buf.append(prefix);
        buf.append("RuleMetaData{\n");
        String newPrefix = prefix + "  ";
        buf.append(newPrefix);
        buf.append("ruleID=");
        buf.append(getRuleID());
        buf.append("\n");
        buf.append(newPrefix);
        buf.append("name=");
        buf.append(getName());
        buf.append("\n");
        buf.append(newPrefix);
        buf.append("description=");
        buf.append(getDescription());
        buf.append("\n");
        buf.append(newPrefix);
        buf.append("isActive=");
        buf.append(isActive());
        buf.append("\n");

        toStringBuffer(getActions(), "actions=", buf, newPrefix);
        toStringBuffer(getCriteria(), "criteria=", buf, newPrefix);

        buf.append(prefix);
        buf.append("}\n");
    }

    // The ruleID for this rule
    private RuleID mRuleID;

    // The update count of this rule
    private int mUpdateCount;

    // Indicates whether the rule is active or not
    private boolean mIsActive;

    // The name of the rule
    private String mName;

    // The description of the rule.
    private String mDescription;

    // the criteria associated with this rule
    private CriteriaMetaData[] mCriteria;

    // the actions associated with this rule
    private ActionMetaData[] mActions;

    // MSG_KEY invalid name
    private static final String MSG_INVALID_NAME
        = "event.rule.INVALID_NAME";

    // MSG_KEY invalid description
    private static final String MSG_INVALID_DESCRIPTION
        = "event.rule.INVALID_DESCRIPTION";
}
