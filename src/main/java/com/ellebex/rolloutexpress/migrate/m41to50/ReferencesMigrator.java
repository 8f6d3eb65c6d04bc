/*
 * Base for migrators that rebuild a name-reference table from the rows of an object table. The
 * constructor empties the reference table. The table, ID-only or ID-plus-XML select list and ID
 * order column are handed to TableMigrator. processRow turns each row into a deferred Migratable.
 * When that runs, it loads the referrer through the subclass's getReferrer, collects its component
 * references into a NameRefSet and stores them under the row's ID.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.migrate.Migratable;
import com.ellebex.rolloutexpress.migrate.TableMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.NameRefSet;
import com.ellebex.rolloutexpress.persist.util.NameRefTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentReferrer;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base class for migrating references.
 *
 */
public abstract class ReferencesMigrator extends TableMigrator {

    Table mTable;
    NameRefTable mRefTable;
    /**
     * Null when the two-argument constructor is used, in which case no row is skipped.
     */
    StringColumn mXMLColumn;

    public ReferencesMigrator(Table objTable, NameRefTable refTable)
        throws IOException {
        mTable = objTable;
        mRefTable = refTable;
        try {
            // Deletes all rows of the reference table, so references are rebuilt from scratch and
            // not added to old ones.
            execute(mRefTable.delete());
        } catch (PersistenceManagerException e) {
            throw new IOException();
        }
    }

    /**
     * Rows whose xmlColumn is empty are passed over, as TransformMigrator does.
     */
    public ReferencesMigrator(Table objTable, NameRefTable refTable, StringColumn xmlColumn)
        throws IOException {
        this(objTable, refTable);
        mXMLColumn = xmlColumn;
    }

    protected Table getTable () {
        return mTable;
    }

    protected SelectList getSelectList() {
        // The XML column is read only when it is present, because processRow needs it only to skip
        // empty rows.
        return mXMLColumn == null ? sList(mTable.ID) : sList(mTable.ID, mXMLColumn);
    }

    protected ColumnNode getOrderColumn() {
        return mTable.ID;
    }

    /**
     * Only the ID and the XML column are read here. The referrer is loaded when the returned
     * Migratable runs, and an RPCException is wrapped because Migratable.migrate only throws
     * PersistenceManagerException.
     */
    protected Migratable processRow(ResultSet rs)
        throws PersistenceManagerException, SQLException {
        final ObjectID ID = mTable.ID.retrieveValue(rs);
        // For example, a row with an empty XML value produces no Migratable and so no references.
        if (mXMLColumn != null && StringUtil.isEmpty(mXMLColumn.retrieveValue(rs)))
            return null;

        // ID is final so that the anonymous Migratable can capture it; the actual work happens
        // only when migrate is called.
        return new Migratable(){
                public void migrate() throws PersistenceManagerException {
                    try {
                        ReferencesMigrator.this.migrate(ID);
                    } catch (RPCException e) {
                        throw new PersistenceManagerException(e);
                    }
                }
            };
    }

    protected void migrate(ObjectID id)
        throws PersistenceManagerException, RPCException {

        // Left to subclasses; the object it returns must suit addObjReferences.
        Object obj = getReferrer(id);

        if ( Logger.isDebugEnabled( this ) )
            Logger.debug("Migrating :" + id,  this);

        NameRefSet set = new NameRefSet();

        addObjReferences(obj, set);

        // Stores the collected set under this object's ID; an object with no references is still
        // passed, with an empty set.
        mRefTable.addReferences(id, set);
    }

    abstract Object getReferrer(ObjectID id)
        throws PersistenceManagerException, RPCException;

    protected void addObjReferences(Object obj, NameRefSet refSet)
        throws PersistenceManagerException {
        // By default the referrer must be a ComponentReferrer, or the cast throws
        // ClassCastException; subclasses with other referrers override this method.
        ComponentReferrer compRef = (ComponentReferrer) obj;
        compRef.addComponentRefsMS(refSet);
    }
}
