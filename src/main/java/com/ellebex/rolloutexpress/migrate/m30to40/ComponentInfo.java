package com.ellebex.rolloutexpress.migrate.m30to40;

import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.migrate.Migrator;
import com.ellebex.rolloutexpress.migrate.TransformMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ConstraintViolationException;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.attribute.StringAttributeMap;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.ResultSetProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentToComponentLinkTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Modifier;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;

/**
 * This class holds the data needed for component migration, i.e. from the v3.0
 * database.
 */
public class ComponentInfo {

    /**
     * Shared default instance. Its column objects both build the query in getCurrentInfo and read
     * the values back in the constructor.
     */
    private static final ComponentTempTable TABLE =
	ComponentTempTable.DEFAULT;

    /**
     * The ID of the component being migrated.
     */
    private ComponentID mCompID;

    /**
     * The default install path from v3.0.
     */
    private String mDefaultInstallPath;

    /**
     * The default install user for the component, from v3.0.
     */
    private String mDefaultInstallUser;
    
    /**
     * The default install group for the component, from v3.0.
     */
    private String mDefaultInstallGroup;
    
    /**
     * A VariableSettingsHolder which may be (re-)used during the component
     * migration.
     */
    private VariableSettingsHolder mVars = new VariableSettingsHolder();

    /**
     * Saved array of the names from mVars.
     */
    private String[] mVarNames;

    /**
     * Flags indicating which variables were migrated as "final".
     */
    private HashSet mFinalVars = new HashSet();

    /**
     * The name of the component, e.g. "communityTools"
     */
    private String mCompName;

    /**
     * The version of the component object.
     */
    private VersionNumber mVersion;

    /**
     * The name of the standard variable for an install path.
     */
    private static final String INSTALL_PATH_VAR = "installPath";
    
    /**
     * The 3.0 variable reference for an install path.
     */
    private static final String INSTALL_PATH_REF = ":[" +
	INSTALL_PATH_VAR + "]";


    /**
     * Returns the component's 3.0 name.
     */
    public String getName() {
	return mCompName;
    }


    /**
     * Returns the component's 3.0 version.
     */
    public String getVersion() {
	return mVersion.getAsString();
    }


    /**
     * Returns the number of variables for this component.
     *
     * @return the number of variables for this component.
     */
    public int getNumVars() {
	return mVarNames.length;
    }


    /**
     * Returns the name of the variable at the specified position.
     */
    public String getVarName(int index) {
	return mVarNames[index];
    }


    /**
     * Returns the value of the variable at the specified position.
     */
    public String getVarValue(int index) {
	return mVars.getVarValue(getVarName(index));
    }


    /**
     * Returns true if the specified var is contained in the variable settings.
     */
    public boolean containsVar(String varName) {
	return mVars.containsVarValue(varName);
    }


    /**
     * Returns the comp's default install path.
     */
    public String getDefaultInstallPath() {
	return mDefaultInstallPath;
    }


    /**
     * Returns the comp's default install user.
     */
    public String getDefaultInstallUser() {
	return mDefaultInstallUser;
    }
    
    /**
     * Returns the comp's default install group.
     */
    public String getDefaultInstallGroup() {
	return mDefaultInstallGroup;
    }
    
    /**
     * Returns true if the var at the specified index was marked as
     * "final".
     */
    public boolean isFinalVar(int index) {
	return mFinalVars.contains(getVarName(index));
    }


    /**
     * Determines if a component is a system service based on its
     * ImplementsList column.
     */
    private boolean isSystemService(String implementsList) {
	// This is a plain substring test on the bracketed interface names, so resource handlers count
	// as system services too. It mirrors the LIKE test in ComponentTempTable.isSystemService. A
	// null implementsList throws NullPointerException.
	return (implementsList.indexOf(ComponentTempTable.
				       RESOURCE_HANDLER_INTERFACE)
		!= -1) ||
	       (implementsList.indexOf(ComponentTempTable.
				       SYSTEM_SERVICE_INTERFACE)
		!= -1);
    }


