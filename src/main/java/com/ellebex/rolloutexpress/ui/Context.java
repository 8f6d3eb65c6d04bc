/*
 * Gives the client UI one static entry point per service, each backed by a DelayedCreator subclass
 * whose create() builds the value. A getter calls getValue() on its creator and casts the returned
 * Object to the service type. Most creators ask the network subsystem's RPC layer for a proxy of
 * an interface at the server address; both the subsystem and the address are inherited from
 * BasicContext. The session manager and user DB admin come from the remote user DB subsystem
 * instead, and ComponentIO, PlanIO and CliRsrcData are constructed locally. Caught failures go to
 * PackageInfo.throwInterfaceUnavailable, and every result is logged at debug level before it is
 * returned.
 */
package com.ellebex.rolloutexpress.ui;

import com.ellebex.rolloutexpress.VersionInterface;
import com.ellebex.rolloutexpress.config.VariableSettingsManager;
import com.ellebex.rolloutexpress.difference.DifferenceInterface;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBInterface;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.rule.RuleMetaDataManager;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.hierarchies.compexport.CompCheckInServices;
import com.ellebex.rolloutexpress.hierarchies.compexport.ComponentExportServices;
import com.ellebex.rolloutexpress.net.rpc.InvalidContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.TransportServices;
import com.ellebex.rolloutexpress.node.NodeManagementServices;
import com.ellebex.rolloutexpress.resource.CliRsrcData;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentIO;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBManager;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanIO;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBAdmin;
import com.ellebex.util.DelayedCreator;
import com.ellebex.util.logger.Logger;

/**
 * Lazily obtains the client-side service interfaces, each created on first use.
 */
public final class Context extends BasicContext {

    /**
     * One creator per service, built when Context is initialised; the remote lookups themselves
     * live in each create() override. Some field names differ from their getters:
     * sCliRsrcDataCreator backs getCliRsrcData, sTransportInterface backs getTransportServices,
     * sNodeManagementInterface backs getNodeManagementServices and sInstallDB backs getInstallDB.
     */
    private static VersionInterfaceCreator sVersionInterface = new VersionInterfaceCreator();
    private static SessionManagerCreator sSessionManager = new SessionManagerCreator();
    private static UserDBAdminCreator sUserDBAdmin = new UserDBAdminCreator();
    private static VariableSettingsManagerCreator sVariableSettingsManager = new VariableSettingsManagerCreator();
    private static PlanIOCreator sPlanIO = new PlanIOCreator();
    private static ComponentIOCreator sComponentIO = new ComponentIOCreator();
    private static RuleMetaDataManagerCreator sRuleMetaDataManager = new RuleMetaDataManagerCreator();
    private static CliRsrcDataCreator sCliRsrcDataCreator = new CliRsrcDataCreator();
    private static DifferenceInterfaceCreator sDifferenceInterface = new DifferenceInterfaceCreator();
    private static DifferenceDBInterfaceCreator sDifferenceDBInterface = new DifferenceDBInterfaceCreator();
    private static NotificationRPCInterfaceCreator sNotificationRPCInterface = new NotificationRPCInterfaceCreator();
    private static PlanInterfaceCreator sPlanInterface = new PlanInterfaceCreator();
    private static TransportInterfaceCreator sTransportInterface = new TransportInterfaceCreator();
    private static NodeManagementInterfaceCreator sNodeManagementInterface = new NodeManagementInterfaceCreator();
    private static InstallDBCreator sInstallDB = new InstallDBCreator();
    private static ComponentExportServicesCreator sComponentExportServices = new ComponentExportServicesCreator();
    private static CompCheckInServicesCreator sCompCheckInServices = new CompCheckInServicesCreator();


    /**
     * Every member is static, so the private constructor keeps callers from creating instances.
     */
    private Context() {
    }

    /**
     * Each getter follows this pattern: getValue() returns Object, and the cast must match the
     * type the paired create() returns. If a creator's return type changes without its getter, the
     * mismatch surfaces as a ClassCastException at the call site.
     */
    public static VersionInterface getVersionInterface() {
	return (VersionInterface) sVersionInterface.getValue();
    }

