/*
 * Supplies the references migration for dependencies that refer to components by name, pairing the
 * dependency table with its component name reference table.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.installdb.Dependency;
import com.ellebex.rolloutexpress.systemmodel.installdb.DependencyID;
import com.ellebex.rolloutexpress.systemmodel.installdb.DependencyImplTable;
import com.ellebex.rolloutexpress.systemmodel.installdb.DependencyToComponentNameRefTable;

import java.io.IOException;

/**
 * <code>DependencyToCompRefMigrator</code>
 *
 */
public class DependencyToCompRefMigrator extends ReferencesMigrator {
    /**
     * No content column is passed, so the two-argument ReferencesMigrator constructor is used.
     */
    public DependencyToCompRefMigrator() throws IOException {
        super(DependencyImplTable.DEFAULT, DependencyToComponentNameRefTable.DEFAULT);
    }
    
    /**
     * Loads the referring Dependency with its by-ID query. An ID that is not a DependencyID throws
     * ClassCastException at the cast.
     */
    Object getReferrer(ObjectID id)
        throws PersistenceManagerException, RPCException {
        DependencyID dId = (DependencyID)id;
        Dependency dep = null;
        dep = dId.getByIDQuery().select();
        return dep;
    }
}
