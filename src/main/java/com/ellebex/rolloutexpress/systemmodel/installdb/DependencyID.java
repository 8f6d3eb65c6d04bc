package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.cache.ObjectCache;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;

/**
 * Represents the unique identifier for a given Dependency object.
 */
public class DependencyID extends ObjectID
{
  //************************************************************
  // Public methods
  //************************************************************

  public DependencyID(String key)
  {
    super(key);
  }

  /**
   * Constructs and returns a query which can be used to select the
   * Dependency represented by this object ID.
   */
  public SingleDependencyQuery getByIDQuery()
  {
    return new SingleDependencyQuery(this);
  }

  public static DependencyID generateID()
  {
    // The cast holds because the factory's newInstance always builds a DependencyID.
    return (DependencyID) ID_FACTORY.generateObjectID();
  }

  // Registers the DependencyObserverQuery with ComponentID when caches
  // are registered.
	public static class IDFactory extends ObjectIDFactory
	{
		protected ObjectID newInstance(String inID)
		{
			return new DependencyID(inID);
		}

    public void registerCaches(ClassMap classMap, ObjectCache objectCache)
    {
			// classMap and objectCache are not used here. Registering caches only hooks the
			// observer query onto ComponentID.
			ComponentID.registerObserverQuery(
        DependencyObserverQuery.getInstance());
    }
	};

  protected void deleteMS(PersistContext context)
    throws PersistenceManagerException
  {
    // Ensure the component name refs are removed beforehand.
    DependencyToComponentNameRefTable dept =
      DependencyToComponentNameRefTable.DEFAULT;
    // If removing the name refs throws, the dependency row itself is not deleted.
    dept.removeByParentID(this);
    
    super.deleteMS(context);
  }

  //******************************
  // Private members
  //******************************

  private DependencyID()
  {
    super();
  }

  private static final IDFactory ID_FACTORY = new IDFactory();
}
