package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.message.ROXMessage;

import java.util.Locale;

/**
 * Exception generated for pre-condition checks. Like IllegalArgumentException
 * it is non-recoverable, but unlike a vanilla IAE, it provides info to the 
 * user.
 */

public class HostDBIllegalArgError
        extends IllegalArgumentException 
        implements Messages {

    /**
     * Holds the whole message so the text can be rendered per locale. The superclass message stays
     * unset, because the constructor never passes one to super.
     */
    private ROXMessage mROXMessage;
    
    // use factory methods
    private HostDBIllegalArgError(ROXMessage message) {
        mROXMessage = message;
    }

    /**
     * ROXMessage for this exception. This is useful when an exception
     * is rethrown where this ROXMessage is used to create another
     * exception.
     */
    public ROXMessage getROXMessage() {
        return mROXMessage;
    }

    /**
     * Get the message type.
     */
    public int getMessageType() {
        return getROXMessage().getMessageType();
    }

    public String getMessage() {
        // Delegates with a null locale. The text is always built from mROXMessage.
        return getMessage(null);
    }

    public String getMessage(Locale locale) {
        return getROXMessage().getMessageString(locale);
    }

    /**
     * These errors are unchecked and need no throws clause. They signal caller mistakes, such as a
     * duplicate or unknown variable name.
     */
    static HostDBIllegalArgError duplicateVarName(String name) {
        return newValidationError("hostdb.DUPLICATE_VAR_NAME", name);
    }
    
    static HostDBIllegalArgError noSuchVarName(String variableName) {
        return newValidationError("hostdb.UNKNOWN_VAR_NAME", variableName);
    }
    
    static HostDBIllegalArgError invalidAppInstanceHostID() {
        return newValidationError("hostdb.INVALID_APP_HOSTID");
    }

    static HostDBIllegalArgError cannotAddMSAppInstance() {
        return newValidationError("hostdb.CANNOT_ADD_MS");
    }

    static HostDBIllegalArgError cannotRemoveMSAppInstance() {
        return newValidationError("hostdb.CANNOT_REMOVE_MS");
    }
    
    // --- private error & static factory methods

    private static HostDBIllegalArgError newValidationError(String code) {
        return newValidationError(code, new Object[0]);
    }

    private static HostDBIllegalArgError newValidationError(String code,
                                                            Object arg) {
        return newValidationError(code, new Object[] { arg });
    }
    
    private static HostDBIllegalArgError newValidationError(String code,
                                                            Object[] args) {
        ROXMessage msg;
        msg = new ROXMessage(code, args, ROXMessage.VALIDATION_ERROR);

        return new HostDBIllegalArgError(msg);
    }
}
