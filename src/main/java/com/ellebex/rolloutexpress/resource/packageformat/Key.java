/*
 * Holds one shared instance in sKey; the private constructor allows no others.
 */
package com.ellebex.rolloutexpress.resource.packageformat;

public class Key
{
    static Key sKey = new Key();
    
    private Key() {};
}