    /**
     * Besides the interface-unavailable path, this can surface an IllegalStateException when the
     * user DB subsystem reports an InvalidContext.
     */
    public static SessionManager getSessionManager() {
	return (SessionManager) sSessionManager.getValue();
    }

    public static UserDBAdmin getUserDBAdmin() {
	return (UserDBAdmin) sUserDBAdmin.getValue();
    }

    public static VariableSettingsManager getVariableSettingsManager() {
	return (VariableSettingsManager) sVariableSettingsManager.getValue();
    }

    /**
     * Built locally by PlanIOCreator, so no server round trip happens here.
     */
    public static PlanIO getPlanIO() {
	return (PlanIO) sPlanIO.getValue();
    }

    public static ComponentIO getComponentIO() {
	return (ComponentIO) sComponentIO.getValue();
    }

    /**
     * Difference operations and the difference database are separate remote services with separate
     * creators; obtaining one does not obtain the other.
     */
    public static DifferenceInterface getDifferenceInterface() {
	return (DifferenceInterface) sDifferenceInterface.getValue();
    }

    public static DifferenceDBInterface getDifferenceDBInterface() {
	return (DifferenceDBInterface) sDifferenceDBInterface.getValue();
    }

    public static NotificationRPCInterface getNotificationRPCInterface() {
	return (NotificationRPCInterface) sNotificationRPCInterface.getValue();
    }
    
    public static PlanInterface getPlanInterface() {
	return (PlanInterface) sPlanInterface.getValue();
    }

    /**
     * Reads sCliRsrcDataCreator; the value is constructed in-process rather than looked up
     * remotely.
     */
    public static CliRsrcData getCliRsrcData() {
	return (CliRsrcData) sCliRsrcDataCreator.getValue();
    }

    public static RuleMetaDataManager getRuleMetaDataManager() {
	return (RuleMetaDataManager) sRuleMetaDataManager.getValue();
    }

    /**
     * Named for TransportServices, but the backing field is sTransportInterface.
     */
    public static TransportServices getTransportServices() {
	return (TransportServices) sTransportInterface.getValue();
    }

    public static NodeManagementServices getNodeManagementServices() {
	return (NodeManagementServices) sNodeManagementInterface.getValue();
    }

    /**
     * The getter name is shorter than the type; it returns the InstallDBManager proxy.
     */
    public static InstallDBManager getInstallDB() {
	return (InstallDBManager) sInstallDB.getValue();
    }

    public static ComponentExportServices getComponentExportServices() {
	return (ComponentExportServices) sComponentExportServices.getValue();
    }

    public static CompCheckInServices getCompCheckInServices() {
	return (CompCheckInServices) sCompCheckInServices.getValue();
    }

    /**
     * Shows the remote-lookup shape shared by most creators: the RPC layer is asked for the
     * service implementing the given interface at the server address, and the result is cast to
     * that interface.
     */
    private static class VersionInterfaceCreator extends DelayedCreator {
	protected Object create() {
	    // Starting at null keeps the variable definitely assigned after the catch, because the
	    // compiler cannot tell whether throwInterfaceUnavailable returns.
	    VersionInterface versionInterface = null;
	    
	    //
	    //obtain version interface
	    //
	    try {
		versionInterface = (VersionInterface)
		    getNetSubsystem().getRPC().getService(
			getServerAddress(), VersionInterface.class);
	    } catch (RPCException re) {
		// The interface class and the RPCException are passed on so the report names which service
		// could not be reached and why.
		PackageInfo.throwInterfaceUnavailable(
		    VersionInterface.class, re);
	    }
	    // The guard skips the string concatenation when debug logging is off; a null value would
	    // print as the text null.
	    if (Logger.isDebugEnabled(Context.class)) {
		Logger.debug(
		    "Obtained version interface '"+versionInterface+"'",
		    Context.class);
	    }
	    // Whatever is returned here is what getValue hands back to getVersionInterface.
	    return versionInterface;
	}
    }

