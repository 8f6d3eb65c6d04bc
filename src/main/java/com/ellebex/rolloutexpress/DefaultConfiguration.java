/*
 * Holds a named default setting with its documentation text and stores every value as a string,
 * whatever type was passed in.
 */
package com.ellebex.rolloutexpress;

public class DefaultConfiguration 
{

    public static final String REQUIRED = "req";

    public DefaultConfiguration(String inName,
                                String inValue,
                                String inDocumentation) 
    {
        mName = inName;
        mValue = inValue;
        mDocumentation = inDocumentation;
    }

    /**
     * int and boolean values are turned into text with String.valueOf, so 8080 becomes "8080" and
     * true becomes "true".
     */
    public DefaultConfiguration(String inName,
                                int inValue,
                                String inDocumentation) 
    {
        mName = inName;
        mValue = String.valueOf(inValue);
        mDocumentation = inDocumentation;
    }

    public DefaultConfiguration(String inName,
                                boolean inValue,
                                String inDocumentation) 
    {
        mName = inName;
        mValue = String.valueOf(inValue);
        mDocumentation = inDocumentation;
    }


    /**
     * These fields are public and not final, so any holder can change them after construction.
     */
    public String mName;
    public String mValue;

    public String mDocumentation;
}
