package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetSubsystem;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Allocates a random SSH port.
*/
public class RandomSshPortAllocator implements SshClientPortAllocator {
   
    private SecureRandom mRandom = null;
    
    /**
     * Default contructor 
     */
    public RandomSshPortAllocator() throws NoSuchAlgorithmException {
    
    	this.mRandom = new SecureRandom();
    	// On SecureRandom, setSeed supplements the generator's existing seed rather than replacing
    	// it.
    	this.mRandom.setSeed(System.currentTimeMillis());
    }
    
   /**
    * This method is not used. Implemented to satisfy the interface
    */
    public void initAllocator(NetSubsystem nss) {}

    /**
     * Used to get a new port from the range
     */
    public int getPort() {
        return (MIN_CLIENT_PORT + mRandom.nextInt(32768));
    }
}
