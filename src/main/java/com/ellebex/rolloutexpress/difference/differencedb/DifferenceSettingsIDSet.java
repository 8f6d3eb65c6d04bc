package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * Implementation of{@link TypedSet typed set} for
 * {@link DifferenceSettingsID}.
 *
 */
public class DifferenceSettingsIDSet extends TypedSet implements IDResolvingTypedSet
{

  /**
   * Constructor.
   */
  public DifferenceSettingsIDSet()
  {
    super();
  }

  /**
   * Constructor to ensure ids are unique
   * and cast objects to DifferenceSettingsIDs.
   */
  public DifferenceSettingsIDSet(Collection c)
  {
    super();
    addAll(c);
  }


  /**
   * @return array of <CODE>DifferenceSettingsID</CODE> objects.
   */
  public Object[] toArray()
  {
    // Overridden so callers get a DifferenceSettingsID[] whose runtime type allows a cast, not a
    // plain Object[].
    return toIDArray();
  }


  /**
   * Empty array giving the element type for <CODE>toIDArray()</CODE>.
   */
  private static final DifferenceSettingsID[] EMPTY_ARR = new DifferenceSettingsID[0];
  public DifferenceSettingsID[] toIDArray()
  {
    // EMPTY_ARR only fixes the element type. Under the usual toArray contract a zero-length array
    // is never filled, so one shared instance serves every call.
    return toIDArray(EMPTY_ARR);
  }


  /**
   * @return array of <CODE>DifferenceSettingsID</CODE> objects.
   */
  public DifferenceSettingsID[] toIDArray(DifferenceSettingsID[] inArray)
  {
    return (DifferenceSettingsID[]) super.toArray(inArray);
  }


  /**
   * Verify that the object is a DifferenceSettingsID
   * @param inObject The object being added.  Should be a <code>DifferenceSettingsID</code>
   * object.
   * @throws ClassCastException if the object is not a <code>DifferenceSettingsID</code>
   * @throws NullPointerException if the object is null
   */
  protected void checkElement(Object inObject)
  {
    // The cast rejects a wrong type with ClassCastException. A null passes the cast, so it needs
    // the explicit check.
    DifferenceSettingsID id = (DifferenceSettingsID) inObject;
    if (id == null)
      throw new NullPointerException();
  }


  /**
   * @return a query selecting the settings for the IDs in this set.
   */
  public MultiDifferenceSettingsQuery getByIDsQuery()
  {
    return MultiDifferenceSettingsQuery.byIDs(toIDArray());
  }


  /**
   * @see IDResolvingTypedSet#resolveIDs()
   */
  public MultiSelectableObjectQuery resolveIDs()
  {
    // Resolving IDs means building the multi-ID settings query over this set's contents.
    return getByIDsQuery();
  }
}
