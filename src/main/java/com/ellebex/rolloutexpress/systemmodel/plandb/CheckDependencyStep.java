package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Step whose only data is one required installed-component targeter.
 */
public class CheckDependencyStep extends ExecStep 
      implements SimplePlanStep, ComponentStep {

   public static final String ELEMENT_NAME = "checkDependency";

   private InstalledComponentTargeter mTargeter;


   /**
    * Default constructor
    */
   private CheckDependencyStep() {}

   /**
    * Creates a new CheckDependencyStep from the given XML Element
    * @param checkDependencyElement the XML element to process
    */
   public CheckDependencyStep(Element checkDependencyElement) {
      super(checkDependencyElement);
      // Unlike CallStep, a null targeter here throws NullPointerException instead of defaulting to
      // ThisTargeter.
      setTargeter(ComponentTargeterFactory.getInstalledTargeter(checkDependencyElement));
   }

   /**
    * Creates a new CheckDependencyStep from the given targeter
    * @param targeter a component targeter that is expected
    * to identify a single component. 
    */
   public CheckDependencyStep(InstalledComponentTargeter targeter) {
      setTargeter(targeter);
    
   }

   /**
    * gets the way in which this step will target the distributed component
    */
   public InstalledComponentTargeter getTargeter() {
      return mTargeter;
   }

   /**
    * Sets the way in which this step will target the distributed component.
    * @param targeter a component targeter that is expected
    * to identify a single component. 
    */
   private void setTargeter(InstalledComponentTargeter targeter) {
      // The targeter is required; no ThisTargeter default applies here.
      if (targeter == null) {
         throw new NullPointerException();
      }
      
      mTargeter = targeter;
    
   }

   protected void populateXML(XML outXML) {
      // The targeter element is the only content written.
      outXML.addElement(getTargeter().writeToXML());
   }

   public void validate(Caller container)
      throws PlanDBException {
      
       getTargeter().validate(container);
   }
   
   public String getElementName() {
      return ELEMENT_NAME;
   }

   public boolean equals(ExecStep inStep) {
      if (! (inStep instanceof CheckDependencyStep)) {
         return false;
      }

      CheckDependencyStep theStep = (CheckDependencyStep) inStep;

      if (! equals(theStep.getTargeter(), getTargeter())) {
         return false;
      }
     
      return true;
   }

   public int getStepType() {
      return CHECK_DEPENDENCY_STEP;
   }

   /**
    * Generates a copy of this step by generating all arguments
    * of this step.
    * @param generator the source of values to fill arguments
    * @throws ConfigGenException if generation fails.
    */
   public ExecStep generate(ConfigGenerator generator)
      throws ConfigGenException {

      CheckDependencyStep copy = (CheckDependencyStep) super.generate(generator);
      
      // A null generated targeter throws here, through setTargeter.
      copy.setTargeter((InstalledComponentTargeter) copy.mTargeter.generate(generator));

      return copy;
   }

   //  PlanDBVisitor stuff /////////////////////////////////////////////

   void accept(PlanDBVisitor v) throws Exception {
      super.accept(v);
      v.visit(getTargeter());
   }

   ExecStep accept(PlanDBTransformer t) throws Exception {
      CheckDependencyStep result = (CheckDependencyStep)super.accept(t);
      // A transformer that returns null fails here, through setTargeter.
      result.setTargeter(t.transform(getTargeter()));
      return result;
   }
}
