package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

/**
 * <p>This class makes it possible to express something like <code>x=2</code> where
 * <code>x</code> can be an expression and not only a column. Using this class,
 * it is for example also possible to accomplish something like <code>x=y+3</code>.
 *
 */

public class BinaryOperator implements ScalarExp {
    
    /**
     * the left hand side operand.
     */
    private ScalarExp mLHS;
    
    /**
     * the right hand side operand.
     */
    private ScalarExp mRHS;
    
    /**
     * the operator.
     */
    private String mOperator;
    
    /**
     * <p>creates a new BinaryOperator based on the provided arguments.
     *
     * @param inOperator the string representation of the operator which 
     *                   connects the two operands on both sides.
     * @param inLHS      the left hand side operand.
     * @param inRHS      the right hand side operand.
     */
    protected BinaryOperator ( String inOperator, ScalarExp inLHS, ScalarExp inRHS ) {
        // The operator string is written into the SQL exactly as given.
        mOperator = inOperator;
        mLHS = inLHS;
        mRHS = inRHS;
    }
    
    /**
     * <p>writes the generated SQL statement to the SQLStatement.
     *
     * @param inBuffer the SQLStatement to append the sql statement to.
     */
    public void writeSQL(SQLStatement inBuffer) {
        // The parentheses keep nested operators grouped as built, e.g. (x + (y * 3)) regardless of
        // operator precedence.
        inBuffer.addSQLClause("(");
        mLHS.writeSQL(inBuffer);
        inBuffer.addSQLClause(mOperator)
            .addSQLClause(" ");
        mRHS.writeSQL(inBuffer);
        inBuffer.addSQLClause(")");
    }
    
    private BinaryOperator() {
        // prevent blank construction
    }
}
