/*
 * Builds, starts and stops the server process as one owner of all its subsystems. The constructor
 * creates each subsystem with a reference back to this server, registers their remote interfaces
 * with the RPC manager taken from the network subsystem, publishes the instance in a static field,
 * opens a file cache and, unless told not to, runs postInit. postInit finishes setup for four
 * subsystems and sends a node-start event. shutdown sends a node-stop event, then runs a prepare
 * phase and a shutdown phase over the same fixed list of subsystems, with the persistence manager
 * last in both phases. Subclasses can swap in their own user, network and plan subsystems through
 * the protected factory methods.
 */
package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.config.ConfigGenSubsystem;
import com.ellebex.rolloutexpress.difference.DifferenceEngine;
import com.ellebex.rolloutexpress.difference.DifferenceInterface;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDB;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBAgentInterface;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBInterface;
import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.event.ROXSystemEvent;
import com.ellebex.rolloutexpress.executor.PlanSubsystem;
import com.ellebex.rolloutexpress.hierarchies.HierarchyBrowserSubsystem;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.node.NodeAdminSubsystem;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.userdb.RemoteUserDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBSubsystem;
import com.ellebex.util.filecache.FileCache;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.net.InetAddress;
import java.util.Hashtable;

/**
 * This class is used to start up a proper Ellebex server.
 *
 *
 */
public class Server extends Application
{
  //
  // Subsystem references
  //
  protected ApplicationSubsystem        mApplicationSubsystem;

  /**
   * Sends the node-start and node-stop events synchronously through notifyAndWait; it is prepared
   * and shut down after most other subsystems.
   */
  protected NotificationManager           mNotificationManager;

  /**
   * Created through createNetSubsystem; its RPC manager is where every subsystem's remote
   * interfaces get registered in the constructor.
   */
  protected NetSubsystem                  mNetworkSubsystem;

  protected HostDBSubsystem               mHostDBSubsystem;

  /**
   * Initialized by a field initializer, which Java runs right after the superclass constructor
   * returns and before the constructor body, so it exists before any other subsystem. Its
   * post-init runs first, and it is the last to be prepared and shut down.
   */
  protected PersistenceManager            mPM = new PersistenceManager(this);

  /**
   * Comes from createPlanSubsystem, so a subclass may supply its own type here.
   */
  protected PlanSubsystem                 mPE;

  protected DifferenceEngine              mDiffEngine;

  /**
   * One object registered with the RPC manager under two interfaces, so callers of either
   * interface reach the same instance.
   */
  protected DifferenceDB                  mDiffDB;

  protected ResourceSubsystem             mResourceSubsystem;

  /**
   * Comes from createUserDB; getRemoteUserDBSubsystem returns this same object typed as the remote
   * interface.
   */
  protected UserDBSubsystem               mUserDB;

  protected ConfigGenSubsystem            mConfigGenSubsystem;

  protected InstallDBSubsystem            mInstallDBSubsystem;
  
  protected HierarchyBrowserSubsystem     mHierarchyBrowserSubsystem;
  
  protected NodeAdminSubsystem            mNodeAdminSubsystem;
  
  protected PluginDBSubsystem             mPluginDBSubsystem;
  
  /**
   * Static and assigned only after RPC registration succeeds in the constructor. If several
   * servers are built in one JVM, the last one to reach that point replaces the earlier ones.
   */
  private static Application sServer = null;

  /**
   * Stays null until the constructor reaches the point just before postInit.
   */
  private FileCache mFileCache;


