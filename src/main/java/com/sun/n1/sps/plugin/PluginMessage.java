package com.sun.n1.sps.plugin;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.plugin.PluginMessageHelper;
import com.ellebex.util.message.MessageManager;
import com.sun.n1.util.RPCSerializable;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * PluginMessage emits localizable messages. All plugin communication to clients may use this class
 * for localization. In addition, plugin implementors may wish to use this to handle localizations
 * in their implementation.
 * <p/>
 * This class is meant to be accessed directly with the 2-argument ctor for creation and the
 * <code>toString()</code> method for resolution. The 1-argument ctor exists for messages without
 * arguments, and the <code>getKey()</code> and <code>getMessageValue()</code> methods expose the
 * message key and its unformatted value.
 * <p/>
 * Internally, a PluginMessage object is a wrapper around an {@link com.ellebex.rolloutexpress.message.ROXMessage}
 * <p/>
 * Example - Creating a PluginMessage.
 * <pre>
 * return new PluginMessage (PLUGIN_MSG_KEY01, new Object[] { arg1, arg2, arg3 } );
 * </pre>
 * <p/>
 * Example - How to resolve a message with arguments for debugging purposes.
 * <pre>
 * PluginMessage pmWithArgs =
 *     new PluginMessage (PLUGIN_MSG_KEY01, new Object[] { arg1, arg2, arg3 } );
 * logger.debug( pmWithArgs.toString() );
 * </pre>
 * <p/>
 * Example - How to resolve a message without arguments for debugging purposes.
 * <pre>
 * PluginMessage pmNoArgs =
 *     new PluginMessage (PLUGIN_MSG_KEY02);
 * logger.debug( pmNoArgs.toString() );
 * </pre>
 *
 * @see com.ellebex.rolloutexpress.message.ROXMessage
 */
public class PluginMessage implements RPCSerializable {
    /**
     * Message contained by this object
     */
    private ROXMessage mMessage;

    /**
     * static string returned when a given key could not be resolved.
     */
    public static final String MESSAGE_NOT_FOUND = "The proper message could not be displayed.";

    /**
     * Constructor.
     *
     * @param inTokenKey Key of the message to emit.
     * @param inArguments Arguments of the message as an array of Object (each of them
     *                   represented using the <code>toString()</code> method of Object.) to be
     *                   substituted when uttering the message.
     */
    public PluginMessage(String inTokenKey, Object[] inArguments) {
        // Any quotes and braces in the resolved text are treated as MessageFormat syntax when
        // getArguments() is non-null.
        mMessage = new ROXMessage(inTokenKey, inArguments);
    }

    /**
     * Default constructor for messages without arguments.
     *
     * @param inTokenKey Key of the message to emit.
     */
    public PluginMessage(String inTokenKey) {
        // If getArguments() returns null, toString skips MessageFormat and the text appears
        // literally.
        mMessage = new ROXMessage(inTokenKey);
    }

    /**
     * Creates a localized explanation of the message for display purposes.
     *
     * @return the display version of the message.
     */
    public String toString() {
        // This uses MessageManager's default locale for the format step.
        return toString(MessageManager.getDefaultLocale());
    }

    public String toString(Locale inLocale) {
        String msg = getMessageValue(inLocale);
        // A missing key gives MESSAGE_NOT_FOUND instead of null, so toString never returns null.
        if (msg == null) return MESSAGE_NOT_FOUND;

        Object[] args = mMessage.getArguments();
        if (null != args) {
            // Placeholders take arguments by position; for example, "copied {0} files" with {3}
            // gives "copied 3 files". The locale controls how numbers and dates are formatted.
            MessageFormat format = new MessageFormat(msg, inLocale);
            msg = format.format(args);
        }

        return msg;
    }

    /**
     * Returns the message key associated with this message.
     *
     * @return the message key associated with this message.
     */
    public String getKey() {
        return mMessage.getKey();
    }

    protected String getMessageValue(Locale inLocale) {
        // inLocale is not used in the lookup, so the text depends only on the key. Only argument
        // formatting changes with the locale, and subclasses may override this to localize.
        return (PluginMessageHelper.getInstance()).getMessageValue(mMessage.getKey());
    }
}
