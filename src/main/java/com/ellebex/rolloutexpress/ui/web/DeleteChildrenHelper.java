package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostType;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.ResponseUtils;

/**
 * At the time of construction will process an HasObjectID array and
 * create node tree.  getNumDeletableRelatedItems will return the number of
 * children that are safe to delete.
 */
public class DeleteChildrenHelper {

    /**
     * These are the values compared against the delete context. Only COMPONENT_DELETE and
     * HOST_DELETE change the wording in this class.
     */
    public static final String PLUGIN_DELETE = "pluginDelete";
    public static final String FOLDER_DELETE = "folderDelete";
    public static final String HOST_DELETE = "hostDelete";
    public static final String HOST_TYPE_DELETE = "hostTypeDelete";
    public static final String HOST_SET_DELETE = "hostSetDelete";
    public static final String HOST_SEARCHES_DELETE = "hostSearchesDelete";
    public static final String DIFF_DELETE = "diffDelete";
    public static final String COMPONENT_DELETE = "componentDelete";
    public static final String PLAN_DELETE = "planDelete";
    public static final String PLAN_RUN_HISTORY_DELETE = "planRunHistoryDelete";


    // get these localized messages from the resources
    private final static String MSG_DEP_COMPONENT =
                                "delete.dependent.component";
    private final static String MSG_DEP_COMPONENT_TYPE =
                                "delete.dependent.componentType";
    private final static String MSG_DEP_SYSTEM_SERVICE =
                                "delete.dependent.systemService";
    private final static String MSG_DEP_FOLDER = "delete.dependent.folder";
    private final static String MSG_DEP_PLAN = "delete.dependent.plan";
    private final static String MSG_DEP_AUTOGENPLAN =
                                "delete.dependent.autogenplan";
    private final static String MSG_DEP_HOST = "delete.dependent.host";
    private final static String MSG_DEP_VIRTUALHOST =
                                "delete.dependent.virtualhost";
    private final static String MSG_DEP_HOST_SEARCH =
                                "delete.dependent.hostSearch";
    private final static String MSG_DEP_HOST_SET =
                                "delete.dependent.hostSet";
    private final static String MSG_DEP_HOST_TYPE =
                                "delete.dependent.hostType";
    private final static String MSG_DEP_RUN_HISTORY_RECORD =
                                "delete.dependent.runhistoryrecord";
    private final static String MSG_DEP_RUN_HISTORY_RECORDS =
                                "delete.dependent.runhistoryrecords";

    private MessageResources mMessages;
    private int mNumDeletableRelatedItems = 0;
    private int mDeleteConfirmColspan = 0;
    private UITreeNode mDeleteNode;
    private HasObjectID[] mChildren;
    private String mDeleteContext;
    private String mHeaderMessage;


    /**
     ** @msg.summary Constructs a helper object.
     ** @msg.param inDeleteNode is the 'head' of the node tree that
     **        has already been constructed.
     ** @msg.param inDeleteConfirmColspan number of colspans
     ** @msg.param inNumDeletableRelatedItems starting count of deletable
     **        related items
     ** @msg.param inChildren array of HasObjectIDs
     ** @msg.param inDeleteContext type of object being deleted (host,
     **        hostset, etc...)
     **/
    public DeleteChildrenHelper(UITreeNode inDeleteNode,
                                int inDeleteConfirmColspan,
                                int inNumDeletableRelatedItems,
                                HasObjectID[] inChildren,
                                String inDeleteContext) {
        // With no header message, rows go directly under inDeleteNode.
        this(inDeleteNode,
             inDeleteConfirmColspan,
             inNumDeletableRelatedItems,
             inChildren,
             inDeleteContext,
             null);
    }


    /**
     ** @msg.summary Constructs a helper object, optionally with a header
     **              message under which the related items are listed.
     ** @msg.param inDeleteNode is the 'head' of the node tree that
     **        has already been constructed.
     ** @msg.param inDeleteConfirmColspan number of colspans
     ** @msg.param inNumDeletableRelatedItems starting count of deletable
     **        related items
     ** @msg.param inChildren array of HasObjectIDs
     ** @msg.param inDeleteContext type of object being deleted (host,
     **        hostset, etc...)
     ** @msg.param headerMessage will be displayed if non-null
     **/
    public DeleteChildrenHelper(UITreeNode inDeleteNode,
                                int inDeleteConfirmColspan,
                                int inNumDeletableRelatedItems,
                                HasObjectID[] inChildren,
                                String inDeleteContext,
                                String headerMessage) {
        mMessages = ApplicationResources.getMessageResources();
        mDeleteNode = inDeleteNode;
        mDeleteConfirmColspan = inDeleteConfirmColspan;
        // The count starts from the caller's value and processChildren adds to it, so items the
        // caller already counted stay in the total.
        mNumDeletableRelatedItems = inNumDeletableRelatedItems;
        mChildren = inChildren;
        mDeleteContext = inDeleteContext;
        mHeaderMessage = headerMessage;

        // The tree and the count are complete once construction returns, so
        // getNumDeletableRelatedItems needs no further call.
        processChildren();
    }


