package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.command.NativePlatformIntegration;
import com.ellebex.rolloutexpress.command.impl.FileOperationsImpl;
import com.ellebex.rolloutexpress.command.impl.MEMIXImpl;
import com.ellebex.rolloutexpress.command.impl.SnapshotImpl;
import com.ellebex.rolloutexpress.command.rpcinterfaces.FileOperationsInterface;
import com.ellebex.rolloutexpress.command.rpcinterfaces.SnapshotServices;
import com.ellebex.rolloutexpress.command.rpcinterfaces.ToolsInterface;
import com.ellebex.rolloutexpress.command.stickydata.StickySubsystem;
import com.ellebex.rolloutexpress.difference.DifferenceAgentEngine;
import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.hierarchies.HierarchyBrowserLoaderSubsystem;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.node.NodeSubsystem;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBSubsystem;
import com.ellebex.util.filecache.FileCache;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.util.Hashtable;

/**
 * This class allows operations on the node to be requested remotely by using RPCs.
 * It provides basic access to the operating system of the node on which it is running.  
 */
public class Agent extends Application {
  /**
   * Created by the platform through createNativeSubsystem, so its concrete class depends on the
   * OS; the getters read it, and getNativeSubsystem throws while it is still null.
   */
  protected NativePlatformIntegration mNativePlatformIntegration;
  protected NetSubsystem mNet;
  protected FileOperationsInterface mFileImpl;
  protected ToolsInterface mToolsImpl;
  protected SnapshotServices mSnapshotImpl;
  protected ResourceSubsystem mResourceSubsystem;
  protected HierarchyBrowserLoaderSubsystem mHierarchySubsystem;
  protected DifferenceAgentEngine mDiffAgentEngine;
  protected NotificationManager mNotificationManager;
  protected NodeSubsystem mNodeSubsystem;
  protected static final String MSG_UNSUPPORTED_OS = "app.UNSUPPORTED_OS";
  protected MEMIXImpl mMEMIXImpl;
  protected StickySubsystem mStickySubsystem;
  /**
   * Null until initSubsystems has finished; it is created last, after the RPC interfaces are
   * registered and mNet.postInit has run.
   */
  private FileCache mExecJavaFileCache;

  /**
   * Entry point; try to create an agent and start it.
   */
  public static void main(String [] args) {
    // Stays null when createAgent throws, which decides below whether the Agent or System.exit
    // ends the process.
    Agent theAgent = null;
    try {
      // Create the Agent
      theAgent = Agent.createAgent(args);
      // And now we run!
      theAgent.start();
    }
    catch (Exception e) {
      // Printed to standard output as well, so the failure shows even when error logging for
      // "Agent" is disabled.
      System.out.println("Unable to start Agent: " + e.toString());
      if(Logger.isErrorEnabled("Agent")) { 
        Logger.error(e.toString(), e, "Agent");
      }
         
      // Exit code 2 either way; exitProcess is used only once an Agent object exists.
      if (theAgent != null) {
        theAgent.exitProcess(2);
      }
      else {
        System.exit(2);
      }
    }
  }

  /**
   * Creates an instance of an Agent, creates its network subsystem and
   * initializes the remaining subsystems.
   */
  public static Agent createAgent(String[] args) throws ConfigurationException
  {
    Agent theAgent = new Agent(args);
    // Must be set before initSubsystems, which calls mNet.getRPC() and registers every interface
    // through it.
    theAgent.mNet = NetSubsystem.createNetSubsystemForNode(theAgent);
    theAgent.initSubsystems();

    return theAgent;
  }

  /**
   * Constructs the agent from the command line arguments.
   */
  protected Agent(String[] inCommandLineArgs)
    throws ConfigurationException {
    // Signal handlers are registered only after the base Application has been built from the
    // arguments.
    super(inCommandLineArgs);
    // Capture signals specific to the OS we are running on.
    registerSignalHandlers();
  }

