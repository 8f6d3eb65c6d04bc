package com.ellebex.util;

/**
 * Provides lazy initialization for the specified object.
 * the create() method only will be called on the first call
 * to getValue.
 */
 public abstract class DelayedCreator
{
    private Object mValue;
    private volatile boolean mEvaluated = false;
    private Object mLock = new Object();

    /**
     * responsible for returning the value to set for this object.
     */
    abstract protected Object create();

    public Object getValue()
    {
        if (!mEvaluated)
        {
            synchronized (mLock)
            {
                // The flag is checked again under the lock, so two threads that both pass the
                // first check call create only once.
                if (!mEvaluated)
                {
                    mValue = create();
                    // The flag is set after create, so a null result is cached too. create is not
                    // called again until reset.
                    mEvaluated = true;
                }
            }
        }

        return mValue;
    }

    public void setValue(Object inValue)
    {
        synchronized (mLock)
        {
            mValue = inValue;
            mEvaluated = true;
        }
    }

    public void reset()
    {
        // The next getValue call will run create again.
        mEvaluated = false;
    }
}
