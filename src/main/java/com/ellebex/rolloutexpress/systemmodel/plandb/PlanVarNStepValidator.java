/*
 * Checks a plan's variables and steps with the StepValidator walk, while component and token
 * visitors share the same visitor impl so the walk can pass through those nodes too.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.TokenVisitor;
import com.ellebex.rolloutexpress.systemmodel.ObjectVisitorImpl;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CompDBVisitor;

/**
 * Validates the variables and steps within a plan.
 */
class PlanVarNStepValidator extends StepValidator {

    //
    // Constructors
    //

    PlanVarNStepValidator(Caller caller) {
        super(new ObjectVisitorImpl());
        new CompDBVisitor(getVisitor());
        new TokenVisitor(getVisitor(), true, caller);
    }

    //
    // Helper methods
    //

    PlanDBException mapException(Exception ex) {
        // Plan errors pass through unchanged, config-generation errors are wrapped through
        // configValidationError, and any other exception is thrown unchecked, so this method never
        // returns for those.
        if (ex instanceof PlanDBException) {
            return (PlanDBException)ex;
        } else if (ex instanceof ConfigGenException) {
            return PlanDBException.configValidationError((ConfigGenException)ex);
        } else {
            throw new RuntimeException(ex);
        }
    }
}