  /**
   * This method is a simple harness that creates an instance of a Server
   * and initializes it.
   *
   */
  public static void main(String[] args)
  {
    // The three catches are checked in order, so ConfigurationException is matched before
    // IllegalArgumentException. In every case main returns normally after printing.
    try
    {
      // create and run a server
      final Server server = new Server(args);
      // start is inherited from Application; the constructor has already built and registered
      // every subsystem by the time it is called.
      server.start();
    }
    catch (ConfigurationException iae)
    {
      // just print the message to make it look cleaner.  We've already got all the
      // usage stuff in here.
      System.err.println("Configuration error: " + iae.getMessage());
    }
    catch (IllegalArgumentException iae)
    {
      // just print the message to make it look cleaner.  We've already got all the
      // usage stuff in here.
      System.err.println(iae.getMessage());
    }
    catch (Exception e)
    {
      // Anything besides the two configuration-style exceptions gets a full stack trace rather
      // than a single message line.
      e.printStackTrace();
    }
  }

  //
  // Override methods to handle command line
  //

  protected String getUsageString()
  {
    // then add on the real usage string
    return "RolloutExpress Server (version " + getVersionString() + ")\n\n" +
           super.getUsageString();
  }

  /**
   * A fixed string that getUsageString puts in front of the inherited usage text.
   */
  protected String getVersionString()
  {
    return "5.2.2";
  }


  /**
   * The public entry point always runs postInit as the final step of construction.
   */
  public Server(String[] inCommandLineArgs)
    throws ConfigurationException
  {
    this(inCommandLineArgs, true);
  }

  /**
   * Passing false skips postInit here, which leaves calling it to the subclass or caller. Any
   * ConfigurationException from the factories, the subsystem constructors or RPC registration
   * escapes, and no instance is returned.
   */
  protected Server(String[] inCommandLineArgs, boolean runPostInit) 
    throws ConfigurationException
  {
    // The mPM field initializer runs right after this call and before the lines below.
    super(inCommandLineArgs);
    
    registerSignalHandlers();

    // create each of our managers passing in this server as a reference
    mHierarchyBrowserSubsystem = new HierarchyBrowserSubsystem(this);
    
    mInstallDBSubsystem = new InstallDBSubsystem(this);
    
    // The factory methods are called from this constructor. A subclass override therefore runs
    // before that subclass's own field initializers, and it must not depend on them.
    mNetworkSubsystem = createNetSubsystem();
    
    mHostDBSubsystem = new HostDBSubsystem(this);
    
    // Created after the host DB and before the user DB; the creation order fixes which subsystems
    // already exist when each constructor receives this server.
    mNotificationManager = new NotificationManager(this, true);
    
    mUserDB = createUserDB();
    
    mConfigGenSubsystem = new ConfigGenSubsystem(this);

    mResourceSubsystem = new ResourceSubsystem(this);
    
    mDiffDB = new DifferenceDB(this);
    
    // Comes from an overridable factory, as do the network and user DB subsystems; the rest are
    // created directly.
    mPE = createPlanSubsystem();

    mDiffEngine = new DifferenceEngine(this);
    
    mApplicationSubsystem = new ApplicationSubsystem(this);
    
    mNodeAdminSubsystem = new NodeAdminSubsystem(this);

    mPluginDBSubsystem = new PluginDBSubsystem(this);

    // register our subsystems with the RPC manager so they can receive requests
    final RPCManager theRPC = mNetworkSubsystem.getRPC();
    
    // All registrations share one try block, so the first RPCException stops the rest. In that
    // case sServer is not set, the file cache is not created and postInit does not run.
    try
    {
      // The persistence manager registers first, before the hierarchy browser and install DB.
      mPM.registerRPCInterfaces(theRPC);

      mHierarchyBrowserSubsystem.registerRPCInterfaces(theRPC);
      mInstallDBSubsystem.registerRPCInterfaces(theRPC);

      mPE.registerRPCInterfaces(theRPC);
      mNetworkSubsystem.registerRPCInterfaces(theRPC);
      mUserDB.registerRPCInterfaces(theRPC);
      mConfigGenSubsystem.registerRPCInterfaces(theRPC);
      // The difference engine and difference DB are registered directly by interface class instead
      // of through a registerRPCInterfaces method of their own.
      theRPC.registerService(
        DifferenceInterface.class, mDiffEngine);
      theRPC.registerService(
        DifferenceDBInterface.class, mDiffDB);
      theRPC.registerService(
        DifferenceDBAgentInterface.class, mDiffDB);

      mResourceSubsystem.registerRPCInterfaces(theRPC);

      mApplicationSubsystem.registerRPCInterfaces(theRPC);
      
      mNodeAdminSubsystem.registerRPCInterfaces(theRPC);
    }
    catch (RPCException rpce)
    {
      // The error is logged only when error logging is enabled for this object. The exception is
      // rethrown in any case.
      if (Logger.isErrorEnabled(this))
      {
        Logger.error("Encountered an exception while registering subsystem " +
                     "with RPC manager",
                     rpce, this);
      }
      
      // The RPCException is passed along as the cause, so the original failure survives the
      // wrapping.
      throw new ConfigurationException(
        "Unable to register subystem with RPC manager",
        rpce);
    }
    
    // Set only after registration succeeds, so getApp returns null until some Server constructor
    // has reached this line.
    sServer = this;
    // The cache directory is a subdirectory of the application's data directory.
    mFileCache = new FileCache( new File(getDataDirAbsPath(), "serverFileCache"), null, "ejfc", ".jar" );
    
    // Runs last, after sServer and mFileCache are set, so post-init code that reaches the server
    // through getApp or getFileCache finds them in place.
    if ( runPostInit )
      postInit();
  }
  
  
 
  
  /**
   *  Perform any post-initialization tasks that are required.
   */
  protected void postInit() throws ConfigurationException
  {
    // Only these four subsystems get a post-init step, and they run in this order. The system data
    // (the system plug-in's first version among it) is loaded before the plug-ins of custom/plugins,
    // which may upgrade it or depend on it.
    mPM.postInit();
    mPluginDBSubsystem.postInit();
    mHostDBSubsystem.postInit();
    mNetworkSubsystem.postInit();
    
    // fire off a notification that we're starting up
    try
    {
      // getLocalHost can throw UnknownHostException, and notifyAndWait may fail as well. Any
      // exception here is caught, so startup still completes.
      mNotificationManager.notifyAndWait(ROXSystemEvent.nodeStart(InetAddress.getLocalHost(),
                                                                  getSubclassName(getClass())));
    }
    catch (Exception e)
    {
      // The failure is reported through the message catalogue key with the exception as its only
      // argument, and only at warn level.
      if (Logger.isWarnEnabled(this))
        Logger.warn(ROXMessageManager.messageAsString(
                      "app.CANT_SEND_EVENT", 
                      new Object[] {e}
                    ), this);
    }    
  }



