package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.message.Severity;
import com.ellebex.util.string.Replace;

import java.util.Comparator;

/**
* This class represents all errors which are sent to the browser from the
* server.
*
* <p>The message is HTML-escaped, newlines become <code>&lt;br&gt;</code>,
* and the text is split into a header and a body at the first
* <code>MINOR_ERROR_DELIMITER</code>.</p>
*/
public class UIError {
    //Delimiter used to separate the header from the body of a minor error
    public static final String MINOR_ERROR_DELIMITER = "|";

    //The default severity to be used
    public static final Severity DEFAULT_SEVERITY = Severity.ERROR;

    //Member data for UIError.
    private String mMessageHeader = "";
    private String mMessageBody = "";
    private Severity mSeverity = DEFAULT_SEVERITY;

    /**
    * Constructs an empty UIError object
    */
    public UIError() {
        setMessageHeader(""); //The header to display
        setMessageBody(""); //The body of the message
        setSeverity(DEFAULT_SEVERITY);
    }

    /**
    * Creates a newly formatted UI error.
    * @param inMessage Message to display.
    * @param inSeverity Severity of the message.
    */
    public UIError(String inMessage, Severity inSeverity) {
        String header = "";//The header to display
        String body = ""; //The body of the message

        // A null message still yields an error, with a placeholder header and an empty body,
        // instead of failing.
        if (inMessage == null) {
            header = "(message missing)";
        } else {
            //Convert the proper characters contained in the message to HTML
            String message = Replace.replace(Util.escapeHTML(inMessage), '\n', "<br>");

            // Only the first delimiter splits the text, so "a|b|c" gives header "a" and body
            // "b|c". The search runs on the escaped text, so it only finds "|" if escaping leaves
            // that character unchanged.
            int index = message.indexOf(MINOR_ERROR_DELIMITER);
            if (index != -1) {
                header = message.substring(0, index);
                body = message.substring(index + 1);
            } else {
                header = message;
            }
        }
        setMessageHeader(header);
        setMessageBody(body);
        // A null severity leaves DEFAULT_SEVERITY in place.
        setSeverity(inSeverity);
    }

    //Comparator used to sort the errors by Severity
    public static final Comparator SEVERITY_ORDER = new Comparator() {
        // Any element that is not a UIError fails the cast with ClassCastException.
        public int compare(Object o1, Object o2) {
            UIError uie1 = (UIError) o1;
            UIError uie2 = (UIError) o2;

            //Intentionally sorting in reverse order (most severe first).
            return uie2.getSeverity().compareTo(uie1.getSeverity());
        }
    };

    /**
    * Gets the header of the actual message.
    * @return a <code>String</code> that contains the header message.
    */
    public String getMessageHeader() {
        return mMessageHeader;
    }

    /**
    * Gets the body of the message.
    * @return a <code>String</code> that contains the message body.
    */
    public String getMessageBody() {
        return mMessageBody;
    }

    /**
     * Gets the severity of the message.
     * @return a <code>Severity</code> that is the severity of the message.
     */
    public Severity getSeverity() {
        return mSeverity;
    }

    /**
    * Sets the header of the message.
    * @param inMessageHeader a <code>String</code> that is the message header.
    */
    private void setMessageHeader(String inMessageHeader) {
        mMessageHeader = inMessageHeader;
    }

    /**
    * Sets the body of the message.
    * @param inMessageBody a <code>String</code> that is the message body.
    */
    private void setMessageBody(String inMessageBody) {
        mMessageBody = inMessageBody;
    }


    /**
    * Sets the severity of the message.  Cannot be set to <code>null</code>.
    * @param inSeverity a Severity enumeration.
    */
    private void setSeverity(Severity inSeverity) {
        // Null is ignored, so getSeverity never returns null.
        if (inSeverity != null) {
            mSeverity = inSeverity;
        }
    }
}
