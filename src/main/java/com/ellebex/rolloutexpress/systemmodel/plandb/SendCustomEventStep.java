/*
 * Models a plan step that holds a single message string, read from and written to the message
 * attribute of a sendCustomEvent element. Config generation, the visitor and the transformer each
 * call the ExecStep base first and then handle the message as a token, so the message is the only
 * field processed beyond the base.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

public class SendCustomEventStep
  extends ExecStep
  implements SimplePlanStep, ComponentStep
{
  public static final String ELEMENT_NAME = "sendCustomEvent";

  protected String mMessage;

  /**
   * Can't instantiate this externally.
   */
  private SendCustomEventStep() {
  }

  public SendCustomEventStep(Element sendCustomEventElement)
  {
    super(sendCustomEventElement);
    setMessage(sendCustomEventElement.getAttribute("message"));
  }

  public SendCustomEventStep(String inMessage) {
    setMessage(inMessage);
  }

  public String getMessage()
  {
    return mMessage;
  }

  public void setMessage(String inValue)
  {
    mMessage = inValue;
  }

  protected void populateXML(XML outXML)
  {
    // A null message writes no attribute at all.
    addAttributeIfNotNull(outXML, "message", getMessage());
  }

  public String getElementName()
  {
    return ELEMENT_NAME;
  }

  public boolean equals(ExecStep inStep)
  {
    if (!(inStep instanceof SendCustomEventStep)) {
      return false;
    }

    SendCustomEventStep theStep = (SendCustomEventStep)inStep;

    // Only the messages are compared. Either message may be null.
    if (!ObjectUtil.equals(theStep.getMessage(), mMessage)) {
      return false;
    }

    return true;
  }

  /**
   * Returns the step type code of the send custom event step.
   */
  public int getStepType()
  {
    return SEND_CUSTOM_EVENT_STEP;
  }

  public ExecStep generate(ConfigGenerator generator)
    throws ConfigGenException
  {
    SendCustomEventStep copy =
      (SendCustomEventStep)super.generate(generator);
    // The message is read from the object the base generate returned, and the generated value is
    // stored on that same object.
    copy.setMessage(generator.generate(copy.getMessage()));
    return copy;
  }

  void accept(PlanDBVisitor v) throws Exception {
    super.accept(v);
    v.visitToken(getMessage());
  }

  ExecStep accept(PlanDBTransformer t) throws Exception {
    SendCustomEventStep result = (SendCustomEventStep)super.accept(t);
    // The token is taken from this step's message, but the transformed value goes onto the result
    // of the base accept.
    result.setMessage(t.transformToken(getMessage()));
    return result;
  }
}