    /**
     * Adds the specified link to component concepts, or if the component
     * cannot be found yet, marks this component as abstract.
     *
     * @param pathStr the 3.0 path str of the component to link to.
     * @param name the 3.0 name of the component to link to.
     * @param version the 3.0 version of the component to link to.
     * @return true if the link was added, false otherwise.
     */
    public boolean addLinkToComp(String pathStr, String name, String version)
	throws PersistenceManagerException, RPCException
    {
	try {
	    // check to see if we can find the component by name and version
	    FolderID path = null;
	    SingleComponentQuery q = SingleComponentQuery.byName(path, name, version);
	    // When no component has this name and version, this throws NoResultsFoundException, and
	    // the outer catch turns that into the abstract case.
	    ComponentID refdCompID = q.selectSummaryView().getID();
	    // if we get to this point, then that component exists and we can just link
	    // to it.
	    try {
		// If the link already exists, the unique constraint fires and is swallowed below.
		// Repeating a call for the same pair therefore still returns true.
		ComponentToComponentLinkTable.DEFAULT.addLink(
		    mCompID, refdCompID);
	    } catch (ConstraintViolationException e) {
		// ignore duplicate links; any other constraint violation
		// is rethrown (constraint name is hardcoded)
		if (!"c_comp_comp_link_unique".equals(e.getConstraintName())) {
		    throw e;
		}
	    }
	    return true;
	} catch (NoResultsFoundException e) {
	    // the referenced component was not found, so make this
	    // component abstract by updating the table directly
	    ComponentImplTable ct = ComponentImplTable.DEFAULT;
	    // This writes Modifier ABSTRACT straight onto this component's row. Returning false tells
	    // the caller that no link exists.
	    ct.execute(ct.update(ct.uList(ct.set(ct.Modifier,
						 Modifier.ABSTRACT)),
				 ct.where(ct.equals(ct.ID, mCompID))));
	    return false;
	}
    }
    
    /**
     * Creates and returns the component info object for the current 
     * object being processed by the transform migrator. 
     *
     */
    public static ComponentInfo getCurrentInfo()
	throws PersistenceManagerException
    {
	// The cast holds only while the transform migrator is walking component rows, as
	// ComponentTransformMigrator does.
	ComponentID compID = (ComponentID)
	    TransformMigrator.getCurrentObjectID();

	// query the 3.0 tables
	Select query = TABLE.selectByID(compID);
	Processor p = new Processor(compID);
	QueryBuilder.execute(query, p);

	// This is null when no 3.0 row matched the ID. If several rows matched, it holds the last one.
	return p.getResult();
    }


    private ComponentInfo(ComponentID compID,
			  ResultSet rs)
	throws SQLException
    {
	mCompID = compID;
	mDefaultInstallPath =
	    TABLE.DefaultInstallPath.retrieveValue(rs);
	mDefaultInstallUser =
	    TABLE.DefaultInstallUser.retrieveValue(rs);
	mDefaultInstallGroup =
	    TABLE.DefaultInstallGroup.retrieveValue(rs);

	// The default database is passed so that the stored VarSettings string is split the way that
	// database encodes arrays.
	Database db =
	    ((Migrator) Migrator.getApp()).getPMSubsystem().getDefaultDatabase();
	String varSettingsArrayStr =
	    TABLE.VarSettings.retrieveValue(rs);
	String[] varSettingsArray =
	    StringAttributeMap.arrayFromSQLString(db, varSettingsArrayStr);
	mVars.setVarSettings(varSettingsArray);

	String implementsList = TABLE.ImplementsList.retrieveValue(rs);
	mCompName = TABLE.Name.retrieveValue(rs);
	mVersion = new VersionNumber(TABLE.Version.retrieveValue(rs));

	/*
	** Determine whether the component was a system service.  If so, and
	** it doesn't have the old-style varsub in its InstallPath, then we
	** need to add an "installPath" variable with the default InstallPath
	** as its value.  In addition, we need to check whether the component
	** also contains the local variable "installPath".
	*/
	if (isSystemService(implementsList) &&
	    ! INSTALL_PATH_REF.equals(mDefaultInstallPath)) {
	    // A local installPath is left untouched, so the default path is not applied and the user
	    // is warned instead.
	    if (mVars.containsVarValue(INSTALL_PATH_VAR)) {
		/*
		** The component already has a local installPath variable,
		** so the value is not set here; instead a warning tells
		** the user to repair the install path manually.
		*/
		String msg = "Warning: System service component " +
		    mCompName + " version " + mVersion.getAsString() +
		    " defines a local \"" + INSTALL_PATH_VAR + "\" variable " +
		    "and has a non-standard \"defaultInstallPath\" value: " +
		    mDefaultInstallPath + ".  The install path must be " +
		    "manually repaired.";
		System.err.println(msg);
	    } else {
		mVars.setVarValue(INSTALL_PATH_VAR, mDefaultInstallPath);
		// This is the only place that marks a variable final. isFinalVar is true only for an
		// installPath added here.
		mFinalVars.add(INSTALL_PATH_VAR);
	    }
	}
	// The names are taken after the possible installPath addition, so indices 0..getNumVars()-1
	// include it. Later changes to mVars do not show up here.
	mVarNames = mVars.getVarNames();
    }


    private static class Processor extends ResultSetProcessor {
	ComponentInfo mResult;
	ComponentID mCompID;

	public Processor(ComponentID compID) {
	    mCompID = compID;
	}

	public void processResultSet(ResultSet inResultSet)
	    throws SQLException
	{
	    // Each row replaces the previous result, so only the last row is kept.
	    while (inResultSet.next()) {
		mResult = new ComponentInfo(mCompID, inResultSet);
	    }
	}

	ComponentInfo getResult() {
	    return mResult;
	}
    }

}
