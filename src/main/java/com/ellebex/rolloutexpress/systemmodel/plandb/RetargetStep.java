package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.TokenCallContext;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;

import java.util.Arrays;
import java.util.Vector;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Represents the retarget step which retargets all enclosed operations
 * to a different host.
 */
public class RetargetStep extends ExecStep implements SimplePlanStep, ComponentStep,
   AggregateStep {
  /** The name of the XML element for this step. */
  public static final String ELEMENT_NAME = "retarget";

  /** The name of the host attribute */
  private static final String HOST_ATTR = "host";

  /**
   * Host the enclosed steps are retargeted to. Never null, because setHost rejects null.
   */
  private String       mHost;

  /** Local variables */
  private VarList      mLocalVars;

  /** The steps that we retarget */
  private ExecStep[] mSteps;

  // our "can't call constructor directly" constructor
  private RetargetStep() {}

  /**
   * Create an retarget step out of an XML Element
   */
  public RetargetStep(Element retargetElem) throws SystemModelParseException {
    super(retargetElem);

    // If the host attribute comes back null, setHost throws NullPointerException and the step is
    // not built.
    setHost(getAttribute(retargetElem, HOST_ATTR));

    setLocalVars(new VarList(retargetElem, null));

    // Parsed substeps are stored as the parsed array. Only the array constructor passes its input
    // through deepClone.
    Vector steps = new Vector();
    parseExecSteps(retargetElem, steps);
    setSteps(steps);
  }

  /**
   * Create a retarget step from a host, local variables and substeps.
   */
  public RetargetStep(String                 host,
                      VariableSettingsSource localVars,
                      ExecStep[]             steps) {
    setHost(host);
    setLocalVars(localVars);
    setSteps(steps);
  }

  /**
   * Get the host that this plan substep is bound to.
   */
  public String getHost() {
    return mHost;
  }

  private void setHost(String host) {
    if (host == null)
      throw new NullPointerException();
    mHost = host;
  }

  public VariableSettingsSource getLocalVars() {
    // Returns a clone, so callers cannot change this step's local variables.
    return (VariableSettingsSource)mLocalVars.clone();
  }

  private void setLocalVars(VariableSettingsSource localVars) {
    if (localVars == null) {
      // A null source becomes an empty VarList, so mLocalVars is never null when written to XML,
      // compared or visited.
      setLocalVars(new VarList());
    } else {
      setLocalVars(new VarList(localVars));
    }
  }

  private void setLocalVars(VarList localVars) {
    mLocalVars = localVars;
  }

  /**
   * The steps that this plan substep retargets.
   */
  public ExecStep[] getSteps() {
    // Returns the internal array itself, so changes to it change this step.
    return mSteps;
  }

  private void setSteps(ExecStep[] steps) {
    mSteps = deepClone(steps);
  }

  private void setSteps(Vector steps) {
    mSteps = (ExecStep[])steps.toArray(new ExecStep[steps.size()]);
  }

  /** @see ExecStep#populateXML */
  protected void populateXML(XML outXML) {
    // getHost is never null here, so the host attribute is always written.
    addAttributeIfNotNull(outXML, HOST_ATTR, getHost());
    mLocalVars.writeToXML(outXML);
    writeSteps(outXML, mSteps);
  }

  /** @see ExecStep#getElementName */
  public String getElementName() {
    return RetargetStep.ELEMENT_NAME;
  }

  /**
   * This method is used to check if the passed in object is equal to this
   * object. Two retarget steps are considered equal if their host,
   * local variables and substeps are all equal.
   */
  public boolean equals(ExecStep inStep) {
    if (!(inStep instanceof RetargetStep)) {
      return false;
    }

    RetargetStep theStep = (RetargetStep) inStep;

    return getHost().equals(theStep.getHost())
        && equals(mLocalVars, theStep.mLocalVars)
        && Arrays.equals(mSteps, theStep.mSteps);
  }

  public int getStepType() {
    // Fixed step type code for retarget steps. Return steps use RETURN_STEP and
    // send-custom-event steps use SEND_CUSTOM_EVENT_STEP.
    return RETARGET_STEP;
  }

  /**
   * {@inheritDoc}
   */
  public ExecStep generate(ConfigGenerator generator)
    throws ConfigGenException {
    RetargetStep copy =
      (RetargetStep) super.generate(generator);
    // Only the host is generated here. Local variables and substeps stay as super.generate left
    // them.
    copy.setHost(generator.generate(copy.getHost()));
    return copy;
  }

  /** {@inheritDoc} */
  protected Object clone() {
    RetargetStep result = (RetargetStep) super.clone();
    // Gives the clone its own substep array. accept(PlanDBTransformer) writes into result.mSteps,
    // and without this the writes could land in this step's array.
    result.setSteps(result.getSteps());
    return result;
  }

  /** {@inheritDoc} */
  void accept(PlanDBVisitor v) throws Exception {
    super.accept(v);
    // The host token is visited before this step's variable scope is pushed.
    v.visitToken(getHost());

    TokenCallContext tcc = v.getTokenCallContext();
    // Local variables are visited inside the step variable context, but substeps only inside the
    // pushed scope. Both finally blocks undo the context and scope even when a visit throws.
    tcc.pushVarScope(this);
    try {
      tcc.enterStepVarContext();
      try {
        v.visit(mLocalVars);
      }
      finally { tcc.exitContext(); }

      v.visit(mSteps);
    }
    finally { tcc.popVarScope(); }
  }

  /** {@inheritDoc} */
  ExecStep accept(PlanDBTransformer t) throws Exception {
    RetargetStep result = (RetargetStep) super.accept(t);
    result.setHost(t.transformToken(getHost()));

    TokenCallContext tcc = t.getTokenCallContext();
    tcc.pushVarScope(this);
    try {
      tcc.enterStepVarContext();
      try {
        result.setLocalVars((VarList)t.transform(mLocalVars));
      }
      finally { tcc.exitContext(); }

      // Writes into the result's own array. This assumes it has the same length as mSteps.
      for (int i = 0; i < mSteps.length; i++) {
        result.mSteps[i] = t.transform(mSteps[i]);
      }
    }
    finally { tcc.popVarScope(); }
    return result;
  }
}
