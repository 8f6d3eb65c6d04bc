/*
 * Resolves configuration variables against a host picked through a targeted context. Predefined
 * system names read fields of the host, its RA app instance or its machine info. Ordinary host
 * variables are looked up and expanded in a nested generation. Installed-component variables are
 * found by following a chain of component tokens: a proxy context's target host moves at each hop,
 * and access is checked with the original caller's call spec. Persistence and RPC failures are
 * wrapped in ConfigGenException, and both contexts are fixed at construction.
 */
package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CallSpec;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;

import java.io.IOException;
import java.util.Iterator;

/**
 * An extended ConfigGenerator which allows nested generators to generate
 * variables belonging to the current target.
 */

class TargetedConfigGenerator extends ConfigGenerator {
    static final String NAME = "sys.hostName";
    private static final String DESCRIPTION = "sys.description";
    private static final String HOSTTYPE_NAME = "sys.hostType";
    private static final String RA_IP = "sys.ipAddress";
    private static final String RA_PORT = "sys.portNumber";
    private static final String RA_HOME_DIR = "sys.raHomeDir";
    private static final String RA_DATA_DIR = "sys.raDataDir";
    private static final String RA_CONFIG_DIR = "sys.raConfigDir";
    private static final String RA_TMP_DIR = "sys.raTmpDir";
    private static final String RA_OS_NAME = "sys.OSName";
    private static final String RA_OS_VERSION = "sys.OSVersion";
    private static final String RA_OS_ARCH = "sys.OSArch";
    private static final String RA_PATH_SEPARATOR = ":";
    private static final String RA_FILE_SEPARATOR = "/";

    /**
     * The twelve host-level predefined names reported by isPredefName; the two separator names
     * matched in resolveTargetVar are not in this array.
     */
    private static final String[] HOST_PREDEF_NAMES = {
        NAME, DESCRIPTION, HOSTTYPE_NAME, RA_IP, RA_PORT, RA_HOME_DIR,
        RA_DATA_DIR, RA_CONFIG_DIR, RA_TMP_DIR, RA_OS_NAME, RA_OS_VERSION,
        RA_OS_ARCH };

    private TargetedConfigContext mTargetContext;
    private InstallDBContext mInstallDBContext;


    private InstallDBContext getInstallDBContext() { return mInstallDBContext; }

    TargetedConfigGenerator(ConfigGenerator parentScope,
                            TargetedConfigContext targetContext,
                            InstallDBContext installDBContext) {
        super(parentScope);
        mTargetContext = targetContext;
        mInstallDBContext = installDBContext;
    }

    private TargetedConfigContext getTargetContext() {
        return mTargetContext;
    }

    /**
     * Resolve variables local to this generator's current target.
     * @param token The token to resolve.
     */
    String resolveLocal(HostVarToken token,
                        ConfigGenerator callbackScope, Caller caller)
        throws ConfigGenException, IOException {
        String varName = token.getVarName();
        // The redirect may name another host than the current target; the target context picks it,
        // with callbackScope passed along.
        Host target = resolveHost(token.getTargetRedirect(), callbackScope);
        return resolveTargetVar(target, varName);
    }

    /**
     * Resolve the host a redirect refers to.
     */
    private Host resolveHost( HostRedirectData targetRedirect,
                                    ConfigGenerator callbackScope )
        throws ConfigGenException, IOException {
        try {
            return getTargetContext().resolveHost(targetRedirect,
                                                    callbackScope);
        }
        catch (PersistenceManagerException e) {
            // Both checked failures become ConfigGenException, so callers only handle that type
            // and IOException.
            throw new ConfigGenException( e );
        }
        catch (RPCException e) {
            throw new ConfigGenException( e );
        }
    }

