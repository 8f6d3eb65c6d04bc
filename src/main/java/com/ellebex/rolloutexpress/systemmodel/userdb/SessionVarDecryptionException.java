package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * This <code>Exception</code> is thrown from the Session Variable system 
 * in order to indicate to a caller that session variables could not be successfully
 * decrypted.  This normally indicates that the password used to decrypt session
 * variables is incorrect.
 */

public class SessionVarDecryptionException

    extends UserDBException
{

    SessionVarDecryptionException(Throwable inException)
    {
        // Same message key as the no-argument constructor, but this one keeps the underlying
        // cause.
        super( new ROXMessage("userdb.SESSION_VAR_DECRYPT_FAIL"),
               inException, 0 );
    }
    
    SessionVarDecryptionException()
    {
        super( "userdb.SESSION_VAR_DECRYPT_FAIL" );
    }

} // SessionVarDecryptionException
