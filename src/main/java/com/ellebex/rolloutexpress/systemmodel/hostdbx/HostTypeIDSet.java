/*
 * Keeps a set of HostTypeID values and turns it into a HostTypeID array or a MultiHostTypeQuery
 * over those IDs. That query is what resolveIDs returns.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

public class HostTypeIDSet
    extends TypedSet
    implements IDResolvingTypedSet
{
    public HostTypeIDSet()
    {
        super();
    }

    public HostTypeIDSet(Collection c)
    {
        super();
        addAll(c);
    }

    public Object[] toArray()
    {
        return toIDArray();
    }

    /**
     * Shared zero-length array handed to super.toArray, so the result has the HostTypeID[] type
     * that the cast in toIDArray expects.
     */
    private static final HostTypeID[] EMPTY_ARR =
        new HostTypeID[0];

    public HostTypeID[] toIDArray()
    {
        return toIDArray(EMPTY_ARR);
    }

    public HostTypeID[] toIDArray(HostTypeID[] inArr)
    {
        return (HostTypeID[]) super.toArray(inArr);
    }

    /**
     * A non-HostTypeID fails the cast with ClassCastException. A null passes the cast and is then
     * rejected with NullPointerException.
     */
    protected void checkElement(Object inObj)
    {
        HostTypeID id = (HostTypeID) inObj;
        if (null == id)
        {
            throw new NullPointerException();
        }
    }

    public MultiHostTypeQuery getByIDsQuery()
    {
        return MultiHostTypeQuery.byIDs(toIDArray());
    }

    /**
     * Implement IDResolvingTypedSet.
     */
    public MultiSelectableObjectQuery resolveIDs()
    {
        return getByIDsQuery();
    }
}
