package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.config.GeneratedVariableSettings;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.config.PersistentVariableSettingsTable;
import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.executor.target.MultiTargetQuery;
import com.ellebex.rolloutexpress.executor.target.SummaryTarget;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.executor.target.TargetImplTable;
import com.ellebex.rolloutexpress.migrate.Migratable;
import com.ellebex.rolloutexpress.migrate.TableMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.attribute.StringAttributeMap;
import com.ellebex.rolloutexpress.persist.query.ObjectFilter;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentDBException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostImplTable;
import com.ellebex.rolloutexpress.systemmodel.installdb.Dependency;
import com.ellebex.rolloutexpress.systemmodel.installdb.DependencyID;
import com.ellebex.rolloutexpress.systemmodel.installdb.DependencyImplTable;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiDependencyQuery;
import com.ellebex.rolloutexpress.systemmodel.installdb.PersistentInstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.PersistentInstalledComponentTable;
import com.ellebex.util.logger.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Migrates the installed weblogic components to the new target and
 * variable layout.
 */
public class WLInstCompMigrator extends TableMigrator
{
    //**************************************************************
    //                      Constants
    //**************************************************************

    private static PersistentInstalledComponentTable  TABLE =
        PersistentInstalledComponentTable.DEFAULT;

    /**
     * Separates the extends type name from the variable name in every settings key built by
     * getKeyPrefix.
     */
    private static final char KEY_SEP = ':';

    /**
     * Key prefix used for components whose extends type name is null.
     */
    private static final String ROOT_EXTENDS_TYPE_NAME = "$root$";

    /**
     * variable to cache the id of the WL folder
     */
    private FolderID  mWLFolderID;

    private static final String ADMIN_SERVER_7_COMP_NAME = "WL Admin Server 7.0";

    private static final String ADMIN_SERVER_6_COMP_NAME = "WL Admin Server 6.1";

    private static final String MANAGED_SERVER_COMP_NAME = "WL Managed Server";

    private static final String CLUSTER_COMP_NAME = "WL Cluster";

    protected Table
    getTable()
    {
        return TABLE;
    }

    protected SelectList
    getSelectList()
    {
        return sList(TABLE.ID);
    }

    protected ColumnNode
    getOrderColumn()
    {
        return TABLE.ID;
    }

    
    /**
     * Retrieves the folder id of the weblogic folder and stores it in
     * an instance variable and then invokes the superclass migrate
     * method
     *
     * @see WLInstCompMigrator#getWhereClause()
     */
    public int
    migrate() throws PersistenceManagerException
    {
        try 
        {
            // getWhereClause reads mWLFolderID, so the folder lookup must finish before
            // super.migrate() builds the row query.
            mWLFolderID =
                SingleFolderQuery.byPath("/system/weblogic/").
                selectSummaryView().getID();
        }
        catch ( RPCException rpce ) 
        {
            throw new PersistenceManagerException(rpce);
        }

        return super.migrate();
    }

    
    /**
     * The string names of the weblogic components that will be returned
     * by this query
     */
    private static final String[]  WL_COMP_NAMES =
        {
            ADMIN_SERVER_6_COMP_NAME,
            ADMIN_SERVER_7_COMP_NAME,
            MANAGED_SERVER_COMP_NAME,
            CLUSTER_COMP_NAME,
        };


