/*
 * Keeps one SingleHostRsrcDbase per HostID, creating and storing an empty one the first time a
 * host is requested.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

import java.util.HashMap;

//////////////////////
// MultiHostRsrcDbase
//////////////////////
class MultiHostRsrcDbase {
  ////////////
  // Fields
  ////////////
  private HashMap                       mHash = new HashMap();

  //////////////////////
  // Constructors
  //////////////////////
  MultiHostRsrcDbase() {
  }

  //////////////////////
  // Methods
  //////////////////////
  SingleHostRsrcDbase get(HostID inHostID) {
    SingleHostRsrcDbase theResult =
        (SingleHostRsrcDbase) mHash.get(inHostID);
    // get never returns null. An unknown host gets a new empty database, which later calls for the
    // same host reuse.
    if(theResult == null) {
      theResult = new SingleHostRsrcDbase();
      mHash.put(inHostID, theResult);
    }
    return theResult;
  }
}
