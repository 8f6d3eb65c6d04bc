/*
 * Checked user-database exception for a failed string hash; each constructor passes its message
 * key, optional cause and optional single argument straight to UserDBException.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

////////////////////////////////////////////////////////////////////////
// HashException
////////////////////////////////////////////////////////////////////////
/**
 * Encapsulates an error performing a string hash.<p>
 * <b>Parent Concern:</b>  {@link UserDBException}<br>
 * <b>Child Concern:</b>
 *
 */
public class HashException
    extends UserDBException
{
    /**
     * Protected no-argument constructor that lets subclasses build an instance without a message
     * key.
     */
    protected HashException() { }

    public HashException( String inMessageKey ) {
        super( inMessageKey );
    }

    public HashException(
        String     inMessageKey,
        Throwable inException)
    {
        super(
            inMessageKey,
            inException);
    }

    public HashException(
        String     inMessageKey,
        Throwable inException,
        Object     inArg)
    {
        super(
            inMessageKey,
            inException,
            inArg);
    }

}
