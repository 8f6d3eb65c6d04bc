package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CallSpec;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleSystemServiceRefQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VarDecl;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginIDSet;
import com.sun.n1.sps.plugin.browse.BrowserInfo;
import com.sun.n1.sps.plugin.export.ComponentExportException;
import com.sun.n1.sps.plugin.export.SystemData;
import com.sun.n1.util.vars.VariableSettingsSource;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * SystemDataImpl.java
 *
 * The SystemData interface exposes power query data to plugins.  The plugins
 * use this data to change the behavior of the component configuration that they
 * generate.
 */
class SystemDataImpl implements SystemData {

    /**
     * ComponentType name and Platform.
     */
    private String          mCompTypeName;
    private String          mCompTypePlatform;

    private AccessControlContext mAccessControlContext;

    private HostID          mHostID;
    private ComponentType   mCompType = null;
    private BrowserInfo     mBrowser = null;

    private VariableSettingsSource	mCompTypeVars	= null;
    private VariableSettingsSource	mSysSrvcVars	= null;
    private VariableSettingsSource	mTargetCompVars = null;
    private VariableSettingsSource	mHostVars	= null;

    private String	mServiceName;

    /**
     * Every variable set is built here, once. mHostID and mCompType must be assigned before the
     * three lookups below, because each reads them to find the host and the active plugin. A null
     * compType leaves the type, platform and type variables null.
     */
    public SystemDataImpl(BrowserInfo browser,
                          String compType,
			  String serviceName,
                          HostID hostID,
                          AccessControlContext acCtx)
	throws ConfigGenException, PersistenceManagerException, RPCException
    {
        mAccessControlContext = acCtx;

        mCompTypeName = compType;

        mBrowser = browser;
	mHostID = hostID;

	if (compType != null) {
	    mCompType = ComponentType.create(mCompTypeName);
	    Component comp = mCompType.getComponent();

	    mCompTypePlatform = comp.getPlatform();
	    mCompTypeVars =
		VarDecl.toVariableSettings(comp.getVarList(null));
        }

	mServiceName = serviceName;
	// The constructor also keeps serviceName, so updateCT can rebuild this data for another
	// component type.
	mSysSrvcVars = wrappedGetServiceVars(serviceName);

	mTargetCompVars = getTargetCompVars();
	mHostVars = getHostVars();
    }

    /**
     * @return the BrowserInfo that this instance of SystemData is wrapping.
     */
    public BrowserInfo getBrowserInfo() {
	return mBrowser;
    }

    /**
     * Get the component type variables that are being edited.  If no component
     * type is being edited, then this will return null.
     *
     * @return the component type variable settings.
     */
    public VariableSettingsSource getComponentTypeVars() {
	return mCompTypeVars;
    }

    /**
     * Get the system service variables that are selected as a mount for the
     * target component.
     *
     * @return the system service variable settings.
     */
    public VariableSettingsSource getSystemServiceVars() {
	return mSysSrvcVars;
    }

    /**
     * Get the plugin component variables that is currently selected as a
     * target of the check in.
     *
     * @return the plugin component variable settings.
     */
    public VariableSettingsSource getPluginComponentVars() {
	return mTargetCompVars;
    }

    /**
     * Get the host variables of the currently edited host.  WARNING: Right now,
     * this returns the values of the variables post generation, which may have
     * dependencies on other variables.  There is no way for the plugin to
     * discover those dependencies, so the plugin may not fully elaborate a
     * variable and may generate an un-resolved variable error.
     *
     * @return the host variable settings.
     */
    public VariableSettingsSource getPluginHostVars() {
	return mHostVars;
    }

    public String getComponentTypeName() {
        return mCompTypeName;
    }

    public String getCompTypePlatform() {
        return mCompTypePlatform;
    }

