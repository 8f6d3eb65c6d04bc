/*
 * Compares two string values, ignoring case by default and case-sensitively when exact is set.
 * Values come from the constructor or from an equals element's value1, value2 and exact
 * attributes, and populateXML writes exact only when it is true, matching the false default on
 * read. generate and the transformer accept return a copy with both values replaced, while the
 * visitor sees each value as a token.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * A BooleanOperator which returns true if two values are equal.
 */
public class EqualsOperator extends BooleanOperator {

  // constants ----------------------------------------------------------------

  public static final String ELEMENT_NAME = "equals";
  private static final String VALUE1_ATTR  = "value1";
  private static final String VALUE2_ATTR  = "value2";
  private static final String EXACT_ATTR   = "exact";

  private String mValue1;
  private String mValue2;

  // default to non-case-sensitive
  private static final boolean DEFAULT_EXACT = false;
  /**
   * Stays false unless set, since a missing exact attribute resolves to DEFAULT_EXACT.
   */
  private boolean mExact;

  // methods ------------------------------------------------------------------

  private EqualsOperator() {}

  public EqualsOperator( String value1, String value2, boolean exact ) {
    setValue1( value1 );
    setValue2( value2 );
    setExact( exact );
  }

  /*package*/ EqualsOperator( Element elem ) {
    // Empty attribute values are allowed here, so an empty string can be compared; only null is
    // rejected, by the setters.
    setValue1( XMLUtil.getAttributeEmptyAllowed( elem, VALUE1_ATTR ) );
    setValue2( XMLUtil.getAttributeEmptyAllowed( elem, VALUE2_ATTR ) );
    // The Boolean overload of setExact turns a null result into DEFAULT_EXACT.
    setExact( XMLUtil.getBooleanAttribute( elem, EXACT_ATTR ) );
  }

  public boolean evaluate() {
    // Example: "Yes" and "yes" evaluate to true when exact is false, and to false when it is true.
    return exact() ? getValue1().equals( getValue2() ) :
                     getValue1().equalsIgnoreCase( getValue2() );
  }

  public String getValue1() {
    return mValue1;
  }

  private void setValue1( String val ) {
    if ( val == null )
      throw new NullPointerException();

    mValue1 = val;
  }

  public String getValue2() {
    return mValue2;
  }

  private void setValue2( String val ) {
    if ( val == null )
      throw new NullPointerException();

    mValue2 = val;
  }

  public boolean exact() {
    return mExact;
  }

  private void setExact( Boolean exact ) {
    boolean resolvedExact = DEFAULT_EXACT;

    if ( exact != null )
      resolvedExact = exact.booleanValue();

    setExact( resolvedExact );
  }

  private void setExact( boolean exact ) {
    mExact = exact;
  }

  protected void populateXML( XML outXML ) {
    XMLUtil.addAttributeIfNotNull( outXML, VALUE1_ATTR, getValue1() );
    XMLUtil.addAttributeIfNotNull( outXML, VALUE2_ATTR, getValue2() );

    // Only true is written; false is the default, so an element without exact reads back the same.
    if ( exact() ) {
      XMLUtil.addAttributeIfNotNull( outXML, EXACT_ATTR,
                                     String.valueOf( exact() ) );
    }
  }

  public String getElementName() {
    return ELEMENT_NAME;
  }

  /**
   * Produces value1, then " equals", then " [exact]" when exact is set, then a space and value2,
   * each value passed through wrapValue.
   */
  protected void toString( StringBuffer outBuf ) {
    wrapValue( outBuf, getValue1() );
    outBuf.append( " " ).append( getElementName() );

    if ( exact() ) {
      outBuf.append( " " ).append( "[" ).append( EXACT_ATTR ).append( "]" );
    }

    outBuf.append( " " );
    wrapValue( outBuf, getValue2() );
  }

  protected boolean equalsOperator( BooleanOperator op ) {
    if ( ! ( op instanceof EqualsOperator ) )
      return false;

    EqualsOperator otherOp = (EqualsOperator) op;
    // Values are compared case-sensitively here even when exact is false, so two operators whose
    // values differ only in case are not equal.
    return getValue1().equals( otherOp.getValue1() ) &&
           getValue2().equals( otherOp.getValue2() ) &&
           exact() == otherOp.exact();
  }

  public BooleanOperator generate( ConfigGenerator generator )
    throws ConfigGenException {

    // super.generate supplies the copy; both values go through the generator, and a null result
    // would throw from the setters.
    EqualsOperator copy = (EqualsOperator) super.generate( generator );
    copy.setValue1( generator.generate( copy.getValue1() ) );
    copy.setValue2( generator.generate( copy.getValue2() ) );
    return copy;
  }

  /*package*/ void accept( PlanDBVisitor v ) throws Exception {
    super.accept( v );
    v.visitToken( getValue1() );
    v.visitToken( getValue2() );
  }

  /*package*/ BooleanOperator accept( PlanDBTransformer t )
      throws Exception {

    EqualsOperator result = (EqualsOperator) super.accept( t );
    // The transformed values are taken from this object's fields and set on the result of
    // super.accept.
    result.setValue1( t.transformToken( getValue1() ) );
    result.setValue2( t.transformToken( getValue2() ) );
    return result;
  }
}
