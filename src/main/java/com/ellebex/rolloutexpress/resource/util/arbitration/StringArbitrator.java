package com.ellebex.rolloutexpress.resource.util.arbitration;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;

import java.util.HashMap;

/**
 * A <code>StringArbitrator</code> serves as a central manager of operation
 * arbitration on string based keys.  Simply put, if you needed to ensure that
 * only one operation ever executed on the string "com.ellebex.rox.network.foo"
 * at a particular time, this manager would allow you to do that.
 */
public class StringArbitrator
{
  /**
   * Maps each key to its CountedSemaphore. An entry exists only while its count is above zero, and
   * the map is guarded by synchronizing on the map itself.
   */
  private HashMap mCountedSemaphoreMap = new HashMap();

  /**
   * The count has no lock of its own; it is changed only inside increment and decrement while they
   * hold the map lock.
   */
  class CountedSemaphore
  {
    private int mCount = 0;

    void increment() { mCount++; }
    int decrement() { return --mCount; }
  }

  /**
   * Executes a given <code>Executable</code> in a manner serialized by the
   * given string key.  The arbitration mechanism ensures that for a given
   * string key only one operation may execute at a time.
   *
   * @param inArbitrationKey the string key used for serizliation
   * @param inExecutable the executable to run
   * @return the resulting value from the executable
   * @throws ResourceException if a general resource exception occurs
   */
  public Object execute(String inArbitrationKey, Executable inExecutable)
    throws ResourceException
  {
    // Rejected here because HashMap would accept a null key.
    if (inArbitrationKey == null)
      throw new NullPointerException();

    /* count the described string */
    Object theSemaphore = increment(inArbitrationKey);
    Object toReturn = null;

    /* execute and nested return -- must be in a try block */
    try
    {
      // The count is raised before waiting on the lock, so the entry stays in the map while
      // callers wait. Every caller with an equal key gets the same object and runs one at a time.
      // A thread already inside execute can enter again for the same key, since Java monitors are
      // reentrant.
      synchronized (theSemaphore)
      {
	toReturn = inExecutable.execute();
      }
    }
    finally
    {
      // In finally so the count drops even when the executable throws; otherwise the entry would
      // stay in the map for good.
      decrement(inArbitrationKey);
    }

    /* return that we are done! */
    return toReturn;
  }

  /**
   * Increments the reference count of a given string.
   *
   * @param inArbitrationKey the string key to used for serizliation
   * @return the arbitration object (can be synchronized on) used
   */
  public Object increment(String inArbitrationKey)
  {
    synchronized (mCountedSemaphoreMap)
    {
      CountedSemaphore theSemaphore = (CountedSemaphore)
	mCountedSemaphoreMap.get(inArbitrationKey);
      if (theSemaphore == null)
      {
	theSemaphore = new CountedSemaphore();
	mCountedSemaphoreMap.put(inArbitrationKey, theSemaphore);
      }
      theSemaphore.increment();

      return theSemaphore;
    }
  }


  /**
   * Decrements the reference count of a given string.
   *
   * @param inArbitrationKey the string key to used for serizliation
   */
  public void decrement(String inArbitrationKey)
  {
    synchronized (mCountedSemaphoreMap)
    {
      CountedSemaphore theSemaphore = (CountedSemaphore)
	mCountedSemaphoreMap.get(inArbitrationKey);
      // Must follow a matching increment; with no entry for the key, get returns null and this
      // throws NullPointerException. Removing at zero keeps finished keys from piling up in the
      // map.
      if (theSemaphore.decrement() == 0)
	mCountedSemaphoreMap.remove(inArbitrationKey);
    }
  }


  /**
   * Returns the object that can be synchronized on when sync'ing on the
   * internal string key map.  DANGER DANGER DANGER
   *
   * @return the arbitration object
   */
  public Object getSyncObject()
  {
    // Holding a lock on this object blocks increment and decrement for every key, not just one.
    return mCountedSemaphoreMap;
  }


  /**
   * Check is the given string key's reference count is not zero (0).  This
   * is most useful for a GC daemon to determine if a given string is currently
   * active.  IMPORTANT!  MAKE SURE YOU SYNC ON the result of getSyncObject()
   * EVEN WITHOUT considering a Key or Sem -- this only protects the top level
   * map!
   *
   * @param inArbitrationKey the string key to used for serizliation
   */
  public boolean isNonZeroCount(String inArbitrationKey)
  {
    // Presence in the map means the count is above zero, because decrement removes an entry as
    // soon as it reaches zero.
    return mCountedSemaphoreMap.get(inArbitrationKey) != null;
  }
}
