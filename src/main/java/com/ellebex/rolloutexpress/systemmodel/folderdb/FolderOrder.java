package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * Class FolderOrder is an enumeration class for ordering folders
 * in the database.
 *
 */
public abstract class FolderOrder extends ObjectOrder
{
    private static final long serialVersionUID = -8838611222160960044L;

    /** The factory used to create persistent ordering constants */
    public static final ObjectOrderFactory FACTORY =
                                           new ObjectOrderFactory();


    /** Variable BY_NAME_ASC - orders the folders by path and name in
     *                  ascending order. */
    public static final FolderOrder BY_NAME_ASC =
            new FolderOrder( "name+" ) 
                    {
                        protected OrderByList getOrderByList( FolderSQLOps t, QueryContext ctx )
                        {
                            // Orders by the full path, not the bare name, so a folder sorts right
                            // before its children. For example, "/a/" comes before "/a/b/".
                            return t.orderByPathAndNameAsc( ctx );
                        }
                    };


    /** Variable BY_NAME_DESC - orders the folders by path and name in
     *                  descending order. */
    public static final FolderOrder BY_NAME_DESC =
            new FolderOrder( "name-" ) 
                    {
                        protected OrderByList getOrderByList( FolderSQLOps t, QueryContext ctx )
                        {
                            return t.orderByPathAndNameDesc( ctx );
                        }
                    };



    /** Variable BY_OWNER_ASC - orders the folders by owner in
     *                  ascending order. */
    public static final FolderOrder BY_OWNER_ASC =
            new FolderOrder( "GroupID+" ) 
                    {
                        protected OrderByList getOrderByList( FolderSQLOps t, QueryContext ctx )
                        {
                            // Orders by owning group name, then by folder name ascending.
                            return t.orderByOwnerAsc( ctx );
                        }
                    };


    /** Variable BY_OWNER_DESC - orders the folders by owner in
     *                  descending order. */
    public static final FolderOrder BY_OWNER_DESC =
            new FolderOrder( "GroupID-" ) 
                    {
                        protected OrderByList getOrderByList( FolderSQLOps t, QueryContext ctx )
                        {
                            // Only the group name is descending. Ties are still broken by folder
                            // name ascending.
                            return t.orderByOwnerDesc( ctx );
                        }
                    };



    /**
     * Constructor with name only, using the default factory.
     *
     * @param name the name of the order.
     */
    private FolderOrder( String name )
    {
        // The built-in constants are all tied to FACTORY. The public constructor lets a subclass
        // use another factory.
        super( name, FACTORY );
    }



    /**
     * Constructor with name and object factory.
     *
     * @param name      the name of the order.
     * @param factory   the factory to use to resolve this order.
     */
    public FolderOrder( String name, ObjectOrderFactory factory )
    {
        super( name, factory );
    }



    /**
     * Gets the order used when ordering objects in a query.
     *
     * @param ctx   The query context for accessing referenced tables.
     * @return The query ordering to use.
     */
    protected OrderByList getOrderByList( QueryContext ctx )
    {
        // The context must already hold a FolderSQLOps table, or the cast fails.
        FolderSQLOps table =
                (FolderSQLOps) ctx.getTableOfType( FolderSQLOps.class );

        return getOrderByList( table, ctx );
    }



    /**
     * Gets the order used when ordering objects in a query.
     *
     * @param table The query table needed for accessing columns.
     * @param ctx   The query context for accessing referenced tables.
     * @return The query ordering to use.
     */
    protected abstract OrderByList getOrderByList( FolderSQLOps table, QueryContext ctx );
}
