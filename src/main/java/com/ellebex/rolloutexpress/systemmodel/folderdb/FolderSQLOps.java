package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.PersistentGroupDataTable;
import com.ellebex.util.regex.GlobPattern;

/**
 * This class provides easy support for WHERE clauses that must query the
 * database for information about FolderImpls.
 *
 */
class FolderSQLOps extends FolderImplTable
{
    /**
     * FolderSQLOps constructor with alias-able table name.
     * 
     * @param alias the "alias-able" table name
     */
    public FolderSQLOps( String alias )
    {
        // A null alias means the default table name.
        super( alias );
    }


    /**
     * Internal constructor requiring use of instance() method.
     *
     * @see #instance()
     * @see #instance(String)
     */
    private FolderSQLOps( )
    {
        // The shared DEFAULT instance has no alias.
        this(null);
    }


    /** Default instance of table, access through instance() method */
    public static final FolderSQLOps DEFAULT = new FolderSQLOps();


    /**
     * Get the default instance of this table.
     *
     * @return The singleton instance of this table.
     */
    public Table instance()
    {
        // Always the one shared instance. Use instance(String) for a separately aliased copy.
        return DEFAULT;
    }


    /**
     * Create a new instance of this table having the given alias name.
     *
     * @return A new instance copy of our default table.
     */
    public Table instance( String alias )
    {
        // Each call creates a new table, so one query can use several aliases.
        return new FolderSQLOps( alias );
    }
    
    
    
    /**
     * Gets the condition meaning, "The name of the object is the
     * specified string".
     *
     * @param name The name to compare.
     * @return The condition.
     */
    public ConditionalExpression isName( String name )
    {
        // Exact match against the stored name. getByName() gives the case-insensitive pattern
        // form.
        return equals( Name, name );
    }
    
    
    
    /**
     * Gets the condition meaning, "The full path string for the object equals the given
     * string".
     *
     * @param inFullPath the full path to compare.
     * @return The condition.
     */
    public ConditionalExpression isFullPath( String inFullPath )
    {
        // Exact match. The path must include its trailing separator, such as "/folder2/foo/".
        return equals( FullPathString, inFullPath );
    }
    
    
    
    /**
     * Gets the condition meaning, "The full path string for the object matches the given
     * name pattern".
     *
     * @param inFullPath the full path to compare.
     * @return The condition.
     */
    public ConditionalExpression isFullPath( GlobPattern inFullPath )
    {
        // Unlike the String overload, this is a case-insensitive pattern match.
        return likeLower( FullPathString, inFullPath );
    }
    
    
    
    /**
     * Gets the condition meaning, "The object is the folder with the
     * given identifier".
     *
     * @param inFolderID folder identifier.
     * @return The condition.
     */
    public ConditionalExpression isFolderID( FolderID inFolderID )
    {
        return equals( ID, inFolderID );
    }
    
    
    
    /**
     * Gets the condition meaning, "The object specified by the given
     * object identifier column is the desired object".
     *
     * @param inFolderID object identifier column.
     * @return The condition.
     */
    public ConditionalExpression isFolderID( IDColumn inFolderID )
    {
        return equals( ID, inFolderID );
    }
    
    
    
    /**
     * Gets the condition meaning, "The folder with the given
     * identifier is the parent folder".
     *
     * @param inParentID parent folder identifier.
     * @return The condition.
     */
    public ConditionalExpression isParent( FolderID inParentID )
    {
        // Matches only the direct parent stored on the row. Other ancestors appear only in the
        // folder-to-folder link table.
        return equals( ParentFolderID, inParentID );
    }
    
    
    
    /**
     * Gets the condition meaning, "The object specified by the given
     * object identifier column is the parent folder".
     *
     * @param inParentID object identifier column.
     * @return The condition.
     */
    public ConditionalExpression isParent( IDColumn inParentID )
    {
        return equals( ParentFolderID, inParentID );
    }
    
    
    
