/*
 * Supplies the references migration for component variable settings that refer to components by
 * name. It pairs the settings table with its component name reference table and loads a referrer
 * by ID.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CompVarSettingsToComponentNameRefTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettingsID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettingsImplTable;

import java.io.IOException;

/**
 * <code>CompVarToComRefMigrator</code>
 *
 */
public class CompVarToComRefMigrator extends ReferencesMigrator {
    
    public CompVarToComRefMigrator() throws IOException {
        // No content column is passed here, unlike the component reference migrator, so the
        // two-table form of the ReferencesMigrator constructor is used.
        super(ComponentVariableSettingsImplTable.DEFAULT,
              CompVarSettingsToComponentNameRefTable.DEFAULT);
    }
    
    Object getReferrer(ObjectID id) 
        throws PersistenceManagerException, RPCException {
        // The ID must be a ComponentVariableSettingsID, or the cast throws ClassCastException.
        ComponentVariableSettingsID varID = (ComponentVariableSettingsID)id;
        ComponentVariableSettings varObj = null;
        varObj = varID.getByIDQuery().select();
        return varObj;
    }
    
} // class CompVarToComRefMigrator
