package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Represents a step to capture files and directories as part of a Snapshot
 */
public class CaptureFileStep extends ExecStep implements SnapshotCaptureStep {


   //-----------------------------------------------------------------------


   public static final String ELEMENT_NAME = "addFile";

   private static final String ATTR_PATH         = "path";
   private static final String ATTR_OWNERSHIP    = "ownership";
   private static final String ATTR_FILTER       = "filter";
   private static final String ATTR_RECURSE      = "recursive";
   private static final String ATTR_DISPLAY_NAME = "displayName";

   /**
    * Defaults fill in null constructor values, and populateXML leaves out attributes that equal
    * them, so parsing the written XML gives back the same values.
    */
   private static final SnapshotOwnership DEFAULT_OWNERSHIP   = SnapshotOwnership.SET_SELF;
   private static final SnapshotFilter    DEFAULT_FILTER      = SnapshotFilter.BOTH;
   private static final boolean           DEFAULT_RECURSE     = true;


   //-----------------------------------------------------------------------


   private String            mPath;
   private SnapshotOwnership mOwnership;
   private SnapshotFilter    mFilter;
   private boolean           mIsRecursive;
   private String            mDisplayName;


   //------------------------------------------------------------------------
   // Construction/initialization

   /**
    * Creates a new CaptureFileStep
    */
   private CaptureFileStep() {}

   /**
    * Creates a new CaptureFileStep
    * @param stepElement an Element representation of this step
    */
   public CaptureFileStep(Element stepElement) {
      super(stepElement);
      setPath(getAttribute(stepElement, ATTR_PATH));
      // A null result is replaced by DEFAULT_OWNERSHIP in setOwnership.
      SnapshotOwnership owner = (SnapshotOwnership)getEnumAttribute(stepElement, ATTR_OWNERSHIP, SnapshotOwnership.FACTORY);
      setOwnership(owner);
      // A null result is replaced by DEFAULT_FILTER in setFilter.
      SnapshotFilter filter = (SnapshotFilter)getEnumAttribute(stepElement, ATTR_FILTER, SnapshotFilter.FACTORY);
      setFilter(filter);
      // A null result means recursive, which is DEFAULT_RECURSE.
      setIsRecursive(getBooleanAttribute(stepElement, ATTR_RECURSE));
      setDisplayName(getAttribute(stepElement, ATTR_DISPLAY_NAME));
   }

   /**
    * Creates a new CaptureFileStep
    * @param path the path of the captured resource.
    * @param ownership the ownership of the captured resource.
    * @param filter the filter used on the captured resource.
    * @param isRecursive flag indicating whether sub-folders should be
    * replaced/restored if the captured resource is a folder.
    * @param displayName the string used to identify the captured resource.
    */
   public CaptureFileStep(String            path,
                          SnapshotOwnership ownership,
                          SnapshotFilter    filter,
                          Boolean           isRecursive,
                          String            displayName) {
      setPath(path);
      setOwnership(ownership);
      setFilter(filter);
      // A null isRecursive means true.
      setIsRecursive(isRecursive);
      setDisplayName(displayName);
   }

   /**
    * Return the path of the captured resource.
    * @return the path of the captured resource.
    */
   public String getPath() { return mPath; }

   /**
    * Set the path of the captured resource.
    * @param path the path of the captured resource.
    */
   private void setPath(String path) { mPath = path; }

   /**
    * Return desired ownership of the captured resource.
    * @return desired ownership of the captured resource.
    */
   public SnapshotOwnership getOwnership() { return mOwnership; }

   /**
    * Set desired ownership of the captured resource.
    * @param ownership desired ownership of the captured resource,
    * or null for the default.
    */
   private void setOwnership(SnapshotOwnership ownership) {
      if (ownership == null) ownership = DEFAULT_OWNERSHIP;
      mOwnership = ownership;
   }

   /**
    * Return desired filter to apply to the captured resource.
    * @return desired filter to apply to the captured resource.
    */
   public SnapshotFilter getFilter() { return mFilter; }

   /**
    * Set desired filter to apply to the captured resource.
    * @param filter desired filter to apply to the captured resource,
    * or null for the default.
    */
   private void setFilter(SnapshotFilter filter) {
      if (filter == null) filter = DEFAULT_FILTER;
      mFilter = filter;
   }

