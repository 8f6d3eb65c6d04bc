package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Represents a step to capture resources as part of a Snapshot
 */
public class CaptureResourceStep extends ExecStep implements SnapshotCaptureStep {


   //-----------------------------------------------------------------------


   public static final String ELEMENT_NAME = "addResource";


   //------------------------------------------------------------------------
   // Construction/initialization

   /**
    * Creates a new CaptureResourceStep
    * @param stepElement an Element which is assumed to be a valid
    * addResource step.
    */
   public CaptureResourceStep(Element stepElement) {
      // The element carries no attributes of its own to read.
      super(stepElement);
   }

   /**
    * Creates a new CaptureResourceStep
    */
   public CaptureResourceStep() {}


   //------------------------------------------------------------------------
   // Processing

   public void validate(Caller container) throws PlanDBException {
      // A null declared component, as in a Caller built from a plan, is rejected like a composite
      // one. Only a simple declared component passes.
      Component comp = container.getDeclaredComponent();
      // should be a simple component
      if ((comp != null) && (comp.isSimpleComponent()))
         return;
      else
         throw PlanDBException.captureRsrcInCompositeComp();
   }


   //------------------------------------------------------------------------
   // XML Generation

   protected void populateXML(XML outXML) {
      // no parameters to write.
   }

   /**
    * Return the name of the element in XML that will be used when
    * creating the XML.
    * @return the name of the element in XML that will be used when
    * creating the XML.
    */
   public String getElementName() {
      return ELEMENT_NAME;
   }

   /**
    * Compare equality between two <CODE>CaptureResourceStep</CODE> instances.
    * @param inStep the step to compare against, must a CaptureResourceStep 
    * instance.
    * @return a boolean equality indicator of this step and inStep.
    */
   public boolean equals(ExecStep inStep) {
      // There are no parameters, so any two CaptureResourceSteps are equal.
      if (! (inStep instanceof CaptureResourceStep)) {
         return false;
      }

      // there are no parameters, so all CaptureResourceSteps are the same.
      return true;
   }

   /**
    * Return the type of step for this step.
    * @return the type of step for this step.
    */
   public int getStepType() { return CAPTURE_RESOURCE_STEP; }


}  // end class CaptureResourceStep
