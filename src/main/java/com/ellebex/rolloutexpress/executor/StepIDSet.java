/*
 * Holds a set of StepIDs that rejects null elements, returns its contents as a StepID array, and
 * turns the whole set into one multi-ID status query.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * StepIDSet groups together a set of StepIDs into a typed-set that can be 
 * easily passed around.
 */
public class StepIDSet 
	extends TypedSet
	implements IDResolvingTypedSet
{

    public StepIDSet() {}

    public StepIDSet(Collection c) {
        addAll(c);
    }

    /**
     * @see Collection#toArray
     */
    public Object[] toArray() {
        return toIDArray();
    }

    /**
     * Zero-length template that makes the superclass allocate a StepID array of the right size;
     * one shared instance suffices because nothing is ever stored in it.
     */
    private static final StepID[] EMPTY_ARR = new StepID[0];

    public StepID[] toIDArray() {
        return toIDArray(EMPTY_ARR);
    }

    public StepID[] toIDArray(StepID[] arr) {
        return (StepID[]) super.toArray(arr);
    }

    protected void checkElement(Object obj) {
        // The cast throws ClassCastException for any element that is not a StepID, before the null
        // check runs.
        StepID id = (StepID) obj;
        if (id == null) {
            throw new NullPointerException();
        }
    }
    
	public MultiSelectableObjectQuery resolveIDs() {
		return MultiStepStatusQuery.byIDs(toIDArray());
	}

}