   /**
    * Return whether this snapshot's sub-folders should be part of the
    * replacement/restoration if the captured resource is a folder.
    * @return boolean recurse flag indicating whether sub-folders should
    * be part of the replacement/restoration if the captured resource is
    * a folder.
    */
   public boolean getIsRecursive() { return mIsRecursive; }

   /**
    * Set whether this snapshot's sub-folders should be part of the
    * replacement/restoration if the captured resource is a folder.
    * @param isRecursive flag indicating whether this snapshot's
    * sub-folders should be part of the replacement/restoration if the
    * captured resource is a folder.
    */
   private void setIsRecursive(Boolean isRecursive) 
   { mIsRecursive = (isRecursive == null) ? DEFAULT_RECURSE : isRecursive.booleanValue(); }

   /**
    * Return the string used to identify the captured resource.
    * @return the string used to identify the captured resource.
    */
   public String getDisplayName() { return mDisplayName; }

   /**
    * Set the string used to identify the captured resource.
    * @param displayName the string used to identify the captured resource.
    */
   private void setDisplayName(String displayName) 
   { mDisplayName = displayName; }


   //------------------------------------------------------------------------
   // Processing

   /**
    * Creates a copy of this ExecStep with its path and display name
    * generated.
    * @param generator the source of values to fill the path and display name.
    * @throws ConfigGenException if generation fails.
    */
   public ExecStep generate(ConfigGenerator generator)
   throws ConfigGenException {
      CaptureFileStep result = (CaptureFileStep)super.generate(generator);

      // Only the path and display name are generated; ownership, filter and recursion are kept
      // unchanged.
      result.setPath(generator.generate(result.getPath()));
      result.setDisplayName(generator.generate(result.getDisplayName()));

      return result;
   }


   //------------------------------------------------------------------------
   // XML Generation

   protected void populateXML(XML outXML) {
      addAttributeIfNotNull(outXML, ATTR_PATH, getPath());
      // getOwnership is never null because setOwnership applies the default, so toString is safe
      // to call here.
      if (!DEFAULT_OWNERSHIP.equals(getOwnership())) {
         addAttributeIfNotNull(outXML, ATTR_OWNERSHIP, getOwnership().toString());
      }
      if (!DEFAULT_FILTER.equals(getFilter())) {
         addAttributeIfNotNull(outXML, ATTR_FILTER,    getFilter().toString());
      }
      // The recursive attribute is written only when it is false, the one value that differs from
      // the default.
      if (DEFAULT_RECURSE != getIsRecursive()) {
         addAttributeIfNotNull(outXML, ATTR_RECURSE, String.valueOf(getIsRecursive()));
      }
      // Written whenever it is set, because the display name has no default.
      addAttributeIfNotNull(outXML, ATTR_DISPLAY_NAME, getDisplayName());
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
    * Compare equality between two <CODE>CaptureFileStep</CODE> instances.
    * @param inStep the step to compare against, must be CaptureFileStep 
    * instance.
    * @return a boolean equality indicator of this step and inStep.
    */
   public boolean equals(ExecStep inStep) {
      if (! (inStep instanceof CaptureFileStep)) {
         return false;
      }

      CaptureFileStep theStep = (CaptureFileStep) inStep;

      return (ObjectUtil.equals(getPath(), theStep.getPath()) &&
              ObjectUtil.equals(getOwnership(), theStep.getOwnership()) &&
              ObjectUtil.equals(getFilter(), theStep.getFilter()) &&
              getIsRecursive() == theStep.getIsRecursive() &&
              ObjectUtil.equals(getDisplayName(), theStep.getDisplayName()));
   }

   /**
    * Return the type of step for this step.
    * @return the type of step for this step.
    */
   public int getStepType() { return CAPTURE_FILE_STEP; }


   //------------------------------------------------------------------------
   // PlanDBVisitor

   void accept(PlanDBVisitor v) throws Exception {
      super.accept(v);
      // Only the path and display name are visited as tokens; the enum fields and the flag are
      // not.
      v.visitToken(getPath());
      v.visitToken(getDisplayName());
   }

   ExecStep accept(PlanDBTransformer t) throws Exception {
      CaptureFileStep result = (CaptureFileStep)super.accept(t);
      // Mirrors generate: the same two string fields are transformed.
      result.setPath(t.transformToken(getPath()));
      result.setDisplayName(t.transformToken(getDisplayName()));
      return result;
   }


}  // end class CaptureFileStep
