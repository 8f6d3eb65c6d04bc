/*
 * Static renaming state used while migrating documents, kept in fields shared by all callers. A
 * stack of NameMaps is kept, and the map* methods all read its top. setNameMap(String) resets the
 * stack to a single shared map chosen by element name. pushBlock puts a clone on top so that local
 * variables and parameters can be removed from the simple component-variable renaming for a nested
 * scope, and popBlock restores the outer map. Two prebuilt maps rename old component variables,
 * host variables, component types and system services to plugin-qualified names. A separate fixed
 * table renames host sets, and names not in it stay unchanged.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.config.ConfigTemplate;
import com.ellebex.rolloutexpress.config.NameMap;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.attribute.StringAttributeMap;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

/**
 * Utility for SR4.1 to SR5.0 migration rename actions.
 *
 */
public class RenameUtil {

    //////////////////////////////////////////////////
    //////////////////////////////////////////////////
    // State
    //////////////////////////////////////////////////
    private static Stack sNameMapStack = new Stack();
    /**
     * True only for "dependency"; while it is set, mapConfigVar returns its input unchanged.
     */
    private static boolean sIsGenerated;


    //////////////////////////////////////////////////
    //////////////////////////////////////////////////
    // Static methods
    //////////////////////////////////////////////////
    private static void setNameMap(NameMap nameMap, boolean isGenerated) {
        // Any blocks still pushed are discarded, so each new element starts from a single map.
        sNameMapStack.clear();
        pushNameMap(nameMap);
        sIsGenerated = isGenerated;
    }
    private static void pushNameMap(NameMap nameMap) {
        sNameMapStack.push(nameMap);
    }
    private static NameMap popNameMap() {
        return (NameMap)sNameMapStack.pop();
    }


    /**
     * Sets the top name map
     */
    public static void setNameMap(String elementName) {
        // Chooses the map by element name: "component" and "dependency" use COMP_NAME_MAP,
        // "executionPlan" and "miniPlan" use PLAN_NAME_MAP, and only "dependency" sets the
        // generated flag. Any other name throws IllegalArgumentException.
        if ("component".equals(elementName)) {
            setNameMap(COMP_NAME_MAP, false);
        } else if ("executionPlan".equals(elementName)) {
            setNameMap(PLAN_NAME_MAP, false);
        } else if ("miniPlan".equals(elementName)) {
            setNameMap(PLAN_NAME_MAP, false); 
        } else if ("dependency".equals(elementName)) {
            setNameMap(COMP_NAME_MAP, true);
        } else {
            throw new IllegalArgumentException(elementName);
        }
    }
    private static NameMap getNameMap() {
        // Stack.peek throws EmptyStackException if setNameMap has never been called, so every map*
        // method requires an earlier setNameMap.
        return (NameMap)sNameMapStack.peek();
    }



