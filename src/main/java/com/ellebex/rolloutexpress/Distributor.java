package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.node.NodeSubsystem;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;

import java.util.Hashtable;

/**
 * Application that wires the notification manager and the network, resource and node subsystems
 * together. Build it with createDistributor(), then call start().
 */
public class Distributor extends Application
{
    /**
     * Set in initSubsystems(), not in the constructor, so it is null until createDistributor()
     * finishes.
     */
    protected NotificationManager mNotificationManager;

    /**
     * Assigned by createDistributor() before initSubsystems() runs, because initSubsystems() reads
     * the RPC manager from it.
     */
    protected NetSubsystem mNetworkSubsystem;

    //--------------------------------------------------------------------------
    //
    // The following protected variables are references to subsystems that are
    // included in the product regardless of the kind of node we're running on.
    //
    //--------------------------------------------------------------------------
    protected ResourceSubsystem mResourceSubsystem = null;
    protected NodeSubsystem     mNodeSubsystem;

    /**
     * This is our executable emtry point.
     */
    public static void main(
                    String  []inArgs)
    {
        // Starts as null so the ConfigurationException handler can tell whether construction got
        // far enough to use exitProcess().
        Distributor theApplication = null;

        try
        {
            //
            // Initialize application
            //
            theApplication = Distributor.createDistributor(inArgs);
            //
            // Start up
            //
            theApplication.start();
        }
        catch (ConfigurationException iae)
        {
            System.err.println("Configuration error: " + iae.getMessage());

            // If createDistributor() threw, there is no application object, so the process is
            // ended directly. Both paths exit with status 2.
            if (theApplication != null)
            {
                theApplication.exitProcess(2);
            }
            else
            {
                System.exit(2);
            }
        }
        catch (IllegalArgumentException iae)
        {
            //
            // Print only the message to prevent printing a scary stack trace.
            //
            System.err.println(iae.getMessage());
        }
        catch (Exception e)
        {
            // Any other failure prints the trace and main returns without choosing an exit status.
            e.printStackTrace();
        }
    }

    /**
     * Creates a fully initialized and configure Distributor instance.
     *
     * You must call the start() method to start it running.
     */
    public static Distributor  createDistributor(
                    String      []inArgs)
                    throws ConfigurationException
    {
      //
      // Create our application object.
      //
      Distributor    theApplication;

      // The constructor registers signal handlers before any subsystem exists. The network
      // subsystem must be created next, because initSubsystems() depends on it.
      theApplication      = new Distributor(inArgs);
      //
      // Create network subsystem.  It is created before the other subsystems
      // and stored on the application directly.
      //
      theApplication.mNetworkSubsystem =
                        NetSubsystem.createNetSubsystemForNode(theApplication);

      //
      // Perform the rest of the application subsystem initialization.
      //
      theApplication.initSubsystems();

      return theApplication;
    }

    /**
     * Returns null until createDistributor() has assigned the subsystem.
     */
    public NetSubsystem getNetSubsystem()
    {
      return mNetworkSubsystem;
    }

    public ResourceSubsystem getResourceSubsystem()
    {
      return mResourceSubsystem;
    }

    //--------------------------------------------------------------------------
    //
    // Inherited methods
    //
    //--------------------------------------------------------------------------

    protected String getUsageString()
    {
        return "Usage";
    }

    /**
     * Implemented from Application and returns this version of the software.
     */
    protected String getVersionString()
    {
      // Reported as this software's version through Application.
      return "5.2.2";
    }

    //--------------------------------------------------------------------------
    //
    // Constructor
    //
    //--------------------------------------------------------------------------

    /**
     * Constructor used by createDistributor().
     */
    protected Distributor(
                    String[]    inCommandLineArgs)
                    throws ConfigurationException
    {
      //
      // Initialize our parent
      //
      super(inCommandLineArgs);

      //
      // Setup application signal handling.
      //
      registerSignalHandlers();
    }

    /**
     * This method initializes all of the subsystems.
     *
     * This is not part of our constructor.  It assumes that the network
     * subsystem is already created.
     */
    protected final void initSubsystems()
                    throws ConfigurationException
    {
      //
      // Called by createDistributor() (above).
      //
      mNotificationManager  = new NotificationManager(this, false);

      //
      // The ResourceSubsystem is created before the NodeSubsystem.
      //
      mResourceSubsystem = new ResourceSubsystem(this);

      // Created after the notification manager and the resource subsystem, so it can find both
      // through this application.
      mNodeSubsystem       = new NodeSubsystem(this);

      //
      // Register the RPC interfaces of our subsystems before postInit().
      // A registration failure stops initialization.
      //
      RPCManager theRPC = mNetworkSubsystem.getRPC();
      // The first RPCException skips the registrations after it and is rethrown, so postInit()
      // does not run.
      try
      {
        mNetworkSubsystem.registerRPCInterfaces(theRPC);
        mResourceSubsystem.registerRPCInterfaces(theRPC);
        mNodeSubsystem.registerRPCInterfaces(theRPC);
      }
      catch (RPCException rpce)
      {
        //
        // Rethrown, as noted above.
        //
        throw new ConfigurationException(
              "Cannot register RPC interfaces.  Specific error: " +
              rpce.getMessage(), rpce);
      }

      //
      // Finally, we inform the Network Subsystem that all of the applications
      // services are now registered. 
      //
      mNetworkSubsystem.postInit();
    }

