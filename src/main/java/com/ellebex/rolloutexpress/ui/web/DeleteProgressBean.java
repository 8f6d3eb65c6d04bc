/*
 * Backs the web pages that start, confirm, monitor and cancel a server-side delete session for one
 * kind of object, and the object type string picks that kind. A page first calls one of the delete
 * methods. It turns the submitted ID strings into typed IDs, starts the deletion and returns the
 * session ID as text, which is then stored with setDeleteSessionID so every later call can rebuild
 * the session from it. generateConfirmationList builds the confirmation display: one tree per
 * candidate, one per latest comparison version, or plain category columns. refreshDeleteStatus
 * re-reads progress, overall status and the per-candidate status arrays. confirmDelete and
 * cancelDelete act on the session and then refresh, and the remaining methods map the object type
 * to page paths, labels and column headers.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsIDSet;
import com.ellebex.rolloutexpress.difference.differencedb.MultiDifferenceSettingsQuery;
import com.ellebex.rolloutexpress.event.rule.RuleID;
import com.ellebex.rolloutexpress.event.rule.RuleIDSet;
import com.ellebex.rolloutexpress.event.rule.RuleMetaDataManager;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskIDSet;
import com.ellebex.rolloutexpress.message.Severity;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidate;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidateStatus;
import com.ellebex.rolloutexpress.persist.DeleteSessionID;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.catdb.Category;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefIDSet;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeIDSet;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanIDSet;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginIDSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupIDSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.web.compx.ComponentDeleteNode;
import com.ellebex.rolloutexpress.ui.web.compx.services.ServicesDeleteNode;
import com.ellebex.rolloutexpress.ui.web.compx.types.ComponentTypeDeleteNode;
import com.ellebex.rolloutexpress.ui.web.folders.FolderDeleteNode;
import com.ellebex.rolloutexpress.ui.web.hosts.HostDeleteNode;
import com.ellebex.rolloutexpress.ui.web.hosts.HostSearchesDeleteNode;
import com.ellebex.rolloutexpress.ui.web.hosts.HostSetDeleteNode;
import com.ellebex.rolloutexpress.ui.web.hosts.HostTypeDeleteNode;
import com.ellebex.rolloutexpress.ui.web.plugins.PluginDeleteNode;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps request values, manager objects and display arrays in plain fields, so one instance
 * carries the state of one delete flow across calls. The object type field picks the branch in
 * nearly every method, and a type that no branch matches falls through to empty, unchanged or null
 * results.
 */
public class DeleteProgressBean extends ServletBean {
    // request parameters
    private String mName = "";
    /**
     * Picks the kind of object. The values that are matched are host, hostType, hostset,
     * hostsearch, diff, usergroup, plan, planRunHistory, folder, plugin, component, componentType,
     * systemServices, notificationRule and categories, compared exactly and case-sensitively with
     * String.equals.
     */
    private String mObjectType = "";
    /**
     * The user, group and permission managers are read only when building user group confirmation
     * nodes, where all three are passed into a new UserGroupsBean.
     */
    private UserManager mUserMgr = null;
    private GroupManager mGroupMgr = null;
    private PermissionManager mPermMgr = null;
    /**
     * Read only when building notification rule confirmation nodes.
     */
    private RuleMetaDataManager mRuleMetaDataMgr = null;
    
    // category display info, if applicable
    private String[] mCategoryIDs = new String[0];
    /**
     * With the ID array above and the description array below, these form index-aligned columns
     * with one entry per delete candidate. They are filled only for the categories type, which
     * shows them in place of confirmation trees.
     */
    private String[] mCategoryNames = new String[0];
    private String[] mCategoryDescriptions = new String[0];
    
    // hidden fields
    private String mMode = "";
    /**
     * Text form of the delete session. Each session method rebuilds a DeleteSessionID from it, so
     * it must hold the value returned by a delete call before generateConfirmationList,
     * refreshDeleteStatus, cancelDelete or confirmDelete runs.
     */
    private String mDeleteSessionID = "";
    /**
     * Holds the session's overall status in text form, as written by refreshDeleteStatus.
     */
    private String mDeleteStatus = "";
    private String mSingleDeleteID = "";
    private String mReferrerURL = "";
    
    // status info
    private int mDeletePercentageComplete = 0;
    /**
     * The candidate counts are replaced on each refresh; for categories, refreshDeleteStatus sets
     * only this total.
     */
    private int mNumDeleteCandidates = 0;
    private int mNumUndeletableCandidates = 0;
    /**
     * Summed over the confirmation nodes that report related items. generateConfirmationList only
     * adds to it and nothing in this class resets it.
     */
    private int mNumDeletableRelatedItems = 0;
    /**
     * Index-aligned with the status message array and the hidden status array. Position i
     * describes the i-th candidate in the order the candidate collection was iterated during the
     * last refreshStatusList.
     */
    private boolean[] mIsCandidateUndeletable = new boolean[0];
    private String[] mCandidateStatusMessages = new String[0];
    
    // confirmation tree
    private UITree[] mDeleteConfirmTrees = new UITree[0];
    
    // hidden information
    private DeleteSessionCandidateStatus[] mCandidateStatuses = new DeleteSessionCandidateStatus[0];
    
