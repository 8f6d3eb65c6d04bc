package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginMember;

/**
 * Read-only view of a HostTypeImpl. Every accessor reads from the wrapped type on each call, so
 * the values it reports follow that type.
 */
public class SummaryHostType implements StandardObject, RPCSerializable, 
                                        HasObjectID, PluginMember {
   /**
    * Must be set before any accessor is used; the no-arg constructor leaves it null.
    */
   private HostTypeImpl mHostType;
   
   ///// CONSTRUCTORS /////
   SummaryHostType() {
   }

   SummaryHostType(HostTypeImpl set) {
      setHostType(set);
   }

   HostTypeImpl getHostType() {
      return mHostType ;
   }
  
   /**
    * Package-private, so only code in this package can replace the type this view reports on.
    */
   void setHostType(HostTypeImpl hostType) {
      mHostType = hostType;
   }


   ///////////////////////////////////////////////////////////////////////////
   ////                                                                   ////
   ////                   StandardObject Methods                          ////
   ////                                                                   ////
   ///////////////////////////////////////////////////////////////////////////
   
   /** 
    * Returns the object ID for this object. 
    * @return the object ID for this object.
    */
   public ObjectID getObjectID() {
      // Returns the same value as getID, typed as the generic ObjectID.
      return getID();
   }
   
   /**
    * Get the ID for this host type.
    * @return the ID for this host type.
    * @see StandardObject#getID
    */
   public HostTypeID getID() {
      return getHostType().getID();
   }

   /**
    * Get the visibility for this host type.
    * @return the visibility for this host type.
    * @see StandardObject#getVisibility
    */
   public Visibility getVisibility() {
      return getHostType().getVisibility();
   }
   
   /**
    * Get the name for this host type.
    * @return the name for this host type.
    * @see StandardObject#getName
    */
   public String getName() {
      return getHostType().getName();
   }

   /** 
    * Returns the simple name of this host type. 
    * @return the simple name of this host type.
    */
   public String getSimpleName() {
      return getHostType().getSimpleName();
   }

   /**
    * Get the description for this host type.
    * @return the description for this host type.
    * @see StandardObject#getDescription
    */
   public String getDescription() {
      return getHostType().getDescription();
   }

   /**
    * Returns the number of times this object has been updated.
    * @return the number of times this object has been updated.
    * @see StandardObject#getUpdateCount
    */
   public int getUpdateCount() {
      return getHostType().getUpdateCount();
   }
   
   /**
    * Plugin membership is taken directly from the wrapped type.
    */
   public PluginID getPluginID() {
      return getHostType().getPluginID();
   }
}
