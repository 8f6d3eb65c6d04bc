package com.ellebex.rolloutexpress.resource.exception;

/**
 * Exception subclass for reporting problems in capture.
 *
 *
 */
public class CaptureException
    extends ResourceException
{
    public CaptureException()
    {
        super();
    }

    /**
     * @param inMsg
     */
    public CaptureException(String inMsg)
    {
        super(inMsg);
    }

    /**
     * @param msg
     * @param t
     */
    public CaptureException(String msg,
                            Throwable t)
    {
        super(msg, t);
    }

    /**
     * @param inMsg
     * @param inArguments
     */
    public CaptureException(String inMsg,
                            Object[] inArguments)
    {
        super(inMsg, inArguments);
    }

    /**
     * @param msg
     * @param t
     * @param inArguments
     */
    public CaptureException(String msg,
                            Throwable t,
                            Object[] inArguments)
    {
        super(msg, t, inArguments);
    }

    /**
     * @param t
     */
    public CaptureException(Throwable t)
    {
        super(t);
    }

}
