package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.query.builder.Table;

class NameCriteriaSQLOps
    extends NameCriteriaTable
{
    //
    // Constructors
    //

    /**
     * Construct a new Query table.
     *
     * @param alias the alias to use for the table, may be null
     *  if no alias is to be used.
     */
    public NameCriteriaSQLOps(String alias)
    {
        super(alias);
    }


    /**
     * Prevent construction without setting an alias value.
     */
    private NameCriteriaSQLOps()
    {
        // Delegates with a null alias, which means no alias.
        this(null);
    }


    //
    // Class Methods
    //


    /** SQLOps instance to use when no alias is needed **/
    public static final NameCriteriaSQLOps DEFAULT =
        new NameCriteriaSQLOps();

    //
    // Object Methods
    //

    /**
     * Return the shared instance of this table object with no alias.
     */
    public Table instance()
    {
        // Always returns the one shared unaliased instance.
        return DEFAULT;
    }


    /**
     * Same as {@link #instance() instance()}, but use the specified alias.
     */
    public Table instance(String alias)
    {
        // Returns a new object on every call, so each caller gets its own aliased table.
        return new NameCriteriaSQLOps(alias);
    }
}