  /**
   * Let this Node Agent initialize the subsystems on which it depends.
   * @throws ConfigurationException Thrown if one of the subsystems cannot
   * be started or cannot function because of a configuration error.
   */
  protected void initSubsystems() throws ConfigurationException {
    mStickySubsystem = new StickySubsystem(this);        // construct it
    mNotificationManager = new NotificationManager(this, false); // construct it
    mResourceSubsystem = new ResourceSubsystem(this);
    mHierarchySubsystem = new HierarchyBrowserLoaderSubsystem(this);
    mNativePlatformIntegration = createNativeSubsystem(this);
    mNodeSubsystem = new NodeSubsystem(this);

    // only the ones that can produce an UnsupportedSubsystemException
    try {
      // Only these constructors can raise UnsupportedSubsystemException; a failure in any of the
      // five becomes the same ConfigurationException.
      mDiffAgentEngine = new DifferenceAgentEngine(this);
      mFileImpl = new FileOperationsImpl(this);
      mMEMIXImpl = new MEMIXImpl(this);
      mToolsImpl = getPlatform().createTools(this);
      mSnapshotImpl = new SnapshotImpl(this);
    }
    catch (UnsupportedSubsystemException ex) {
      throw new ConfigurationException("Unable to create FileOperations impl", ex);
    }

    // Registration comes after every implementation above is built, so no service is registered
    // with a null handler.
    RPCManager theRPC = mNet.getRPC();
    try {
      // Register all RPCs on the Node Agent
      mNet.registerRPCInterfaces(theRPC);
      theRPC.registerService(com.ellebex.rolloutexpress.command.stickydata.StickyInterface.class, mStickySubsystem);
      mNativePlatformIntegration.registerRPCInterfaces(theRPC);
      theRPC.registerService(FileOperationsInterface.class, mFileImpl);
      theRPC.registerService(com.ellebex.rolloutexpress.command.rpcinterfaces.MEMIXInterface.class, mMEMIXImpl);
      theRPC.registerService(ToolsInterface.class, mToolsImpl);
      theRPC.registerService(SnapshotServices.class, mSnapshotImpl);
      mResourceSubsystem.registerRPCInterfaces(theRPC);
      HostDBSubsystem.registerAgentServices(theRPC, this);
      mHierarchySubsystem.registerRPCInterfaces(theRPC);
      mNodeSubsystem.registerRPCInterfaces(theRPC);      
    }
    catch(RPCException rpce) {
      if (Logger.isErrorEnabled(this)) {
        Logger.error("Error registering interfaces", rpce, this);
      }
      // The RPCException is logged, then rethrown as a ConfigurationException, so createAgent
      // fails and main exits with code 2.
      throw new ConfigurationException("Error registering RPC interfaces", rpce);
    }

    // post Init the NetSubsystem after all interfaces are registered.
    mNet.postInit();

    // get file cache paths
    File execJavaCacheRoot = new File(getDataDirAbsPath(), "execJavaCache");
    // Both cache roots sit under the data directory; FileCache receives them together with "ejfc"
    // and ".jar".
    File execJavaLibRsrcCacheRoot =
      new File(getDataDirAbsPath(), "execJavaLibCache");

    // create the cache
    mExecJavaFileCache = new FileCache(execJavaCacheRoot,
                                       execJavaLibRsrcCacheRoot,
                                       "ejfc",
                                       ".jar");

  }