    /**
     * Gets the condition meaning, "The folder belongs to the given
     * group".
     *
     * @param inGroupID group identifier.
     * @return The condition.
     */
    public ConditionalExpression isGroupID( GroupID inGroupID )
    {
        return equals( GroupID, inGroupID );
    }



    /**
     * Gets the ascending order used when ordering objects by name.
     *
     * @param ctx   The query context for accessing referenced tables.
     * @return The query ordering of former parameters.
     */
    public OrderByList orderByNameAsc( QueryContext ctx )
    {
        // ctx is not used. Only the bare name column is ordered, not the path.
        return dictOrderAsc( Name );
    }



    /**
     * Gets the descending order used when ordering objects by name.
     *
     * @param ctx   The query context for accessing referenced tables.
     * @return The query ordering of former parameters.
     */
    public OrderByList orderByNameDesc( QueryContext ctx )
    {
        return dictOrderDesc( Name );
    }



    /**
     * Gets the ascending order used when ordering objects by path.
     * This requires ordering by the folder path and name.
     *
     * @param ctx   The query context for accessing referenced tables.
     * @return The query ordering of former parameters.
     */
    public OrderByList orderByPathAndNameAsc( QueryContext ctx )
    {
        // The full path already ends with the folder's own name, so one column covers both path
        // and name.
        return dictOrderAsc( FullPathString );
    }



    /**
     * Gets the descending order used when ordering objects by path.
     * This requires ordering by the folder path and name.
     *
     * @param ctx   The query context for accessing referenced tables.
     * @return The query ordering of former parameters.
     */
    public OrderByList orderByPathAndNameDesc( QueryContext ctx )
    {
        return dictOrderDesc( FullPathString );
    }
    
    
    
    /**
     * Gets the ascending order used when ordering objects by owner.
     * This requires ordering by the group name and name.
     *
     * @param ctx   The query context for accessing referenced tables.
     * @return The query ordering of former parameters.
     */
    public OrderByList orderByOwnerAsc( QueryContext ctx )
    {
        // Side effect: adds the group table under the alias "pgT", plus a join condition, to ctx.
        // Each call adds another such table.
        PersistentGroupDataTable pgT =
            new PersistentGroupDataTable( "pgT" );
        ctx.addTable( pgT );
        ctx.addAndWhereCondition( equals( pgT.ID, GroupID ) );
        
        // Sorts by group name first. Folders in the same group fall back to folder name ascending.
        return dictOrderAsc( pgT.Name ).add( orderByNameAsc( ctx ) );
    }



    /**
     * Gets the descending order used when ordering objects by owner.
     * This requires ordering by the group name and name.
     *
     * @param ctx   The query context for accessing referenced tables.
     * @return The query ordering of former parameters.
     */
    public OrderByList orderByOwnerDesc( QueryContext ctx )
    {
        PersistentGroupDataTable pgT =
            new PersistentGroupDataTable( "pgT" );
        ctx.addTable( pgT );
        ctx.addAndWhereCondition( equals( pgT.ID, GroupID ) );
        
        // Only the group name is descending. The folder-name tie-break stays ascending.
        return dictOrderDesc( pgT.Name ).add( orderByNameAsc( ctx ) );
    }


    /**
     * Gets the condition meaning, "The names of objects of this table
     * match the given name pattern".
     * This query ignore case, such that upper-case/lower-case
     * distinction is irrelevant.
     *
     * @param namePattern   the name pattern condition.
     * @return The condition.
     */
    public ConditionalExpression getByName( GlobPattern namePattern )
    {
        // Lower-cases both sides, so "Foo*" and "foo*" match the same names.
        return likeLower( Name, namePattern );
    }



    /**
     * Gets the condition meaning, "The descriptions of objects of this table
     * match the given name pattern".  This query ignore case, such that
     * upper-case/lower-case distinction is irrelevant.
     *
     * @param descPattern   the name pattern condition.
     * @return The condition.
     */
    public ConditionalExpression getByDescription( GlobPattern descPattern )
    {
        // Case-insensitive in the same way as getByName().
        return likeLower(Description, descPattern);
    }
}
