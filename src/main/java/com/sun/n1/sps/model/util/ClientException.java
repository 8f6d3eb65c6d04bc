package com.sun.n1.sps.model.util;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception thrown by the client package.
 * <p/>
 * It may contain an embedded exception whose stack trace is available via
 * <code>printStackTrace()</code>, but these exceptions are not available to the client package
 * users.
 */
public class ClientException extends Exception {
    /**
     * Saved as a string. This is done instead of serializing the object.
     */
    private String mStackString = null;

    /**
     * Hold the original exception we wrap to preserve both messages and stack trace
     */
    private transient Throwable mNested;

    /**
     * Convenience constructor that includes no message.
     *
     * @param inCause the throwable that caused this exception
     */
    public ClientException(Throwable inCause) {
        // The message is null, so getMessage() returns null for exceptions built by wrap().
        this(null, inCause);
    }

    /**
     * Constructor.
     *
     * @param inMessage a descriptive message
     * @param inCause   the throwable that caused this exception
     */
    public ClientException(String inMessage, Throwable inCause) {
        // The cause is not passed to Exception, so getCause() stays null and only printStackTrace
        // shows the cause.
        super(inMessage);
        mNested = inCause;
    }

    /**
     * Set the stack string if it's not already set, and a Nested Throwable exist. This method is
     * synchronized.
     */
    private void initStackString() {
        // The lock and the null check make the string get built once, even when printStackTrace
        // and writeObject run at the same time.
        synchronized (this) {
            // If the stack trace hasn't been set yet, do so
            if ((mStackString == null) && (mNested != null)) {
                CharArrayWriter caw = new CharArrayWriter();
                PrintWriter pw = new PrintWriter(caw);
                mNested.printStackTrace(pw);
                // Closing flushes the writer, so caw holds the whole trace before it is read.
                pw.close();
                mStackString = caw.toString();
            }
        }
    }

    /**
     * Convenience constructor that includes no cause exception.
     *
     * @param inMessage a descriptive message
     */
    public ClientException(String inMessage) {
        this(inMessage, null);
    }

    /*
     * 
     * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
     */
    public void printStackTrace(PrintWriter s) {
        initStackString();

        // Holding the stream's lock keeps the local trace and the nested trace together when other
        // threads print to the same stream.
        synchronized (s) {
            // print local stack trace.
            super.printStackTrace(s);
            // print embedded stack trace
            if (mStackString != null) {
                s.write(mStackString);
            }
        }
    }

    /*
     * 
     * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
     */
    public void printStackTrace(PrintStream s) {
        initStackString();

        synchronized (s) {
            // print local stack trace.
            super.printStackTrace(s);
            // print embedded stack trace
            if (mStackString != null) {
                s.print(mStackString);
            }
        }
    }

    /*
     * Serialization support
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
        // This must run before defaultWriteObject. mNested is transient, so the nested trace
        // survives serialization only as mStackString.
        initStackString();
        s.defaultWriteObject();
    }

    /**
     * Wrap the given throwable in a ClientException if it's not one already.
     *
     * @param inThrowable the object to possibly wrap
     * @return the given object, or a ClientException that wraps it
     */
    public static ClientException wrap(Throwable inThrowable) {
        // A ClientException or subclass comes back as it is, not wrapped twice. Null becomes a
        // ClientException with no cause.
        if (inThrowable instanceof ClientException) {
            return (ClientException) inThrowable;
        } else {
            return new ClientException(inThrowable);
        }
    }
}
