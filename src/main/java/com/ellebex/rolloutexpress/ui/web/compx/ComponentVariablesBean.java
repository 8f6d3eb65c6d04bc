/*
 * Holds the state of the variables form: which variables the selected components need from their
 * container but the container does not declare, which components need each one, and one UITree per
 * such variable. loadVariables must come after setComponentDetailsBean and setSlotIndices, because
 * it reads both. generateVariableTree must come after loadVariables, because it walks the map that
 * call builds. The action also calls extractVariables on its own, only to test whether any
 * variable is missing. Every array starts empty, so the page can render before anything is loaded.
 */
package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentDescriptor;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceSelector;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceSelectorList;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VarDescriptor;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VarDescriptorList;
import com.ellebex.rolloutexpress.ui.web.ApplicationResources;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.UITree;
import com.ellebex.util.string.CSVUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

public class ComponentVariablesBean
    extends ServletBean
{
    //-------------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------------
    private static final String MSG_REQUIRING_COMPS = "component.variables.required.comps";


    private String[]      mResourceIDs = new String[0];            // initialize to zero element array
    private String[]      mVariableNames = new String[0];
    private String[]      mVariablePrompts = new String[0];
    private String[]      mVariableDefaults = new String[0];
    private UITree[]      mVariableTrees = new UITree[0];
    /**
     * Insertion order is the order in which names are first seen, so names, prompts and trees
     * share the same index.
     */
    private HashMap       mVariableComponentMap = new LinkedHashMap (); //map of variable names to a list of Components that require them.
    /**
     * Static, so shared by every instance; extractVariables clears and refills it on each call.
     */
    private static Vector     mVariablePromptList = new Vector ();
    /**
     * Used by loadVariables; a slot is matched to a resource by position.
     */
    private int []        mSlotIndices = new int [0];
    private String        mContainerMode = "add";
    private boolean       mIsPopup = false;
    private ComponentDetailsBean mComponentDetailsBean;

    //-------------------------------------------------------------------------
    // Field Accessors
    //-------------------------------------------------------------------------

    public String[] getResourceIDs()
    {
        return mResourceIDs;
    }

    public String[] getVariableNames()
    {
        return mVariableNames;
    }

    public String[] getVariablePrompts()
    {
        return mVariablePrompts;
    }

    public String[] getVariableDefaults()
    {
        return mVariableDefaults;
    }

    public UITree[] getVariableTrees()
    {
        return mVariableTrees;
    }

    public int [] getSlotIndices()
    {
        return mSlotIndices;
    }

    public String getContainerMode(){
        return mContainerMode;
    }

    public String getComponentDetailsBeanID(){
        // Requires setComponentDetailsBean to have been called first.
        return mComponentDetailsBean.getID();
    }

    /**
     * Returns the first resource ID, or "" when there are none.
     */
    public String getSingleResourceID(){
        if (mResourceIDs != null && mResourceIDs.length >0)
            return mResourceIDs [0];
        else
            return "";
    }

    /**
     * Returns the variable names joined as one CSV string in map order.
     */
    public String getVariableNamesCSVString(){
        return CSVUtil.composeCSV(mVariableNames);
    }

    /**
     * Returned as a string so callers can compare it with "true", as getDestPage does.
     */
    public String getIsPopup(){
        return mIsPopup ? "true" : "false";
    }
    //-------------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------------
    public void setSlotIndices ( int [] inVal )
    {
        mSlotIndices = inVal;
    }

    public void setContainerMode ( String mode )
    {
        mContainerMode = mode;
    }

    public void setComponentDetailsBean (ComponentDetailsBean inVal)
    {
        mComponentDetailsBean = inVal;
    }

    public void setIsPopup (String boolStr)
    {
        // Only the exact string "true" sets the flag; null, "TRUE" or "yes" all give false.
        if (boolStr == null || !boolStr.equals("true"))
            mIsPopup = false;
        else
            mIsPopup = true;
    }

    public void loadVariables (String [] resourceIDs)
        throws EllebexException
    {
        mResourceIDs = resourceIDs;
        // The lock covers both the extraction and the copy of prompts, so another loadVariables
        // call cannot refill the shared list in between.
        synchronized (mVariablePromptList)
        {
        mVariableComponentMap =
            extractVariables (mComponentDetailsBean.getEditBean().getComponentDescriptor(),
                              mResourceIDs,
                              mSlotIndices);
        // Key order comes from the LinkedHashMap, so names match prompts index by index.
        mVariableNames = (String[])mVariableComponentMap.keySet().toArray(new String[0]);
        // Prompts come from the shared prompt list, one per name in the same order.
        mVariablePrompts = (String[])mVariablePromptList.toArray(new String[0]);
        // The missing variables have no default yet; the page shows empty fields for them.
        mVariableDefaults = new String[mVariableNames.length];
        }
    }

    /**
     * Output has one ID per slot, in input order: slot index, then its selector, then that
     * selector's current component ID. An empty input gives an empty array.
     */
    public String[] extractComponentIDs (int [] slotIndices)
    {
        String [] resourceIDs = new String [slotIndices.length];
        ResourceSelectorList rsl =
            mComponentDetailsBean.getEditBean().getComponentDescriptor().getResourceSelectors();
        for (int i=0; i< slotIndices.length; i++){
            resourceIDs [i] = rsl.getSelector ( slotIndices [i]).getCurrent().getID().toString();
        }
        return resourceIDs;
    }

    /**
     * Maps each variable name that some given component needs from its container, but the
     * container's variable list lacks, to the full names of the components that need it. For
     * example, a container that declares "host", with A needing "host" and "port" and B needing
     * "port", gives {port: [A, B]} and one prompt "".
     */
    public static HashMap extractVariables ( ComponentDescriptor inCD, String [] resourceIDs,int [] slotIndices )
        throws RPCException, PersistenceManagerException
    {
        HashMap variableComponentMap = new LinkedHashMap();
        VarDescriptorList varList = inCD.getVarList();
        Iterator containedVars = varList.iterator (); //returns variable descriptors
        Vector containerVarsList = new Vector (); //contains variable names string fields
        // The shared list is emptied at the start, so after the call it holds exactly one prompt
        // per key of the returned map.
        mVariablePromptList.clear();

        // Collects the names the container already declares; these are never reported as missing.
        while (containedVars.hasNext ())
        {
            VarDescriptor var = (VarDescriptor) containedVars.next();
                  containerVarsList.addElement (var.getName());
        }

        for (int i=0; i< resourceIDs.length; i++)
        {
            //collect the container variables required by each component passed in
            ComponentID compID = new ComponentID(resourceIDs [i]);
            // Loaded only for the full name that is recorded against each missing variable.
            SummaryComponent c = compID.getByIDQuery().selectSummaryView();
            ResourceSelector rs = null;
            
            // A per-slot selector is used only when there is exactly one index per resource;
            // otherwise rs stays null for every resource.
            if (slotIndices != null && slotIndices.length == resourceIDs.length){
                rs = inCD.getResourceSelectors().getSelector(slotIndices [i]);
            }
            
            Iterator vars = ResourceSelector.getContainerVars(compID, rs).iterator ();
            while ( vars.hasNext () )
            {
                String varName = (String) vars.next();
                // Names the container declares are skipped.
                if ( !containerVarsList.contains (varName))
                {
                    List compList = (List) variableComponentMap.get (varName);
                    if (null == compList) {
                        compList = new ArrayList ();
                        // The container declares no prompt for a missing name; the variable gets
                        // an empty one when it is added.
                        mVariablePromptList.addElement ("");
                    }
                    // A component listed twice in resourceIDs is recorded twice for the same
                    // variable.
                    compList.add (c.getFullName());
                    variableComponentMap.put (varName, compList);
                }
            }
        }
        return variableComponentMap;
    }

    // map is built in loadVariables
    public void generateVariableTree()
    {
        // Builds one tree per missing variable. The root is a VariableNode holding the name and
        // its index i; its first child is the help text, followed by one node per requiring
        // component. That index matches the position handleRefreshDetails uses in the
        // variableValue CSV.
        int numVars = mVariableComponentMap.size();
        mVariableTrees = new UITree[numVars];
        Iterator vars = mVariableComponentMap.keySet().iterator();
        int i = 0;

        while ( vars.hasNext() )
        {
            String varName = (String) vars.next();
            // The cast holds because extractVariables stores an ArrayList as each value.
            ArrayList comps = (ArrayList) mVariableComponentMap.get ( varName );
            String[] compNames = (String[])comps.toArray( new String[0] );

            UITree tree = new UITree();
            VariableNode node = new VariableNode (varName, i);
            tree.setRoot(node);
            mVariableTrees[i] = tree;

            String helpText = ApplicationResources.getMessage(MSG_REQUIRING_COMPS);
            ComponentNameNode helpTextNode = new ComponentNameNode (helpText);
            node.addChild (helpTextNode);

            for (int j = 0; j < compNames.length; j++)
            {
                String compName = compNames[j];
                ComponentNameNode nameNode = new ComponentNameNode(compName);
                node.addChild (nameNode);
            }
            i++;
        }
    }

} // end class