    public String getName() {
        return mName;
    }
    public String getObjectType() {
        return mObjectType;
    }
    public String getMode() {
        return mMode;
    }
    public String getDeleteSessionID() {
        return mDeleteSessionID;
    }
    public String getDeleteStatus() {
        return mDeleteStatus;
    }
    public String getReferrerURL() {
        return mReferrerURL;
    }
    public String getSingleDeleteID() {
        return mSingleDeleteID;
    }
    public int getDeletePercentageComplete() {
        return mDeletePercentageComplete;
    }
    public int getNumDeleteCandidates() {
        return mNumDeleteCandidates;
    }
    public int getNumUndeletableCandidates() {
        return mNumUndeletableCandidates;
    }
    public int getNumDeletableRelatedItems() {
        return mNumDeletableRelatedItems;
    }
    /**
     * Returns the field's own array, so changes a caller makes to its elements show up in later
     * reads.
     */
    public boolean[] getIsCandidateUndeletable() {
        return mIsCandidateUndeletable;
    }
    public String[] getCandidateStatusMessages() {
        return mCandidateStatusMessages;
    }
    /**
     * For diff this holds one tree per latest comparison version, so its length can be smaller
     * than the candidate count.
     */
    public UITree[] getDeleteConfirmTrees() {
        return mDeleteConfirmTrees;
    }
    /**
     * These category arrays are filled only for the categories type; for other types they stay
     * empty unless an earlier call filled them.
     */
    public String[] getCategoryIDs() {
        return mCategoryIDs;
    }
    public String[] getCategoryNames() {
        return mCategoryNames;
    }
    public String[] getCategoryDescriptions() {
        return mCategoryDescriptions;
    }
    public void setName(String name) {
        mName = name;
    }
    public void setObjectType(String objectType) {
        mObjectType = objectType;
    }
    public void setMode(String mode) {
        mMode = mode;
    }
    public void setDeleteSessionID(String id) {
        mDeleteSessionID = id;
    }
    public void setDeleteStatus(String status) {
        mDeleteStatus = status;
    }
    public void setReferrerURL(String url) {
        mReferrerURL = url;
    }
    public void setSingleDeleteID(String id) {
        mSingleDeleteID = id;
    }
    public void setDeletePercentageComplete(double percent) {
        // Scales a 0..1 fraction to a percentage, truncates toward zero, then rounds down to a
        // multiple of 5, so the display moves in 5% steps. For example, 0.437 gives 43.7, then 43,
        // then 43/5 = 8, then 40; 1.0 gives 100.
        mDeletePercentageComplete = ((new Double(percent*100)).intValue()/5)*5;
    }
    public RuleMetaDataManager getRuleMetaDataManager() {
        return mRuleMetaDataMgr;
    }
    public PermissionManager getPermissionManager() {
        return mPermMgr;
    }
    public UserManager getUserManager() {
        return mUserMgr;
    }
    public GroupManager getGroupManager() {
        return mGroupMgr;
    }
    public void setRuleMetaDataManager(RuleMetaDataManager ruleMetaDataMgr) {
        mRuleMetaDataMgr = ruleMetaDataMgr;
    }
    public void setPermissionManager(PermissionManager permMgr) {
        mPermMgr = permMgr;
    }
    public void setUserManager(UserManager userMgr) {
        mUserMgr = userMgr;
    }
    public void setGroupManager(GroupManager groupMgr) {
        mGroupMgr = groupMgr;
    }
    
    
    /**
     * Converts the list of delete IDs to object IDs and starts deletion on
     * them.
     *
     * @param ids the IDs of the objects.
     * @return DeleteSessionID the session ID for the deletion.
     */
    public String delete(String[] ids) throws EllebexException {
        // Raw Vector of typed IDs, so the same list can feed whichever ID set the second dispatch
        // below builds.
        Vector idList = new Vector();
        // Each submitted string becomes one typed ID for the current object type, except for diff,
        // where it expands to every stored version. A type that no branch matches adds nothing.
        for (int i=0; i<ids.length; i++) {
            // we need to convert the string into the object ID
            if ("host".equals(mObjectType)) {
                idList.addElement(new HostID(ids[i]));
            } else if ("hostType".equals(mObjectType)) {
                idList.addElement(new HostTypeID(ids[i]));
            } else if ("hostset".equals(mObjectType)) {
                idList.addElement(new HostSetID(ids[i]));
            } else if ("hostsearch".equals(mObjectType)) {
                idList.addElement(new HostSearchID(ids[i]));
            } else if ("diff".equals(mObjectType)) {
                // For a comparison, every version is requested for deletion. The submitted ID
                // names one version, the query lists all versions of it, and each version's ID is
                // appended. Two submitted IDs with three versions each therefore add six IDs.
                Vector allVersionIDs = new Vector();
                DifferenceSettingsID id = new DifferenceSettingsID(ids[i]);
                DifferenceSettings[] allVersions = 
                    MultiDifferenceSettingsQuery.allVersionsOf(id)
                        .select();
                for (int j=0;j<allVersions.length;j++) {
                    allVersionIDs.addElement(allVersions[j].getID());
                }
                idList.addAll(allVersionIDs);
            } else if ("usergroup".equals(mObjectType)) {
                idList.addElement(new GroupID(ids[i]));
            } else if ("planRunHistory".equals(mObjectType)) {
                idList.addElement(new TaskID(ids[i]));
            } else if ("folder".equals(mObjectType)) {
                idList.addElement(new FolderID(ids[i]));
            } else if ("plugin".equals(mObjectType)) {
                idList.addElement(new PluginID(ids[i]));
            } else if ("componentType".equals(mObjectType)) {
                idList.addElement(new ComponentTypeRefID(ids[i]));
            } else if ("systemServices".equals(mObjectType)) {
                idList.addElement(new SystemServiceRefID(ids[i]));
            } else if ("notificationRule".equals(mObjectType)) {
                idList.addElement(new RuleID(ids[i]));
            } else if ("categories".equals(mObjectType)) {
                idList.addElement(new CategoryID(ids[i]));
            }
        }
        
        // Second dispatch on the same type. The collected list is wrapped in the matching ID set
        // and handed to that type's static delete, and the result, in text form, serves as the
        // delete session ID. A type that no branch matches returns null, so callers must handle a
        // null session.
        if ("host".equals(mObjectType)) {
            return HostID.delete(new HostIDSet(idList)).toString();
        } else if ("hostType".equals(mObjectType)) {
            return HostTypeID.delete(new HostTypeIDSet(idList)).toString();
        } else if ("hostset".equals(mObjectType)) {
            return HostSetID.delete(new HostSetIDSet(idList)).toString();
        } else if ("hostsearch".equals(mObjectType)) {
            // This set, like the notification rule set below, is filled with addAll on an empty
            // set rather than built from the list.
            HostSearchIDSet idSet = new HostSearchIDSet();
            idSet.addAll(idList);
            return HostSearchID.delete(idSet).toString();
        } else if ("diff".equals(mObjectType)) {
            // All versions gathered in the first loop go into one set, so they are deleted under a
            // single session.
            return DifferenceSettingsID.delete(new DifferenceSettingsIDSet(idList)).toString();
        } else if ("usergroup".equals(mObjectType)) {
            return GroupID.delete(new GroupIDSet(idList)).toString();
        } else if ("planRunHistory".equals(mObjectType)) {
            return TaskID.delete(new TaskIDSet(idList)).toString();
        } else if ("folder".equals(mObjectType)) {
            return FolderID.delete(new FolderIDSet(idList)).toString();
        } else if ("plugin".equals(mObjectType)) {
            return PluginID.delete(new PluginIDSet(idList)).toString();
        } else if ("componentType".equals(mObjectType)) {
            return ComponentTypeRefID.delete(new ComponentTypeRefIDSet(idList)).toString();
        } else if ("systemServices".equals(mObjectType)) {
            return SystemServiceRefID.delete(new SystemServiceRefIDSet(idList)).toString();
        } else if ("notificationRule".equals(mObjectType)) {
            RuleIDSet idSet = new RuleIDSet();
            idSet.addAll(idList);
            return RuleID.delete(idSet).toString();
        } else if ("categories".equals(mObjectType)) {
            return CategoryID.delete(new CategoryIDSet(idList)).toString();
        } else {
            return null;
        }
    }
    
