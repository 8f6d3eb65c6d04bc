package com.ellebex.rolloutexpress.persist;

import com.ellebex.util.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * The <code>DeleteSessionArbiter</code> will do some minor arbitration on the 
 * <code>HasObjectID[]</code> to decide that order in which
 * the objects should be deleted.  The objects are grouped by class and
 * ordered with the comparators associated with them.
 *
 *
 */
class DeleteSessionArbiter
{

	private static final String MSG_DOMAIN = DeleteSession.OBJECT_DELETION;

// -----------------------------------------------------------------------------
// Member Variables
// -----------------------------------------------------------------------------

	private HasObjectID[]		mRawObjects = new HasObjectID[0];
	

// -----------------------------------------------------------------------------
// Constructors
// -----------------------------------------------------------------------------

	DeleteSessionArbiter(HasObjectID[] inRawObjects)
	{
		// A null array is rejected at once instead of failing later during grouping.
		if (null == inRawObjects)
		{
			throw new NullPointerException();
		}
		
		mRawObjects = inRawObjects;
	}


// -----------------------------------------------------------------------------
// Public Methods 
// -----------------------------------------------------------------------------


	/**
	 * Arbitrates with the comparators associated with the objects.  This 
	 * may change the order in which the objects are deleted.
	 * 
	 *
	 * @return the array of <code>HasObjectID[]</code> objects that have
	 *		been ordered for deletion
	 */
	HasObjectID[] arbitrate()
	{
		/*
		 * First, group by type and then order.
		 */
		HashMap objectsByClass = groupObjects();

		/*
		 * Based on the class order, decide how to order each
		 * of the object types in the above.  So, the first iterator
		 * would go: for a.class->  for class a's objects:  0->n.
		 */
		Collection objectsByOrderedClass = orderClasses(objectsByClass);
	
		return generateFinalList(objectsByOrderedClass);
	}


// -----------------------------------------------------------------------------
// Helper Methods
// -----------------------------------------------------------------------------

	private HasObjectID[] generateFinalList(Collection uberCollection)
	{
		if (Logger.isDebugEnabled(MSG_DOMAIN))
		{
			Logger.debug("Arbiter creating final list of objects",
						 MSG_DOMAIN);
		}
		
		// this will contains everything
		ArrayList finalOrder = new ArrayList();			
		
		// go through each collection in the uberCollections
		Iterator i = uberCollection.iterator();
		
		while (i.hasNext())
		{
			// between each collection we have the 0->n seperator condition
			Collection objects = (Collection)i.next();

			if (Logger.isDebugEnabled(MSG_DOMAIN))
			{
				Logger.debug("adding " + objects,
							 MSG_DOMAIN);
			}
			
			
			// Groups are concatenated whole, so all objects of one class are contiguous in the
			// final list.
			finalOrder.addAll(objects);
		}

		if (Logger.isDebugEnabled(MSG_DOMAIN))
		{
			Logger.debug("flat list is " + finalOrder,
						 MSG_DOMAIN);
		}



		return (HasObjectID[])(finalOrder.toArray(new HasObjectID[0]));
	}



	private Collection orderClasses(HashMap inObjectsByClass)
	{
		/*
		 * Order the per-class collections with the class type comparator.
		 */
		TreeSet classesInOrder =
			new TreeSet(getClassTypeComparator());

		Iterator i = inObjectsByClass.values().iterator();

		while (i.hasNext())
		{
			Collection classCollection = (Collection)i.next();

			// With BasicClassTypeComparator, groups keep the HashMap iteration order, which is not
			// a class-based order.
			classesInOrder.add(classCollection);
		}

		return classesInOrder;
	}



	protected Comparator getClassTypeComparator()
	{
		return new BasicClassTypeComparator();
	}




	static class BasicClassTypeComparator
		implements Comparator
	{
		public boolean equals(Object o)
		{
			return (o instanceof BasicClassTypeComparator);
		}

		public int compare(Object lhs, Object rhs)
		{
			// Always 1 makes each new element sort after all existing ones. The set therefore
			// keeps insertion order and never treats two elements as equal.
			return 1;
		}
	}



	
	private HashMap groupObjects()
	{
		HashMap objectsByType = new HashMap();

		for (int i = 0; i < mRawObjects.length; i++)
		{
			/*
			 *  Group the objects by their class name.
			 */
			String key = mRawObjects[i].getClass().getName();

			// Objects are grouped by exact runtime class name, so subclasses form separate groups.
			TreeSet objects = (TreeSet)objectsByType.get(key);

			// create the set if it is not found
			if (null == objects)
			{
				// The deletion comparator is taken from the first object seen of each class. It
				// orders every later object of that class.
				objects = 
					new TreeSet(mRawObjects[i].
									getObjectID().
										getDeletionComparator());

				objectsByType.put(key, objects);
			}

			// add the object to the set
			objects.add(mRawObjects[i]);
		}

		return objectsByType;
	}






	static class BasicObjectDeletionComparator
		implements Comparator
	{
		public boolean equals(Object o)
		{
			return (o instanceof BasicObjectDeletionComparator);
		}

		public int compare(Object lhs, Object rhs)
		{
			// Always 1 keeps insertion order within a class and never merges objects, so the
			// output length equals the input length.
			return 1;
		}
	}
}
