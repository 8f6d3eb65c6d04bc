package com.ellebex.rolloutexpress;

/** Classes that implement this interface enforce their own consistency by
 * syncing the DB with the artifacts on the disk.
 */

public interface ConsistencyEnforcer {


    /**
     * Performs Consistency checks on the database and the file system. This
     * could involved any steps from just checking to performing rigorous
     * validations and clean ups within some DB or File System area.
     */
    public void enforceConsistency() throws CannotEnforceException;

}
