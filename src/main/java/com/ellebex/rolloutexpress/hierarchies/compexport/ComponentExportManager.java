/*
 * Serves component check-in requests by loading a component type's exporter class from the JARs of
 * the type's plugin, that plugin's dependencies and the plugins of its ancestor types. It then
 * asks that exporter which browsers it offers and picks one to build the system data for the
 * export. checkIn and checkInCurrent both check folder permissions, load the exporter, prepare an
 * ExportContext with a ComponentSaveContext, and build system data before any monitor exists.
 * exportNew or exportNewVersion then wraps the component, a clone of the context and the exporter
 * in a CompCheckInMonitor and hands it to the hierarchy browser subsystem as a task. A single
 * lazily created instance is shared through getInstance.
 */
package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.hierarchies.HierarchyBrowserSubsystem;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCheckInID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.plugin.ExecJavaExecutor;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSaveContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSetQuery;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermission;
import com.ellebex.util.filecache.FileCache;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.reflect.ConstructorUtil;
import com.ellebex.util.string.StringUtil;
import com.ellebex.util.threads.Context;
import com.sun.n1.sps.componentdb.InstallMode;
import com.sun.n1.sps.plugin.browse.BrowserInfo;
import com.sun.n1.sps.plugin.export.ComponentExportException;
import com.sun.n1.sps.plugin.export.ComponentExporter;
import com.sun.n1.sps.plugin.export.SystemData;

import java.lang.reflect.Constructor;
import java.security.AccessController;

/**
 * Acts both as the RPC-facing check-in service and as the exporter loader that this object
 * registers with the hierarchy browser subsystem.
 */
