/*
 * Pairs a resource spec with a version number so the pair can act as a hash key; two keys are
 * equal only when both parts are equal.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.VersionNumber;

/**
 * Key pairing a resource spec with a version number.
 **/
public class VersionedSpec implements RPCSerializable
{
    private ResourceSpec    mResourceSpec;      // spec of the resource
    private VersionNumber   mVersionNumber;     // version of the resource

    VersionedSpec() {}
    
    public VersionedSpec(ResourceSpec  inResourceSpec, 
                         VersionNumber inVersionNumber)
    {
        // Rejecting nulls here lets equals and hashCode call methods on both fields without null
        // checks.
        if (inResourceSpec == null || inVersionNumber == null)
    	    throw new NullPointerException();

        mResourceSpec = inResourceSpec;
        mVersionNumber = inVersionNumber;
    }
    
    public boolean equals(Object inOther)
    {
        if (inOther == null || ! (inOther instanceof VersionedSpec))
    	   return false;
    
        VersionedSpec theOther = (VersionedSpec) inOther;
    
        return (theOther.mResourceSpec.equals(mResourceSpec) &&
                theOther.mVersionNumber.equals(mVersionNumber));
    }
    
    public int hashCode()
    {
    	// Summing both hashes gives equal pairs equal codes, matching equals, which compares both
    	// parts.
    	return mResourceSpec.hashCode() + mVersionNumber.hashCode();
    }

}