    /**
     * Converts the list of delete IDs to object IDs and starts deletion on
     * them.
     *
     * @param ids the IDs of the objects.
     * @return DeleteSessionID the session ID for the deletion.
     */
    public String delete(String[] ids, boolean allVersions) throws EllebexException {
        // Only the component and plan types are handled here; any other type collects nothing and
        // returns null.
        Vector idList = new Vector();
        for (int i=0; i<ids.length; i++) {
            // Created fresh for each submitted ID. It gathers either that single ID or every
            // version of it, and is then appended to the overall list.
            Vector allVersionIDs = new Vector();
            // we need to convert the string into the object ID
            if ("component".equals(mObjectType)) {
                ComponentID componentID = new ComponentID(ids[i]);
                // With allVersions true, the summary view of the component's version query
                // supplies one ID per version, so submitting version 2 of a component with
                // versions 1 to 3 requests deletion of all three. Otherwise only the submitted ID
                // is used.
                if (allVersions) {
                    // retrieve all versions of this component and add all of them
                    SummaryComponent[] versionTree = componentID.getAllVersionsQuery().selectSummaryView();
                    for (int j=0; j<versionTree.length; j++) {
                        allVersionIDs.add(versionTree[j].getID());
                    }
                } else { 
                    allVersionIDs.add(componentID);
                }
            } else if ("plan".equals(mObjectType)) {
                ExecutionPlanID planID = new ExecutionPlanID(ids[i]);
                // Same choice for plans: either every version from the plan's version query or
                // just the submitted ID.
                if (allVersions) {
                    // retrieve all versions of this plan and add all of them
                    SummaryExecutionPlan[] versionTree = planID.getAllVersionsQuery().selectSummaryView();
                    for (int j=0; j<versionTree.length; j++) {
                        allVersionIDs.add(versionTree[j].getID());
                    }
                } else {
                    allVersionIDs.add(planID);
                }
            }
            idList.addAll(allVersionIDs);
        }
        
        // All collected IDs become one ID set and go to a single delete call, whose result in text
        // form is the session ID.
        if ("component".equals(mObjectType)) {
            ComponentIDSet idSet = new ComponentIDSet(idList);
            return ComponentID.delete(idSet).toString();
        } else if ("plan".equals(mObjectType)) {
            ExecutionPlanIDSet idSet = new ExecutionPlanIDSet(idList);
            return ExecutionPlanID.delete(idSet).toString();
        } else {
            return null;
        }
    }
    
