package com.ellebex.util.threads;

/**
 * When when this is implented as a pooled object, and is acquired using a pool
 * object, it is required that the pool item be released to the pool object and
 * not to some other pool object.
 * 
 *
 */
public interface PoolItem
{
/**
 * Rest a pool object, this is called to reset values after being released to 
 * the resource pool.
 */
public void reset()
    throws Exception;
}
