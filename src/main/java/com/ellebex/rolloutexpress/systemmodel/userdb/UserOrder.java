/*
 * Provides the two sort orders for user queries, by name ascending ("name+") and descending
 * ("name-"). The private constructor registers each name with the shared FACTORY. At query time
 * the context's user table is found, and each constant picks that table's ascending or descending
 * name order.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * Single object search order for User objects.
 *
 *
 */
public abstract class UserOrder extends ObjectOrder {

	//////////////////////
    // Public Fields
    //////////////////////

	public static final ObjectOrderFactory FACTORY = new ObjectOrderFactory();

	public static final UserOrder BY_NAME_ASC = new UserOrder("name+") {
		protected OrderByList getOrderByList(UserTable inUserTable) {
			return inUserTable.orderByNameAsc();
		}
	};



	public static final UserOrder BY_NAME_DESC = new UserOrder("name-") {
		protected OrderByList getOrderByList(UserTable inUserTable) {
			return inUserTable.orderByNameDesc();
		}
	};



	//////////////////////////
	// constructors
	//////////////////////////

	private UserOrder(String name) {
		super(name, FACTORY);
	}


	/** Bind to a QueryContext to get an OrderByList **/
    protected OrderByList getOrderByList(QueryContext context) {
		// The cast assumes the query context holds a UserTable; otherwise getTableOfType's result
		// makes the cast fail.
		UserTable userTable = (UserTable)context.getTableOfType(UserTable.class);
		return getOrderByList(userTable);
    }


	/** Get list of columns for this order */
	protected abstract OrderByList getOrderByList(UserTable inUserTable);
}
