package com.ellebex.rolloutexpress.systemmodel.plandb;

/**
 *  Indicates a step that can assign (return) a value during its
 *  execution.
 *
 **/
public interface AssigningStep {

    /**
     * Accessor pair for the name the step's value is assigned to.
     */
    public String getAssignTo();
    public void setAssignTo(String assignTo);

}
