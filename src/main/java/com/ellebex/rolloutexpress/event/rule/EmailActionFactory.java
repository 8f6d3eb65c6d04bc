package com.ellebex.rolloutexpress.event.rule;

/**
 * Factory for email actions.  It caches state that is the same for all email
 * actions and puts it into the action when it is constructed.
 */
public class EmailActionFactory implements ActionFactory {

    private String mDefaultMailServerName;
    private String mDefaultSubject;
    private String mDefaultSenderAddress;

    /**
     * These defaults are captured once and shared by every action this factory creates.
     */
    public EmailActionFactory(String inDefaultMailServerName,
                              String inDefaultSubject,
                              String inDefaultSenderAddress) {
        mDefaultMailServerName = inDefaultMailServerName;
        mDefaultSubject = inDefaultSubject;
        mDefaultSenderAddress = inDefaultSenderAddress;
    }

    public Action newAction(ActionMetaData actionMetaData, RuleMetaData ruleMetaData) {
        // Only the recipient varies between actions; it is read from actionMetaData inside the
        // EmailAction constructor.
        return new EmailAction(actionMetaData,
                               mDefaultMailServerName,
                               mDefaultSubject,
                               mDefaultSenderAddress,
                               ruleMetaData);
    }
}
