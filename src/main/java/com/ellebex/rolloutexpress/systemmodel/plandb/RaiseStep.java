/*
 * Holds a raise plan step whose only field is a message, read from the "message" attribute of a
 * DOM element or passed in directly, and written back as that attribute. generate, the visitor
 * accept and the transformer accept each treat the message as a token after the superclass work.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

public class RaiseStep  extends ExecStep implements SimplePlanStep, ComponentStep
{
  //
  // Constants
  //
  public static final String ELEMENT_NAME = "raise";
  private static final String MESSAGE_ATTR = "message";


  //
  // Member Variables
  //
  private String mMessage;


  //
  // Constructors
  //
  private RaiseStep()
  {
    // Do nothing.
  }


  public RaiseStep(Element raiseElem)
  {
    super(raiseElem);
    setMessage(getAttribute(raiseElem, MESSAGE_ATTR));
  }


  public RaiseStep(String message)
  {
    setMessage(message);
  }


  //
  // Class Methods
  //
  public String getMessage() { return mMessage; }
  private void setMessage(String message) {
    mMessage = message; }


  //
  // ExecStep abstract method implementations
  //

  protected void populateXML(XML outXML)
  {
    addAttributeIfNotNull(outXML, MESSAGE_ATTR, getMessage());
  }

  public String getElementName() { return ELEMENT_NAME; }

  public boolean equals(ExecStep inStep)
  {
    if (!(inStep instanceof RaiseStep))
      return false;
    RaiseStep theStep = (RaiseStep) inStep;
    // Equality rests only on the message, through the inherited two-argument equals.
    return equals(theStep.getMessage(), getMessage());
  }

  public int getStepType()
  {
    return RAISE_STEP;
  }

  public ExecStep generate(ConfigGenerator generator) throws ConfigGenException
  {
    RaiseStep copy = (RaiseStep) super.generate(generator);
    // Only the message needs expanding, since it is the only field this class adds.
    copy.setMessage(generator.generate(copy.getMessage()));
    return copy;
  }

  void accept(PlanDBVisitor v) throws Exception
  {
    super.accept(v);
    v.visitToken(getMessage());
  }
  
  ExecStep accept(PlanDBTransformer t) throws Exception
  {
    RaiseStep result = (RaiseStep)super.accept(t);
    // Reads the message from this step and sets it on the copy returned by the superclass.
    result.setMessage(t.transformToken(getMessage()));
    return result;
  }
}
