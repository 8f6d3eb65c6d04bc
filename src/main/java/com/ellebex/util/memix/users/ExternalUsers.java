package com.ellebex.util.memix.users;

/**
 * Interface to search for remote users.
 */
public interface ExternalUsers {
    /**
     * Locates the remote user with the given name and returns
     * UID of the user or <code>null</code> if the user is not found.
     */
    public UID find(String name);
}
