package com.ellebex.rolloutexpress.command.stickydata;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;

// QUALITY: javadoc
public class ItemID extends ObjectID
{
   //////
   ////// INNER CLASSES
   //////

   /**
    * Manages creation of {@link ItemID}s.
    */
   public static class ItemIDFactory extends ObjectIDFactory
   {
      /**
       * Building an ItemID here is what lets the cast in generateItemID succeed.
       */
      protected ObjectID newInstance(String inID) {
         return new ItemID(inID);
      }
   }


   //////
   ////// CLASS DATA
   //////

   private static ItemIDFactory ID_FACTORY = new ItemIDFactory();


   //////
   ////// CONSTRUCTORS
   //////

   private ItemID() {
   }

   /**
    * Wraps an existing ID string, so an item can be looked up again from its stored form.
    */
   public ItemID(String ID) {
      super(ID);
   }


   //////
   ////// CLASS METHODS
   //////

   /**
    * Generates a new (guaranteed unique) item ID.
    * @return The new id.
    */
   public static ItemID generateItemID() {
      // The cast relies on newInstance above returning an ItemID.
      return (ItemID)ID_FACTORY.generateObjectID();
   }

} // end of class
// ----------------------------------------------------------------------------