    public boolean compTypeIsInstanceOf(final String compType)
        throws ComponentExportException {
        // One-element array so the anonymous action can hand its result back. A captured local
        // must be final.
        final boolean[] instance = new boolean[1];
        try {
            // The lookup runs with the permissions of the context given at construction, not those
            // of the plugin calling in.
            AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws EllebexException {
                    instance[0] = mCompType != null &&
                        mCompType.isInstanceOf(ComponentType.create(compType));
                    return null;
                }
            }, mAccessControlContext);
        } catch (PrivilegedActionException pae) {
            // A type name that finds no match answers false instead of raising an error.
            if (pae.getException() instanceof NoResultsFoundException) {
                return false;
            }
            throw new ComponentExportException(CompCheckInMonitor.SDK_MSG, pae.getException());
        }
        return instance[0];
    }

    /**
     * Get the system service variables that are selected.
     *
     * @return the system service variable settings.
     * @throws ComponentExportException
     */
    public VariableSettingsSource getSystemServiceVars(final String serviceName)
	throws ComponentExportException
    {
	VariableSettingsSource vars;

        try {
            vars = (VariableSettingsSource)
                AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws EllebexException {
			return wrappedGetServiceVars(serviceName);
		    }
		}, mAccessControlContext);
        } catch (PrivilegedActionException pae) {
            // the underlying failure is wrapped in a ComponentExportException
            // since that is the only exception this method may throw.
            throw new ComponentExportException(CompCheckInMonitor.SDK_MSG, pae.getException());
        }
	return vars;
    }

    /**
     * make a new copy of the SystemData with the component type name updated
     *
     * @param ct
     * @param acCtx
     * @return new SystemDataImpl
     */
    SystemDataImpl updateCT(String ct, AccessControlContext acCtx)
        throws ConfigGenException, PersistenceManagerException, RPCException {
        // All variable sets are computed again, because which variables are visible depends on the
        // component type's plugin.
        return new SystemDataImpl (mBrowser, ct, mServiceName, mHostID, acCtx);
    }

    /**
     * The method will return System Service Variables.
     *
     * @return   The systemServiceVars value, or null if none is defined
     */
    private VariableSettingsSource wrappedGetServiceVars(final String serviceName)
    	throws ConfigGenException, PersistenceManagerException, RPCException
    {
	// No host or no service name means there are no service variables. Only the null returns below
	// are shown; a failed lookup throws.
	if (mHostID == null || serviceName == null) {
	    return null;
	}

        PluginID pluginID = (mCompType == null ? null :
			     mCompType.getComponentTypeRef().getPluginID());
	SystemServiceRef ssRef =
	    SingleSystemServiceRefQuery.byName(serviceName).select();
	PluginID ssPluginID = ssRef.getPluginID();

	// Start limited to public variables. A TRUE check lifts the limit, and a null check, meaning
	// unrelated plugins, returns nothing.
	CallSpec limitToPublicVars = CallSpec.PUBLIC;

        Boolean check = checkPluginCompatibility(pluginID, ssPluginID);
	if (check == null) {
	    return null;
        } else if (check.booleanValue()) {
	    limitToPublicVars = null;
        }

        InstalledComponentBean[] checkSSBean =
	    MultiInstalledComponentQuery.byCompRef(mHostID.getPhysicalHost().getID(),
						   TargetType.CURRENT,
						   ssRef.getInstalledComponentRef(),
						   null).select();
        // If the service is not installed there, the result is null. When several instances exist,
        // only the first is used.
        if (checkSSBean == null || checkSSBean.length < 1) {
            return null;
	}

        return getVarSubset(checkSSBean[0], limitToPublicVars);
    }

    private VariableSettingsSource getTargetCompVars()
	throws ConfigGenException, PersistenceManagerException, RPCException
    {
	if (mHostID == null) {
	    return null;
	}

	// The target component comes from the host's summary view. A host with no installed component
	// gives null.
	InstalledComponentID targetCompID =
	    mHostID.getByIDQuery().selectSummaryView().getInstalledComponentID();

	if (targetCompID == null) {
	    return null;
	}

        PluginID pluginID = (mCompType == null ? null :
			     mCompType.getComponentTypeRef().getPluginID());

	Host host = mHostID.getByIDQuery().select();

        // Access is checked against the plugin of the host type, not of the target component.
        PluginID htPluginID = host.getHostType().getPluginID();

	CallSpec limitToPublicVars = CallSpec.PUBLIC;

        Boolean check = checkPluginCompatibility(pluginID, htPluginID);
	if (check == null) {
	    return null;
        } else if (check.booleanValue()) {
	    limitToPublicVars = null;
        }

	return getVarSubset(new InstalledComponentBean(targetCompID),
			    limitToPublicVars);
    }

    /**
     * Collects the host's variables and replaces each value with its
     * generated form.
     */
    private VariableSettingsSource getHostVars()
	throws ConfigGenException, PersistenceManagerException, RPCException
    {
	if (mHostID == null) {
	    return null;
	}

        PluginID pluginID = (mCompType == null ? null :
			     mCompType.getComponentTypeRef().getPluginID());

	Host host = mHostID.getByIDQuery().select();
        PluginID htPluginID = host.getHostType().getPluginID();

	// Held as a boolean here because newSessionScope takes a flag, not a CallSpec.
	boolean limitToPublicVars = true;

        Boolean check = checkPluginCompatibility(pluginID, htPluginID);
	if (check == null) {
	    return null;
        } else if (check.booleanValue()) {
	    limitToPublicVars = false;
	}

	// First pass stores every raw value, so the holder, given to the generator as its
	// unresolved-variable scope, holds all host variables before any is generated.
	VariableSettingsHolder holder = new VariableSettingsHolder();
	String varNames[] = host.getVarNames();

	for (int lcv = 0; lcv < varNames.length; lcv++) {
	    holder.setVarValue(varNames[lcv], host.getVarValue(varNames[lcv]));
	}

        Server server = (Server)Server.getApp();
	ConfigGenerator configGenerator =
	    server.getConfigGenSubsystem().getConfigGenerator().newSessionScope(server.getUserDBSubsystem().getLocalSessionManager(), limitToPublicVars);
	configGenerator = configGenerator.newUnresVarScope(holder);
	// Second pass overwrites each raw value with its generated form in the same holder.
	for (int lcv = 0; lcv < varNames.length; lcv++) {
	    holder.setVarValue(varNames[lcv],
			       configGenerator.generate(":[" + varNames[lcv] + "]"));
	}

	return holder;
    }

    /**
     * Given two PluginIDs, returns true if the pluginIDs are equivalent and
     * false if the active plugin depends on the checked plugin.  If there is
     * no active plugin, returns true when there is no checked plugin either
     * and false otherwise.  In all other cases the plugins are unrelated and
     * the returned value is null.
     *
     * @param active the plugin who's access is being checked.
     * @param check the plugin that is being checked.
     * @return true if the active plugin can access all variables of the check
     * plugin, false if it may only access public ones, and null if the two
     * plugins are unrelated.
     */
    private Boolean checkPluginCompatibility(PluginID active, PluginID check)
	throws PersistenceManagerException, RPCException
    {
	// With no active plugin, access is full only when the checked side has no plugin either. A
	// checked side without a plugin is unrelated to any active plugin.
	if (active == null) {
	    return (check == null ? Boolean.TRUE : Boolean.FALSE);
	} else if (check == null) {
	    return null;
	}

	if (active.equals(check)) {
	    return Boolean.TRUE;
	}

	// The active plugin is loaded from the store on every call to read its dependencies.
	PluginIDSet dependencies =
              active.getByIDQuery().select().getDependencies();

	// a dependency only grants access to the public variables.
        if (dependencies.contains(check)) {
	    return Boolean.FALSE;
        }

        // the two plugins aren't related.
	return null;
    }

    /**
     * Returns only the variables declared on the component, filtered by callSpec (null keeps all),
     * with values taken from its generated settings.
     */
    private VariableSettingsSource getVarSubset(InstalledComponentBean bean,
						CallSpec callSpec)
	throws ConfigGenException, PersistenceManagerException, RPCException
    {
	VariableSettingsSource cfgVars =
	    ComponentConfigManager.getComponentVars(bean.getGeneratedVariableSettings(),
						    bean.getComponent());
	VariableSettingsHolder subset = new VariableSettingsHolder();

        // Declarations are read from the component loaded again by its ID.
        VarDecl[] varList = bean.getComponent().getID().getByIDQuery().select().getVarList(callSpec);
	for (int lcv = 0; lcv < varList.length; lcv++) {
	    subset.setVarValue(varList[lcv].getName(),
			       cfgVars.getVarValue(varList[lcv].getName()));
	}

	return subset;
    }
}