    //--------------------------------------------------------------------------
    // shutdown()
    //--------------------------------------------------------------------------
    /**
     * This method is called upon shutdown().  Specify the shutdown order 
     * here.
     *
     * prepareForShutdown() - called first on every subsystem.
     * shutdown()           - called on our subsystems once all of them
     *                        have been prepared.
     */
    protected void shutdown()
                throws EllebexShutdownException
    {
      //
      // Make sure that all subsystems are prepared for shutdown and
      // then shutdown.
      //
      try
      {
        // Prepare order is node, resource, notification manager, then network, and the shutdown
        // phase below repeats it. In a normal shutdown the first failure throws and nothing after
        // it runs, not even the shutdown phase. In an emergency shutdown failures are dropped and
        // every step still runs.
        mNodeSubsystem.prepareForShutdown();
      }
      catch (EllebexShutdownException rse)
      {
        if (!mShutdownRequestIsEmergency)
        {
          throw new  EllebexShutdownException(
                "Cannot shutdown: Node subsystem cannot " +
                "be prepared for shutdown.  Specific error: " +
                rse.getMessage());
        }
      }

      try
      {
        mResourceSubsystem.prepareForShutdown();
      }
      catch (EllebexShutdownException rse)
      {
        if (!mShutdownRequestIsEmergency)
        {
          throw new  EllebexShutdownException(
                "Cannot shutdown: Resource subsystem cannot " +
                "be prepared for shutdown.  Specific error: " +
                rse.getMessage());
        }
      }

      try
      {
        mNotificationManager.prepareForShutdown();
      }
      catch (EllebexShutdownException rse)
      {
        if (!mShutdownRequestIsEmergency)
        {
          throw new  EllebexShutdownException(
                "Cannot shutdown: notification manager cannot " +
                "be prepared for shutdown.  Specific error: " +
                rse.getMessage());
        }
      }

      try
      {
        mNetworkSubsystem.prepareForShutdown();
      }
      catch (EllebexShutdownException rse)
      {
        if (!mShutdownRequestIsEmergency)
        {
          throw new  EllebexShutdownException(
                "Cannot shutdown: network subsystem cannot " +
                "be prepared for shutdown.  Specific error: " +
                rse.getMessage());
        }
      }

      //
      // Now shut the subsystems down.  In an emergency shutdown a failing
      // subsystem does not stop the remaining ones from being shut down.
      //
      try
      {
        // Reached only when every prepare step succeeded, or when the shutdown is an emergency.
        mNodeSubsystem.shutdown();
      }
      catch (EllebexShutdownException rse)
      {
        if (!mShutdownRequestIsEmergency)
        {
          throw new  EllebexShutdownException(
                "Cannot shutdown: Nodesubsystem cannot shutdown.  Specific error: " +
                rse.getMessage()); 
        }
      }

      try
      {
        mResourceSubsystem.shutdown();
      }
      catch (EllebexShutdownException rse)
      {
        if (!mShutdownRequestIsEmergency)
        {
          throw new  EllebexShutdownException(
                "Cannot shutdown: Resource subsystem cannot shutdown.  Specific error: " +
                rse.getMessage()); 
        }
      }

      try
      {
        mNotificationManager.shutdown();
      }
      catch (EllebexShutdownException rse)
      {
        if (!mShutdownRequestIsEmergency)
        {
          throw new  EllebexShutdownException(
                "Cannot shutdown: notification manager cannot shutdown.  Specific error: " +
                rse.getMessage());
        }
      }

      try
      {
        mNetworkSubsystem.shutdown();
      }
      catch (EllebexShutdownException rse)
      {
        if (!mShutdownRequestIsEmergency)
        {
          throw new  EllebexShutdownException(
                "Cannot shutdown: network subsystem cannot shutdown.  Specific error: " +
                rse.getMessage());
        }
      }
    }

    //--------------------------------------------------------------------------
    // buildConfigurationFilesForSubsystems
    //--------------------------------------------------------------------------
    /**
     * This method is implemented by this class in order to return a configured
     * set of configuration file objects.  For each configuration file that
     * your service needs to configure, it should make it known at this point.
     */
    protected void                buildConfigurationFilesForSubsystems(
                    Hashtable   inTable)
                throws ConfigurationException
    {
      //
      // Add all of the current subsystems.  As the name of the classes change
      // you must change them here...
      //
      Subsystem.addConfigurationForSubsystem(
            inTable,
            NetSubsystem.class);

      // Only the network and node subsystems add configuration files here.
      Subsystem.addConfigurationForSubsystem(
              inTable,
              NodeSubsystem.class);
    }

    public NotificationManager  getNotificationManager()
    {
      return mNotificationManager;
    }

    /**
     * Returns null before initSubsystems() has run.
     */
    public NodeSubsystem        getNodeSubsystem()
                    throws UnsupportedSubsystemException
    {
    	return mNodeSubsystem;
    }
}