    private static class VariableSettingsManagerCreator extends DelayedCreator {
	/**
	 * Same remote lookup as the version interface, keyed on VariableSettingsManager.class.
	 */
	protected Object create() {
	    //
	    //obtain variable settings manager 
	    //
	    VariableSettingsManager configGenManager = null;
	    try {
		configGenManager = (VariableSettingsManager)
		    getNetSubsystem().getRPC().getService(
			getServerAddress(), VariableSettingsManager.class);
	    } catch (RPCException re) {
		PackageInfo.throwInterfaceUnavailable(
		    VariableSettingsManager.class, re);
	    }
	    // The log text calls this value the config gen manager, matching the local variable name
	    // rather than the type.
	    if (Logger.isDebugEnabled(Context.class)) {
		Logger.debug(
		    "Obtained config gen manager '"+configGenManager+"'",
		    Context.class);
	    }
	    return configGenManager;
	}
    }
    
    /**
     * ComponentIO is constructed directly with no RPC and no try block, so any exception from its
     * constructor leaves create() unchanged instead of being reported through
     * throwInterfaceUnavailable.
     */
    private static class ComponentIOCreator extends DelayedCreator {
	protected Object create() {
	    //
	    //obtain ComponentIO
	    //
	    ComponentIO componentIO = null;
	    componentIO = new ComponentIO();
	    if (Logger.isDebugEnabled(Context.class)) {
		Logger.debug(
		    "Obtained component DB interface '"+componentIO+"'",
		    Context.class);
	    }
	    return componentIO;
	}
    }

    /**
     * PlanIO is also built in-process with no exception handling, like ComponentIO.
     */
    private static class PlanIOCreator extends DelayedCreator {
	protected Object create() {
	    //
	    //obtain PlanIO
	    //
	    PlanIO planIO = new PlanIO();
	    if (Logger.isDebugEnabled(Context.class)) {
		Logger.debug(
		    "Obtained plan DB interface '"+planIO+"'",
		    Context.class);
	    }
	    return planIO;
	}
    }

    /**
     * Builds the client-side resource data locally, yet reports construction failures the same way
     * remote lookups are reported.
     */
    private static class CliRsrcDataCreator extends DelayedCreator {
	protected Object create() {
	    //
	    //obtain the client-side Concrete-Rsrc Data.
	    //
	    CliRsrcData theCliRsrcData = null;
	    try {
		theCliRsrcData = new CliRsrcData();
	    } catch (Exception re) {
		PackageInfo.throwInterfaceUnavailable(
		    CliRsrcData.class, re);
	    }
	    if (Logger.isDebugEnabled(Context.class)) {
		Logger.debug(
		    "Obtained local resource manager '"+theCliRsrcData+"'",
		    Context.class);
	    }
	    return theCliRsrcData;
	}
    }

    /**
     * Asks the remote user DB subsystem for the session manager at the server address, rather than
     * using the generic RPC getService call.
     */
    private static class SessionManagerCreator extends DelayedCreator {
	protected Object create() {
	    //
	    //obtain session manager 
	    //
	    SessionManager sessionManager = null;
	    try {
		sessionManager =
		    getRemoteUserDBSubsystem().getSessionManager(
			getServerAddress());
	    } catch (InvalidContext ic) {
		// An InvalidContext becomes an unchecked IllegalStateException that keeps only its
		// message, so callers see it apart from the interface-unavailable report.
		throw new IllegalStateException(ic.getMessage());
	    } catch (RPCException re) {
		// Any other RPCException takes the usual interface-unavailable path.
		PackageInfo.throwInterfaceUnavailable(
		    SessionManager.class, re);
	    }
	    if (Logger.isDebugEnabled(Context.class)) {
		Logger.debug(
		    "Obtained session manager '"+sessionManager+"'",
		    Context.class);
	    }
	    return sessionManager;
	}
    }


    /**
     * Comes from the same user DB subsystem as the session manager, but only RPCException is
     * handled here.
     */
    private static class UserDBAdminCreator extends DelayedCreator {
	protected Object create() {
	    //
	    //obtain UserDBAdmin
	    //
	    UserDBAdmin userDBAdmin = null;
	    try {
		userDBAdmin =
		    getRemoteUserDBSubsystem().getUserDBAdmin(
			getServerAddress());
	    } catch (RPCException re) {
		PackageInfo.throwInterfaceUnavailable(
		    UserDBAdmin.class, re);
	    }
	    if (Logger.isDebugEnabled(Context.class)) {
		Logger.debug(
		    "Obtained user database administrator '"+userDBAdmin+"'",
		    Context.class);
	    }
	    return userDBAdmin;
	}
    }

