package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * This class is used to hold the information about the return step.
 * The return step may contain a value for what the plan should output
 * or logically resolve to.
 */
public class ReturnStep
  extends ExecStep
  implements SimplePlanStep, ComponentStep
{
  /**
   * May be null, meaning no return value. StepValidator requires a non-null value exactly when a
   * return value is expected.
   */
  private String  mValue;

  public static final String  ELEMENT_NAME        = "return";
  private static final String VALUE_ATTR         = "value";

  /**
   * Construct a ReturnStep from an XMLElement
   */
  public ReturnStep( Element inElement )
  {
    super( inElement );
    setValue( getAttribute( inElement, VALUE_ATTR ) );  // this can be null
  }



  /**
   * Leaves the value null, i.e. a return without a value.
   */
  public ReturnStep()
  {
  }



  /**
   * Create a ReturnStep with the given value.  This should only be done
   * when an XML representation of a component is going to include a
   * return value.
   */
  public ReturnStep( String inValue )
  {
    setValue( inValue );
  }



  protected void populateXML( XML outXML )
  {
    // A null value writes no attribute.
    addAttributeIfNotNull( outXML, VALUE_ATTR, getValue() );
  }


  public String getElementName()
  {
    return ELEMENT_NAME;
  }


  /**
   * This method is used to check if the passed in object is equal to this
   * object.  Two return steps are considered equal if they have
   * the same value.
   */
  public boolean equals( ExecStep inStep )
  {
    if ( !(inStep instanceof ReturnStep) )
    {
      return false;
    }

    ReturnStep rStep = (ReturnStep)inStep;

    // Two null values are equal. A null value never equals a non-null one.
    if ( this.getValue() == null )
    {
      return (rStep.getValue() == null);
    }

    return this.getValue().equals( rStep.getValue() );
  }

  /** {@inheritDoc} */
  void accept(PlanDBVisitor v) throws Exception {
    super.accept(v);
    v.visitToken(getValue());
  }

  /** {@inheritDoc} */
  ExecStep accept(PlanDBTransformer t) throws Exception {
    ReturnStep result = (ReturnStep) super.accept(t);
    result.setValue(t.transformToken(getValue()));
    return result;
  }

  /**
   * Returns the step type code of the return step.
   */
  public int getStepType() {
    // Fixed step type code for return steps.
    return RETURN_STEP;
  }

  public String getValue()
  {
    return mValue;
  }

  public void setValue( String inValue )
  {
    mValue = inValue;
  }

  /**
   * {@inheritDoc}
   */
  public ExecStep generate(ConfigGenerator generator)
    throws ConfigGenException {
    ReturnStep copy =
      (ReturnStep) super.generate(generator);
    copy.setValue(generator.generate(this.getValue()));
    return copy;
  }
}
