/*
 * Extends PersistenceManagerException with an array of UsingObject entries that callers read
 * through getUsingObjects(). The first five constructors mirror the superclass ones and leave the
 * array at its empty default. The other five also take the array and store it through
 * setUsingObjects once the superclass constructor has run.
 */
package com.ellebex.rolloutexpress.persist.exception;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.UsingObject;

/**
 * <code>ObjectInUseException</code> is thrown when an object is still
 * used by other objects; those can be obtained from
 * <code>getUsingObjects()</code>.
 */
public class ObjectInUseException extends PersistenceManagerException
{

    /**
     * Starts as a zero-length array, so exceptions built by the first five constructors return an
     * empty array rather than null.
     */
    private UsingObject[] mUsingObjects = new UsingObject[0];

    public ObjectInUseException()
    {
        super();
    }

    public ObjectInUseException( ROXMessage inMessage)
    {
        super(inMessage);
    }

    public ObjectInUseException( Throwable t)
    {
        super(t);
    }

    public ObjectInUseException( ROXMessage inMessage,
                                 Throwable nestedException )
    {
        super(inMessage, nestedException);
    }

    public ObjectInUseException(ROXMessage inMessage, Throwable nestedException,
                                int inWrappingMode)
    {
        super(inMessage, nestedException, inWrappingMode);
    }


    /**
     * The no-argument superclass constructor runs implicitly here, so no message or cause is set.
     */
    public ObjectInUseException(UsingObject[] inUsingObjects)
    {
        setUsingObjects(inUsingObjects);
    }

    public ObjectInUseException( ROXMessage inMessage,
                                 UsingObject[] inUsingObjects )
    {
        super(inMessage);
        setUsingObjects(inUsingObjects);
    }

    public ObjectInUseException( Throwable t,
                                 UsingObject[] inUsingObjects)
    {
        super(t);
        setUsingObjects(inUsingObjects);
    }

    public ObjectInUseException( ROXMessage inMessage,
                                 Throwable nestedException,
                                 UsingObject[] inUsingObjects)
    {
        super(inMessage, nestedException);
        setUsingObjects(inUsingObjects);
    }

    public ObjectInUseException(ROXMessage inMessage, Throwable nestedException,
                                int inWrappingMode,
                                UsingObject[] inUsingObjects)
    {
        super(inMessage, nestedException, inWrappingMode);
        setUsingObjects(inUsingObjects);
    }

    /**
     * Stores the given reference as is, so passing null replaces the empty default with null.
     */
    protected void setUsingObjects (UsingObject[] inUsingObjects)
    {
        mUsingObjects =  inUsingObjects;
    }

    /**
     * Returns the stored array itself, so element changes made by one caller are seen by later
     * callers.
     */
    public UsingObject[] getUsingObjects()
    {
        return mUsingObjects;
    }
}
