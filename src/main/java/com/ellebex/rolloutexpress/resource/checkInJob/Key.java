package com.ellebex.rolloutexpress.resource.checkInJob;

/**
 * Package-private access token; only the single instance below exists.
 */
public class Key
{

    /**
     * The private key instance;
     */
    static Key sKey = new Key();

    /**
     * Private constructor so nothing else can create it!
     */
    private Key () {

    }
}
