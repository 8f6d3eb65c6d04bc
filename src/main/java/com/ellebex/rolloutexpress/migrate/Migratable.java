package com.ellebex.rolloutexpress.migrate;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

import java.io.IOException;

/**
 * An object that has the ability to migrate (i.e., copy) a particular
 * "Entity" of data.  Typicall this entity would be a single row or
 * collection of rows within a table.  The EntityMigrator frequently
 * contains information about where to get data, as well as what to do
 * with it.
 */

public interface Migratable
{
    /**
     * Executes the migration of whatever Entity of data this object 
     * contains.  (i.e., the logical grouping of a row, table, etc)
     * Typically this would be one row to be migrated, or a few rows that
     * make up a "logical unit" such as array. 
     */
    public void migrate()
        throws PersistenceManagerException, IOException;
}