    /**
     * Generates a list of the objects we are deleting to allow users to 
     * confirm the delete.
     */
    public void generateConfirmationList() throws EllebexException {
        // Rebuilds the session from the stored ID text and loads its candidates once here. For
        // diff, they are loaded again at the end so the status arrays cover only latest versions.
        DeleteSessionID sessionID = new DeleteSessionID(mDeleteSessionID);
        // The iteration order of this collection decides which array slot each candidate gets.
        Collection coll = sessionID.getDeleteCandidates();
        // Maps a comparison's latest-version ID to the one DiffDeleteNode shown for it, so
        // candidates that are different versions of one comparison share a single node.
        Hashtable latestVersionHash = new Hashtable();
        // Slot of the current candidate in the sized arrays. It advances once for every candidate,
        // whatever branch runs.
        int i=0;
        Iterator items = coll.iterator();

        // Arrays are sized to the candidate count before the loop. Categories fill three text
        // columns and leave the tree array untouched, while every other type gets one tree slot
        // per candidate.
        if ("categories".equals(mObjectType)) {
            mCategoryIDs = new String[coll.size()];
            mCategoryNames = new String[coll.size()];
            mCategoryDescriptions = new String[coll.size()];
        } else {
            mDeleteConfirmTrees = new UITree[coll.size()];
        }
        
        while (items.hasNext()) {
            // get next delete candidate
            DeleteSessionCandidate candidate = (DeleteSessionCandidate)items.next();
            // A tree is created for every candidate, even when the branch below does not use it,
            // as with categories and diff.
            UITree tree = new UITree();
            // Each non-diff branch creates a type-specific node for the candidate, installs it as
            // the tree's root, stores the tree at slot i, and then has the node load its related
            // items from the candidate.
            if ("host".equals(mObjectType)) {
                HostDeleteNode node = new HostDeleteNode(candidate);
                tree.setRoot(node);
                mDeleteConfirmTrees[i] = tree;
                node.getDescendents(candidate);
                // Only the host, plugin, hostType, hostset, hostsearch, folder, component and plan
                // nodes add to the related-item count; the other types leave it unchanged.
                mNumDeletableRelatedItems += node.getNumDeletableRelatedItems();
            } else if ("plugin".equals(mObjectType)) {
                PluginDeleteNode node = new PluginDeleteNode(candidate);
                tree.setRoot(node);
                mDeleteConfirmTrees[i] = tree;
                // Only the plugin node takes an extra header text, which is looked up from the
                // application's message resources.
                node.getDescendents(candidate, ApplicationResources.getMessage("plugins.delCandidate.header"));
                mNumDeletableRelatedItems += node.getNumDeletableRelatedItems();
            } else if ("hostType".equals(mObjectType)) {
                HostTypeDeleteNode node = new HostTypeDeleteNode(candidate);
                tree.setRoot(node);
                mDeleteConfirmTrees[i] = tree;
                node.getDescendents(candidate);
                mNumDeletableRelatedItems += node.getNumDeletableRelatedItems();
            } else if ("hostset".equals(mObjectType)) {
                HostSetDeleteNode node = new HostSetDeleteNode(candidate);
                tree.setRoot(node);
                mDeleteConfirmTrees[i] = tree;
                node.getDescendents(candidate);
                mNumDeletableRelatedItems += node.getNumDeletableRelatedItems();
            } else if ("hostsearch".equals(mObjectType)) {
                HostSearchesDeleteNode node = new HostSearchesDeleteNode(candidate);
                tree.setRoot(node);
                mDeleteConfirmTrees[i] = tree;
                node.getDescendents(candidate);
                mNumDeletableRelatedItems += node.getNumDeletableRelatedItems();
            } else if ("folder".equals(mObjectType)) {
                FolderDeleteNode node = new FolderDeleteNode(candidate);
                tree.setRoot(node);
                mDeleteConfirmTrees[i] = tree;
                node.getDescendents(candidate);
                mNumDeletableRelatedItems += node.getNumDeletableRelatedItems();
            } else if ("usergroup".equals(mObjectType)) {
                // The group manager passed here comes from a UserGroupsBean built from this bean's
                // three managers, not from the group manager field itself.
                UserGroupsDeleteNode node = new UserGroupsDeleteNode(candidate, 
                        (new UserGroupsBean(getUserManager(), getGroupManager(),
                        getPermissionManager()).getGroupManager()));
                tree.setRoot(node);
                mDeleteConfirmTrees[i] = tree;
                node.getDescendents(candidate);
            } else if ("component".equals(mObjectType)) {
                ComponentDeleteNode node = new ComponentDeleteNode(candidate);
                tree.setRoot(node);
                mDeleteConfirmTrees[i] = tree;
                node.getDescendents(candidate);
                mNumDeletableRelatedItems += node.getNumDeletableRelatedItems();
            } else if ("componentType".equals(mObjectType)) {
                ComponentTypeDeleteNode node = new ComponentTypeDeleteNode(candidate);
                tree.setRoot(node);
                mDeleteConfirmTrees[i] = tree;
                node.getDescendents(candidate);
            } else if ("systemServices".equals(mObjectType)) {
                ServicesDeleteNode node = new ServicesDeleteNode(candidate);
                tree.setRoot(node);
                mDeleteConfirmTrees[i] = tree;
                node.getDescendents(candidate);
            } else if ("plan".equals(mObjectType)) {
                PlanDeleteNode node = new PlanDeleteNode(candidate);
                tree.setRoot(node);
                mDeleteConfirmTrees[i] = tree;
                node.getDescendents(candidate);
                mNumDeletableRelatedItems += node.getNumDeletableRelatedItems();
            } else if ("planRunHistory".equals(mObjectType)) {
                PlanRunHistoryNode node = new PlanRunHistoryNode(candidate);
                tree.setRoot(node);
                mDeleteConfirmTrees[i] = tree;
                node.getDescendents(candidate);
            } else if ("notificationRule".equals(mObjectType)) {
                // The notification rule node also receives the rule metadata manager held in this
                // bean.
                NotRuleDeleteNode node = new NotRuleDeleteNode(candidate, getRuleMetaDataManager());
                tree.setRoot(node);
                mDeleteConfirmTrees[i] = tree;
                node.getDescendents(candidate);
            } else if ("categories".equals(mObjectType)) {
                // The candidate's parent holds the category's ID. The category is read back by
                // that ID, and its current ID text, name and description fill the three columns at
                // slot i.
                CategoryID categoryID = (CategoryID)candidate.getParent().getObjectID();
                Category category = categoryID.getByIDQuery().select();
                mCategoryIDs[i] = category.getID().toString();
                mCategoryNames[i] = category.getName();
                mCategoryDescriptions[i] = category.getDescription();
                
            } else if ("diff".equals(mObjectType)) {
                try {
                    // for comparisons/diffs, we only want to display the
                    // LATEST version of the diff.  However, the parent of
                    // every Candidate should point to a version of the diff.
                    DifferenceSettingsID settingsID = (DifferenceSettingsID)candidate.getParent().getObjectID();
                    // The parent names one stored version, and loading it and asking for its
                    // latest version gives the map key. Candidates for versions 1, 2 and 3 of one
                    // comparison therefore all land in the node created for whichever of them came
                    // first.
                    DifferenceSettings settings = settingsID.getByIDQuery().select();
                    DifferenceSettingsID latestSettingsID = (DifferenceSettingsID)settings.retrieveLatest().getObjectID();
                    DiffDeleteNode diffNode = (DiffDeleteNode)latestVersionHash.get(latestSettingsID);
                    if (diffNode == null) {
                        diffNode = new DiffDeleteNode(candidate);
                        latestVersionHash.put(latestSettingsID, diffNode);
                    }
                    // Each candidate's related items are added to the shared node, whether that
                    // node was just created or found in the map.
                    diffNode.getDescendents(candidate);
                } catch (NoResultsFoundException nsfe) {
                    // if the diff has been deleted, its as if it never showed up
                    // in the deletion candidate list
                }
            }

            i++;
        }
     
        // Finish diffs, if we are showing them.  This just makes sure that we
        // are displaying the latest version of each diff.
        if ("diff".equals(mObjectType)) {
            // The tree array is replaced with one sized to the number of distinct latest versions,
            // and its order follows the Hashtable's value iteration, not the candidate order.
            // After the trees are built, the status arrays come from candidates whose parent is a
            // latest version, so their counts reflect latest versions rather than every version in
            // the session.
            Collection allDiffs =  latestVersionHash.values();
            items = allDiffs.iterator();
            mDeleteConfirmTrees = new UITree[allDiffs.size()];
            i=0;
            while (items.hasNext()) {                
                DiffDeleteNode diffNode = (DiffDeleteNode)items.next();
                // The node's related-item count is read and added before finishGetDescendants runs
                // on it.
                mNumDeletableRelatedItems += diffNode.getNumDeletableRelatedItems();
                diffNode.finishGetDescendants();
                UITree tree = new UITree();
                tree.setRoot(diffNode);
                mDeleteConfirmTrees[i] = tree;
                i++;
            }
            
            // Since this is one case against the general rule, we'll
            // go ahead and get a latest versions candidate list.
            refreshStatusList(removePriorVersions(sessionID.getDeleteCandidates()));
        } else if ("categories".equals(mObjectType)) {
            //don't need to refresh
        } else {
            // get the candidateStatuses
            refreshStatusList(null);
        }
    }
    
