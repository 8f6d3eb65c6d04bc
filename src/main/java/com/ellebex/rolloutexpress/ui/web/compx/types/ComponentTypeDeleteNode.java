package com.ellebex.rolloutexpress.ui.web.compx.types;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidate;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidateStatus;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.ui.web.DeleteConfirmNode;
import com.ellebex.rolloutexpress.ui.web.UITreeNode;
import com.ellebex.rolloutexpress.ui.web.UITreeNodeType;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.rolloutexpress.ui.web.Util;

/**
 * ComponentTypeDeleteNode implements the UITreeNode abstraction for use in
 * building a tree of delete confirmations for Component Type.  This 
 * object will contain information about a given component type that is 
 * being evaluated for deletion, plus rendering information to help the
 * user see the confirmation easily.
 *
 */
public class ComponentTypeDeleteNode extends UITreeNode {

    //
    //  static
    //
    
    //  The number of columns a delete confirmation row spans.
    private static final int DELETE_CONFIRM_COLSPAN = 7;
    
    //
    //  members
    // 
    
    //  The ID of the component type this node represents.
    private ComponentTypeRefID mComponentTypeRefID = null;
    
    //  Attributes of this node
    private String mName = "";
    private String mMenuGroup = "";
    private String mMenuOrder = "";
    private String mIndent = "";
    private String mDescription = "";
    private String mComponentName = "";
    private String mComponentID = "";
    private String mVersion = "";
    
    //  The state of this object
    private boolean mIsUndeletable = false;
    private int mRowLevel = Util.CRITICALITY_LEVEL_NORMAL;
    
    //  The cached rendering text
    private String mPrologue = "";
    private String mContents = "";
    
    //
    //  operations
    //

    /**
     * Builds this node from a component type delete candidate.
     *
     * @param   candidate   The component type candidate.
     */
    public ComponentTypeDeleteNode(DeleteSessionCandidate candidate) throws EllebexException {
        //  Start out as a leaf.
        mType = UITreeNodeType.LEAF;
        
        //  Figure out if we're undeletable.
        DeleteSessionCandidateStatus status = candidate.getStatus();
        // Both IN_USE and NOT_DELETABLE count as undeletable. In either case getDescendents casts
        // the candidate's exception to PersistenceManagerException.
        mIsUndeletable = status.equals(DeleteSessionCandidateStatus.IN_USE) ||
                         status.equals(DeleteSessionCandidateStatus.NOT_DELETABLE);
            
        //  Load the component type.
        ComponentTypeRefID componentTypeRefID = (ComponentTypeRefID) candidate.getParent().getObjectID();
        // The candidate's parent object ID is cast to ComponentTypeRefID. A candidate for any
        // other kind of object fails here with ClassCastException.
        ComponentTypeRef componentTypeRef = componentTypeRefID.getByIDQuery().select();
        
        mComponentTypeRefID = componentTypeRefID;
        mName = componentTypeRef.getName();
        mMenuGroup = componentTypeRef.getGroup();
        mMenuOrder = componentTypeRef.getOrder();
        // The indent level is kept as text because it is only written into the rendered row.
        mIndent = Integer.toString(componentTypeRef.getIndentLevel());
        mDescription = componentTypeRef.getDescription();
        
        
        // This node shows the component type's component, so its ID, full name and version come
        // from a summary lookup of that ref.
        SummaryComponent sc =
                (SingleComponentQuery.byRef(componentTypeRef.getComponentRef())).selectSummaryView();
        
        mComponentID = sc.getID().toString();
        mComponentName = sc.getFullName();
        mVersion = sc.getVersionNumber().getAsString();

        //  Ask ourself to prerender.
        preRender();
    }
    
    //
    //  UITreeNode implementation.
    //    
    
    /**
     * Generates the list of 'children' for this node.  If the component type
     * cannot be deleted, a confirmation node with the error is added, along
     * with one node for each object that uses it.
     *
     * @param   candidate   The candidate object we represent.
     */
    public void getDescendents(DeleteSessionCandidate candidate) {
        //  If we're undeletable, add an informational leaf.
        if (mIsUndeletable) {
            //  Add the information that the component type cannot be deleted.
            PersistenceManagerException pme = (PersistenceManagerException) candidate.getException();
            // The message is shown as a confirmation leaf even when no blockers can be listed.
            String errMsg = pme.getMessage();
            DeleteConfirmNode confirmNode =
                    new DeleteConfirmNode(errMsg, Util.CRITICALITY_LEVEL_ERROR, DELETE_CONFIRM_COLSPAN);
            // This call goes through the override below, so the node becomes BRANCH_CLOSED.
            addChild(confirmNode);
            
            //  If it has been detected that the candidate is in use, then
            //  generate and add a leaf representing each blocker.
            if (pme instanceof ObjectInUseException) {
                // Blocker nodes are children of the confirmation node, not of this node, so they
                // sit one level deeper in the tree.
                ObjectInUseException oiue = (ObjectInUseException) pme;
                UsingObject blockers[] = oiue.getUsingObjects();
                
                for (int j = 0; j < blockers.length; j++) {
                    DeleteConfirmNode blockerNode = new DeleteConfirmNode(blockers[j], Util.CRITICALITY_LEVEL_ERROR, DELETE_CONFIRM_COLSPAN);
                    confirmNode.addChild(blockerNode);
                }
            }
        }
    }
    
