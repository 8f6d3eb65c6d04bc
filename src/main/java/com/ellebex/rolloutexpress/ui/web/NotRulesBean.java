/*
 * Backs the notification-rule web pages: it fills parallel name, description and ID arrays for the
 * rule list, and holds the editable fields of one rule for the detail form. A rule is either
 * started with defaults by createRule or read through loadSingleRule, which flattens its first
 * criteria and first action into string fields. Struts then sets those fields, and fillMetaData
 * rebuilds a RuleMetaData from them, which persist then saves through the RuleMetaDataManager.
 * Event choices are stored as message keys that map, through four static parallel tables, to an
 * event class list, a task type and a host status; severity choices map to arrays of ROXEvent
 * codes.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.rule.ActionID;
import com.ellebex.rolloutexpress.event.rule.ActionMetaData;
import com.ellebex.rolloutexpress.event.rule.CriteriaID;
import com.ellebex.rolloutexpress.event.rule.CriteriaMetaData;
import com.ellebex.rolloutexpress.event.rule.MultiRuleQuery;
import com.ellebex.rolloutexpress.event.rule.RuleID;
import com.ellebex.rolloutexpress.event.rule.RuleMetaData;
import com.ellebex.rolloutexpress.event.rule.RuleMetaDataManager;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.ui.web.hosts.HostSetsBean;
import com.ellebex.rolloutexpress.ui.web.hosts.HostSetsListBean;
import com.ellebex.rolloutexpress.ui.web.hosts.HostsBean;
import com.ellebex.util.logger.Logger;

import java.util.Arrays;

import org.apache.struts.util.MessageResources;

/**
 *  Java Bean holding the specific details of a single Notification Rule.
 *
 */
public class NotRulesBean extends ServletListBean
{
    //////////////////////////////////////////////////////////////////////////
    //
    //
    //  RuleList fields
    //
    //
    //////////////////////////////////////////////////////////////////////////
    private String[] mNames = new String[0];
    private String[] mDescriptions = new String[0];
    private String[] mRuleIDs = new String[0];
    /**
     * Rebuilt by generateOutputArrays over the current rule IDs, so the bulk checkboxes line up
     * index for index with mRuleIDs.
     */
    private MultiCheckbox mMultiCheckbox = new MultiCheckbox("bulk", new String[0]);

    //////////////////////////////////////////////////////////////////////////
    //
    //
    //  RuleDetail fields
    //
    //
    //////////////////////////////////////////////////////////////////////////
    protected RuleMetaData mRuleMetaData = null;

    /**
     * Holds "type" or "severity" and picks which half of the criteria fillMetaData fills: event
     * class, task type and host status, or a severity list.
     */
    protected String mTypeOrSeverity               = "";
    
    /**
     * A message key from eventTypeNames; the same string is both the stored choice and the
     * resource key its label is looked up by.
     */
    protected String mEventType                    = "";
    protected String mEventTypeLabel               = "";
    protected String[] mEventTypeLabels             = new String[0];
    protected String mEventPattern                 = "";
    /**
     * Built from the stored host IDs for display only, as names joined by single spaces;
     * fillMetaData writes mTmpHostIDs instead, which loading a rule does not set.
     */
    protected String mHostNames                    = "";
    /**
     * Filled together with mAllHostSetIDs by loadAllHostSets, so both arrays share index order.
     */
    protected String[] mAllHostSetNames             = new String[0];
    protected String[] mAllHostSetIDs               = new String[0];
    /**
     * The string "---" means no host set; fillMetaData then leaves the criteria host set unset.
     */
    protected String mHostSetID                    = "";
    protected String mHostSetName                  = "";
    /**
     * The host IDs fillMetaData writes into the criteria; only set through setTmpHostIDs.
     */
    protected HostID[] mTmpHostIDs                  = new HostID[0];

    protected String[] mAllSeverities               = new String[0];
    protected String[] mSeverityLabels               = new String[0];
    protected String mSeverity                     = "";
    protected String mSeverityLabel                = "";
    protected String[] mAllSeverityComparisons      = new String[0];
    protected String[] mSeverityComparisonLabels      = new String[0];
    protected String mSeverityComparison           = "";
    protected String mSeverityComparisonLabel      = "";

    protected String mEmailAddress                 = "";
    
    /**
     * Stored and returned as given; nothing in this bean reads it.
     */
    protected String mMode                         = "";

