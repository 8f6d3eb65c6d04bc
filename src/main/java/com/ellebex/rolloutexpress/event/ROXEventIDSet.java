package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.event.query.MultiEventQuery;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * Typed ROXEventID set.
 *
 */
public class ROXEventIDSet
    extends     TypedSet
    implements  IDResolvingTypedSet
{
    /**
     * Create an empty set.
     */
    public ROXEventIDSet ()
    {
    }

    /**
     * Create a set containing just the ID's from the collection, which
     * should really be a collection of ROXEventID's.
     */
    public ROXEventIDSet (Collection c)
    {
        // Every element of c must be a ROXEventID; checkElement rejects anything else.
        addAll(c);
    }

    /**
     * @see ROXEventIDSet#toIDArray
     */
    public Object[] toArray ()
    {
        // Returns a ROXEventID[] rather than an Object[], so callers can cast the result.
        return this.toIDArray();
    }

    /**
     * Array of type ROXEventID.
     */
    private static final ROXEventID[] EMPTY_ARR = new ROXEventID[0];

    /**
     * Return the set as an array.
     */
    public ROXEventID[] toIDArray ()
    {
        // The shared zero-length array serves only as a type template. Being empty, it cannot be
        // changed by any caller.
        return this.toIDArray(EMPTY_ARR);
    }

    /**
     * Return the set as an array. This method is type-safe because
     * <code>arr</code> is guaranteed to be of type <code>ROXEventID[]</code>.
     *
     * @param arr destination array
     * @return array of type ROXEventID
     */
    public ROXEventID[] toIDArray (ROXEventID[] arr)
    {
        return (ROXEventID[])super.toArray(arr);
    }


    /**
     * Make sure we only receive ROXEventID objects.
     */
    protected void checkElement (Object obj)
    {
        // The cast throws ClassCastException for any other type. A null passes the cast, so it
        // needs the explicit check below.
        ROXEventID id = (ROXEventID)obj;
        if (id == null) {
            throw new NullPointerException();
        }
    }

    /**
     * @see IDResolvingTypedSet
     */
    public MultiSelectableObjectQuery resolveIDs ()
    {
        // Queries by every ID in the set. An empty set passes an empty array.
        return MultiEventQuery.byIDs(toIDArray());
    }
}
