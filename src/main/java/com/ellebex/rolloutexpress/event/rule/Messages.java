/*
 * Defines shared message constants for event rules: a validation error for duplicate rule names
 * and a criteria description.
 */
package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.message.ROXMessage;

/******************************************************************************
 * Message class for event rule system
 *
 */
public interface Messages {
    ROXMessage MSG_UNIQUE_RULENAME_ERROR =
        new ROXMessage("event.rule.UNIQUE_RULENAME_ERROR",
                       ROXMessage.VALIDATION_ERROR);

    ROXMessage MSG_CRITERIA_DESC =
        new ROXMessage("event.rule.criteria.RULE_DESC");
}
