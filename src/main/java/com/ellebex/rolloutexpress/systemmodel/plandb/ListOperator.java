/*
 * Base for boolean operators built from a list of child operators, held in a single array that is
 * never null. The children come either from a caller's array, which is copied, or from every child
 * element of an XML element, each parsed by BooleanOperator.readFromXML. Subclasses read the array
 * without copying through getConditionsForRead, while getConditions hands out a copy. Writing,
 * equality, the string form, generation, visiting and transformation all walk the children in
 * array order.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;

import java.util.Arrays;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

public abstract class ListOperator extends BooleanOperator {


    //not transient, for copying...
    private BooleanOperator[] mConds;


    //for cloning only
    protected ListOperator () {
    }

    public ListOperator (BooleanOperator[] ops) {
	setConditions (ops, true);
    }

    ListOperator (Element elem) {
	setConditions (readChildrenFromXML (elem), false);
    }


    /**
     * Produces one operator per child element, in document order; an element with no children
     * gives an empty array.
     */
    private BooleanOperator[] readChildrenFromXML (Element xml) {

	Element[] elems = XMLUtil.getChildren (xml);
	BooleanOperator[] ops = new BooleanOperator[elems.length];
	for (int i = 0; i < ops.length; i++) {
	    ops[i] = BooleanOperator.readFromXML (elems[i]);
	}

	return ops;

    }

    public BooleanOperator[] getConditions () {
	// The array clone is shallow: a new array that holds the same operator objects.
	return mConds.clone ();
    }

    protected BooleanOperator[] getConditionsForRead () {
	return mConds;
    }

    private void setConditions (BooleanOperator[] conds, boolean copy) {
	if (conds == null)
	    throw new NullPointerException ();

	if (copy)
	    conds = conds.clone ();

	mConds = conds;
    }

    protected void populateXML (XML outXML) {
	BooleanOperator[] ops = getConditionsForRead ();
	for (int i = 0; i < ops.length; i++) {
	    ops[i].writeToXML (outXML);
	}
    }

    protected boolean equalsListOperator (ListOperator otherOp) {
	return Arrays.equals (getConditionsForRead (),
			      otherOp.getConditionsForRead ());
    }

    protected void toString (StringBuffer outBuf) {
	outBuf.append (getElementName ()).append ("(");
	BooleanOperator[] ops = getConditionsForRead ();
	// For example, two children a and b give name(a, b), and no children give name(), where name
	// is getElementName.
	for (int i = 0; i < ops.length; i++) {
	    if (i != 0) {
		outBuf.append (", ");
	    }
	    outBuf.append (ops[i].toString ());
	}
	outBuf.append (")");
    }

    public BooleanOperator generate (ConfigGenerator generator)
            throws ConfigGenException {

	//in this case, no tokens need generation directly (they belong
	//to the children), but we still have to check for generation
	//in each of the children.

	ListOperator copy = (ListOperator) super.generate (generator);

	// Works on a copy of the array and fills each slot with that child's generated operator. It
	// then stores the array with copy=false, since it is already a private copy.
	BooleanOperator[] ops = copy.getConditions ();
	for (int i = 0; i < ops.length; i++) {
	    ops[i] = ops[i].generate (generator);
	}
	copy.setConditions (ops, false);

	return copy;
    }

    void accept (PlanDBVisitor v) throws Exception {
	super.accept (v);
	BooleanOperator[] ops = getConditionsForRead ();
	for (int i = 0; i < ops.length; i++) {
	    v.visit (ops[i]);
	}
    }

    BooleanOperator accept (PlanDBTransformer t) throws Exception {
	ListOperator result = (ListOperator) super.accept (t);
	// Same pattern as generate: copy the array, transform each child in place, then store it
	// without copying again.
	BooleanOperator[] ops = result.getConditions ();
	for (int i = 0; i < ops.length; i++) {
	    ops[i] = t.transform (ops[i]);
	}
	result.setConditions (ops, false);
	return result;
    }
}
