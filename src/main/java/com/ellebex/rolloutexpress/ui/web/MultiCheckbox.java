package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.util.string.StringUtil;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Bean to manage a set of checkboxes that are related to one another.
 */
public class MultiCheckbox extends ServletBean {

    /**
     * Suffix we append on to the name of the checkbox group when
     * conveying the number of checkboxes in the group across
     * the form.
     */
     public static final String SIZE_SUFFIX = "_size";

    private String   mName = null;
    private String[] mValues = null;
    private boolean[] mCheckeds = null;
    private int mSize = 0;

    /**
     * Constructor used when creating the MultiCheckbox from the HTML form.
     *
     *
     * When creating from an HTML form, the paremeter for the group size is
     * conveyed via the name + the SIZE_SUFFIX, and then the values to which
     * the checkboxes are set are conveyed via the name + the index within
     * the group for that checkbox.
     *
     * These must be separate parameters because when a form packages up a
     * normal checkbox group, it skips sending a value specifier for any
     * checkbox that is unchecked.  So if you try to determine the group
     * size from the number of checked boxes in the group, it does not
     * work.
     *
     * @param name    the name of the checkbox group
     * @param request the request object where the checkbox group and checkbox
     * values are found
     */
    public MultiCheckbox(String name, HttpServletRequest request) {
        String sizeString = request.getParameter(name + SIZE_SUFFIX);
        mName = name;
        if (sizeString == null) {
            mSize = 0;
        } else {
            mSize = Integer.parseInt(sizeString);
        }
        mValues = new String[mSize];
        mCheckeds = new boolean[mSize];

        /*
         * For each checkbox, determine it's name by appending it's index to
         * the name of the group.  Remember the value of the checkbox, and
         * if it's null, then the checkbox is unchecked, else it is checked.
         */
        for(int i=0; i<mSize; i++) {
            String s = request.getParameter(name + i);
            mValues[i]  = s;
            mCheckeds[i] = (s!=null);
        }
    }

    /**
     * Construct a multi-checkbox with the given values where all
     * checkboxes are unchecked
     * @param name the name of the checkbox group
     * @param values the values of the checkboxes
     */
    public MultiCheckbox(String name, String values[]) {
        mName = name;
        mSize = values.length;
        mValues = values;
        mCheckeds = new boolean[values.length];        
        
        for(int i=0;i<values.length;i++) {
            mCheckeds[i] = false;
        }
    }
    public  String getName() { return mName; }
    public  int    getSize() { return mSize; }

    public String getValue(int i) {
        if ((i<0)||(i>=mValues.length)) {
            return "";
        }

        return mValues[i];
    }
    
    public boolean getChecked(int i) {
        if ((i<0)||(i>=mCheckeds.length)) {
            return false;
        }
        
        return mCheckeds[i];
    }
    
    /**
     *
     * Returns the list of values used to construct this MultiCheckbox.
     *
     * @return the values
     */
    public String[] getValues() {
        return mValues;
    }

    
    /**
     * Retrieves the values of any checked boxes within this group.
     *
     * @return A string array containing the values of the checked boxes. The
     * array will have 0 elements if no boxes were checked.
     */
    public String[] getSelected() {
        Vector v = new Vector();

        for (int i=0; i<mCheckeds.length; i++) {
            if (mCheckeds[i]) {
                v.add(mValues[i]);
            }
        }

        return (String[])v.toArray(new String[0]);
    }


    /**
     * Loads the state of the "checked" boxes from another MultiCheckbox.
     *
     * This method will copy the state of the checkboxes within the other
     * MultiCheckbox into this one, even if the other MultiCheckbox does not
     * represent the same set of checkboxes as this one.  That is, every
     * checkbox whose value equals the value of a checked box in the other
     * object will be checked.  All other checkboxes will be set to unchecked.
     *
     * @param mc1 the MultiCheckbox to use as a source for the new
     *            "checked" state
     */
    public void setSelected(MultiCheckbox mc1) {
        // Set all checkboxes to be unchecked.
        mCheckeds = new boolean[mCheckeds.length];

        String[] mc1Values = mc1.mValues;

        for (int mc2index=0; mc2index<mc1Values.length; mc2index++) {
            if (mc1.getChecked(mc2index)) {
                for (int mc1FindIndex=0; mc1FindIndex<mValues.length;
                     mc1FindIndex++) {
                    if (mValues[mc1FindIndex] != null
                        && mValues[mc1FindIndex].equals(mc1Values[mc2index])) {
                        mCheckeds[mc1FindIndex] = true;
                    }
                }
            }
        }
    }


    /**
     * Loads the state of the "checked" boxes from a comma separated list of
     * subscripts.
     *
     * @param list a string containing the comma-separated subscripts of the
     *             checked boxes within the MultiCheckbox
     */
    public void setSelected(String list) {
        if (list == null) {
            return;
        }

        // Set all checkboxes to be unchecked.
        mCheckeds = new boolean[mCheckeds.length];
        
        String[]    subscripts = StringUtil.split(list, ",", "");

        for (int i=0; i<subscripts.length; i++) {
            int sub = Integer.parseInt(subscripts[i]);
            if ((sub < 0) || (sub >= mCheckeds.length)) {
                // bogus index, do not include it in the list.
                continue;
            } else {
                mCheckeds[sub] = true;
            }
        }
    }

    
    /**
     * Loads the state of the "checked" boxes from a vector of booleans.
     * 
     * This method will set the booleans without checking the length of the
     * vector.  If the vector is the wrong size or contains bogus data, then
     * the result of calling the other getXXX methods is undefined.  User
     * beware.
     * 
     * 
     * @param vec a boolean[] containing a value for each checked box within 
     *             the MultiCheckbox
     */
    public void setSelected(boolean[] vec) {
        mCheckeds = vec;
    }
    
    /**
     * Sets all the values in this bean to be checked.
     */
    public void setSelectedAll() {
        mCheckeds = new boolean[mCheckeds.length];
        
        for (int i=0; i<mCheckeds.length; i++) {
            mCheckeds[i] = true;
        }
    }
}
