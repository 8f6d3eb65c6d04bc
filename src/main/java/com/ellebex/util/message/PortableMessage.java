package com.ellebex.util.message;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

import java.util.Date;

/**
 * Description: A message that is portable between JVMs.  It carries the message key
 * and its encoded arguments so that the receiving side can render it in its own locale.
 *
 *
 * @see com.ellebex.util.message.MessageManager
 */

public class PortableMessage
    implements RPCSerializable {
    /**
     * key to the token in the localized resource bundle
     */
    private String            mTokenKey;
    /**
     * array of standard strings to add to the format message
     */
    private String[]          mArguments;
    /**
     * Parallel to mArguments: entry i says how to decode mArguments[i]. Both arrays are always
     * assigned together with the same length.
     */
    private int[] mArgumentTypes;
    
    /**
     * These codes travel with the message, so both JVMs must agree on their values.
     */
    private static final int STRING = 0;
    private static final int DATE = 1;
    private static final int NUMBER = 2;
    
    
    /**
     * An way to retrieve messages from the resource bundle.  It supports the canonical form,
     * you can pass any Object as an argument for the formatting
     *
     * @param   inTokenKey      key to the token in the resource bundle
     * @param   inArguments    MessageFormat style nonlocalized arguments
     */
    protected PortableMessage(String inTokenKey, Object[] inArguments) {
        
        // Only null is rejected; an empty key is accepted and later renders as "".
        if(null == inTokenKey)
            throw new NullPointerException("Token name cannot be null");
        
        
        mTokenKey = inTokenKey;
        
        if (null != inArguments)
            encodeArguments(inArguments);
    }
    
    /**
     * Same as other constructor, but with no arguments (null)
     */
    protected PortableMessage(String inTokenKey) {
        this(inTokenKey, (Object[])null);
    }
    
    /**
     * For serializing
     */
    protected PortableMessage() {}
    
    protected Object[] decodeArguments() {
        // Returns null unless both arrays exist with equal length, so a message without arguments
        // skips MessageFormat.
        if(null != mArguments && null != mArgumentTypes && mArguments.length == mArgumentTypes.length) {
            Object[] decodedArguments = new Object[mArguments.length];
            for(int i = 0;i < mArguments.length;i++) {
                switch(mArgumentTypes[i]) {
                    case DATE:
                        // The value is milliseconds since the epoch as text, e.g. "0" decodes to
                        // the epoch itself.
                        decodedArguments[i] = new Date(Long.valueOf(mArguments[i]).longValue());
                        break;
                    case NUMBER:
                        // Every Number comes back as a Double. An Integer 3 travels as "3.0", and
                        // long values above 2^53 lose precision.
                        decodedArguments[i] = Double.valueOf(mArguments[i]);
                        break;
                    default: // STRING
                        decodedArguments[i] = mArguments[i];
                        break;
                }
            }
            
            return decodedArguments;
        } else
            return null;
    }
    
    protected void encodeArguments(Object[] inArguments) {
        if(null == inArguments) {
            mArguments = null;
            mArgumentTypes = null;
        } else {
            mArguments = new String[inArguments.length];
            mArgumentTypes = new int[inArguments.length];
            for(int i = 0;i < inArguments.length;i++){
                if(inArguments[i] instanceof Date) {
                    mArgumentTypes[i] = DATE;
                    
                    mArguments[i] = Long.toString(((Date)inArguments[i]).getTime());
                } else if(inArguments[i] instanceof Number) {
                    mArgumentTypes[i] = NUMBER;
                    
                    mArguments[i] = Double.toString(((Number)inArguments[i]).doubleValue());
                } else {
                    mArgumentTypes[i] = STRING;
                    
                    Object arg = inArguments[i];
                    // A null argument stays null rather than becoming the text "null".
                    mArguments[i] = arg == null ? null : arg.toString();
                }
            }
        }
    }
    
    public Object[] getArguments() {
        return decodeArguments();
    }
    
    public String getKey() {
        return mTokenKey;
    }
    
}
