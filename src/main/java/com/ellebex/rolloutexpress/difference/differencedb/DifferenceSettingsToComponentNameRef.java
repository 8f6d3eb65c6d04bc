package com.ellebex.rolloutexpress.difference.differencedb;

class DifferenceSettingsToComponentNameRef extends com.ellebex.rolloutexpress.persist.util.NameRef
{

   /**
    * Construct an DifferenceSettingsToComponentNameRef object for use by the datastore routines.
    **/
    private
    DifferenceSettingsToComponentNameRef()
    {


    }

    /**
     * IDFactory
     **/
   private static class IDFactory extends com.ellebex.rolloutexpress.persist.ObjectIDFactory {

        /**
         * Wraps the stored string in this class's own ID type. Unlike the category link's factory,
         * this one registers no table when loaded.
         */
        public com.ellebex.rolloutexpress.persist.ObjectID
        newInstance(java.lang.String  inString)
        {
            return new ID(inString);
        }
    }

   /**
    * ObjectID
    **/
    private static class ID extends com.ellebex.rolloutexpress.persist.ObjectID {
        private ID(java.lang.String  inString) {super(inString);}
    }

   /**
    * Get the ID of this object's parent.
    *
    * @return the ObjectID of the parent DifferenceSettings object.
    */
    public com.ellebex.rolloutexpress.persist.ObjectID
    getParentObjectID()
    {

        return getParentID();
    }
    /**
     * Set only through the private setter. It is null until set, and getParentObjectID then
     * returns null as well.
     */
    private  DifferenceSettingsID  mParentID;

    /**
     * Returns the ID of this reference's DifferenceSettings object.
     * @return the ObjectID of this object's DifferenceSettings object.
     */
     public DifferenceSettingsID  getParentID()
     {

     return mParentID;
     }

     /**
      * setParentID
      */
    private void setParentID(DifferenceSettingsID inParentID)
    {

        mParentID = inParentID;
    }

}
