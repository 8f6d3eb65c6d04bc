package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.util.regex.RegEx;
import com.ellebex.util.regex.RegExSyntaxException;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * A boolean operator which tests whether or not a token matches a wildcard
 * pattern.
 * @see Operator
 * @see BooleanOperator
 *
 */
public class MatchesOperator extends BooleanOperator {
  ////////////////////////////////////////////////////////////////////////////
  //                               Constants                                //
  ////////////////////////////////////////////////////////////////////////////

  public static final String ELEMENT_NAME = "matches";

  /**
   * The attribute names are also the XML names that populateXML writes, so renaming one breaks
   * reading plans written earlier.
   */
  private static final String VALUE_ATTR = "value";
  private static final String PATTERN_ATTR = "pattern";
  private static final String EXACT_ATTR = "exact";

  ////////////////////////////////////////////////////////////////////////////
  //                           Instance Variables                           //
  ////////////////////////////////////////////////////////////////////////////

  private String mValue;
  private String mPattern;

  /**
   * A missing "exact" attribute means a case-insensitive match.
   */
  private static final boolean DEFAULT_EXACT = false;
  private boolean mExact;

  ////////////////////////////////////////////////////////////////////////////
  //                               Constructors                             //
  ////////////////////////////////////////////////////////////////////////////

  private MatchesOperator()
  {} // end method

  /**
   * Standard constructor.
   * @param aValue the value which should match the given pattern
   * @param aPattern the pattern to be matched
   * @param aExact whether the comparison should be case-sensitive
   */
  public MatchesOperator(String aValue, String aPattern, boolean aExact)
  {
    // The setters reject null, so once built, value and pattern are never null; evaluate and
    // equalsOperator rely on this.
    setValue(aValue);
    setPattern(aPattern);
    setExact(aExact);
  } // end constructor

  /**
   * Constructs the Operator graph from the given Element.
   */
  MatchesOperator(Element anElement)
  {
    setValue(XMLUtil.getAttribute(anElement, VALUE_ATTR));
    setPattern(XMLUtil.getAttribute(anElement, PATTERN_ATTR));
    // getBooleanAttribute yields a Boolean, which selects the Boolean overload of setExact. There,
    // null (attribute absent) becomes DEFAULT_EXACT.
    setExact(XMLUtil.getBooleanAttribute(anElement, EXACT_ATTR));
  } // end method

  ////////////////////////////////////////////////////////////////////////////
  //                             Public Methods                             //
  ////////////////////////////////////////////////////////////////////////////

  /**
   * @see BooleanOperator#evaluate()
   */
  public boolean evaluate() throws PlanDBException
  {
    String value = getValue();
    String pattern = getPattern();
    // For a case-insensitive match, both sides are lowercased before the wildcard is built. So
    // "A*" against "abc" matches.
    if (!exact())
    {
      value = value.toLowerCase();
      pattern = pattern.toLowerCase();
    }
    try
    {
      return RegEx.match(RegEx.createPreciseWildcard(pattern), value);
    } // end try
    catch (RegExSyntaxException rese)
    {
      // The message carries the pattern after any lowercasing, not as written.
      throw PlanDBException.invalidMatchesPattern(pattern);
    } // end catch
  } // end method

  /**
   * Returns the value which should match the pattern.
   * @return the value.
   */
  public String getValue()
  {
    return mValue;
  } // end method

  /**
   * Sets the value which should match the pattern.
   * @param aValue the value.
   */
  private void setValue(String aValue)
  {
    if (aValue == null)
    {
      throw new NullPointerException();
    }

    mValue = aValue;
  } // end method

  /**
   * Returns the pattern which should be matched.
   * @return the pattern.
   */
  public String getPattern()
  {
    return mPattern;
  } // end method

  /**
   * Sets the pattern which should be matched.
   * @param aPattern the pattern.
   */
  private void setPattern(String aPattern)
  {
    if (aPattern == null)
    {
      throw new NullPointerException();
    }

    mPattern = aPattern;
  } // end method

