/*
 * Collects what the run-plan-directly view shows for one component. It keeps the procedure type
 * and name as given, adds the component's name and version, and lists the host name and install
 * path of each installation. fetchOutput fills all of this by loading the component by ID and
 * querying installations by top-level component, while setComponentID only stores the three
 * identifiers. The host, path and combined arrays are parallel by index.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledComponentQuery;
import com.ellebex.util.string.StringUtil;

/**
 * The view layer bean for the run plan directly view.
 *
 * <br>
 * <table border="1">
 * <tr><td>Target of Use:</td><td>The "run plan directly" dialogue</td></tr>
 * </table>
 *
 */
public class PlanRunDirectBean extends ServletBean {

	private String mProcedureType = "";
	private String mProcedureName = "";
	private String mComponentID = "";
	private String mComponentName = "";
	private String mComponentVersion = "";
	private String[] mHostNames = new String[0];
	private String[] mPaths = new String[0];
	private String[] mAllHostPaths = new String[0];
	/**
	 * Is reset to empty by fetchOutput and is never filled in this class.
	 */
	private String[] mSelectedHostPaths = new String[0];

public PlanRunDirectBean() {
    super();
}


public String getProcedureType() { return mProcedureType; }

public String getProcedureName() { return mProcedureName; }

public String getComponentID() { return mComponentID; }

public String getComponentName() { return mComponentName; }

public String getComponentVersion() { return mComponentVersion; }

public String[] getHostNames() { return mHostNames; }

public String[] getPaths() { return mPaths; }

public String[] getAllHostPaths() { return mAllHostPaths; }

public String[] getSelectedHostPaths() { return mSelectedHostPaths; }


/**
 * Runs no query, so the component name, version and arrays keep their earlier values.
 */
public void setComponentID(String inComponentID, String inProcedureType,
	String inProcedureName)
{
	this.mComponentID = inComponentID;
	this.mProcedureType = inProcedureType;
	this.mProcedureName = inProcedureName;
}


public void fetchOutput(String inComponentID, String inProcedureType,
	String inProcedureName) throws EllebexException
{
	//Copy the inputted fields
	this.mComponentID = inComponentID;
	this.mProcedureType = inProcedureType;
	this.mProcedureName = inProcedureName;


	//Grab details on the Component
	Component c = (new ComponentID(
		this.mComponentID)).getByIDQuery().select();

	this.mComponentName = c.getFullName();
	this.mComponentVersion = c.getVersionNumber().getAsString();

	//Obtain info on the installed components
	MultiInstalledComponentQuery imiq =
		MultiInstalledComponentQuery.byTopLevelComp(c.getID());

	// Returns one row per installation; zero rows leave every array empty, which
	// PlanRunDirectHandleAction reports as none installed.
	InstalledComponentBean[] icb = imiq.select();

	int icbLen = icb.length;

	this.mHostNames = new String[icbLen];
	this.mPaths = new String[icbLen];
	this.mAllHostPaths = new String[icbLen];
	// Emptied on each fetch so that no earlier selection survives.
	this.mSelectedHostPaths = new String[0];

	for (int i = 0; i < icbLen; i++) {
		Target target = icb[i].getTarget();

		// A row with no target gets an empty host name but keeps its index, so the arrays stay
		// aligned.
		if (target != null) {
			this.mHostNames[i] = target.getCurrentHost().getName();
		} else {
			this.mHostNames[i] = "";
		}

		this.mPaths[i] = StringUtil.normalizeEmpty(icb[i].getComponentInstallPath());

		// Host "web1" with path "/opt/app" gives "web1 (/opt/app)", and a row with no target gives
		// " (/opt/app)".
		this.mAllHostPaths[i] = this.mHostNames[i] + " (" + this.mPaths[i] + ")";
	}

}


}