    //
    //  Additional RuleDetail fields
    //
    protected boolean mIsNew                       = false;
    protected String mName                         = "";
    protected String mDescription                  = "";
    protected String mRuleID                       = "";
    /**
     * Copied from the loaded rule and written back by fillMetaData for an existing rule, together
     * with mCriteriaID and mActionID, so the save refers to the same stored rule, criteria and
     * action.
     */
    protected int mUpdateCount                     = 0;
    protected String mCriteriaID                   = "";
    protected String mActionID                     = "";

    /**
     * Source of loaded rules and target of saves; set once by the constructor.
     */
    private RuleMetaDataManager mRuleMetaDataMgr = null;
    
    protected MessageResources mMessages = null;
    
    //////////////////////////////////////////////////////////////////////////
    //
    //
    //  A couple of constant arrays - initialized upon object construction
    //
    //
    //////////////////////////////////////////////////////////////////////////
    private static final int numEventTypes = 10;
    /**
     * Slot i of these four static tables describes one event choice: its message key, its event
     * class names, its task type and its host status. They are static, so every instance shares
     * them; each constructor refills them with the same literals.
     */
    private static final String[] eventTypeNames = new String[numEventTypes];
    /**
     * Empty in slot 0, the any-event entry; classToEventName compares these lists with
     * Arrays.equals, so element order matters.
     */
    private static final String[][] eventTypeClasses = new String[numEventTypes][];
    /**
     * Matched as a triple with the class list and host status; two slots can share a value here
     * and still differ by class, as slots 1 to 3 do.
     */
    private static final int[] eventTaskTypes = new int[numEventTypes];
    private static final int[] eventHostStatuses = new int[numEventTypes];

    /**
     * Starts as true and is replaced in the constructor by the permission check.
     */
    private boolean mHasWriteOnRules = true;

    //////////////////////////////////////////////////////////////////////////
    //
    //  Constructor
    //
    //////////////////////////////////////////////////////////////////////////
    public NotRulesBean(RuleMetaDataManager ruleMetaDataMgr)
    {
        // The rule manager is stored first so the bean can load and save rules afterwards.
        mRuleMetaDataMgr = ruleMetaDataMgr;
        // The message resources must be in place before the next call, which looks up every label
        // through them.
        mMessages = ApplicationResources.getMessageResources();
        // Fills the shared event tables and the severity keys and labels used by the form.
        initializeMessageConstants();
        // Caches the write permission once; later permission changes are not seen by this bean.
        loadPermissionLookaheads();
    }

    //////////////////////////////////////////////////////////////////////////
    //
    //
    //  RuleList "get" methods for use with Struts
    //
    //
    //////////////////////////////////////////////////////////////////////////
    public String[] getNames()
    {
        return mNames;
    }
    public String[] getDescriptions()
    {
        return mDescriptions;
    }
    public String[] getRuleIDs()
    {
        return mRuleIDs;
    }
    public MultiCheckbox getMultiCheckbox()
    {
        return mMultiCheckbox;
    }
   
 
    //////////////////////////////////////////////////////////////////////////
    //
    //
    //  RuleDetail "set" methods for use with Struts
    //
    //
    //////////////////////////////////////////////////////////////////////////
    public void setTypeOrSeverity(String inValue)
    {
        mTypeOrSeverity = inValue;
    }
    public void setEventType(String inValue)
    {
        mEventType = inValue;
        // The label is resolved from the key at once, so getEventTypeLabel matches the last key
        // set through this method.
        mEventTypeLabel = mMessages.getMessage(inValue);
    }
    public void setEventTypeLabels (String[] inValue)
    {
        mEventTypeLabels = inValue;
    }
    public void setEventPattern(String inValue)
    {
        mEventPattern = inValue;
    }
    public void setHostNames(String inValue)
    {
        mHostNames = inValue;
    }
    public void setAllHostSetNames(String[] inValue)
    {
        mAllHostSetNames = inValue;
    }
    public void setAllHostSetIDs(String[] inValue)
    {
        mAllHostSetIDs = inValue;
    }
    public void setHostSetID(String inValue)
    {
        mHostSetID = inValue;
    }
    public void setHostSetName(String inValue)
    {
        mHostSetName = inValue;
    }
    public void setTmpHostIDs(HostID[] inValue)
    {
        mTmpHostIDs = inValue;
    }
    public void setAllSeverities(String[] inValue)
    {
        mAllSeverities = inValue;
    }
    public void setSeverityLabels(String[] inValue)
    {
        mSeverityLabels = inValue;
    }
    public void setSeverity(String inValue)
    {
        mSeverity = inValue;
        // Like setEventType, keeps the label in step with the key; fields assigned directly
        // elsewhere bypass this.
        mSeverityLabel = mMessages.getMessage(inValue);
    }
    public void setAllSeverityComparisons(String[] inValue)
    {
        mAllSeverityComparisons = inValue;
    }
    public void setSeverityComparisonLabels(String[] inValue)
    {
        mSeverityComparisonLabels = inValue;
    }
    public void setSeverityComparison(String inValue)
    {
        mSeverityComparison = inValue;
        mSeverityComparisonLabel = mMessages.getMessage(inValue);
    }
    public void setEmailAddress(String inValue)
    {
        mEmailAddress = inValue;
    }
    public void setMode(String inValue)
    {
        mMode = inValue;
    }

