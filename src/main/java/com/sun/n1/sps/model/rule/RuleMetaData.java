package com.sun.n1.sps.model.rule;

/**
 * One rule: its criteria, and the actions applied on a match.
 */
public interface RuleMetaData {
    RuleID getRuleID();
    String getName();
    String getDescription();
    boolean isActive();         // enabled/disabled

    CriteriaMetaData[] getCriteria();         // if all match apply action
    ActionMetaData[] getActions();          // rule.action[] set upon match

}
