/*
 * Lets the persistence layer store and load a CriteriaMetaData: each field getter and setter
 * passes straight through to a holder object, which is created empty on first use if none was
 * supplied. The criteria ID is kept both as the persistent object ID and inside the holder, and
 * every ID setter writes both so they stay equal. Host and host-set IDs are offered both as ID
 * objects and as strings, converted on each call. toRPCSerializable returns the holder itself, so
 * it reflects every change made through this object.
 */
package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PersistentObject;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;

public class PersistentCriteriaMetaData extends PersistentObject
        implements UsingObject, Messages
{

    /**
     * Produces CriteriaID values; generateCriteriaID casts the base factory's result, so any other
     * ID type there fails with ClassCastException.
     */
    public static class IDFactory extends ObjectIDFactory
    {
        public ObjectID newInstance(String id)
        {
            return new CriteriaID(id);
        }

        public CriteriaID generateCriteriaID()
        {
            return (CriteriaID)generateObjectID();
        }
    }

    public PersistentCriteriaMetaData()
    {
    }

    /**
     * A non-null ID marks the object as already stored. setCriteriaID runs while mHolder is still
     * null, so it fills a temporary holder that the next assignment replaces; the supplied holder
     * already carries that same ID.
     */
    public PersistentCriteriaMetaData(CriteriaMetaData holder)
    {
        CriteriaID criteriaID = holder.getCriteriaID();

        if (criteriaID != null)
        {
            setPersistent(true);
            setCriteriaID(criteriaID);
        }

        mHolder = holder;
    }

    private CriteriaMetaData mHolder;

    /**
     * Lazy creation gives the no-arg constructor, whose fields are then filled through the
     * setters, a holder to write into.
     */
    private CriteriaMetaData getHolder()
    {
        if (mHolder == null)
        {
            mHolder = new CriteriaMetaData();
        }
        return mHolder;
    }

    private void setHolder(CriteriaMetaData holder)
    {
        mHolder = holder;
    }

    //
    // PersistentObject overrides.
    //
    public String getName()
    {
        return PersistenceManager.getObjectName(getClass()).getMessageString();
    }

    public String getDescription()
    {
        return MSG_CRITERIA_DESC.getMessageString();
    }

    //
    // Just like any persitent object, the CriteriaMetaData has an ObjectID.
    // Here we override the generic object methods to make sure that we
    // delegate all of the generic ObjectID operations to the
    // CriteriaMetaData holder object.
    //
    public void setObjectID(ObjectID id)
    {
        // Routing through setCriteriaID makes IDs assigned by the persistence layer reach the
        // holder too; the argument must be a CriteriaID.
        setCriteriaID((CriteriaID)id);
    }

    public CriteriaID getCriteriaID()
    {
        return (CriteriaID)getObjectID();
    }

    public void setCriteriaID(CriteriaID criteriaID)
    {
        super.setObjectID(criteriaID);
        getHolder().setCriteriaID(criteriaID);
    }

    //
    // Now delegate all of the CriteriaMetaData
    // fields down into the CriteriaMetaData holder
    // to obtain persistent bindings for them.
    //
    public String[] getEventTypes()
    {
        return getHolder().getEventTypes();
    }

    public void setEventTypes(String[] eventTypes)
    {
        getHolder().setEventTypes(eventTypes);
    }

    public int getTaskEventType()
    {
        return getHolder().getTaskEventType();
    }

    public void setTaskEventType(int taskEventType)
    {
        getHolder().setTaskEventType(taskEventType);
    }

    public String getMessagePattern()
    {
        return getHolder().getMessagePattern();
    }

    public void setMessagePattern(String messagePattern)
    {
        getHolder().setMessagePattern(messagePattern);
    }

    /**
     * Returns the holder's own array, while getHosts builds a new string array and needs the
     * holder's host array to be non-null.
     */
    public HostID[] getHostIDs()
    {
        return getHolder().getHosts();
    }

    public String[] getHosts()
    {
        return toString(getHolder().getHosts());
    }

    public void setHosts(HostID[] hosts)
    {
        getHolder().setHosts(hosts);
    }

    public void setHosts(String[] hosts)
    {
        getHolder().setHosts(toHostID(hosts));
    }

    public String getHostSet()
    {
        return toString(getHolder().getHostSet());
    }

    public void setHostSet(String hostSet)
    {
        getHolder().setHostSet(toHostSetID(hostSet));
    }

    public int getHostStatus()
    {
        return getHolder().getHostStatus();
    }

    public void setHostStatus(int hostStatus)
    {
        getHolder().setHostStatus(hostStatus);
    }

    public int[] getSeverities()
    {
        return getHolder().getSeverities();
    }

    public void setSeverities(int[] severities)
    {
        getHolder().setSeverities(severities);
    }

    //
    // Helper methods that recast the ObjectIDs in the CriteriaMetaData
    // holder to Strings.
    //
    private String[] toString(ObjectID[] arr)
    {
        // Elements are converted one by one, so a two-entry array whose second ID is null yields
        // two strings, the second null.
        String[] result = new String[arr.length];
        for (int i = 0; i < arr.length; i++)
        {
            result[i] = toString(arr[i]);
        }
        return result;
    }

    private String toString(ObjectID id)
    {
        return id == null ? null : id.toString();
    }

    private HostSetID toHostSetID(String hostSet)
    {
        // A null host set stays null instead of becoming an ID.
        return hostSet == null ? null : new HostSetID(hostSet);
    }

    private HostID[] toHostID(String[] arr)
    {
        HostID[] result = new HostID[arr.length];
        for (int i = 0; i < arr.length; i++)
        {
            String hostStr = arr[i];
            // Null entries are kept at their index, so the output length always equals the input
            // length.
            result[i] = hostStr == null ? null : new HostID(hostStr);
        }
        return result;
    }

    //
    // Serialization delegate method.
    //
    public CriteriaMetaData toRPCSerializable()
    {
        // No copy is made, so later setter calls also change the returned object.
        return getHolder();
    }
}
