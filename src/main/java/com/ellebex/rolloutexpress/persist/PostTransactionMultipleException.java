package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.message.ROXMessage;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

/**
 Used when multiple PostTransactionExceptions are aggregated into
 a single <a href="PostTransactionException">PostTransactionException</a>.
 */
public class PostTransactionMultipleException extends PostTransactionException
{
    /**
     Public constructor taking an array of PostTransactionExceptions as well
     as an optional current exception.
     
     @param isTxnCommitted true if the transaction is committed
     @param inPostTransactionExceptions the Array of PostTransactionExceptions which triggered this one
     @param currentException the exception already being thrown, used as the nested exception; may be null
     */
    public PostTransactionMultipleException(boolean isTxnCommitted, PostTransactionException[] inPostTransactionExceptions, Throwable currentException)
    {
        // The pending exception, if any, becomes the nested cause; the listener errors are kept
        // separately in mNestedExceptions.
        super(new ROXMessage("pm.MULTIPLE_POST_TXN_ERRORS"), currentException);
        
        // The aggregate carries the same commit flag as each collected exception.
        setTransactionCommited(isTxnCommitted);
        // The array is stored as given and must not be null, since getMessage and printStackTrace
        // iterate it.
        mNestedExceptions = inPostTransactionExceptions;
    }
  
    /**
     Provides access to the exceptions contained withing this instance.
     
     @return Array of PostTransactionExcetions associated with this one
     */
    public PostTransactionException[] getNestedExceptions()
    {
        return mNestedExceptions;
    }    
    
    /**
     * Joins this message with each non-null nested message, one per line. Example: own "M", nested
     * "A" and null gives "M\nA".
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
     * All three printStackTrace overloads are overridden so every output path prints this trace
     * first, then each nested trace in array order.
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
        super.printStackTrace(System.err);
        
        for( int i = 0; i < mNestedExceptions.length; i++ )
        {
            mNestedExceptions[i].printStackTrace();
        }
    }
    
    private PostTransactionMultipleException()
    {
    }
    
    private PostTransactionException[] mNestedExceptions;    
}
