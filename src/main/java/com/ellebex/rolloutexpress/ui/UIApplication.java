package com.ellebex.rolloutexpress.ui;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexShutdownException;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.rpc.ContextException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.RemoteUserDBSubsystem;
import com.ellebex.rolloutexpress.ui.clui.CLUISubsystem;
import com.ellebex.util.logger.Logger;

import java.util.Hashtable;

/**
 * UIApplication specializes and implements the Application class for
 * objects that are using the user interface layer (serializers,
 * converters, formatters and authorizers).
 * <p>
 * It owns a NetSubsystem, a RemoteUserDBSubsystem and a UISubsystem,
 * and communicates with the other side through the NetSubsystem.
 */
public abstract class UIApplication
extends Application
{
    //
    // Private Members.
    //
    // Subsystems.
    private NetSubsystem            mNet;
    private RemoteUserDBSubsystem   mUserDBSubsystem;
    private UISubsystem             mUISubsystem;

    // Context services
    private UIContextServices       mUIContextServices;

    // Error messages.
    private static final String     ERROR_NO_CLUI_SUBSYSTEM =
        "This application does not have a Command-Line UI Subsystem.";

    /**
     * Constructs a UIApplication from command line arguments.
     * Actually constructs the UISubsystem among others,
     * and loads ContextServices.
     */
    public UIApplication(String[] inCommandLineArgs)
    throws ConfigurationException
    {
        super(inCommandLineArgs);

        mNet            = NetSubsystem.createNetSubsystemForClient( this );
        mUserDBSubsystem = new RemoteUserDBSubsystem( this );
        mUISubsystem    = new UISubsystem( this );

        RPCManager  rpcMgr = mNet.getRPC();

        mUIContextServices = new UIContextServices();

        try
        {
            rpcMgr.getContextManager().activateServices(mUIContextServices);
        }
        catch( ContextException e )
        {
            if ( Logger.isErrorEnabled( this ) )
                Logger.error( e.toString(), e, this );
            PackageInfo.throwInvalidContext(e);
        }
        
        try
        {
            mNet.registerRPCInterfaces( rpcMgr );
            mUserDBSubsystem.registerRPCInterfaces( rpcMgr );

            mUISubsystem.registerRPCInterfaces( rpcMgr );
        }
        catch( RPCException e )
        {
            if ( Logger.isErrorEnabled( this ) )
                Logger.error( e.toString(), e, this );
            PackageInfo.throwRegistrationFailed( e );
        }
    }


    /**
     * Returns the NetSubsystem instance.
     */
    public NetSubsystem getNetSubsystem()
    {
        return mNet;
    }


    /**
     * Returns the RemoteUserDBSubsystem instance.
     */
    public RemoteUserDBSubsystem getRemoteUserDBSubsystem()
    {
        return mUserDBSubsystem;
    }


    /**
     * Builds the configuration hashtable of values required by the UIApplication
     * subsystems.
     * <p>
     * @param   inConfigTable       The default config hashtable for the application
     */
    protected void buildConfigurationFilesForSubsystems( Hashtable inConfigTable )
    throws ConfigurationException
    {
        Subsystem.addConfigurationForSubsystem( inConfigTable, NetSubsystem.class );
        Subsystem.addConfigurationForSubsystem(
            inConfigTable, RemoteUserDBSubsystem.class );
        Subsystem.addConfigurationForSubsystem(
            inConfigTable, UISubsystem.class );
    }


    /**
     * Shut down all subsystems operated by this application.
     *
     * @exception  EllebexShutdownException  errors occurred in doing the shutdown
     */
    protected void shutdown() throws EllebexShutdownException
    {
        try
        {
            mNet.prepareForShutdown();
            mUserDBSubsystem.prepareForShutdown();
            mUISubsystem.prepareForShutdown();

            mNet.shutdown();
            mUserDBSubsystem.shutdown();
            mUISubsystem.shutdown();
        }
        catch(EllebexShutdownException e)
        {
            if( !mShutdownRequestIsEmergency )
                throw e;
        }
    }

    /**
     * Return the UIContextServices instance for this application.
     */
    public UIContextServices getUIContextServices()
    {
        return mUIContextServices;
    }


    /**
     * Get the UISubsystem from this application.
     */
    public UISubsystem getUISubsystem()
    {
        return mUISubsystem;
    }

    /**
     * Get the command-line UI subsystem; not supported by this application.
     *
     * @exception UnsupportedSubsystemException in all cases
     */
    public CLUISubsystem getCLUISubsystem() throws UnsupportedSubsystemException
    {
        throw new UnsupportedSubsystemException( ERROR_NO_CLUI_SUBSYSTEM );
    }
}