    //
    //  Additional rule detail "set" methods
    //   
    public void setIsNew(boolean inValue)
    {
        mIsNew = inValue;
    }
    public void setName(String inValue)
    {
        mName = inValue;
    }
    public void setDescription(String inValue)
    {
        mDescription = inValue;
    }
    public void setRuleID(String inValue)
    {
        mRuleID = inValue;
    }
    

    //////////////////////////////////////////////////////////////////////////
    //
    //
    //  RuleDetail "get" methods
    //
    //
    //////////////////////////////////////////////////////////////////////////
    public String getTypeOrSeverity()
    {
        return mTypeOrSeverity;
    }
    public String getEventType()
    {
        return mEventType;
    }
    public String getEventTypeLabel()
    {
        return mEventTypeLabel;
    }
    /**
     * Returns the shared static key array rather than a per-instance copy.
     */
    public String[] getEventTypeNames()
    {
        return eventTypeNames;
    }
    public String[] getEventTypeLabels()
    {
        return mEventTypeLabels;
    }
    public String getEventPattern()
    {
        return mEventPattern;
    }
    public String getHostNames()
    {
        return mHostNames;
    }
    public String[] getAllHostSetNames()
    {
        return mAllHostSetNames;
    }
    public String[] getAllHostSetIDs()
    {
        return mAllHostSetIDs;
    }
    public String getHostSetID()
    {
        return mHostSetID;
    }
    public String getHostSetName()
    {
        return mHostSetName;
    }
    public HostID[] getTmpHostIDs()
    {
        return mTmpHostIDs;
    }
    public String[] getAllSeverities()
    {
        return mAllSeverities;
    }
    public String[] getSeverityLabels()
    {
        return mSeverityLabels;
    }
    public String getSeverity()
    {
        return mSeverity;
    }
    public String getSeverityLabel()
    {
        return mSeverityLabel;
    }
    public String[] getAllSeverityComparisons()
    {
        return mAllSeverityComparisons;
    }
    public String[] getSeverityComparisonLabels()
    {
        return mSeverityComparisonLabels;
    }
    public String getSeverityComparison()
    {
        return mSeverityComparison;
    }
    public String getSeverityComparisonLabel()
    {
        return mSeverityComparisonLabel;
    }
    public String getEmailAddress()
    {
        return mEmailAddress;
    }
    public String getMode()
    {
        return mMode;
    }

    //
    //  Additional rule detail get methods
    // 

    public boolean getIsNew()
    {
        return mIsNew;
    }
    public String getName()
    {
        return mName;
    }
    public String getDescription()
    {
        return mDescription;
    }
    public String getRuleID()
    {
        return mRuleID;
    }
    public String getID()
    {
        // A rule ID, once loaded or assigned by persist, takes priority; with the empty string the
        // inherited ID is used.
        if (!mRuleID.equals(""))
            return mRuleID;
        return super.getID();
    }
    public String getRuleID(int index)
    {
        String ruleID = "";
        // Any index at or past the end of the list yields the empty string rather than an
        // exception.
        if ( index < mRuleIDs.length )
            ruleID = mRuleIDs[index];
        return ruleID;
    }
    
