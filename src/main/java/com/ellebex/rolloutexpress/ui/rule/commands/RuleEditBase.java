/*
 * Holds the optional rule, criteria and action arguments that the add and modify commands share,
 * and copies them onto a RuleMetaData. Every argument field starts as null, and null means "not
 * given", so setRule overwrites only what the caller supplied. setRule handles the rule-level
 * fields, then passes the first criteria and the first action to setCriteria and setAction. The
 * nested help class builds the matching argument list. Its two flags decide whether name and
 * actionEmailAddress are required.
 */
package com.ellebex.rolloutexpress.ui.rule.commands;

import com.ellebex.rolloutexpress.event.rule.ActionMetaData;
import com.ellebex.rolloutexpress.event.rule.CriteriaMetaData;
import com.ellebex.rolloutexpress.event.rule.CriteriaShorthand;
import com.ellebex.rolloutexpress.event.rule.RuleMetaData;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.rule.converters.String2SeverityArray;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Common helper for methods that modify or create rules
 */
public abstract class RuleEditBase extends SessionBase {

  /**
   * Creates a new <code>RuleEditBase</code> command.
   */
  public RuleEditBase() {
  }

  //////////////////////////////////////
  // std rule
  //////////////////////////////////////

  private String mName;
  private String mDescription;
  /**
   * Uses Boolean rather than boolean so that null can leave the rule's active flag unchanged.
   */
  private Boolean mIsActive;

  public void setName(String pName) {
    mName = pName;
  }

  public String getName() {
    return mName;
  }

  public void setDescription(String pDescription) {
    mDescription = pDescription;
  }

  public String getDescription() {
    return mDescription;
  }

  public void setIsActive(Boolean pIsActive) {
    mIsActive = pIsActive;
  }

  public Boolean getIsActive() {
    return mIsActive;
  }

  //////////////////////////////////////
  // std criteria
  //////////////////////////////////////

  public CriteriaShorthand getCriteriaShorthand() {
    return mCriteriaShorthand;
  }

  public void setCriteriaShorthand(CriteriaShorthand shand) {
    mCriteriaShorthand = shand;
  }
  private CriteriaShorthand mCriteriaShorthand;

  public void setCriteriaMessagePattern(String pPattern) {
    mCriteriaMessagePattern = pPattern;
  }

  public String getCriteriaMessagePattern() {
    return mCriteriaMessagePattern;
  }
  private String mCriteriaMessagePattern;
 
  public void setCriteriaHosts(HostID[] pHosts) {
    mCriteriaHosts = pHosts;
  }

  public HostID[] getCriteriaHosts() {
    return mCriteriaHosts;
  }
  private HostID[] mCriteriaHosts;

  public void setCriteriaHostSet(HostSetID pHostSet) {
    mCriteriaHostSet = pHostSet;
  }

  public HostSetID getCriteriaHostSet() {
    return mCriteriaHostSet;
  }
  private HostSetID mCriteriaHostSet;

  public void setCriteriaSeverities(String pSeverities) {
    mCriteriaSeverities = pSeverities;
  }

  public String getCriteriaSeverities() {
    return mCriteriaSeverities;
  }
  /**
   * Kept as the raw string and converted only inside setCriteria, so a malformed value fails when
   * execute runs, not when the argument is set.
   */
  private String  mCriteriaSeverities;

  //////////////////////////////////////
  // std action
  //////////////////////////////////////

  public void setActionEmailAddress(String pEmailAddress) {
      mActionEmailAddress = pEmailAddress;
  }
  public String getActionEmailAddress() {
      return mActionEmailAddress;
  }
  private String  mActionEmailAddress;

  //////////////////////////////////////
  // miscellaneous helper methods
  //////////////////////////////////////

  
  protected void setRule(RuleMetaData r) 
    throws Exception 
  {
    // A null field keeps the value already on r, which is the default in RuleAdd or the stored
    // value in RuleModify.
    if (getName() != null) {
      r.setName(getName());
    }

    if (getDescription() != null) {
      r.setDescription(getDescription());
    }

    if (getIsActive() != null) {
      r.setIsActive(getIsActive());
    }

    //assume only one criteria and one action given
    setCriteria(r.getCriteria()[0]);
    // Only element 0 of criteria and actions is edited; an empty array throws
    // ArrayIndexOutOfBoundsException, and any further elements are left untouched.
    setAction(r.getActions()[0]);
  }

  private void setCriteria(CriteriaMetaData c) 
    throws Exception
  {
    // The shorthand is applied first, so the message pattern, hosts, host set and severities set
    // below override whatever it put on c.
    if (getCriteriaShorthand() != null) {
        //apply the shorthand
        getCriteriaShorthand().apply(c);
    }
    if (getCriteriaMessagePattern() != null) {
      c.setMessagePattern(getCriteriaMessagePattern());
    }
    if (getCriteriaHosts() != null) {
      c.setHosts(getCriteriaHosts());
    }
    HostSetID hostSet = getCriteriaHostSet();
    if (hostSet != null) {
      //an empty host set clears the criteria's host set
      if (hostSet.toString().length() == 0) {
	// An explicit empty value clears the host set: a HostSetID whose toString is "" becomes
	// setHostSet(null). A null field instead skips this block and leaves the host set as it was.
	hostSet = null;
      }
      c.setHostSet(hostSet);
    }
    String severities = getCriteriaSeverities();
    if (severities != null) {
      // A conversion exception propagates out of execute before anything is saved, because both
      // subclasses call saveRule only after setRule.
      c.setSeverities(string2SeverityArray(severities));
    }
  }