    /**
     * Gets a query that checks to see if the installed component's
     * component id's path id refers to the folder '/system/weblogic'
     * and the component is one of the weblogic components.
     */
    protected WhereClause
    getWhereClause()
    {
        ComponentImplTable  ct = ComponentImplTable.DEFAULT;

        // Selects installed components whose component is in the weblogic folder and has one of
        // the four names in WL_COMP_NAMES.
        return where(
                     in(TABLE.ComponentID,
                        ct.select(
                                  sList(ct.ID),
                                  where(
                                        and(
                                            equals(ct.PathID,
                                                   mWLFolderID),
                                            in(ct.Name,
                                               rList(WL_COMP_NAMES)))))));
    }

    
    /**
     * factory method for creating migratables.  each migratables will
     * process one result from the result set.
     */
    protected Migratable
    processRow(ResultSet rs)
        throws PersistenceManagerException, SQLException
    {
        // Only the ID is selected; all per-row work happens later in migrate(ObjectID).
        final ObjectID  id = TABLE.ID.retrieveValue(rs);
        
        return
            new Migratable()
            {
                public void
                migrate()
                    throws PersistenceManagerException
                {
                    // The outer class is named so the call reaches the private migrate(ObjectID),
                    // not this Migratable's own migrate().
                    WLInstCompMigrator.this.migrate(id);
                }
                
                public String
                toString()
                {
                    return "ID:" + id;
                }
            };
    }

    
    /**
     * execute the migration activities for a single InstalledComponent
     */
    private void
    migrate(ObjectID id)
        throws PersistenceManagerException
    {
        try 
        {
            PersistentInstalledComponent  ic = new PersistentInstalledComponent();

            ic.setObjectID(id);

            ic.retrieve();

            // The old target is loaded before the ID is replaced; every later step uses this old
            // target's current host.
            Target  t =
                ic.getTargetID().getByIDQuery().select();

            ic.setTargetID(migrateTarget(t));
            ic.setInstallPath(migrateInstallPath(t.getCurrentHost()));

            // The installed component is saved before the host, variable and dependency rows are
            // changed.
            ic.save();

            migrateTargeterHost(t.getCurrentHostID(), id);
            migrateInstallVars(ic,
                               ic.getVariableSettingsID(),
                               ic.getComponentID(),
                               t.getCurrentHost());

            createTargetDependency(ic, t.getCurrentHost());
        }
        catch ( RPCException rpce ) 
        {
            throw new PersistenceManagerException(rpce);
        }
        catch ( InstallDBException idbe ) 
        {
            throw new PersistenceManagerException(idbe);
        }
    }

    
    /**
     * Finds the existing target on the parent host of the current host
     * and returns its id
     */
    private TargetID
    migrateTarget(Target t)
        throws PersistenceManagerException, RPCException
    {
        // The new target's current host is the parent of the old current host. The initial host
        // moves to the parent only when it equalled the old current host; the physical host is
        // kept. Example: initial=H, current=H, physical=P gives initial=parent(H),
        // current=parent(H), physical=P.
        HostID  current = t.getCurrentHost().getParentHostID();
        boolean migrateInitial =
            t.getInitialHostID().equals(t.getCurrentHostID());
        final HostID        initial =
            migrateInitial ? current : t.getInitialHostID();
        final HostID        physical = t.getPhysicalHostID();
        MultiTargetQuery    q = MultiTargetQuery.all();

        q.setObjectOrder(null);

        q.addFilter(new ObjectFilter()
            {
                protected void
                addFilterCondition(QueryContext ctx)
                {
                    TargetImplTable  t = (TargetImplTable)ctx.getFirstTable();
                    ConditionalExpression  idsMatch =
                        QueryBuilder.
                        and(QueryBuilder.
                            and(TargetImplTable.equals(t.InitialHostID, initial),
                                TargetImplTable.equals(t.CurrentHostID, current)),
                            TargetImplTable.equals(t.PhysicalHostID, physical));

                    ctx.addAndWhereCondition(idsMatch);
                }
            });

        SummaryTarget[]  result = q.selectSummaryView();

        // Zero or several matching targets abort the whole migration with an unchecked
        // IllegalStateException, which is not wrapped in PersistenceManagerException.
        if (result.length != 1)
        {
            if (Logger.isErrorEnabled(this))
                Logger.error("Unable to find appropriate target for weblogic" +
                             " infrastructure migration",
                             this);

            throw new IllegalStateException("no suitable target");
        }

        return result[0].getID();
    }

    
    /**
     * The install path is the name of the current host
     */
    private String
    migrateInstallPath(Host curHost)
    {
        // The same value is used for the installed component's path and for the installPath
        // variable, so the two always agree.
        return curHost.getName();
    }

    
    /**
     * Points the targeter host at the installed component
     */
    private void
    migrateTargeterHost(HostID hID, ObjectID icID)
        throws PersistenceManagerException
    {
        HostImplTable  ht = HostImplTable.DEFAULT;

        // A direct row update on the host table that points the old current host at this installed
        // component.
        execute(ht.update(uList(set(ht.InstalledComponentID, icID)),
                          where(equals(ht.ID, hID))));
    }

    
    /**
     * Migrates the install variables according to the kind of component
     */
    private void
    migrateInstallVars(PersistentInstalledComponent  ic,
                      GeneratedVariableSettingsID  varsID,
                      ComponentID                  compID,
                      Host                         curHost)
        throws PersistenceManagerException, RPCException
    {
        Component                 comp = compID.getByIDQuery().select();
        GeneratedVariableSettings  vars = varsID.getByIDQuery().select();
        
        // Every name other than cluster or managed server is handled as an admin server; the where
        // clause leaves only the two admin server names for that branch.
        if (comp.getName().equals(CLUSTER_COMP_NAME))
            migrateClusterVars(ic, comp, vars, curHost);
        else if (comp.getName().equals(MANAGED_SERVER_COMP_NAME))
            migrateManagedServerVars(ic, comp, vars, curHost);
        else
            migrateAdminServerVars(ic, comp, vars, curHost);
    }

    
    private void
    migrateClusterVars(PersistentInstalledComponent  ic,
                      Component                      comp,
                      GeneratedVariableSettings       vars,
                      Host                           curHost)
        throws PersistenceManagerException, RPCException
    {
        //create a new var holder so that we can muck with the variables
        //without messing up what is stored in the database
        VariableSettingsHolder  newVars =
            new VariableSettingsHolder(vars);
        
        // The cluster name is read from the unmodified vars, so it is captured before removeVar
        // deletes it from newVars.
        addTargetVars(newVars,
                      comp,
                      curHost,
                      "cluster",
                      getVar(vars, comp, "clusterName"));
        
        removeVar(newVars, comp, "clusterName");

        // Writes newVars back to the stored row with the ID of vars; the vars object itself is not
        // changed here.
        resetVars(vars, newVars);

        // For clusters, only a non-empty targetName is kept in the new set.
        createCompVarSet(ic,
                         comp,
                         newVars,
                         //name var
                         "targetName",
                         //var names
                         new String[] { "targetName" },
                         //corresponding default values
                         new String[] { "" });
    }

    
    private void
    migrateManagedServerVars(PersistentInstalledComponent  ic,
                             Component                     comp,
                             GeneratedVariableSettings     vars,
                             Host                          curHost)
        throws PersistenceManagerException, RPCException
    {
        //create a new var holder so that we can muck with the variables
        //without messing up what is stored in the database
        VariableSettingsHolder  newVars =
            new VariableSettingsHolder(vars);
        
        addTargetVars(newVars,
                      comp,
                      curHost,
                      "server",
                      getVar(vars, comp, "serverName"));
        
        removeVar(newVars, comp, "serverName");

        resetVars(vars, newVars);
        
        // For managed servers, any of these four variables that is not empty is copied into the
        // new set.
        createCompVarSet(
                         ic,
                         comp,
                         newVars,
                         //name var
                         "targetName",
                         //var name
                         new String[] { "adminServerHostName",
                                        "targetName",
                                        "clusterHostName",
                                        "startupScript" },
                         //corresponding default values
                         new String[] { "", "", "", "" });
    }
    
    
    /**
     * Associates the specified values with the target var names
     *  
     */
    private void
    addTargetVars(VariableSettingsHolder  newVars,
                  Component               comp,
                  Host                    curHost,
                  String                  targetTypeVal,
                  String                  targetNameVal)
        throws PersistenceManagerException
    {
        // Each addVar writes the value under the prefix of comp and of every component it extends.
        addVar(newVars, comp, "targetType", targetTypeVal);
        addVar(newVars, comp, "targetName", targetNameVal);
        
        addVar(newVars, comp, "targetRefName", curHost.getName());
        addVar(newVars, comp, "sys.targetRefName", curHost.getName());
        addVar(newVars, comp, "installPath", migrateInstallPath(curHost));
    }

    
    private void
    migrateAdminServerVars(PersistentInstalledComponent  ic,
                           Component                     comp,
                           GeneratedVariableSettings     vars,
                           Host                          curHost)
        throws PersistenceManagerException, RPCException
    {
        //create a new var holder so that we can muck with the variables
        //without messing up what is stored in the database
        VariableSettingsHolder  newVars =
            new VariableSettingsHolder(vars);
        
        // The domain name comes from a variable on the host, not from the component's own
        // settings.
        addVar(newVars, comp, "domainName", curHost.getVarValue("domainName"));
        addVar(newVars, comp, "targetRefName", curHost.getName());
        addVar(newVars, comp, "sys.targetRefName", curHost.getName());
        addVar(newVars, comp, "installPath", migrateInstallPath(curHost));

        resetVars(vars, newVars);
        
        // An adminPort of "7001" or a secureConnect of "false" counts as a default and is left out
        // of the new set.
        createCompVarSet(
                         ic,
                         comp,
                         newVars,
                         //name var
                         "domainName",
                         //var names
                         new String[] { "adminHost",
                                        "adminPort",
                                        "secureConnect",
                                        "wlHomeDir",
                                        "domainName" },
                         //corresponding default values
                         new String[] { "",
                                        "7001",
                                        "false",
                                        "",
                                        "" });
    }
    
    
    /**
     * Sets the variable for the component and all the components it extends
     */
    private void
    addVar(VariableSettingsHolder  vars,
           Component               comp,
           String                  varName,
           String                  varValue)
    {
        // The recursion ends when getExtendsType().getComponent() returns null, after the last
        // component in the extends chain.
        if (comp == null)
            return;

        addLocalVar(vars, comp, varName, varValue);
        // Each level uses its own component's extends type name as the key prefix.
        addVar(vars, comp.getExtendsType().getComponent(), varName, varValue);
    }

    
    /**
     * Removes the variable for the component and all the components it extends
     */
    private void
    removeVar(VariableSettingsHolder vars, Component comp, String varName)
    {
        if (comp == null)
            return;

        removeLocalVar(vars, comp, varName);
        removeVar(vars, comp.getExtendsType().getComponent(), varName);
    }
    