    /**
     * Finds out if any previous versions of diffs are in the delete candidate
     * list.  If they are, remove them - we only want to show the latest
     * versions.
     * 
     * @param candidates the original collection.
     */
    private Collection removePriorVersions(Collection candidates) throws EllebexException {
        // Iterates the original collection while removing from a copy, so removals never disturb
        // the iteration.
        Iterator dsIDs = candidates.iterator();
        Vector latestVersions = new Vector(candidates);
        while (dsIDs.hasNext()) {
            try {	
                DeleteSessionCandidate candidate = (DeleteSessionCandidate)dsIDs.next();
                // A candidate is dropped when the version its parent names differs from that
                // comparison's latest version. With candidates for versions 1, 2 and 3 and version
                // 3 latest, only the version 3 candidate remains.
                DifferenceSettingsID settingsID = (DifferenceSettingsID)candidate.getParent().getObjectID();
                DifferenceSettings settings = settingsID.getByIDQuery().select();
                DifferenceSettingsID latestID = (DifferenceSettingsID)settings.retrieveLatest().getObjectID();
                if (!settingsID.equals(latestID)) {
                    latestVersions.remove(candidate);
                }
            } catch (NoResultsFoundException nsfe) {
                // an old deletion candidate has been deleted, so of course
                // we aren't going to show it in the list.
            }
        }
        // Keeps the original collection's iteration order, minus the removed candidates.
        return latestVersions;
    }
    
    /**
     * Based on the objects to be deleted, assign their statuses and any
     * error messages. 
     */
    private void refreshStatusList(Collection coll) throws EllebexException {
        // A null argument means reload every candidate of the stored session; the diff path passes
        // a pre-filtered list instead.
        if (coll==null) {
            coll = (new DeleteSessionID(mDeleteSessionID)).getDeleteCandidates();
        }
        // Counts and arrays are replaced on each call, not merged, so they match the collection
        // just read.
        mNumDeleteCandidates = coll.size();
        mNumUndeletableCandidates = 0;
        mIsCandidateUndeletable = new boolean[mNumDeleteCandidates];
        mCandidateStatusMessages = new String[mNumDeleteCandidates];
        mCandidateStatuses = new DeleteSessionCandidateStatus[mNumDeleteCandidates];

        int i=0;
        Iterator items = coll.iterator();
        while (items.hasNext()) {
            DeleteSessionCandidate candidate = (DeleteSessionCandidate)items.next();
            DeleteSessionCandidateStatus status = candidate.getStatus();

            // Only IN_USE and NOT_DELETABLE count as undeletable; any other status leaves the flag
            // false.
            boolean inUse = status.equals(DeleteSessionCandidateStatus.IN_USE); 
            boolean notDeletable = status.equals(DeleteSessionCandidateStatus.NOT_DELETABLE); 
            if (inUse || notDeletable) {
                ++mNumUndeletableCandidates;
            }
            mIsCandidateUndeletable[i] = inUse || notDeletable;
            // A candidate with no exception gets an empty string; otherwise the exception's own
            // message is stored.
            mCandidateStatusMessages[i] = 
                    (candidate.getException()==null?"":candidate.getException().getMessage());
            // The raw status is kept for anyDeleteFailuresOrWarnings, which looks for failure and
            // warning statuses.
            mCandidateStatuses[i] = status;
            ++i;
        }
    }
    
