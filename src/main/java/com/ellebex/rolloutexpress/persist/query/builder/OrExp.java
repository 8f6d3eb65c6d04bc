package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;

public class OrExp extends ConditionalExprList
{
    OrExp()
    {
        super();
    }

    /**
     * Constructor
     * 
     * @param inLeft
     *            The expression on the left side of the OR
     * @param inRight
     *            The expression on the rigth side of the OR
     */
    OrExp( ConditionalExpression inLeft, ConditionalExpression inRight )
    {
        super();
        this.add( inLeft ).add( inRight );
    }
 
    /**
     * Gets the proper boolean OR operator for the specific database.
     */        
    final protected String getSeparator()
    {    	       
       // The OR keyword is resolved per call, so it matches the default database at write time.
       return PersistenceManager.getInstance().getDefaultDatabase().getClauseStringOr();
    }  
}