    public boolean getHasWriteOnRules()
    {
        return mHasWriteOnRules;
    }
    public RuleMetaDataManager getRuleMetaDataManager()
    {
        return mRuleMetaDataMgr;
    }
    
    //////////////////////////////////////////////////////////////////////////
    //
    //  generateList()
    //
    //  Generate lists of all rules.
    //
    //////////////////////////////////////////////////////////////////////////

    public void generateList()
        throws EllebexException
    {
        // All rules are queried; the query passes through the inherited prepQuery before select
        // runs, and the result fills the list arrays.
        MultiRuleQuery mrq = MultiRuleQuery.all();
        prepQuery(mrq, null);
        generateOutputArrays(mrq.select());
    }

    
    //////////////////////////////////////////////////////////////////////////
    //
    //  generateOutputArrays()
    //
    //////////////////////////////////////////////////////////////////////////
    public void generateOutputArrays(RuleMetaData[] rules)
        throws EllebexException
    {
        // The three arrays are replaced, not resized, so an empty result leaves empty arrays and
        // an empty checkbox set.
        int numRules = rules.length;
        RuleMetaData rule;
        mNames = new String[numRules];
        mDescriptions = new String[numRules];
        mRuleIDs = new String[numRules];

        for (int i = 0 ; i < numRules ; i++)
        {
            rule = rules[i];
            mNames[i] = rule.getName();
            mDescriptions[i] = rule.getDescription();
            mRuleIDs[i] = rule.getRuleID().toString();
        }

        // Built last, after mRuleIDs holds this result, so the checkboxes carry the new IDs.
        mMultiCheckbox = new MultiCheckbox("bulk", mRuleIDs);
    }


    //////////////////////////////////////////////////////////////////////////
    //
    //  createRule()
    //
    //////////////////////////////////////////////////////////////////////////
    public void createRule(String name, String desc)
        throws EllebexException
    {
        // Sets the defaults of a new rule: type mode with the any-event choice, no host set, and
        // info-only severity for a later switch to severity mode. Fields are assigned directly, so
        // the label fields kept by the setters are not refreshed here.
        mName = name;
        mDescription = desc;        
        mRuleID = "";
        mIsNew = true;
        mAcceptInput = true;
        mTypeOrSeverity = "type"; 
        mEventType = "label.notrules.notRuleAny";
        mEventPattern = "";
        mHostNames = "";
        // Must be set before loadAllHostSets, whose branch reads it.
        mHostSetID = "---";
        // Loads the full list of host sets for the form's host set choice.
        loadAllHostSets();
        mSeverity = "label.notrules.info";
        mSeverityComparison = "label.notrules.only";
        mEmailAddress = "";
    }
    
    //////////////////////////////////////////////////////////////////////////
    //
    //  loadSingleRule()
    //
    //////////////////////////////////////////////////////////////////////////
    public void loadSingleRule(String inRuleID)
        throws EllebexException
    {
        // Reads the rule by ID; the fields below copy its name, ID, description and update count
        // for the form.
        mRuleMetaData = mRuleMetaDataMgr.retrieveRule(new RuleID(inRuleID));
        mIsNew = false;
        mAcceptInput = true;
        mName = mRuleMetaData.getName();
        mRuleID = mRuleMetaData.getRuleID().toString();
        mDescription = mRuleMetaData.getDescription();
        mUpdateCount = mRuleMetaData.getUpdateCount();

        CriteriaMetaData[] criteria = mRuleMetaData.getCriteria();
        // Only the first criteria entry is read; with none, the criteria fields keep their earlier
        // values.
        if ( criteria.length > 0 )
            loadCriteriaFields(criteria[0]);
        
        // Likewise only the first action is read, giving the action ID and email address.
        ActionMetaData[] actions = mRuleMetaData.getActions();
        if ( actions.length > 0 )
            loadActionFields(actions[0]);
    }