    /**
     * Generic RPC lookup keyed on RuleMetaDataManager.class; the cast and the logged type match
     * it.
     */
    private static class RuleMetaDataManagerCreator extends DelayedCreator {
	protected Object create() {
	    //
	    //obtain RuleMetaDataManager
	    //
	    RuleMetaDataManager ruleMetaDataManager = null;
	    try {
		ruleMetaDataManager = (RuleMetaDataManager)
		    getNetSubsystem().getRPC().getService(
			getServerAddress(), RuleMetaDataManager.class);
	    } catch (RPCException re) {
		PackageInfo.throwInterfaceUnavailable(
		    RuleMetaDataManager.class, re);
	    }
	    if (Logger.isDebugEnabled(Context.class)) {
		Logger.debug(
		    "Obtained rule meta data manager '"+ruleMetaDataManager+"'",
		    Context.class);
	    }
	    return ruleMetaDataManager;
	}
    }

    /**
     * Looks up the difference service itself, which is separate from
     * DifferenceDBInterfaceCreator's lookup of the difference database.
     */
    private static class DifferenceInterfaceCreator extends DelayedCreator {
	protected Object create() {
	    //
	    //obtain difference interface
	    //
	    DifferenceInterface differenceInterface = null;
	    try {
		differenceInterface = (DifferenceInterface)
		    getNetSubsystem().getRPC().getService(
			getServerAddress(), DifferenceInterface.class);
	    } catch (RPCException re) {
		PackageInfo.throwInterfaceUnavailable(
		    DifferenceInterface.class, re);
	    }
	    if (Logger.isDebugEnabled(Context.class)) {
		Logger.debug(
		    "Obtained difference interface '"+differenceInterface+"'",
		    Context.class);
	    }
	    return differenceInterface;
	}
    }

    /**
     * The requested interface is TransportServices; the creator and field names say Interface.
     */
    private static class TransportInterfaceCreator extends DelayedCreator {
	protected Object create() {
	    //
	    //obtain transport interface
	    //
	    TransportServices transportServices = null;
	    try {
		transportServices = (TransportServices)
		    getNetSubsystem().getRPC().getService(
			getServerAddress(), TransportServices.class);
	    } catch (RPCException re) {
		PackageInfo.throwInterfaceUnavailable(
		    TransportServices.class, re);
	    }
	    if (Logger.isDebugEnabled(Context.class)) {
		Logger.debug(
		    "Obtained transport interface '"+transportServices+"'",
		    Context.class);
	    }
	    return transportServices;
	}
    }

    /**
     * The node management lookup follows the shared pattern; only the log message is split across
     * two lines.
     */
    private static class NodeManagementInterfaceCreator extends DelayedCreator {
	protected Object create() {
            //
            //obtain node management interface
            //
            NodeManagementServices nodeManagementServices = null;
            try {
		nodeManagementServices = (NodeManagementServices)
                    getNetSubsystem().getRPC().getService(
			getServerAddress(), NodeManagementServices.class);
            } catch (RPCException re) {
                PackageInfo.throwInterfaceUnavailable(
		    NodeManagementServices.class, re);
            }
	    if (Logger.isDebugEnabled(Context.class)) {
		Logger.debug(
		    "Obtained node management interface '"+
		    nodeManagementServices+"'",
		    Context.class);
	    }
	    return nodeManagementServices;
	}
    }

    /**
     * Requests DifferenceDBInterface.class from the server; on failure the report names that
     * class.
     */
    private static class DifferenceDBInterfaceCreator extends DelayedCreator {
	protected Object create() {
	    //
	    //obtain difference DB interface
	    //
	    DifferenceDBInterface differenceDBInterface = null;
	    try {
		differenceDBInterface = (DifferenceDBInterface)
		    getNetSubsystem().getRPC().getService(
			getServerAddress(), DifferenceDBInterface.class);
	    } catch (RPCException re) {
		PackageInfo.throwInterfaceUnavailable(
		    DifferenceDBInterface.class, re);
	    }
	    if (Logger.isDebugEnabled(Context.class)) {
		Logger.debug(
		    "Obtained difference DB interface '"+differenceDBInterface+"'",
		    Context.class);
	    }
	    return differenceDBInterface;
	}
    }
   
