/*
 * Holds a reboot plan step with an optional timeout stored as a long, where Long.MIN_VALUE
 * (TIMEOUT_UNSPECIFIED) means no timeout. This class overrides neither generate nor accept, so it
 * leaves the timeout as it is.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

public class RebootStep extends ExecStep implements SimplePlanStep, ComponentStep
{
  //
  // Constants
  //
  public static final String ELEMENT_NAME = "reboot";

  private static final String TIMEOUT_ATTR = "timeout";
  
  /**
   * Don't specify a timeout.
   */
  public static final long TIMEOUT_UNSPECIFIED = Long.MIN_VALUE;

  //
  // Member Variables
  //

  private long mTimeout;


  //
  // Constructors
  //

  public RebootStep(Element rebootElem)
  {
    super(rebootElem);
    setTimeout(getAttribute(rebootElem, TIMEOUT_ATTR));
  }

  /**
   * @param timeout Timeout value or {@link #TIMEOUT_UNSPECIFIED}.
   */
  public RebootStep(long timeout)
  {
    setTimeout(timeout);
  }

  private RebootStep()
  {
    // Do nothing
  }


  //
  // Class Methods
  //
  public long getTimeout() { return mTimeout; }
  private void setTimeout(long timeout) { mTimeout= timeout; }
  private void setTimeout(String val)
  {
    // Only null maps to unspecified; an empty string reaches Long.parseLong and throws
    // NumberFormatException.
    if (val == null)
    {
      setTimeout(TIMEOUT_UNSPECIFIED);
    }
    else
    {
      setTimeout(Long.parseLong(val));
    }
  }



  //
  // ExecStep abstract method implementations
  //
  protected void populateXML(XML outXML)
  {
    // timeout="30" reads as 30 and writes back "30", while an unspecified timeout writes no
    // attribute at all.
    if (getTimeout() != TIMEOUT_UNSPECIFIED)
    {
      addAttributeIfNotNull(outXML, TIMEOUT_ATTR, String.valueOf(getTimeout()));
    }
  }


  public String getElementName() { return ELEMENT_NAME; }

  public boolean equals(ExecStep inStep)
  {
    if (!(inStep instanceof RebootStep))
      return false;
    RebootStep theStep = (RebootStep) inStep;
    // Two steps that both have an unspecified timeout compare equal.
    return (getTimeout() == theStep.getTimeout());
  }

  public int getStepType() { return REBOOT_STEP; }

}
