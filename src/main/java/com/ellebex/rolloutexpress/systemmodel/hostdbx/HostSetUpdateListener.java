package com.ellebex.rolloutexpress.systemmodel.hostdbx;

/**
 * This interface is implemented by objects that care about
 * changes to the HostDB at the HostSet level.
 *
 */

public interface HostSetUpdateListener {


   /**
    * Called when a HostSet is removed from the Host database.
    *
    * @param inHostSetID The ID of the HostSet that was removed.
    *
    * @throws UpdateNotAcceptedException if the HostSetID is not
    * one this listener should be aware of.
    */
    public void hostSetDeleted(HostSetID inHostSetID)
        throws UpdateNotAcceptedException;


   /**
    * Called when a HostSet is added to the Host database.
    *
    * @param inHostSetID The ID of the HostSet that was added.
    *
    * @throws UpdateNotAcceptedException if the HostSetID is not
    * one this listener should be aware of.
    */
    public void hostSetAdded(HostSetID inHostSetID)
        throws UpdateNotAcceptedException;
}
