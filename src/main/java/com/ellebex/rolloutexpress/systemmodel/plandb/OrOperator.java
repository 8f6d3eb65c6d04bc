/*
 * Evaluates a list of conditions as a logical or. ListOperator handles the list storage, the XML
 * constructor and the list comparison used for equality.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import org.w3c.dom.Element;

/**
 * Performs logical &quot;or&quot; on several {@link BooleanOperator
 * conditions}.
 */
public class OrOperator
	extends ListOperator
{

	//
	// Constants:
	//
		
	public static final String ELEMENT_NAME = "or";

	//
	// Constructors:
	//

	private OrOperator() {
	}

	public OrOperator(BooleanOperator[] ops) {
		super(ops);
	}

	OrOperator(Element elem) {
		super(elem);
	}

	//
	// Public Methods:
	//

	public boolean evaluate() throws PlanDBException {
		// Stops at the first true condition, so later conditions are never evaluated. An empty
		// list yields false.
		BooleanOperator[] ops = getConditionsForRead();
		for (int i = 0; i < ops.length; i++) {
			if (ops[i].evaluate()) {
				return true;
			}
		}
		return false;
	}

	public String getElementName() {
		return ELEMENT_NAME;
	}

	protected boolean equalsOperator(BooleanOperator op) {
		if (!(op instanceof OrOperator)) {
			return false;
		}
		return equalsListOperator((OrOperator)op);
	}

}