  private int[]string2SeverityArray(String str) 
    throws Exception
  {
    // Delegates to String2SeverityArray.convert and lets its exception pass through.
    return String2SeverityArray.convert(str);
  }
 
  private void setAction(ActionMetaData a) {
    if (getActionEmailAddress() != null) {
      // Only the email address is set; the action type and other fields keep their current values.
      a.setEmailAddress(getActionEmailAddress());
    }
  }

  //////////////////////////////////////
  //RuleEditBaseHelp
  //////////////////////////////////////

  protected static abstract class RuleEditBaseHelp 
    extends SessionBase.SessionBaseHelp 
  {
    /**
     * Gives keys such as "KEY:ui.rule.edit.NAME_DESC" and "KEY:ui.rule.edit.c.HOSTS_DESC".
     */
    private static final String COMMAND_PREFIX = "KEY:ui.rule.edit.";
    private static final String MSG_NAME_DESC = COMMAND_PREFIX + "NAME_DESC";
    private static final String MSG_DESCRIPTION_DESC = 
      COMMAND_PREFIX + "DESCRIPTION_DESC";
    private static final String MSG_IS_ACTIVE_DESC = 
      COMMAND_PREFIX + "IS_ACTIVE_DESC";
    private static final String MSG_CRITERIA_SHORTHAND_DESC = 
      COMMAND_PREFIX + "c.SHORTHAND_DESC";
    private static final String MSG_CRITERIA_MESSAGE_PATTERN_DESC = 
      COMMAND_PREFIX + "c.MESSAGE_PATTERN_DESC";
    private static final String MSG_CRITERIA_HOSTS_DESC = 
      COMMAND_PREFIX + "c.HOSTS_DESC";
    private static final String MSG_CRITERIA_HOST_SET_DESC = 
      COMMAND_PREFIX + "c.HOST_SET_DESC";
    private static final String MSG_CRITERIA_SEVERITIES_DESC = 
      COMMAND_PREFIX + "c.SEVERITIES_DESC";
    private static final String MSG_ACTION_EMAIL_ADDRESS_DESC = 
      COMMAND_PREFIX + "a.EMAIL_ADDRESS_DESC";

    /**
     * Appends the arguments in a fixed order: name, description, the five criteria arguments, then
     * actionEmailAddress. edit=true makes name optional, and nonCritAndActOptional=true makes
     * actionEmailAddress optional; the others are always optional. RuleAdd passes false, false and
     * RuleModify passes true, true.
     */
    protected void addArguments(Vector pV, 
			     boolean edit, boolean nonCritAndActOptional) 
      {
	if(edit) {
	  pV.addElement(
		      new CommandHelpBase.OptionalArgInfo(
                          "name", MSG_NAME_DESC, "n"));
	}
	else {
	  pV.addElement(
		      new CommandHelpBase.RequiredArgInfo(
                          "name", MSG_NAME_DESC, "n"));
	}
	pV.addElement(
		      new CommandHelpBase.OptionalArgInfo(
		                "description", MSG_DESCRIPTION_DESC, "d"));
	
	pV.addElement(
		      new CommandHelpBase.OptionalArgInfo(
                          "criteriaShorthand", 
			   MSG_CRITERIA_SHORTHAND_DESC, "tf"));
	
	pV.addElement(
		      new CommandHelpBase.OptionalArgInfo(
                          "criteriaMessagePattern", 
			   MSG_CRITERIA_MESSAGE_PATTERN_DESC, "mf")); 
	
	pV.addElement(
		      new CommandHelpBase.OptionalArgInfo(
                          "criteriaHosts", 
			   MSG_CRITERIA_HOSTS_DESC, "haf"));
	
	pV.addElement(
		      new CommandHelpBase.OptionalArgInfo(
                          "criteriaHostSet", 
			   MSG_CRITERIA_HOST_SET_DESC, "hsf"));
	
	pV.addElement(
		      new CommandHelpBase.OptionalArgInfo(
                          "criteriaSeverities", 
			   MSG_CRITERIA_SEVERITIES_DESC, "sf"));
	if(nonCritAndActOptional) {
		pV.addElement(
		      new CommandHelpBase.OptionalArgInfo(
                          "actionEmailAddress", 
			   MSG_ACTION_EMAIL_ADDRESS_DESC, "ea"));
	}
	else {
	  pV.addElement(
		      new CommandHelpBase.RequiredArgInfo(
                          "actionEmailAddress", 
			   MSG_ACTION_EMAIL_ADDRESS_DESC, "ea"));
	}
	
      }

    /**
     * Passes the concrete command class and its description key on to the session base help.
     */
    RuleEditBaseHelp(Class pClass, String pDescripMsg) {
      super(pClass, pDescripMsg);
    }
  }
}