    /**
     * Refresh the delete status for this session id: the progress, the
     * overall status and the candidate list.
     */
    public void refreshDeleteStatus() throws EllebexException {
        // Progress and overall status are read first, and then the candidate arrays are rebuilt
        // according to the object type.
        DeleteSessionID sessionID = new DeleteSessionID(mDeleteSessionID);
        setDeletePercentageComplete(sessionID.getProgress());
        setDeleteStatus(sessionID.getStatus().toString());
        // For diff, each refresh filters to latest versions again, because the session's
        // candidates still include every version.
        if ("diff".equals(mObjectType)) {
            // don't need to finish.  just refresh the candidate list, which
            // means we only display the latest versions of an object
            refreshStatusList(removePriorVersions((sessionID.getDeleteCandidates())));
        } else if ("categories".equals(mObjectType)) {            
            //don't need to refresh
            mNumDeleteCandidates = sessionID.getDeleteCandidates().size();
        } else {
            // for all other types, do a full refresh
            refreshStatusList(null);
        }
    }
    
    /**
     * Cancel the delete session. 
     */
    public void cancelDelete() throws EllebexException {
        DeleteSessionID sessionID = new DeleteSessionID(mDeleteSessionID);
        // Cancelling before the refresh means the refresh reads the session as it is after
        // cancellation.
        sessionID.cancel();
        refreshDeleteStatus();
    }
    
    /**
     * Confirm this delete session. 
     */
    public void confirmDelete() throws EllebexException {
        DeleteSessionID sessionID = new DeleteSessionID(mDeleteSessionID);
        // Confirming first and refreshing after means the status arrays reflect the confirmed
        // session. The percentage read by the refresh is then overwritten with 0, so the progress
        // display starts from zero.
        sessionID.confirm();
        refreshDeleteStatus();
        // set the deletion percentage complete to 0.
        setDeletePercentageComplete(0);
    }

    /**
     * Go through our list of candidate statuses and see if there are any
     * complete failures.
     * 
     * @param errors - add a minor warning for every candidate that completed with a warning.
     * @return boolean true if the deletion of any candidate failed.
     */
    public boolean anyDeleteFailuresOrWarnings(ServletErrors errors) {
        // Reads the status array left by the last refreshStatusList. Before any refresh, or for
        // categories, where this class does not fill it, the array is empty, so the result is
        // false and no warnings are added.
        boolean anyFailure = false;
        for (int i=0; i<mCandidateStatuses.length; i++) {
            // A failure only sets the flag, while each COMPLETE_WARNING adds the message at the
            // same index as a minor warning. The loop keeps going after a failure, so every
            // warning is still reported.
            if (mCandidateStatuses[i].equals(DeleteSessionCandidateStatus.DELETION_FAILED)) {
                anyFailure = true;
            } else if (mCandidateStatuses[i].equals(DeleteSessionCandidateStatus.COMPLETE_WARNING)) {
                errors.addMinorError(mCandidateStatusMessages[i], Severity.WARN);
            }
        }
        return anyFailure;
    }
    
