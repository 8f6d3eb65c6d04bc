package com.ellebex.rolloutexpress.systemmodel.userdb;

////////////////////////////////////////////////////////////////////////
// IdentityStringHasher
////////////////////////////////////////////////////////////////////////
/**
 * Performs no hashing at all.
 * @see StringHasher
 *
 * <p><b>Parent Concern:</b>  {@link StringHasher}<br>
 * <b>Child Concern:</b>
 *
 */
public class IdentityStringHasher
    implements StringHasher
{

    /**
     * Does nothing.
     * @param inSalt Ignored.
     * @param inCleartext The string to return.
     * @return <code>inCleartext</code>
     * @see StringHasher#hash
     */
    public HashedString hash(
        String inSalt,
        String inCleartext)
    {
        // Returns the input unchanged and ignores inSalt. A null input becomes ""
        // through HashedString.
        return new HashedString(inCleartext);
    }

}
