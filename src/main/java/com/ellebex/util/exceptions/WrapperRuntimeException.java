package com.ellebex.util.exceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * 
 * <b>Description:</b>
 * This class is exactly the same as WrapperException, but is for
 * Exceptions that should NOT be checked.
 * see com.ellebex.util.exceptions.WrapperException
 * 
 */
public class WrapperRuntimeException extends RuntimeException {

    private Throwable mRaw;
    private String mPrefix;

    /**
     * Wraps the given throwable; the prefix, if not null, is prepended
     * to its messages and stack traces.
     */
    public WrapperRuntimeException(Throwable raw, String prefix) {
        // Same scheme as WrapperException: no message of its own, and raw must not be null because
        // every method below dereferences it.
        super((String)null);
        mRaw = raw;
        mPrefix = prefix;
    }

    public WrapperRuntimeException(Throwable raw) { this(raw, null); }

    /**
     * The prefix is joined with no separator, and a null raw message shows as "null".
     */
    public String getLocalizedMessage() {
        return
            (this.getPrefix() != null) ?
                (this.getPrefix()+this.getRaw().getLocalizedMessage()) :
                    this.getRaw().getLocalizedMessage();
    }

    public String getMessage() {
        return
            (this.getPrefix() != null) ?
                (this.getPrefix()+this.getRaw().getMessage()) :
                    this.getRaw().getMessage();
    }

    /**
     * Replaces this exception's trace with the wrapped one, printing the prefix first without a
     * line break.
     */
    public void printStackTrace() {
        if(this.getPrefix() != null) { System.err.print(this.getPrefix()); }
        this.getRaw().printStackTrace();
    }

    public void printStackTrace(PrintStream s) {
        if(this.getPrefix() != null) { s.print(this.getPrefix()); }
        this.getRaw().printStackTrace(s);
    }

    public void printStackTrace(PrintWriter s) {
        if(this.getPrefix() != null) { s.print(this.getPrefix()); }
        this.getRaw().printStackTrace(s);
    }

    /**
     * This wrapper's class name never appears, only the wrapped throwable's.
     */
    public String toString() {
        return (this.getPrefix() != null) ?
          (this.getPrefix()+this.getRaw().toString()) :
             this.getRaw().toString();
    }

    public Throwable getRaw()   { return mRaw   ; }
    public String    getPrefix(){ return mPrefix; }
}
