package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

/**
 * This class can be used to query the link table for data by using SQL WHERE
 * clauses.
 *
 */
class FolderLinkSQLOps extends FolderToFolderLinkTable
{
    /**
     * <code>FolderLinkSQLOps</code> constructor with alias-able table name.
     * @param alias the "alias-able" table name
     */
    public FolderLinkSQLOps( String alias )
    {
        // A null alias means the default link table name.
        super( alias );
    }


    /**
     * Internal constructor requiring use of instance() method.
     *
     * @see #instance()
     * @see #instance(String)
     */
    private FolderLinkSQLOps( )
    {
        // The shared DEFAULT instance has no alias.
        this(null);
    }



    /** Default instance of table, access through instance() method */
    public static final FolderLinkSQLOps DEFAULT = new FolderLinkSQLOps();

    
    /**
     * Get the default instance of this table.
     *
     * @return The singleton instance of this table.
     */
    public Table instance()
    {
        // Returns this subclass rather than the plain link table, so callers get the condition
        // methods below.
        return DEFAULT;
    }


    /**
     * Create a new instance of this table having the given alias name.
     *
     * @return A new instance copy of our default table.
     */
    public Table instance( String alias )
    {
        return new FolderLinkSQLOps( alias );
    }


    /**
     * Gets the condition meaning, "The object specified by the given
     * object identifier column is the child".
     *
     * @param inFolderIDCol object column.
     * @return The condition.
     */
    public ConditionalExpression isChild( IDColumn inFolderIDCol )
    {
        // The column form joins against another table. The FolderID form below compares with a
        // fixed value.
        return equals( ChildID, inFolderIDCol );
    }


    /**
     * Gets the condition meaning, "The specified folder is the
     * child".
     *
     * @param inFolderID folder identifier.
     * @return The condition.
     */
    public ConditionalExpression isChild( FolderID inFolderID )
    {
        return equals( ChildID, inFolderID );
    }


    /**
     * Gets the condition meaning, "The folder specified by the given
     * identifier column is the parent".
     *
     * @param inFolderIDCol folder identifier column.
     * @return The condition.
     */
    public ConditionalExpression isParent( IDColumn inFolderIDCol )
    {
        // ParentID holds any ancestor linked to the child, not only the direct parent; trSaveMS
        // links a new folder to its parent and all of the parent's ancestors.
        return equals( ParentID, inFolderIDCol );
    }


    /**
     * Gets the condition meaning, "The specified folder is the
     * parent".
     *
     * @param inFolderID folder identifier.
     * @return The condition.
     */
    public ConditionalExpression isParent( FolderID inFolderID )
    {
        return equals( ParentID, inFolderID );
    }

}
