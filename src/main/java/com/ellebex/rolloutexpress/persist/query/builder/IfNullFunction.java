/*
 * A Function whose SQL name is looked up from the default database each time SQL is written, not
 * fixed when it is built.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.sql.Database;

class IfNullFunction extends Function 
{
	IfNullFunction(ScalarList inArguments) {
		// The name passed up is null; it is never read, because getFunctionName is overridden.
		super(null, inArguments);
	}
	 
	protected String getFunctionName() {
		 Database db = PersistenceManager.getInstance().getDefaultDatabase();
		 return db.getIfNullFunctionName();      		 		
    }

	private IfNullFunction() {}
}
