/*
 * Read-only rule action description, returned in arrays by RuleMetaData.getActions.
 */
package com.sun.n1.sps.model.rule;

public interface ActionMetaData {
    String getActionType();
    String getEmailAddress();
}
