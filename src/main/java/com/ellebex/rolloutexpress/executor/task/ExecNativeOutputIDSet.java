/*
 * A TypedSet that accepts only non-null ExecNativeOutputID elements and can turn its contents into
 * a query. checkElement casts each element, so other types fail with ClassCastException and null
 * with NullPointerException. Both toArray and toIDArray return a typed ExecNativeOutputID array,
 * and resolveIDs passes every ID in the set to MultiExecNativeOutputQuery.byIDs.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.executor.query.MultiExecNativeOutputQuery;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

public class ExecNativeOutputIDSet
    extends TypedSet
    implements IDResolvingTypedSet
{
    /** constructor */
    public ExecNativeOutputIDSet()
    {
        super();
    }

    public ExecNativeOutputIDSet(Collection c)
    {
        // Adds each element of c through the same checks as a single add.
        addAll(c);
    }

    public Object[] toArray()
    {
        // Returns an ExecNativeOutputID array rather than a plain Object array, so callers can
        // cast the result.
        return toIDArray();
    }

    /**
     * Empty and shared, it serves only to supply the array component type.
     */
    private static final ExecNativeOutputID[] EMPTY_ARR =
        new ExecNativeOutputID[0];

    public ExecNativeOutputID[] toIDArray()
    {
        return toIDArray(EMPTY_ARR);
    }

    public ExecNativeOutputID[] toIDArray(ExecNativeOutputID[] arr)
    {
        // The cast holds because the array returned by super.toArray is expected to share arr's
        // runtime type.
        return (ExecNativeOutputID[])super.toArray(arr);
    }

    protected void checkElement(Object obj)
    {
        // The cast comes first: an element of another type throws ClassCastException, while null
        // passes the cast and reaches the explicit throw.
        ExecNativeOutputID id = (ExecNativeOutputID)obj;
        if(id == null)
        {
            throw new NullPointerException();
        }
    }

    public MultiSelectableObjectQuery resolveIDs()
    {
        return MultiExecNativeOutputQuery.byIDs(toIDArray());
    }
    
}