    public void setHostSetNamefromID(String hostSetID)
        throws EllebexException
    {
        // The "---" sentinel gives an empty name; any other value is looked up as a host set and
        // its name kept.
        if (hostSetID.equals("---"))
        {
            mHostSetName = "";
        } else
        {
            mHostSetName = HostSetsBean.getSummaryHostSetByID(hostSetID).getName();
        }
    }
    //////////////////////////////////////////////////////////////////////////
    //
    //  fillMetaData()
    //
    //////////////////////////////////////////////////////////////////////////
    public void fillMetaData()
    {
        // Builds a new RuleMetaData from the form fields, with exactly one criteria and one
        // action; the rule is always marked active.
        mRuleMetaData = new RuleMetaData();
        ActionMetaData action = new ActionMetaData();
        CriteriaMetaData criteria = new CriteriaMetaData();

        mRuleMetaData.setName(mName);
        mRuleMetaData.setDescription(mDescription);
        mRuleMetaData.setIsActive(true);
        // A new rule gets no IDs here; for an existing one the rule, criteria and action IDs and
        // the update count loaded earlier are carried over.
        if (!mIsNew)
        {
            mRuleMetaData.setRuleID(new RuleID(mRuleID));
            mRuleMetaData.setUpdateCount(mUpdateCount);
            criteria.setCriteriaID(new CriteriaID(mCriteriaID));
            action.setActionID(new ActionID(mActionID));
        }
        // Any value other than "type" takes the severity branch.
        if (mTypeOrSeverity.equals("type"))
        {
            criteria.setEventTypes(eventNameToClass(mEventType));
            criteria.setTaskEventType(eventNameToTaskType(mEventType));
            criteria.setHostStatus(eventNameToHostStatus(mEventType));
            criteria.setSeverities(new int[0]);
        }
        else
        {
            // In severity mode the event fields take the any-event slot: an empty class list and
            // zero task type and host status.
            criteria.setEventTypes(eventNameToClass("label.notrules.notRuleAny"));
            criteria.setTaskEventType(eventNameToTaskType("label.notrules.notRuleAny"));
            criteria.setHostStatus(eventNameToHostStatus("label.notrules.notRuleAny"));
            // Severity and comparison keys become a code list; in type mode the list is empty,
            // which is also what loadCriteriaFields reads back as type mode.
            criteria.setSeverities(createSeverityArray());
        }
        criteria.setMessagePattern(mEventPattern);
        criteria.setHosts(mTmpHostIDs);
        // Without a chosen host set, the criteria host set is not set at all.
        if ( !(mHostSetID.equals("---")) )
            criteria.setHostSet(new HostSetID(mHostSetID));
        mRuleMetaData.setCriteria(new CriteriaMetaData[] { criteria });
        // The single action is always of type "EMAIL" and sends to the address from the form.
        action.setActionType("EMAIL");
        action.setEmailAddress(mEmailAddress);
        mRuleMetaData.setActions(new ActionMetaData[] { action });
    }
    
    public void persist()
        throws EllebexException
    {
        // fillMetaData must run first, since this saves whatever mRuleMetaData holds. For a new
        // rule the ID returned by the save is kept, which getID then returns.
        if (mIsNew)
        {
            mRuleID = mRuleMetaDataMgr.saveRule(mRuleMetaData).toString();
        } else
        {
            mRuleMetaDataMgr.saveRule(mRuleMetaData);
        }
    }
    
