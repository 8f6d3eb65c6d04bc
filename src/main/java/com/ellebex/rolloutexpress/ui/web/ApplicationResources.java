/*
 * Gives static access to one Struts MessageResources bundle named
 * "com.ellebex.rolloutexpress.ui.web.ApplicationResources", created when the class is initialized
 * and shared by every caller. Each getMessage overload looks up a key and fills its placeholders,
 * in order, from zero to nine arguments. Up to four arguments go to the matching MessageResources
 * overload; from five on they are packed into an Object array.
 */
package com.ellebex.rolloutexpress.ui.web;

import org.apache.struts.util.MessageResources;

public class ApplicationResources {
    
    /**
     * Protected and not final, so subclasses and package classes can reach or replace it; every
     * overload reads it at call time.
     */
    protected static MessageResources mMessages =
        MessageResources.getMessageResources(
            "com.ellebex.rolloutexpress.ui.web.ApplicationResources");
    
    public static MessageResources getMessageResources() { 
        return mMessages; 
    }
    
    public static String getMessage(String message) {
        return mMessages.getMessage(message);    
    }
    
    public static String getMessage(String message, Object arg0) {   
        return mMessages.getMessage(message, arg0);
    }
    
    public static String getMessage(String message, Object arg0, Object arg1){  
        return mMessages.getMessage(message, arg0, arg1);    
    }
    
    public static String getMessage(
        String message,
        Object arg0,
        Object arg1,
        Object arg2)
    {  
        return mMessages.getMessage(message, arg0, arg1, arg2);
    }
    
    public static String getMessage(
        String message,
        Object arg0,
        Object arg1,
        Object arg2,
        Object arg3)
    {  
        return mMessages.getMessage(message, arg0, arg1, arg2, arg3);
    }
    
    public static String getMessage(
        String message,
        Object arg0,
        Object arg1,
        Object arg2,
        Object arg3,
        Object arg4)
    {  
        // From five arguments on, the values go into an array in call order, so arg0 fills
        // placeholder {0} and arg4 fills {4}; the array form takes any count, which is why every
        // larger overload follows this pattern.
        Object[] args =  { arg0, arg1, arg2, arg3, arg4 };
        return mMessages.getMessage(message, args);
    }
    
    public static String getMessage(
        String message,
        Object arg0,
        Object arg1,
        Object arg2,
        Object arg3,
        Object arg4,
        Object arg5)
    {  
        Object[] args =  { arg0, arg1, arg2, arg3, arg4, arg5 };
        return mMessages.getMessage(message, args);
    }
    
    public static String getMessage(
        String message,
        Object arg0,
        Object arg1,
        Object arg2,
        Object arg3,
        Object arg4,
        Object arg5,
        Object arg6)
    {  
        Object[] args =  { arg0, arg1, arg2, arg3, arg4, arg5, arg6 };
        return mMessages.getMessage(message, args);
    }
    
    public static String getMessage(
        String message,
        Object arg0,
        Object arg1,
        Object arg2,
        Object arg3,
        Object arg4,
        Object arg5,
        Object arg6,
        Object arg7)
    {  
        Object[] args =  { arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7 };
        return mMessages.getMessage(message, args);
    }
    
    public static String getMessage(
        String message,
        Object arg0,
        Object arg1,
        Object arg2,
        Object arg3,
        Object arg4,
        Object arg5,
        Object arg6,
        Object arg7,
        Object arg8)
    {  
        Object[] args =  { arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8 };
        return mMessages.getMessage(message, args);
    }
}
