package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * The ExecStep which deploys the resource source files for the component
 * being added (or upgraded).
 */
public class DeployResourceStep extends ExecStep implements InstallBlockStep {

  //
  //    Constants
  //

  /**
   * The logical xml element that you invoke this step with.
   */
  public static final String ELEMENT_NAME = "deployResource";

  //
  //    Public Methods
  //

  /**
   * Builds this ExecStep without parsing anything.
   */
  public DeployResourceStep() {
  }

  /**
   * Builds the DeployResourceStep from an Element.
   */
  public DeployResourceStep(Element inElement) {
    super(inElement);
  }


  /**
   * Validates that this operation is being added to a simple
   * component.
   */
  public void validate(Caller container) throws PlanDBException {

    // the component declaring this step
    Component comp = container.getDeclaredComponent();

    // they can't specify this for component types or implementations
    if((comp == null) || (!comp.isSimpleComponent()) ) {
      // Thrown both when no declared component is known and when it is not simple, so this step
      // can only be declared inside a simple component.
      throw PlanDBException.deployRsrcInCompositeComp();
    }
  }

  protected void populateXML(XML outXML) {
    // No content for this class
  }

  public String getElementName() {
    return ELEMENT_NAME;
  }

  /**
   * The step holds no state of its own, so any two instances are equal.
   */
  public boolean equals(ExecStep inStep) {
    if(inStep==null) {
      return false;
    }

    if( !(inStep instanceof DeployResourceStep) ) {
      return false;
    }

    return true;
  }

  public int getStepType() {
    return DEPLOY_RESOURCE_STEP;
  }

}
