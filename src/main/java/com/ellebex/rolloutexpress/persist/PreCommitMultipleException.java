package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.message.ROXMessage;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

/**
 Used when multiple PreCommitExceptions are aggregated into
 a single PreCommitException.
 */
public class PreCommitMultipleException extends PreCommitException
{
    /**
     Public constructor taking an array of PreCommitExceptions as well
     as an optional current exception.
     
     @param inPreCommitExceptions the Array of PreCommitExceptions which triggered this one
     @param currentError the exception already being thrown, used as the nested exception; may be null
     */
    public PreCommitMultipleException(PreCommitException[] inPreCommitExceptions, Throwable currentError)
    {
        // The pending exception, if any, becomes the nested cause; the listener errors are kept
        // separately.
        super(new ROXMessage("pm.MULTIPLE_PRE_COMMIT_ERRORS"), currentError);
        
        // The array is stored as given and must not be null, because the overrides below iterate
        // it.
        mNestedExceptions = inPreCommitExceptions;
    }
  
    /**
     Provides access to the exceptions contained withing this instance.
     
     @return Array of PreCommitExceptons associated with this one
     */
    public PreCommitException[] getNestedExceptions()
    {
        return mNestedExceptions;
    }    
    
    /**
     * Example: own "M", nested "A" and "B" gives "M\nA\nB"; null messages are skipped, with no
     * trailing newline.
     */
    public String getMessage(Locale inLocale) 
    {
        String msg = super.getMessage(inLocale);
        StringBuffer sb = new StringBuffer();
        if( msg != null ) sb.append(msg);
        for( int i = 0; i < mNestedExceptions.length; i++ )
        {
            msg = mNestedExceptions[i].getMessage(inLocale);
            if( msg != null )
            {
                sb.append('\n').append(msg);
            }
        }
        
        return sb.toString();        
    }

    /**
     * Own trace first, then each nested trace in array order, for every printStackTrace overload.
     */
    public void printStackTrace(PrintStream ps)
    {
        super.printStackTrace(ps);
        
        for( int i = 0; i < mNestedExceptions.length; i++ )
        {
            mNestedExceptions[i].printStackTrace(ps);
        }
    }
        
    public void printStackTrace(PrintWriter pw)
    {
        super.printStackTrace(pw);
        
        for( int i = 0; i < mNestedExceptions.length; i++ )
        {
            mNestedExceptions[i].printStackTrace(pw);
        }
    }
    
    public void printStackTrace() 
    {
        printStackTrace(System.err);
    }
       
    private PreCommitMultipleException()
    {
    }
    
    private PreCommitException[] mNestedExceptions;    
}
