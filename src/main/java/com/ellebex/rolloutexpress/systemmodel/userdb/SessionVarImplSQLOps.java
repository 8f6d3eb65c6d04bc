package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.ResultSetProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The SQLOp implementation for SessionVarImpls
 */
class SessionVarImplSQLOps extends SessionVarImplTable {


    /*-------------------------------------------------------------------------
     * Default instance services and constructors
     *-----------------------------------------------------------------------*/

    /**
     * Constructor
     * @param alias the alias
     */
    public SessionVarImplSQLOps(String alias) { super(alias); }

    /**
     * Create an instance of this table with no alias (thus the default 
     * instance).
     */
    public static final SessionVarImplSQLOps DEFAULT = new SessionVarImplSQLOps();

    /**
     * Return the default table instance
     * @return the default table instance
     */
    public Table instance() { return DEFAULT; }

    /**
     * Return a new instance of this table with the given alias
     * @return a new instance of this table with the given alias
     */
    public Table instance(String alias) { return new SessionVarImplSQLOps(alias); }

    /*-------------------------------------------------------------------------
     * Public Members
     *-----------------------------------------------------------------------*/

    /**
     * Insert the provided SessionVariables into the backing store under their
     * parent set.
     */
    void insertVars(SessionVariableSet.SessionVariableSetID inSetID, SessionVariable[] inVars) throws PersistenceManagerException {
        // A null or empty array returns without running any statement, because the chained select
        // below would stay null.
        if (inVars == null || inVars.length == 0) {
            return;
        }
        Select sel = null;
        for (int i = 0; i < inVars.length; i++) {
            SessionVariable var = inVars[i];
            // Each variable becomes a row of literal values. Passing the previous Select chains
            // the rows, so the single insert below writes them all.
            sel = anonSelect(sList(v(inSetID),
                                   v(var.getName()),
                                   v(var.getValue()),
                                   v(var.getSecure())
                                   ),
                             sel);
        }

        // The column order must match the value order in each row: set ID, name, value, secure.
        execute(insert(cList(VarSetID, Name, Value, Secure), sel));
    }

    /**
     * Grab all the vars with the given set id.
     */
    public SessionVariable[] selectVars(ObjectID inSetID) throws PersistenceManagerException {
        final Vector vars = new Vector();
        // There is no ORDER BY, so the order of the returned variables follows the store.
        Select varquery = select(sList(Name, Value, Secure), 
                                 where(equals(VarSetID, inSetID)));
        execute(varquery, new ResultSetProcessor() {
                public void processResultSet(ResultSet inResultSet) throws PersistenceManagerException, SQLException {
                    while (inResultSet.next()) {
                        String name = Name.retrieveValue(inResultSet);
                        String value = Value.retrieveValue(inResultSet);
                        boolean isSecure = Secure.retrieveValue(inResultSet);
                        // Rows from the store are rebuilt without validation, so stored names and
                        // values are not re-checked.
                        SessionVariable var =
                            SessionVariable.createNoValidation(name, value, isSecure);
                        vars.add(var);
                    }
                }
            });
        // Returns an empty array, not null, when the set has no variables.
        return (SessionVariable[]) vars.toArray(new SessionVariable[vars.size()]);
    }

    /**
     * Delete the vars set id, as passed in.
     */
    void deleteSet(SessionVariableSet.SessionVariableSetID inSetID)
        throws PersistenceManagerException {
        // Removes every variable row of the set in one statement. Only this table is touched.
        execute(delete(where(equals(VarSetID, inSetID))));
    }


    /**
     * Delete the variables of all variable sets associated with the given user id
     */
    void deleteForUser(UserID inUserID) throws PersistenceManagerException {
        // The subquery selects the IDs of all sets of the user, so the variables of every one of
        // the user's sets go in one statement.
        execute(delete(where(in(VarSetID, SessionVariableSetSQLOps.DEFAULT.selectIDForUserID(inUserID)))));
    }

    /**
     * Delete any named session variables from the table that match the provided names. Any other name
     * is left untouched.
     */
    void deleteVarsNamed(Select inNameList) throws PersistenceManagerException {
        // The select must yield a single column of names. Every matching row is deleted, whichever
        // set it belongs to.
        execute(delete(where(matchesName(inNameList))));
    }

    ConditionalExpression matchesName(Select inList) {
        return in(Name, inList);
    }

    /** Private constructor
     * use instance(alias) instead
     * @see SessionVarImplSQLOps#instance(String)
     */
    private SessionVarImplSQLOps() { this(null); }
}