    //  Severity codes: 2 = info, 3 = warning, 4 = error
    private int[] createSeverityArray()
    {
        // Key pairs outside the six handled here fall through to this empty array.
        int[] newArray = new int[0];
        // Each severity key with "only" gives that one code; "orWorse" adds the higher levels, so
        // warning or worse gives WARNING and ERROR. Error gives just ERROR with either comparison,
        // and a single code reads back in severityArrayToParams as "only".
        if      ( mSeverity.equals("label.notrules.info") &&
                  mSeverityComparison.equals("label.notrules.only") )
            newArray = new int[] { ROXEvent.INFO };
        else if ( mSeverity.equals("label.notrules.info") &&
                  mSeverityComparison.equals("label.notrules.orWorse") )
            newArray = new int[] { ROXEvent.INFO, ROXEvent.WARNING, ROXEvent.ERROR };            
        else if ( mSeverity.equals("label.notrules.warning") &&
                  mSeverityComparison.equals("label.notrules.only") )            
            newArray = new int[] { ROXEvent.WARNING };
        else if ( mSeverity.equals("label.notrules.warning") && 
                  mSeverityComparison.equals("label.notrules.orWorse") )
            newArray = new int[] { ROXEvent.WARNING, ROXEvent.ERROR };
        else if ( mSeverity.equals("label.notrules.error") &&
                  mSeverityComparison.equals("label.notrules.only") )
            newArray = new int[] { ROXEvent.ERROR };
        else if ( mSeverity.equals("label.notrules.error") &&
                  mSeverityComparison.equals("label.notrules.orWorse") )
            newArray = new int[] { ROXEvent.ERROR };
        // The result goes straight into the criteria severities in fillMetaData.
        return newArray;
    }
    
    
    //////////////////////////////////////////////////////////////////////////
    //
    //  Private helper methods
    //
    //////////////////////////////////////////////////////////////////////////
    private void loadActionFields(ActionMetaData action)
    {
        // Keeps the action ID so fillMetaData can send it back with the edited action.
        mActionID = action.getActionID().toString();
        mEmailAddress = action.getEmailAddress();
    }
    private void loadCriteriaFields(CriteriaMetaData criteria)
        throws EllebexException
    {
        // The stored class list, task type and host status are matched as a triple against the
        // event tables to recover the key.
        mEventType = classToEventName(criteria.getEventTypes(), 
            criteria.getTaskEventType(), criteria.getHostStatus());
        mEventTypeLabel = mMessages.getMessage(mEventType);
        // Kept so an edit of an existing rule writes to the same criteria entry.
        mCriteriaID = criteria.getCriteriaID().toString();
        mEventPattern = criteria.getMessagePattern();
        // Converts the stored codes back into the severity and comparison keys and their labels.
        int [] severities = criteria.getSeverities();
        severityArrayToParams(severities);
        // An empty severity list marks a type rule; any codes mark a severity rule.
        if (severities.length == 0)
            mTypeOrSeverity = "type";
        else
            mTypeOrSeverity = "severity";
        // Each host ID is looked up for its name; mTmpHostIDs is not set here.
        mHostNames = hostIDsToString(criteria.getHosts());
        // No host set gives "---" for both ID and name, while setHostSetNamefromID gives an empty
        // name for the same sentinel.
        if (criteria.getHostSet() == null)
        {
            mHostSetID = "---";
            mHostSetName = "---";
        }
        else
        {
            mHostSetID = criteria.getHostSet().toString();
            mHostSetName = HostSetsBean.getSummaryHostSetByID(criteria.getHostSet()).getName();
        }
        // Runs after mHostSetID is set, since the host set list depends on it.
        loadAllHostSets();
    }

    private void loadAllHostSets()
        throws EllebexException
    {
        HostSetsListBean setsList = new HostSetsListBean();
        // With a real host set, its ID goes to loadAllHostSetsPlusExtras; with "---" the plain
        // full list is loaded.
        if (mHostSetID.equals("---"))
            setsList.loadAllHostSets();
        else 
            setsList.loadAllHostSetsPlusExtras(new String[] {mHostSetID} );
        // Names and IDs come from the same list bean, so their indexes match.
        mAllHostSetNames = setsList.getNames();
        mAllHostSetIDs = setsList.getIDs();
    }
    
    private String hostIDsToString(HostID[] hosts)
        throws EllebexException
    {
        String allHosts = "";
        int i = 0;
        // Names are joined with one space between them and none at the end; for hosts A and B the
        // result is "A B", and no hosts give "".
        for (i=0;i<hosts.length;i++)
        {
            allHosts = allHosts += 
                HostsBean.getSummaryHostByID(hosts[i]).getName();
            if (i<hosts.length-1)
                allHosts = allHosts += " ";
        }
        return allHosts;
    }
    
    private void severityArrayToParams(int[] severityArray)
    {
        // An empty list comes from a type rule; the severity fields are set to info or worse so
        // the form shows a choice if the user switches modes.
        if (severityArray.length == 0)
        {
            mSeverity = "label.notrules.info";
            mSeverityComparison = "label.notrules.orWorse";
            mSeverityLabel = mMessages.getMessage(mSeverity);
            mSeverityComparisonLabel = mMessages.getMessage(mSeverityComparison);
            return;
        }
        // Sorting puts the lowest code first, which decides the severity key; the comparison then
        // depends only on how many codes there are.
        Arrays.sort(severityArray);
        // Worked case: WARNING and ERROR sort to WARNING first, giving the warning key, and with
        // two codes the comparison is "orWorse".
        if (severityArray[0] == ROXEvent.INFO)
            mSeverity = "label.notrules.info";
        else if (severityArray[0] == ROXEvent.WARNING)
            mSeverity = "label.notrules.warning";
        else if (severityArray[0] == ROXEvent.ERROR)
            mSeverity = "label.notrules.error";
        else
        {
            // A first code matching none of the three keeps these placeholder texts and returns
            // before the labels are looked up, so the old labels stay.
            mSeverity = "Unknown severity setting";
            mSeverityComparison = "Unknown severity setting";
            Logger.debug("Couldn't convert severityArray(" + severityArray + ") to severity Parameters in NotRulesBean", this);
            return;
        }
        // More than one code reads as "orWorse", a single code as "only", whatever the higher
        // codes are.
        if (severityArray.length > 1)
            mSeverityComparison = "label.notrules.orWorse";
        else
            mSeverityComparison = "label.notrules.only";

        mSeverityLabel = mMessages.getMessage(mSeverity);
        mSeverityComparisonLabel = mMessages.getMessage(mSeverityComparison);
        return;
    }

