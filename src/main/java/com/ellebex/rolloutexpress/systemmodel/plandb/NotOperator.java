/*
 * Negates a condition in the plan DB condition tree by wrapping exactly one child condition, which
 * evaluate inverts. setCondition rejects null, and it is used by each constructor that takes a
 * condition and by the copies made in generate and in transformation. Generation, visiting and
 * transformation first let the superclass handle this node, then apply to the single child.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Negates a single {@link BooleanOperator condition}.
 */
public class NotOperator
	extends BooleanOperator
{

	//
	// Constants:
	//
		
	public static final String ELEMENT_NAME = "not";
	
	//
	// Instance Variables
	//

	private BooleanOperator  mCond;

	//
	// Constructors:
	//

	private NotOperator() {
	}

	public NotOperator(BooleanOperator op) {
		setCondition(op);
	}

	/**
	 * The child is read from the element's first child, so any further children are not read.
	 */
	NotOperator(Element elem) {
		setCondition(readFromXML(XMLUtil.getFirstChild(elem)));
	}

	//
	// Public Methods:
	//

	public boolean evaluate() throws PlanDBException {
		return ! getCondition().evaluate();
	}

	public BooleanOperator getCondition() {
		return mCond;
	}

	/**
	 * Rejecting null here lets evaluate, XML output, toString and equality dereference the
	 * condition without checks.
	 */
	private void setCondition(BooleanOperator cond) {
		if (cond == null) {
			throw new NullPointerException();
		}
		mCond = cond;
	}

	protected void populateXML(XML outXML) {
		getCondition().writeToXML(outXML);
	}

	public String getElementName() {
		return ELEMENT_NAME;
	}

	protected void toString(StringBuffer outBuf) {
		outBuf.append(getElementName()).append("(");
		outBuf.append(getCondition().toString());
		outBuf.append(")");
	}

	protected boolean equalsOperator(BooleanOperator op) {
		if (!(op instanceof NotOperator)) {
			return false;
		}
		NotOperator otherOp = (NotOperator)op;
		return getCondition().equals(otherOp.getCondition());
	}

	////////////////////////////////////////////////////////////////////////
	//////////////////////////// PlanDBNode Object Methods //////////////////
	////////////////////////////////////////////////////////////////////////
		
	/** @see PlanDBNode#generate */
	public BooleanOperator generate(ConfigGenerator configGenerator)
			throws ConfigGenException {
		// The superclass supplies the copy, and then the copy's child is replaced by the generated
		// form of the condition it holds.
		NotOperator copy = (NotOperator) super.generate(configGenerator);
		copy.setCondition(copy.getCondition().generate(configGenerator));
		return copy;
	}

	void accept(PlanDBVisitor v) throws Exception {
		super.accept(v);
		v.visit(getCondition());
	}

	BooleanOperator accept(PlanDBTransformer t) throws Exception {
		NotOperator no = (NotOperator) super.accept(t);
		// The copy's condition is set from transforming this node's own condition, not the copy's.
		no.setCondition(t.transform(getCondition()));
		return no;
	}

}
