package com.ellebex.util.exceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * 
 * <b>Description:</b>
 * This is a class that facilitates Exception chaining. It allows
 * a higher-level Exception to be generated that contains the original
 * Exception that caused the failure.
 *
 * Code should subclass this Exception when exposing specific error
 * cases. This allows the higher-level code to do something general,
 * while still giving access to the original Exception down below.
 *
 * <b>Motivation:</b>
 * This (minimally) allows interface writers to control the checked
 * Exceptions that get thrown. It also allows a system to be 
 * redesigned without changing its interface.
 *
 * <b>Example:</b>
 * This example has directories that can be registered with a builtin list.
 * Another class has sophisticated ways of getting those directories.
 * The builtin list should be periodically updated from this special
 * source, but does not want to change its interface.
 *
 * <pre>
 *  public class DirListeners
 *  {
 *    static class DirListenersException extends WrapperException
 *    {
 *      public DirListenersException(Throwable toWrap)
 *        { super(toWrap, "There was a problem with the DirListeners:\n"); }
 *    }
 *
 *    private String[] B;
 *
 *    public DirListeners() { B = new String[]{"/home", "/tmp" }; }
 *
 *    public String[] getDirs()   { return B; }
 *
 *    public addDir(String toAdd) { B = StringUtil.addToStringArray(B, toAdd); }
 *
 *    ..
 *    DirGetter dg;
 *    public void init() throws DirListenerException
 *    {
 *      try { dg = new DirGetter("myProps.xml");
 *            String[] moreToAdd = dg.getRegisteredDirs();
 *            for(int i=0; i<moreToAdd.length; i++) { addDir(moreToAdd[i]); }
 *      }
 *      catch(Exception ex)
 *      { throw new DirListenerException(ex); }
 *    }
 *  }
 * </pre>
 *
 * Another method may use the Exception, forwarding this up the
 * chain until it reaches the program level. It can then handle
 * it the all or part of the high-level Exception, or can drill
 * down to the actual reason of failure.
 *
 */
public class WrapperException extends Exception {

    private Throwable mRaw;
    private String mPrefix;

    /**
     * Wraps the given throwable; the prefix, if not null, is prepended
     * to its messages and stack traces.
     */
    public WrapperException(Throwable raw, String prefix) {
        // No message of its own is stored. Every message, print and toString method delegates to
        // the wrapped throwable instead, and the throwable is reachable through getRaw() rather
        // than getCause().
        super((String)null);
        // raw must not be null: every method below dereferences it and would throw
        // NullPointerException.
        mRaw = raw;
        mPrefix = prefix;
    }

    /**
     * Without a prefix, every method reports exactly what the wrapped throwable reports.
     */
    public WrapperException(Throwable raw) { this(raw, null); }

    /**
     * The prefix is joined with no separator: prefix "Load failed: " and message "x" give "Load
     * failed: x". A null raw message yields the prefix followed by "null".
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
     * Prints the wrapped throwable's trace in place of this one, so the wrapper's own frames never
     * appear. The prefix has no line break of its own, so it runs into the first line of the
     * trace.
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
     * Uses the wrapped throwable's toString, so this wrapper's class name does not appear.
     */
    public String toString() {
        return (this.getPrefix() != null) ?
          (this.getPrefix()+this.getRaw().toString()) :
             this.getRaw().toString();
    }

    public Throwable getRaw()   { return mRaw   ; }
    public String    getPrefix(){ return mPrefix; }
}
