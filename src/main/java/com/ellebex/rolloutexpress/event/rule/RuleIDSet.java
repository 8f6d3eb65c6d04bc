package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

/**
 * Set of RuleID objects.  Used by various persistence methods to pass arguments to methods.
 * The TypedSet enforces that only RuleID objects are in the collection.
 */
public class RuleIDSet
    extends TypedSet
    implements IDResolvingTypedSet {

    /**
     * Returns an array of Objects contained in this set.
     *
     * @return An array of Objects contained in this set.
     */
    public Object[] toArray() {
      // A typed RuleID[] is returned so the cast in resolveIDs succeeds.
      return toArray (new RuleID[0]);
    }

    /**
     * Checks to see if an object is of the proper type.
     *
     * @param obj The object to be checked.
     * @exception NullPointerException if obj is null.
     */
    protected void checkElement (Object obj) {
        // A non-RuleID fails this cast with ClassCastException. Null passes the cast, hence the
        // explicit check.
        RuleID id = (RuleID) obj;
        if (id == null) {
             throw new NullPointerException ();
        }
    }

    /**
     * Resolves the IDs in this set in a strongly typed MultiSelectableObjectQuery.
     *
     * @return A MultiSelectableObjectQuery of type MultiRuleQuery resolving the IDs in
     * this set.
     */
    public MultiSelectableObjectQuery resolveIDs () {
        // Depends on toArray() returning a RuleID[].
        return MultiRuleQuery.byIDs ((RuleID[]) toArray ());
    }
}