    /**
     * Maps the type to the list page used as the breadcrumb link; planRunHistory links to /Home. A
     * type that no branch matches gives an empty string, as in the label methods that follow.
     */
    public String getBreadCrumbAction(String objectType) {
        String breadCrumbAction = "";
        if ("host".equals(objectType)) {
            breadCrumbAction = "/Hosts";
        } else if ("hostType".equals(objectType)) {
            breadCrumbAction = "/HostTypes";
        } else if ("hostset".equals(objectType)) {
            breadCrumbAction = "/HostSets";
        } else if ("hostsearch".equals(objectType)) {
            breadCrumbAction = "/HostSearches";
        } else if ("diff".equals(objectType)) {
            breadCrumbAction = "/Diffs";
        } else if ("usergroup".equals(objectType)) {
            breadCrumbAction = "/UserGroups";
        } else if ("plan".equals(objectType)) {
            breadCrumbAction = "/Plans";
        } else if ("planRunHistory".equals(objectType)) {
            breadCrumbAction = "/Home";
        } else if ("folder".equals(objectType)) {
            breadCrumbAction = "/Folders";
        } else if ("plugin".equals(objectType)) {
            breadCrumbAction = "/Plugins";
        } else if ("component".equals(objectType)) {
            breadCrumbAction = "/Components";
        } else if ("componentType".equals(objectType)) {
            breadCrumbAction = "/ComponentTypes";
        } else if ("systemServices".equals(objectType)) {
            breadCrumbAction = "/Services";
        } else if ("notificationRule".equals(objectType)) {
            breadCrumbAction = "/NotificationRules";
        } else if ("categories".equals(objectType)) {
            breadCrumbAction = "/Categories";
        }
        return breadCrumbAction;
    }
    /**
     * Tooltip text for that breadcrumb, covering the same set of types and empty for any other
     * value.
     */
    public String getBreadCrumbTooltip(String objectType) {
        String breadCrumbTooltip = "";
        if ("host".equals(objectType)) {
            breadCrumbTooltip = "View hosts";
        } else if ("hostType".equals(objectType)) {
            breadCrumbTooltip = "View host types";
        } else if ("hostset".equals(objectType)) {
            breadCrumbTooltip = "View host sets";
        } else if ("hostsearch".equals(objectType)) {
            breadCrumbTooltip = "View host searches";
        } else if ("diff".equals(objectType)) {
            breadCrumbTooltip = "View comparisons";
        } else if ("usergroup".equals(objectType)) {
            breadCrumbTooltip = "View user groups";
        } else if ("plan".equals(objectType)) {
            breadCrumbTooltip = "View plans";
        } else if ("planRunHistory".equals(objectType)) {
            breadCrumbTooltip = "View run history";
        } else if ("folder".equals(objectType)) {
            breadCrumbTooltip = "View folders";
        } else if ("plugin".equals(objectType)) {
            breadCrumbTooltip = "View plug-ins";
        } else if ("component".equals(objectType)) {
            breadCrumbTooltip = "View components";
        } else if ("componentType".equals(objectType)) {
            breadCrumbTooltip = "View component types";
        } else if ("systemServices".equals(objectType)) {
            breadCrumbTooltip = "View system services";
        } else if ("notificationRule".equals(objectType)) {
            breadCrumbTooltip = "View notification rules";
        } else if ("categories".equals(objectType)) {
            breadCrumbTooltip = "View categories";
        }
        return breadCrumbTooltip;
    }
    /**
     * Plural lower-case name shown as the breadcrumb text.
     */
    public String getBreadCrumbName(String objectType) {
        String breadCrumbName = "";
        if ("host".equals(objectType)) {
            breadCrumbName = "hosts";
        } else if ("hostType".equals(objectType)) {
            breadCrumbName = "host types";
        } else if ("hostset".equals(objectType)) {
            breadCrumbName = "host sets";
        } else if ("hostsearch".equals(objectType)) {
            breadCrumbName = "host searches";
        } else if ("diff".equals(objectType)) {
            breadCrumbName = "comparisons";
        } else if ("usergroup".equals(objectType)) {
            breadCrumbName = "user groups";
        } else if ("plan".equals(objectType)) {
            breadCrumbName = "plans";
        } else if ("planRunHistory".equals(objectType)) {
            breadCrumbName = "run history";
        } else if ("folder".equals(objectType)) {
            breadCrumbName = "folders";
        } else if ("plugin".equals(objectType)) {
            breadCrumbName = "plug-ins";
        } else if ("component".equals(objectType)) {
            breadCrumbName = "components";
        } else if ("componentType".equals(objectType)) {
            breadCrumbName = "component types";
        } else if ("systemServices".equals(objectType)) {
            breadCrumbName = "system services";
        } else if ("notificationRule".equals(objectType)) {
            breadCrumbName = "notification rules";
        } else if ("categories".equals(objectType)) {
            breadCrumbName = "categories";
        }
        return breadCrumbName;
    }
    /**
     * Singular noun used in page text for a single item; categories maps to category.
     */
    public String getSingularSuffix(String objectType) {
        String singularSuffix = "";
        if ("host".equals(objectType)) {
            singularSuffix = "host";
        } else if ("hostType".equals(objectType)) {
            singularSuffix = "host type";
        } else if ("hostset".equals(objectType)) {
            singularSuffix = "host set";
        } else if ("hostsearch".equals(objectType)) {
            singularSuffix = "host search";
        } else if ("diff".equals(objectType)) {
            singularSuffix = "comparison";
        } else if ("usergroup".equals(objectType)) {
            singularSuffix = "user group";
        } else if ("plan".equals(objectType)) {
            singularSuffix = "plan";
        } else if ("planRunHistory".equals(objectType)) {
            singularSuffix = "plan run history";
        } else if ("folder".equals(objectType)) {
            singularSuffix = "folder";
        } else if ("plugin".equals(objectType)) {
            singularSuffix = "plug-in";
        } else if ("component".equals(objectType)) {
            singularSuffix = "component";
        } else if ("componentType".equals(objectType)) {
            singularSuffix = "component type";
        } else if ("systemServices".equals(objectType)) {
            singularSuffix = "system service";
        } else if ("notificationRule".equals(objectType)) {
            singularSuffix = "notification rule";
        } else if ("categories".equals(objectType)) {
            singularSuffix = "category";
        }
        return singularSuffix;
    }
    /**
     * Plural noun used for several items. It differs from the breadcrumb name only for
     * planRunHistory, which reads plan run histories here and run history there.
     */
    public String getPluralSuffix(String objectType) {
        String pluralSuffix = "";
        if ("host".equals(objectType)) {
            pluralSuffix = "hosts";
        } else if ("hostType".equals(objectType)) {
            pluralSuffix = "host types";
        } else if ("hostset".equals(objectType)) {
            pluralSuffix = "host sets";
        } else if ("hostsearch".equals(objectType)) {
            pluralSuffix = "host searches";
        } else if ("diff".equals(objectType)) {
            pluralSuffix = "comparisons";
        } else if ("usergroup".equals(objectType)) {
            pluralSuffix = "user groups";
        } else if ("plan".equals(objectType)) {
            pluralSuffix = "plans";
        } else if ("planRunHistory".equals(objectType)) {
            pluralSuffix = "plan run histories";
        } else if ("folder".equals(objectType)) {
            pluralSuffix = "folders";
        } else if ("plugin".equals(objectType)) {
            pluralSuffix = "plug-ins";
        } else if ("component".equals(objectType)) {
            pluralSuffix = "components";
        } else if ("componentType".equals(objectType)) {
            pluralSuffix = "component types";
        } else if ("systemServices".equals(objectType)) {
            pluralSuffix = "system services";
        } else if ("notificationRule".equals(objectType)) {
            pluralSuffix = "notification rules";
        } else if ("categories".equals(objectType)) {
            pluralSuffix = "categories";
        }
        return pluralSuffix;
    }
    /**
     * Target of the form carrying the hidden fields. Most types go to a details page, while
     * systemServices, notificationRule and categories go back to their list pages.
     */
    public String getHiddenFormAction(String objectType) {
        String hiddenFormAction = "";
        if ("host".equals(objectType)) {
            hiddenFormAction = "/HostDetails";
        } else if ("hostType".equals(objectType)) {
            hiddenFormAction = "/HostTypeDetails";
        } else if ("hostset".equals(objectType)) {
            hiddenFormAction = "/HostSetDetails";
        } else if ("hostsearch".equals(objectType)) {
            hiddenFormAction = "/HostSearchDetails";
        } else if ("diff".equals(objectType)) {
            hiddenFormAction = "/DiffDetails";
        } else if ("usergroup".equals(objectType)) {
            hiddenFormAction = "/UserGroupDetails";
        } else if ("plan".equals(objectType)) {
            hiddenFormAction = "/PlanDetails";
        } else if ("planRunHistory".equals(objectType)) {
            hiddenFormAction = "/PlanRunHistoryDetails";
        } else if ("folder".equals(objectType)) {
            hiddenFormAction = "/FolderDetails";
        } else if ("plugin".equals(objectType)) {
            hiddenFormAction = "/PluginDetails";
        } else if ("component".equals(objectType)) {
            hiddenFormAction = "/ComponentDetails";
        } else if ("componentType".equals(objectType)) {
            hiddenFormAction = "/ComponentTypeDetails";
        } else if ("systemServices".equals(objectType)) {
            hiddenFormAction = "/Services";
        } else if ("notificationRule".equals(objectType)) {
            hiddenFormAction = "/NotificationRules";
        } else if ("categories".equals(objectType)) {
            hiddenFormAction = "/Categories";
        }
        return hiddenFormAction;
    }
    /**
     * Column headings for the confirmation table. The array length varies from two to seven by
     * type, and a type that no branch matches returns null rather than an empty array, so callers
     * must check before iterating.
     */
    public String[] getHeaderRowLabels(String objectType) {
        String[] headerRowLabels = null;
        if ("host".equals(objectType)) {
            headerRowLabels = new String[6];
            headerRowLabels[0] = "host";
            headerRowLabels[1] = "ms, ld, ra, virtual";
            headerRowLabels[2] = "host type";
            headerRowLabels[3] = "OS";
            headerRowLabels[4] = "version";
            headerRowLabels[5] = "description";
        } else if ("hostType".equals(objectType)) {
            headerRowLabels = new String[2];
            headerRowLabels[0] = "host type";
            headerRowLabels[1] = "description";
        } else if ("hostset".equals(objectType)) {
            headerRowLabels = new String[2];
            headerRowLabels[0] = "host set";
            headerRowLabels[1] = "description";
        } else if ("hostsearch".equals(objectType)) {
            headerRowLabels = new String[2];
            headerRowLabels[0] = "host search";
            headerRowLabels[1] = "description";
        } else if ("diff".equals(objectType)) {
            headerRowLabels = new String[2];
            headerRowLabels[0] = "comparison";
            headerRowLabels[1] = "description";
        } else if ("usergroup".equals(objectType)) {
            headerRowLabels = new String[2];
            headerRowLabels[0] = "user group";
            headerRowLabels[1] = "description";
        } else if ("plan".equals(objectType)) {
            headerRowLabels = new String[3];
            headerRowLabels[0] = "plan";
            headerRowLabels[1] = "version";
            headerRowLabels[2] = "description";
        } else if ("planRunHistory".equals(objectType)) {
            headerRowLabels = new String[3];
            headerRowLabels[0] = "plan";
            headerRowLabels[1] = "version";
            headerRowLabels[2] = "completed";
        } else if ("folder".equals(objectType)) {
            headerRowLabels = new String[2];
            headerRowLabels[0] = "folder";
            headerRowLabels[1] = "description";
        } else if ("plugin".equals(objectType)) {
            headerRowLabels = new String[4];
            headerRowLabels[0] = "plug-in";
            headerRowLabels[1] = "version";
            headerRowLabels[2] = "menu order";
            headerRowLabels[3] = "description";
        } else if ("component".equals(objectType)) {
            headerRowLabels = new String[5];
            headerRowLabels[0] = "component";
            headerRowLabels[1] = "type";
            headerRowLabels[2] = "version";
            headerRowLabels[3] = "label";
            headerRowLabels[4] = "description";
        } else if ("componentType".equals(objectType)) {
            headerRowLabels = new String[7];
            headerRowLabels[0] = "component type";
            headerRowLabels[1] = "menu group";
            headerRowLabels[2] = "menu order";
            headerRowLabels[3] = "indent";
            headerRowLabels[4] = "description";
            headerRowLabels[5] = "defining component";
            headerRowLabels[6] = "version";
        } else if ("systemServices".equals(objectType)) {
            headerRowLabels = new String[4];
            headerRowLabels[0] = "system service";
            headerRowLabels[1] = "description";
            headerRowLabels[2] = "defining component";
            headerRowLabels[3] = "version";
        } else if ("notificationRule".equals(objectType)) {
            headerRowLabels = new String[2];
            headerRowLabels[0] = "notification rule";
            headerRowLabels[1] = "description";
        } else if ("categories".equals(objectType)) {
            headerRowLabels = new String[2];
            headerRowLabels[0] = "category";
            headerRowLabels[1] = "description";
        }
        return headerRowLabels;
    }
}
