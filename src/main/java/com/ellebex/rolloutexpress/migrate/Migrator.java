/*
 * Starts a command-line migration application: the constructor creates the persistence manager,
 * network, host DB, notification, user DB, config generation, resource and plugin DB subsystems,
 * registers their RPC interfaces, then post-initializes persistence and host DB. Subclasses supply
 * the list of entity migrators through getMigrators, and doMigration runs them one after another
 * and adds up the error counts they report. Shutdown takes two passes over the same subsystems in
 * the same order: first every subsystem is asked to prepare, then each one is shut down. A failure
 * in either pass aborts the shutdown unless the inherited emergency flag is set.
 */
package com.ellebex.rolloutexpress.migrate;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexShutdownException;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.config.ConfigGenSubsystem;
import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBSubsystem;
import com.ellebex.util.file.Perl5Transform;
import com.ellebex.util.file.XSLTTransform;
import com.ellebex.util.logger.Logger;

import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

public abstract class Migrator
    extends Application
{
    public Migrator(String[] inCommandLineArgs) throws ConfigurationException
    {
        // The superclass constructor runs before any field of this class is set, so every
        // subsystem field, including mPM, is still null until it returns.
        super(inCommandLineArgs);

        //
        // Instantiate the non-storage subsystems, in this order.
        //
        mNetworkSubsystem = NetSubsystem.createNetSubsystemForLocal( this );
        // The host DB is created right after the network subsystem, and the user DB after the
        // notification manager; later constructors receive this application and can reach earlier
        // subsystems through its getters.
        mHostDB = new HostDBSubsystem( this );
        mNotificationManager = new NotificationManager( this, true );
        mUserDB = new UserDBSubsystem( this );

        // These three are created after the user DB, and their RPC interfaces are registered only
        // after all eight subsystems exist.
        mConfigGenSubsystem = new ConfigGenSubsystem(this);
        mResourceSubsystem = new ResourceSubsystem(this, true);
        mPluginDB = new PluginDBSubsystem( this );

        //
        // Register the rpc interfaces once all subsystems have been created.
        //
        RPCManager rpc = mNetworkSubsystem.getRPC();
        // The first RPCException stops the remaining registrations, is logged, and is rethrown as
        // a ConfigurationException, so construction fails and neither postInit call runs.
        try
        {
            mPM.registerRPCInterfaces(rpc);
            mNetworkSubsystem.registerRPCInterfaces( rpc );
            mNotificationManager.registerRPCInterfaces( rpc );

            mUserDB.registerRPCInterfaces( rpc );
            mPluginDB.registerRPCInterfaces(rpc);
            mConfigGenSubsystem.registerRPCInterfaces(rpc);
            mResourceSubsystem.registerRPCInterfaces(rpc);

        }
        catch ( RPCException rpce )
        {
            if( Logger.isErrorEnabled(this) )
                Logger.error("Encountered an exception while registering subsystem with RPC manager", rpce, this );

            throw new ConfigurationException("Unable to register subystem with RPC manager", rpce );
        }

        // Only the persistence manager and host DB get a postInit step, and only after every RPC
        // interface has been registered.
        mPM.postInit();
        mHostDB.postInit();
    }

    /**
     * @return the list of migrators to run.
     * @throws IOException this will throw an exception if any of the transform
     * files cannot be located or opened.
     */
    protected abstract EntityMigrator [] getMigrators() throws IOException;

    /**
     * Execute the migration.  This runs every migrator returned by
     * getMigrators().
     * @return the total number of errors reported by the migrators.
     * @throws Exception if the migrators cannot be obtained or one of them fails.
     */
    public int doMigration() throws Exception
    {
        // An IOException from a subclass that cannot open a transform file passes straight out,
        // and no migrator runs.
        EntityMigrator [] migrators = this.getMigrators();
        int nErrors = 0;

        // Migrators run in array order. An exception from one ends the loop, skips the rest, and
        // drops the running total; only reported errors are added up.
        for (int i = 0; i < migrators.length; i++)
        {
            if( Logger.isDebugEnabled(this) )
                Logger.debug("Running Migrator:" + i + ":" + migrators[i], this);
            // Each migrate call returns its own error count; for three migrators returning 0, 2
            // and 1, doMigration returns 3.
            nErrors +=migrators[i].migrate();
        }
        return nErrors;
    }


    //
    // protected methods ------------------------------------------------------
    //
    protected XSLTTransform getXSLTTransformerFromFile(String fileName) throws IOException
    {
        // FileReader opens the file at once and throws FileNotFoundException, an IOException, if
        // it is missing; the reader is passed to the XSLT transform unclosed and uses the platform
        // default charset.
        return new XSLTTransform(new StreamSource(new FileReader(fileName)));
    }

    protected Perl5Transform getPerl5TransformerFromFile(String fileName) throws IOException
    {
        // Same file handling as the XSLT variant, but the reader is wrapped in a SAX InputSource
        // for the Perl5 transform.
        return new Perl5Transform(new InputSource(new FileReader(fileName)));
    }

    protected String getVersionString()
    {
        return "";
    }

    /**
     * Returns the subsystem created by createNetSubsystemForLocal in the constructor, or null if
     * called before that assignment.
     */
    public NetSubsystem getNetSubsystem()
    {
        return mNetworkSubsystem;
    }

    protected void shutdown() throws EllebexShutdownException
    {
        // Holds the most recently caught shutdown exception; it is used only to copy its message
        // into the exception thrown below.
        EllebexShutdownException rse;


        //
        // Call each subsystem's prepareForShutdown method.
        // This will trigger them to check the current conditions and tell us
        // if we can shutdown.
        //
        try
        {
            // First pass: plugin DB, resource, config gen, user DB, notification, host DB,
            // network, then persistence manager. In a normal shutdown the first failure throws at
            // once, so later subsystems are neither prepared nor shut down; in an emergency the
            // failure is dropped and the pass continues.
            mPluginDB.prepareForShutdown();
        }
        catch (EllebexShutdownException inShutdownException)
        {
            rse = inShutdownException;

            //
            // If this is an emergency shutdown, then shutdown even if we are not clear.
            //
            if (!mShutdownRequestIsEmergency)
            {
                // Only the message text of the caught exception is copied into the new one; its
                // stack trace and cause are not attached.
                throw new EllebexShutdownException("Cannot shutdown: pluginDB subsystem cannot be prepared for shutdown." +
                                                  "  Specific error: " + rse.getMessage());
            }
        }

        try
        {
            mResourceSubsystem.prepareForShutdown();
        }
        catch (EllebexShutdownException inShutdownException)
        {
            rse = inShutdownException;

            //
            // If this is an emergency shutdown, then shutdown even if we are not clear.
            //
            if (!mShutdownRequestIsEmergency)
            {
                throw new EllebexShutdownException("Cannot shutdown: resource subsystem cannot be prepared for shutdown." +
                                                  "  Specific error: " + rse.getMessage());
            }
        }

        try
        {
            mConfigGenSubsystem.prepareForShutdown();
        }
        catch (EllebexShutdownException inShutdownException)
        {
            rse = inShutdownException;

            //
            // If this is an emergency shutdown, then shutdown even if we are not clear.
            //
            if (!mShutdownRequestIsEmergency)
            {
                throw new EllebexShutdownException("Cannot shutdown: config gen subsystem cannot be prepared for shutdown." +
                                                  "  Specific error: " + rse.getMessage());
            }
        }

        try
        {
            mUserDB.prepareForShutdown();
        }
        catch (EllebexShutdownException inShutdownException)
        {
            rse = inShutdownException;

            //
            // If this is an emergency shutdown, then shutdown even if we are not clear.
            //
            if (!mShutdownRequestIsEmergency)
            {
                throw new EllebexShutdownException("Cannot shutdown: userDB subsystem cannot be prepared for shutdown." +
                                                  "  Specific error: " + rse.getMessage());
            }
        }

        try
        {
            mNotificationManager.prepareForShutdown();
        }
        catch (EllebexShutdownException inShutdownException)
        {
            rse = inShutdownException;

            //
            // If this is an emergency shutdown, then shutdown even if we are not clear.
            //
            if (!mShutdownRequestIsEmergency)
            {
                throw new EllebexShutdownException("Cannot shutdown: notification subsystem cannot be prepared for shutdown." +
                                                  "  Specific error: " + rse.getMessage());
            }
        }

        try
        {
            mHostDB.prepareForShutdown();
        }
        catch (EllebexShutdownException inShutdownException)
        {
            rse = inShutdownException;

            //
            // If this is an emergency shutdown, then shutdown even if we are not clear.
            //
            if (!mShutdownRequestIsEmergency)
            {
                throw new EllebexShutdownException("Cannot shutdown: hostDB subsystem cannot be prepared for shutdown." +
                                                  "  Specific error: " + rse.getMessage());
            }
        }

        try
        {
            mNetworkSubsystem.prepareForShutdown();
        }
        catch (EllebexShutdownException inShutdownException)
        {
            rse = inShutdownException;

            //
            // If this is an emergency shutdown, then shutdown even if we are not clear.
            //
            if (!mShutdownRequestIsEmergency)
            {
                throw new EllebexShutdownException("Cannot shutdown: network subsystem cannot be prepared for shutdown." +
                                                  "  Specific error: " + rse.getMessage());
            }
        }

        try
        {
            mPM.prepareForShutdown();
        }
        catch (EllebexShutdownException inShutdownException)
        {
            rse = inShutdownException;

            //
            // If this is an emergency shutdown, then shutdown even if we are not clear.
            //
            if (!mShutdownRequestIsEmergency)
            {
                throw new EllebexShutdownException("Cannot shutdown: PersistenceManager subsystem cannot be prepared for shutdown." +
                                                  "  Specific error: " + rse.getMessage());
            }
        }


        //
        // Shutdown each of our subsystems, unless something has changed since the sanity
        // check.
        //
        try
        {
            // Second pass, in the same order as the prepare pass. Each failure is again fatal
            // unless the emergency flag is set, and a throw here leaves every later subsystem
            // still running.
            mPluginDB.shutdown();
        }
        catch (EllebexShutdownException inShutdownException)
        {
            rse = inShutdownException;

            if (!mShutdownRequestIsEmergency)
            {
                throw new EllebexShutdownException("Cannot shutdown: plugin db cannot shutdown." +
                                                  "  Specific error: " + rse.getMessage());
            }
        }

        try
        {
            mResourceSubsystem.shutdown();
        }
        catch (EllebexShutdownException inShutdownException)
        {
            rse = inShutdownException;

            if (!mShutdownRequestIsEmergency)
            {
                throw new EllebexShutdownException("Cannot shutdown: resource subsystem cannot shutdown." +
                                                  "  Specific error: " + rse.getMessage());
            }
        }

        try
        {
            mConfigGenSubsystem.shutdown();
        }
        catch (EllebexShutdownException inShutdownException)
        {
            rse = inShutdownException;

            if (!mShutdownRequestIsEmergency)
            {
                throw new EllebexShutdownException("Cannot shutdown: config gen subsystem cannot shutdown." +
                                                  "  Specific error: " + rse.getMessage());
            }
        }

        // This call has no try block, so anything it throws leaves shutdown at once, whatever the
        // emergency flag says, and skips the notification, host DB, network and persistence
        // shutdowns.
        mUserDB.shutdown();

        try
        {
            mNotificationManager.shutdown();
        }
        catch (EllebexShutdownException inShutdownException)
        {
            rse = inShutdownException;

            if (!mShutdownRequestIsEmergency)
            {
                throw new EllebexShutdownException("Cannot shutdown: notification subsystem cannot shutdown." +
                                                  "  Specific error: " + rse.getMessage());
            }
        }
        
        try
        {
            mHostDB.shutdown();
        }
        catch (EllebexShutdownException inShutdownException)
        {
            rse = inShutdownException;

            if (!mShutdownRequestIsEmergency)
            {
                throw new EllebexShutdownException("Cannot shutdown: hostdb cannot shutdown." +
                                                  "  Specific error: " + rse.getMessage());
            }
        }

        try
        {
            mNetworkSubsystem.shutdown();
        }
        catch (EllebexShutdownException inShutdownException)
        {
            rse = inShutdownException;

            if (!mShutdownRequestIsEmergency)
            {
                throw new EllebexShutdownException("Cannot shutdown: network subsystem cannot shutdown." +
                                                  "  Specific error: " + rse.getMessage());
            }
        }

        try
        {
            // The persistence manager comes last in both passes, after every subsystem that was
            // created after it.
            mPM.shutdown();
        }
        catch (EllebexShutdownException inShutdownException)
        {
            rse = inShutdownException;

            if (!mShutdownRequestIsEmergency)
            {
                throw new EllebexShutdownException("Cannot shutdown: PersistenceManager subsystem cannot shutdown." +
                                                  "  Specific error: " + rse.getMessage());
            }
        }
    }

    /**
     * Builds the hash list of XML config data per subsystem, for configuration
     * during startup.
     *
     * @param inTable table of configurations.
     * @throws ConfigurationException if any of the subsystems cannot be
     * configured.
     * @see Subsystem
     */
    protected void buildConfigurationFilesForSubsystems( final Hashtable inTable )
        throws ConfigurationException
    {
       // Adds a configuration entry to inTable for each of the eight subsystem classes the
       // constructor creates. A ConfigurationException from any call propagates and skips the
       // classes after it.
       Subsystem.addConfigurationForSubsystem(inTable, NotificationManager.class);
       Subsystem.addConfigurationForSubsystem(inTable, NetSubsystem.class);
       Subsystem.addConfigurationForSubsystem(inTable, UserDBSubsystem.class);
       Subsystem.addConfigurationForSubsystem(inTable, HostDBSubsystem.class);
       Subsystem.addConfigurationForSubsystem(inTable, ConfigGenSubsystem.class);
       Subsystem.addConfigurationForSubsystem(inTable, PersistenceManager.class);
       Subsystem.addConfigurationForSubsystem(inTable, ResourceSubsystem.class);
       Subsystem.addConfigurationForSubsystem(inTable, PluginDBSubsystem.class);
    }

    /**
     * Gets the PersistenceManager for this Application
     */
    public PersistenceManager getPMSubsystem()
    {
        // Returns the persistence manager created by the field initializer; it is non-null once
        // the superclass constructor has returned.
        return mPM;
    }

    /**
     * UnsupportedSubsystemException is declared but never thrown here; the field is returned as
     * is.
     */
    public UserDBSubsystem getUserDBSubsystem() throws UnsupportedSubsystemException
    {
        return mUserDB;
    }

    /**
     * As with the user DB getter, the declared exception is not thrown here, since this class
     * always provides a notification manager.
     */
    public NotificationManager getNotificationManager()
        throws UnsupportedSubsystemException
    {
        return mNotificationManager;
    }

    /**
     * Returns the resource subsystem.
     */
    public ResourceSubsystem getResourceSubsystem()
    {
        return mResourceSubsystem;
    }

    /**
     * Returns the config gen subsystem.
     */
    public ConfigGenSubsystem getConfigGenSubsystem()
    {
        return mConfigGenSubsystem;
    }

    /**
     * Returns the plugin db subsystem.
     */
    public PluginDBSubsystem getPluginDBSubsystem()
    {
        return mPluginDB;
    }

    /**
     * Returns the HostDB subsystem.
     */
    public HostDBSubsystem getHostDBSubsystem()
    {
        return mHostDB;
    }

    //
    // Protected fields -------------------------------------------------------
    //
    protected NetSubsystem                      mNetworkSubsystem;

    /**
     * Java runs this initializer after the superclass constructor and before the constructor body,
     * so mPM is ready when its RPC interfaces are registered and postInit is called.
     */
    protected PersistenceManager                mPM = new PersistenceManager(this);

    /**
     * Like the other subsystem fields, it is assigned once in the constructor and never reassigned
     * in this class; it is protected so subclasses can reach it.
     */
    protected UserDBSubsystem                   mUserDB;

    protected HostDBSubsystem                   mHostDB;

    protected NotificationManager               mNotificationManager;
    /**
     * Created with a true flag in the constructor and prepared and shut down second in each
     * shutdown pass, right after the plugin DB.
     */
    protected ResourceSubsystem                 mResourceSubsystem;

    protected ConfigGenSubsystem                mConfigGenSubsystem;

    /**
     * Created last in the constructor and prepared and shut down first in each pass.
     */
    protected PluginDBSubsystem                 mPluginDB;
}
