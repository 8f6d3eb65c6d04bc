/*
 * A typed set of DependencyID values: checkElement casts each element it is given, so another type
 * fails with ClassCastException and null with NullPointerException. The toArray and toIDArray
 * methods return DependencyID arrays, and getByIDsQuery builds a single query for every ID in the
 * set.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

public class DependencyIDSet
  extends TypedSet
{
  public DependencyIDSet()
  {
    super();
  }

  public DependencyIDSet(Collection c)
  {
    super();
    addAll(c);
  }
  
  public Object[] toArray()
  {
    return this.toIDArray();
  }

  private static final DependencyID[] EMPTY_ARR = new DependencyID[0];
  public DependencyID[] toIDArray()
  {
    return toIDArray(EMPTY_ARR);
  }

  public DependencyID[] toIDArray(DependencyID[] arr)
  {
    return (DependencyID[]) super.toArray(arr);
  }

  protected void checkElement(Object obj)
  {
    DependencyID id = (DependencyID) obj;
    if(id == null)
    {
      throw new NullPointerException();
    }
  }

	public MultiDependencyQuery getByIDsQuery()
	{
		return MultiDependencyQuery.byIDs(this.toIDArray());
	}

}
