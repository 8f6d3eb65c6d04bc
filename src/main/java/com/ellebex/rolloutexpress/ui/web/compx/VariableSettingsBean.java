package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettings;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.config.VariableSettingsManager;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CallSpec;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VarDecl;
import com.ellebex.rolloutexpress.ui.web.ServletBean;

/**
 * Bean that displays the variable settings of a component.
 */
public class VariableSettingsBean extends ServletBean {

    // page mode
    private String mMode = "";

    // for the web page
    private String mVariableSetName = "";
    private String mHostName = "";
    private String mComponentName = "";
    private String mVersion = "";

    // the component to list
    private String mLabel = "";

    // for the list of component  vars
    private String[] mNames = new String[0];
    /**
     * These arrays start empty rather than null, so a page that reads them before loading gets
     * zero-length arrays.
     */
    private String[] mValues = new String[0];
    private String[] mPrompts = new String[0];
    private boolean[] mHighlights = new boolean[0];

    // for the plan run screen
    private GeneratedVariableSettings mGvs = null;
    private VariableSettingsSource mVss = null;

    // helper for getting data from the db
    private VariableSettingsManager mVariableSettingsMgr;

    /**
     * Constructor that sets the VariableSettingsManager so that it can
     * do its work.
     */
    public VariableSettingsBean(VariableSettingsManager variableSettingsMgr) {
        mVariableSettingsMgr = variableSettingsMgr;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  Accessors
    //
    ///////////////////////////////////////////////////////////////////////////

    public String getID() {
        // Once a generated set is loaded, its ID stands in for the bean's own ID.
        if( mGvs != null ) {
            return mGvs.getID().toString();
        } else {
            return super.getID();
        }
    }

    public String getMode() {
        return mMode;
    }

    public String getVariableSetName() {
        return mVariableSetName;
    }

    public String getHostName() {
        return mHostName;
    }

    public String getComponentName() {
        return mComponentName;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getLabel() {
        return mLabel;
    }

    public String[] getNames() {
        return mNames;
    }

    public String[] getValues() {
        return mValues;
    }

    public String[] getPrompts() {
        return mPrompts;
    }

    public boolean[] getHighlights() {
        return mHighlights;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  Mutators
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Set the page mode.
     */
    public void setMode(String inValue) {
        mMode = inValue;
    }

    /**
     * Set the host name.
     */
    public void setHostName(String inValue) {
        mHostName = inValue;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  Other Methods
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Load data into the bean.
     *
     * @param componentID the component in question
     * @param gvsID the generated variable setting id
     * @param fColorCode if true, then the variable value is highlighted
     * to represent that it comes from the generated variable set.
     */
    protected void loadDataFromGVS(String componentID, String gvsID,
                                   boolean fColorCode)
    throws EllebexException {

        // component info
        ComponentID cid = new ComponentID(componentID);
        // The component is loaded first because both branches and the name fields below need it.
        SingleComponentQuery scq = cid.getByIDQuery();
        Component comp = scq.select();

        if("".equals(gvsID)) {
            // The Component was not installed when the plan was run
            // (variable settings didn't exist)
            mGvs = null;
            // "default" is the set name shown when there is no generated set.
            mVariableSetName = "default";
        } else {
            // generated variable settings info
            GeneratedVariableSettingsID gvsId =
                new GeneratedVariableSettingsID(gvsID);
            mGvs = mVariableSettingsMgr.getVariableSettings(gvsId);
            mVariableSetName = mGvs.getName();

            if( fColorCode ) {
                mVss = mGvs; // we won't get default variables
            } else {
                // we will get defaults for variables not
                // overridden by GVS
                mVss = ComponentConfigManager.getComponentVars(mGvs, comp);
            }
        }

        // component information
        mComponentName = comp.getFullName();
        // Concatenating with "" yields the text "null" instead of a null reference if the version
        // string is null.
        mVersion = "" + comp.getVersionNumber().getAsString();
        mLabel = comp.getLabel();
        
        // a set of all the variables in the component
        // include only public variables, not protected or
        // private ones
        VarDecl compVars[] = comp.getVarList(CallSpec.PUBLIC);
        // All four arrays share the length of the public variable list, so index i names the same
        // variable in each and pages can walk them in parallel.
        mNames = new String[compVars.length];
        mValues = new String[mNames.length];
        mPrompts = new String[mNames.length];
        mHighlights = new boolean[mNames.length];
        
        // Fill the arrays with information from the set of variables
        for( int i=0; i < mNames.length; i++ ) {
            mNames[i] = compVars[i].getName();
            mPrompts[i] = compVars[i].getPrompt();

            // With color coding, only variables the set holds take its value and are highlighted;
            // the others fall back to the declared default. For example, with variables a and b
            // and a set holding only a, a is highlighted and b shows its default. Without color
            // coding, every variable is read from mVss.
            if(null != mVss &&
               (!fColorCode || mVss.containsVarValue(mNames[i]))) {
                mValues[i] = mVss.getVarValue(mNames[i]);
                mHighlights[i] = fColorCode;
            } else {
                mValues[i] = compVars[i].getDefaultValue();
                mHighlights[i] = false;
            }
        }
    }
    
} // VariableSettingsBean
