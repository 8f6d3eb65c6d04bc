/*
 * Supplies the references migration for difference settings that refer to components by name,
 * pairing the difference settings table with its component name reference table.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsTable;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsToComponentNameRefTable;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

import java.io.IOException;

/**
 * <code>DifferenceSettingsToCompRefMigrator</code>
 *
 */
public class DifferenceSettingsToCompRefMigrator extends ReferencesMigrator {
    /**
     * Only the two tables are passed, without a content column.
     */
    public DifferenceSettingsToCompRefMigrator() throws IOException {
        super(DifferenceSettingsTable.DEFAULT, DifferenceSettingsToComponentNameRefTable.DEFAULT);
    }
    
    /**
     * Loads the referring DifferenceSettings by its ID. The cast requires a DifferenceSettingsID
     * and throws ClassCastException otherwise.
     */
    Object getReferrer(ObjectID id)
        throws PersistenceManagerException, RPCException {
        DifferenceSettingsID dId = (DifferenceSettingsID)id;
        DifferenceSettings diff = null;
        diff = dId.getByIDQuery().select();
        return diff;
    }
}
