package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;

import java.util.HashMap;

//hold the resource reference counts for a single host
class SingleHostRsrcDbase {

    /**
     * Every stored count is at least 1. An entry is removed instead of reaching zero, so a missing
     * key means a use count of 0.
     */
    private HashMap         mHash  = new HashMap();      //maps from ResourceID to an Integer counting the number of references 

//---------------------------------------------------------------------------------------------------------------------
//
//  instance methods
//

    //add one to this resource's count
    void add(ResourceID inResourceID){
        Integer theCount = (Integer)mHash.get(inResourceID);

        if( theCount == null )
            theCount = new Integer(1);
        else
            theCount = new Integer( theCount.intValue() + 1 );
    
        mHash.put(inResourceID,theCount);
    }

    //remove one from this resources count
    void rmv(ResourceID inResourceID)
    throws ResourceException{
        Integer theCount = (Integer)mHash.get(inResourceID);
        
        // Removing an ID that has no count throws instead of going negative.
        if( theCount == null )
            throw new ResourceException("rsrc.msg0444");

        // A count of 1 removes the key, keeping the no-zero rule.
        if( theCount.intValue() == 1 )
            mHash.remove(inResourceID);
        else
            mHash.put(inResourceID,new Integer( theCount.intValue() - 1 ));
    }

    //return the reference count for this resource
    int getUseCount(ResourceID inResourceID){
        Integer theCount = (Integer)mHash.get(inResourceID);
        if( theCount == null )
            return 0;
        else
            return theCount;
    }

    
}
