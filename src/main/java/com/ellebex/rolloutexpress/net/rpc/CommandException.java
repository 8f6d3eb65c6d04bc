/*
 * An exception that keeps its nested details through RPC serialization. Just before default
 * serialization writes the object, the nested message, type and severity are copied into plain
 * fields, and the current stack trace is recorded as text. The getNested overrides prefer the
 * superclass's values and fall back to these copies when the superclass reports none.
 * printStackTrace prints the recorded trace ahead of the local one. Constructors taking a
 * NetMessageCode pass its code string to the superclass.
 */
package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.Severity;
import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.util.Util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An RPC-serializable exception that keeps its nested details and
 * stack trace across serialization.
 *
 */
public class CommandException extends EllebexException
        implements RPCSerializable
{
    private String mStackTrace;

    private String mNestedMessage;

    /**
     * -1 means no nested type, matching the sentinel getNestedType tests for.
     */
    private int mNestedType = -1;

    /**
     * Used as the severity when the superclass reports none and nothing else has been captured
     * yet.
     */
    private Severity mSeverity = Severity.ERROR;

    protected CommandException()
    {
    }

    /**
     * Constructor for CommandException.
     *
     * @param s java.lang.String
     */
    protected CommandException(String s)
    {
        super(s);
    }

    /**
     * Constructor for CommandException.
     *
     * @param t java.lang.Throwable
     */
    protected CommandException(Throwable t)
    {
        super(t);
    }

    protected CommandException(String inMessageKey, Object[] inArguments)
    {
        super(inMessageKey, inArguments);
    }

    protected CommandException(ROXMessage inMessage)
    {
        super(inMessage);
    }

    protected CommandException(ROXMessage inMessage, Throwable inNestedException)
    {
        super(inMessage, inNestedException);
    }

    protected CommandException(ROXMessage inMessage, Throwable inNestedException, int inWrappingMode)
    {
        super(inMessage, inNestedException, inWrappingMode);
    }

    protected CommandException(String inMessageKey, Throwable inNestedException)
    {
        super(inMessageKey, inNestedException);
    }

    protected CommandException(String inMessageKey, Throwable inNestedException, Object[] inArguments)
    {
        super(inMessageKey, inNestedException, inArguments);
    }

    protected CommandException(NetMessageCode inMessageKey)
    {
        super(inMessageKey.getCode());
    }

    protected CommandException(NetMessageCode inMessageKey, Object[] inArguments)
    {
        super(inMessageKey.getCode(), inArguments);
    }

    protected CommandException(NetMessageCode inMessageKey, Throwable inNestedException)
    {
        super(inMessageKey.getCode(), inNestedException);
    }

    protected CommandException(NetMessageCode inMessageKey,
                               Throwable inNestedException,
                               Object[] inArguments)
    {
        super(inMessageKey.getCode(),
                inNestedException, inArguments);
    }

    public void printStackTrace(PrintStream ps)
    {
        if (mStackTrace != null)
        {
            // Output is the recorded text, then "LocalTrace:", then this JVM's own trace.
            ps.println(mStackTrace + "LocalTrace:");
        }
        super.printStackTrace(ps);
    }

    public void printStackTrace(PrintWriter pw)
    {
        if (mStackTrace != null)
        {
            pw.println(mStackTrace + "LocalTrace:");
        }
        super.printStackTrace(pw);
    }

    public void printStackTrace()
    {
        printStackTrace(System.err);
    }

    protected void readyToSerialize()
    {
        mNestedMessage = getNestedMessage();
        mNestedType = getNestedType();
        mSeverity = getNestedSeverity();

        // The new trace goes in front of any text recorded earlier, so an exception serialized
        // twice carries both traces, newest first.
        mStackTrace = "Serialized Trace:" + Util.getStackTrace(this) +
                (mStackTrace == null ? "" : mStackTrace);
    }

    protected String getNestedMessage()
    {
        String msg = super.getNestedMessage();
        // Null from the superclass means no nested message is known here, so the copy saved by
        // readyToSerialize is used.
        return (msg == null ? mNestedMessage : msg);
    }

    protected int getNestedType()
    {
        int type = super.getNestedType();
        // Example: if the superclass returns -1 and mNestedType is 3, the result is 3.
        return (type == -1 ? mNestedType : type);
    }

    protected Severity getNestedSeverity()
    {
        Severity severity = super.getNestedSeverity();
        return (severity == null ? mSeverity : severity);
    }

    /**
     * Serialization hook; must stay private so that Java serialization
     * calls it automatically.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException
    {
        // Capture must run before defaultWriteObject so the written fields hold the current
        // values.
        readyToSerialize();
        oos.defaultWriteObject();
    }
}