    private void
    addLocalVar(VariableSettingsHolder  vars,
                Component               comp,
                String                  varName,
                String                  varValue)
    {
        // The key is prefix plus name. For example, a component with a null extends type name
        // stores domainName as "$root$:domainName".
        vars.setVarValue(getKeyPrefix(comp) + varName, varValue);
    }

    
    private void
    removeLocalVar(VariableSettingsHolder vars, Component comp, String varName)
    {
        vars.removeVarValue(getKeyPrefix(comp) + varName);
    }

    
    private String
    getVar(VariableSettingsSource  vars, Component comp, String varName)
    {
        return vars.getVarValue(getKeyPrefix(comp) + varName);
    }

    
    /**
     * Reads the persisted settings, so it sees values already written by resetVars.
     */
    private String
    getVar(PersistentInstalledComponent  ic, String varName)
        throws PersistenceManagerException, RPCException
    {
        VariableSettingsSource  vars =
            ic.getVariableSettingsID().getByIDQuery().select();
        Component               comp =
            ic.getComponentID().getByIDQuery().select();
        
        return vars.getVarValue(getKeyPrefix(comp) + varName);
    }

    
    /**
     * Gets the value that is used as a prefix for all variables associated
     * with the specified component.  This is uses the componentExtendsType
     * as the prefix.  The separator is a ':' character.
     *
     * <p>Generally, the full prefix looks like this:
     * <code>[componentExtendsTypePath]:[varName]</code>
     *  <ul>
     *  <li> <b><componentExtendsTypePath></b> -- The the extend type of the
     *   of the component whose variable value we are trying to set, or the
     *   root extends type.
     *   
     *  <li> <b>:</b> -- The separator.
     *   
     *  <li> <b><varName></b> -- The name of the variable within the
     *   component whose set we are trying to modify, or more appropriately,
     *   the name of the variable with the given componentExtendsType;
     *  </ul>
     */
    private String
    getKeyPrefix(Component comp)
    {
        String extendsTypeName = comp.getExtendsTypeName();

        if (extendsTypeName == null)
            extendsTypeName = ROOT_EXTENDS_TYPE_NAME;
        
        return
            extendsTypeName + KEY_SEP;
    }

    
    /**
     *Update the <code>vars</code> variable set with the values in the
     * <code>newVars</code> holder.
     *
     */
    private void
    resetVars(GeneratedVariableSettings  vars,
              VariableSettingsHolder     newVars)
        throws PersistenceManagerException
    {
        // The whole settings column is replaced in one update, so variables left out of newVars
        // are removed from storage.
        String  encodedVarStr =
            StringAttributeMap.arrayToSQLString(newVars.getVarSettings());
        PersistentVariableSettingsTable  t =
            PersistentVariableSettingsTable.DEFAULT;

        execute(t.update(uList(set(t.VarSettings, encodedVarStr)),
                         where(equals(t.ID, vars.getID()))));
    }
    

