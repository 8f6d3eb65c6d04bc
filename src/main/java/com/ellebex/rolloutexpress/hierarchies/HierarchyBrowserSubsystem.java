package com.ellebex.rolloutexpress.hierarchies;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.executor.HostsUnpreparedException;
import com.ellebex.rolloutexpress.hierarchies.compexport.CompCheckInServices;
import com.ellebex.rolloutexpress.hierarchies.compexport.CompExportException;
import com.ellebex.rolloutexpress.hierarchies.compexport.ComponentExportServices;
import com.ellebex.rolloutexpress.hierarchies.compexport.ExporterLoader;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSetQuery;
import com.ellebex.util.string.StringUtil;
import com.sun.n1.sps.plugin.browse.BrowserContext;
import com.sun.n1.sps.plugin.browse.BrowserException;
import com.sun.n1.sps.plugin.browse.BrowserInfo;
import com.sun.n1.sps.plugin.export.ComponentExportException;
import com.sun.n1.sps.plugin.export.ComponentExporter;
import com.sun.n1.sps.plugin.export.SystemData;
import com.sun.n1.util.vars.VariableSettingsSource;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Vector;

/**
 * Operations related to browsing system services are scoped here.
 */
public class HierarchyBrowserSubsystem extends Subsystem {

    /**
     * Set by the public constructor, so getInstance returns null until one instance is built, and
     * each later construction replaces it.
     */
    private static HierarchyBrowserSubsystem sInstance;
    /**
     * Stays null until registerExporterLoader is called; while it is null, getBrowser fails with
     * exporterLoaderUndefined.
     */
    private static ExporterLoader            sExporterLoader = null;

    /**
     * Does not set sInstance; only the Application constructor publishes the singleton.
     */
    private HierarchyBrowserSubsystem() {
    }

    public HierarchyBrowserSubsystem(Application application)
        throws ConfigurationException {

        super(application);

        sInstance = this;
    }

    public static HierarchyBrowserSubsystem getInstance() {
        return sInstance;
    }

    /**
     * Exposes the component export and check-in services to RPC clients, each under its own
     * interface class.
     */
    public void registerRPCInterfaces(RPCManager rpcServer) throws RPCException {
        rpcServer.registerService(ComponentExportServices.class,
                                  ComponentExportServices.INSTANCE);
        rpcServer.registerService(CompCheckInServices.class,
                                  CompCheckInServices.INSTANCE);
    }

    /**
     * Loads the plugin defined browser on the physical host behind the passed
     * host identifier and returns the node that manages it.
     *
     * @param  browseInfo The object that holds all plugin defined metadata related to the browser.
     * @param  nodeID The host on which the browser should be loaded.
     * @param  location Descriptions of the browser in terms of containment.  Not currently
     * used by the system, but required by plugin defined browsers.  See the
     * description of the location field in the appropriate command.
     * @return The node which manages the loaded browser.
     *
     * @exception HierarchyException Thrown if no exporter loader is registered,
     * the browser class name variable is not set, or the browser class path or
     * browser context cannot be obtained.
     */
    public BrowserNode getBrowser(BrowserInfo browseInfo, HostID nodeID, String location)
        throws HierarchyException, HostDBException, RPCException, NoResultsFoundException,
               HostsUnpreparedException, PersistenceManagerException, CompExportException,
               ConfigGenException {

        // Look up the physical host record for the passed host.
        Host scopedHost = nodeID.getPhysicalHost().getID().getByIDQuery().select();

        //verify host meets system service requirements
        verifyHost(nodeID, scopedHost, browseInfo);

        //make sure the plugin exporter loader is registered
        if (sExporterLoader == null) {
            // Checked only after verifyHost, so an unprepared or incompatible host is reported
            // before a missing loader.
            throw HierarchyException.exporterLoaderUndefined();
        }

        //get the component type from the system service
        String compType = browseInfo.getComponentType();

        //load the system data from the exporter loader
        SystemData data = sExporterLoader.getSystemData(browseInfo, nodeID);

        //get the system service vars from the system data
        VariableSettingsSource ssVars = data.getSystemServiceVars();
        // A missing variable source is handled like an unset or empty class-name variable: both
        // end in noSSBrowserVar.
        String className = (ssVars == null) ? null :
            ssVars.getVarValue(browseInfo.getBrowserClassNameVar());
        if (StringUtil.isEmpty(className)) {
            throw HierarchyException.noSSBrowserVar(
                browseInfo.getServiceName(),
                browseInfo.getBrowserClassNameVar());
        }

        //get the browser class path
        String browserURL = null;
        // Wraps the plugin's BrowserException so callers only deal with HierarchyException.
        try {
            browserURL = browseInfo.getBrowserClassPath(data);
        } catch (BrowserException be) {
            throw new HierarchyException(be);
        }

        //create the needed exporter to load the BrowserContext
        ComponentExporter exporter = sExporterLoader.loadExporter(compType);

        //get the browser context
        BrowserContext context = null;
        try {
            context = exporter.getBrowserContext(data);
        } catch (ComponentExportException e) {
            throw HierarchyException.failedToLoadContext(
                    compType, browseInfo.getBrowserType(), e);
        }
        // The exporter may return no context; an empty one is used so loadBrowser always gets a
        // non-null context.
        if (context == null) {
            context = new BrowserContext();
        }

        // Initialize the node which manages the branch.
        HierarchyBrowserLoader loaderStub = (HierarchyBrowserLoader)
            Server.getApp().getRPCInterface(scopedHost.getRARoxAddress(), HierarchyBrowserLoader.class);
        // Loads the browser remotely on the host's RA address; the stub and the returned state are
        // kept in the node for later calls.
        BrowserState state = loaderStub.loadBrowser(className, browserURL,
                                                    context);
        return new BrowserNode(loaderStub, state, nodeID, compType,
                browseInfo.getBrowserType(), location);
    }


