package com.ellebex.util.message;

import com.ellebex.util.logger.Logger;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Description: Finds and returns messages in internationalizable form.
 *
 * Use the message method with various parameters.  "inKeyName" is the key to the
 * message and "inArguments" are the arguments needed to build the complete message.
 * "inLocale" is the Locale for the message.  If it is not supplied, the
 * default locale is used.
 *
 * Conventions Followed
 *
 * Uses JDK1.1 ResourceBundles
 * Default message catalog is rolloutexpress_messages
 * Uses single depth structure (no subdir)
 *
 * @see                 com.ellebex.util.message.PortableMessage
 *
 */
public class MessageManager {
    
    // token for messageNotFound message
    public static final String                    MESSAGE_NOT_FOUND_KEY         = "messageNotFound";
    // a backup in case the resource bundles are screwed, should never occur in normatl code flow
    protected static final String                 MESSAGE_NOT_FOUND_MESSAGE     = "The message could not be looked up.  Please make sure the message catalog files exist and are readable.";
    
    // name of the resource file
    protected static final String               CATALOG_NAME                  = "rolloutexpress_messages";                       // the catalog they can find messages in
    
    // locale to resource bundle hashtable
    private static Hashtable                    mBundles                      = new Hashtable();                               // locale to bundle association
    
    /**
     * Returns a message with the appropriate key.
     * Tokens can be found in the default resource bundle.
     * @param  inKeyName    Key of the message
     * @return              PortableMessage for the given key, without arguments.
     */
    public static PortableMessage message(String inKeyName) {
        return new PortableMessage(inKeyName);
    }
    public static String messageAsString(String inKeyName) {
        return message(inKeyName, null, getDefaultLocale());
    }
    public static String messageAsString(String inKeyName, Locale inLocale) {
        return message(inKeyName, null, inLocale);
    }
    
    /**
     * Returns a message with the appropriate key, with arguments embedded
     * in it.
     * @param inKeyName     key to the message
     * @param inArguments   arguments to embed into the string
     * @return              PortableMessage for the given key and arguments.
     */
    public static PortableMessage message(String inKeyName, Object[] inArguments) {
        return new PortableMessage(inKeyName, inArguments);
    }
    public static String messageAsString(String inKeyName, Object[] inArguments) {
        return message(inKeyName, inArguments, getDefaultLocale());
    }
    public static String messageAsString(String inKeyName, Object[] inArguments, Locale inLocale) {
        return message(inKeyName, inArguments, inLocale);
    }
    
    
    
    /**
     * A null message renders as an empty string, because both key and arguments become null.
     */
    public static String messageAsString(PortableMessage inMessage, Locale inLocale) {
        
        return message(
            (null == inMessage ? null : inMessage.getKey()),
            (null == inMessage ? null : inMessage.getArguments()),
            inLocale);
    }
    public static String messageAsString(PortableMessage inMessage) {
        return messageAsString(inMessage, getDefaultLocale());
    }
    
    /**
     * Returns a String with the appropriate key, with arguments embedded
     * in it.
     * @param inKeyName     key to the message
     * @param inArguments   arguments to embed into the string
     * @param inLocale      locale to pull the message from
     * @return              String in the given locale, or an empty string if the key is null or empty.
     */
    protected static String message(String inKeyName,
        Object[] inArguments,
        Locale inLocale) {
        
        // A null or empty key returns "" without any catalog lookup.
        if (null == inKeyName || 0 == inKeyName.length()) {
            return "";
        }
        
        String message             = "";
        
        
        // get message from appropriate resource bundle
        try {
            // A missing catalog file and a missing key both arrive here as
            // MissingResourceException.
            message = getToken (inKeyName, inLocale);
        } catch(MissingResourceException mre) {
            // the requested message is missing from the catalog
            if(Logger.isInfoEnabled(MessageManager.class))
                Logger.info("Message \"" + inKeyName + "\" could not be found", mre, MessageManager.class );
            
            // hail mary, try and find message not found message
            try {
                // The fallback text is returned as found; the requested message's arguments are
                // not applied to it.
                return getToken(MESSAGE_NOT_FOUND_KEY, inLocale);
            } catch(MissingResourceException mre1) {
                // no message not found entry in the resource bundle either, fall back to the built-in text
                if(Logger.isErrorEnabled(MessageManager.class))
                    Logger.error("The \"message not found\" message could not be found.  Please make sure the message catalog files exist and are readable.", mre1, MessageManager.class );
                // Last resort when even the not-found entry cannot be read; this text is the same
                // for every locale.
                return MESSAGE_NOT_FOUND_MESSAGE;
            }
            
        }
        
        // Only messages with arguments pass through MessageFormat. A pattern without arguments is
        // returned verbatim, quotes and braces included. For example, "File {0} missing" with
        // {"a.txt"} gives "File a.txt missing".
        if (null != inArguments) {
            MessageFormat format = new MessageFormat(message, inLocale);
            // Numbers and dates, in plain or typed placeholders, are formatted in this locale.
            message = format.format(inArguments);
        }
        
        return message;
    }
    
    
    /**
     * Returns the token for the given key if it can be found in the resource
     * bundle for the given locale.  It throws a MissingResourceException if the token cannot be found.
     * @param inKey     The key of the string to find
     * @param inLocale  The locale whose bundle it is hoped will contain the token.
     */
    private static String getToken(String inKey, Locale inLocale)
    throws MissingResourceException {
        // ResourceBundle falls back along its parent chain, so a key absent from a locale's file
        // can still come from the base catalog.
        return getResources(inLocale).getString(inKey);
    }
    
    
    /**
     * Keeps one bundle per requested Locale for the life of the class; entries are never removed.
     */
    private static ResourceBundle getResources(Locale requestedLocale) throws MissingResourceException {
        ResourceBundle loadedBundle;
        
        // The first check takes no lock. Hashtable's own methods are synchronized, so the value
        // seen is either absent or a complete bundle.
        loadedBundle = (ResourceBundle) mBundles.get(requestedLocale);
        
        // check for no bundle found
        if (loadedBundle == null) {
            synchronized(mBundles) {
                // Checked again under the lock, so two threads that both missed store only one
                // bundle.
                loadedBundle = (ResourceBundle) mBundles.get(requestedLocale);
                if (loadedBundle == null) {
                    if (Logger.isDebugEnabled(MessageManager.class))
                        Logger.debug("Bundle init:"  + requestedLocale, MessageManager.class);
                    // If getBundle throws, nothing is cached and the next call tries the load
                    // again.
                    loadedBundle = ResourceBundle.getBundle(CATALOG_NAME,requestedLocale);
                    mBundles.put(requestedLocale, loadedBundle);
                }
            }
        }
        
        // return the loaded bundle
        return loadedBundle;
    }
    
    /**
     * Read on every call, so a later change to the JVM default locale affects later messages.
     */
    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }
    
}
