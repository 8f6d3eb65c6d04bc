package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.map.attribute.AttributeMap;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

/**
 * <p>The purpose of this node is to define a column of a table. This node will
 * write out the column name when asked to write the sql statement.</p>
 *
 */
public class ColumnNode implements ScalarExp, ColumnAlias {

    /**
     * <p>the table to which this Column belongs too.</p>
     */
    private Table mTable;

    /**
     * <p>the name of the attribute.</p>
     */
    private String mAttributeName;


    /**
     * <p>caches the SQL column name produced from the Table and the
     * AttributeMap.  This is table-specific.
     * This is transient for object map purposes.</p>
     */
    private transient String mSQLColumnName;

    /**
     * <p>caches the aliased column name produced from the Table and
     * the AttributeMap.
     * This is table-specific.
     * This is transient for object map purposes.</p>
     */
    private transient String mAliasedColumnName;

    /**
     * <p>the attribute map for this column.</p>
     */
    private transient AttributeMap mAttributeMap;
    

    /**
     * Constructs a column node with a proxyfied table and the name
     * of the column.
     *
     * @param inTable the table for this column.
     * @param inAttributeName the name of the attribute to create a
     * column object for.
     */
    public ColumnNode(Table inTable, String inAttributeName) {
        mTable = inTable;
        mAttributeName = inAttributeName;
    }


    /**
     * <p>writes the SQL representation of the column to the SQLStatement.</p>
     *
     * @param stmt the SQLStatement to write to.
     */
    public void writeSQL(SQLStatement stmt) {
        // Plain references use the table's column prefix and carry no alias.
        mTable.writeColumnPrefix(stmt);
        stmt.addSQLClause(getColumnName())
            .addSQLClause(" ");
    }

    /**
     * <p>writes the SQL representation of the select string for this
     * column to the SQLStatement. This adds the alias for the
     * column.</p>
     *
     * @param stmt the SQLStatement to write to.
     *
     * @see ColumnAlias
     */
    public void writeSQLForSelect(SQLStatement stmt) {
        Database db = PersistenceManager.getInstance()
            .getDefaultDatabase();

        // Writes "prefix column AS alias"; the alias from getSQLColumnName is the name
        // retrieveValue later reads back.
        mTable.writeColumnPrefix(stmt);
        stmt.addSQLClause(getColumnName())
            .addSQLClause(" ")
            .addSQLClause(db.getClauseStringAS())
            .addSQLClause(" ");
        stmt.addSQLClause(getSQLColumnName())
            .addSQLClause(" ");
    }
    
    
    /**
     * Returns the sql column name plus the alias prefix but no 
     * table name prefix.
     * @return the sql column name plus the alias prefix but no table 
     * name prefix.
     */
    public String getSQLColumnName() {
        // Built once and cached; the field is transient, so it is rebuilt lazily after
        // deserialization.
        if ( mSQLColumnName == null ) {
            mSQLColumnName = new StringBuffer()
                .append(mTable.getColumnAliasPrefix())
                .append(getColumnName()).toString();
        }
        return mSQLColumnName;
    }
    
    /**
     * Retrieves the column name prefixed with the column prefix of
     * the table.
     *
     * @return the prefixed name of the column.
     */
    public String getAliasedColumnName() {
        // Uses the table's column prefix, unlike getSQLColumnName, which uses the alias prefix.
        if ( mAliasedColumnName == null ) {
            mAliasedColumnName = new StringBuffer()
                .append(mTable.getColumnPrefix())
                .append(getColumnName()).toString();
        }
        return mAliasedColumnName;
    }

    /**
     * <p>returns the table which holds this column.</p>
     *
     * @return the table object for this column
     */
    public Table getTable() {
        return mTable;
    }

    public int hashCode() {
        // Built from the same two fields equals compares, table and attribute name, so equal nodes
        // hash alike.
        return mTable.hashCode() ^ getAttributeName().hashCode();
    }

    /**
     * Determine if the given object is of type ColumnNode, and if
     * the attribute name and the table are equal.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ColumnNode)) {
            return false;
        }
        ColumnNode node = (ColumnNode)obj;

        // Subclasses compare equal to a plain ColumnNode on the same table and attribute.
        return getAttributeName().equals(node.getAttributeName()) &&
            mTable.equals(node.mTable);
    }

    /**
     * Returns the name of the column.
     *
     * @return the column name to which the attribute map reflects
     */
    public String getColumnName() {
        return getAttributeMap().getColumnName();
    }

    /**
     * <p>returns the name of the attribute.</p>
     *
     * @return name of the attribute
     */
    public String getAttributeName() {
        return mAttributeName;
    }
    
    /**
     * <p>retrieves the attribute map of this column.</p>
     *
     * @return an attribute map for the column
     */
    public AttributeMap getAttributeMap() {
        // if the attribute map is null or the table instance is a proxy
        // no longer connected to the persistence manager,
        // then re-set the attribute map instance.
        if ( mAttributeMap == null ||
             !mTable.isValidPM() ) {
            // The map is looked up by attribute name through the table's class map.
            mAttributeMap = mTable.getClassMap().getAttributeMap(getAttributeName());
        }

        // give the attribute map back.
        return mAttributeMap;
    }

    protected ColumnNode() {
        // init only called by sub classes
    }
}
