package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

/**
 * <p>This class takes two scalars and puts a comparison operator between them.
 *
 */

public class Comparison extends ConditionalExpression {
    
    /*
     * <p>the equals operator.</p>
     */
    public static final Operator equals = new Operator("=");
    
    /**
     * <p>the less than operator.</p> 
     */
    public static final Operator lessThan = new Operator("<");
    
    /**
     * <p>the greater than operator.</p>
     */
    public static final Operator greaterThan = new Operator(">");
    
    /**
     * <p>the lesser equal operator.</p>
     */
    public static final Operator lessEquals = new Operator("<=");
    
    /**
     * <p>the greater equal operator.</p>
     */
    public static final Operator greaterEquals = new Operator(">=");
    
    /**
     * <p>the not equal operator.</p>
     */
    public static final Operator notEquals = new Operator("<>");
    
    /**
     * <p>this is where the actual meaning of the operation is stored.</p>
     */
    private Operator mOperator;
    
    /**
     * <p>the left hand side scalar value.</p>
     */
    private SqlNode left;
    
    /**
     * <p>the right hand side value.</p>
     */
    private SqlNode right;
    
    /**
     * <p>creates a new instance of Comparison which uses the passed arguments
     * for building the left and the right hand side operands.</p>
     *
     * @param inOperator the operator to use.
     * @param inColumn1  the left hand side operand.
     * @param inColumn2  the right hand side operand.
     */
    public Comparison(Operator inOperator, ColumnNode inColumn1,
                      ColumnNode inColumn2)
    {
        // The casts make this call the (Operator, SqlNode, SqlNode) constructor; without them it
        // would resolve to this same constructor.
        this(inOperator, (SqlNode) inColumn1, (SqlNode) inColumn2);
    }
    
    /**
     * <p>creates a new instance of Comparison. The passed Select will
     * be inside parentheses as is required for use within selects.</p>
     *
     * @param inOperator the operator to use.
     * @param inColumn  the left hand side operand.
     * @param inSelect   the right hand side operand.
     */
    public Comparison(Operator inOperator, ColumnNode inColumn,
                      Select inSelect)
    {
        // The subquery is wrapped in parentheses so it is valid as an operand.
        this(inOperator, inColumn, (SqlNode) (new Parentheses(inSelect)));
    }
    
    /**
     * <p>creates a new instance of Comparison. The passed Select will
     * be inside parentheses as is required for use within selects.</p>
     *
     * @param inOperator the operator to use.
     * @param inSelect   the left hand side operand.
     * @param inScalar   the right hand side operand.
     */
    public Comparison(Operator inOperator, Select inSelect,
                      ScalarExp inScalar)
    {
        this(inOperator, (SqlNode) (new Parentheses(inSelect)), 
             (SqlNode) inScalar);
    }
    
    /**
     * <p>creates a new instance of Comparison which uses the passed arguments
     * for building the left and the right hand side operands.</p>
     *
     * @param inOperator the operator to use.
     * @param inLeft     the left hand side operand.
     * @param inRight    the right hand side operand.
     */
    Comparison(Operator inOperator, ColumnNode inLeft, ValueWrapper inRight) {
        // The casts steer the call to the SqlNode constructor instead of back to this one.
        this(inOperator, (SqlNode) inLeft, (SqlNode) inRight);
    }
    
    /**
     * <p>creates a new instance of Comparison which uses the passed arguments
     * for building the left and the right hand side operands.</p>
     *
     * @param inOperator the operator to use.
     * @param inLeft     the left hand side operand.
     * @param inRight    the right hand side operand.
     */
    Comparison(Operator inOperator, SqlNode inLeft, SqlNode inRight) {
        mOperator = inOperator;
        left = inLeft;
        right = inRight;
    }
    
    /**
     * <p>writes out the generated SQL string.
     *
     * @param stmt the SQLStatement to write on
     */
    protected void writeExp(SQLStatement stmt)
    {
        left.writeSQL(stmt);
        // Only the operator and a space are written here; the enclosing parentheses come from
        // ConditionalExpression.writeSQL.
        stmt.addSQLClause(mOperator.getOperatorString())
            .addSQLClause(" ");
        right.writeSQL(stmt);
    }
    
    /**
     * this class basically holds all the necessary information about an operator.
     * One instance of this class will be created by the Comparison class for 
     * each type of operator used.
     */
    public static final class Operator implements RPCSerializable {
        
        /*
         * <p>the operator string.</p>
         */
        private String operatorString;
        
        /**
         * <p>constructs an instance of Operator which holds knowledge of this
         * specific operator.</p>
         *
         * @param inStringOperator string representation of the operator
         */
        Operator(String inStringOperator) {
            // The constructor is package-private, so only the six constants above exist outside
            // this package.
            operatorString = inStringOperator;
        }
        
        /**
         * <p>returns the string representation of the operator which is used
         * for creating the resulting sql string.</p>
         *
         * @return string representation of the operator.
         */
        String getOperatorString() {
            return operatorString;
        }
        
        private Operator() {
            // prevent blank construction
        }
    }
    
    private Comparison() {
        // prevent blank construction
    }
}
