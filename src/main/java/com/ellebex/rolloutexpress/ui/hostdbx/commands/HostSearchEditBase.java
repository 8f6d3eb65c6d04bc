package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppTypeCriteria;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AttributeCriteriaList;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchCriteria;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.PhysicalCriteria;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

/**
 * Base class for Add and Update
 */
public abstract class HostSearchEditBase extends SessionBase {
    /**
     * A null property means "leave the HostSearch value unchanged" in setHostSearch, so one base
     * serves both creating and updating.
     */
    private String               mName;
    private String               mDescription;
    private AttributeCriteriaList       mAttrList;
    private AppTypeCriteria             mAppTypes;
    private PhysicalCriteria     mPhysicalCriteria;
    /**
     * Boolean rather than boolean, so an unset flag (null) is distinguishable from false.
     */
    private Boolean              mIsHidden;

    /**
     * Update the Name for a HostSearch.
     *
     * @param  name Name
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Return the Name.
     *
     * @return  name
     */
    public String getName() {
        return mName;
    }

    /**
     * Update the Description for the HostSearch.
     *
     * @param  description Description
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Return the Description.
     *
     * @return  description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Update the atribute criteria list for a HostSearch.
     *
     * @param  attrList Attribute criteria list
     */
    public void setAttrList(AttributeCriteriaList attrList) { 
        mAttrList = attrList;
    }
        
    /**
     * Return the attribute criteria list.
     *
     * @return  result
     */
    public AttributeCriteriaList getAttrList() { 
        return mAttrList;
    }

    /**
     * Update the app type criteria for a HostSearch.
     *
     * @param  appTypes mobile app types
     */
    public void setAppTypes(AppTypeCriteria appTypes) {
        mAppTypes = appTypes;
    }
        
    /**
     * Return the app type criteria
     * @return app type critera
     */
    public AppTypeCriteria getAppTypes() {
        return mAppTypes;
    }

    /**
     *  Set the PhysicalCriteria.
     *  @param criteria PhysicalCriteria
     */
    public void setPhysicalCriteria(PhysicalCriteria criteria) {
        mPhysicalCriteria = criteria;
    }

    /**
     *  Get the PhysicalCriteria.
     *  @return   criteria
     */
    public PhysicalCriteria getPhysicalCriteria() {
        return mPhysicalCriteria;
    }

    /**
     * Update the IsHidden flag for a HostSearch.
     *
     * @param  isHidden hidden flag
     */
    public void setIsHidden(Boolean isHidden) {
        mIsHidden = isHidden;
    }

    /**
     * Return the IsHidden flag.
     *
     * @return  isHidden
     */
    public Boolean getIsHidden() {
        return mIsHidden;
    }

    /**
     * Sets as many attributes of a HostSearch as possible based upon the
     * command properties
     *
     * @param h A HostSearch
     */
    protected void setHostSearch(HostSearch h) {
        // Each property is applied only when non-null, so only the values given are written.
        if (getName() != null) {
            h.setSimpleName(getName());
        }
        if (getDescription() != null) {
            h.setDescription(getDescription());
        }
        if (getIsHidden() != null) {
            // true maps to HIDDEN, false to VISIBLE.
            h.setVisibility(getIsHidden().booleanValue()
                            ? Visibility.HIDDEN : Visibility.VISIBLE);
        }
        // The existing criteria are edited in place, so criteria not given here keep their current
        // values.
        HostSearchCriteria c = h.getCriteria();
        if (getAttrList() != null) {
            c.setAttributeCriteriaList(getAttrList());
        }
        if (getAppTypes() != null) {
            c.setAppTypeCriteria(getAppTypes());
        }

        if (getPhysicalCriteria() != null) {
            c.setPhysicalCriteria(getPhysicalCriteria());                
        }

        // The edited criteria are set back explicitly, so the change reaches h whether or not
        // getCriteria returns its own instance.
        h.setCriteria(c);
    }
}
