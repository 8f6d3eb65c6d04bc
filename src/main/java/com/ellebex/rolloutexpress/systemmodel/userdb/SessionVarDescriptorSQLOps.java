package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.util.regex.GlobPattern;

/**
 * The SQLOp implementation for SessionVarDescriptorImpls
 */
class SessionVarDescriptorSQLOps extends SessionVarDescriptorImplTable {

    /*-------------------------------------------------------------------------
     * Default instance services and constructors
     *-----------------------------------------------------------------------*/

    /**
     * Constructor
     * @param alias the alias
     */
    public SessionVarDescriptorSQLOps(String alias) { super(alias); }

    /** Private constructor
     * use instance(alias) instead
     * @see SessionVarDescriptorSQLOps#instance(String)
     */
    private SessionVarDescriptorSQLOps() { this(null); }

    /**
     * Create an instance of this table with no alias (thus the default 
     * instance).
     */
    public static final SessionVarDescriptorSQLOps DEFAULT = new SessionVarDescriptorSQLOps();

    /**
     * Return the default table instance
     * @return the default table instance
     */
    public Table instance() { return DEFAULT; }

    /**
     * Return a new instance of this table with the given alias
     * @return a new instance of this table with the given alias
     */
    public Table instance(String alias) { return new SessionVarDescriptorSQLOps(alias); }

    public ConditionalExpression isName(String inName){
        // Condition that Name equals inName.
        return equals(Name, inName);
    }

    /**
     * Sort orders behind SessionVarDescriptorOrder.BY_NAME_ASC and BY_NAME_DESC.
     */
    public OrderByList orderByNameAsc() { return dictOrderAsc(Name); }
    public OrderByList orderByNameDesc() { return dictOrderDesc(Name); }

    public ConditionalExpression matchName(GlobPattern inPattern) {
        // Names are matched through likeLower, the same helper matchDescription uses, so both
        // fields follow one matching rule.
        return likeLower(Name, inPattern);
    }

    // 
    // method to match descriptions
    //
    public ConditionalExpression matchDescription(GlobPattern inPattern) {
        return likeLower(Description, inPattern);
    }

    public Select selectNameForID(SessionVarDescriptorID id){
        // Yields a single Name column for the row with the given ID. It can serve as the name list
        // that SessionVarImplSQLOps.deleteVarsNamed expects.
        return select(sList(Name), where(equals(ID, id)));
    }
}
