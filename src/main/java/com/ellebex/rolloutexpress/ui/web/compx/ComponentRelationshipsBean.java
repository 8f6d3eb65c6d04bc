/*
 * Gathers, for one installed component, its own details and its relationships to other installed
 * components, and exposes them as strings and parallel string arrays for a web page to read. A
 * caller sets the installed component ID, and optionally the caller value, then calls
 * generateList. generateList loads the installed component, its component summary and its host. It
 * then runs separate queries for the dependencies it created, the dependencies on it, its parent
 * container, the components it contains, and the components currently on its targetable host. Each
 * relationship group is stored as several arrays of equal length, where one index describes one
 * related record. The getters only hand back these fields, so they show the defaults until
 * generateList has run.
 */
package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.installdb.Dependency;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentOrder;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiDependencyQuery;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledComponentQuery;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.rolloutexpress.ui.web.compx.types.ComponentTypesListBean;

/**
 * Extracts information of how components relate with one another including:
 * 		-Components this one depends on
 * 		-Components that depend on this one
 * 		-(host components) the current software component on this host
 *     	-(host components) the software components installed on the target host
 * 
 * 		-Component that this one is a part of
 * 		-Components that are a part of this one
 */

public class ComponentRelationshipsBean extends ServletListBean {
	
	/**
	 * ID of the installed component to describe, as set by setInstalledComponentID; generateList
	 * builds an InstalledComponentID from it, and getID returns it unchanged.
	 */
	private String mInstalledComponentID = "";
	/**
	 * Stored and returned as given; nothing else in this class reads it.
	 */
	private String mCaller = "";
	
	private String mComponentID = "";
	private String mComponentName = "";
	private String mComponentInstallPath = "";
	/**
	 * True when the installed component's task ID equals TaskID.TASK_SENTINEL_ID; set only in
	 * generateList.
	 */
	private boolean mIsSentinelTaskID = false;
	private String mPlanName = "";
	private String mPlanID = "";
	private String mTaskID = "";
	private String mGeneratedVarSettingID = "";
	
	private String mHostID = "";
	private String mHostName = "";
	private String mHostDescription = "";
	private String mHostType = "";
	private String mHostPhysicality = "";
	/**
	 * The four targetable fields start as null rather than as empty strings, unlike the other
	 * scalar fields. They stay null when generateList finds no matching host or host-backed
	 * component, so readers must allow for null.
	 */
	private String mTargetableInstCompName = null;
	private String mTargetableInstCompID = null;
	private String mTargetableHostName = null;
	private String mTargetableHostID = null;
	
	//dependencies
	private String[] mDependsOnDependencyNames = new String[0];
	/**
	 * Each depends-on array is sized to the number of dependencies this installed component
	 * created, and the same index in all six arrays refers to the same dependency; for example,
	 * with two dependencies, index 1 in every array describes the second one.
	 */
	private String[] mDependsOnComponentIDs = new String[0];
	private String[] mDependsOnComponentNames = new String[0];
	private String[] mDependsOnComponentVersions = new String[0];
	private String[] mDependsOnInstalledComponentIDs = new String[0];
	private String[] mDependsOnTaskIDs = new String[0];
	/**
	 * Parallel arrays for dependencies in which other installed components depend on this one,
	 * filled index by index in the same way as the depends-on arrays.
	 */
	private String[] mOthersDependDependencyNames = new String[0];
	private String[] mOthersDependComponentIDs = new String[0];
	private String[] mOthersDependComponentNames = new String[0];
	private String[] mOthersDependComponentVersions = new String[0];
	private String[] mOthersDependInstalledComponentIDs = new String[0];
	private String[] mOthersDependTaskIDs = new String[0];
	
	//part-of - the installed component whose container holds this one
	private String mPartOfComponentID = "";
	/**
	 * The part-of fields stay empty strings when the installed component has no parent container.
	 */
	private String mPartOfComponentName = "";
	private String mPartOfInstalledComponentID = "";
	private String mPartOfTaskID = "";
	
	//referenced components - installed components whose parent container is this one
	private String[] mRefCompIDs = new String[0];
	/**
	 * Eleven parallel arrays, one entry per contained installed component, in the order the
	 * contained-components query returns them.
	 */
	private String[] mRefCompNames = new String[0];
	private String[] mRefCompVersions = new String[0];
	private String[] mRefCompTypes = new String[0];
	private String[] mRefCompInstallPaths = new String[0];
	private String[] mRefCompInstalledDates = new String[0];
	private String[] mRefInstalledCompIDs = new String[0];
	private String[] mRefCompTaskIDs = new String[0];
	private String[] mRefCompInstalledByPlans = new String[0];
	private String[] mRefCompInstalledByUsers = new String[0];
	private String[] mRefCompPlanIDs = new String[0];
	
