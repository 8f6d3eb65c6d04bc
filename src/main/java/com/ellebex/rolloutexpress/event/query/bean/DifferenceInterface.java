package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.difference.Difference;
import com.ellebex.rolloutexpress.difference.DifferenceID;

/**
 * This interface represents the basic attributes required to describe a
 * Difference.  
 *
 *
 */
public interface DifferenceInterface {

    /**
     * Gets the id of the difference represented by this this object.
     *
     * @return the difference id.
     */
     public DifferenceID getDifferenceID();

     /**
     * Sets the id of the difference represented by this object.
     *
     * @param inDifferenceID the difference id.
     */
    public void         setDifferenceID(DifferenceID inDifferenceID);


    /**
     * Gets a reference to the difference object.
     *
     * @return the difference object.
     */
    public Difference getDifference();


    /**
     * Get the path of the difference file.
     *
     * @return the path of the difference file.
     */
    public String getDifferencePath();


    /**
     * sets the path of the difference file.
     * @param inPath the name of the file.
     */
    public void setDifferencePath(String inPath);


    /**
     * Gets the difference type.
     *
     * @return the difference type.
     *
     */
    public int getDifferenceType();


    /**
     * Sets the difference type.
     *
     * @param inDifferenceType the type of the difference.
     */
    public void setDifferenceType(int inDifferenceType);

}
