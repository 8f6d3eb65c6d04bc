package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;

/**
 * This represents the basic attributes required to describe a
 * DifferenceJob.  It can be used with ID/Value maps.
 *
 */
public interface DifferenceJobInterface {

    /**
     * Gets the id of the difference job represented by this bean.
     *
     * @return the difference job id.
     */
    public DifferenceJobID getDifferenceJobID();


    /**
     * Gets the id of the difference settings represented by this bean.
    *
    * @return the difference settings id.
    */
    public DifferenceSettingsID getDifferenceSettingsID();


    /**
     * Gets the difference settings represented by this bean.
     *
     * @return the difference settings.
     */
    public DifferenceSettings getDifferenceSettings();

}
