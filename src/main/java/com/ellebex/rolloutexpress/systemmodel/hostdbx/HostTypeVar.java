package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.Validate;

/**
 * Abstracts representation of a host type variable for the
 * presentation layer, providing access to host type variable data only.
 * <p>
 */
public class HostTypeVar implements Cloneable, RPCSerializable {
    /******************
     * Name
     ******************/
    
    /**
     * The name of this variable.
     * <p>
     */
    private String mName;
    
    /**
     * Returns the variable name
     * <p>
     *
     * @return the variable name
     */
    public String getName() {
        return mName;
    }    
    
    /**
     * Private, so the name is fixed once constructed. HostTypeVarList indexes its variables by
     * name, and that index would go stale if the name changed.
     */
    private void setName(String name) {
        if (name == null) throw new NullPointerException();
        mName = name;
    }

    
    
    
    
    /*******************
     * Default Value
     *******************/
    
    /**
     * The default value for this variable.
     * <p>
     */
    private String mDefaultValue;
    
    
    /**
     * Returns the value of this variable.  Note that the actual
     * value for a host may be different because the host
     * can override the value.
     * <p>
     *
     * @return the value of this variable
     */
    public String getDefaultValue() {
        return mDefaultValue;
    }
    
    
    /**
     * Sets the value of this variable.
     * <p>
     *
     * @param defaultValue the value of this variable
     *
     * @exception NullPointerException if the value is null
     */
    public void setDefaultValue(String defaultValue) {
        if (defaultValue == null) throw new NullPointerException();
        mDefaultValue = defaultValue;
    }
    
    
    /******************
     * Construction
     ******************/
    
    /**
     * Creates a variable with the given name and default value
     * <p>
     *
     * @param varName the name of the variable
     * @param defaultValue the default value for the variable
     *
     * @exception NullPointerException if the name or the default
     * value is null
     */
    public HostTypeVar(String varName, String defaultValue) {
        setName(varName);
        setDefaultValue(defaultValue);
    }
    
    private HostTypeVar() {
    }
    
    
    /************************
     * Cloneable and equals
     ************************/
    
    public Object clone() {
        try {
            // A shallow copy is enough because both fields are immutable Strings.
            return super.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new InternalError();
        }
    }
    
    
    /**
     * returns true if the given object is a <code>HostTypeVar</code>
     * with the same name and default value
     */
    public boolean equals(Object other) {
        if (other == null ||
            !(other instanceof HostTypeVar)) {
            return false;
        } else {
            HostTypeVar otherVar = (HostTypeVar)other;
            // Assumes both fields are non-null, which the public constructor enforces.
            return otherVar.getName().equals(getName()) &&
                otherVar.getDefaultValue().equals(getDefaultValue());
            
        }
    }
    
    
    /**
     * Returns a hashcode based on all fields.
     */
    public int hashCode() {
        // Uses the same two fields as equals, so equal variables have equal hash codes.
        return  getName().hashCode() +
            getDefaultValue().hashCode();
    }
    
    
    /*****************
     * Validation
     *****************/
    
    /**
     * Validates this HostTypeVar instance.
     */
    public void validate()
    throws HostDBException {
        validateName(getName());
        validateDefaultValue(getDefaultValue());
    }
    
    /**
     * Maximum variable name length.
     */
    private static final int MAX_NAME_LEN = 512;
    
    /**
     * Validates the given variable name.
     */
    public static void validateName(String name)
    throws HostDBException {
        // Accepts 1 to 512 characters, starting with a letter or '_' and followed by letters,
        // digits or '_'. For example, "_a1" passes and "1a" or "" fails.
        if (name == null) throw HostDBException.invalidVarName(name);
        int len = name.length();
        if (len < 1 || len > MAX_NAME_LEN) {
            throw HostDBException.invalidVarName(name);
        }
        if (!isValidNameStart(name.charAt(0))) {
            throw HostDBException.invalidVarName(name);
        }
        for (int i = 1; i < len; i++) {
            if (!isValidNameChar(name.charAt(i))) {
                throw HostDBException.invalidVarName(name);
            }
        }
    }
    
    private static boolean isValidNameStart(char ch) {
        // Character.isLetter also accepts non-ASCII letters.
        return Character.isLetter(ch) || ch == '_';
    }
    
    private static boolean isValidNameChar(char ch) {
        return isValidNameStart(ch) || Character.isDigit(ch);
    }
    
    /**
     * Validates the given variable default value.
     */
    public static void validateDefaultValue(String defaultValue)
    throws HostDBException {
        // Default values follow the same rule as object descriptions.
        if (!Validate.isValidObjectDescription(defaultValue)) {
            throw HostDBException.invalidVarDefaultValue(defaultValue);
        }
    }
    
}
