/*
 * Defines string keys for plan-page error messages as constants on an interface, so implementing
 * classes such as PlansAction can use them. PlansAction passes them to setMajorErrorKey and
 * addMinorErrorKey on the servlet's errors, and getMajorError maps each request mode to one of
 * them. Each key must stay in step with the mode that uses it.
 */
package com.ellebex.rolloutexpress.ui.web;

/**
 * Server side constants for Plans.
 *
 */
public interface PlansErrorConstants {
	/**
	 * getMajorError returns this key for "list" mode, including when mode is absent or empty.
	 */
	public static final String PLANS_ERRORMSG_LOADING =
	"error.plans.loading";
	public static final String PLANS_ERRORMSG_DETAILS =
	"error.plans.details";
	public static final String PLANS_ERRORMSG_LOADPLAN =
	"error.plans.loadPlan";
	public static final String PLANS_ERRORMSG_INVALIDHOST =
	"error.plans.invalidHost";
	public static final String PLANS_ERRORMSG_INVALIDHOSTSET =
	"error.plans.invalidHostSet";
	public static final String PLANS_ERRORMSG_INVALIDHOSTSEARCH =
	"error.plans.invalidHostSearch";
	public static final String PLANS_ERRORMSG_INVALIDHOSTSPECIFIC =
	"error.plans.invalidHostSpecific";
	public static final String PLANS_ERRORMSG_STOPPING =
	"error.plans.stopping";
	public static final String PLANS_ERRORMSG_ABORT =
	"error.plans.abort";
	public static final String PLANS_ERRORMSG_ABORTED =
	"error.plans.aborted";
	public static final String PLANS_ERRORMSG_RUN =
	"error.plans.run";
	public static final String PLANS_ERRORMSG_RUNPREFLIGHT =
	"error.plans.runpreflight";
	public static final String PLANS_ERRORMSG_PREFLIGHT =
	"error.plans.preflight";
	public static final String PLANS_ERRORMSG_PARSELIMITS =
	"error.plans.parselimits";
	public static final String PLANS_ERRORMSG_NOHOSTS =
	"error.plans.missinghosts";
	public static final String PLANS_ERRORMSG_MISSINGID =
	"error.plans.missingid";
	public static final String PLANS_ERRORMSG_INVALIDID =
	"error.plans.invalidid";
	public static final String PLANS_ERRORMSG_DOWNLOAD =
	"error.plans.download";
	public static final String PLANS_ERRORMSG_STEP =
	"error.plans.step";
	public static final String PLANS_ERRORMSG_FILTER =
	"error.plans.filter";
	public static final String PLANS_ERRORMSG_CREATE =
	"error.plans.auth.create";
	public static final String PLANS_ERRORMSG_EDIT =
	"error.plans.auth.edit";
	public static final String PLANS_ERRORMSG_REPLACE =
	"error.plans.auth.replace";
	/**
	 * These two form a major and minor pair and use their own prefix rather than the error.plans
	 * one.
	 */
	public static final String PLANS_ERRORMSG_UNSUPPORTEDENCODING_MAJOR =
	"error.HttpMultipartRequestWrapper.UnsupportedEncoding.major";
	public static final String PLANS_ERRORMSG_UNSUPPORTEDENCODING_MINOR =
	"error.HttpMultipartRequestWrapper.UnsupportedEncoding.minor";
	public static final String PLANS_ERRORMSG_CHECKIN =
	"error.plans.auth.checkin";
	public static final String PLANS_ERRORMSG_MOVE_CHECKIN =
	"error.plans.auth.move.checkin";
	public static final String PLANS_ERRORMSG_CHECKIN_CONFIRMED =
	"error.plans.auth.checkinconfirmed";
	public static final String PLANS_ERRORMSG_XML_NOT_FOUND =
	"error.plans.auth.xmlnotfound";
	public static final String PLANS_ERRORMSG_FILE_TOO_BIG =
	"error.plans.auth.filetoobig";
	public static final String PLANS_ERRORMSG_VERSIONHISTORY =
	"error.plans.versionhistory";
	public static final String PLANS_ERRORMSG_VISIBILITY =
	"error.plans.visibility";

	/**
	 * getMajorError returns this key for applycategories, updatecategories and errors modes.
	 * handleUpdateCategories also sets it when a PersistenceManagerException occurs, adding the
	 * exception message as the minor error.
	 */
	public static final String PLANS_ERRORMSG_CATEGORIES =
	"error.plans.categories";
	/**
	 * Each of the three error modes adds this as the minor key under its own major key. handleMove
	 * reaches it through handleMoveErrors when no ids are selected.
	 */
	public static final String PLANS_ERRORMSG_NO_SELECTION =
	"error.plans.noselection";
	public static final String PLANS_ERRORMSG_STEPINFO =
	"error.plans.stepInfo";
	/**
	 * Major key for "deleteerrors" mode, both in handleDeleteErrors and in getMajorError.
	 */
	public static final String PLANS_ERRORMSG_DELETE_MAJOR =
	"error.plans.delete.major";
	/**
	 * These delete keys use the shared error.delete prefix, not error.plans.
	 */
	public static final String PLANS_ERRORMSG_DELETENOTCONFIRMED =
	"error.delete.deleteNotConfirmed";
	public static final String PLANS_ERRORMSG_DELETEFAILED =
	"error.delete.deleteFailed";
	/**
	 * Major key for "move" and "moveErrors" modes, and the key set when bean.move throws a
	 * PersistenceManagerException.
	 */
	public static final String PLANS_ERRORMSG_MOVE_MAJOR =
	"error.plans.move.major";
	public static final String PLANS_ERRORMSG_RENAME_MAJOR =
	"error.plans.rename.major";

	public static final String PLANHISTORY_ERRORMSG_LIST =
	"error.planrunhistory.list";
	public static final String PLANHISTORY_ERRORMSG_LOADDETAILS =
	"error.planrunhistory.loaddetails";
	public static final String PLANHISTORY_ERRORMSG_DELETE_MAJOR =
	"error.planrunhistory.delete.major";
	public static final String PLANHISTORY_ERRORMSG_NO_SELECTION =
	"error.planrunhistory.noselection";

	/**
	 * This key has the same value as PLANS_ERRORMSG_DELETEFAILED, so both resolve to one message;
	 * changing one value does not change the other.
	 */
	public static final String PLANHISTORY_ERRORMSG_DELETEFAILED =
	"error.delete.deleteFailed";

}
