package com.ellebex.util.threads;

/**
 * Implement this in the classes that wish to implement a PoolItem using 
 * the PoolItemCreator as a static or private static inner class.
 * 
 *
 */
public interface PoolItemCreator
{
/**
 * Pool calls this while holding its lock. An exception frees the reserved slot and reaches the
 * caller of acquire.
 */
public PoolItem create() throws Exception;
}