  /**
   * This method is used to do any finalization / shutdown work that is needed
   * in order to stop the server from running.
   *
   * @throws              EllebexShutdownException
   */
  protected void shutdown()
      throws EllebexShutdownException
  {
    // fire off a notification that we're stopping
    try
    {
      // Sent before any subsystem is prepared, while the notification manager is still running. A
      // failure is only logged and does not stop shutdown.
      mNotificationManager.notifyAndWait(ROXSystemEvent.nodeStop(InetAddress.getLocalHost(),
                                                                 getSubclassName(getClass())));
    }
    catch (Exception e)
    {
      if (Logger.isWarnEnabled(this))
        Logger.warn(ROXMessageManager.messageAsString(
                      "app.CANT_SEND_EVENT", 
                      new Object[] {e}
                    ), this);
    }
    // prepare all of our subsystems for shutdown
    try
    {
      // Each subsystem gets its own try. In a normal shutdown the first failure throws a new
      // exception that carries only the original message, not its cause, and no later subsystem is
      // prepared or shut down. When mShutdownRequestIsEmergency is true, the failure is ignored
      // and the sequence continues.
      mPluginDBSubsystem.prepareForShutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: plugindb subsystem cannot be prepared" +
          " for shutdown.  Specific error: " + rse.getMessage());
      }
    }

    try
    {
      // The prepare order is plugin DB, node admin, hierarchy browser, application, difference
      // engine, plan, difference DB, resource, config gen, user DB, notification, host DB,
      // network, install DB and finally the persistence manager.
      mNodeAdminSubsystem.prepareForShutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: NodeAdminSubsystem cannot be prepared" +
          " for shutdown.  Specific error: " + rse.getMessage());
      }
    }

    try
    {
      mHierarchyBrowserSubsystem.prepareForShutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: HierarchyBrowserSubsystem cannot be prepared" +
          " for shutdown.  Specific error: " + rse.getMessage());
      }
    }

    try
    {
      mApplicationSubsystem.prepareForShutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: Application subsystem cannot be prepared" +
          " for shutdown.  Specific error: " + rse.getMessage());
      }
    }

    try
    {
      mDiffEngine.prepareForShutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: diffEngine subsystem cannot be prepared" +
          " for shutdown.  Specific error: " + rse.getMessage());
      }
    }

    try
    {
      // The plan subsystem is prepared after the difference engine and before the difference DB.
      mPE.prepareForShutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: PlanExecutor subsystem cannot be prepared" +
          " for shutdown.  Specific error: " + rse.getMessage());
      }
    }

    try
    {
      mDiffDB.prepareForShutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: diffDB subsystem cannot be prepared" +
          " for shutdown.  Specific error: " + rse.getMessage());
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
        throw new EllebexShutdownException(
          "Cannot shutdown: Resource subsystem cannot be prepared" +
          " for shutdown.  Specific error: " + rse.getMessage());
      }
    }

    try
    {
      mConfigGenSubsystem.prepareForShutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: config gen subsystem cannot be prepared" +
          " for shutdown.  Specific error: " + rse.getMessage());
      }
    }

    try
    {
      mUserDB.prepareForShutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: userDB subsystem cannot be prepared" +
          " for shutdown.  Specific error: " + rse.getMessage());
      }
    }

    try
    {
      // The notification manager is prepared late, after every subsystem that comes before it in
      // the list.
      mNotificationManager.prepareForShutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: notification manager cannot be prepared" +
          " for shutdown.  Specific error: " + rse.getMessage());
      }
    }

    try
    {
      mHostDBSubsystem.prepareForShutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: hostDB subsystem cannot be prepared" +
          " for shutdown.  Specific error: " + rse.getMessage());
      }
    }

    try
    {
      // The network subsystem, which owns the RPC manager, is prepared after almost every other
      // subsystem.
      mNetworkSubsystem.prepareForShutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: network subsystem cannot be prepared" +
          " for shutdown.  Specific error: " + rse.getMessage());
      }
    }

    try
    {
      mInstallDBSubsystem.prepareForShutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: installdb subsystem cannot be prepared" +
          " for shutdown.  Specific error: " + rse.getMessage());
      }
    }

    try
    {
      // The persistence manager is prepared last, after every subsystem in the list above has been
      // prepared.
      mPM.prepareForShutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: PersistenceManager subsystem cannot be prepared" +
          " for shutdown.  Specific error: " + rse.getMessage());
      }
    }

    // finally, actually go ahead and shutdown all of our subsystems
    try
    {
      // The second phase starts only once every prepare step has succeeded, or was skipped over in
      // emergency mode. It repeats the same order and the same abort-or-continue rule.
      mPluginDBSubsystem.shutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: plugindb subsystem cannot shutdown." +
          "  Specific error: " + rse.getMessage());
      }
    }
    try
    {
      mNodeAdminSubsystem.shutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: NodeAdmin subsystem cannot shutdown." +
          "  Specific error: " + rse.getMessage());
      }
    }
    try
    {
      mHierarchyBrowserSubsystem.shutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: HierarchyBrowserManager subsystem cannot shutdown." +
          "  Specific error: " + rse.getMessage());
      }
    }
    try
    {
      mApplicationSubsystem.shutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: Application subsystem cannot shutdown." +
          "  Specific error: " + rse.getMessage());
      }
    }
    try
    {
      mDiffEngine.shutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: diffEngine subsystem cannot shutdown." +
          "  Specific error: " + rse.getMessage());
      }
    }
    try
    {
      // As in the prepare phase, the plan subsystem is shut down between the difference engine and
      // the difference DB.
      mPE.shutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: PlanExecutor subsystem cannot shutdown." +
          "  Specific error: " + rse.getMessage());
      }
    }
    try
    {
      mDiffDB.shutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: diffDB subsystem cannot shutdown." +
          "  Specific error: " + rse.getMessage());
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
        throw new EllebexShutdownException(
          "Cannot shutdown: Resource subsystem cannot shutdown." +
          "  Specific error: " + rse.getMessage());
      }
    }
    try
    {
      mConfigGenSubsystem.shutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: config gen subsystem cannot shutdown." +
          "  Specific error: " + rse.getMessage());
      }
    }
    // This call has no try block of its own. Anything it throws leaves shutdown directly, whatever
    // the emergency flag says, and the subsystems after it are not shut down.
    mUserDB.shutdown();
    try
    {
      // Shut down after the user DB, so the node-stop event sent at the start of shutdown went
      // through a still-running manager.
      mNotificationManager.shutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: notification manager cannot shutdown." +
          "  Specific error: " + rse.getMessage());
      }
    }
    try
    {
      mHostDBSubsystem.shutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: hostDB subsystem cannot shutdown." +
          "  Specific error: " + rse.getMessage());
      }
    }
    try
    {
      // The network subsystem shuts down near the end, after the host DB and before the install
      // DB.
      mNetworkSubsystem.shutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: network subsystem cannot shutdown." +
          "  Specific error: " + rse.getMessage());
      }
    }
    try
    {
      mInstallDBSubsystem.shutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: installdb subsystem cannot shutdown." +
          "  Specific error: " + rse.getMessage());
      }
    }
    try
    {
      // The persistence manager shuts down last, mirroring its first place in post-init.
      mPM.shutdown();
    }
    catch (EllebexShutdownException rse)
    {
      if (!mShutdownRequestIsEmergency)
      {
        throw new EllebexShutdownException(
          "Cannot shutdown: PersistenceManager subsystem cannot shutdown." +
          "  Specific error: " + rse.getMessage());
      }
    }

  }
  
  /**
   * Runs the same sequence as shutdown. Whether failures abort depends on the current value of
   * mShutdownRequestIsEmergency.
   */
  public void immediateShutdown() throws EllebexShutdownException
  {
    shutdown();
  }
    
  /**
   * This method will populate the given table with files for the various
   * subsystems.  This table maps file which contains information about
   * configuration to the actual IConfiguration class that contains the
   * configuration information.
   *
   * @param     inTable   the map from .ini file to configuration class to
   *                      populate
   */
  protected void buildConfigurationFilesForSubsystems(Hashtable inTable)
  throws ConfigurationException
  {
    // Adds one entry for each of the fifteen subsystem classes this server creates. Each entry is
    // keyed by the literal base class named here, even when a factory method returns a subclass.
    Subsystem.addConfigurationForSubsystem(inTable,
                                           NotificationManager.class);

    Subsystem.addConfigurationForSubsystem(inTable,
                                           NetSubsystem.class);

    Subsystem.addConfigurationForSubsystem(inTable,
                                           UserDBSubsystem.class);

    Subsystem.addConfigurationForSubsystem(inTable,
                                           HostDBSubsystem.class);

    Subsystem.addConfigurationForSubsystem(inTable,
                                           ConfigGenSubsystem.class);

    Subsystem.addConfigurationForSubsystem(inTable,
                                           PersistenceManager.class);

    Subsystem.addConfigurationForSubsystem(inTable,
                                           InstallDBSubsystem.class);

    Subsystem.addConfigurationForSubsystem(inTable,
                                           DifferenceEngine.class);

    Subsystem.addConfigurationForSubsystem(inTable,
                                            DifferenceDB.class);

    Subsystem.addConfigurationForSubsystem(inTable,
                                           PlanSubsystem.class);

    Subsystem.addConfigurationForSubsystem(inTable,
                                           ResourceSubsystem.class);

    Subsystem.addConfigurationForSubsystem(inTable,
                                           ApplicationSubsystem.class);

    Subsystem.addConfigurationForSubsystem(inTable,
                                           HierarchyBrowserSubsystem.class);

    Subsystem.addConfigurationForSubsystem(inTable,
                                           NodeAdminSubsystem.class);

    Subsystem.addConfigurationForSubsystem(inTable,
                                           PluginDBSubsystem.class);
  }

  //
  // Utility methods which allow subclasses to override subsystem creation
  // methods.
  //

  protected UserDBSubsystem createUserDB()
    throws ConfigurationException
  {
    // Override point for the user DB. The result must be a UserDBSubsystem, because
    // getRemoteUserDBSubsystem returns the same object.
    return new UserDBSubsystem(this);
  }

  protected NetSubsystem createNetSubsystem()
    throws ConfigurationException
  {
    // Override point for the network subsystem; by default it uses NetSubsystem's static factory
    // with this server.
    return NetSubsystem.createNetSubsystemForMS(this);
  }

  protected PlanSubsystem createPlanSubsystem()
    throws ConfigurationException
  {
    // Override point for the plan subsystem, called during construction like the other factories.
    return new PlanSubsystem(this);
  }

  //
  // Accessor methods
  //

  public NotificationManager getNotificationManager()
  {
    // Like the other accessors, this returns the field as is, which may be null if it is called
    // from a subsystem constructor that runs before the field is assigned.
    return mNotificationManager;
  }

  public NetSubsystem getNetSubsystem()
  {
    // The same object whose RPC manager holds the server's registered interfaces.
    return mNetworkSubsystem;
  }

  public HostDBSubsystem getHostDBSubsystem()
  {
    return mHostDBSubsystem;
  }

  public PersistenceManager getPMSubsystem()
  {
    // Set before the constructor body runs, so this one is available to every subsystem
    // constructor.
    return mPM;
  }

  public PlanSubsystem getPlanSubsystem()
  {
    // Returns whatever createPlanSubsystem produced, which may be a subclass.
    return mPE;
  }

  public DifferenceEngine getDiffEngineSubsystem()
  {
    // Returns the object registered under DifferenceInterface.
    return mDiffEngine;
  }

  public ResourceSubsystem getResourceSubsystem()
  {
    return mResourceSubsystem;
  }
  
  public DifferenceDB getDiffDBSubsystem()
  {
    // Returns the object registered under both difference DB interfaces.
    return mDiffDB;
  }

  public UserDBSubsystem getUserDBSubsystem()
  {
    // Returns the object built by createUserDB.
    return mUserDB;
  }

  public RemoteUserDBSubsystem getRemoteUserDBSubsystem()
  { 
    // The same instance as getUserDBSubsystem, seen through the remote interface.
    return mUserDB;
  }

  public ConfigGenSubsystem getConfigGenSubsystem()
  {
    return mConfigGenSubsystem;
  }

  public InstallDBSubsystem getInstallDBSubsystem()
  {
    return mInstallDBSubsystem;
  }

  public NodeAdminSubsystem getNodeAdminSubsystem()
    throws UnsupportedSubsystemException
  {
    // The body never throws the declared exception, so callers must handle it only for overrides
    // that do.
    return mNodeAdminSubsystem;
  }

  public PluginDBSubsystem getPluginDBSubsystem()
  {
    // Returns the plugin DB, whose post-init runs right after the persistence manager's and whose
    // prepare and shutdown steps run first.
    return mPluginDBSubsystem;
  }

  /**
   * get a reference to this JVM's FileCache
   */
  public FileCache getFileCache()
  {
    // Returns null if it is called before the constructor has created the cache.
    return mFileCache;
  }

  /**
   * Get a reference to this JVM's Server
   */
  public static Application getApp() {
    // Static, so it returns the instance stored in sServer, typed as Application, or null if no
    // Server constructor has got past RPC registration.
    return sServer;
  }
}
