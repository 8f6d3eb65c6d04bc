package com.ellebex.rolloutexpress.command.stickydata;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;

// QUALITY: javadoc
public class BagID extends ObjectID
{
   //////
   ////// INNER CLASSES
   //////

   /**
    * Manages creation of {@link BagID}s.
    */
   public static class BagIDFactory extends ObjectIDFactory
   {
      /**
       * Building a BagID here is what lets the cast in generateBagID succeed.
       */
      protected ObjectID newInstance(String inID) {
         return new BagID(inID);
      }
   }


   //////
   ////// CLASS DATA
   //////

   private static BagIDFactory ID_FACTORY = new BagIDFactory();


   //////
   ////// CONSTRUCTORS
   //////

   private BagID() {
   }

   /**
    * Wraps an existing ID string, so a bag can be named again from its stored form.
    */
   public BagID(String ID) {
      super(ID);
   }


   //////
   ////// CLASS METHODS
   //////

   /**
    * Generates a new (guaranteed unique) bag ID.
    * @return The new bag ID.
    */
   public static BagID generateBagID() {
      // The cast relies on newInstance above returning a BagID.
      return (BagID)ID_FACTORY.generateObjectID();
   }

} // end of class
// ----------------------------------------------------------------------------
