package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.Validate;

/**
 * A very simple class housing some information about sessionvars,
 * namely a name, a value, and a boolean 'secure' flag.
 *
 */
public class SessionVariable implements RPCSerializable {

    /*-------------------------------------------------------------------------
     * Constructors
     *-----------------------------------------------------------------------*/
    /**
     * Create a new SessionVariable with the supplied parameters.
     * @param name Name of this variable
     * @param value Value of this variable
     * @param secure Whether this value is marked as 'secure' or not
     * @throws UserDBException if any of the provided values is invalid
     */
    public SessionVariable(String name, String value, boolean secure) 
        throws UserDBException {

        // The name is checked first, so when both name and value are invalid the name error is
        // reported. Each setter throws UserDBException.
        setName(name);
        setValue(value);
        setSecure(secure);
    }

    /**
     * @return the name
     */
    public String getName() {
        return mName;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return mValue;
    }

    /**
     * @return the secure flag
     */
    public boolean getSecure() {
        return mSecure;
    }

    /**
     * Construct a SessionVariable for the server side, skipping validation.
     */
    static SessionVariable createNoValidation(String name, String value, boolean secure) {
        // Skips setName and setValue, so data read from the store is taken as is. equals and
        // hashCode call methods on name and value, so they expect both to be non-null.
        SessionVariable var = new SessionVariable();
        var.mName  = name;
        var.mValue = value;
        var.mSecure = secure;
        return var;
    }

    /**
     * Leaves the name null, the value "" and secure true from the field initialisers.
     */
    SessionVariable() {
        // no-arg constructor; nothing is validated
    }

    /**
     * Create a new SessionVariable with the supplied name 
     * @param name Name of this variable
     * @throws UserDBException if the name is invalid
     */
    SessionVariable(String name) throws UserDBException {
        setName(name);
    }

    private void setName(String name) throws UserDBException {
        // A 33-character name fails on length, and "a b" fails because a space is not allowed. The
        // rejected name is carried in the exception.
        if (!isValidVarName(name)) {
            throw new UserDBException("userdb.INVALID_SESSION_VAR_NAME", name);
        }

        mName = name;
    }

    public String toString() {
        return "SessionVariable:" + "Name:" + mName + ":isSecure:" + mSecure;
    }

    private void setValue(String value) throws UserDBException {
        // Value rules come entirely from Validate.isValidObjectDescription, and the rejected value
        // is carried in the exception.
        if (!Validate.isValidObjectDescription(value)) {
            throw new UserDBException("userdb.INVALID_SESSION_VAR_VALUE", value);
        }
        mValue = value;
    }

    private void setSecure(boolean secure) {
        mSecure = secure;
    }


    /**
     * Override the equals method
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SessionVariable))
            return false;

        SessionVariable var = (SessionVariable) obj;
        // Secure is compared here but left out of hashCode. Equal objects still hash alike,
        // because the hash uses only name and value.
        return getName().equals(var.getName()) &&
            getValue().equals(var.getValue()) &&
            getSecure() == var.getSecure();
    }

    /**
     * Override the hashcode method
     */
    public int hashCode() {
        return getName().hashCode() ^ getValue().hashCode();
    }


    /*-------------------------------------------------------------------------
     * Public Static Member Functions
     *-----------------------------------------------------------------------*/
    /**
     * Returns whether or not the provided string is a valid sessionvar name.
     * Allowed chars are letters, digits and [-_.]; the length must be
     * between 1 and 32.
     * @param inName the string in question
     * @return true if allowed; false otherwise
     */
    public static boolean isValidVarName(String inName){
        // check for null
        if (inName == null)
            return false;

        // size correctness;
        if (inName.length() == 0 || inName.length() > 32) {
            // The length is counted in chars: 1 to 32 is accepted, while 0 or 33 and more is
            // rejected.
            return false;
        }

        // first char must be accepted by Validate
        if (!Validate.isValidFirstCharForName(inName.charAt(0))) {
            return false;
        }

        // i.e. for all chars allowed into the string
        if (!hasValidNameChars(inName))
            return false;

        return true;
    }

    /*-------------------------------------------------------------------------
     * Private Static Member Functions
     *-----------------------------------------------------------------------*/
    /**
     * Determine if a string is comprised of valid characters: letters,
     * digits and [-_.].
     * @param inString the string to check
     * @return true if allowed; false otherwise
     */
    private static boolean hasValidNameChars(String inString){
        if (inString == null)
            return false;

        // Besides letters and digits, only hyphen, underscore and period are allowed.
        final String validchars = "-_.";
        // Character.isLetter and isDigit accept Unicode letters and digits, so a name like "café"
        // passes this loop.
        for (int i=0;i<inString.length();i++){
            char ch = inString.charAt(i);
            // letters and digits are checked with Character methods,
            // not numerical ranges
            if (Character.isDigit(ch) || Character.isLetter(ch))
                continue;    // all of them are allowed
            // Any other char, including a space, rejects the whole string.
            if ( validchars.indexOf(ch) == -1)
                return false;
        }
        return true;
    }

    /*-------------------------------------------------------------------------
     * Members
     *-----------------------------------------------------------------------*/
    private String  mName;
    private String  mValue = "";
    /**
     * Secure is on by default, and these defaults apply only when the setters or
     * createNoValidation do not overwrite them.
     */
    private boolean mSecure = true;
}
