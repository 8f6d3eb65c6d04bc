package com.ellebex.rolloutexpress.resource;

/**
 * Only code in this package can get the single instance, so constructors
 * that take a Key can only be called from within the package.
 */
public class Key {
    /**
     * The only instance. The private constructor prevents creating any others.
     */
    static Key sKey = new Key();
    
    private Key(){}
}