    /**
     ** @msg.summary For all the related or children items process
     **              these items and add nodes to the delete tree
     **/
    private void processChildren() {
        // If a header message has been passed in add the node to the
        // tree and make that node the parent.
        if (mHeaderMessage != null) {
            // The header row itself is not counted as a deletable item. After this block every row
            // built below, including the run history summary, hangs under the header instead of
            // under the original node.
            DeleteConfirmNode headerNode =
                new DeleteConfirmNode(mHeaderMessage, Util.CRITICALITY_LEVEL_NORMAL, mDeleteConfirmColspan);
            mDeleteNode.addChild(headerNode);
            // children added after this point become its children. 
            mDeleteNode = headerNode;
        }

        DeleteConfirmNode node;
        int numRunHistoryRecords = 0;

        // mChildren and every element must be non-null. An empty array adds no rows and leaves the
        // count at its starting value.
        for (int j = 0; j < mChildren.length; j++) {
            ObjectID childID = mChildren[j].getObjectID();
            // This stays empty when no type branch matches, and that is what the check after the
            // chain tests.
            String msg = "";
            String version = null;
            // Each branch casts the child to the summary class that matches its ID type, so an
            // element whose ID and class disagree throws ClassCastException. Names pass through
            // ResponseUtils.filter because they are written into HTML.
            if (childID instanceof ComponentID) {
                String name = ResponseUtils.filter(
                    ((SummaryComponent) mChildren[j]).getFullName());
                msg = mMessages.getMessage(MSG_DEP_COMPONENT, name);
                version = ((SummaryComponent) mChildren[j]).getVersionNumber().
                    getAsString();
            } else if (childID instanceof ExecutionPlanID) {
                String name = ResponseUtils.filter(
                    ((SummaryExecutionPlan) mChildren[j]).getFullName());
                version = ((SummaryExecutionPlan) mChildren[j]).
                    getVersionNumber().getAsString();
                if (mDeleteContext.equals(COMPONENT_DELETE)) {
                    msg = mMessages.getMessage(MSG_DEP_AUTOGENPLAN, name);
                } else {
                    msg = mMessages.getMessage(MSG_DEP_PLAN, name);
                }
            } else if (childID instanceof FolderID) {
                String name = ResponseUtils.filter(
                    ((SummaryFolder) mChildren[j]).getFullPathString());
                msg = mMessages.getMessage(MSG_DEP_FOLDER, name);
            } else if (childID instanceof HostID) {
                String name = ResponseUtils.filter(
                    ((SummaryHost) mChildren[j]).getName());
                // A host found while deleting a host is reported with the virtual host message.
                if (mDeleteContext.equals(HOST_DELETE)) {
                    msg = mMessages.getMessage(MSG_DEP_VIRTUALHOST, name);
                } else {
                    msg = mMessages.getMessage(MSG_DEP_HOST, name);
                }
            } else if (childID instanceof HostSetID) {
                String name = ResponseUtils.filter(
                    ((SummaryHostSet) mChildren[j]).getName());
                msg = mMessages.getMessage(MSG_DEP_HOST_SET, name);
            } else if (childID instanceof HostSearchID) {
                String name = ResponseUtils.filter(
                    ((SummaryHostSearch) mChildren[j]).getName());
                msg = mMessages.getMessage(MSG_DEP_HOST_SEARCH, name);
            } else if (childID instanceof HostTypeID) {
                String name = ResponseUtils.filter(
                    ((SummaryHostType) mChildren[j]).getName());
                msg = mMessages.getMessage(MSG_DEP_HOST_TYPE, name);
            } else if (childID instanceof ComponentTypeRefID) {
                String name = ResponseUtils.filter(
                    ((ComponentTypeRef) mChildren[j]).getName());
                msg = mMessages.getMessage(MSG_DEP_COMPONENT_TYPE, name);
            } else if (childID instanceof SystemServiceRefID) {
                String name = ResponseUtils.filter(
                    ((SystemServiceRef) mChildren[j]).getName());
                msg = mMessages.getMessage(MSG_DEP_SYSTEM_SERVICE, name);
            }

            // An empty msg means no type branch above matched. Task IDs are only counted here and
            // summed into one row after the loop. Other unmatched children are counted only if
            // they are UsingObjects, and get no row. Anything else is skipped and not counted.
            if (msg.equals("")) {
                if (childID instanceof TaskID) {
                    // The fact that we have separate tasks for the
                    // same executionPlan in the dependency chain
                    // means nothing to the user so group them into
                    // one user message.
                    ++numRunHistoryRecords;
                    // Every task adds to the deletable count although all tasks share one row, so
                    // three tasks add 3 to the count but only one line to the tree.
                    ++mNumDeletableRelatedItems;
                } else {
                    // counted as deletable, but no node is shown
                    if (mChildren[j] instanceof UsingObject) {
                        ++mNumDeletableRelatedItems;
                    }
                }
            } else {
                // Each matched child gets its own leaf row. Only components and plans set a
                // version, and for other types it stays null so no version is shown.
                node = new DeleteConfirmNode(msg,
                                             version,
                                             Util.CRITICALITY_LEVEL_NORMAL,
                                             mDeleteConfirmColspan);
                mDeleteNode.addChild(node);
                ++mNumDeletableRelatedItems;
            }
        }

        if (numRunHistoryRecords > 0) {
            String depMsg =
                mMessages.getMessage(MSG_DEP_RUN_HISTORY_RECORD,
                                     numRunHistoryRecords + "");
            // One record uses the singular key and more use the plural key, and both get the count
            // as text. For example, 4 tasks give one row from the plural key with "4".
            if (numRunHistoryRecords > 1) {
                depMsg =
                    mMessages.getMessage(MSG_DEP_RUN_HISTORY_RECORDS,
                                         numRunHistoryRecords + "");
            }
            // This row is added after the loop, so the run history summary always follows the
            // individual rows.
            node = new DeleteConfirmNode(depMsg,
                                         Util.CRITICALITY_LEVEL_NORMAL,
                                         mDeleteConfirmColspan);
            mDeleteNode.addChild(node);
        }
    }


    /**
     ** @msg.returns How many related items are safe to delete.
     **/
    public int getNumDeletableRelatedItems() {
        return mNumDeletableRelatedItems;
    }


}
