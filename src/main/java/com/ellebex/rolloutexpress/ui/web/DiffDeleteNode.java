package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidate;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidateStatus;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

import org.apache.struts.util.MessageResources;

/**
 * Tree node representing a difference settings object on the delete
 * confirmation page.
 */
public class DiffDeleteNode extends UITreeNode {
    // width for the delete confirm table plus the '+' cell
    private static final int DELETE_CONFIRM_COLSPAN = 2;

    // Message keys
    private static final String MSG_RUN_HISTORY_RECORDS = "diff.delete.runhistory";

    // store the diff id for the node
    private DifferenceSettingsID mDiffID = null;
    private String mName = "";
    private String mDescription = "";

    // set when the candidate is in use or not deletable
    private boolean mIsUndeletable = false;

    // this variable tallies deletable descendent nodes
    private int mNumDeletableRelatedItems = 0;

    // row level used when rendering the cells
    private int mRowLevel = Util.CRITICALITY_LEVEL_NORMAL;

    private String mPrologue = "";
    private String mContents = "";
    private MessageResources messages = ApplicationResources.getMessageResources();

    public int getNumDeletableRelatedItems() {
        return mNumDeletableRelatedItems;
    }

    /**
     * The node starts as a leaf and only becomes a branch once addChild runs. The candidate's
     * parent object ID must be a DifferenceSettingsID.
     */
    public DiffDeleteNode( DeleteSessionCandidate candidate )
        throws EllebexException {
        super();

        mType = UITreeNodeType.LEAF;

	DeleteSessionCandidateStatus status = candidate.getStatus();
	// An in-use or not-deletable candidate is undeletable. For such a node, getDescendents shows
	// only the reason and never collects dependents.
	mIsUndeletable = status.equals( DeleteSessionCandidateStatus.IN_USE ) || 
	                 status.equals( DeleteSessionCandidateStatus.NOT_DELETABLE );

	// get the diff ID and load its settings
	DifferenceSettingsID diffID = (DifferenceSettingsID)candidate.getParent().getObjectID();
	DifferenceSettings settings = diffID.getByIDQuery().select();

	mDiffID = diffID;
	mName = settings.getName();
	mDescription = settings.getDescription();

        // Name and description are fixed after loading, so the cells are rendered once here rather
        // than on every render.
        preRender();
    }

   /**
     * Examines the contents of the delete session candidate to see if there are
     * any deletable items linked to this parent node
     */
    public void getDescendents( DeleteSessionCandidate candidate ) {
	if ( mIsUndeletable ) {
	    // dependencies will never be captured in this case, so we are done
            PersistenceManagerException pme = (PersistenceManagerException)candidate.getException();

            // Without a recorded exception an undeletable node gets no child and stays a leaf.
            if ( pme != null ) {
		// show the error that made the item undeletable
		String errMsg = pme.getMessage();
		DeleteConfirmNode confirmNode = new DeleteConfirmNode( errMsg, Util.CRITICALITY_LEVEL_ERROR, DELETE_CONFIRM_COLSPAN );
		addChild( confirmNode );
	    }
	} else if ( candidate.getChildren() != null ) {
            // The helper adds the child nodes and returns the updated tally, starting from the
            // current count. Repeated calls therefore accumulate.
            DeleteChildrenHelper dch= new DeleteChildrenHelper( this,
                                                                DELETE_CONFIRM_COLSPAN,
                                                                mNumDeletableRelatedItems,
                                                                candidate.getChildren(),
                                                                "diffDelete" );
            mNumDeletableRelatedItems = dch.getNumDeletableRelatedItems();
        }
    }

    /**
     * Generate an item indicating the number of deletable related
     * children will also be deleted if the delete is confirmed.
     */
    public void finishGetDescendants() {
        // if there are any related items - add a "contents" node
        if ( mNumDeletableRelatedItems > 0 ) {

            // The count is passed as a string message argument, so 3 related records become "3".
            String depMsg =
		messages.getMessage( MSG_RUN_HISTORY_RECORDS, mNumDeletableRelatedItems + "" );

            DeleteConfirmNode confirmNode = new DeleteConfirmNode( depMsg,
                                                                   Util.CRITICALITY_LEVEL_NORMAL,
                                                                   DELETE_CONFIRM_COLSPAN );
            addChild( confirmNode );
        }
    }

    /**
     * Pre-renders the name and description cells of this node.
     */
    public void preRender() {
	// Undeletable diffs are rendered at a different row level.
	mRowLevel = (mIsUndeletable)? Util.CRITICALITY_LEVEL_ERROR : Util.CRITICALITY_LEVEL_NORMAL;

        String editURI = UriUtil.diffDetailsURI( mDiffID.toString() );
        String nameLink = Util.standardLink( editURI, "Show comparison details", mName,
					     "name=\"nameLink-" + mDiffID + "\"" );
        String descLink = Util.standardLink( editURI, "Show comparison details",
					     mDescription );
	String cellStart = Util.standardCellStart( 0, "nowrap", mRowLevel );

        StringBuffer buf = new StringBuffer();
        buf.append( nameLink );
        buf.append( Util.standardCellEnd() );
        buf.append( cellStart );

        buf.append( descLink );
        buf.append( Util.standardCellEnd() );

	// These cells close the row that finishRender's prologue opens.
	buf.append( "</tr>" );

        mContents = buf.toString();
    }

    /**
     * Adds a child node and turns this node into a branch.
     */
    public void addChild( UITreeNode node ) {
        // Each added child resets the node to closed, even if it had been opened.
        mChildren.add( node );
        node.setTree( mTree );

        // Once we are the parent of at least one child, make this a branch
        mType = UITreeNodeType.BRANCH_CLOSED;
    }

    /**
     * Last call to render for this one.
     */
    public String finishRender( StringBuffer sb, String path ) {
        // The rowspan must cover the currently visible children, so the prologue is rebuilt on
        // every render. The output is prologue, then the passed buffer, then the pre-rendered
        // cells.
        String rowspanStr = "rowspan=\"" + getVisibleChildCount() + "\"";

        mPrologue = "<tr>" + "\n" +
	            Util.introStandardCell( rowspanStr, mRowLevel ) +
                    Util.standardCellStart( 0, "nowrap", mRowLevel );


        return mPrologue + sb + mContents;
    }

    public void finishOpen(){};
    public void finishClose(){};
    protected String getJavascriptFunction(){
        return "sendTree";
    }
}