    /**
     * These are the shared maps themselves; pushBlock works on clones, so removals inside a block
     * do not change them.
     */
    public static NameMap COMP_NAME_MAP = createNameMap(true);
    /**
     * Built without the simple component-variable entries, so plan elements receive only the other
     * kinds of renaming.
     */
    public static NameMap PLAN_NAME_MAP = createNameMap(false);
    /**
     * includeSimple decides only whether the component variables also get simple entries; host
     * variables, component types and system services are the same in both maps.
     */
    private static NameMap createNameMap(boolean includeSimple) {
        NameMap map = new NameMap();

        // comp variable names
        addCompVar(map, "name", "sys.name", includeSimple);
        addCompVar(map, "description", "sys.description", includeSimple);
        addCompVar(map, "label", "sys.label", includeSimple);
        addCompVar(map, "softwareVendor", "sys.softwareVendor", includeSimple);
        addCompVar(map, "author", "sys.author", includeSimple);
        addCompVar(map, "path", "sys.path", includeSimple);
        addCompVar(map, "rsrcInstallPath", "sys.rsrcInstallPath", includeSimple);

        // host variables
        map.addHostVarMap("name", "sys.hostName");
        map.addHostVarMap("description", "sys.description");
        map.addHostVarMap("hostTypeName", "sys.hostType");
        map.addHostVarMap("raIP", "sys.isAddress");
        map.addHostVarMap("raPort", "sys.portNumber");
        map.addHostVarMap("raHomeDir", "sys.raHomeDir");
        map.addHostVarMap("raDataDir", "sys.raDataDir");
        map.addHostVarMap("raConfigDir", "sys.raConfigDir");
        map.addHostVarMap("raTmpDir", "sys.raTmpDir");

        // comp types
        map.addCompTypeMap("CR Simple Base", "system#CR Simple Base");
        map.addCompTypeMap("file", "system#file");
        map.addCompTypeMap("directory", "system#directory");
        map.addCompTypeMap("system service", "system#system service");
        map.addCompTypeMap("symbolic link", "system#symbolic link");
        map.addCompTypeMap("container", "system#container");

        map.addCompTypeMap("rpm file", "com.sun.linux#rpm file");

        map.addCompTypeMap("COM+ application",
                           "com.sun.windows#COM+ application");
        map.addCompTypeMap("COM object",
                           "com.sun.windows#COM object");
        map.addCompTypeMap("registry key",
                           "com.sun.windows#registry key");
        map.addCompTypeMap("data source name",
                           "com.sun.windows#data source name");
        map.addCompTypeMap("metabase base ct",
                           "com.sun.windows#metabase base ct");
        map.addCompTypeMap("IIS web site or virtual directory settings",
                           "com.sun.windows#IIS web site or virtual directory settings");
        map.addCompTypeMap("IIS global settings",
                           "com.sun.windows#IIS global settings");
        map.addCompTypeMap("global ISAPI filter settings",
                           "com.sun.windows#global ISAPI filter settings");
        map.addCompTypeMap("website ISAPI filter settings",
                           "com.sun.windows#website ISAPI filter settings");
        map.addCompTypeMap("IIS application",
                           "com.sun.windows#IIS application");
        // Some names change beyond the prefix, for example "windows batch file" becomes
        // "com.sun.windows#batch file".
        map.addCompTypeMap("windows scripting host script",
                           "com.sun.windows#scripting host script");
        map.addCompTypeMap("windows batch file",
                           "com.sun.windows#batch file");
        map.addCompTypeMap("windows registry file",
                           "com.sun.windows#registry file");
        map.addCompTypeMap("windows installer file",
                           "com.sun.windows#installer file");

        map.addCompTypeMap("wlAdminServer", "com.sun.weblogic#AdminServer");
        map.addCompTypeMap("WebLogic Archive", "com.sun.weblogic#Archive");
        map.addCompTypeMap("WebLogic Base", "com.sun.weblogic#Base");
        map.addCompTypeMap("WebLogic Base Reg", "com.sun.weblogic#Base Reg");
        map.addCompTypeMap("WebLogic Config", "com.sun.weblogic#Config");
        map.addCompTypeMap("WebLogic EAR file", "com.sun.weblogic#EAR file");
        map.addCompTypeMap("WebLogic EJB", "com.sun.weblogic#EJB");
        map.addCompTypeMap("WebLogic EJB container",
                           "com.sun.weblogic#EJB container");
        map.addCompTypeMap("WebLogic EJB settings",
                           "com.sun.weblogic#EJB settings");
        map.addCompTypeMap("WebLogic JAR file", "com.sun.weblogic#JAR file");
        map.addCompTypeMap("WebLogic List", "com.sun.weblogic#List");
        map.addCompTypeMap("wlTarget", "com.sun.weblogic#Target");
        map.addCompTypeMap("WebLogic WAR file", "com.sun.weblogic#WAR file");
        map.addCompTypeMap("contained WebLogic EJB",
                           "com.sun.weblogic#contained EJB");
        map.addCompTypeMap("contained WebLogic EJB container",
                           "com.sun.weblogic#contained EJB container");
        map.addCompTypeMap("contained WebLogic web application",
                           "com.sun.weblogic#contained web application");
        map.addCompTypeMap("contained WebLogic web application container",
                           "com.sun.weblogic#contained web application container");
        map.addCompTypeMap("WebLogic enterprise application",
                           "com.sun.weblogic#enterprise application");
        map.addCompTypeMap("WebLogic enterprise application container",
                           "com.sun.weblogic#enterprise application container");
        map.addCompTypeMap("WebLogic enterprise application settings",
                           "com.sun.weblogic#enterprise application settings");
        map.addCompTypeMap("WebLogic web application",
                           "com.sun.weblogic#web application");
        map.addCompTypeMap("WebLogic web application container",
                           "com.sun.weblogic#web application container");
        map.addCompTypeMap("WebLogic web application settings",
                           "com.sun.weblogic#web application settings");

        // system services
        map.addSystemServiceMap("core services", "system#core services");

        map.addSystemServiceMap("windows services",
                                "com.sun.windows#services");
        map.addSystemServiceMap("COM+ application services",
                                "com.sun.windows#COM+ application services");
        map.addSystemServiceMap("metabase services",
                                "com.sun.windows#metabase services");
        map.addSystemServiceMap("registry key services",
                                "com.sun.windows#registry key services");
        map.addSystemServiceMap("data source name services",
                                "com.sun.windows#data source name services");

        map.addSystemServiceMap("weblogic ss", "com.sun.weblogic#ss");
        
        return map;
    }
    /**
     * The full component-variable mapping is always added; the simple one only when includeSimple
     * is true.
     */
    private static void addCompVar(NameMap map, String oldName, String newName,
                                   boolean includeSimple) {
        if (includeSimple)
            map.addSimpleCompVarMap(oldName, newName);
        map.addCompVarMap(oldName, newName);            
    }

