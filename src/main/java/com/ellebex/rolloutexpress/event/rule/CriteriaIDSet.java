/*
 * Holds CriteriaID values in a typed set that rejects null elements, and turns the whole set into
 * a query that selects the matching criteria by ID.
 */
package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

public class CriteriaIDSet
  extends     TypedSet
  implements  IDResolvingTypedSet {

  /** Return back an array of CriteriaID. */
  public Object [] toArray() {
    return toArray(new CriteriaID[0]);
  }


  /**
   *
   * @throws NullPointerException if the CriteriaID is null
   */
  protected void checkElement(Object obj){
    // A non-null element of another type fails this cast with a ClassCastException before the null
    // check.
    CriteriaID id = (CriteriaID)obj;
    if ( id == null ){
      throw new NullPointerException();
    }
  }

 public MultiSelectableObjectQuery resolveIDs() {
    // The cast holds because toArray above builds a CriteriaID array.
    return MultiCriteriaQuery.byIDs((CriteriaID[])toArray());
  }




}
