package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidate;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.ui.web.StandardObjectDeleteNode;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.rolloutexpress.ui.web.Util;

/**
 * A node in the tree representing a hostSearch object to be deleted.  
 */ 
public class HostSearchesDeleteNode 
    extends      StandardObjectDeleteNode
{

    /**
     * The two columns are the name cell and the description cell built in preRender.
     */
    private static final int 	 DELETE_CONFIRM_COLSPAN = 2; 



    /**
     * Construct a HostSearchesDeleteNode with the given DeleteSessionCandidate.
     *
     * @param candidate The DeleteSessionCandidate.
     */
    public HostSearchesDeleteNode(DeleteSessionCandidate candidate) 
        throws EllebexException
    {
        super(candidate);
    }



    /**
     * The colspan used for delete confirmation display.
     *
     * @return Colspan used for delete confirmation display.
     */
    public int getDeleteConfirmColspan() {
        return DELETE_CONFIRM_COLSPAN;
    }



    /**
     * The string for tracking the delete context in the DeleteBean.
     *
     * @return String containing the delete context for the
     *         DeleteBean.
     */
    public String getDeleteContext() {
        // DeleteBean tracks the delete context under this key.
        return("hostSearchesDelete");
    }



    /**
     * Get the specified object.
     *
     * @param  candidate The DeleteSessionCandidate.
     * @return StandardObject for the specified class and ID.
     */
    public StandardObject getObject(DeleteSessionCandidate candidate)
        throws EllebexException
    {
        // The ID is read from the candidate's parent, not from the candidate itself.
        HostSearchID	hostSearchID = 
            (HostSearchID)candidate.getParent().getObjectID();
        return(hostSearchID.getByIDQuery().selectSummaryView());
    }



    /**
     * Preprocess the row information.
     *
     * @exception EllebexException If any error is encountered.
     */
    public void preRender()
        throws EllebexException  
    {
        // Initialize the row level.  If the object is undeletable,
        // we want the undeletable row icon.  Otherwise, the level zero
        // row icon will apply.
        mRowLevel = (mIsUndeletable ? Util.CRITICALITY_LEVEL_ERROR : Util.CRITICALITY_LEVEL_NORMAL);    

        // The name link and the description link both point to the edit page for this search.
        String		editURI = UriUtil.hostSearchEditURI(mObjectID.toString());
        
        String		tooltip = "Show host search details";
        // Because the ID is appended, the link name, such as nameLink-<id>, is distinct per row.
        String		nameLink = 
             Util.standardLink(editURI, tooltip, mName,
                                "name=\"nameLink-" + mObjectID + "\"");
        String		descLink = 
             Util.standardLink(editURI, tooltip, mDescription);

        // Begin delete row
        String startCell = Util.standardCellStart(0, "nowrap", mRowLevel);
        StringBuffer buf = new StringBuffer();
        // The buffer opens with the name link and has no cell start of its own. Only the
        // description cell gets a start here.
        buf.append(nameLink);
        buf.append(Util.standardCellEnd());
        buf.append(startCell);
        buf.append(descLink);
        buf.append(Util.standardCellEnd());
        // End delete row
        buf.append("</tr>");
        
        // This stores the finished row markup, which ends with the closing row tag.
        mContents = buf.toString();
    }

}
