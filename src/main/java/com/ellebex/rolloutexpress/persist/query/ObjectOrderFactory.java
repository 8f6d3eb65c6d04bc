package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

import java.util.Hashtable;

/**
 * Factory which supplies orders of various types cached by name in a
 * similar way across all evaluating machines.  The implementation consists
 * of a {@link Hashtable} with orders indexed by name.
 */
public class ObjectOrderFactory
    implements RPCSerializable
{
    /** Lookup of order names to orders. */
    private Hashtable   mOrderMap;

    /**
     * Creates a new <code>ObjectOrderFactory</code> with the default initial
     * size.
     */
    public ObjectOrderFactory() {
        // Hashtable rejects null keys and values, so every registered order needs a non-null name.
        mOrderMap = new Hashtable();
    }

    /**
     * Creates a new <code>ObjectOrderFactory</code> with the given initial
     * size.  This is useful to allow the factory to be made more
     * efficient for its given use in the case where the client knows how
     * many orders will be registered.
     *
     * @param inExpectedOrderCount an estimate of the number of orders
     *                             which will be registered.
     */
    public ObjectOrderFactory(int inExpectedOrderCount) {
        mOrderMap = new Hashtable(inExpectedOrderCount);
    }

    /**
     * Registers the given order under its name.
     *
     * @param inOrder the order to register.
     *
     * @throw IllegalArgumentException if an order of this name already
     *               exists.
     */
    void register(ObjectOrder inOrder) {
        String name = inOrder.getName();
        // put replaces any earlier entry. On a collision the previous order is put back before
        // throwing, so the first order registered under a name stays and the new one is dropped.
        Object prev = mOrderMap.put(name, inOrder);
        if (prev != null) {
            mOrderMap.put(name, prev);
            throw new IllegalArgumentException("order exists: " + name);
        }
    }

    /**
     * Looks up and returns the order of the given name.  If it does not
     * exist, an exception is thrown.
     *
     * @param inName the name of the order to retrieve.
     *
     * @return The order of this name.
     *
     * @throws NoSuchOrderException if the order was not found.
     */
    public ObjectOrder getObjectOrder(String inName)
        throws NoSuchOrderException
    {
        // A null name makes Hashtable.get throw NullPointerException rather than
        // NoSuchOrderException.
        ObjectOrder outOrder = (ObjectOrder)mOrderMap.get(inName);

        if (outOrder == null) {
            throw new NoSuchOrderException(inName);
        }

        return outOrder;
    }

    /**
     * Can be shared because a zero-length array is never filled. toArray then allocates a new
     * ObjectOrder[] of the exact size.
     */
    private static final ObjectOrder[] EMPTY_ARR = new ObjectOrder[0];

    /**
     * @return An array of all orders which have been registered.  The
     *         type of this array should only be relied upon to be
     *         {@link ObjectOrder} or greater.
     */
    public ObjectOrder[] getAllObjectOrders() {
        return getAllObjectOrders(EMPTY_ARR);
    }

    /**
     * @param inArray an array to use to return the list of all orders.  If
     *                it is large enough to hold all such orders, then
     *                they will fill it and it will be returned.  Otherwise,
     *                a new array will be constructed and returned.  It is
     *                the correct type to return, but the specified type
     *                should only be relied upon to be {@link ObjectOrder}
     *                or greater.
     *
     * @return An array of all orders which currently exist.
     */
    public ObjectOrder[] getAllObjectOrders(ObjectOrder inArray[]) {
        // The order of the elements follows the Hashtable and is unspecified. If inArray is longer
        // than the count, the slot after the last order is set to null.
        return (ObjectOrder[])mOrderMap.values().toArray(inArray);
    }
}
