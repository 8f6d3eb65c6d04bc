/*
 * Persists named variable settings and loads them back by ID, pushes updated generated variables
 * into every installed component of a type, and decides which hosts may use session IDs. The
 * constructor builds a RemoteConfigGenManager around this subsystem, records itself as the static
 * instance, and then parses the allowed-host list from persistent configuration. Generator and
 * parser requests are forwarded to that manager. The allowed-host set is filled once during
 * construction and is only read afterwards.
 */
package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBException;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledComponentQuery;

import java.util.HashSet;

public class ConfigGenSubsystem extends Subsystem
                            implements VariableSettingsManager, ConfigGenManager, Messages {
    /**
     * Built in the public constructor; getConfigGenerator and getConfigParser simply forward to
     * it.
     */
    private ConfigGenManager mConfigGenMgr;
  
  
    //the persistent configuration key for the hosts on which session IDs
    //are allowed
    public static final String CONFIG_VARNAME_ALLOW_SESSIONID_HOSTS = "config.allowSessionIDOnHosts";
    private static final String DEFAULT_CONFIG_ALLOW_SESSIONID_HOSTS = "";
  
    //doc for the persistant configuration
    private static final String DOC_CONFIG_ALLOW_SESSIONID_HOSTS =
         ROXMessageManager.messageAsString("config.DOC_CONFIG_ALLOW_SESSIONID_HOSTS");

    //the default persistent configuration for ConfigGenSubsystem
    private static DefaultConfiguration[] sDefaultConfiguration =
    {
        new DefaultConfiguration(CONFIG_VARNAME_ALLOW_SESSIONID_HOSTS, 
            DEFAULT_CONFIG_ALLOW_SESSIONID_HOSTS, 
            DOC_CONFIG_ALLOW_SESSIONID_HOSTS)
    };
      
    //the set of hosts from persistent configuration on which session IDs are allowed
    private HashSet mAllowSessionIDOnHosts = new HashSet();
  
    /**
     * Set by each call to the public constructor, so the most recently built subsystem wins;
     * getInstance returns null until one has been built.
     */
    private static ConfigGenSubsystem sInstance;
    
    /**
     * The manager and static instance are set before the host list is parsed, so a
     * ConfigurationException from that parsing aborts construction after sInstance already refers
     * to this object.
     */
    public ConfigGenSubsystem(Application inApp) throws ConfigurationException {
        super(inApp);

        mConfigGenMgr = new RemoteConfigGenManager(this);
        
        sInstance = this;
        
        initAllowSessionIDOnHosts();
    }

    /**
     * Only the VariableSettingsManager interface is registered for remote calls, with this object
     * as its implementation.
     */
    public void registerRPCInterfaces(RPCManager inRPCManager) throws RPCException {
        inRPCManager.registerService(VariableSettingsManager.class, this);
    }
      
    private ConfigGenSubsystem() { }
    
    public String getSubsystemName() {
        return ROXMessageManager.messageAsString("config.SUBSYSTEM_NAME");
    }
    
    protected DefaultConfiguration[] getDefaultConfiguration() {
        return sDefaultConfiguration;
    }
    
    /**
     * Loads the persisted settings for the ID and wraps them; unlike save, it catches no
     * persistence exception here.
     */
    public GeneratedVariableSettings getVariableSettings(
                                            GeneratedVariableSettingsID inGenVarsID) throws ConfigGenException {
        PersistentVariableSettings persVars = new PersistentVariableSettings(inGenVarsID);
        return new GeneratedVariableSettings(persVars);
    }
    
    /**
     * Saves the component's override variable source under the component settings' own name,
     * through the same save path as saveVariableSettings.
     */
    public GeneratedVariableSettingsID generateVariableSettings(
                                                ComponentVariableSettings inComponentVars) throws RPCException,
                                                                                                ConfigGenException {
        VariableSettingsSource varSrc = inComponentVars.getOverrideVariableSettingsSource();
        return save(inComponentVars.getName(), varSrc);
    }
    
    public GeneratedVariableSettingsID saveVariableSettings(String inName, VariableSettingsHolder inComponentVars) throws ConfigGenException {
        return save(inName, inComponentVars);
    }
    
    /**
     * Shared by both public save methods: persists a new record and returns its object ID, turning
     * a PersistenceManagerException into a ConfigGenException via saveError.
     */
    private GeneratedVariableSettingsID save(String inName, VariableSettingsSource inComponentVars) throws ConfigGenException {
        try {
            PersistentVariableSettings pvs = new PersistentVariableSettings(inName, inComponentVars);
            pvs.save();
            return (GeneratedVariableSettingsID)pvs.getObjectID();
        } catch (PersistenceManagerException pme) {
            throw ConfigGenException.saveError(pme);
        }
    }
    
    /**
     * For each installed component of the type, a ComponentConfigManager built with the current
     * generator supplies generated variables, which are merged into that component's stored
     * settings. An empty query result changes nothing. RPC failures become ConfigGenException, but
     * persistence failures propagate as they are, so components saved before the failure stay
     * updated.
     */
    public void updateInstalledCompVars(String inComponentTypeName) throws ConfigGenException, PersistenceManagerException {
            //get all installed components for the given component
        MultiInstalledComponentQuery micq = MultiInstalledComponentQuery.byType(inComponentTypeName);
        try {
            InstalledComponentBean[] icbArr = micq.select();
            for (int i = 0; i < icbArr.length; i++) {
                    //get a config manager for each installed component
                ComponentConfigManager ccm = new ComponentConfigManager(icbArr[i], getConfigGenerator());
                    //update the installed component variable settings with the new
                    //defaults
                updateVariableSettings(icbArr[i].getGeneratedVariableSettings(), ccm.getGeneratedVariables());
            }
        } catch (RPCException rpce) {
            throw new ConfigGenException(rpce);
        }
    }
    
    /**
     * Merges into the stored settings object in place, then saves it; without the save the merge
     * would not be persisted.
     */
    private void updateVariableSettings(GeneratedVariableSettings inGenVars, VariableSettingsSource inGenVarsInComponent) throws PersistenceManagerException {
        PersistentVariableSettings currPvs = inGenVars.getData();
        //update old variable settings with new defaults
        currPvs.updateVariables(inGenVarsInComponent);
        currPvs.save();
    }
    
    public ConfigGenerator getConfigGenerator() {
        return mConfigGenMgr.getConfigGenerator();
    }

    public ConfigParser getConfigParser() {
        return mConfigGenMgr.getConfigParser();
    }
      
    /**
     * Exact string match against the names parsed at construction, so case and surrounding spaces
     * must match.
     */
    public boolean allowSessionIDOnHost(String inHostName) {
        return mAllowSessionIDOnHosts.contains(inHostName);
    }

    /**
     * For a value of "alpha,beta", split yields two names, and each is validated and then added.
     * Spaces are not trimmed, so "alpha, beta" passes " beta" to validateName. An inner empty
     * entry such as the one in "a,,b" is validated too.
     */
    private void initAllowSessionIDOnHosts() throws ConfigurationException {
        String allowSessionHostNames = getConfigurationAsString(CONFIG_VARNAME_ALLOW_SESSIONID_HOSTS);
        if (allowSessionHostNames.length() == 0)
            return;
            
            //comma-separated list of host names
        String[] hostNames = allowSessionHostNames.split(",");
        for (int i = 0; i < hostNames.length; i++) {
            //catch when a typo arises in persistent configuration
            try {
                Host.validateName(hostNames[i]);
            } catch (HostDBException hde) {
                ROXMessage exMsg = new ROXMessage("config.INVALID_SESSIONID_HOSTNAME", hostNames[i]);
                // The first invalid name stops the loop; names before it have already been added
                // to the set.
                throw new ConfigurationException(exMsg, hde);
            }
            mAllowSessionIDOnHosts.add(hostNames[i]);
        }
    }

    /**
     * Package-level access to the subsystem registered by the last constructor call.
     */
    static ConfigGenSubsystem getInstance() {
        return sInstance;
    }
}