  /**
   * Attempt to shutdown the Application from the outside.  Ask it to prepare for shutdown.
   * If that succeeds, ask it to shutdown.  If either step fails, the method will throw
   * a EllebexShutdownException.
   *
   * @throws EllebexShutdownException  Thrown if the shutdown command was attempted, but the
   *                                  Application could not shutdown.
   */
  protected void shutdown() throws EllebexShutdownException {
    // Tell the subsystems to prepare to shutdown first, then shut them down.

    try {
      // Two phases: every subsystem is prepared first, then each is shut down. Outside an
      // emergency, the first failure throws at once, so the subsystems after it are neither
      // prepared nor shut down. Only the cause's message is kept, not the cause itself.
      mNodeSubsystem.prepareForShutdown();
    }
    catch (EllebexShutdownException rse) {
      // only throw an exception if the shutdown wasn't an emergency.  if it was an emergency, we'll
      // ignore errors.
      if (mShutdownRequestIsEmergency == false) {
        throw new EllebexShutdownException(
                                          "Cannot shutdown: NodeSubsystem cannot be prepared for shutdown.  Specific error: "
                                          +rse.getMessage());
      }
    }

    try {
      mHierarchySubsystem.prepareForShutdown();
    }
    catch (EllebexShutdownException rse) {
      // only throw an exception if the shutdown wasn't an emergency.  if it was an emergency, we'll
      // ignore errors.
      if (mShutdownRequestIsEmergency == false) {
        throw new EllebexShutdownException(
                                          "Cannot shutdown: HierarchyBrowserSubsystem cannot be prepared for shutdown.  Specific error: "
                                          +rse.getMessage());
      }
    }

    try {
      mDiffAgentEngine.prepareForShutdown();
    }
    catch (EllebexShutdownException rse) {
      // only throw an exception if the shutdown wasn't an emergency.  if it was an emergency, we'll
      // ignore errors.
      if (mShutdownRequestIsEmergency == false) {
        throw new EllebexShutdownException(
                                          "Cannot shutdown: Diff subsystem cannot be prepared for shutdown.  Specific error: "
                                          +rse.getMessage());
      }
    }
    
    try {
      mNativePlatformIntegration.prepareForShutdown();
    }
    catch (EllebexShutdownException rse) {
      // only throw an exception if the shutdown wasn't an emergency.  if it was an emergency, we'll
      // ignore errors.
      if (mShutdownRequestIsEmergency == false) {
        throw new EllebexShutdownException(
                                          "Cannot shutdown: network subsystem cannot be prepared for shutdown.  Specific error: " +
                                          rse.getMessage());
      }
    }
    
    try {
      mResourceSubsystem.prepareForShutdown();
    }
    catch (EllebexShutdownException rse) {
      // only throw an exception if the shutdown wasn't an emergency.  if it was an emergency, we'll
      // ignore errors.
      if (mShutdownRequestIsEmergency == false) {
        throw new EllebexShutdownException(
                                          "Cannot shutdown: Resource subsystem cannot be prepared for shutdown.  Specific error: " +
                                          rse.getMessage());
      }
    }

    try {
      mNotificationManager.prepareForShutdown();
    }
    catch (EllebexShutdownException rse) {
      // only throw an exception if the shutdown wasn't an emergency.  if it was an emergency, we'll
      // ignore errors.
      if (mShutdownRequestIsEmergency == false) {
        throw new EllebexShutdownException(
                                          "Cannot shutdown: notification manager cannot be prepared for shutdown.  Specific error: " +
                                          rse.getMessage());
      }
    }
    
    try {
      mNet.prepareForShutdown();
    }
    catch (EllebexShutdownException rse) {
      // only throw an exception if the shutdown wasn't an emergency.  if it was an emergency, we'll
      // ignore errors.
      if (mShutdownRequestIsEmergency == false) {
        throw new EllebexShutdownException(
                                          "Cannot shutdown: network subsystem cannot be prepared for shutdown.  Specific error: " +
                                          rse.getMessage());
      }
    }
    // This call has no try block, so an exception it throws leaves shutdown even in an emergency.
    mStickySubsystem.prepareForShutdown();

    // Now that all subsystems have been told that they are going to shutdown,
    // call shutdown on each one.
    try {
      // The shutdown order differs from the prepare order: the native integration is shut down
      // before the diff engine here, but prepared after it.
      mNodeSubsystem.shutdown();
    }
    catch (EllebexShutdownException rse) {
      // only throw an exception if the shutdown wasn't an emergency.  if it was an emergency, we'll
      // ignore errors.
      if (mShutdownRequestIsEmergency == false) {
        throw new EllebexShutdownException(
                                          "Cannot shutdown: NodeSubsystem cannot shutdown.  Specific error: "
                                          +rse.getMessage());
      }
    }

    try {
      mHierarchySubsystem.shutdown();
    }
    catch (EllebexShutdownException rse) {
      // only throw an exception if the shutdown wasn't an emergency.  if it was an emergency, we'll
      // ignore errors.
      if (mShutdownRequestIsEmergency == false) {
        throw new EllebexShutdownException(
                                          "Cannot shutdown: HierarchyBrowserSubsystem cannot shutdown.  Specific error: "
                                          +rse.getMessage());
      }
    }

    try {
      mNativePlatformIntegration.shutdown();
    }
    catch (EllebexShutdownException rse) {
      // only throw an exception if the shutdown wasn't an emergency.  if it was an emergency, we'll
      // ignore errors.
      if (mShutdownRequestIsEmergency == false) {
        throw new EllebexShutdownException(
                                          "Cannot shutdown: network subsystem cannot shutdown.  Specific error: " +
                                          rse.getMessage());
      }
    }

    try {
      mDiffAgentEngine.shutdown();
    }
    catch (EllebexShutdownException rse) {
      // only throw an exception if the shutdown wasn't an emergency.  if it was an emergency, we'll
      // ignore errors.
      if (mShutdownRequestIsEmergency == false) {
        throw new EllebexShutdownException(
                                          "Cannot shutdown: diff subsystem cannot shutdown.  Specific error: " +
                                          rse.getMessage());
      }
    }
    
    try {
      mResourceSubsystem.shutdown();
    }
    catch (EllebexShutdownException rse) {
      // only throw an exception if the shutdown wasn't an emergency.  if it was an emergency, we'll
      // ignore errors.
      if (mShutdownRequestIsEmergency == false) {
        throw new EllebexShutdownException(
                                          "Cannot shutdown: Resource subsystem cannot shutdown.  Specific error: " +
                                          rse.getMessage());
      }
    }

    try {
      mNotificationManager.shutdown();
    }
    catch (EllebexShutdownException rse) {
      // only throw an exception if the shutdown wasn't an emergency.  if it was an emergency, we'll
      // ignore errors.
      if (mShutdownRequestIsEmergency == false) {
        throw new EllebexShutdownException(
                                          "Cannot shutdown: notification manager cannot shutdown.  Specific error: " +
                                          rse.getMessage());
      }
    }
    
    try {
      mNet.shutdown();
    }
    catch (EllebexShutdownException rse) {
      // only throw an exception if the shutdown wasn't an emergency.  if it was an emergency, we'll
      // ignore errors.
      if (mShutdownRequestIsEmergency == false) {
        throw new EllebexShutdownException(
                                          "Cannot shutdown: network subsystem cannot shutdown.  Specific error: " +
                                          rse.getMessage());
      }
    }

    try {
      // The sticky subsystem is both prepared and shut down last, after the network subsystem.
      mStickySubsystem.shutdown();
    }
    catch (EllebexShutdownException rse) {
      // only throw an exception if the shutdown wasn't an emergency.  if it was an emergency, we'll
      // ignore errors.
      if (mShutdownRequestIsEmergency == false) {
        throw new EllebexShutdownException(
                                          "Cannot shutdown: sticky data subsystem cannot shutdown.  Specific error: " +
                                          rse.getMessage());
      }
    }
    
  }


