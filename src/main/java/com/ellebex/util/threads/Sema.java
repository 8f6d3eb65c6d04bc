package com.ellebex.util.threads;

import com.ellebex.util.Semaphore;

/**
 * My Semaphore based implementation of Semaphore objects into resource
 * objects.
 * 
 *
 */
public class Sema 
    implements Resource
{
    //
    // Members
    //
    private Semaphore mSemaphore;

    //
    // Constructors
    //

    /**
     * Constructor.
     *
     * @param   aSemaphore The semaphore.
     */
    public Sema(Semaphore aSemaphore)
    {
        // The semaphore is used as given, so others holding it share its count.
        mSemaphore = aSemaphore;
    }

    /**
     * Constructor.
     *
     * @param   aSize The size of the semaphore.
     */
    public Sema(int aSize)
    {
        mSemaphore = new Semaphore(aSize);
    }
    

    //
    // Methods
    //

    /**
     * Acquire one of the resources, this is done blocking until it is acquired
     * the a resource object (null) is returned.
     *
     * @return  null.
     *
     * @exception   InterruptedException 
     */
    public Object acquire()
        throws InterruptedException
    {
        // This returns null, so records for this resource hold a null item.
        mSemaphore.P();
        return null;
    }

    /**
     * Release the resource back to the semaphore.
     *
     * @param   aO an Object aquired using the acquire method but not used.
     */
    public void release(Object aO)
    {
        // The argument is ignored and nothing checks the caller, so each release must pair with
        // one acquire.
        mSemaphore.V();
    }
}
