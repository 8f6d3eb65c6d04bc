package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;

/**
 * This class deals with the Boolean operator AND.
 *
 */
public class AndExp extends ConditionalExprList {
    
    /**
     * should not be instantiated using the contructor.
     * Use the QueryBuilder.and() method instead!
     */
    AndExp() {};
    
    /**
     * should not be instantiated using the contructor.
     * Use the QueryBuilder.and() method instead!
     */
    AndExp( ConditionalExpression inLeft, ConditionalExpression inRight ) {
        // Left is added before right, so the generated SQL keeps the operands in call order.
        add(inLeft).add(inRight);
    }
    
    /**
     * <p>Returns the boolean operation string.
     *
     * @return returns a String which represents the operation.
     */
    protected final String getSeparator() {
        // The AND keyword is read from the default database each time SQL is written, not stored
        // in the expression.
        return PersistenceManager.getInstance().getDefaultDatabase()
            .getClauseStringAnd();
    }
}
