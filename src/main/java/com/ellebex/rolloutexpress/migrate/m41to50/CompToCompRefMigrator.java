/*
 * Supplies the references migration for components that refer to other components by name. The
 * constructor hands ReferencesMigrator the component table, the component-to-component name
 * reference table and the component XML content column, and getReferrer loads a referring
 * component by its ID.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentToComponentNameRefTable;

import java.io.IOException;

/**
 * <code>CompToCompRefMigrator</code>
 *
 */
public class CompToCompRefMigrator extends ReferencesMigrator {
    
    public CompToCompRefMigrator() throws IOException {
        super(ComponentImplTable.DEFAULT, ComponentToComponentNameRefTable.DEFAULT,
              ComponentImplTable.DEFAULT.XMLContent);
    }
    
    Object getReferrer(ObjectID id)
        throws PersistenceManagerException, RPCException {
        // The cast expects a ComponentID, and an ID of any other class throws ClassCastException
        // here.
        ComponentID cId = (ComponentID)id;
        Component comp = null;
        comp = cId.getByIDQuery().select();
        return comp;
    }
} // class CompToCompRefMigrator