    /**
     * Map from ComponentID to HashSet.  We use this to check for duplicate
     * variable sets, which will have the same ComponentID and variable
     * values.
     */
    private HashMap  mCompIDToCompVarsSet = new HashMap();
    
    
    /**
     * Generates a new ComponentVariableSettings, and saves it.
     *  
     */
    private void
    createCompVarSet(PersistentInstalledComponent  pic,
                     Component                     comp,
                     VariableSettingsSource        vars,
                     String                        setNameVar,
                     //the var names that should be part of the new set
                     String[]                      varNames,
                     //the default var values that should be stripped out
                     String[]                      varDefaults)
        throws
            PersistenceManagerException, RPCException
    {
        // Reloaded by ID; components that are not installed get no variable set.
        InstalledComponent  ic =
            ((InstalledComponentID)pic.getObjectID()).getByIDQuery().select();

        if (!ic.isInstalled())
            return;
        
        VariableSettingsHolder  newVars = new VariableSettingsHolder();
 
        for (int i = 0; i < varNames.length; ++i)
        {
            String  val = getVar(vars, comp, varNames[i]);

            // Values equal to their default are dropped; varDefaults must be index-aligned with
            // varNames.
            if (!val.equals(varDefaults[i]))
                newVars.setVarValue(varNames[i], val);
        }

        // No set is created when every value is a default.
        if (newVars.size() == 0)
            return;

        HashSet  varsSet =
            (HashSet)mCompIDToCompVarsSet.get(comp.getID());

        if (varsSet == null)
        {
            varsSet = new HashSet();
            mCompIDToCompVarsSet.put(comp.getID(), varsSet);
        }

        // A second installed component with the same component and the same values creates no
        // extra set.
        if (!varsSet.add(newVars))
            return;

        ComponentVariableSettings  compVars =
            new ComponentVariableSettings(comp.getID());

        // The name is read from the full vars, not newVars, so it is found even if that variable
        // was dropped as a default.
        compVars.setName(getSetName(comp, getVar(vars, comp, setNameVar)));

        // From here on, varNames holds only the non-default names that were kept.
        varNames = newVars.getVarNames();
        
        for (int i = 0; i < varNames.length; ++i)
            compVars.setOverrideVarValue(varNames[i],
                                         newVars.getVarValue(varNames[i]));

        compVars.save();
    }

    
    /**
     * Returns a valid set name that is not yet used by the component
     */
    private String
    getSetName(Component  comp, String  basename)
        throws PersistenceManagerException, RPCException
    {
        // The base name is capped at 28 characters; the numeric suffix added below can push the
        // final name past that.
        final int maxLen = 28;
        
        if (basename.length() > maxLen)
            basename = basename.substring(0, maxLen);

        try
        {
            ComponentVariableSettings.validateName(basename);
        }
        catch (ComponentDBException cdbe)
        {
            // Any name rejected by validateName falls back to "migration".
            basename = "migration";
        }

        String  curName = basename;
        int     i = 2;

        // Numbers the name until it is unused for this component. Example: if "foo" and "foo_2"
        // exist, the result is "foo_3".
        while (comp.getID().getVariableSettingsQuery(curName).selectExists())
        {
            curName = basename + '_' + i;
            ++i;
        }

        return curName;
    }
    