    /**
     * Resolve the target's value of an (ordinary or predefined) variable.
     */
    private String resolveTargetVar(Host host, String var)
        throws ConfigGenException
    {
        // Names are compared exactly and case-sensitively; when the host lacks an RA app instance
        // or machine info, the helpers throw an error naming the host and variable instead of
        // returning null.
        if (var.equals(NAME)) {
            return toStr(host.getName());
        } else if (var.equals(DESCRIPTION)) {
            return toStr(host.getDescription());
        } else if (var.equals(HOSTTYPE_NAME)) {
            return toStr(host.getHostType().getName());
        } else if (var.equals(RA_IP)) {
            return toStr(getAppRA(host, var).getIPAddress());
        } else if (var.equals(RA_PORT)) {
            // The port is numeric, so it is turned into text first; a port of 8080 yields "8080".
            return toStr(String.valueOf(getAppRA(host, var).getPort()));
        } else if (var.equals(RA_HOME_DIR)) {
            return toStr(getMachineInfo(host, var).getRAHomeDir());
        } else if (var.equals(RA_DATA_DIR)) {
            return toStr(getMachineInfo(host, var).getRADataDir());
        } else if (var.equals(RA_CONFIG_DIR)) {
            return toStr(getMachineInfo(host, var).getRAConfigDir());
        } else if (var.equals(RA_TMP_DIR)) {
            return toStr(getMachineInfo(host, var).getRATmpDir());
        } else if (var.equals(RA_OS_NAME)) {
            return toStr(getMachineInfo(host, var).getOSName());
        } else if (var.equals(RA_OS_VERSION)) {
            return toStr(getMachineInfo(host, var).getOSVersion());
        } else if (var.equals(RA_OS_ARCH)) {
            return toStr(getMachineInfo(host, var).getOSArch());
        } else if (var.equals(RA_PATH_SEPARATOR)) {
            return toStr(getMachineInfo(host, var).getRAPathSeparator());
        } else if (var.equals(RA_FILE_SEPARATOR)) {
            return toStr(getMachineInfo(host, var).getRAFileSeparator());
        } else {
            // look up the variable on the host and resolve its value
            // in a nested generation

            String value = host.getVarValue(var);
            // An unset host variable yields null, not an empty string.
            if (value == null) {
                return null;
            }

            // try to find the "semantic" target...

            for (ConfigGenerator gen = getParentScope(); gen != null;
                                                gen = gen.getParentScope()) {
                // Walk up the parent scopes and nest in the first SessionConfigGenerator, or else
                // in the root; for a chain this, A, session, root the session expands the value,
                // and for this, A, B with B as root, B does.
                if (gen instanceof SessionConfigGenerator) {
                    // this is the actual plan target, so nest here
                    return gen.generateNested(value);
                } else if (gen.getParentScope() == null) {
                    // this is the root generator -- if we are at this
                    // stage, then apparently each generator seen so far
                    // doesn't have targeting information associated with
                    // it.  So guess that the next generator is the target.
                    return gen.generateNested(value);
                }
            }

            // Reached only when this generator has no parent scope at all, so the value comes back
            // unexpanded.
            return value;
        }
    }

    private AppInstance getAppRA(Host h, String var)
        throws ConfigGenException
    {
        AppInstance ra = h.getAppRA();
        if (ra == null)
            throw ConfigGenException.noRAOnHostError(h, var);
        return ra;
    }

    private MachineInfo getMachineInfo(Host h, String var)
        throws ConfigGenException
    {
        MachineInfo mi = h.getMachineInfo();
        if (mi == null)
            throw ConfigGenException.noMachineInfoOnHostError(h.getName(),
                                                              var);
        return mi;
    }

    /**
     * Reads machine info of the root host of the current target rather than of the target itself,
     * so a nested host reports its root's directories and OS values.
     */
    MachineInfo getMachineInfo(String varName)
        throws ConfigGenException
    {
        try {
            TargetedConfigContext cfgCtx = getTargetContext();
            Host h = cfgCtx.getTargetHost();

            // get the root of this tree
            h = cfgCtx.getRootHost(h);

            // get the interesting values
            return getMachineInfo(h, varName);
        }
        catch (PersistenceManagerException e) {
            throw new ConfigGenException( e );
        }
        catch (RPCException e) {
            throw new ConfigGenException( e );
        }
    }