    /**
     * Fills the shared event tables and this instance's severity and comparison keys and labels;
     * every label comes from mMessages, so the constructor sets that first.
     */
    private void initializeMessageConstants()
    {
        //
        //  The following arrays are filled in on each construction, so the
        //  labels are looked up from the current message resources
        //
        eventTypeNames[0] = "label.notrules.notRuleAny";
        // The key order here fixes the slot order, which the class, task type and host status
        // tables below must follow.
        eventTypeNames[1] = "label.notrules.planStarts";
        eventTypeNames[2] = "label.notrules.planFails";
        eventTypeNames[3] = "label.notrules.planSucceeds";
        eventTypeNames[4] = "label.notrules.diffStarts";
        eventTypeNames[5] = "label.notrules.diffFails";
        eventTypeNames[6] = "label.notrules.diffSucceeds";
        eventTypeNames[7] = "label.notrules.notRuleSystem";
        eventTypeNames[8] = "label.notrules.notRuleAdmin";
        eventTypeNames[9] = "label.notrules.notRuleCustom";

        // The any-event slot; its empty class list and zero values match what the eventNameTo
        // lookups return for an unknown key.
        eventTypeClasses[0] = new String[] {};
        eventTypeClasses[1] = new String[] 
            {"com.ellebex.rolloutexpress.event.ROXTaskStartEvent"};
        eventTypeClasses[2] = new String[] 
            {"com.ellebex.rolloutexpress.event.ROXTaskFailedEvent"};
        eventTypeClasses[3] = new String[] 
            {"com.ellebex.rolloutexpress.event.ROXTaskCompleteEvent"};
        eventTypeClasses[4] = new String[] 
            {"com.ellebex.rolloutexpress.event.ROXDifferenceStartEvent"};
        // Slots 5 and 6 both list the difference-complete class; slot 5 adds the abort class and
        // uses a different host status, so the triples stay distinct.
        eventTypeClasses[5] = new String[] 
            {"com.ellebex.rolloutexpress.event.ROXDifferenceCompleteEvent", 
             "com.ellebex.rolloutexpress.event.ROXDifferenceAbortEvent"};
        eventTypeClasses[6] = new String[] 
            {"com.ellebex.rolloutexpress.event.ROXDifferenceCompleteEvent"};
        eventTypeClasses[7] = new String[]
            {"com.ellebex.rolloutexpress.event.ROXNodeStartEvent", 
             "com.ellebex.rolloutexpress.event.ROXNodeStopEvent", 
             "com.ellebex.rolloutexpress.event.ROXErrorEvent", 
             "com.ellebex.rolloutexpress.event.ROXWarningEvent"};
        eventTypeClasses[8] = new String[]
            {"com.ellebex.rolloutexpress.event.ROXUserLoginEvent", 
             "com.ellebex.rolloutexpress.event.ROXUserLoginFailedEvent", 
             "com.ellebex.rolloutexpress.event.ROXUserLogoutEvent"};
        eventTypeClasses[9] = new String[]
            {"com.ellebex.rolloutexpress.event.ROXStepCustomStepEvent"};

        // Task types per slot; slots 1 to 3 share the same value and are told apart by their class
        // lists.
        eventTaskTypes[0] = 0;
        eventTaskTypes[1] = 2;
        eventTaskTypes[2] = 2;
        eventTaskTypes[3] = 2;
        eventTaskTypes[4] = 0;
        eventTaskTypes[5] = 0;
        eventTaskTypes[6] = 0;
        eventTaskTypes[7] = 0;
        eventTaskTypes[8] = 0;
        eventTaskTypes[9] = 0;

        // Host statuses per slot; slots 2 and 3 share class type ROXTask but differ in both class
        // and this value.
        eventHostStatuses[0] = 0;
        eventHostStatuses[1] = 0;
        eventHostStatuses[2] = 2;
        eventHostStatuses[3] = 1;
        eventHostStatuses[4] = 0;
        eventHostStatuses[5] = 2;
        eventHostStatuses[6] = 1;
        eventHostStatuses[7] = 0;
        eventHostStatuses[8] = 0;
        eventHostStatuses[9] = 0;

        // The severity keys, in the same order as the labels built from them below.
        String[] allSeverities = new String[3];
        allSeverities[0] = "label.notrules.info";
        allSeverities[1] = "label.notrules.warning";
        allSeverities[2] = "label.notrules.error";
        mAllSeverities = allSeverities;

        String[] allSeverityComparisons = new String[2];
        allSeverityComparisons[0] = "label.notrules.only";
        allSeverityComparisons[1] = "label.notrules.orWorse";
        mAllSeverityComparisons = allSeverityComparisons;

        String[] severityLabels = new String[3];
        severityLabels[0] = mMessages.getMessage(allSeverities[0]);
        severityLabels[1] = mMessages.getMessage(allSeverities[1]);
        severityLabels[2] = mMessages.getMessage(allSeverities[2]);
        mSeverityLabels = severityLabels;

        String[] severityComparisonLabels = new String[2];
        severityComparisonLabels[0] = mMessages.getMessage(allSeverityComparisons[0]);
        severityComparisonLabels[1] = mMessages.getMessage(allSeverityComparisons[1]);
        mSeverityComparisonLabels = severityComparisonLabels;

        // One label per event slot, in slot order, for the form's event choice.
        String[] eventTypeLabels = new String[numEventTypes];
        for ( int i = 0; i < numEventTypes; i++ )
        {
            eventTypeLabels[i] = mMessages.getMessage(eventTypeNames[i]);
        }
        mEventTypeLabels = eventTypeLabels;
    }
    
