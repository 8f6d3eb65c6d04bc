package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidate;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidateStatus;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.string.StringUtil;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.ResponseUtils;

/**
 * The StandardObjectDeleteNode is class to represent some basic information
 * about an object that will be deleted.  This class should be extended to
 * render the contents for each object type.
 * For the web based user interface, a DeleteNode will be a UITreeNode with 2
 * rows of information if it fails the delete test. The first row of
 * information is preRendered and the second row of information goes through
 * the normal render() process for a UITreeNode.
 */
public abstract class StandardObjectDeleteNode extends UITreeNode {

    //**************************
    // Member Vars
    //**************************
    protected ObjectID mObjectID = null;
    protected String mName = "";
    protected String mDescription = "";
    protected boolean mIsUndeletable = false;

    protected int mRowLevel = Util.CRITICALITY_LEVEL_NORMAL;
    protected String mPrologue = "";
    protected String mContents = "";
    protected MessageResources messages;

    private int mNumDeletableRelatedItems = 0;


  //**************
  // Constructor
  //**************

    public StandardObjectDeleteNode(DeleteSessionCandidate candidate)
        throws EllebexException
    {
    // Message resources are fetched before anything else so they are available to subclasses
    // during construction.
    messages = ApplicationResources.getMessageResources();
    mType = UITreeNodeType.LEAF;
    
    DeleteSessionCandidateStatus status = candidate.getStatus();
    // Both IN_USE and NOT_DELETABLE count as undeletable; every other status renders as an item
    // that will be deleted.
    mIsUndeletable = status.equals(DeleteSessionCandidateStatus.IN_USE) ||
                     status.equals(DeleteSessionCandidateStatus.NOT_DELETABLE);

    // All objects passed to this method will derive from StandardObject.
    StandardObject object = getObject(candidate);

    // preRender() at the end reads mName, mDescription and mIsUndeletable, so all three must be
    // set before it is called.
    mObjectID = object.getObjectID();
    mName = object.getName();
    // The description is normalized before preRender() filters it into the row HTML.
    mDescription = StringUtil.normalizeEmpty(object.getDescription());
    preRender();
    }

//**************************
// Public Abstract Methods
//**************************

    public abstract int getDeleteConfirmColspan();

    public abstract String getDeleteContext();

    /**
     * Stays zero until getDescendents() takes the deletable branch with non-null children.
     */
    public int getNumDeletableRelatedItems() {
        return mNumDeletableRelatedItems;
    }

    public abstract StandardObject getObject(DeleteSessionCandidate candidate) throws EllebexException;

    //***************************
    // Public Methods
    //***************************
    /**
    * This method is broken up differently than the UITreeNode
    * Derived classes such as PlanNode need to have access to some
    * information that comes from methods in the DeleteNode class.
    * This method grabs that information before it is needed.
    */
    public void getDescendents(DeleteSessionCandidate candidate)
                                throws EllebexException
    {
        getDescendents(candidate, null);
    }

