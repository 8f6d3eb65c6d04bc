package com.ellebex.rolloutexpress.plugin;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.message.MessageManager;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up plugin messages in a per-thread resource bundle.
 */
public class PluginMessageHelper {
    
    /**
     * One shared instance. The bundle it uses is kept per thread.
     */
    private static PluginMessageHelper sHelper = new PluginMessageHelper();
    /**
     * Threads started after init inherit the bundle their parent held at that moment.
     */
    private InheritableThreadLocal mCurrentBundle = new InheritableThreadLocal();

    private static final String MESSAGE_RESOURCE = "resources/messages";
    public static final String MESSAGE_NOT_FOUND  = "The proper message could not be displayed.";

    /**
     * Returns null, never throws, when this thread has no bundle or the key is missing. Both cases
     * are logged as warnings.
     */
    public String getMessageValue(String key) {
        ResourceBundle b = (ResourceBundle)mCurrentBundle.get();
        if( b == null ){
            if( Logger.isWarnEnabled(this) )
                Logger.warn("No message bundle for key:" + key, this);
            return null;
        }
        try {
            return b.getString(key); 
        } catch (MissingResourceException mre) {
            if( Logger.isWarnEnabled(this) )
                Logger.warn("No message for key:" + key, mre, this);
            return null;
        }   
    }

    /**
     * Initializes the PluginMessageHelper with the specified classloader.
     * This must be called for this library to work properly.
     * 
     * @param inCurrentLoader The classloader that will be used to retrieve the messages file
     */
    public void init(ClassLoader inCurrentLoader) {
        ResourceBundle b = null;
        try {
            // Loads the base name "resources/messages" for the default locale through the given
            // loader. If it is missing, the thread keeps whatever bundle it had before.
            b = ResourceBundle.getBundle(MESSAGE_RESOURCE, MessageManager.getDefaultLocale(), inCurrentLoader);
            mCurrentBundle.set(b);
        } catch (MissingResourceException mre) {
            if( Logger.isWarnEnabled(PluginMessage.class) )
                Logger.warn("No messages file found:", mre, PluginMessage.class);
        }

    }

    /**
     * Initializes the PluginMessageHelper with the specified bundle.
     * This is especially useful for testing.
     * 
     * @param inBundle The ResourceBundle to use
     */
    public void initTest(ResourceBundle inBundle) {
        // Replaces the current thread's bundle directly. Null leaves the thread with no bundle.
        mCurrentBundle.set(inBundle);
    }

    /**
     * This method should be called when the thread has finished processing.
     */
    public void done() {
        //clear the threadlocal
        mCurrentBundle.set(null);
    }

    /**
     * 
     * @return The shared instance of this helper.
     */
    public static PluginMessageHelper getInstance() {
        return sHelper;
    }

    //Private constructor to prevent direct instantiation
    private PluginMessageHelper() {}

}
