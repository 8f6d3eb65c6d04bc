/*
 * Keeps a synchronized map from a resource spec and key version to a mapped data version. Both set
 * and get build a VersionedSpec key, so lookups rely on its equals and hashCode.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.VersionNumber;

import java.util.Hashtable;

public class VersionMap implements RPCSerializable{

    private Hashtable mHashtable = new Hashtable();  // maps VersionedSpec to the mapped VersionNumber
    
    public synchronized void set(ResourceSpec  inKeyResourceSpec, 
                                 VersionNumber inKeyVersion, 
                                 VersionNumber inMappedDataVersion){
        if( inKeyVersion == null) throw new NullPointerException();
        
        if( inKeyResourceSpec == null) throw new NullPointerException();
        
        VersionedSpec theVersionedSpec = new VersionedSpec(inKeyResourceSpec,inKeyVersion);
        // A null mapped version deletes the entry instead of storing it, since Hashtable rejects
        // null values, so a later get returns null.
        if( inMappedDataVersion == null ) 
            mHashtable.remove(theVersionedSpec);
        else
            mHashtable.put(theVersionedSpec,inMappedDataVersion);
    }
    
    public synchronized VersionNumber get(ResourceSpec  inResourceSpec, 
                                          VersionNumber inVersionNumber){
        // A null spec or version here throws NullPointerException from the VersionedSpec
        // constructor rather than returning null.
        VersionedSpec theVersionedSpec = new VersionedSpec(inResourceSpec,inVersionNumber);
        return (VersionNumber)mHashtable.get(theVersionedSpec);
    }
}
