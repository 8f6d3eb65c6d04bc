/*
 * Presents a summary of a host by wrapping a HostImpl and forwarding each identity and summary
 * accessor to it. Values are read from the wrapped host on every call, not stored here. There are
 * no public setters, so only package code can create a summary or swap the wrapped host. The
 * private no-arg constructor leaves the host null, and any accessor called in that state throws
 * NullPointerException.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;

import java.util.Date;

public class SummaryHost implements StandardObject, RPCSerializable, UsingObject, HasObjectID {
   /**
    * This is the only state; every public method reads through it.
    */
   private HostImpl          mHost;
   
   ///// CONSTRUCTORS /////
   private SummaryHost() {
   }

   SummaryHost(HostImpl host) {
      setHost(host);
   }

   HostImpl getHost() {
      return mHost;
   }
  
   /**
    * Replacing the host changes what every later accessor call returns, since nothing is cached.
    */
   void setHost(HostImpl host) {
      mHost = host;
   }
   
   
   ///////////////////////////////////////////////////////////////////////////
   ////
   ////                  StandardObject Methods
   ////
   ///////////////////////////////////////////////////////////////////////////

   /** @return the object ID for this host. */
   public ObjectID getObjectID() {
      // Returns the same HostID as getID, typed as the general ObjectID.
      return getID();
   }
   
   // javadoc inherited
   public HostID getID() {
      return getHost().getID();
   }

   // javadoc inherited
   public Visibility getVisibility() {
      return getHost().getVisibility();
   }
   
   // javadoc inherited
   public String getName() {
      return getHost().getName();
   }

   // javadoc inherited
   public String getDescription() {
      return getHost().getDescription();
   }

   // javadoc inherited
   public int getUpdateCount() {
      return getHost().getUpdateCount();
   }


   ///////////////////////////////////////////////////////////////////////////
   ////
   ////                  Summary Accessor Methods
   ////
   ///////////////////////////////////////////////////////////////////////////

   // javadoc inherited
   public HostTypeID getHostTypeID() {
      return getHost().getHostTypeID();
   }

   // javadoc inherited
   public HostID getParentHostID() {
      return getHost().getParentHostID();
   }

   // javadoc inherited
   public MachineInfo getMachineInfo() {
      return getHost().getMachineInfo();
   }

   // javadoc inherited
   public Date getMachineInfoTimestamp() {
      return getHost().getMachineInfoTimestamp();
   }

   // javadoc inherited
   public boolean isPrepared()
         throws RPCException, PersistenceManagerException {
      // True only when machine info is present and the ID reports the host as prepared. The &&
      // short-circuits, so when machine info is null the ID check, which can throw the declared
      // exceptions, is skipped.
      return (getMachineInfo() != null && getID().isPrepared());
   }

   // javadoc inherited
   public boolean isVirtual() {
      return getHost().isVirtual();
   }

   // javadoc inherited
   public InstalledComponentID getInstalledComponentID() {
      return getHost().getInstalledComponentID();
   }
}