    public static String mapConfigVar(String var) {
        // When the flag is clear, ConfigTemplate.mapNames rewrites the string with the top map.
        if (sIsGenerated)
            return var;
        else
            return ConfigTemplate.mapNames(getNameMap(), var);
    }
    public static String mapTypeName(String name) {
        // The type, variable and service lookups below also read the current top map, so they see
        // the removals made by any pushed block.
        return getNameMap().mapCompType(name);
    }
    public static String mapCompVarName(String name) {
        return getNameMap().mapSimpleCompVar(name);
    }
    public static String mapServiceName(String name) {
        return getNameMap().mapSystemService(name);
    }

    /**
     * Filled once when the class is initialized; mapHostSet reads it and never changes it.
     */
    private static HashMap sHostSetMap = createHostSetMap();
    private static HashMap createHostSetMap() {
        HashMap result = new HashMap();
        addHostSet(result, "any");
        addHostSet(result, "Red Hat Linux 7.2");
        addHostSet(result, "Red Hat Linux 7.3");
        addHostSet(result, "Red Hat Linux 8.0");
        addHostSet(result, "Red Hat Linux Adv Server 2.1");
        addHostSet(result, "Red Hat Linux - any version");
        addHostSet(result, "Windows 2000 Server");
        addHostSet(result, "Solaris 6");
        addHostSet(result, "Solaris 7");
        addHostSet(result, "Solaris 8");
        addHostSet(result, "Solaris 9");
        addHostSet(result, "Solaris - any version");
        addHostSet(result, "AIX 4.3.3");
        addHostSet(result, "AIX 5.1");
        addHostSet(result, "AIX 5.2");
        addHostSet(result, "AIX - any version");

        // These four are written out with "#" and also change the name, for example "Weblogic
        // Cluster" to "com.sun.weblogic#Cluster".
        result.put("Weblogic Admin Server", "com.sun.weblogic#Admin Server");
        result.put("Weblogic Managed Server", "com.sun.weblogic#Managed Server");
        result.put("Weblogic Cluster", "com.sun.weblogic#Cluster");
        result.put("Weblogic Deployment Target", "com.sun.weblogic#Deployment Target");
        
        return result;
    }
    private static void addHostSet(HashMap map, String name) {
        // For example, "Solaris 9" becomes "system", then Plugin.NAME_SEPARATOR, then "Solaris 9".
        map.put(name, "system" + Plugin.NAME_SEPARATOR + name);
    }

    public static String mapHostSet(String name) {
        String result = (String)sHostSetMap.get(name);
        // Names not in the table, for example a host set added by users, come back unchanged.
        return (result==null) ? name : result;
    }

    public static void pushBlock() {
        // Cloning the top map lets later removals stay inside this block; popBlock drops the clone
        // and the outer map is used again.
        pushNameMap( (NameMap)getNameMap().clone() );
    }

    public static void popBlock() {
        popNameMap();
    }

    public static void addLocalVar(String varName) {
        // Removes the variable from the top map's simple component-variable renaming, so a local
        // that shares an old variable name keeps its name.
        getNameMap().removeSimpleCompVar(varName);        
    }

    /**
     * One list, not a stack, so parameter lists cannot nest; addParam needs pushParamList first,
     * or mParams is null.
     */
    private static ArrayList mParams;
    public static void pushParamList() {
        mParams = new ArrayList();
    }

    public static void popParamList() {
        // The removals apply to the current top map, so their effect ends at popBlock only when a
        // pushBlock came before them.
        NameMap map = getNameMap();
        Iterator params = mParams.iterator();
        while (params.hasNext())
            map.removeSimpleCompVar((String)params.next());
        mParams = null;
    }

    public static void addParam(String varName) {
        mParams.add(varName);
    }

    /**
     * Converts the string representation of a config array
     */
    static String mapConfigArray(String arrStr) {
        // Parses the stored array in the default database's format, renames each element with
        // mapConfigVar and serializes it back. The same rules hold, including the generated flag.
        Database db = PersistenceManager.getInstance().getDefaultDatabase();
        String[] vals = StringAttributeMap.arrayFromSQLString(db, arrStr);

        for (int i=0; i<vals.length; i++) {
            vals[i] = mapConfigVar(vals[i]);
        }
        return StringAttributeMap.arrayToSQLString(vals);
    }


    /**
     * Gets the ID of the component for the given comp ref, resolved
     * relative to the root
     *
     * @return the comp id as a string
     */
    public static String getCompID(String path, String name, String version)
        throws PersistenceManagerException, RPCException {
        // Builds a reference from path, name and version, resolves it against the root folder and
        // returns the matching component's ID as a string.
        ComponentRef cr = new ComponentRef(path, name, version);
        // XXX - hard coded the path to root
        cr = cr.resolvePath(FolderID.ROOT_FOLDER_ID);

        return SingleComponentQuery.byRef(cr)
            .selectSummaryView().getID().toString();
    }
}
