package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

////////////////////////////////////////////////////////////////////////
// InvalidChangeException
////////////////////////////////////////////////////////////////////////
/**
 * Exception class to be thrown when an invalid change is attempted to a
 * persistent objet (e.g. modifying the session variable, when the vars
 * have been changed during the session)
 *
 */
public class InvalidChangeException
    extends PersistenceManagerException
{
    /**
     * Private, so every instance carries a message key.
     */
    private InvalidChangeException() {
    }

    /**
     * The key is wrapped in a ROXMessage here because the parent constructor takes a message
     * object, unlike HashException.
     */
    public InvalidChangeException( String inMessageKey ) {
        super( new ROXMessage( inMessageKey ) );
    }

    public InvalidChangeException(
        String    inMessageKey,
        Throwable inException)
    {
        super(
            new ROXMessage( inMessageKey ),
            inException, 1 );
    }

}
