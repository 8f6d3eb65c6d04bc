package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistentObject;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

/**
 * Persistent wrapper around RuleMetaData. The criteria-to-host link rows are kept apart from the
 * rule, and save, retrieve and delete keep them in step.
 */
public class PersistentRuleMetaData extends PersistentObject
{

    public static class IDFactory extends ObjectIDFactory
    {
        public ObjectID newInstance(String id)
        {
            return new RuleID(id);
        }

        public RuleID generateRuleID()
        {
            return (RuleID)generateObjectID();
        }
    }

    public PersistentRuleMetaData()
    {
        this(null, null);
    }

    /**
     * An ID-only shell, marked persistent. Call retrieve() to load the stored fields.
     */
    public PersistentRuleMetaData(RuleID ruleID)
    {
        this(ruleID, null);
    }

    public PersistentRuleMetaData(RuleMetaData holder)
    {
        this(holder.getRuleID(), holder);
    }

    private PersistentRuleMetaData(RuleID ruleID, RuleMetaData holder)
    {
        mHolder = holder;

        if (ruleID != null)
        {
            setPersistent(true);
            setRuleID(ruleID);
        }
    }

    private RuleMetaData mHolder;

    private RuleMetaData getHolder()
    {
        if (mHolder == null)
        {
            mHolder = new RuleMetaData();
        }
        return mHolder;
    }

    private void setHolder(RuleMetaData holder)
    {
        mHolder = holder;
    }

    //
    // Just like any persitent object, the RuleMetaData has an ObjectID.
    // Here we override the generic object methods to make sure that we
    // delegate all of the generic ObjectID operations to the
    // RuleMetaData holder object.
    //
    public void setObjectID(ObjectID id)
    {
        setRuleID((RuleID)id);
    }

    public RuleID getRuleID()
    {
        // Reads the base object's ID, not the holder's.
        return (RuleID)getObjectID();
    }

    public void setRuleID(RuleID ruleID)
    {
        super.setObjectID(ruleID);
        getHolder().setRuleID(ruleID);
    }

    //
    // Now delegate all of the RuleMetaData
    // fields down into the RuleMetaData holder
    // to obtain persistent bindings for them.
    //
    public int getUpdateCount()
    {
        return getHolder().getUpdateCount();
    }

    public void setUpdateCount(int updateCount)
    {
        getHolder().setUpdateCount(updateCount);
    }

    public boolean getIsActive()
    {
        return getHolder().isActive();
    }

    public void setIsActive(boolean isActive)
    {
        getHolder().setIsActive(isActive);
    }

    public String getName()
    {
        return getHolder().getName();
    }

    public void setName(String name)
    {
        getHolder().setName(name);
    }

    public String getDescription()
    {
        return getHolder().getDescription();
    }

    public void setDescription(String description)
    {
        getHolder().setDescription(description);
    }

    public PersistentCriteriaMetaData[] getCriteria()
    {
        // Each call wraps the holder's criteria in new PersistentCriteriaMetaData objects. They
        // share the holder's CriteriaMetaData elements, so edits through them reach this rule.
        return toPersistent(getHolder().getCriteria());
    }

    public void setCriteria(PersistentCriteriaMetaData[] criteria)
    {
        getHolder().setCriteria(toRPCSerializable(criteria));
    }

    public PersistentActionMetaData[] getActions()
    {
        return toPersistent(getHolder().getActions());
    }

    public void setActions(PersistentActionMetaData[] actions)
    {
        getHolder().setActions(toRPCSerializable(actions));
    }

    //
    // Helper methods that recast the Arrays of RPC Serializable
    // classes into Arrays of Persistent classes.
    //
    private PersistentCriteriaMetaData[] toPersistent(CriteriaMetaData[] arr)
    {
        // Null stays null and an empty array stays empty.
        if (arr == null) return null;

        PersistentCriteriaMetaData[] result =
            new PersistentCriteriaMetaData[arr.length];
        for (int i = 0; i < arr.length; i++)
        {
            result[i] = new PersistentCriteriaMetaData(arr[i]);
        }
        return result;
    }

    private CriteriaMetaData[] toRPCSerializable(PersistentCriteriaMetaData[] arr)
    {
        if (arr == null) return null;

        CriteriaMetaData[] result = new CriteriaMetaData[arr.length];
        for (int i = 0; i < arr.length; i++)
        {
            // A null element throws NullPointerException.
            result[i] = arr[i].toRPCSerializable();
        }
        return result;
    }