    public void getDescendents(DeleteSessionCandidate candidate, String headerMessage)
                                throws EllebexException
    {
        // If the object is not deletable or currently in use, display
        // the reason. Otherwise, add the related child items through
        // the DeleteChildrenHelper.
        if (mIsUndeletable) {
            // Precondition: when the candidate is undeletable, its exception must be a
            // PersistenceManagerException, or this cast throws.
            PersistenceManagerException pme = (PersistenceManagerException)candidate.getException();
            String errMsg = pme.getMessage();
            // If undeletable, there will be no horizontal spacer.
            DeleteConfirmNode confirmNode =  new DeleteConfirmNode(errMsg, Util.CRITICALITY_LEVEL_ERROR, getDeleteConfirmColspan());
            // Adding a child switches this node from LEAF to BRANCH_CLOSED.
            addChild(confirmNode);

            // if we have an ObjectInUseException, add the child nodes to this,
            // the cell bringing the using objects to light, so the user can
            // click on the cells and edit whatever is using them.

            // <FIXME> I should test to see if any of the using objects is
            // deletable, and then add a text node reminding the user that
            // some are deletable!
            if (pme instanceof ObjectInUseException) {
                ObjectInUseException oiue = (ObjectInUseException) pme;
                UsingObject[] blockers = oiue.getUsingObjects();
                // <FIXME> These should display differently than the Leaf child
                for (int j = 0; j < blockers.length; j++) {
                    // Blockers are added under the confirm node rather than under this node, so
                    // they appear beneath the error message. Each blocker is given this node's
                    // tree directly.
                    DeleteConfirmNode blockerNode = new DeleteConfirmNode(blockers[j], Util.CRITICALITY_LEVEL_ERROR, getDeleteConfirmColspan());
                    blockerNode.setTree(mTree);
                    confirmNode.addChild(blockerNode);
                }
            }
        } else if (candidate.getChildren() != null) {
            // now lets recurse the children of this node. In a spirit of UI
            // usefullness, the class hierarchy doesn't really go all way down
            // for standard objects, so this code might end up being pushed up to
            // here, but for now I think its fine here...
            DeleteChildrenHelper dch =
                new DeleteChildrenHelper(this,
                    getDeleteConfirmColspan(),
                    mNumDeletableRelatedItems,
                    candidate.getChildren(),
                    getDeleteContext(),
                    headerMessage);
            // The helper starts from the current count, and its result replaces the stored value.
            // When children are null, nothing is added and the node stays a leaf.
            mNumDeletableRelatedItems = dch.getNumDeletableRelatedItems();

        }
    }
    
    public void preRender()
        throws EllebexException
    {
        // mRowLevel is used to make sure that objects that failed pretests
        // distingush them self from things that will be deleted
        mRowLevel = (mIsUndeletable ? Util.CRITICALITY_LEVEL_ERROR : Util.CRITICALITY_LEVEL_NORMAL);
        // Undeletable objects render at row level 2 and deletable ones at level 0.
        String cellStart = Util.standardCellStart(0, "nowrap", mRowLevel);

        // now lets put the main contents of the preRow together: the name,
        // followed by the description cell, followed by the row end
        StringBuffer buf = new StringBuffer();

        // Name and description are HTML-filtered, because they come from stored object data.
        buf.append(ResponseUtils.filter(mName));
        buf.append(Util.standardCellEnd());

        // now lets render the description

        buf.append(cellStart);
        buf.append(ResponseUtils.filter(mDescription));
        buf.append(Util.standardCellEnd());
        buf.append("</tr>");

        // mContents starts inside a cell and ends the row. The opening "<tr>" and first cells come
        // from the prologue built in finishRender().
        mContents = buf.toString();
    }

    public void addChild(UITreeNode node) {
        // once a child is added, this node is marked as a branch
        mChildren.add(node);
        node.setTree(mTree);
        // Any added child turns the node into a closed branch, whatever its type was before.
        mType = UITreeNodeType.BRANCH_CLOSED;
        return;
    }

    public String finishRender(StringBuffer sb, String path) {
        // the prologue spans all visible child rows
        String rowspanStr = new StringBuffer().append("rowspan=\"").append(getVisibleChildCount()).append("\"").toString();
        // The prologue is rebuilt on every render because the visible child count can change. For
        // example, 3 visible children give rowspan="3".
        mPrologue = new StringBuffer().append("<tr>\n")
            .append(Util.introStandardCell(rowspanStr, mRowLevel))
            .append(Util.standardCellStart(0, "nowrap", mRowLevel)).toString();

        return new StringBuffer().append(mPrologue).append(sb).append(mContents).toString();
    }

    public void finishOpen() {
    }
    public void finishClose() {
    }
    protected String getJavascriptFunction() {
        return "sendTree";
    }
}
