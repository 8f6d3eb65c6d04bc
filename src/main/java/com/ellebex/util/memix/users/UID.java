package com.ellebex.util.memix.users;

import com.ellebex.util.memix.IDBase;

/**
 * UID represents a user id within a [Memix] host.  When a [Memix] Host creates
 * a UID it will be guaranteed to be unique.
 */
public class UID extends IDBase
{
    /**
     * Static, so every host in the JVM shares one sequence, which starts at 0.
     */
    private static int sNextNewID;

    public UID (int id)
    {
        super(id);
    }

    public UID (String s)
    {
        super(s);
    }

    /**
     * Generate a unique new identifier.
     */
    public static synchronized UID generateNewID ()
    {
        // Synchronized so that concurrent callers never receive the same value.
        return new UID(sNextNewID++);
    }

}
