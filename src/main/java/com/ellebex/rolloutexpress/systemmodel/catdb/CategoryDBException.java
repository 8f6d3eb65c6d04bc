/*
 * Holds the exception type for the category package, built through static factories that pair a
 * message key with parameters in a ROXMessage. The package-private factories return the exception
 * rather than throw it, so callers write "throw CategoryDBException.x(...)". Each factory calls a
 * newValidationError overload. The overloads first turn their arguments into an Object array, then
 * the array overload builds the message with validation severity. newSystemError follows the same
 * path with SYSTEM_ERROR severity.
 */
package com.ellebex.rolloutexpress.systemmodel.catdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * Any errors from the CategoryDB are funneled through here.
 */
public class CategoryDBException
    extends PersistenceManagerException
    implements Messages
{
    protected CategoryDBException() {
        super();
    }
    
    protected CategoryDBException(ROXMessage rme)
        {
        super(rme);
    }

    protected CategoryDBException(Throwable rt)
        {
        super(rt);
    }

    protected CategoryDBException(ROXMessage rme, Throwable rt)
        {
        super(rme, rt, 1);
    }
    
    static CategoryDBException invalidCategoryName (String invalidValue) {
        // The rejected value becomes the single message parameter, wrapped in a one-element array
        // by the Object overload.
        return newValidationError("catdb.INVALID_CATEGORY_NAME", invalidValue);
    }
    
    static CategoryDBException invalidCategoryDescription (String invalidValue) {
        return newValidationError("catdb.INVALID_CATEGORY_DESC", invalidValue);
    }
    
    /**
     * Takes no parameters, so the message is built with an empty parameter array.
     */
    static CategoryDBException intermixedSystemCats ()
        {
        return newValidationError("catdb.UPDATE_MIXED_SYSTEM_CAT");
    }
            
    static CategoryDBException rootMustBeSystem ()
        {
        return newValidationError("catdb.UPDATE_SYSTEM_IN_NON_SYSTEM_TREE");
    }

    static CategoryDBException rootMustNotBeSystem ()
        {
        return newValidationError("catdb.UPDATE_NON_SYSTEM_IN_SYSTEM_TREE");
    }

    
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // UTILITIES
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    private static CategoryDBException newValidationError (String errorID) {
        // An empty array rather than null, so messages without placeholders still get a parameter
        // array.
        return newValidationError(errorID, new Object[] {});
    }

    private static CategoryDBException newSystemError (String errorID) {
        return newSystemError(errorID, new Object[] {});
    }

    private static CategoryDBException newValidationError (String errorID, Object param) {
        return newValidationError(errorID, new Object[] {param});
    }

    private static CategoryDBException newValidationError (String errorID, int param) {
        // The int is boxed because ROXMessage takes its parameters as an Object array.
        return newValidationError(errorID, new Object[] {new Integer(param)});
    }

    private static CategoryDBException newValidationError (String errorID, Object[] params) {
        // Every validation error is built with VALIDATION_ERROR. Add new validation factories
        // through this helper so they stay consistent.
        ROXMessage msg = new ROXMessage(errorID, params, ROXMessage.VALIDATION_ERROR);
        return new CategoryDBException(msg);
    }

    private static CategoryDBException newSystemError (String errorID, Object[] params) {
        ROXMessage msg = new ROXMessage(errorID, params, ROXMessage.SYSTEM_ERROR);
        return new CategoryDBException(msg);
    }

}
