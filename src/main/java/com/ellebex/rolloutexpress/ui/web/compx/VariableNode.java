/*
 * Renders one variable as an HTML table row, with the bold name in the first cell and an editable
 * text field in the second. The constructor calls preRender, which builds the row prefix, the
 * suffix and the name markup. It also resets the field value to a token made from the variable
 * name. finishRender then wraps whatever text the tree already wrote into the buffer in this row.
 */
package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.ui.web.UITreeNode;
import com.ellebex.rolloutexpress.ui.web.Util;

/**
 * A tree node representing a variable.
 */
public class VariableNode extends UITreeNode
{
    private static final String KEY_SEP           = ":";
    private static final String TOKEN_NAME        = "container";
    private static final String VARIABLE_PREFIX   = "[";
    private static final String VARIABLE_SUFFIX   = "]";

    // tree management
    private String mName = "";
    private String mValue = "";
    private int mIndex = 0;

    // buffers for render methods
    private String mPrefix = "";
    private String mSuffix = "";
    private String mNameContents = "";

    private int mCriticalityLevel = Util.CRITICALITY_LEVEL_NORMAL;

    public VariableNode (String name, int index)
    {
        mName = name;
        mIndex = index;

        preRender ();
    }

    public void setValue (String val)
    {
        mValue = val;
    }

    /**
     * Overwrites mValue, so a value passed to setValue survives only if it is set after the last
     * preRender call. Name "port" gives ":[container:port]".
     */
    public void preRender ()
    {
        StringBuffer prefix = new StringBuffer ();
        prefix.append ("<tr>\n");
        prefix.append (Util.introStandardCell ());
        prefix.append (Util.standardCellStart (0, "nowrap",
                                               mCriticalityLevel));
        mPrefix = prefix.toString ();

        StringBuffer suffix = new StringBuffer ();
        suffix.append ("</tr>");

        mSuffix = suffix.toString ();

        // create name
        mNameContents = new StringBuffer ().append ("<span class=\"bdyBold\">").append (mName).append ("</span>").toString ();

        // create value
        mValue = new StringBuffer ().append (KEY_SEP).append (VARIABLE_PREFIX).append (TOKEN_NAME).
            append (KEY_SEP).append(mName).append(VARIABLE_SUFFIX).toString ();
    }

    public String finishRender (StringBuffer sb, String path)
    {
        // The prefix goes in front of text already in the buffer, so that text ends up inside the
        // opening cell, before the name.
        sb.insert (0, mPrefix);

        sb.append (mNameContents);

        sb.append (Util.standardCellEnd ());
        
        // The field is named "variableValue" plus the node's index, so each row's input is
        // identified by its index; its size is 32.
        String textField = Util.dynamicText ("variableValue", mIndex, mValue, 32);
        sb.append (Util.standardCell (textField, 0));
        
        sb.append (mSuffix);

        return sb.toString ();
    }

    public void finishOpen ()
    {  
    }

    public void finishClose ()
    {
    }

    protected String getJavascriptFunction ()
    {
        return "sendTree";
    }
}
