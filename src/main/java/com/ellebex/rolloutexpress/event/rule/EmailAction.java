package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.mail.Email;

/**
 * Action for sending an email, implemented with Email.java.
 */
public class EmailAction implements Action {

    private String mEmailAddress;
    private String mMailServerName;
    private String mSubject;
    private String mSenderAddress;

private static final String MSG_EMAIL_FAILED = "event.rule.action.EMAIL_FAILED";

    // Constructors //

    public EmailAction(ActionMetaData actionMetaData,
                       String inMailServerName,
                       String inSubject,
                       String inSenderAddress,
                       RuleMetaData ruleMetaData) {
        // The guard skips building the concatenated debug string when debug logging is off. Only
        // the recipient comes from the action metadata; server, subject and sender are passed in.
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("EmailAction to " + inMailServerName + " about " + inSubject + " from " + inSenderAddress, this);
        }

        setEmailAddress(actionMetaData.getEmailAddress());
        setMailServerName(inMailServerName);
        setSubject(inSubject);
        setSenderAddress(inSenderAddress);
    }

    /**
     * All four fields stay null until their setters are called.
     */
    public EmailAction() {
    }

    // Accessors //

    /**
     * Where to send the email to.
     */
    public String getEmailAddress() {
        return mEmailAddress;
    }
    public void setEmailAddress(String inEmailAddress) {
        mEmailAddress = inEmailAddress;
    }

    public String getMailServerName() {
        return mMailServerName;
    }
    public void setMailServerName(String inMailServerName) {
        mMailServerName = inMailServerName;
    }

    public String getSubject() {
        return mSubject;
    }
    public void setSubject(String inSubject) {
        mSubject = inSubject;
    }

    public String getSenderAddress() {
        return mSenderAddress;
    }
    public void setSenderAddress(String inSenderAddress) {
        mSenderAddress = inSenderAddress;
    }

    /**
     * Overrideable method that generates the body that will be used in the
     * email message.
     *
     * @param anEvent The event that has triggered the email action.  Could be useful
     *                for body contents.
     */
    protected String getBody(ROXEvent anEvent) {
        // Subclasses may override this to build a different body; by default the event supplies
        // its own email content.
        return anEvent.getEmailContent();
    }

    /**
     * Create an email message and send it to this.getEmailAddress().
     */
    public void eventHappened(ROXEvent anEvent) {
        Email message = new Email();
        message.setMailServer(getMailServerName());
        message.setTo(getEmailAddress());
        message.setSubject(getSubject());
        message.setFrom(getSenderAddress());
        // The body is built for each event, while the other fields are fixed for the lifetime of
        // the action.
        message.setBody(getBody(anEvent));
        try {
            // A send failure is logged as a warning, with the event as the message argument, and
            // is not rethrown, so the caller carries on. Errors are not caught.
            message.send();
        } catch (Exception e) {
            if (Logger.isWarnEnabled(this)) {
                String msg = ROXMessageManager.messageAsString(MSG_EMAIL_FAILED, new Object[]{anEvent});
                Logger.warn(msg, e, this);
            }
        }
    }
}
