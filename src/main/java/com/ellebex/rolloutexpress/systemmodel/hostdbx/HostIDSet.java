/*
 * Set of host IDs that rejects null elements and returns typed HostID arrays. It turns itself into
 * queries that select the hosts or their app instances. resolveIDs makes it usable wherever
 * IDResolvingTypedSet is expected.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

public class HostIDSet extends TypedSet implements IDResolvingTypedSet
{
  public HostIDSet()
  {
    super();
  }

  public HostIDSet( Collection c )
  {
    this();
    addAll( c );
  }


  /**
   * Returns a HostID[] instead of a plain Object[].
   */
  public Object[] toArray()
  {
    return toIDArray();
  }
  
  private static final HostID[] EMPTY_ARR = new HostID[0];
  
  public HostID[] toIDArray()
  {
    return toIDArray( EMPTY_ARR );  
  }

  public HostID[] toIDArray( HostID[] arr )
  {
    return (HostID[])super.toArray(arr);
  }


  protected void checkElement(Object obj)
  {
    // A non-HostID element fails here with ClassCastException, before the explicit null check.
    HostID id = (HostID)obj;
    if( id == null )
    {
      throw new NullPointerException();
    }
  }

  public MultiHostQuery getByIDsQuery()
  {
    return MultiHostQuery.byIDs( this );
  }

  public MultiSelectableObjectQuery resolveIDs()
  {
    return getByIDsQuery();
  }

  public MultiAppInstanceQuery getAllAppInstancesQuery()
  {
    // Passes an array of exactly size() elements, so the toArray call fills and returns that same
    // array.
    return MultiAppInstanceQuery.byHosts( toIDArray( new HostID[ size() ] ) );

  }

}