	//host components - all the subcomponents and components installed on the target host
	private String[] mHostCompIDs = new String[0];
	/**
	 * Same eleven-array layout as the contained components. They are filled only when a targetable
	 * host is found; otherwise they keep their current contents, which start as empty arrays.
	 */
	private String[] mHostCompNames = new String[0];
	private String[] mHostCompVersions = new String[0];
	private String[] mHostCompTypes = new String[0];
	private String[] mHostCompInstallPaths = new String[0];
	private String[] mHostCompInstalledDates = new String[0];
	private String[] mHostInstalledCompIDs = new String[0];
	private String[] mHostCompTaskIDs = new String[0];
	private String[] mHostCompInstalledByPlans = new String[0];
	private String[] mHostCompInstalledByUsers = new String[0];
	private String[] mHostCompPlanIDs = new String[0];
	
	/**
	 * Returns the installed component ID as it was set, not a value looked up by generateList.
	 */
	public String getID() {
		return mInstalledComponentID;
	}
	
	public String getCaller() {
		return mCaller;
	}
	
	public String getComponentID() {
		return mComponentID;
	}
	
	public String getComponentName() {
		return mComponentName;
	}
	
	public String getComponentInstallPath() {
		return mComponentInstallPath;
	}
	
	public boolean getIsSentinelTaskID() {
		return mIsSentinelTaskID;
	}
	
	public String getPlanID() {
		return mPlanID;
	}
	
	public String getPlanName() {
		return mPlanName;
	}
	
	public String getTaskID() {
		return mTaskID;
	}
	
	public String getGeneratedVarSettingID() {
		return mGeneratedVarSettingID;
	}
	
	public String getHostID() {
		return mHostID;
	}
	
	public String getHostName() {
		return mHostName;
	}
	
	public String getHostDescription() {
		return mHostDescription;
	}
	
	public String getHostType() {
		return mHostType;
	}
	
	public String getHostPhysicality() {
		return mHostPhysicality;
	}
	
	/**
	 * May return null; see the targetable field defaults.
	 */
	public String getTargetableInstCompName() {
		return mTargetableInstCompName;
	}
	
	public String getTargetableInstCompID() {
		return mTargetableInstCompID;
	}
	
	public String getTargetableHostName() {
		return mTargetableHostName;
	}
	
	public String getTargetableHostID() {
		return mTargetableHostID;
	}
	
	/**
	 * The array getters return the bean's own arrays rather than copies, so a change a caller
	 * makes to an element is seen by later reads.
	 */
	public String[] getDependsOnDependencyNames() {
		return mDependsOnDependencyNames;
	}
	
	public String[] getDependsOnComponentIDs() {
		return mDependsOnComponentIDs;
	}
	
	public String[] getDependsOnComponentNames() {
		return mDependsOnComponentNames;
	}
	
	public String[] getDependsOnComponentVersions() {
		return mDependsOnComponentVersions;
	}
	
	public String[] getDependsOnInstalledComponentIDs() {
		return mDependsOnInstalledComponentIDs;
	}
	
	public String[] getDependsOnTaskIDs() {
		return mDependsOnTaskIDs;
	}
	
	public String[] getOthersDependDependencyNames() {
		return mOthersDependDependencyNames;
	}
	
	public String[] getOthersDependComponentIDs() {
		return mOthersDependComponentIDs;
	}
	
	public String[] getOthersDependComponentNames() {
		return mOthersDependComponentNames;
	}
	
	public String[] getOthersDependComponentVersions() {
		return mOthersDependComponentVersions;
	}
	
	public String[] getOthersDependInstalledComponentIDs() {
		return mOthersDependInstalledComponentIDs;
	}
	
	public String[] getOthersDependTaskIDs() {
		return mOthersDependTaskIDs;
	}
	
	public String getPartOfComponentID() {
		return mPartOfComponentID;
	}
	
	public String getPartOfComponentName() {
		return mPartOfComponentName;
	}
	
	public String getPartOfInstalledComponentID() {
		return mPartOfInstalledComponentID;
	}
	
	public String getPartOfTaskID() {
		return mPartOfTaskID;
	}
	
