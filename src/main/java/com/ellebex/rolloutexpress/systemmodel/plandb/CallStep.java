package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlockType;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Represents the invocation of a named block, optionally targeted at
 * another installed component, with arguments and an optional variable
 * to assign to.
 */
public class CallStep extends ExecStep
      implements TargetVariableStep, SimplePlanStep, SnapshotPrepareStep,
                 BlockCallerStep, AssigningStep {


   /**
    * Null when the call assigns to no variable; populateXML then writes no assign element.
    */
   private String mAssignTo;
   //
   // Constants
   //
   
   public static final String ELEMENT_NAME = "call";

   private static final String ELEMENT_ASSIGN   = "assign";
   private static final String ATTR_VARNAME  = "varName";

   //
   // Fields
   //
   
   // Block path, ie util/shell
   protected String mBlockName;

   // The package(s) to target the call to
   private InstalledComponentTargeter mTargeter;

   // The args passed to the block
   private ArgList mArgs;
   
   // Default constructor
   private CallStep() {}

   /**
    * Creates a new CallStep
    * @param inElement an Element representation of this step
    * @throws SystemModelParseException if parsing the XML fails
    */
   public CallStep(Element inElement) throws SystemModelParseException {
      super(inElement);

      // DOM getAttribute returns an empty string when the attribute is absent, so a block name
      // parsed from XML is never null.
      mBlockName = inElement.getAttribute("blockName");
      // setTargeter turns a null targeter into a ThisTargeter, so mTargeter is never null.
      setTargeter(ComponentTargeterFactory.getInstalledTargeter(inElement));
      mArgs = new ArgList(inElement);

      // Only the first assign child is read; any further assign elements are ignored.
      Element[] elements = getChildren(inElement, ELEMENT_ASSIGN);
      if (elements.length > 0) {
         setAssignTo(getAttribute(elements[0], ATTR_VARNAME));
      }
   }

   /**
    * Creates a new CallStep that has no arguments
    * @param inBlockName the package relative name of the block, such as util/shell
    * @param targeter the component to target this call at
    */
   public CallStep(String inBlockName, InstalledComponentTargeter targeter) {
      this(inBlockName, targeter, new ArgList());
   }

   /**
    * Creates a new CallStep with the given arguments
    * @param inBlockName the package relative name of the block, such as util/shell
    * @param targeter the component to target this call at
    * @param args the arguments to pass to the block
    */
   public CallStep(String inBlockName, InstalledComponentTargeter targeter,
                   VariableSettingsSource args) {
      this(inBlockName, targeter, args, null);
   }

   /**
    * Creates a new CallStep with the given arguments and assign variable
    * @param inBlockName the package relative name of the block, such as util/shell
    * @param targeter the component to target this call at
    * @param args the arguments to pass to the block
    * @param inAssignVarName the name of the variable to assign to
    */
   public CallStep(String inBlockName, InstalledComponentTargeter targeter,
                   VariableSettingsSource args, String inAssignVarName) {
      // Goes through the setters, so a null targeter becomes ThisTargeter and null args become an
      // empty ArgList.
      setBlockName(inBlockName);
      setTargeter(targeter);
      setArgs(args);
      setAssignTo(inAssignVarName);
   }

   /**
    * Returns the name of the packge-relative block of this call
    * @return the blockname
    */
   public String getBlockName() {
      return mBlockName;
   }

   /**
    * Sets the block name of the call step
    * @param inValue the block name
    */
   public void setBlockName(String inValue) {
      mBlockName = inValue;
   }

   /**
    * gets the way in which this step will target the distributed component
    */
   public InstalledComponentTargeter getTargeter() {
      return mTargeter;
   }

   /**
    * Sets the way in which this step will target the distributed component
    * @param targeter converts a symbolic package reference to an
    * installation
    */
   private void setTargeter(InstalledComponentTargeter targeter) {
      if (targeter == null) {
         targeter = new ThisTargeter();
      }

      mTargeter = targeter;
   }

   /**
    * gets the arguments which are expected to be passed to the block
    */
   public VariableSettingsSource getArgs() {
      // Returns a clone, so callers cannot change this step's arguments through the result.
      return (VariableSettingsSource) mArgs.clone();
   }

   /**
    * sets the arguments which are expected to be passed to the block
    */
   private void setArgs(VariableSettingsSource args) {
      // Null args become an empty list; otherwise they are copied into a new ArgList rather than
      // shared.
      if (args == null) {
         mArgs = new ArgList();
      } else {
         mArgs = new ArgList(args);
      }
   }

   /**
    * Returns the constant block type for a CallStep
    * @return the NamedBlockType.CONTROL
    */
   public NamedBlockType getBlockType() {
      return NamedBlockType.CONTROL;
   }

   /**
    * Validates the targeter of this step
    * @param container the caller which contains this step
    */
   public void validate(Caller container)
      throws PlanDBException {

      getTargeter().validate(container);
   }
   
   /**
    * Writes the blockName attribute, then the args, then the targeter, then the optional assign
    * element.
    */
   protected void populateXML(XML outXML) {
      outXML.setPrettyPrint(true);
      addAttributeIfNotNull(outXML, "blockName", mBlockName);
      mArgs.writeToXML(outXML);
      outXML.addElement(getTargeter().writeToXML());

      if (getAssignTo() != null) {
         XML assign = new XML(ELEMENT_ASSIGN);
         assign.setPrettyPrint(true);
         addAttributeIfNotNull(assign, ATTR_VARNAME, getAssignTo());
         outXML.addElement(assign);
      }
   }

   /**
    * gets the name of the element in XML to use when creating the XML
    */
   public String getElementName() {
      return ELEMENT_NAME;
   }

   /**
    * Overrides equals on ExecStep to handle the call-specific data
    */
   public boolean equals(ExecStep inStep) {
      // Compares block name, targeter, args and the assign variable.
      if (! (inStep instanceof CallStep)) {
         return false;
      }

      CallStep theStep = (CallStep) inStep;
      if (! theStep.getBlockName().equals(mBlockName)) {
         return false;
      }

      if (! equals(theStep.getTargeter(), getTargeter())) {
         return false;
      }

      // getArgs returns a clone, so this compares against a copy of the other step's arguments.
      if (! mArgs.equals(theStep.getArgs())) {
         return false;
      }

      if (! equals(theStep.getAssignTo(), getAssignTo())) {
         return false;
      }

      return true;
   }

   /**
    * Returns the type of this step
    * @return the stepType enumeration
    */
   public int getStepType() {
      return CALL_STEP;
   }

   /**
    * Generates a copy of this step by generating all arguments
    * of this step.
    * @param generator the source of values to fill arguments
    * @throws ConfigGenException if generation fails.
    */
   public ExecStep generate(ConfigGenerator generator)
      throws ConfigGenException {

      // The targeter is put back through setTargeter, so a null generated targeter falls back to
      // ThisTargeter.
      CallStep copy = (CallStep) super.generate(generator);
      
      copy.setTargeter((InstalledComponentTargeter) copy.mTargeter.generate(generator));
      copy.mArgs = copy.mArgs.generate(generator);

      return copy;
   }

   //  PlanDBVisitor stuff /////////////////////////////////////////////

   void accept(PlanDBVisitor v) throws Exception {
      super.accept(v);
      v.visit(getTargeter());
      v.visit(mArgs);
      // The assign variable is visited even when it is null.
      v.visitMutableVar(getAssignTo());
   }

   ExecStep accept(PlanDBTransformer t) throws Exception {
      CallStep result = (CallStep)super.accept(t);
      result.setTargeter(t.transform(getTargeter()));
      // The transformed list is stored directly, without the copy that setArgs makes.
      result.mArgs = (ArgList) t.transform(mArgs);
      return result;
   }

   // ASSIGNING STEP //////////////////////////////////////////////////////
   // Allows to assign to variable names


   public String getAssignTo() {
      return mAssignTo;
   }

   public void setAssignTo(String inVarname) {
      mAssignTo = inVarname;
   }
}
