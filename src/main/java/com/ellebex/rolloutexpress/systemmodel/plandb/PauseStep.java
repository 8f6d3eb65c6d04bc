package com.ellebex.rolloutexpress.systemmodel.plandb;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * ExecStep that is used to tell the RL engine to sleep for a period of time.
 */
public class PauseStep extends ExecStep implements SimplePlanStep, ComponentStep {    
    
	private PauseStep()
	{
		// empty constructor
	}
	
    /** Element name for XML serialization.
     */    
    public static final String ELEMENT_NAME = "pause";
    
    protected int mDelaySecs;
    

    public PauseStep(Element inElement)
    {
        super(inElement);
        // A missing or non-numeric delaySecs attribute makes this throw NumberFormatException. No
        // range check is made, so zero and negative values are kept.
        setDelaySecs( inElement.getAttribute("delaySecs") );
    }
    
    public PauseStep(int inDelaySecs)
    {
        setDelaySecs(inDelaySecs);
    }
    
    /** 
     * Write the XML representation of this class into the calling XML element.
     */    
    protected void populateXML(XML outXML)
    {
        // Always written, even when zero, so the Element constructor reads back the same value;
        // for example, 30 becomes "30".
        outXML.addAttribute("delaySecs", "" + mDelaySecs);
    }
    
    
    public String getElementName() 
    {
        return ELEMENT_NAME;
    }    
    
    
    /****************************************************************************
     Getters & Setters                                                              
     ***************************************************************************/

    /** 
     * Gets the amount of time to wait.
     */    
    public int getDelaySecs() 
    {
        return mDelaySecs;
    }
    
    /**
     * Sets amount of time w/ an int in seconds.
     */
    public void setDelaySecs(int inValue)
    {
        mDelaySecs = inValue;
    }
    
    /**
     * Sets amount of time w/ a String in seconds.
     */    
    public void setDelaySecs(String inValue)
    	throws NumberFormatException
    {
        mDelaySecs = Integer.parseInt(inValue);
    }
    
    /**
     * Compares this ExecStep to another to see if they are equal.
     */
    public boolean equals(ExecStep inStep)
    {
        // This overloads Object.equals rather than overriding it, so it is chosen only when the
        // argument's static type is ExecStep. Two pauses are equal when their delays match, and
        // null fails the instanceof test.
        if (!(inStep instanceof PauseStep))
        {
            return false;
        }
        
        PauseStep pauseStep = (PauseStep) inStep;
        return pauseStep.getDelaySecs() == getDelaySecs();
    }
    
    public int getStepType()
    {
        return PAUSE_STEP;
    }    
    
    
}