  /**
   * Tells whether the comparison should be case-sensitive.
   * @return true if it should.
   */
  public boolean exact()
  {
    return mExact;
  } // end method

  /**
   * Sets whether the comparison should be case-sensitive.
   * @param anExact true if it should.
   */
  private void setExact(Boolean anExact)
  {
    boolean exact = DEFAULT_EXACT;
    if (anExact != null)
    {
      exact = anExact.booleanValue();
    }
    setExact(exact);
  } // end method

  /**
   * Sets whether the comparison is case-sensitive.
   * @param anExact whether the comparison is case-sensitive.
   */
  private void setExact(boolean anExact)
  {
    mExact = anExact;
  } // end method

  // Transformable interface

  /* (non-Javadoc)
   * @see com.ellebex.rolloutexpress.systemmodel.Transformable#populateXML(org.apache.ecs.xml.XML)
   */
  protected void populateXML(XML anXML) {
    XMLUtil.addAttributeIfNotNull(anXML, VALUE_ATTR, getValue());
    XMLUtil.addAttributeIfNotNull(anXML, PATTERN_ATTR, getPattern());
    // "exact" is written only when true. Reading it back falls to the false default, so the round
    // trip keeps the flag.
    if (exact()) {
      XMLUtil.addAttributeIfNotNull(anXML, EXACT_ATTR, String.valueOf(exact()));
    }
  } // end method

  /**
   * @see Transformable#getElementName()
   */
  public String getElementName()
  {
    return ELEMENT_NAME;
  } // end method

  /**
   * @see Transformable#toString(StringBuffer)
   */
  protected void toString(StringBuffer aBuffer)
  {
    wrapValue(aBuffer, getValue());
    aBuffer.append(" ").append(getElementName());
    if (exact())
    {
      // Example: value v, pattern p, exact gives the wrapped v, " matches [exact] ", then the
      // wrapped p.
      aBuffer.append(" ").append("[").append(EXACT_ATTR).append("]");
    }
    aBuffer.append(" ");
    wrapValue(aBuffer, getPattern());
  } // end method

  /**
   * @see BooleanOperator#equalsOperator(BooleanOperator)
   */
  protected boolean equalsOperator(BooleanOperator anOp)
  {
    if (!(anOp instanceof MatchesOperator))
    {
      return false;
    }

    MatchesOperator op = (MatchesOperator) anOp;
    // Stored strings are compared case-sensitively even when exact is false, so "A" and "a" give
    // unequal operators.
    return getValue().equals(op.getValue()) &&
        getPattern().equals(op.getPattern()) &&
        exact() == op.exact();
  } // end method

  /**
   * @see Operator#generate(ConfigGenerator)
   */
  public BooleanOperator generate(ConfigGenerator aGenerator) throws ConfigGenException
  {
    // The cast requires super.generate to return a MatchesOperator. The generated strings must not
    // be null, or the setters throw.
    MatchesOperator ret = (MatchesOperator) super.generate(aGenerator);

    ret.setValue(aGenerator.generate(ret.getValue()));
    ret.setPattern(aGenerator.generate(ret.getPattern()));

    return ret;
  } // end method

  void accept(PlanDBVisitor aVisitor) throws Exception
  {
    super.accept(aVisitor);

    // The visitor sees the value token before the pattern token.
    aVisitor.visitToken(getValue());
    aVisitor.visitToken(getPattern());
  } // end method

  BooleanOperator accept(PlanDBTransformer aTransform) throws Exception
  {
    MatchesOperator ret = (MatchesOperator) super.accept(aTransform);

    // The transformer must return non-null tokens, or the setters throw NullPointerException.
    ret.setValue(aTransform.transformToken(getValue()));
    ret.setPattern(aTransform.transformToken(getPattern()));

    return ret;
  } // end method

} // end class
