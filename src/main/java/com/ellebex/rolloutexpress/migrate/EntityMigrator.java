package com.ellebex.rolloutexpress.migrate;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * An object that has the ability to migrate (i.e., copy) a particular
 * "entity".  The general rule is the EntityMigrator goes from source
 * to target.  If multiple source arrangements have to be migrated to one
 * new target arrangement, this really will get done in multiple phases 
 * with "staging" EntityMigrators.  Typically there will be various 
 * "source version"s, with each staging EntityMigrator migrating between
 * different source versions.
 */

public interface EntityMigrator
{
    /**
     * Executes the migration of the Entity with which this EntityMigrator
     * is associated.  Returns number of items migrated.
     */
    public int migrate()
        throws PersistenceManagerException;
}
