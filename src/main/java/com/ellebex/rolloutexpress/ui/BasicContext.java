package com.ellebex.rolloutexpress.ui;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.transport.ConnectionSetupAttribute;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.systemmodel.userdb.RemoteUserDBSubsystem;
import com.ellebex.rolloutexpress.ui.clui.CLUISubsystem;
import com.ellebex.rolloutexpress.ui.converters.CollectionHandler;
import com.ellebex.rolloutexpress.ui.converters.DirectHandler;
import com.ellebex.rolloutexpress.ui.converters.NullHandler;
import com.ellebex.rolloutexpress.ui.converters.SerialHandler;
import com.ellebex.util.DelayedCreator;
import com.ellebex.util.logger.Logger;

/**
 * Provides access to UI context to other packages.
 */
public class BasicContext {

    /**
     * Creator for the server address.
     */
    private static class ServerAddressCreator extends DelayedCreator {
        /**
         * Runs when sServerAddress is first asked for its value. Only the first client connection
         * attribute is used to build the address.
         */
        protected Object create() {
            ConnectionSetupAttribute[] connAttributes = null;
            try {
                connAttributes = getNetSubsystem().getClientConnAttributes();
            } catch (ConfigurationException ex) {
                PackageInfo.throwServerNotFound(ex);
            }
            
            // An empty attribute list means no server is configured, so it is reported as server
            // not found, like a configuration error.
            if (connAttributes.length <= 0) {
                PackageInfo.throwServerNotFound();            
            }
        
            RoxAddress serverAddress = null;
            try {
                serverAddress =
                    new RoxAddress(connAttributes[0].getAddress(),
                                           connAttributes[0].getPort());
            } catch (TransportException ex) {
                PackageInfo.throwServerNotFound(ex);
            }
        
            // The debug check comes first so the message string is built only when debug logging
            // is on. Log output goes under the Context class.
            if (Logger.isDebugEnabled(Context.class)) {
                Logger.debug("Obtained server address '" + serverAddress + "'",
                        Context.class);
            }
            return serverAddress;
        }
    }

    /**
     * The reference to the ui application.
     */
    private static UIApplication sApplication;

    /**
     * The reference to the ServerAddressCreator instance.
     */
    private static ServerAddressCreator sServerAddress =
        new ServerAddressCreator();


    /**
     * Construct a new BasicContext.
     */
    protected BasicContext() {
    }


    /**
     * Sets the application reference.
     *
     * @param application the application
     */
    public static void setApp(UIApplication application) {
        // The subsystem getters below all read this field, so setApp must run before any of them.
        // Until then they throw NullPointerException.
        sApplication = application;
    }    

    /**
     * Returns the application reference.
     *
     * @return the application
     */
    public static UIApplication getApp() {
        return sApplication;
    }
    
    /**
     * Returns message text.
     *
     * @param messageID the message id
     *
     * @return the text for the message id
     */
    public static String getMessageText(String messageID) {
        return ROXMessageManager.messageAsString(messageID);
    }

    /**
     * Returns message text.
     *
     * @param messageID the message id
     * @param arg1 the first argument
     *
     * @return the text for the message id
     */
    public static String getMessageText(String messageID, Object arg1) {
        return ROXMessageManager.messageAsString(messageID,
                                                 new Object[]{arg1});
    }

    /**
     * Returns message text.
     *
     * @param messageID the message id
     * @param arg1 the first argument
     * @param arg2 the second argument
     *
     * @return the text for the message id
     */
    public static String getMessageText(String messageID,
                                        Object arg1,
                                        Object arg2) {
        return ROXMessageManager.messageAsString(
                messageID,
                new Object[]{arg1, arg2});
    }

    /**
     * Returns the UI context services.
     *
     * @return the ui context services
     */
    public static UIContextServices getUIContextServices() {
        return sApplication.getUIContextServices();
    }

    /**
     * Returns the net subsystem.
     *
     * @return the net subsystem
     */
    public static NetSubsystem getNetSubsystem() {
        return sApplication.getNetSubsystem();
    }

    /**
     * Returns the remote user db subsystem.
     *
     * @return the remote user db subsystem
     */
    public static RemoteUserDBSubsystem getRemoteUserDBSubsystem() {
        return sApplication.getRemoteUserDBSubsystem();
    }

    /**
     * Returns the UISubsystem.
     *
     * @return the UISubsystem
     */
    public static UISubsystem getUISubsystem() {
        return sApplication.getUISubsystem();
    }

    /**
     * Returns the CLUISubsystem.
     *
     * @return the CLUISubsystem
     */
    public static CLUISubsystem getCLUISubsystem() {
        try {
            return sApplication.getCLUISubsystem();
        } catch (UnsupportedSubsystemException ex) {
            PackageInfo.throwUnsupportedSubsystem(CLUISubsystem.class,
                    ex);
            // The compiler needs a return here. A caller gets null only if the call above returns
            // normally.
            return null;
        }
    }

    /**
     * Returns the server address.
     *
     * @return the server address
     */
    public static RoxAddress getServerAddress() {
        // The address is produced by ServerAddressCreator.create(), so a missing or unusable
        // client connection setting is reported as server not found.
        return (RoxAddress)sServerAddress.getValue();
    }

    /**
     * Returns the ConverterHandler.
     *
     * @return the ConverterHandler
     */
    public static ConverterHandler getConverterHandler() {
        return getUISubsystem().getConverterHandler();
    }

    /**
     * Returns the Serializer.
     *
     * @return the Serializer
     */
    public static Serializer getSerializer() {
        return getUISubsystem().getSerializer();
    }

    /**
     * Builds a ConverterHandler that applies the given Converter.
     *
     * @param converter the converter
     *
     * @return the converter handler
     */
    public static ConverterHandler toHandler(Converter converter) {
        // A new handler chain is built on every call, and convert() rebuilds it each time. The
        // converter is wrapped by DirectHandler, then NullHandler, then CollectionHandler, inside
        // a SerialHandler.
        DirectHandler exactHandler = new DirectHandler();
        exactHandler.addConverter(converter);
        SerialHandler result = new SerialHandler();
        result.addHandler(new CollectionHandler(
                new NullHandler(exactHandler)));
        return result;
    }

    /**
     * Perform a conversion given the source value and the desired destination
     * class, using the given converter.
     *
     * @param src the source object
     * @param dstCls the output class
     * @param converter the converter
     *
     * @return the converted object
     */
    public static Object convert(Object src, Class dstCls, Converter converter) 
    throws Exception {
        return toHandler(converter).convert(src, dstCls);
    }
}
