package com.sun.n1.sps.plugin;

/**
 * Plugin exception.  Should be thrown if an error occurs during the execution of a plugin method.
 */
public class PluginException extends Exception {
    // The plugin message that represents this exception
    private PluginMessage mMessage = null;

    /**
     * Constructor.
     *
     * @param inMessage PluginMessage to be included with the exception.
     */
    public PluginException(PluginMessage inMessage) {
        // Unlike the two-argument constructor, this one dereferences inMessage, so a null message
        // throws NullPointerException.
        super(inMessage.toString());
        mMessage = inMessage;
    }

    /**
     * Constructor.
     *
     * @param inMessage PluginMessage to be included with the exception
     * @param inThrowable Associated Throwable, or null if none.
     */
    public PluginException(PluginMessage inMessage, Throwable inThrowable) {
        // A null inMessage is accepted here and gives a null base message.
        super(inMessage == null ? null : inMessage.toString(), inThrowable);
        mMessage = inMessage;
    }

    /**
     * Constructor.
     *
     * @param inMessageString message to be included with the Exception
     */
    public PluginException(String inMessageString) {
        // getPluginMessage() returns null for exceptions built from a string.
        super(inMessageString);
    }

    /**
     * Constructor.
     *
     * @param inMessageString message to be included with the Exception
     * @param inThrowable associated exception, or null if none
     */
    public PluginException(String inMessageString, Throwable inThrowable) {
        super(inMessageString, inThrowable);
    }

    /**
     * Default constructor for subclasses.
     */
    protected PluginException() {
        super();
    }

    /**
     * Get the PluginMessage that generated this exception, or null if none
     */
    public PluginMessage getPluginMessage() {
        return mMessage;
    }

    // Overrides super class getMessage()
    public String getMessage() {
        // With a cause, the cause's message is added after a newline. For example, "copy failed"
        // with cause "disk full" gives "copy failed\ndisk full". A null part shows as "null".
        String msg = super.getMessage();
        Throwable cause = getCause();
        if (cause != null) {
            msg = new StringBuffer().append(msg).append('\n').append(cause.getMessage()).toString();
        }
        return msg;
    }
}
