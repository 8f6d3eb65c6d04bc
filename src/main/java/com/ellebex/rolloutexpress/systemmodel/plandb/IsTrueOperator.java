/*
 * Boolean condition that is true when its value string parses as true under Boolean.valueOf. So
 * "true" in any letter case yields true, while anything else, such as "yes" or "1", yields false.
 * The value is required, is read from and written to the value attribute, and is the only token
 * that generation, visiting and transformation touch.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

public class IsTrueOperator extends BooleanOperator {

    public static final String ELEMENT_NAME = "istrue";

    private static final String VALUE_ATTR = "value";

    private String mValue;

    //for cloning only
    private IsTrueOperator () {
    }

    public IsTrueOperator (String value) {
	setValue (value);
    }

    IsTrueOperator (Element elem) {
	setValue (XMLUtil.getAttribute (elem, VALUE_ATTR));
    }

    public boolean evaluate () {
	return Boolean.valueOf (getValue ()).booleanValue ();
    }

    public String getValue () {
	return mValue;
    }

    /**
     * Null is rejected here, so evaluate, equalsOperator and toString need no null checks.
     */
    private void setValue (String value) {
	if (value == null)
	    throw new NullPointerException ();

	mValue = value;
    }

    protected void populateXML (XML outXML) {
	XMLUtil.addAttributeIfNotNull (outXML, VALUE_ATTR, getValue ());
    }

    public String getElementName () {
	return ELEMENT_NAME;
    }

    /**
     * Appends the element name and a space, then the value as wrapValue formats it.
     */
    protected void toString (StringBuffer outBuf) {
	outBuf.append (getElementName ()).append (" ");
	wrapValue (outBuf, getValue ());
    }

    protected boolean equalsOperator (BooleanOperator op) {
	if (!(op instanceof IsTrueOperator))
	    return false;

	IsTrueOperator otherOp = (IsTrueOperator) op;

	return getValue ().equals (otherOp.getValue ());
    }

    public BooleanOperator generate (ConfigGenerator generator)
            throws ConfigGenException {

	IsTrueOperator copy = (IsTrueOperator) super.generate (generator);
	// The generated value must not be null, because setValue rejects null.
	copy.setValue (generator.generate (copy.getValue ()));
	return copy;
    }

    void accept (PlanDBVisitor v) throws Exception {
	super.accept (v);
	v.visitToken (getValue ());
    }

    BooleanOperator accept (PlanDBTransformer t) throws Exception {
	IsTrueOperator result = (IsTrueOperator) super.accept (t);
	result.setValue (t.transformToken (getValue ()));
	return result;
    }
}
