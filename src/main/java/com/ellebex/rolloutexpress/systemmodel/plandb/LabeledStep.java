package com.ellebex.rolloutexpress.systemmodel.plandb;

/**
 * Certain ExecStep(s) implement this interface to expose labels.
 *
 */
public interface LabeledStep {

    /**
     * Returns the label of the step that implements this interface.
     */
    public String getLabel ();
}