    /**
     * Obtains the notification RPC interface through the same getService call used by the other
     * remote services.
     */
    private static class NotificationRPCInterfaceCreator extends DelayedCreator {
	protected Object create() {
	    //
	    //obtain notification services interface
	    //
	    NotificationRPCInterface notificationRPCInterface = null;
	    try {
		notificationRPCInterface = (NotificationRPCInterface)
		    getNetSubsystem().getRPC().getService(
			getServerAddress(), NotificationRPCInterface.class);
	    } catch (RPCException re) {
		PackageInfo.throwInterfaceUnavailable(
		    NotificationRPCInterface.class, re);
	    }
	    if (Logger.isDebugEnabled(Context.class)) {
		Logger.debug(
		    "Obtained notification RPC interface '"+
		    notificationRPCInterface+"'",
		    Context.class);
	    }
	    return notificationRPCInterface;
	}
    }
   
    /**
     * Remote plan interface, distinct from the local PlanIO built by PlanIOCreator.
     */
    private static class PlanInterfaceCreator extends DelayedCreator {
	protected Object create() {
	    //
	    //obtain plan interface
	    //
	    PlanInterface planInterface = null;
	    try {
		planInterface = (PlanInterface)
		    getNetSubsystem().getRPC().getService(
			getServerAddress(), PlanInterface.class);
	    } catch (RPCException re) {
		PackageInfo.throwInterfaceUnavailable(
		    PlanInterface.class, re);
	    }
	    if (Logger.isDebugEnabled(Context.class)) {
		Logger.debug(
		    "Obtained plan interface '"+planInterface+"'",
		    Context.class);
	    }
	    return planInterface;
	}
    }
   

    /**
     * The proxy is requested as InstallDBManager.class and returned through getInstallDB.
     */
    private static class InstallDBCreator extends DelayedCreator {
	protected Object create() {
	    //
	    //obtain installDB interface
	    //
	    InstallDBManager installDB = null;
	    try {
		installDB = (InstallDBManager)
		    getNetSubsystem().getRPC().getService(
			getServerAddress(), InstallDBManager.class);
	    } catch (RPCException re) {
		PackageInfo.throwInterfaceUnavailable(
		    InstallDBManager.class, re);
	    }
	    if (Logger.isDebugEnabled(Context.class)) {
		Logger.debug(
		    "Obtained install DB interface '"+installDB+"'", Context.class);
	    }
	    return installDB;
	}
    }
   

    /**
     * Same remote lookup, keyed on ComponentExportServices.class and held in ces.
     */
    private static class ComponentExportServicesCreator extends DelayedCreator {
	protected Object create() {
	    //
	    //obtain ComponentExportServices interface
	    //
	    ComponentExportServices ces = null;
	    try {
		ces = (ComponentExportServices)
		    getNetSubsystem().getRPC().getService(
			getServerAddress(), ComponentExportServices.class);
	    } catch (RPCException re) {
		PackageInfo.throwInterfaceUnavailable(
		    ComponentExportServices.class, re);
	    }
	    if (Logger.isDebugEnabled(Context.class)) {
		Logger.debug(
		    "Obtained ComponentExportServices interface '"+ces+"'", Context.class);
	    }
	    return ces;
	}
    }

    /**
     * The last remote creator: it requests CompCheckInServices.class, holds the proxy in ccis and
     * logs it under Context like all the others.
     */
    private static class CompCheckInServicesCreator extends DelayedCreator {
	protected Object create() {
	    //
	    //obtain CompCheckInServices interface
	    //
	    CompCheckInServices ccis = null;
	    try {
		ccis = (CompCheckInServices)
		    getNetSubsystem().getRPC().getService(
			getServerAddress(), CompCheckInServices.class);
	    } catch (RPCException re) {
		PackageInfo.throwInterfaceUnavailable(
		    CompCheckInServices.class, re);
	    }
	    if (Logger.isDebugEnabled(Context.class)) {
		Logger.debug(
		    "Obtained CompCheckInServices interface '"+ccis+"'", Context.class);
	    }
	    return ccis;
	}
    }
}
