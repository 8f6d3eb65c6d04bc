package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.rule.RuleID;
import com.ellebex.rolloutexpress.event.rule.RuleMetaData;
import com.ellebex.rolloutexpress.event.rule.RuleMetaDataManager;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidate;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidateStatus;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * A tree node for the delete session tree that represents
 * notification rule objects.
 */
public class NotRuleDeleteNode extends UITreeNode {
    
    /** 
     * The colspan to use when writing out the confirm text in
     * the tree form.
     */
    private final static int DELETE_CONFIRM_COLSPAN = 2;
    
    private RuleID mRuleID = null;
    private String mName = "";
    private String mDescription = "";    
    private boolean mIsUndeletable = false;    
    
    // Pre-rendering optimization information
    private int mRowLevel = Util.CRITICALITY_LEVEL_NORMAL;
    private String mPrologue = "";
    private String mContents = "";
    
    /**
     * Constructs a new NotRuleDeleteNode.
     *
     * @param candidate a candidate to be deleted
     * @param rmdm the manager used to retrieve the rule
     */
    public NotRuleDeleteNode(DeleteSessionCandidate candidate,
                             RuleMetaDataManager rmdm)
      throws EllebexException {
        mType = UITreeNodeType.LEAF;
        
        DeleteSessionCandidateStatus status = candidate.getStatus();
        mIsUndeletable = ((status.equals(DeleteSessionCandidateStatus.IN_USE))  || 
                            (status.equals(DeleteSessionCandidateStatus.NOT_DELETABLE)));

        RuleID ruleID = (RuleID)candidate.getParent().getObjectID();
        RuleMetaData rmd = rmdm.retrieveRule(ruleID);

        mRuleID = ruleID;
        mName = rmd.getName();
        mDescription = rmd.getDescription();
        
        preRender();
    }
    
    /**
     * If the rule cannot be deleted, adds a child showing the reason, and
     * below it children that represent the using objects that block the delete.
     *
     */
    public void getDescendents(DeleteSessionCandidate candidate) {
        if (mIsUndeletable) {
            PersistenceManagerException pme = 
                (PersistenceManagerException)candidate.getException();
    
            String errMsg = pme.getMessage();
            DeleteConfirmNode confirmNode = new DeleteConfirmNode(errMsg, Util.CRITICALITY_LEVEL_ERROR, DELETE_CONFIRM_COLSPAN);
            this.addChild(confirmNode);
    
            if (pme instanceof ObjectInUseException) {
                ObjectInUseException oiue = (ObjectInUseException)pme;
                UsingObject[] blockers = oiue.getUsingObjects();
                
                for (int i = 0; i < blockers.length; i++) {
                    DeleteConfirmNode o = 
                                new DeleteConfirmNode(blockers[i],
                                                      Util.CRITICALITY_LEVEL_ERROR, DELETE_CONFIRM_COLSPAN);
                    
                    confirmNode.addChild(o);
                }
            }
        }
    }
    
    
    public void preRender() {
        mRowLevel = (mIsUndeletable) ? Util.CRITICALITY_LEVEL_ERROR : Util.CRITICALITY_LEVEL_NORMAL;
        
        String editURI  = UriUtil.ruleDetailsURI(mRuleID.toString());        
        String description = "Show notification rule details";
        String nameLink = Util.standardLink(editURI,
                                       description,
                                       Util.escapeHTML(mName),
                                       "name=\"nameLink-" +	
                                       mRuleID +
                                       "\"");
        String descLink = Util.standardLink(editURI,
                                       description,
                                       Util.escapeHTML(mDescription));
        String cellStart = Util.standardCellStart(0, "nowrap", mRowLevel);
        
        StringBuffer buf = new StringBuffer();
        buf.append(nameLink);
        buf.append(Util.standardCellEnd());
        buf.append(cellStart);
        buf.append(descLink);
        buf.append(Util.standardCellEnd());
        buf.append("</tr>");
        
        mContents = buf.toString();
    }
    
    /**
     * Adds a child node and turns this node into a closed branch.
     */
    public void addChild(UITreeNode node) {
        mChildren.add(node);
        node.setTree(mTree);        
        mType = UITreeNodeType.BRANCH_CLOSED;
    }   
    
    /**
     * The javascript function used by this node.
     */
    protected String getJavascriptFunction() {
        return "sendTree";
    }
    
    /**
     * Completes the rendering of this node.
     * This will be called by the render method of the base class.
     */
    public String finishRender(StringBuffer subtree, String path) {
        String rowspanStr = "rowspan=\"" + this.getVisibleChildCount() + "\"";
        
        mPrologue = 
            "<tr>\n" +
            Util.introStandardCell(rowspanStr, mRowLevel) +
            Util.standardCellStart(0, "nowrap", mRowLevel);
        return mPrologue + subtree + mContents;
    }
    
    public void finishOpen() {
        // Intentionally blank
    }

    public void finishClose() {
        // Intentionally blank
    }

}
