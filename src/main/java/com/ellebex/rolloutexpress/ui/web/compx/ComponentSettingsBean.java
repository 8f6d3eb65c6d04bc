package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CallSpec;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettingsID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Modifier;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiComponentVariableSettingsQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentVariableSettingsQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VarDecl;
import com.ellebex.rolloutexpress.ui.componentdb.converters.ComponentVariableSettingsMap;
import com.ellebex.rolloutexpress.ui.componentdb.converters.String2ComponentVariableSettingsMap;
import com.ellebex.util.ArrayEdit;
import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.string.StringUtil;
import com.ellebex.util.unicode.UnicodeFileReader;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

/**
 * Session level bean for the View Settings page.  Brings together the 
 * services of all View Settings servlets.
 *
 */
public class ComponentSettingsBean {
    
    /**
     * Upon request from the View Component page, we are either getting 
     * information to view settings or import vars.  This is used to different
     * page generation.
     */
    private String mMode = "";
    
    /**
     * Identifies which set of variables we are actively viewing
     */
    private String mSelectID = "";
    
    /**
     * The updatecount of the current set
     */
    private int mUpdateCount = -1;
    
    /**
     * Determines if the page should have the rename fields displayed for 
     * editing or plain for viewing
     */
    private boolean mIsEditing = false;
    
    /**
     * Determines if this is being viewed in a popup
     */
    private boolean mIsPopup = false;
    
    /**
     * When deleting, this gets set to the value which not selecting anything
     * returns
     */
    public static final String NO_SELECT_SET = "";
    
    /**
     * The names of all the variables for a component 
     */
    private String [] mVariableNames = {};
    
    /**
     * The descriptions for all the variables for the component (if there are
     * no descriptions, blank is returned).
     */
    private String [] mVariablePrompts = {};
    
    /**
     * The default values for all the variables for the component (if there
     * are no default values, blank is returned).
     */
    private String [] mDefaultValues = {};
    
    /**
     * Holds a flag for each variable, which is true if the variable is non-
     * editable
     */
    private boolean [] mIsReadOnlyVariables = {};
    
    
    /**
     * The list of the variable setting name
     */  
    private String [] mVariableSetNames = {};
    
    /**
     * The list of the database IDs of the settings
     */  
    private String [] mVariableSetIDs = {};
    
    
    /**
     * Holds the values necessary to display a variable setting, its description
     * and the identification of which ones are overrides
     */
    private String [] mSelectedVariableSetValues = {};
    /**
     * Parallel to mSelectedVariableSetValues: true where the selected set overrides the default.
     */
    private boolean [] mSelectedVariableSetHighlights = {};
    
    /**
     * The list of the actual component variable settings objects
     */
    private ComponentVariableSettings [] mSettings = null;
    
    /**
     * Just the component the variables belong to
     */
    private Component mComponent = null;
    
    ///////////////////////////////////////////////////////////////////////////
    
    public ComponentSettingsBean() {
        
    }

    public String getMode() {
        return mMode;
    }

    public String getSelectID() {
        return mSelectID;
    }
    
    public int getUpdateCount() {
        return mUpdateCount;
    }

    public boolean getIsEditing() {
        return mIsEditing;
    }

    public String [] getVariableNames() {
        return mVariableNames;
    }
    
    public String [] getVariablePrompts() {
        return mVariablePrompts;
    }

    public String [] getDefaultValues() {
        return mDefaultValues;
    }
    
    public boolean [] getIsReadOnlyVariables() {
        return mIsReadOnlyVariables;
    }
    
    public String [] getVariableSetNames() {
        return mVariableSetNames;
    }
    
    public String [] getVariableSetIDs() {
        return mVariableSetIDs;
    }
    
    
    public String getIsPopup() {
        return (mIsPopup) ? "true" : "false";
    }
    
    public String [] getSelectedVariableSetValues() {
        return mSelectedVariableSetValues;
    }
    