	public String[] getRefCompIDs() {
		return mRefCompIDs;
	}
	
	public String[] getRefCompNames() {
		return mRefCompNames;
	}
	
	public String[] getRefCompVersions() {
		return mRefCompVersions;
	}
	
	public String[] getRefCompTypes() {
		return mRefCompTypes;
	}
	
	public String[] getRefCompInstallPaths() {
		return mRefCompInstallPaths;
	}
	
	public String[] getRefCompInstalledDates() {
		return mRefCompInstalledDates;
	}
	
	public String[] getRefInstalledCompIDs() {
		return mRefInstalledCompIDs;
	}
	
	public String[] getRefCompTaskIDs() {
		return mRefCompTaskIDs;
	}
	
	public String[] getRefCompInstalledByPlans() {
		return mRefCompInstalledByPlans;
	}
	
	public String[] getRefCompInstalledByUsers() {
		return mRefCompInstalledByUsers;
	}
	
	public String[] getRefCompPlanIDs() {
		return mRefCompPlanIDs;
	}
	
	public String[] getHostCompIDs() {
		return mHostCompIDs;
	}
	
	public String[] getHostCompNames() {
		return mHostCompNames;
	}
	
	public String[] getHostCompVersions() {
		return mHostCompVersions;
	}
	
	public String[] getHostCompTypes() {
		return mHostCompTypes;
	}
	
	public String[] getHostCompInstallPaths() {
		return mHostCompInstallPaths;
	}
	
	public String[] getHostCompInstalledDates() {
		return mHostCompInstalledDates;
	}
	
	public String[] getHostInstalledCompIDs() {
		return mHostInstalledCompIDs;
	}
	
	public String[] getHostCompTaskIDs() {
		return mHostCompTaskIDs;
	}
	
	public String[] getHostCompInstalledByPlans() {
		return mHostCompInstalledByPlans;
	}
	
	public String[] getHostCompInstalledByUsers() {
		return mHostCompInstalledByUsers;
	}
	
	public String[] getHostCompPlanIDs() {
		return mHostCompPlanIDs;
	}

	public void setCaller(String inValue) {
		mCaller = inValue;
	}
	
	/**
	 * Must be called before generateList, which builds all its queries from this value.
	 */
	public void setInstalledComponentID(String inValue) {
		mInstalledComponentID = inValue;
	}
	