    /**
     * Adds a dependency from a cluster or managed server to its admin server
     */
    private void
    createTargetDependency(
            PersistentInstalledComponent  ic,
            Host                          curHost
            )
        throws PersistenceManagerException, RPCException
    {
        SummaryComponent  comp = 
            ic.getComponentID().getByIDQuery().selectSummaryView();
        String    s;

        // Admin servers get no new dependency.
        if (comp.getName().equals(CLUSTER_COMP_NAME))
            s = "cluster2adminServer";
        else if (comp.getName().equals(MANAGED_SERVER_COMP_NAME))
            s = "server2adminServer";
        else
            return;

        InstalledComponentID  icID = 
            (InstalledComponentID)ic.getObjectID();
        MultiDependencyQuery  q =
            MultiDependencyQuery.byDependenciesCreatedBy(icID);

        q.setNameFilter(s);
          
        Dependency[]  deps = q.select();
            
        // A dependency is added only if this installed component already created one with the name
        // in s; only the first such dependency is used.
        if (deps.length == 0)
            return;
        
        Dependency        orig = deps[0];
        DependencyImplTable  t = DependencyImplTable.DEFAULT;
        String                   adminServerHostName = getVar(ic, "adminServerHostName");
        // Example: adminServerHostName "h1" gives "<targetableComponent host='h1'/>".
        String                   targeterStr =
            "<targetableComponent host='" + adminServerHostName + "'/>";

        // Inserts a new "target2adminServer" row with update count 1, reusing the original
        // dependee. The dependant extends type is null, and the original dependency row is not
        // changed.
        execute(
                t.insert(
                         cList(t.ID, t.UpdateCount, t.DependantInstalledComponentID).
                         add(cList(t.InstalledComponentTargeterAsString,
                                   t.DependeeDeclaredComponentExtendsTypeName,
                                   t.Name)).
                         add(cList(t.DependeeInstalledComponentID,
                                   t.DependantDeclaredComponentExtendsTypeName)),
                         vList(v(DependencyID.generateID()), v(1), v(icID)).
                         add(vList(v(targeterStr),
                                   v("com.sun.weblogic#AdminServer"),
                                   v("target2adminServer"))).
                         add(vList(v(orig.getDependeeInstalledComponentID()),
                                   v((String)null)))));
    }
}