    private PersistentActionMetaData[] toPersistent(ActionMetaData[] arr)
    {
        if (arr == null) return null;

        PersistentActionMetaData[] result =
            new PersistentActionMetaData[arr.length];
        for (int i = 0; i < arr.length; i++)
        {
            result[i] = new PersistentActionMetaData(arr[i]);
        }
        return result;
    }

    private ActionMetaData[] toRPCSerializable(PersistentActionMetaData[] arr)
    {
        if (arr == null) return null;

        ActionMetaData[] result = new ActionMetaData[arr.length];
        for (int i = 0; i < arr.length; i++)
        {
            result[i] = arr[i].toRPCSerializable();
        }
        return result;
    }

    //
    // Serialization delegate method.
    //
    public RuleMetaData toRPCSerializable()
    {
        return getHolder();
    }

    //
    // We must override save, retrieve and delete so that we can manage the
    // Criteria to Host mapping objects managed by the rule.
    //
    public void save()
        throws PersistenceManagerException
    {
        // Save the rule and record the primary ObjectID (if new) into
        // the rule object.
        transactMS(new Transaction() {
            // All steps run in the single Transaction handed to transactMS.
            public Object execute()
                throws PersistenceManagerException
            {
                // Old links are found through the stored rule, not the in-memory one. Criteria
                // dropped since the last save would otherwise keep their link rows.
                if (getRuleID() != null)
                {
                    // Delete existing links and rewrite them from the rule criteria.
                    PersistentRuleMetaData oldRule = new PersistentRuleMetaData(getRuleID());
                    oldRule.retrieve();
                    oldRule.deleteCriteriaHosts();
                }

                PersistentRuleMetaData.super.save();

                // Now save the subordinate criteria hosts:
                CriteriaToHostLinkTable lt = CriteriaToHostLinkTable.DEFAULT;

                // Create a link between each criteria and the host IDs that it references.
                PersistentCriteriaMetaData[] criteria = getCriteria();
                // Requires a non-null criteria array. A rule with none throws NullPointerException
                // here.
                for (int i = 0; i < criteria.length; i++)
                {
                    // The last argument is true only when the criterion already has an ID.
                    lt.resetLinks(criteria[i].getCriteriaID(),
                                  criteria[i].getHostIDs(),
                                  criteria[i].getCriteriaID() != null);
                }
                return null;
            }
        });
    }

    public void retrieve()
        throws PersistenceManagerException
    {
        // Host links are stored apart from the rule, so they are read only after the base retrieve
        // has filled in the criteria they hang off.
        super.retrieve();

        // Retrieve criteria hosts.
        retrieveCriteriaHosts();
    }

    public void delete()
        throws PersistenceManagerException
    {
        // Delete criteria hosts and the underlying rule.
        transactMS(new Transaction() {
            public Object execute()
                throws PersistenceManagerException
            {
                // Delete criteria hosts.
                deleteCriteriaHosts();

                // Delete underlying rule.
                PersistentRuleMetaData.super.delete();

                return null;
            }
        });
    }

    //
    // Utility methods for managing criteria hosts.
    //
    void retrieveCriteriaHosts()
        throws PersistenceManagerException
    {
        // Replaces each criterion's host list with the child IDs of its link rows. A criterion
        // with no links gets an empty array.
        CriteriaToHostLinkTable lt = CriteriaToHostLinkTable.DEFAULT;

        PersistentCriteriaMetaData[] criteria = getCriteria();
        for (int i = 0; i < criteria.length; i++)
        {
            CriteriaToHostLink[] cthla =
                (CriteriaToHostLink[])lt.getByParentID(criteria[i].getCriteriaID());

            HostID[] hosts = new HostID[cthla.length];
            for (int j = 0; j < cthla.length; j++)
            {
                hosts[j] = cthla[j].getChildID();
            }
            criteria[i].setHosts(hosts);
        }
    }

    void deleteCriteriaHosts()
        throws PersistenceManagerException
    {
        CriteriaToHostLinkTable lt = CriteriaToHostLinkTable.DEFAULT;

        // Only links of the criteria currently held are removed. Links of other criteria are
        // untouched.
        PersistentCriteriaMetaData[] criteria = getCriteria();
        for (int i = 0; i < criteria.length; i++)
        {
            lt.removeByParentID(criteria[i].getCriteriaID());
        }
    }
}