    //registers the singleton exporter loader; only the first one is kept
    public static void registerExporterLoader(ExporterLoader loader) {
        // Only the first registration counts; later calls are ignored without error.
        if (sExporterLoader == null) {
            sExporterLoader = loader;
        }
    }

    /**
     * Checks whether the host referenced by the specified hostID instance
     * meets the platform and hostset requirements of the specified system
     * service metadata.
     *
     * If the passed host does NOT conform, BrowserIncompatibleWithHostException
     * will be thrown.
     *
     * @param hostID     the hostID instance to be checked (contained hostset
     *                   membership).
     * @param host       the physical Host instance for the hostID specified
     *                   (contained detected platform).
     * @param browseInfo the object containing system service metadata
     *                   requirements to be checked against.
     *
     * @exception HierarchyException If any error occurs during the determination
     *            if the host meets the requirements, or if it does not and
     *            BrowserIncompatibleWithHostException was thrown.
     */
    private void verifyHost(HostID hostID, Host host, BrowserInfo browseInfo)
        throws HierarchyException, RPCException, PersistenceManagerException,
               HostsUnpreparedException, NoResultsFoundException {

        // Final so the anonymous action can read it; it is the physical host's ID, which may
        // differ from the passed hostID.
        final HostID physicalID = host.getID();
        try {
            // Runs the refresh with this class's own permissions rather than those of the calling
            // code.
            AccessController.doPrivileged(
                    new PrivilegedExceptionAction() {
                        public Object run()
                            throws PersistenceManagerException, RPCException {
                            physicalID.refreshMachineInfo();
                            return null;
                        }
                    });
        } catch (PrivilegedActionException pae) {
            // Unwraps the action's exception: RPC and persistence errors are rethrown unchanged,
            // and any other error is wrapped in HierarchyException.
            Exception e = pae.getException();
            if (e instanceof RPCException) {
                throw (RPCException) e;
            }
            if (e instanceof PersistenceManagerException) {
                throw (PersistenceManagerException) e;
            }
            throw new HierarchyException(e);
        }

        // Checked after the refresh, so the prepared flag reflects the latest machine info. The
        // one-element set names only the physical host.
        if (!host.isPrepared()) {
            Vector set = new Vector(1);
            set.add(physicalID);
            throw new HostsUnpreparedException(new HostIDSet(set));
        }

        // A null platform or limit-to name means no restriction of that kind, and no host set
        // lookup is done for it.
        String platform = browseInfo.getPlatform();
        HostSetID platformHostSetID =
            (platform == null) ? null :
                SingleHostSetQuery.byName(platform).selectSummaryView().getID();
        String limitTo = browseInfo.getLimitToHostSet();
        HostSetID limitToHostSetID =
            (limitTo == null) ? null :
                SingleHostSetQuery.byName(limitTo).selectSummaryView().getID();

        // Platform membership is tested with the physical host ID, but limit-to membership uses
        // the passed hostID. Failing either test rejects the host.
        if (((platform != null) && !platformHostSetID.contains(physicalID)) ||
            ((limitTo != null) && !limitToHostSetID.contains(hostID))) {
            throw BrowserIncompatibleWithHostException.browserIncompatibleWithHost(
                    browseInfo.getBrowserType(), browseInfo.getComponentType(),
                    hostID.getByIDQuery().selectSummaryView().getName());
        }
    }
}
