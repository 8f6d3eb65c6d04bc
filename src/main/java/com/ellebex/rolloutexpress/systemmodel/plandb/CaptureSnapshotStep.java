package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Represents a step to capture snapshots as part of a Snapshot
 */
public class CaptureSnapshotStep extends ExecStep 
implements SnapshotCaptureStep, AggregateStep {

   //-----------------------------------------------------------------------


   public static final String ELEMENT_NAME = "addSnapshot";


   //-----------------------------------------------------------------------


   private static final String ATTR_BLOCK_NAME     = "blockName";

   /**
    * The block name is package-relative, such as util/shell.
    */
   private String mBlockName;
   private ArgList mArgs;
   private InstalledComponentTargeter mTargeter;


   
   /**
    * Creates a new CaptureSnapshotStep
    */
   private CaptureSnapshotStep() {}

   /**
    * Creates a new CaptureSnapshotStep
    * @param stepElement an Element which is assumed to be a valid
    * addSnapshot step.
    * @throws SystemModelParseException if there is a problem parsing the
    * XML.
    */
   public CaptureSnapshotStep(Element stepElement) 
   throws SystemModelParseException {
      super(stepElement);
      // The block name is read with the class helper, unlike CallStep, which reads the DOM
      // attribute directly.
      setBlockName(getAttribute(stepElement, ATTR_BLOCK_NAME));
      setArgs(new ArgList(stepElement));
      // A null targeter becomes ThisTargeter in setTargeter.
      setTargeter(ComponentTargeterFactory.getInstalledTargeter(stepElement));
   }

   /**
    * Creates a new CaptureSnapshotStep object with the arguments passed in.
    * @param blockName the name of the block to capture.
    * @param targetComp the targeter of the component for 
    * the specified block.
    * @param args the arglist for the specified block, may be null.
    */
   public CaptureSnapshotStep(String                      blockName,
                              InstalledComponentTargeter  targetComp,
                              VariableSettingsSource          args) {
      setBlockName(blockName);
      setTargeter(targetComp);
      setArgs(args);
   }


   //------------------------------------------------------------------------
   // Properties

   /**
    * Return block name of this addSnapshot step; this is a
    * package-relative blockname.
    * @return block name of this addSnapshot step.
    */
   public String getBlockName() {
      return mBlockName;
   }

   private void setBlockName(String blockName) {
      mBlockName = blockName;
   }

   /**
    * Return a copy of the arguments for the block.
    * @return a copy of the arguments for the block.
    */
   public VariableSettingsSource getArgs() {
      return (VariableSettingsSource)mArgs.clone();
   }

   private void setArgs(VariableSettingsSource args) {
      if (args == null) {
         // The argument has static type ArgList, so this binds to the ArgList overload below and
         // does not recurse.
         setArgs(new ArgList());
      } else {
         setArgs(new ArgList(args));
      }
   }

   /**
    * Stores the list as given, without copying; callers pass a fresh list.
    */
   private void setArgs(ArgList args) {
      mArgs = args;
   }   
   
   /**
    * Return the way in which this step targets the installed component.
    */
   public InstalledComponentTargeter getTargeter() {
      return mTargeter;
   }

   private void setTargeter(InstalledComponentTargeter targeter) {
      if (targeter == null) {
         targeter = new ThisTargeter();
      }

      mTargeter = targeter;
   }

   
   //------------------------------------------------------------------------
   // Processing

   /**
    * Creates a copy of this ExecStep with its targeter and arguments
    * generated.
    * @param generator the source of values to fill arguments.
    * @throws ConfigGenException if generation fails.
    */
   public ExecStep generate(ConfigGenerator generator)
   throws ConfigGenException {
      CaptureSnapshotStep result = (CaptureSnapshotStep)super.generate(generator);

      // Generates from this step's own targeter and args and stores the results on the copy.
      result.setTargeter((InstalledComponentTargeter)mTargeter.generate(generator));
      result.setArgs(mArgs.generate(generator));

      return result;
   }

   /**
    * Only the targeter needs checking; the block name and args are not validated here.
    */
   public void validate(Caller container)
   throws PlanDBException {
      // validate the target component.
      getTargeter().validate(container);
   }



   //------------------------------------------------------------------------
   // XML Generation

   protected void populateXML(XML outXML) {
      // Writes the blockName attribute, then the args, then the targeter.
      addAttributeIfNotNull(outXML, ATTR_BLOCK_NAME, getBlockName());
      mArgs.writeToXML(outXML);
      outXML.addElement(getTargeter().writeToXML());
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
    * Compare equality between two <CODE>CaptureSnapshotStep</CODE> instances.
    * @param inStep the step to compare against, must be 
    * CaptureSnapshotStep instance.
    * @return a boolean equality indicator of this step and inStep.
    */
   public boolean equals(ExecStep inStep) {
      if (! (inStep instanceof CaptureSnapshotStep)) {
         return false;
      }

      CaptureSnapshotStep theStep = (CaptureSnapshotStep) inStep;

      // Fields are compared directly here, unlike CallStep, which compares its args with a clone.
      return (ObjectUtil.equals(getBlockName(), theStep.getBlockName()) &&
              ObjectUtil.equals(getTargeter(),  theStep.getTargeter()) && 
              ObjectUtil.equals(mArgs,          theStep.mArgs));
   }

   /**
    * Return the type of step for this step.
    * @return the type of step for this step.
    */
   public int getStepType() { return CAPTURE_SNAPSHOT_STEP; }


   //------------------------------------------------------------------------
   // PlanDBVisitor

   void accept(PlanDBVisitor v) throws Exception {
      super.accept(v);
      v.visit(getTargeter());
      v.visit(mArgs);
   }

   ExecStep accept(PlanDBTransformer t) throws Exception {
      CaptureSnapshotStep result = (CaptureSnapshotStep)super.accept(t);
      result.setTargeter(t.transform(getTargeter()));
      // The transformed list is stored directly, bypassing setArgs and its copy.
      result.mArgs =(ArgList)t.transform(mArgs);
      return result;
   }


}  // end class CaptureSnapshotStep
