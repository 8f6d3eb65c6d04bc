package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.EnumColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StandardObjectTable;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.util.regex.GlobPattern;

/**
 * Standard client implementation of the MultiStandardObjectQuery interface.
 */
public abstract class MultiStandardObjectQueryImpl
    extends MultiObjectQueryImpl
    implements MultiStandardObjectQuery
{
    /**
     * A null filter field means that filter is not applied. All three start null, so a new query
     * is unfiltered until a setter is called.
     */
    private Visibility             mVisibilityFilter;
    private GlobPattern            mNameFilter;
    private GlobPattern            mDescriptionFilter;

    /**
     * Standard constructor for classes supporting Query objects using
     * relational filters.
     */
    protected MultiStandardObjectQueryImpl(Table topLevelTable,
                                           ConditionalExpression relatedFilter,
                                           ObjectOrderFactory orderFactory) {
        // Restricts candidates through a relational condition instead of a list of object IDs.
        super(topLevelTable, relatedFilter, orderFactory);
    }

    /**
     * Standard constructor for classes supporting Query objects using
     * object filters.
     */
    protected MultiStandardObjectQueryImpl(Table topLevelTable,
                                           ObjectID objectFilter[],
                                           ObjectOrderFactory orderFactory) {
        // Restricts candidates to the given object IDs instead of a relational condition.
        super(topLevelTable, objectFilter, orderFactory);
    }

    /**
     * @return Filter that restricts the query to objects with the given
     *         visibility.
     */
    public Visibility getVisibilityFilter() {
        return mVisibilityFilter;
    }

    /**
     * Sets the Visibility filter for the query.  If specified, the List
     * returned by this query will only contain objects which have the same
     * visibility as is set by this call.
     *
     * @param visibility Visibility filter.
     */
    public void setVisibilityFilter(Visibility visibility) {
        mVisibilityFilter = visibility;
    }

    /**
     * @return Filter that restricts the query to objects with the given
     *         name.  May contain wildcards '*' and '?'.  Name queries are 
     *         treated like LIKE '%pattern%' type of queries and
     *         NOT
     *         glob queries.  So asking for *foo* will translate
     *         to a SQL LIKE '%foo%'.
     */
    public GlobPattern getNameFilter() {
        return mNameFilter;
    }

    /**
     * Sets the name filter for the query.  If specified, the List
     * returned by this query will only contain objects with the given
     * name.  May contain wildcards '*' and '?'.  Name queries are 
     * treated like LIKE '%pattern%' type of queries and
     * NOT
     * glob queries.  So asking for *foo* will translate
     * to a SQL LIKE '%foo%'.
     *
     * @param name Name filter.  May contain wildcards '*' and '?'.
     */
    public void setNameFilter(GlobPattern name) {
        mNameFilter = name;
    }

    /**
     * @return Filter that restricts the query to objects with the given
     *         description.  May contain wildcards '*' and '?'.  Description 
     *         queries are treated like LIKE '%pattern%' type of queries and 
     *         NOT
     *         glob queries.  So asking for *foo* will translate
     *         to a SQL LIKE '%foo%'.
     */
    public GlobPattern getDescriptionFilter() {
        return mDescriptionFilter;
    }

    /**
     * Sets the description filter for the query.  If specified, the List
     * returned by this query will only contain objects with the given
     * description.  May contain wildcards '*' and '?'.  Description 
     * queries are treated like LIKE '%pattern%' type of queries and 
     * NOT glob queries.  So asking for *foo* will translate
     * to a SQL LIKE '%foo%'.
     *
     * @param description Description filter.  May contain wildcards '*' and
     *                    '?'.
     */
    public void setDescriptionFilter(GlobPattern description) {
        mDescriptionFilter = description;
    }


    public StandardObject[] selectStandardObjectView() 
        throws RPCException, PersistenceManagerException
    {
        // The cast holds only if selectBeans returns an array whose runtime type is
        // StandardObject[] or a subtype of it.
        return (StandardObject[])selectBeans(StandardObject.class);
    }


    /**
     * Returns the condition combining the visibility, name and description
     * filters that are set, or null if none is set.
     */
    protected ConditionalExpression getFilterCondition(Table t) {
        Visibility vis = getVisibilityFilter();
        GlobPattern name = getNameFilter();
        GlobPattern desc = getDescriptionFilter();

        // Returning null rather than an empty AND lets the caller leave the condition out
        // entirely.
        if (vis == null && name == null && desc == null) {
            return null;
        }

        // Every filter that is set is ANDed in, so setting visibility and name returns only
        // objects matching both.
        AndExp result = Table.and();

        if (vis != null) {
            // Visibility is compared by equality, unlike the two pattern filters below.
            result.add(Table.equals(getVisibilityColumn(t), vis));
        }
        if (name != null) {
            // Name and description go through likeLower rather than equality, so their patterns
            // match as LIKE patterns. Setting a filter back to null removes its condition.
            result.add(Table.likeLower(getNameColumn(t), name));
        }
        if (desc != null) {
            result.add(Table.likeLower(getDescriptionColumn(t), desc));
        }

        return result;
    }

    /**
     * Returns the name column for the given table.  This is some object
     * which implements {@link StringColumn}.
     */
    protected StringColumn getNameColumn(Table t) {
        // Throws ClassCastException unless the table is a StandardObjectTable. Subclasses that
        // query other tables override this.
        return ((StandardObjectTable)t).cName();
    }

    /**
     * Returns the description column for the given table.  This is some
     * object which implements {@link StringColumn}.
     */
    protected StringColumn getDescriptionColumn(Table t) {
        return ((StandardObjectTable)t).cDescription();
    }

    /**
     * Returns the visibility column for the given table.  This is some
     * object which implements {@link EnumColumn}.
     */
    protected EnumColumn getVisibilityColumn(Table t) {
        // Unlike the name and description columns, this works on any Table, with no cast.
        return t.cVisibility();
    }
}
