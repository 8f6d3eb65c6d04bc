/*
 * Set of TargetStatusIDs that rejects nulls and other types, exports typed arrays, and resolves
 * all its IDs into one multi-row TargetStatus query.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.event.query.MultiTargetStatusQuery;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * Typed collection for ObjectID classes.
 * Elements are restricted to TargetStatusID classes.
 *
 */
public class TargetStatusIDSet extends TypedSet implements IDResolvingTypedSet {

    public TargetStatusIDSet(){
    }

    public TargetStatusIDSet(Collection c){
        addAll(c);
    }

    public Object [] toArray(){
        // Returns a TargetStatusID[] even through the untyped toArray, so callers may cast the
        // result.
        return toIDArray();
    }

    private static final TargetStatusID [] EMPTY_ARR = new TargetStatusID[0];

    public TargetStatusID [] toIDArray(){
        // The shared zero-length array only supplies the element type of the returned array.
        return toIDArray(EMPTY_ARR);
    }

    public TargetStatusID [] toIDArray(TargetStatusID[] arr){
        return (TargetStatusID [] ) super.toArray(arr);
    }

    protected void checkElement(Object obj){
        // The cast rejects foreign types with ClassCastException; a null passes the cast, hence
        // the explicit check.
        TargetStatusID id = (TargetStatusID) obj;
         if(id == null){
             throw new NullPointerException();
         }
    }

    public MultiSelectableObjectQuery resolveIDs(){
        return MultiTargetStatusQuery.byIDs(toIDArray());
    }
}
