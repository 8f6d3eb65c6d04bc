package com.ellebex.rolloutexpress.systemmodel.plandb;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Step that marks a point in a plan by name only.
 */
public class CheckpointStep extends ExecStep implements SimplePlanStep {

   public static final String ELEMENT_NAME = "checkpoint";

   protected String mName;

   /**
    * Default constructor
    */
   private CheckpointStep() {}

   /**
    * Creates a new CheckpointStep
    * @param inElement an Element representation of this step
    */
   CheckpointStep(Element inElement) {
      super(inElement);
      // DOM getAttribute returns an empty string when the attribute is absent, so a parsed name is
      // never null.
      mName = inElement.getAttribute("name");
   }

   /**
    * Gets the user-defined name of the checkpoint
    * @return the name
    */
   public String getName() {
      return mName;
   }

   /**
    * Sets the name of the checkpoint
    * @param inValue the checkpoint name
    */
   public void setName(String inValue) {
      mName = inValue;
   }

   protected void populateXML(XML outXML) {
      outXML.setPrettyPrint(true);
      addAttributeIfNotNull(outXML, "name", mName);
   }

   public String getElementName() {
      return ELEMENT_NAME;
   }

   public boolean equals(ExecStep inStep) {
      if (! (inStep instanceof CheckpointStep)) {
         return false;
      }

      CheckpointStep theStep = (CheckpointStep) inStep;
      // The other step's name must not be null. Names are compared exactly, with case counting.
      if (! theStep.getName().equals(mName)) {
         return false;
      }

      return true;
   }

   public int getStepType() {
      return CHECKPOINT_STEP;
   }
}