    private String classToEventName(String[] className, 
        int eventTaskType, int eventHostStatus)
    {
        // Returns the key of the first slot whose class list, task type and host status all match
        // exactly.
        for (int i=0;i<numEventTypes;i++)
        {
            if (Arrays.equals(className, eventTypeClasses[i]) &&
                eventTaskType == eventTaskTypes[i] &&
                eventHostStatus == eventHostStatuses[i])
                return eventTypeNames[i];
        }
        // With no matching slot this text is returned, and loadCriteriaFields then looks it up as
        // a message key for the label.
        Logger.debug("Couldn't convert class(" + className + ") to eventName in NotRulesBean", this);
        return "Unknown class type";
    }
    
    private String[] eventNameToClass(String eventName)
    {
        for (int i=0;i<numEventTypes;i++)
        {
            // The name must equal a key exactly; the lookup is case sensitive.
            if (eventName.equals(eventTypeNames[i]))
                return eventTypeClasses[i];
        }
        Logger.debug("Couldn't convert event name(" + eventName + ") to class in NotRulesBean", this);
        // An unknown key gives an empty class list, the same as the any-event slot.
        return new String[] {};
    }
    private int eventNameToTaskType(String eventName)
    {        
        for (int i=0;i<numEventTypes;i++)
        {
            if (eventName.equals(eventTypeNames[i]))
                return eventTaskTypes[i];
        }
        Logger.debug("Couldn't convert event name(" + eventName + ") to task type in NotRulesBean", this);
        // An unknown key falls back to zero, as slot 0 has.
        return 0;
    }
    
    private int eventNameToHostStatus(String eventName)
    {
        for (int i=0;i<numEventTypes;i++)
        {
            if (eventName.equals(eventTypeNames[i]))
                return eventHostStatuses[i];
        }
        Logger.debug("Couldn't convert event name(" + eventName + ") to host status in NotRulesBean", this);
        // An unknown key falls back to zero, as slot 0 has.
        return 0;
    }
    
    private void loadPermissionLookaheads()
    {
        // Read once at construction; getHasWriteOnRules returns this cached value.
        mHasWriteOnRules = PermissionChecker.hasWriteOnRules();
        
    }
} // end bean class
