package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PostTransactionException;
import com.ellebex.rolloutexpress.persist.PreCommitException;
import com.ellebex.rolloutexpress.persist.TopLevelTransactionListener;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * The class used to uniquely identify rules for persistence and
 * external identification.
 */
public class RuleID extends ObjectID {

    /**
     * Must go through the factory or construct with a known string value.
     */
    private RuleID () {
        // Intentionally Blank
    }

    /**
     * @param ID The String value to convey to the primitive.
     **/
    public RuleID (String ID) {
        // The string is used as the ID value unchanged.
        super (ID);
    }

    //
    // Object ID factory.
    //

    private static final PersistentRuleMetaData.IDFactory ID_FACTORY =
        new PersistentRuleMetaData.IDFactory();

    /**
     * Generates a new unique rule ID.
     *
     * @return A new unique value.
     **/
    public static RuleID generateRuleID()
    {
        // One factory instance serves every caller.
        return ID_FACTORY.generateRuleID();
    }

    /**
     * Gets any dependant objects that need to be deleted when the object with
     * this ID is deleted.
     *
     * @param inContext Context that contains information about the operations
     * being deleted.
     * @param inDependentContainer container to populate with the dependent
     * PersistentObjects.
     * @param inPostDependentContainer container to populate with IDs that are
     * dependant on the deletion of the current object.
     * @throws PersistenceManagerException error looking for the dependant
     * object.
     */
    public void findDependentObjects (DeleteSessionContext inContext,
        DeleteSessionDependentContainer inDependentContainer,
        DeleteSessionDependentContainer inPostDependentContainer)
        throws PersistenceManagerException
    {
        // Doesn't have any dependent objects.
    }

    /**
     * Returns an IDResolvingTypedSet containing only this ID.
     *
     * @return An IDResolvingTypedSet containing this ID.
     * @throws PersistenceManagerException error creating the
     * IDResolvingTypedSet.
     */
    protected IDResolvingTypedSet getIDResolvingTypedSet () throws PersistenceManagerException
    {
        // The set rejects null, and this is never null, so the add always takes.
        RuleIDSet idset = new RuleIDSet ();
        idset.add (this);
        return idset;
    }

    /**
     * Deletes the object for this ID.
     *
     * @param context Context that contains information about the operations being
     * deleted.
     * @throws PersistenceManagerException error occurs during delete.
     */
    protected void deleteMS(PersistContext context)
        throws PersistenceManagerException
    {
        // Retrieve, delete and listener registration all run inside this one transaction.
        getTransactionManagerMS().transact(new Transaction() {
                public Object execute()
                    throws PersistenceManagerException
                {
                    RuleID.this.trDeleteMS();
                    return null;
                }
            });
    }

    /**
     * Deletes the object for this ID in a sub transaction.
     *
     * @throws PersistenceManagerException error occurs during delete.
     */
    private void trDeleteMS()
        throws PersistenceManagerException
    {
        // The rule is loaded first because delete() finds link rows through the rule's criteria.
        // Without retrieve those criteria would not be loaded.
        PersistentRuleMetaData toDelete = new PersistentRuleMetaData(this);
        toDelete.retrieve();

        toDelete.delete();

        // The in-memory rule manager is updated only after a commit. A rolled-back delete leaves
        // the running rule in place.
        getTransactionManagerMS().registerTopLevelTransactionListener(
            new TopLevelTransactionListener()
            {
                public void aboutToComplete(boolean isCommitable)
                    throws PreCommitException
                {
                    // intentionally empty
                }

                public void transactionComplete(boolean isCommitted)
                    throws PostTransactionException
                {
                    if (isCommitted)
                    {
                        try
                        {
                            NotificationManager nm =
                                PersistenceManager.getInstance().getApplication().getNotificationManager();

                            // With no notification manager there is no in-memory rule to remove.
                            if (null != nm)
                            {
                                RuleManager ruleMan = nm.getRuleManager();
                                ruleMan.removeRule(RuleID.this);
                            }
                        }
                        catch(UnsupportedSubsystemException use)
                        {
                            // Failure after commit is reported as a PostTransactionException. The
                            // committed delete stays.
                            throw new PostTransactionException(use);
                        }
                    }
                }
            });
    }
}
