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
     * @param inPseudorandomName Ignored.
     * @param inCleartext The string to return.
     * @return <code>inCleartext</code>
     * @see StringHasher#hash
     */
    public HashedString hash(
        String inPseudorandomName,
        String inCleartext)
    {
        // Returns the input unchanged and ignores inPseudorandomName. A null input becomes ""
        // through HashedString.
        return new HashedString(inCleartext);
    }

}