class ComponentExportManager
    implements ComponentExportServices, ExporterLoader {

    /**
     * One Context object shared by every monitor this class generates, for new components and new
     * versions alike.
     */
    private static final Context COMP_EXPORT_THREAD_CONTEXT = new Context("compExportThreadContext");

    /**
     * Set by getInstance; the ComponentExportServices.INSTANCE constant triggers the first
     * creation when that interface is initialized.
     */
    private static ComponentExportManager sInstance;

    /**
     * Registers this object as the subsystem's exporter loader as soon as the singleton is first
     * built.
     */
    private ComponentExportManager() {
        // XXX - unregister?
        HierarchyBrowserSubsystem.registerExporterLoader(this);
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static ComponentExportManager getInstance() {
        if (sInstance == null) {
            sInstance = new ComponentExportManager();
        }
        return sInstance;
    }

    /**
     * Returns null if no browsers can be created
     *
     */
    public BrowserInfo[] getAvailableBrowsers(String componentTypeName)
        throws RPCException, CompExportException
    {
        // loadExporter returns null when the component type names no exporter class, and that case
        // yields null here. An exporter whose own browser list is null yields an empty array
        // instead.
        ComponentExporter exporter = loadExporter(componentTypeName);
        if(exporter == null) {
            return null;
        }
        return getAvailableBrowsers(componentTypeName, exporter);
    }

    private BrowserInfo[] getAvailableBrowsers(
        String compTypeName, ComponentExporter exporter)
        throws RPCException, CompExportException
    {
        try {
            // System data is built with no browser, service name or host, since only the type name
            // is known when asking for the list.
            BrowserInfo[] browserList = exporter.getAvailableBrowsers(
                getSystemData((BrowserInfo)null, compTypeName, null, null));
            // Turning null into an empty array lets the browser selection in getSystemData index
            // the result without a null check.
            return(browserList == null ? new BrowserInfo[0] : browserList);
        } catch (ConfigGenException e) {
            // All three kinds of failure are reported the same way, tagged with the component type
            // name.
            throw CompExportException.failedToGetBrowserList(compTypeName,e);
        } catch (PersistenceManagerException e) {
            throw CompExportException.failedToGetBrowserList(compTypeName,e);
        } catch (ComponentExportException e) {
            throw CompExportException.failedToGetBrowserList(compTypeName,e);
        }
    }

    /**
     * Check-in an artifact as a new version of an existing component
     * or as a new component
     */		
    public CompCheckInID checkIn(
        String              componentTypeName,
        String              browserType,
        FolderID            componentFolder,
        String              componentName,
        ExportContext       passedContext)
        throws RPCException, CompExportException
    {
        // check permissions
        checkPermissions(componentFolder, "write");
            
        // get the exporter
        ComponentExporter compExporter =
            loadExporter(componentTypeName);
        // Unlike getAvailableBrowsers, a type with no exporter class is an error here, because the
        // check-in cannot go on without one.
        if (compExporter == null) {
            throw CompExportException.failedToLoadExporter(
                componentTypeName,null);
        }


        // All later changes (source info, browser type, save context) are made on the object
        // returned by getDataClone, not on passedContext.
        ExportContext context = passedContext.getDataClone();
        // A missing SourceInfo is replaced with an all-null one so the browser type can be set on
        // it and getHost can be read from it later.
        if (context.getSourceInfo() == null) {
            context.setSourceInfo(new SourceInfo(null, null, null, null));
        }

        // set the browser type
        context.getSourceInfo().setBrowserType(browserType);


        // Check the platform given with what's required
        try {
            // The platform required by the type comes from the component behind the type. A null
            // name means no platform is required, and the check is skipped.
            String expectedPlatformName =
                    ComponentType.create(componentTypeName). getComponent().
                        getPlatform();
            
            HostSetID expectedPlatform = expectedPlatformName == null ? null : 
                    SingleHostSetQuery.byName(expectedPlatformName).selectSummaryView().getID();
            HostSetID passedPlatform = context.getPlatform();
                        
            // Rejected only when a platform is required, it is not the all-platforms ID, and
            // isDescendant on it is false for the context's platform. For example, a type
            // requiring the all-platforms ID accepts any passed platform, even null.
            if ((expectedPlatform != null) &&
                !expectedPlatform.equals(SystemPluginConstants.getInstance().ALL_PLATFORMS_ID) &&
                !expectedPlatform.isDescendant(passedPlatform)) {
                // An empty name stands in for a missing platform, and only in the error message.
                String passedPlatformName = (passedPlatform == null) ? "" : 
                    passedPlatform.getByIDQuery().selectSummaryView().getName();
                throw CompExportException.platformNotCompatbile(passedPlatformName,
                    expectedPlatformName);
            }
        } catch (PersistenceManagerException e) {
            // Database failures while resolving either platform are reported as an exporter load
            // failure.
            throw CompExportException.failedToLoadExporter(
                componentTypeName,e);							
        }
        

        SummaryComponent previousComp = null;
        try {
            // Looks for a component with this name in the target folder. NoResultsFoundException
            // below means a new component will be created; a found component gets a new version.
            previousComp = SingleComponentQuery.byName(
                componentFolder,
                componentName,
                null).selectSummaryView();

            ComponentSaveContext csCtx = context.getComponentSaveContext();

            // With no save context from the caller, the found component becomes the latest
            // version. A save context supplied by the caller must already name a latest version,
            // or the name clash is refused with existingComponent.
            if (csCtx == null) {
                // user is checking in a new version of an existing component
                csCtx = new ComponentSaveContext();
                csCtx.setLatestVersion(previousComp);
                context.setComponentSaveContext(csCtx);

            } else {
                if (csCtx.getLatestVersion() == null) {
                    throw CompExportException.existingComponent();
                }
            }

            // Import settings are turned on only when a component already exists; the
            // new-component path leaves the save context as given.
            csCtx.setImportSettings(true);

        } catch (NoResultsFoundException noResults) {
            // new component is being checked-in
            previousComp = null;
        } catch(PersistenceManagerException e) {
            throw CompExportException.failedToBuildComp(e);
        }

        // get the system data
        SystemDataImpl sysData = null;
        try {
            // Browser selection happens here, before any monitor is created, so a bad or ambiguous
            // browser type makes this call throw directly.
            sysData = getSystemData(compExporter,
                                    componentTypeName,
                                    browserType,
                                    context.getSourceInfo().getHost());
        } catch (ConfigGenException e) {
            throw CompExportException.failedToBuildComp(e);
        } catch (PersistenceManagerException e) {
            throw CompExportException.failedToBuildComp(e);	
        }


        CompCheckInMonitor checkinMonitor = null;
        // A null previousComp, left only by the NoResultsFoundException path, selects creation of
        // a new component; otherwise a new version of the found component is exported.
        if (previousComp == null){
            checkinMonitor = exportNew(componentTypeName,
                                       componentName,
                                       componentFolder,
                                       context,
                                       compExporter,
                                       sysData);
        }else {
            // export new version
            checkinMonitor = exportNewVersion(previousComp.getID(), context,
                                            compExporter, sysData, false);
        }
        // Only the check-in ID is returned; per the interface, it is the token for querying
        // progress.
        return(checkinMonitor.getCheckInID());
    }


    /**
     * Check-in the current state of a component as a new version of an existing
     * component
     */
    public CompCheckInID checkInCurrent(ComponentID componentID)
        throws RPCException, CompExportException {
        Component previousComp = null;
        try {
	    // The full component is needed for its path, type, source info, platform, label and
	    // description.
	    previousComp = componentID.getByIDQuery().select();
	} catch(PersistenceManagerException e) {
            throw CompExportException.failedToBuildComp(e);
        }  		

        // Check-in current needs the checkin action on the component's folder, whereas checkIn
        // asks for write.
        checkPermissions(previousComp.getPath(), "checkin");

        // The exporter is chosen from the type this component extends.
        String compTypeName = previousComp.getExtendsTypeName();

        ComponentExporter compExporter = loadExporter(compTypeName);
        if (compExporter == null) {
            throw CompExportException.failedToLoadExporter(compTypeName, null);
        }

        // make sure the component can be checked-in current
        SourceInfo si = previousComp.getSourceInfo();
        // Only a component whose stored SourceInfo passes containsCheckinCurrentData can be
        // exported again from its recorded source.
        if (!SourceInfo.containsCheckinCurrentData(si)){
            throw CompExportException.cannotCheckedInCurrent(
                previousComp.getFullName());
        }

        // create a context to be used in the export
        ExportContext context = new ExportContext();

        // create a componentSaveContext with latest and
        // importSettings set
        // first need to find the component to set it as the latest version
        SummaryComponent latest = null;
        try {
            // The latest version is looked up by the component's path and name rather than taken
            // from componentID, and its version number becomes the save context's latest version.
            latest = SingleComponentQuery.byName(previousComp.getPath(),
                    previousComp.getName(), null).selectSummaryView();
        } catch(PersistenceManagerException e) {
            throw CompExportException.failedToBuildComp(e);
        }

        // Unlike checkIn, this save context records the latest version by number, turns off saving
        // as a new major version and sets hideLatest, alongside import settings.
        ComponentSaveContext compSaveContext = new ComponentSaveContext();
        compSaveContext.setLatestVersion(latest.getVersionNumber());
        compSaveContext.setImportSettings(true);
        // prevent major number from incrementing on check-in current
        compSaveContext.setSaveAsNewMajor(false);
        compSaveContext.setHideLatest(true);
        context.setComponentSaveContext(compSaveContext);

        // set the SourceInfo in the context
        context.setSourceInfo(si.getDataClone());

        // set the platform
        try {
            // The component's stored platform name is resolved to a host set ID, which
            // exportNewVersion turns back into a name.
            context.setPlatform(SingleHostSetQuery.byName(previousComp.
                getPlatform()).selectSummaryView().
                getID());
        } catch (PersistenceManagerException e) {
            throw CompExportException.failedToBuildComp(e);
        }

        // set the label and description
        context.setLabel(previousComp.getLabel());
        context.setDescription(previousComp.getDescription());

        // get the system data
        SystemDataImpl sysData = null;
        try {
            // Browser type and host come from the component's recorded SourceInfo, so the same
            // browser selection rules apply as for checkIn.
            sysData = getSystemData(compExporter,	compTypeName, 
                si.getBrowserType(), si.getHost());
        } catch (ConfigGenException e) {
            throw CompExportException.failedToBuildComp(e);
        } catch (PersistenceManagerException e) {
            throw CompExportException.failedToBuildComp(e);	
        }

        // export new version
        CompCheckInMonitor checkinMonitor = exportNewVersion(componentID,
             context, compExporter, sysData, true);

        // The monitor was built for componentID's component with isCheckInCurrent true; its
        // check-in ID is returned for tracking.
        return(checkinMonitor.getCheckInID());
    }
    

    //--------------------------------------------------------------------
    // Utility methods
    //--------------------------------------------------------------------

    private void checkPermissions(FolderID folderID, String action)
        throws CompExportException, RPCException {

        SummaryFolder folder;
        try {
            // A folder that cannot be read is reported as a build failure before any permission
            // check runs.
            folder = folderID.getByIDQuery().selectSummaryView();
        } catch (PersistenceManagerException e) {
            throw CompExportException.failedToBuildComp(e);
        }
        // Two separate checks: the plugin-level write check on the folder summary, then the JDK
        // access controller check for the requested action on this folder, which throws
        // AccessControlException when denied.
        Plugin.checkWritePermissions(folder);

        // check FolderPermission
        FolderPermission perm =
            new FolderPermission(folderID,action);
        AccessController.checkPermission(perm);
    }

    /**
     * impl doc in ExporterLoader
     */		
    public ComponentExporter loadExporter(String compTypeName)
        throws CompExportException {
        try {
            ComponentType compType = ComponentType.create(compTypeName);


            // A type with an empty exporter class name has no exporter, and null is returned.
            // checkIn and checkInCurrent turn that null into a load failure, while
            // getAvailableBrowsers passes it on.
            if (com.ellebex.util.string.StringUtil.isEmpty(
                compType.getExporterClassName())) {
                return null;
            }


            // make it fully qualified (app root relative) path
            PluginID pluginID = compType.getComponentTypeRef().getPluginID();
            
            // Every plugin JAR path is taken relative to the server data directory and converted
            // to native form before it is added.
            String dir =Server.getApp().getDataDirAbsPath()+"/";
            // build classpath for loading
            java.util.LinkedList loadPathList = new java.util.LinkedList();

            // First comes the type's own plugin JAR, then the JAR of each plugin it depends on;
            // plugins without a server JAR path add nothing.
            if (pluginID != null) {
                Plugin plugin = pluginID.getByIDQuery().select();
                String pluginPath = plugin.getServerPluginJARPath();
                if (pluginPath != null) {
                    loadPathList.add(ResourceStringUtils
                            .toNativePath(dir+pluginPath));
                }
                // also, add the plugin's dependencies
                Plugin[] dependents =
                    plugin.getDependencies().getByIDsQuery().select();
                for (int i=0; i<dependents.length; i++) {
                    pluginPath = dependents[i].getServerPluginJARPath();
                    if (pluginPath != null) {
                        loadPathList.add(ResourceStringUtils
                                .toNativePath(dir+pluginPath));
                    }
                }
            } 

            // now need to retrieve the plugins that add in the
            // new exporter extended component types
            ComponentType extendsCompType = compType;
            com.ellebex.rolloutexpress.systemmodel.componentdb.Component comp =
                null;

            // Walks up the extends chain. Each step loads the component for the current type,
            // moves to the type it extends, and stops there if that type is root; otherwise it
            // adds that type's plugin JAR. Example: a type from plugin A extending a type from
            // plugin B, which extends a root type, gives A's JAR, A's dependencies, then B's JAR.
            while (true) {
                // first retrieve the root component of the current
                // component type
                comp =
                    SingleComponentQuery.byRef(extendsCompType.getComponentTypeRef().
                                               getComponentRef()).select();


                // check if we are done
                extendsCompType = comp.getExtendsType();
                if (extendsCompType.isRoot()) {
                    break;	
                }

                // add the plugin to the classpath
                pluginID =
                    extendsCompType.getComponentTypeRef().getPluginID();

                if (pluginID != null) {
                    String pluginPath =
                        pluginID.getByIDQuery().select().
                        getServerPluginJARPath();
                    if (pluginPath != null) {
                        loadPathList.add(ResourceStringUtils.
                                         toNativePath(dir+pluginPath));
                    }
                }
            }

            // The collected paths are joined with semicolons into one class path string for the
            // loader.
            String loadPath = com.ellebex.util.Util.getStringFromArray(
                (String[])loadPathList.toArray(new String[0]), ";");



            if (Logger.isDebugEnabled(this)) {
                Logger.debug(
                    "loading exporter from cp:" + loadPath, this);
            }

            FileCache fileCache = ((Server) Server.getApp()).getFileCache();

            // The exporter class is loaded through ExecJavaExecutor using the server's file cache,
            // then instantiated through the constructor ConstructorUtil finds.
            Class exporterClass = ExecJavaExecutor.
                loadClass(loadPath, compType.getExporterClassName(), true,
                          fileCache);
            Constructor con = ConstructorUtil.findConstructor(exporterClass);


            return (ComponentExporter)
                ConstructorUtil.createObject(con);

        } catch (Exception e) {
            // Any exception during lookup, class loading or instantiation, runtime ones included,
            // comes out as a load failure for this type.
            throw CompExportException.failedToLoadExporter(
                compTypeName, e);
        }
    }

  
    /**
     * build and return the system data using the specified browser
     * and associated data
     */		
    public SystemData getSystemData(
        BrowserInfo browser,
        HostID selectedHost)
        throws ConfigGenException,
               PersistenceManagerException, RPCException {

        // Uses the browser's own component type and service name; browser must not be null, since
        // it is dereferenced here.
        return getSystemData(browser, 
                             browser.getComponentType(),
                             browser.getServiceName(),
                             selectedHost);
    } 

    private SystemDataImpl getSystemData(
        BrowserInfo browser,
        String      compType,
        String      serviceName,
        HostID      selectedHost)
        throws ConfigGenException,
               PersistenceManagerException, RPCException {

        // Passes the caller's current AccessControlContext along with the browser, type, service
        // name and host.
        return new SystemDataImpl(browser, 
                                  compType,
                                  serviceName,
                                  selectedHost,
                                  AccessController.getContext());

    } 

    /**
     * creates a system data object from the given source info
     */
    private SystemDataImpl getSystemData
        (ComponentExporter exporter,
         String            compType,
         String            browserType,
         HostID            hostID)
        throws CompExportException,
               ConfigGenException, PersistenceManagerException, RPCException {
        // The list is never null here, because getAvailableBrowsers returns an empty array in
        // place of null.
        BrowserInfo browserList[] = 
            getAvailableBrowsers(compType, exporter);                             
        
        BrowserInfo activeBrowser = null;
        // A named browser type must equal, by String.equals, the type of one offered browser, or
        // invalidBrowserTypeName is thrown. With no name, two or more browsers throw
        // compExportRequiresABrowserType, exactly one is used as is, and none leaves the browser
        // null. For example, browsers X and Y with an empty name fail, while X alone succeeds.
        if (!StringUtil.isEmpty(browserType)) {
            // find corresponding browser
            for (int i=0;i<browserList.length; i++) {
                if (browserList[i].getBrowserType().equals(browserType)) {
                    activeBrowser = browserList[i];
                    break;
                }
            }
            
            if (activeBrowser == null) {
                throw CompExportException.invalidBrowserTypeName(
                    compType, browserType);
            }

        } else {
            // no browsers have been specified
            if (browserList.length > 1) {
                throw CompExportException.
                    compExportRequiresABrowserType(compType);
            } else if (browserList.length > 0) {
                // just use the available browser, in most cases it may still be
                // ok to do the export
                activeBrowser = browserList[0];
            }
        }
        // The service name follows the chosen browser and is null when no browser applies.
        String serviceName =
            (activeBrowser != null)? activeBrowser.getServiceName() : null;
        return getSystemData(activeBrowser, compType, serviceName, hostID);
     }



    /**
     * Export a new component
     *
     * @return the monitor of the launched check-in
     */
    private CompCheckInMonitor exportNew (String compTypeName,
                                          String compName,
                                          FolderID folderID,
                                          ExportContext context,
                                          ComponentExporter exporter,
                                          SystemDataImpl sysData)
        throws CompExportException {
        try {

            // The new component gets its type, name and folder, and its local reference list type
            // is taken from getCompRefListType. Its platform name is resolved from the context's
            // platform ID, or left null when the context has none.
            Component comp = new Component();
            comp.setExtendsType(ComponentType.create(compTypeName));
            comp.setName(compName);

            comp.setPath(folderID);						
            comp.setLocalCompRefListType(comp.getCompRefListType());
            // the platform passed in the context, if any, is used
            comp.setPlatform(context.getPlatform() == null ? null :
                             context.getPlatform().getByIDQuery().
                             selectSummaryView().getName());
                    
            // The monitor gets a clone of the context, the shared thread context, top-level
            // install mode, the exporter, the system data and the caller's AccessControlContext.
            // isCheckinCurrent is always false for new components.
            CompCheckInMonitor mon = 
                 CompCheckInMonitor.generateMonitor(
                     comp,
                     false,
                     context.getDataClone(),
                     COMP_EXPORT_THREAD_CONTEXT,
                     null,
                     InstallMode.TOPLEVEL,
                     exporter,
                     sysData,
                     AccessController.getContext(),
                     false /*isCheckinCurrent*/);
            
            // The monitor is handed to the subsystem as a task before it is returned.
            launchMonitorThread (mon);
            return mon;
            
	} catch(CompExportException ce) {
            // CompExportException is logged and rethrown as is, while other EllebexExceptions are
            // wrapped as build failures below.
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("exportNew Stack Trace:",ce,this);
            }

            throw ce;
		
	} catch(EllebexException e) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("exportNew Stack Trace:",e,this);
            }
                        
	     throw CompExportException.failedToBuildComp(e);
	}
    }

    /**
     * export a new version of a component
     *
     * @param   isCheckInCurrent indicates if the component is being
     *                           checked-in as the current state;
     */
    private CompCheckInMonitor exportNewVersion (ComponentID compID,
                                                 ExportContext context,
                                                 ComponentExporter exporter,
                                                 SystemDataImpl sysData,
                                                 boolean isCheckInCurrent)
        throws CompExportException {
        try {
            //  retreive the component
            Component comp = compID.getByIDQuery().select();

            // Only a platform set in the context overrides the stored component's platform;
            // otherwise the component keeps the platform it already has.
            HostSetID contextPlatform = context.getPlatform();
        
            // If a platform is specified in the context then set that platform on the
            // new version of the component.
            if (contextPlatform != null) {
                // Need to get the actual platform name
                String passedPlatformName = 
                    context.getPlatform().getByIDQuery().
                    selectSummaryView().getName();
                comp.setPlatform(passedPlatformName);
            }

            // Same monitor setup as exportNew, except that the loaded component is passed and
            // isCheckInCurrent is forwarded.
            CompCheckInMonitor mon = 
                CompCheckInMonitor.generateMonitor(comp, false,
                                                   context.getDataClone(),
                                                   COMP_EXPORT_THREAD_CONTEXT,
                                                   null,
                                                   InstallMode.TOPLEVEL,
                                                   exporter, sysData,
                                                   AccessController.getContext(),
                                                   isCheckInCurrent);
            launchMonitorThread (mon);
            return mon;

        } catch(CompExportException ce) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("exportNewVersion Stack Trace:",ce,this);
            }

            throw ce;
		
        } catch(EllebexException e) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("exportNewVersion Stack Trace:",e,this);
            }
                        
            throw CompExportException.failedToBuildComp(e);
        }
    }

    private void launchMonitorThread (CompCheckInMonitor mon)
        throws CompExportException {
        try {
            // An EllebexException from starting the task is reported as a build failure, and no
            // monitor reaches the caller.
            HierarchyBrowserSubsystem.getInstance().startSubsystemTask(mon);
        } catch(EllebexException e) {
            throw CompExportException.failedToBuildComp(e);
        }
    }
}