    /**
     * Pre-render this node.  The row level depends on whether the component
     * type can be deleted; the cell contents are cached for finishRender.
     */
    public void preRender() {
        // Pick the row level.
        mRowLevel = mIsUndeletable ? Util.CRITICALITY_LEVEL_ERROR : Util.CRITICALITY_LEVEL_NORMAL;
        
        // Build the URIs we will need for this component.
        String compTypeDetailsURI = UriUtil.componentTypeDetailsURI(mComponentTypeRefID.toString());
        String compDetailsURI  = UriUtil.componentDetailsURI(mComponentID);
        String versionURI = UriUtil.componentVersionHistoryURI(mComponentID);
        
        String toolTip = "Show component type details";
        // Name and description are escaped before going into the links. The extra attribute names
        // the link by component type ID.
        String nameLink = Util.standardLink(compTypeDetailsURI, 
                                            toolTip,
                                            Util.escapeHTML(mName),
                                            "name=\"nameLink-" + mComponentTypeRefID + "\"");
        String descLink = Util.standardLink(compTypeDetailsURI,
                                            toolTip,
                                            Util.escapeHTML(mDescription));
        // The image markup inside the link is literal. Only the component name that follows it is
        // escaped.
        String componentnameLink = Util.standardLink(compDetailsURI, 
                                        "Show component details", 
                                        "<img src=\"ellebexPouch/text.gif\" " +
                                        "width=\"16\" height=\"16\" border=\"0\">") +
                                        Util.escapeHTML(mComponentName);  
        String versionLink = Util.standardLink(versionURI, 
                                        "Show version history", 
                                        mVersion);
        //  Standardize the node.
        String cellStart = Util.standardCellStart(0, "nowrap", mRowLevel);
        // The first cell's opening is not included; finishRender supplies it in mPrologue. So the
        // buffer starts with the name link and its cell end.
        StringBuffer buf = new StringBuffer();
        
        buf.append(nameLink);
        buf.append(Util.standardCellEnd());
        
        buf.append(cellStart);
        buf.append(Util.escapeHTML(mMenuGroup));
        buf.append(Util.standardCellEnd());
        
        buf.append(cellStart);
        buf.append(Util.escapeHTML(mMenuOrder));
        buf.append(Util.standardCellEnd());
        
        buf.append(cellStart);
        // The indent is an integer rendered as text, so it is appended without escaping.
        buf.append(mIndent);
        buf.append(Util.standardCellEnd());
        
        buf.append(cellStart);
        buf.append(descLink);
        buf.append(Util.standardCellEnd());
        
        buf.append(cellStart);
        buf.append(componentnameLink);
        buf.append(Util.standardCellEnd());
        
        buf.append(cellStart);
        buf.append(versionLink);
        buf.append(Util.standardCellEnd());
        
        // Only the row end is cached here; the matching row start is written by finishRender.
        buf.append("</tr>");
        mContents = buf.toString();
    }
    
    /**
     * Adds a child to this node.  Any children we have will cause us to become
     * a BRANCH_CLOSED object, consequently the overriding of this method is
     * neccesary.
     *
     * @param   node    The node that is to become our child.
     */
    public void addChild(UITreeNode node) {
        // Children share this node's tree. The first child changes the node type from LEAF to
        // BRANCH_CLOSED.
        mChildren.add(node);
        node.setTree(mTree);
        mType = UITreeNodeType.BRANCH_CLOSED;
    }
    
    /**
     * Finish rendering this node: a row whose first cell spans the visible
     * children, followed by the pre-rendered contents.
     */
    public String finishRender(StringBuffer sb, String path) {
        // The rowspan is computed on every render, not in preRender. For example, two visible
        // children give rowspan="2".
        String rowspanStr = "rowspan=\"" + getVisibleChildCount() + "\"";
        mPrologue = "<tr>\n" +
                    Util.introStandardCell(rowspanStr, mRowLevel) +
                    Util.standardCellStart(0, "nowrap", mRowLevel);
        // The output order is prologue, then the passed buffer, then the cached cells.
        return mPrologue + sb + mContents;
    }

    public void finishOpen() {
        //  no-op
    }
    
    public void finishClose() {
        //  no-op
    }
    
    //
    //  overrides
    //

    protected String getJavascriptFunction() {
        return "sendTree";
    }
}