    /**
     * Resolve variables of installed components, using the current host
     * or a host derived from the installed component token.
     * @param token The token to resolve.
     */
    String resolveLocal(InstalledComponentVarToken token,
                        ConfigGenerator callbackScope, Caller caller)
        throws ConfigGenException, IOException {
        try {
            // A caller with a declared path is required; without one the lookup fails before any
            // token is read.
            if (caller == null || (caller.getDeclaredPath() == null)) {
                throw ConfigGenException.noCallerScope();
            }

            // get the caller into position based on the declarations in
            // the caller path
            Caller curCaller = caller;
            Iterator instCompTokens = token.getInstalledComponentTokenList();
            InstallDBContext idbCtx = getInstallDBContext();
            InstalledTarget target = null;
            // Hops below change the target host on this per-call proxy object instead of calling
            // setTargetHost on the generator's own context.
            ProxyTargetedConfigContext cfgCtx =
                new ProxyTargetedConfigContext(getTargetContext());
            while( true ) {
                // next is called before hasNext, so the token list must hold at least one token.
                InstalledComponentToken ict =
                    (InstalledComponentToken)instCompTokens.next();
                target = ict.getTarget(callbackScope, cfgCtx, curCaller, idbCtx);

                CallSpec cs = target.getCallSpec();
                // Access is always checked for the original caller, not for the intermediate
                // caller of the current hop.
                cs = new CallSpec(caller, cs.getCalleeType());
                if ( !target.getActualComponent().isAccessible(cs) ) {
                    throw ConfigGenException.noAccessToComp(ict);
                }

                if (!instCompTokens.hasNext()) {
                    break;
                }
                // Each later token is resolved from the previous target: its member caller and its
                // host become the starting point.
                curCaller = target.getCallerForMember(null);
                cfgCtx.setTargetHost( target.getHost() );
            }
            return getInstalledVar(target, token, caller);
        }
        catch (PersistenceManagerException e) {
            // A persistence failure here is reported as the token's object not existing.
            throw ConfigGenException.noSuchObjectError(token, e);
        }
        catch (RPCException e) {
            throw new ConfigGenException( e );
        }
    }

    private String getInstalledVar(InstalledTarget target,
                                   InstalledComponentVarToken token,
                                   Caller caller)
        throws ConfigGenException, PersistenceManagerException, RPCException
    {
        InstalledComponent instComp = target.getInstalledComponent();
        Component comp = target.getActualComponent();

        String varName = token.getVarName();

        // Ordinary names must resolve on the component for this caller's call spec, or the lookup
        // fails; predefined names skip this check.
        if (!ComponentConfigManager.isPredefName(varName)) {
            // validation of non-predefined variable names
            CallSpec callSpec = target.getCallSpec();
            callSpec = new CallSpec(caller, callSpec.getCalleeType());
            if (comp.resolveVar(varName, callSpec) == null) {
                throw ConfigGenException.unknownCompVar(token);
            }
        }

        // Values come from the generated settings stored under the installed component's settings
        // ID, combined with the component by getComponentVars.
        GeneratedVariableSettings genVars = 
        getContext().getVarManager().getVariableSettings(instComp.getVariableSettingsID());
        VariableSettingsSource compVars =
            ComponentConfigManager.getComponentVars(genVars, comp);
        return compVars.getVarValue(varName);
    }

    static boolean isPredefName(String name) {
        return containsName(HOST_PREDEF_NAMES, name);
    }

    /**
     * Linear exact match; a null name matches nothing, so it gives false.
     */
    private static boolean containsName(String[] names, String name) {
        for (int i = 0; i < names.length; ++i) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }
}
