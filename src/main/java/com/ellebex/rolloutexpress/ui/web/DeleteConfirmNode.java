package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.UsingObject;

/**
 ** Sub-class of UITreeNode that holds a simple informative message.
 ** To be added to the delete confirm screen.
 **/
public class DeleteConfirmNode extends UITreeNode {

    private String mContents = "";
    private int    mColspan  = 1;
    private int    mRowLevel = Util.CRITICALITY_LEVEL_NORMAL;
    private String mVersion  = null;
    private String versionKey = "ui.cdb.rsrc.cib.VERSION";

    /**
     ** @msg.summary Constructs a new DeleteConfirmNode without a version
     ** @msg.param message what this message should be
     ** @msg.param criticalityLevel level used for the row
     ** @msg.param colspan number of columns the cell spans
     **/
    public DeleteConfirmNode(String message, int criticalityLevel,
                             int colspan){
        this(message, null, criticalityLevel, colspan);
    }


    /**
     ** @msg.summary Constructs a new DeleteConfirmNode
     ** @msg.param message what this message should be
     ** @msg.param version version shown after the message, if non-null
     ** @msg.param criticalityLevel level used for the row
     ** @msg.param colspan number of columns the cell spans
     **/
    public DeleteConfirmNode(String message, String version,
                             int criticalityLevel, int colspan){
        mType = UITreeNodeType.LEAF;
        mContents = message;
        mColspan = colspan;
        mRowLevel = criticalityLevel;
        mVersion = version;
    }


    /**
     ** Constructs a node holding the in-use message for the blocker.
     **/
    public DeleteConfirmNode(UsingObject blocker,
                             int criticalityLevel,
                             int colspan){
        mType = UITreeNodeType.LEAF;
        // The text comes from the blocker. mVersion stays null, so no version is rendered.
        mContents = Util.getInUseMessage(blocker);
        mColspan = colspan;
        mRowLevel = criticalityLevel;
    }


    public void addChild(UITreeNode node) {
        mChildren.add(node);
        node.setTree(mTree);
        // Adding a child turns this leaf into a closed branch, and the child joins this node's
        // tree.
        mType = UITreeNodeType.BRANCH_CLOSED;
    }


    /**
     ** When leaving, wrap me in a row, and return the StringBuffer.
     **/
    public String finishRender(StringBuffer sb, String path) {
        StringBuffer prologue = new StringBuffer();
        prologue.append("<tr>\n");
        // The cell spans mColspan columns, and criticalityLevel is passed through as the row
        // level.
        prologue.append( Util.standardCellStart(0, "colspan =\"" +
                                                 mColspan + "\"", mRowLevel));
        // The prologue goes in front of whatever sb already holds, so that content renders inside
        // the cell ahead of the message.
        sb.insert(0, prologue.toString());
        sb.append(mContents);
        if (mVersion != null){
            ROXMessage rm = new ROXMessage(versionKey);
            // This appends a space, the localized label for versionKey, a space, then the version.
            // Nodes without a version render only the message.
            sb.append(" " + rm.getMessageString() + " " + mVersion);
        }
        sb.append(Util.standardCellEnd());
        sb.append("</tr>");
        return sb.toString();
    }


    /**
     ** This does nothing
     **/
    public void finishOpen() {};


    /**
     ** This does nothing
     **/
    public void finishClose() {};

    protected String getJavascriptFunction() {
        return "sendTree";
    }

}
