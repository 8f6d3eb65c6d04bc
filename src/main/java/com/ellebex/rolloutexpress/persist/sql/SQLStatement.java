package com.ellebex.rolloutexpress.persist.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * This class is used to construct a prepared SQL statement. It builds the
 * SQL String and keeps, in order, the parameters that are added to the
 * statement.
 */
public class SQLStatement {

    ////////////////////////////////////////////////////////////
    // Instance Variables 
    ////////////////////////////////////////////////////////////
    private StringBuffer mSQLString;
    /**
     * Parameters keep insertion order. addSQLStatement appends a sub-statement's parameters after
     * the ones already here, so they line up with its SQL appended at the end.
     */
    private Vector mParameters;
    /**
     * Null until setStatement is called; close() releases it.
     */
    private Statement mStatement;

    ////////////////////////////////////////////////////////////
    // Constructors 
    ////////////////////////////////////////////////////////////
    /**
     * Constructs a new SQLStatement object. Initializes instance 
     * variables.
     */
    public SQLStatement () {        
        mSQLString = new StringBuffer();
        mParameters = new Vector();
    }
    
    ////////////////////////////////////////////////////////////    
    // Required Methods
    ////////////////////////////////////////////////////////////    
    /**
     * Add a parameter to the internal vector of parameters.
     *
     * @param inParameter takes in the value of the parameter being
     *                    specified
     */
    public void addParameter(Object inParameter) {
        // Values are stored as given, null included.
        mParameters.addElement(inParameter);        
    }

    /**
     * Method to return the number of parameters in this Statement
     *
     * @return int number of parameters in the statement.
     */
    public int getNumParameters() {
        return mParameters.size();
    }

    /**
     * Retrieve the value for parameter #{parameter}
     *
     * @param inParameterNum the zero based index of the 
     * position for the parameter to be retrieved from the 
     * parameter list
     * @return java.lang.Object value of the parameter
     */
    public Object getParameter(int inParameterNum) {
        // An index outside 0 to getNumParameters() - 1 throws ArrayIndexOutOfBoundsException.
        return mParameters.elementAt(inParameterNum);        
    }

    /**
     * Add a clause to this SQLStatement's statement. Clauses can be
     * very large or very small, varying in size. This method also
     * allows you to chain calls.
     *
     * @param inClause the clause to be appended to the buffer
     * which represents the SQLStatement to be executed. 
     * @return <code>SQLStatement</code> so that you can chain method 
     * calls on this object.
     */
    public SQLStatement addSQLClause(String inClause) {
        // No separator is inserted; callers supply their own spacing, as addLimitOffsetClause
        // does.
        mSQLString.append(inClause);
        return this;
    }

    /**
     * Adds a SQLStatement (generally a clause) to this SQLStatement. 
     *  
     * The idea is that you can build a statement by starting with one
     * statement, and then adding clauses on to it.  The parameters of
     * the incoming (sub) statement will be added to this (super)
     * statement in the same order in which they appear in the
     * incoming statement.  The SQL of the incoming SQLStatement is
     * simply chained onto this statement's.
     *
     * @param inStatement the SQLStatement that contains a clause
     * that you wish to add to the end of this statement.
     */
    public void addSQLStatement(SQLStatement inStatement) {
        // The clause text is appended with no space between it and the existing SQL.
        addSQLClause(inStatement.getSQLString());
        for (int i = 0; i < inStatement.getNumParameters(); i++) {
            addParameter(inStatement.getParameter(i));
        }
    }

    /**
     * Clean up this SQLStatement object
     */
    public void close() 
    throws SQLException {
        if (mStatement != null) {
            mStatement.close();
            // Clearing the field makes a second close() a no-op.
            mStatement = null;
        }
    }
    
    ////////////////////////////////////////////////////////////    
    // Overridden Methods
    ////////////////////////////////////////////////////////////    
    /**
     * returns the sql string of this statement
     */
    public String toString() {
        return getSQLString();
    }

    /**
     * Retrieve the String representing the SQL string for the
     * statement that this object represents, less its parameters.
     *
     * @return java.lang.String Containing the SQL statement 
     * representing this sql statement
     */
    public String getSQLString() {
        return mSQLString.toString();
    }

    public void setStatement(PreparedStatement inStatement) {
        // The statement given here is the one that close() later closes.
        mStatement = inStatement;
    }   
}