    public boolean [] getSelectedVariableSetHighlights() {
        return mSelectedVariableSetHighlights;
    }

    /**
     * Finds the current setting ID within the id array
     * @return the current setting ID within the id array, or -1 if not found
     */
    public int getSelectIDIndex() {
        // Unsaved sets carry an empty ID, so an empty selection resolves to the first unsaved set.
        for (int i = 0; i < mVariableSetIDs.length; i++) {
            if (mVariableSetIDs[i].equals(mSelectID)) {
                return i;
            }
        }
        return -1;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    
    public void setMode(String mode) {
        mMode = mode;
    }
    
    public void setSelectID(String selectID) {
        // The values are regenerated only when the ID changes. An ID matching no loaded set still
        // becomes the selection but leaves the displayed values unchanged.
        if(!mSelectID.equals(selectID)) {
            regenerateSelectedValueOutputArrays(getSettingsIndexFromID(selectID));
            mSelectID = selectID;
        }
    }
    
    public void setIsEditing(boolean isEditing) {
        mIsEditing = isEditing;
    }
    
    public void setIsPopup(String value) {
        // Only the exact string "true" turns popup mode on; null or anything else turns it off.
        if(value != null && value.equals("true")) {
            mIsPopup = true;
        } else {
            mIsPopup = false;
        }
    }

    public void setSelectForName(String name) {
        for (int i = 0; i < mVariableSetNames.length; i++) {
            // The first set with this name wins. New sets all start with an empty name.
            if(mVariableSetNames[i].equals(name)) {
                setSelectID(mVariableSetIDs[i]);
                break;
            }
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Loads up the variable settings to use for the GUI rendering on the page.
     * There is a one to one correspondence between position in the array
     * and the position of the item in the concatenated array
     * @param compID the component ID we will display 
     * @throws EllebexException 
     */
    public void loadSettings(String compID)
    throws EllebexException {
        ComponentID cid = new ComponentID(compID);
        SingleComponentQuery scq = cid.getByIDQuery();
        // The component must be loaded before the output arrays are built, since they take the
        // variable list from it.
        mComponent = scq.select();
        
        MultiComponentVariableSettingsQuery mcvsq = 
            cid.getVariableSettingsQuery();
        mSettings = mcvsq.select();

        generateOutputArrays();
    }

    /**
     * Adds an entirely new set meaning all fields are reset to blank values or
     * blank strings
     * @throws EllebexException 
     */
    public void addNewSetting()
    throws EllebexException {
        // The new set has no ID until it is saved, so it is addressed by the empty string and is
        // shown at index 0.
        ComponentVariableSettings cvs = new ComponentVariableSettings(
            mComponent.getID());
        cvs.setName("");
        insertNewCVS(cvs);
        generateOutputArrays();
    }

    /**
     * Adds a new setting using the supplied one as the basis
     * @param selectID the id of the setting to copy
     * @throws EllebexException 
     */
    public void addNewSettingCopy(String selectID)
    throws EllebexException {
        // selectID must name a loaded set.
        int settingsIndex = getSettingsIndexFromID(selectID);
        ComponentVariableSettings cvs = mSettings[settingsIndex];
        ComponentVariableSettings newCvs = new ComponentVariableSettings(
            mComponent.getID());
        newCvs.setName("");
        // Only variables the source set overrides are copied; the rest keep following the
        // component defaults.
        for (int i = 0; i < mVariableNames.length; i++) {
            if (cvs.containsOverrideVarValue(mVariableNames[i])) {
                newCvs.setOverrideVarValue(mVariableNames[i], 
                    cvs.getVarValue(mVariableNames[i]));
            }
        }
        insertNewCVS(newCvs);
        generateOutputArrays();
    }

    public void updateVarSetting(String editID, String name, String [] values) {
        int settingsIndex = getSettingsIndexFromID(editID);
        ComponentVariableSettings cvs = mSettings[settingsIndex];
        cvs.setName(name);
        // values is matched to mVariableNames by position and needs at least as many entries. A
        // null entry drops the override so the default shows again. Changes stay in memory until
        // saveVarSetting.
        for (int i = 0; i < mVariableNames.length; i++) {
            //Sync our variable values to the new settings values
            if (values[i] != null) {
                cvs.setOverrideVarValue(mVariableNames[i], values[i]);
            } else {
                cvs.removeOverrideVarValue(mVariableNames[i]);
            }
        }
        // This also writes the new name into the name list.
        regenerateSelectedValueOutputArrays(settingsIndex);
    }

    /**
     * Saves the variables to the database and now ends editing
     * @param editID the ID of the set we are saving
     * @param updateCount
     * @throws EllebexException 
     */
    public void saveVarSetting(String editID, String updateCount)
    throws EllebexException {
        int settingsIndex = getSettingsIndexFromID(editID);
        ComponentVariableSettings cvs = mSettings[settingsIndex];
        // updateCount must be a decimal integer string; anything else throws NumberFormatException
        // before the save.
        cvs.setUpdateCount(new Integer(updateCount));
        cvs.save();
        //The only thing that could be changed here is the name
        generateNameOutputArrays();
    }

    /**
     * Discards unsaved changes to the set, reloading a saved set from the
     * database and dropping a set that was never saved
     * @param editID the id of the set
     * @throws EllebexException 
     */
    public void cancelSettingChanges(String editID) throws EllebexException {
        int settingsIndex = getSettingsIndexFromID(editID);
        ComponentVariableSettings cvs = mSettings[settingsIndex];
        // A saved set is replaced by a fresh copy from the database. A set that was never saved
        // has nothing to reload, so it is dropped and the display moves to the first set.
        if (cvs.getID() != null) {
            ComponentVariableSettingsID cvsID = cvs.getID();
            SingleComponentVariableSettingsQuery scvsq = cvsID.getByIDQuery();
            mSettings[settingsIndex] = scvsq.select();
            regenerateSelectedValueOutputArrays(settingsIndex);
        } else {
            removeCVS(settingsIndex);
            generateOutputArrays();
        }
    }
    
    /**
     * Removes the named set
     * @param editID the id of the set to remove
     * @throws EllebexException 
     */
    public void deleteVarSetting(String editID) throws EllebexException {
        int settingsIndex = getSettingsIndexFromID(editID);
        // An ID that is not among the loaded sets is deleted in the database directly, and the
        // local lists are left as they are.
        if (settingsIndex == -1) {
            ComponentVariableSettingsID cvsID = new ComponentVariableSettingsID(
                editID);
            cvsID.delete();;
            return;
        }
        ComponentVariableSettings cvs = mSettings[settingsIndex];
        // A set that was never saved exists only in memory and is just removed from the list.
        if (cvs.getID() != null) {
            cvs.getID().delete();
        }
        removeCVS(settingsIndex);
        generateOutputArrays();
    }

    /**
     * Checks for the existance of an entry in the database with this id
     * @param editID the id of the set to remove
     * @throws EllebexException 
     */
    public void checkDeleteExistence(String editID) throws EllebexException {
        int settingsIndex = getSettingsIndexFromID(editID);
        // Despite the name, an ID not among the loaded sets is deleted from the database here;
        // loaded sets are left alone.
        if (settingsIndex == -1) {
            ComponentVariableSettingsID cvsID = new ComponentVariableSettingsID(
                editID);
            cvsID.delete();;
        }

    }
    
    /**
     * Checks for the existance of an entry in the database with this id
     * @param editID the id of the set to check
     * @throws EllebexException 
     */
    public void checkEditExistence(String editID) throws EllebexException {
        int settingsIndex = getSettingsIndexFromID(editID);
        if (settingsIndex == -1) {
            ComponentVariableSettingsID cvsID = new ComponentVariableSettingsID(
                editID);
            // The selected set is discarded, so the query runs only for whatever exception it
            // raises.
            SingleComponentVariableSettingsQuery scvsq = 
                cvsID.getByIDQuery();
            scvsq.select();
        }
    }
    
    /**
     * Stores the update count for the settings in question
     * @param editID the id of the settings to get the update count for
     */
    public void saveUpdateCount(String editID) {
        int settingsIndex = getSettingsIndexFromID(editID);
        // An unknown ID leaves the previous count, initially -1, in place.
        if (settingsIndex != -1) {
            ComponentVariableSettings cvs = mSettings[settingsIndex];
            mUpdateCount = cvs.getUpdateCount();
        }
    }
    
    /**
     * Imports the settings from another component
     * @param importID the ID of the component to import the settings from
     * @return names of the settings that were imported
     * @throws EllebexException 
     */
    public String [] importSettings(String importID)
    throws EllebexException {
        ComponentID cid = mComponent.getID();
        String [] importedSettingNames = 
            cid.importVariableSettings(new ComponentID(importID));
        
        // Reloading from the database replaces mSettings, so any unsaved new set in memory is
        // dropped.
        MultiComponentVariableSettingsQuery mcvsq = 
            cid.getVariableSettingsQuery();
        mSettings = mcvsq.select();
        
        generateOutputArrays();
        
        return importedSettingNames;
    }
    
    /**
     * Imports the settings from an uploaded file
     * @param importFile the uploaded file to import
     * @return names of the settings that were imported
     * @throws EllebexException 
     */
    public String [] importSettings(File importFile)
    throws EllebexException {
        ComponentVariableSettingsMap varsetTable = null;
        try {
            UnicodeFileReader reader = null;
            try {
                // The file is read as UTF-8 and closed even when reading or converting fails; an
                // IOException is rethrown wrapped in EllebexException.
                reader = new UnicodeFileReader(importFile, "utf-8");
                StringWriter writer = new StringWriter();
                CopyUtil.copyText(reader, writer);
                varsetTable = String2ComponentVariableSettingsMap.convert(
                    writer.toString());
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (IOException ex) {
            throw new EllebexException(ex);
        }
        // When the converter yields no map, nothing is imported or reloaded and null is returned.
        if (varsetTable != null) {
            ComponentID cid = mComponent.getID();
            String [] importedSettingNames =
                cid.importVariableSettings(varsetTable);

            MultiComponentVariableSettingsQuery mcvsq = 
                cid.getVariableSettingsQuery();
            mSettings = mcvsq.select ();
            
            generateOutputArrays();
            
            return importedSettingNames;
        }
        return null;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Used as a cleanup method for when you are added an entirely new set
     * meaning the set should not be saved otherwise
     */
    public void removeUnsavedNewSet() {
        // Always removes index 0, where insertNewCVS places every new set; no output arrays are
        // rebuilt here.
        removeCVS(0);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Generates all the output arrays
     */
    private void generateOutputArrays() {
        // Only PUBLIC variables are listed, and every per-variable array below shares this order,
        // which the values passed to updateVarSetting must follow.
        VarDecl [] compVars = mComponent.getVarList(CallSpec.PUBLIC);

        int numVars = compVars.length;

        mVariableNames = new String [numVars];
        mVariablePrompts = new String [numVars];
        mDefaultValues = new String [numVars];
        mIsReadOnlyVariables = new boolean [numVars];
        
        for (int i = 0; i < numVars; i++) {
            mVariableNames[i] = compVars[i].getName();
            mVariablePrompts[i] = StringUtil.normalizeEmpty(
                compVars[i].getPrompt());
            mDefaultValues[i] = StringUtil.normalizeEmpty(
                compVars[i].getDefaultValue());
            mIsReadOnlyVariables[i] = false;
            // Variables declared FINAL are flagged read-only.
            if (compVars[i].getModifier().equals(Modifier.FINAL)) {
                mIsReadOnlyVariables[i] = true;
            }
        }
        
        // Order matters. The name arrays must match mSettings before the selected values are
        // regenerated, since that step writes into mVariableSetNames and reads the variable names
        // and defaults built above. The display always moves to the first set, but mSelectID is
        // not changed.
        generateNameOutputArrays();
        regenerateSelectedValueOutputArrays(0);
    }
    
    /**
     * Regenerates only the static output arrays for a change
     * @param index the index of the set to output to the client
     */
    private void regenerateSelectedValueOutputArrays(int index) {
        // An index of -1 from a failed lookup, or 0 when there are no sets, leaves the selected
        // values and highlights as they were.
        if (index < 0 || index >= mSettings.length) {
            return;
        }
            
        String [] values = new String[mVariableNames.length];
        boolean [] highlights = new boolean[mVariableNames.length];

        ComponentVariableSettings cvs = mSettings[index];
        // Refreshes only this set's entry in the name list, so mVariableSetNames must already be
        // as long as mSettings; its ID entry is left as it was.
        mVariableSetNames[index] = cvs.getName();
        
        // Overridden variables show the set's value and are highlighted, and the rest fall back to
        // the component default. With names [a, b], default b = x and an override a = 1, values
        // are [1, x] and highlights are [true, false].
        for (int j = 0; j < mVariableNames.length; j++) {
            if (cvs.containsOverrideVarValue(mVariableNames[j])) {
                values[j] = cvs.getVarValue(mVariableNames[j]);
                highlights[j] = true;
            } else {
                values[j] = mDefaultValues[j];
                highlights[j] = false;
            }
        }
        mSelectedVariableSetValues = values;
        mSelectedVariableSetHighlights = highlights;
    }

    /**
     * Regenerates the arrays of just the names and IDs of the sets
     */
    private void generateNameOutputArrays() {
        mVariableSetNames = new String[mSettings.length];
        mVariableSetIDs = new String[mSettings.length];
        
        for (int i = 0; i < mSettings.length; i++) {
            mVariableSetNames[i] = mSettings[i].getName();
            if (mSettings[i].getID() != null) {
                mVariableSetIDs[i] = mSettings[i].getID().toString();
            } else {
                mVariableSetIDs[i] = "";
            }
        }
    }
    
    /**
     * Inserts a new setting at the start of the list and keeps a one to one
     * correspondence between array positions in the name array and the setting
     * array, used when we add a new set
     * @param cvs the new setting to insert
     */
    private void insertNewCVS(ComponentVariableSettings cvs) {
        // Builds a new array with the new set at index 0 followed by the existing sets in order,
        // e.g. [A, B] becomes [N, A, B]. removeUnsavedNewSet and the index 0 selection in
        // generateOutputArrays both rely on the new set being first.
        ComponentVariableSettings [] newCvsArray = 
            new ComponentVariableSettings [0];
        newCvsArray = (ComponentVariableSettings [])
            ArrayEdit.add(newCvsArray, cvs);
        newCvsArray = (ComponentVariableSettings [])
            ArrayEdit.addMultiple(newCvsArray, mSettings);
        mSettings = newCvsArray;
    }
    
    /**
     * Removes the setting at the specified index keeps a one to one
     * correspondence between array positions in the name array and the setting
     * array, used when we cancel a new set
     * @param index the index to remove
     */
    private void removeCVS(int index) {
        mSettings = (ComponentVariableSettings [])
            ArrayEdit.removeElementAt(mSettings, index);
    }


    /**
     * Finds the appropiate index to use in the list of settings based on the
     * unique ID
     * @param cvsID the identifier from the CVSID table to find
     * @return the index into mSettings to correspond to the supplied cvs with
     *  this id, or -1 if not found
     */
    private int getSettingsIndexFromID(String cvsID) {
        for (int i = 0; i < mSettings.length; i++) {
            if ((mSettings[i].getID() != null && 
                    mSettings[i].getID().toString().equals(cvsID)) ||
                ((mSettings[i].getID() == null) && cvsID.equals(""))) {
                return i;
            }
        }
        return -1;
    }
}
