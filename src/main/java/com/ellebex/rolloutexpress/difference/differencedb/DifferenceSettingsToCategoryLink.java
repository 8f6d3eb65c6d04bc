package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryLinkTable;

public class DifferenceSettingsToCategoryLink extends com.ellebex.rolloutexpress.systemmodel.catdb.CategoryLink
{
    /**
     * Construct a DifferenceSettingsToCategoryLink object for use by the
     * datastore routines.
     **/
    private
    DifferenceSettingsToCategoryLink()
    {


    }

    /**
     * Id Factory; registers the link table with the DifferenceSettings table
     * when loaded.
     **/
   private static class IDFactory extends com.ellebex.rolloutexpress.persist.ObjectIDFactory {
     /**
      * Runs once, when IDFactory is first initialized, and registers this link table with
      * DifferenceSettingsTable.DEFAULT. Reading the two DEFAULT fields initializes both table
      * classes first.
      */
     static
     {
         DifferenceSettingsToCategoryLinkTable lTable = DifferenceSettingsToCategoryLinkTable.DEFAULT;
         CategoryLinkTable.registerTable(lTable, DifferenceSettingsTable.DEFAULT);
     }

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
        private ID() {}
        private ID(java.lang.String  inString) {super(inString);}
    }

   /**
    * Get the ID of this link's child object.
    *
    * @return the ObjectID of the linked DifferenceSettings object.
    */
    public com.ellebex.rolloutexpress.persist.ObjectID
    getChildObjectID()
    {

        return getChildID();
    }
    /**
     * Set only through the private setter. It is null until set, and getChildObjectID then returns
     * null as well.
     */
    private  DifferenceSettingsID  mChildID;

    /**
     * Returns the ID of this link's DifferenceSettings object.
     * @return the ObjectID of this object's DifferenceSettings object.
     */
     public DifferenceSettingsID  getChildID()
     {

     return mChildID;
     }

     /**
      * setChildID
      */
    private void setChildID(DifferenceSettingsID inChildID)
    {

        mChildID = inChildID;
    }

}
