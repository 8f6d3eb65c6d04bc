/*
 * Reports a missing rule, picking a message key by whether the lookup used a name or a RuleID and
 * passing that value to the superclass.
 */
package com.ellebex.rolloutexpress.event.rule;

public class NoSuchRuleException extends RuleException {

private static final String MSG_NO_SUCH_RULE_NAME =
    "event.rule.NO_SUCH_RULE_NAME";

private static final String MSG_NO_SUCH_RULE_ID =
    "event.rule.NO_SUCH_RULE_ID";

    private NoSuchRuleException() {
    }

    public NoSuchRuleException(String ruleName) {
        super(MSG_NO_SUCH_RULE_NAME, ruleName);
    }

    public NoSuchRuleException(RuleID ruleID) {
        super(MSG_NO_SUCH_RULE_ID, ruleID);
    }

}