  /**
   * Delegates to the platform so each OS supplies its own native integration; subclasses may
   * override.
   */
  protected NativePlatformIntegration createNativeSubsystem(Application inApp) throws ConfigurationException {
    return getPlatform().createNativeSubsystem(inApp);
  }

  protected Class getNativeIntegrationClass() {
    return getPlatform().getNativeIntegrationClass();
  }

  protected String getVersionString() {
    return "5.2.2";
  }

  /**
   * Build configuration files for all the Subsystems in this VM.
   */
  protected void buildConfigurationFilesForSubsystems(Hashtable inTable) throws ConfigurationException {
    Subsystem.addConfigurationForSubsystem(inTable, StickySubsystem.class);
    Subsystem.addConfigurationForSubsystem(inTable, NetSubsystem.class);
    // The platform chooses this class, so configuration is built for whichever native integration
    // the OS uses.
    Subsystem.addConfigurationForSubsystem(inTable, getNativeIntegrationClass());
    Subsystem.addConfigurationForSubsystem(inTable, ResourceSubsystem.class);
    Subsystem.addConfigurationForSubsystem(inTable, DifferenceAgentEngine.class);
    Subsystem.addConfigurationForSubsystem(inTable, NodeSubsystem.class);
  }

  /**
   * Returns the native platform integration; throws if it has not been created.
   */
  public NativePlatformIntegration getNativeSubsystem() throws UnsupportedSubsystemException {
    // Null before initSubsystems has run.
    if (mNativePlatformIntegration == null) {
      throw new UnsupportedSubsystemException("Native susbsystem is null");
    }
    else {
      return mNativePlatformIntegration;
    }
  }

  public NetSubsystem getNetSubsystem() {
    return mNet;
  }

  public ResourceSubsystem getResourceSubsystem() {
    return mResourceSubsystem;
  }


  public DifferenceAgentEngine getDiffAgentEngine()
  {
    return mDiffAgentEngine;
  }

  public NotificationManager getNotificationManager() {
    return mNotificationManager;
  }

  public NodeSubsystem getNodeSubsystem() throws UnsupportedSubsystemException {
    return mNodeSubsystem;
  }

  public MEMIXImpl getMEMIXSubsystem() {
    return mMEMIXImpl;
  }

  public StickySubsystem getStickySubsystem() {
    return mStickySubsystem;
  }

  public SnapshotServices getSnapshotServices() {
    return mSnapshotImpl;
  }

  // manager for caching of resources needed for Plan Step ExecJava
  public FileCache getExecJavaFileCache() {
    // Null until initSubsystems completes.
    return mExecJavaFileCache;
  }

}
