package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.persist.query.builder.Table;

/**
 * Adds instance() and instance(alias) to ROXEventFactoryTable, so callers get either the shared
 * unaliased DEFAULT or a fresh aliased table.
 */
public class ROXEventFactorySQLOps extends ROXEventFactoryTable {

    /**
     * Create a table reference for this table specifying the optional
     * table alias parameter.
     * @param alias The alias to use for this table.  May be null.
     */
    public ROXEventFactorySQLOps(String alias) {
        super(alias);
    }

    /**
     * Create a table reference for this table with no alias.
     */
    private ROXEventFactorySQLOps() {
        // Private, so other code reaches the unaliased table only through DEFAULT or instance().
        this(null);
    }

    /**
     * Default instance of this Table container
     */
    public static final ROXEventFactorySQLOps DEFAULT = 
                                      new ROXEventFactorySQLOps();

    /**
     * Returns the shared default instance of this table with no alias.
     */
    public Table instance() { return DEFAULT; }

    /** 
     * Returns a new instance of this table with the specified alias.
     *
     * @param alias A table alias
     */
    public Table instance(String alias) { return new ROXEventFactorySQLOps(alias); }

}
