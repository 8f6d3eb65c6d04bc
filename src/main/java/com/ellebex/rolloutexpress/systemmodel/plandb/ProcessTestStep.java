/*
 * Holds a process-test plan step: a process-name pattern, an optional user, and a polling delay
 * and a timeout in seconds. The values come either from a DOM element or from strings passed to
 * the constructor, and populateXML writes them back as attributes. A delay or timeout string that
 * is null or empty falls back to 1 and 5 seconds; any other text goes through Integer.parseInt, so
 * non-numeric text throws NumberFormatException from either constructor. generate and the
 * transformer accept rewrite only the pattern and user on the copy the superclass returns, and the
 * visitor accept passes those two as tokens after the superclass visit.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

public class ProcessTestStep
  extends ExecStep
  implements SimplePlanStep, ComponentStep
{
  //
  // Constants
  //
  public static final String ELEMENT_NAME = "processTest";

  /** The default delay between polling attempts, in seconds. */
  public static final int DEFAULT_DELAY = 1;

  /** The default timeout for a step, in seconds. */
  public static final int DEFAULT_TIMEOUT = 5;

  //
  // Member Variables
  //
  protected String mProcessNamePattern;
  protected String mUser;
  protected int mDelaySecs;
  protected int mTimeoutSecs;


  //
  // Constructors
  //

  private ProcessTestStep()
  {
    // Do nothing.
  }


  public ProcessTestStep(Element processElement)
  {
    super(processElement);
    // DOM getAttribute returns an empty string for an absent attribute, so a missing pattern or
    // user is stored as "" rather than null.
    mProcessNamePattern  = processElement.getAttribute("processNamePattern");
    mUser         = processElement.getAttribute("user");

    // An absent delaySecs attribute arrives as "" and takes DEFAULT_DELAY; delaySecs="3" gives 3.
    setDelaySecs(processElement.getAttribute("delaySecs"));
    setTimeoutSecs(processElement.getAttribute("timeoutSecs"));
  }

  /**
   * Null or empty delay and timeout strings take the defaults; a value such as "abc" throws
   * NumberFormatException.
   */
  public ProcessTestStep(String inProcessNamePattern,
                          String inUser,
                          String inDelay,
                          String inTimeout)
  {
    mProcessNamePattern  = inProcessNamePattern;
    mUser         = inUser;

    setDelaySecs(inDelay);
    setTimeoutSecs(inTimeout);
  }


  //
  // Class Methods
  //

  public String getProcessNamePattern()
  {
    return mProcessNamePattern;
  }

  public void setProcessNamePattern(String inValue)
  {
    mProcessNamePattern = inValue;
  }

  public String getUser()
  {
    return mUser;
  }

  public void setUser(String inValue)
  {
    mUser = inValue;
  }

  public int getDelaySecs()
  {
    return mDelaySecs;
  }

  public void setDelaySecs(int inValue)
  {
    mDelaySecs = inValue;
  }

  public void setDelaySecs(String inValue)
    throws NumberFormatException
  {
    // Null and "" both count as unset.
    if (inValue == null || inValue.equals(""))
    {
      mDelaySecs = DEFAULT_DELAY;
    }
    else
    {
      // No range check is applied, so "0" or "-2" are stored as parsed.
      mDelaySecs = Integer.parseInt(inValue);
    }
  }

  public int getTimeoutSecs()
  {
    return mTimeoutSecs;
  }

  public void setTimeoutSecs(int inValue)
  {
    mTimeoutSecs = inValue;
  }

  public void setTimeoutSecs(String inValue)
    throws NumberFormatException
  {
    if (inValue == null || inValue.equals(""))
    {
      mTimeoutSecs = DEFAULT_TIMEOUT;
    }
    else
    {
      mTimeoutSecs = Integer.parseInt(inValue);
    }
  }


  //
  // ExecStep abstract method implementations
  //

  protected void populateXML(XML outXML)
  {
    addAttributeIfNotNull(outXML, "processNamePattern", mProcessNamePattern);
    // The user attribute is left out when null or empty.
    if (mUser != null && !mUser.equals(""))
    {
      addAttributeIfNotNull(outXML, "user", mUser);
    }
    // Delay and timeout are always written, so a step read without them writes back explicit "1"
    // and "5".
    outXML.addAttribute("delaySecs", "" + mDelaySecs);
    outXML.addAttribute("timeoutSecs", "" + mTimeoutSecs);
  }

  public String getElementName()
  {
    return ELEMENT_NAME;
  }

  /**
   * Only the four fields of this class are compared; this method does not call the superclass.
   */
  public boolean equals(ExecStep inStep)
  {
    if (!(inStep instanceof ProcessTestStep))
      return false;

    ProcessTestStep theStep = (ProcessTestStep) inStep;

    if (!ObjectUtil.equals(mProcessNamePattern, theStep.getProcessNamePattern()))
      return false;
    if (!ObjectUtil.equals(mUser, theStep.getUser()))
      return false;
    if (theStep.getDelaySecs() != mDelaySecs)
      return false;
    if (theStep.getTimeoutSecs() != mTimeoutSecs)
      return false;

    return true;
  }

  public int getStepType()
  {
    return PROCESS_TEST_STEP;
  }

  public ExecStep generate(ConfigGenerator generator) throws ConfigGenException
  {
    // Delay and timeout keep whatever values the superclass copy holds, because only the pattern
    // and user are run through the generator.
    ProcessTestStep copy = (ProcessTestStep) super.generate(generator);

    copy.setProcessNamePattern(generator.generate(copy.getProcessNamePattern()));
    copy.setUser(generator.generate(copy.getUser()));

    return copy;
  }
  
  void accept(PlanDBVisitor v) throws Exception
  {
    super.accept(v);
    // Tokens are visited in a fixed order: first the superclass tokens, then the pattern, then the
    // user.
    v.visitToken(getProcessNamePattern());
    
    v.visitToken(getUser());
  }
  
  ExecStep accept(PlanDBTransformer t) throws Exception
  {
    ProcessTestStep result = (ProcessTestStep)super.accept(t);
    
    // The values are read from this step and set on the result, so the transformed copy does not
    // feed back into its own input.
    result.setProcessNamePattern(t.transformToken(getProcessNamePattern()));
    
    result.setUser(t.transformToken(getUser()));
    
    return result;
  }
}
