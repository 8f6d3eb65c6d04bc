package com.ellebex.util.string;

import com.ellebex.util.ObjectUtil;

/**
 * Provides a simple wrapper for a String object that includes a field
 * that flags whether this field is case sensitive or not.  This is
 * useful when handling strings that may vary between OS's, such as file paths.
 *
 */
public class CaseString {
           
    /**
     * Construct the case string value from a string and a upcase flag.
     *
     * @param value   the string of text
     * @param upcase  set to true if value should be upcased
     */
    public CaseString(String value, boolean upcase) {
        mValue = value;
        mUpcase = upcase;
        if (mValue == null) {
            mNormalizedValue = null;
        } else if (mUpcase) {
            mNormalizedValue = mValue.toUpperCase();
        } else {
            mNormalizedValue = mValue;
        }
    }
    
    public String getValue() {
        return mValue;
    }
    
    public boolean getUpcase() {
        return mUpcase;
    }
    
    public String getNormalizedValue() {
        return mNormalizedValue;
    }
    
    /**
     * Create an array of <code>CaseString</code> objects out of an array
     * of <code>String</code>.  A null <code>String</code> array results
     * in a null <code>CaseString</code> array.
     *
     * @param array  the <code>String</code> array to transform into 
     *               a <code>CaseString</code> array
     * @param upcase <code>true</code> to upcase the result, false otherwise
     * @return the <code>CaseString</code> array, or null if input array is null
     */
    public static CaseString[] toCaseArray(String[] array, boolean upcase) {
        if (array == null) {
            return null;
        }
    
        CaseString[] result = new CaseString[array.length];
        for (int ii = 0; ii < array.length; ++ii) {
            result[ii] = new CaseString(array[ii], upcase);
        }
        return result;
    }
    
    /**
     * Create an array of <code>String</code> objects out of an array
     * of <code>CaseString</code>.  A null <code>CaseString</code> array
     * results in a null <code>String</code> array.
     *
     * @param array  the <code>CaseString</code> array to transform into
     *               a <code>String</code> array
     * @return the <code>String</code> array, or null if input array is null
     */
    public static String[] toStringArray(CaseString[] array) {
        if (array == null) {
            return null;
        }
    
        String[] result = new String[array.length];
        for (int ii = 0; ii < array.length; ++ii) {
            result[ii] = array[ii].getNormalizedValue();
        }
        return result;
    }
    
    public boolean equals(Object o) {
        if (this == o) return true;
        
        if ((o == null) || !getClass().equals(o.getClass())) {
            return false;
        }
        
        return ObjectUtil.equals(getNormalizedValue(), 
            ((CaseString) o).getNormalizedValue());
    }
    
    public int hashCode() {
        return ObjectUtil.hashCode(getNormalizedValue());
    }
    
    /**
     * Formats the value as a string.
     *
     * @return the string
     */
    public String toString() {
        return getValue();
    }
    
    private String  mValue;
    private String  mNormalizedValue;
    private boolean mUpcase;
}