	/**
	 * Fills the fields in a fixed order: the installed component and its host first, then
	 * dependencies, part-of, contained components and host components. An exception from any
	 * lookup outside the host try block propagates and ends the method, so fields after that point
	 * keep their earlier values.
	 */
	public void generateList() throws EllebexException {
		//start by fetching this installedComponent and its component
		//get basic info about this installed component
		InstalledComponentID icID = new InstalledComponentID(mInstalledComponentID);
		// The bean wraps the installed component and supplies the install path, plan, task and
		// variable-settings IDs used below.
		InstalledComponentBean bean = new InstalledComponentBean(icID);
		InstalledComponent ic = bean.getInstalledComponent();
		// The component's summary view supplies the full name shown for it.
		ComponentID cid = ic.getComponentID();
		SingleComponentQuery scq = cid.getByIDQuery();
		SummaryComponent sc = scq.selectSummaryView();

		mComponentID = cid.toString();
		mComponentName = sc.getFullName();
		mComponentInstallPath = bean.getComponentRAInstallPath();
		// The task ID object is compared before it is turned into a string for mTaskID.
		mIsSentinelTaskID = TaskID.TASK_SENTINEL_ID.equals(bean.getTaskID());
		mPlanName = bean.getExecutionPlan().getFullName();
		mPlanID = bean.getExecutionPlanID().toString();
		mTaskID = bean.getTaskID().toString();
		mGeneratedVarSettingID = bean.getGeneratedVariableSettingsID().toString();
		
		//get target host info
		HostID hID = ic.getTargetID().getByIDQuery().selectSummaryView().getCurrentHostID();
		SummaryHost sh = hID.getByIDQuery().selectSummaryView();
		mHostID = hID.toString();
		mHostName = sh.getName();
		mHostDescription = sh.getDescription();
		// The host type name needs one more lookup through the host type ID.
		mHostType = sh.getHostTypeID().getByIDQuery().selectSummaryView().getName();
		// Stored as the word virtual or physical for display.
		mHostPhysicality = (sh.isVirtual() ? "virtual" : "physical");
		// Only a host that has its own installed component gets the targetable component fields;
		// otherwise both stay null.
		if (sh.getInstalledComponentID() != null) {
			InstalledComponent targetComp = sh.getInstalledComponentID().getByIDQuery().select();
			// Holds the ComponentID of that installed component, not its InstalledComponentID.
			mTargetableInstCompID = targetComp.getComponentID().toString();
			SingleComponentQuery tscq = targetComp.getComponentID().getByIDQuery();
			SummaryComponent targetableInstComp = tscq.selectSummaryView();
			mTargetableInstCompName = targetableInstComp.getFullName();
		} 
		// Declared outside the try so the host-components step at the end can tell whether a host
		// was found.
		SummaryHost targetHost = null;
		try {
			// Looks for a host tied to this installed component. When none exists,
			// NoResultsFoundException is swallowed, targetHost stays null, and the targetable host
			// fields stay null.
			targetHost = SingleHostQuery.byInstalledComponentID(icID).selectSummaryView();
			mTargetableHostName = targetHost.getName();
			mTargetableHostID = targetHost.getID().toString();
		} catch (NoResultsFoundException e) {}

		//fetch dependencies
		Dependency[] d = MultiDependencyQuery.byDependenciesCreatedBy(icID).select();
		mDependsOnDependencyNames = new String[d.length];
		mDependsOnComponentIDs = new String[d.length];
		mDependsOnComponentNames = new String[d.length];
		mDependsOnComponentVersions = new String[d.length];
		mDependsOnInstalledComponentIDs = new String[d.length];
		mDependsOnTaskIDs = new String[d.length];
		int i;
		// Each iteration runs two more queries, one for the dependee installed component and one
		// for its component summary, so the cost grows with the dependency count.
		for (i=0; i<d.length; i++) {
			InstalledComponentID dependeeICompID = d[i].getDependeeInstalledComponentID();
			InstalledComponent dependeeIComp = dependeeICompID.getByIDQuery().select();
			ComponentID cID = dependeeIComp.getComponentID();
			SummaryComponent dsc = cID.getByIDQuery().selectSummaryView();

			mDependsOnDependencyNames[i] = d[i].getName();
			mDependsOnComponentIDs[i] = cID.toString();
			mDependsOnComponentNames[i] = dsc.getFullName();
			mDependsOnComponentVersions[i] = dsc.getVersionNumber().getAsString();
			mDependsOnInstalledComponentIDs[i] = dependeeICompID.toString();
			mDependsOnTaskIDs[i] = dependeeIComp.getTaskID().toString();
		}
		
		//fetch other-depending
		Dependency[] od = MultiDependencyQuery.byDependantsOf(icID).select();
		mOthersDependDependencyNames = new String[od.length];
		mOthersDependComponentIDs = new String[od.length];
		mOthersDependComponentNames = new String[od.length];
		mOthersDependComponentVersions = new String[od.length];
		mOthersDependInstalledComponentIDs = new String[od.length];
		mOthersDependTaskIDs = new String[od.length];
		// Reuses i from the previous loop, reset to zero here.
		for (i=0; i<od.length; i++) {
			InstalledComponentID dependantICompID = od[i].getDependantInstalledComponentID();
			InstalledComponent dependantIComp = dependantICompID.getByIDQuery().select();
			ComponentID cID = dependantIComp.getComponentID();
			SummaryComponent odsc = cID.getByIDQuery().selectSummaryView();
			
			mOthersDependDependencyNames[i] = od[i].getName();
			mOthersDependComponentIDs[i] = cID.toString();
			mOthersDependComponentNames[i] = odsc.getFullName();
			mOthersDependComponentVersions[i] = odsc.getVersionNumber().getAsString();
			mOthersDependInstalledComponentIDs[i] = dependantICompID.toString();
			mOthersDependTaskIDs[i] = dependantIComp.getTaskID().toString();
		}
		
		//fetch part-of
		InstalledComponentID parentID = ic.getParentContainerID();
		if (parentID != null) {
			InstalledComponent parent = parentID.getByIDQuery().select();
			ComponentID parentComponentID = parent.getComponentID();
			mPartOfComponentID = parentComponentID.toString();
			mPartOfComponentName = parentComponentID.getByIDQuery().selectSummaryView().getFullName();
			mPartOfInstalledComponentID = parentID.toString();
			mPartOfTaskID = parent.getTaskID().toString();
		}

		//contained components
		MultiInstalledComponentQuery micq = MultiInstalledComponentQuery.byParentContainer(icID);
		ObjectOrder sortOrder = InstalledComponentOrder.BY_DATE_ASC;
		// prepQuery from ServletListBean receives the query and the ascending-date order before
		// select runs. Whatever it applies shapes which rows the contained-component arrays hold
		// and in what order.
		prepQuery(micq, sortOrder);
		InstalledComponentBean[] installedComponents;
		installedComponents = micq.select();
		// size is reused for the host components below.
		int size = installedComponents.length;
		mRefCompIDs = new String[size];
		mRefCompNames = new String[size];
		mRefCompVersions = new String[size];
		mRefCompTypes = new String[size];
		mRefCompInstallPaths = new String[size];
		mRefCompTaskIDs = new String[size];
		mRefCompInstalledDates = new String[size];
		mRefInstalledCompIDs = new String[size];
		mRefCompInstalledByPlans = new String[size];
		mRefCompInstalledByUsers = new String[size];
		mRefCompPlanIDs = new String[size];

		for (i = 0; i < size; i++) {
			InstalledComponentBean icb = installedComponents[i];
			mRefCompIDs[i] = icb.getComponentID().toString();
			mRefCompNames[i] = icb.getComponent().getFullName();
			mRefCompVersions[i] = icb.getComponent().getVersionNumber().getAsString();
			// The type shown is the name of the type the component extends, passed through
			// ComponentTypesListBean.normalizeName.
			mRefCompTypes[i] = ComponentTypesListBean.normalizeName(
				icb.getComponent().getExtendsTypeName());
			// The install path goes through StringUtil.normalizeEmpty before display.
			mRefCompInstallPaths[i] = com.ellebex.util.string.StringUtil.normalizeEmpty(icb.getComponentRAInstallPath());
			mRefCompTaskIDs[i] = icb.getTaskID().toString();
			// The install date is turned into a string by Util.formatDate.
			mRefCompInstalledDates[i] = Util.formatDate(icb.getDate());
			mRefInstalledCompIDs[i] = icb.getInstalledComponentID().toString();
			mRefCompInstalledByPlans[i] = icb.getExecutionPlan().getFullName();
			mRefCompInstalledByUsers[i] = icb.getUsername();
			mRefCompPlanIDs[i] = icb.getExecutionPlanID().toString();
		}
		
		// Host components are loaded only when a targetable host was found above.
		if (targetHost != null) {
			//host components
			MultiInstalledComponentQuery query = 
				MultiInstalledComponentQuery.byHost(targetHost.getID(),TargetType.CURRENT);
			// Selects the installed components on the targetable host for TargetType.CURRENT.
			// Unlike the contained-component query, it is not passed to prepQuery, so no sort
			// order is set here.
			InstalledComponentBean[] hostComponents = query.select();
			size = hostComponents.length;
			mHostCompIDs = new String[size];
			mHostCompNames = new String[size];
			mHostCompVersions = new String[size];
			mHostCompTypes = new String[size];
			mHostCompInstallPaths = new String[size];
			mHostCompTaskIDs = new String[size];
			mHostCompInstalledDates = new String[size];
			mHostInstalledCompIDs = new String[size];
			mHostCompInstalledByPlans = new String[size];
			mHostCompInstalledByUsers = new String[size];
			mHostCompPlanIDs = new String[size];
			// Fills the host arrays field by field, just as the contained-component loop does.
			for (i = 0; i < size; i++) {
				InstalledComponentBean icb = hostComponents[i];
				mHostCompIDs[i] = icb.getComponentID().toString();
				mHostCompNames[i] = icb.getComponent().getFullName();
				mHostCompVersions[i] = icb.getComponent().getVersionNumber().getAsString();
				mHostCompTypes[i] = ComponentTypesListBean.normalizeName(
					icb.getComponent().getExtendsTypeName());
				mHostCompInstallPaths[i] = com.ellebex.util.string.StringUtil.normalizeEmpty(icb.getComponentRAInstallPath());
				mHostCompTaskIDs[i] = icb.getTaskID().toString();
				mHostCompInstalledDates[i] = Util.formatDate(icb.getDate());
				mHostInstalledCompIDs[i] = icb.getInstalledComponentID().toString();
				mHostCompInstalledByPlans[i] = icb.getExecutionPlan().getFullName();
				mHostCompInstalledByUsers[i] = icb.getUsername();
				mHostCompPlanIDs[i] = icb.getExecutionPlanID().toString();
			}
		}
	}
}
