/*
 * Creates ThreadPools with the default thread limits scaled by a multiplier, which is one unless
 * given.
 */
package com.ellebex.util.threadpool;

public class ThreadPoolUtil {

    public static ThreadPool createThreadPool(String inPoolName) {
	return createThreadPool(inPoolName,1);
    }

    public static ThreadPool createThreadPool(String inPoolName, int inMultiplier) {
	// A multiplier of 3 gives min 30 and max 300.
	return new ThreadPool(inPoolName, ThreadPool.DEFAULT_MIN * inMultiplier, ThreadPool.DEFAULT_MAX * inMultiplier);
    }

}
