package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>This class serves as a container for more than one conditional expression.
 *
 */

public abstract class ConditionalExprList extends ConditionalExpression {
    
    /**
     * holds the ConditionalExpression objects.
     */
    private Vector elements = null;
            
    /**
     * should not be instantiated using the contructor.
     * use the QueryBuilder.and() or the QueryBuilder.or() method first
     * and then use the add method to add a further ConditionalExpression.
     */
    ConditionalExprList() {}

    /**
     * <p>adds a ConditionalExprList to a existing one.
     * 
     * @param inList the object which is added
     *
     * @return the ConditionalExprList object on which this method is applied.
     */
    public ConditionalExprList add(ConditionalExprList inList) {
    	// getElements returns null for an empty list, so the null check is required.
    	Enumeration e = inList.getElements();
    	if (e != null && !getSeparator().equals(inList.getSeparator())) {
    		return add((ConditionalExpression) inList);
    	}
    	if (e != null) {
    		while (e.hasMoreElements()) {
	        	add((ConditionalExpression)e.nextElement());
    		}
    	}
        return this;
    }
    
    /**
     * <p>adds a ConditionalExpression to a existing one.
     * 
     * @param inCondExpr the object which is added
     *
     * @return the ConditionalExprList object on which this method is applied.
     */
    public ConditionalExprList add(ConditionalExpression inCondExpr) {
        // The vector is created on the first add, so an unused list allocates nothing.
        if (elements == null) 
            elements = new Vector();
        elements.add(inCondExpr);
        return this;
    }
    
    /** 
     * returns an enumeration containing the ConditionalExpression objects.
     *
     * @return returns an enumeration containing the ConditionalExpression objects.
     */
    public Enumeration getElements() {
        // Callers must handle null; an empty list has no enumeration.
        if (elements == null) return null;
        return elements.elements();
    }
    
    /**
     * <p>the write method for all ConditionalExpressions of type ConditionalExprList.
     * Derived classes have to define a method which returns the boolean
     * operator (AND, OR, ...) connecting the content in the ConditionalExprList.
     *
     * @param stmt the SQLStatement to write to.
     */
    public void writeExp(SQLStatement stmt) {
        if (elements != null && elements.size() > 0) {
            for ( int i=0; i< elements.size(); i++ ) {
                SqlNode tmpNode = (SqlNode)elements.elementAt(i);
                tmpNode.writeSQL(stmt);
                // A separator goes only between elements: a, b with AND gives "a AND b ", with one
                // trailing space.
                if ( i < elements.size()-1)
                    stmt.addSQLClause(" ")
                        .addSQLClause(getSeparator())
                        .addSQLClause(" ");
            } 
            stmt.addSQLClause(" ");
        }
    }
    
    /**
     * Checks whether a given <code>ConditionalExpression</code> is 
     * contained within this conditional expression list.  Equality
     * is determined by the <code>equals</code> method of the
     * contained expressions.
     *
     * @param inCondExpr the conditional expression to check
     *
     * @return true if this list contains the given expression, 
     * false otherwise.
     */
    public boolean contains ( ConditionalExpression inCondExpr ) {
        if ( elements != null ) {
            // Matching uses the elements' equals method, not identity.
            return elements.contains( inCondExpr );
        } else {
            return false;
        }
    }

    
    /**
     * classes derived from ConditionalExprList should have a method which 
     * returns the boolean operator which connects the ConditionalExpression 
     * objects within the ConditionalExprList object.
     *
     * @return a string which represents the
     * boolean operator which connects the ConditionalExpression objects
     * within the ConditionalExprList object.
     */
    protected abstract String getSeparator();

    public String toString() {
        // An empty list prints as "null" after the class name.
        return getClass().getName() + elements;
    }


}
