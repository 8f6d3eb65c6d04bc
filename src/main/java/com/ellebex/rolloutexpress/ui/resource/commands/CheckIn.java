package com.ellebex.rolloutexpress.ui.resource.commands;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.hierarchies.compexport.CompCheckInInfo;
import com.ellebex.rolloutexpress.hierarchies.compexport.CompCheckInServices;
import com.ellebex.rolloutexpress.hierarchies.compexport.ComponentExportServices;
import com.ellebex.rolloutexpress.hierarchies.compexport.ExportContext;
import com.ellebex.rolloutexpress.hierarchies.compexport.SourceInfo;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCheckInID;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompComplete;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompError;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompPending;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompStatus;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.resource.CliRsrcData;
import com.ellebex.rolloutexpress.resource.ResourceSpec;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSaveContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.logger.Logger;
import com.sun.n1.sps.plugin.browse.BrowserInfo;
import com.sun.n1.util.vars.PromptParamList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Command to check in files from an external (real-disk) location (<code>src</code>)
 * to a resource in the (virtual-disk) component database (<code>dst</code>).
 */
public class CheckIn extends SessionBase {

  // =========================================================================
  // FIELDS

  private static CommandHelp sHelp = new CheckInHelp();

  private CliRsrcData mRsrcData = null;
  private String mSrcFileStr = null;
  private String mDstCheckinStr = null;
  private String mType = null;
  private HostSetID mPlatform = null;
  private String mDescriptionStr = null;
  private boolean mIsMajor = false;
  private boolean mIsConfig = false;
  private boolean mIsHidePrev = true;
  private boolean mIsIncludeOwners = true;
  private boolean mIsIncludeGroups = true;
  private boolean mAddTo = false;
  private HostID mHostID = null;
  private boolean mRedun = true;
  private String mPickerName = null;
  private Hashtable mExtraOpts = null;
  
  private CompCheckInID mResult; 

  // =========================================================================
  // PUBLIC METHODS

  public String getSrc() {
    return mSrcFileStr;
  }

  public String getDst() {
    return mDstCheckinStr;
  }

  public String getType() {
    return mType;
  }

  public HostSetID getPlatform() {
    return mPlatform;
  }

  public String getDesc() {
    return mDescriptionStr;
  }

  public boolean getMajor() {
    return mIsMajor;
  }

  public boolean getConfig() {
    return mIsConfig;
  }

  public boolean getHideprev() {
    return mIsHidePrev;
  }

  public boolean getIncludeOwners() {
    return mIsIncludeOwners;
  }

  public boolean getIncludeGroups() {
    return mIsIncludeGroups;
  }

  public boolean getAddTo() {
    return mAddTo;
  }

  public HostID getHostID() {
    return mHostID;
  }

  public boolean getRedun() {
    return mRedun;
  }

  public String getPickerName() {
    return mPickerName;
  }

  public Hashtable getExtraOpts() {
    return mExtraOpts;
  }

  public void setSrc(String inFileStr) {
    mSrcFileStr = inFileStr;
  }

  public void setDst(String inDstCheckinStr) {
    mDstCheckinStr = inDstCheckinStr;
  }

  public void setType(String inValue) {
    mType = inValue;
  }

  public void setPlatform(HostSetID inValue) {
    mPlatform = inValue;
  }

  public void setDesc(String inDescriptionStr) {
    mDescriptionStr = inDescriptionStr;
  }

  public void setMajor(boolean inIsMajor) {
    mIsMajor = inIsMajor;
  }

  public void setConfig(boolean inIsConfig) {
    mIsConfig = inIsConfig;
  }

  public void setHideprev(boolean inIsHidePrev) {
    mIsHidePrev = inIsHidePrev;
  }

  public void setIncludeOwners(boolean inIsIncludeOwners) {
    mIsIncludeOwners = inIsIncludeOwners;
  }

  public void setIncludeGroups(boolean inIsIncludeGroups) {
    mIsIncludeGroups = inIsIncludeGroups;
  }

  public void setAddTo(boolean inValue) {
    mAddTo = inValue;
  }

  public void setHostID(HostID inValue) {
    mHostID = inValue;
  }

  public void setRedun(boolean inValue) {
    mRedun = inValue;
  }

  public void setPickerName(String inValue) {
    mPickerName = inValue;
  }

  public void setExtraOpts(Hashtable inValue) {
    mExtraOpts = inValue;
  }
  
  public CompCheckInID getResult() {
    return mResult;
  }

  protected void setResult(CompCheckInID inResult) {
    mResult = inResult;
  }
    
  public CommandHelp getHelp() {
    return sHelp;
  }

  /**
   * Checks the file in from the file system to the resource management repository
   * @throws ResourceException if something goes wrong
   */
  public void execute() throws Exception {

    // A host ID means the source path belongs to that host, so only a local source is checked for
    // existence here and resolved against this process's working directory.
    if (mHostID == null) {
      File theSrcFile = new File(mSrcFileStr);
      if (!theSrcFile.exists()) {
        throw new ResourceException("rsrc.msg0216", new Object[]{mSrcFileStr});
      }
      // The field itself is overwritten, so after execute getSrc returns the absolute path and a
      // second execute starts from it.
      mSrcFileStr = theSrcFile.getAbsolutePath();
      
    }
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Checking in "+mSrcFileStr+"...", this);
    }
    // The result is set only once the job has left the pending state; a job that ends in error
    // throws its first exception instead, and the previous result stays.
    setResult(doCheckIn(
        mSrcFileStr, 
        mDstCheckinStr, 
        mType, 
        mPlatform, 
        mDescriptionStr, 
        mIsConfig, 
        mIsMajor, 
        mIsHidePrev,         
        mIsIncludeOwners, 
        mIsIncludeGroups, 
        mAddTo, 
        mHostID, 
        mRedun, 
        mPickerName, 
        mExtraOpts));
    
  } // execute


  /**
   * Builds the export context from the options, starts the check-in and blocks until the job is no
   * longer pending. dst is a full resource name whose folder must already exist, because a failed
   * folder lookup is not caught.
   */
  static CompCheckInID doCheckIn(
      String src, 
      String dst, 
      String type, 
      HostSetID platform, 
      String description,
      boolean isConfig,
      boolean isMajor,
      boolean isHidePrev,         
      boolean includeOwners, 
      boolean includeGroups,
      boolean addTo, 
      HostID hostID, 
      boolean redun, 
      String pickerName, 
      Hashtable extraOpts) throws ResourceException, FileNotFoundException, 
      InterruptedException, IOException, RPCException, EllebexException, Exception {
    
  	// Get the fullname for dst.
    ResourceSpec resourceSpec = new ResourceSpec(dst);
    
	  // Obtain the short name and path.
    String componentName = Util.fullNameToShortName(resourceSpec.getName());
    SingleFolderQuery sfq = SingleFolderQuery.byPath(Util.fullNameToPath(resourceSpec.getName()));

    // Obtain the folder id.
    FolderID folderID = sfq.selectSummaryView().getID ();
    
    // Try to obtain the component, if it exists.
    VersionNumber latestVersion = null;
    // A missing component is not an error. A null latest version tells the save context that the
    // name is new, so the check-in creates its first version.
    try {
      SingleComponentQuery scq = SingleComponentQuery.byName(folderID, componentName, null);
      latestVersion = scq.selectSummaryView().getVersionNumber();
    }
    catch (NoResultsFoundException nrfe) {
      latestVersion = null;
    }
  
    // Saving is rather complex...  Everything is driven off of the ComponentSaveContext.
    ComponentSaveContext csc = new ComponentSaveContext();
    csc.setLatestVersion(latestVersion); // Note if the name already existed or not.
    csc.setSaveAsNewMajor(isMajor); // Note if the component should be forced to be a new major version.
    csc.setHideLatest(isHidePrev); // Note if the previous version, if any, should be hidden.
    
    ComponentExportServices ces = Context.getComponentExportServices();
    ExportContext exportCtx = new ExportContext();
    
    // Create the SourceInfo, which is used by the resource browser to indicate where to retrieve
    //   the "src" information as well as how.
    SourceInfo srcInfo = new SourceInfo(hostID, pickerName, src, src);

    // fire up the browser, and let it add parameters
    BrowserInfo browser = null;

    // With no picker name, the first browser offered for the type is used. Otherwise the first one
    // whose type equals the name is used. A null array (type without exporter), an empty one or no
    // match leaves browser null, and then no browser options are added.
    BrowserInfo[] browserInfos = ces.getAvailableBrowsers(type);
    for(int i = 0; browserInfos != null && i < browserInfos.length; i++) {
        String t = browserInfos[i].getBrowserType();
        if(pickerName == null || (t != null && t.equals(pickerName))) {
             browser = browserInfos[i];
             break;
        }
    }
    
    //
    // In the case where a user specified a browser type that is either invalid or
    //   not available, the browser may be null.  In this case, do not try to add
    //   the parameters.
    //
    if(browser != null) {
      // Every check-in option the browser declares becomes a parameter. An extraOpts entry
      // replaces the browser's default only when its key is present, and extraOpts keys the
      // browser does not declare are ignored. Values are cast to String, so extraOpts must hold
      // String values.
      PromptParamList ppl = browser.getCheckinOptions();    
      String[] varNames = ppl.getVarNames();
      for(int i = 0; i < varNames.length; i++) {
        String name = varNames[i];
        String value = null;
        if(extraOpts != null && extraOpts.containsKey(name))
          value = (String)extraOpts.get(name);
        else
          value = ppl.getVarValue(name);
        srcInfo.addParameter(name, value, "");
      }
    }

    // "force" is the inverse of redun, so with the default redun of true it is sent as "false".
    // Boolean.toString always yields "true" or "false".
    srcInfo.addParameter("force", (new Boolean(!redun)).toString(), "");
    srcInfo.addParameter("include owner", (new Boolean(includeOwners)).toString(), "");
    srcInfo.addParameter("include group", (new Boolean(includeGroups)).toString(), "");

    srcInfo.addParameter("configTemplate", (new Boolean(isConfig)).toString(), "");

    srcInfo.addParameter("add to checkin", (new Boolean(addTo)).toString(), "");
    
    // Set up the ExportContext, which is the "envelope" for all CheckIn information. 
    exportCtx.setSourceInfo(srcInfo);
    exportCtx.setComponentSaveContext(csc);
    // A null description is sent as an empty string.
    exportCtx.setDescription((description != null ? description : ""));
    exportCtx.setPlatform(platform);

    // Get the resource data.
    Context.getCliRsrcData();    
  
    // start the check-in
    CompCheckInID jobID = ces.checkIn(type, pickerName, folderID, componentName, exportCtx);
    // If the job ends in error, its first exception is thrown here and the job ID is not returned.
    waitForCompletion(jobID);

    return jobID;
  }
  
  //***************************************************************************
   
  /**
   * Indicates the ComponentID of the component checked in in CheckIn job 
   * <code>jobID</code>.
   * @param jobID CheckIn job id.
   * @return ComponentID of checked in component.
   * @exception Exception Could be one of many exceptions.  In case of error,
   *    the exception which occurred during CheckIn is always thrown.  Other
   *    exceptions include problems using the ComponentExport Services API.
   * @see com.ellebex.rolloutexpress.ui.resource.commands.CheckIn#doCheckIn
   */
  public static ComponentID getComponentID(String jobID) throws Exception {
    // Wraps the job ID string, then behaves like the CompCheckInID overload.
    return getComponentID(new CompCheckInID(jobID));
  }

  /**
   * Indicates the ComponentID of the component checked in in CheckIn job 
   * <code>jobID</code>.
   * @param jobID CheckIn job id.
   * @return ComponentID of checked in component.
   * @exception Exception Could be one of many exceptions.  In case of error,
   *    the exception which occurred during CheckIn is always thrown.  Other
   *    exceptions include problems using the ComponentExport Services API.
   * @see com.ellebex.rolloutexpress.ui.resource.commands.CheckIn#doCheckIn
   */
  public static ComponentID getComponentID(CompCheckInID jobID) throws Exception {
    // After the wait, any status other than complete raises ResourceException. This covers an
    // error without exceptions and a job still pending because the wait was interrupted.
    CompStatus status = getCompCheckInInfo(jobID).getStatus();
    if (status instanceof CompComplete) {
      return ((CompComplete)status).getComponentID();
    }
    else
      throw new ResourceException("ui.cdb.rsrc.ci.EX_NO_RESOURCE_INFO_FOR_JOB");
  }

  /**
  	 * Returns the compcheckininfo object for a checkin job
   * @param jobID CheckIn job id.
   * @return CompCheckInInfo
   * @throws Exception
   */
  public static CompCheckInInfo getCompCheckInInfo(CompCheckInID jobID) throws Exception {
    // Waiting first means the info describes a finished job, and an error status is rethrown as
    // its first exception rather than returned.
    waitForCompletion(jobID);
    CompCheckInServices ccis = Context.getCompCheckInServices();
    return ccis.getCompCheckInInfo(jobID);
  }

  /**
   * Waits for completion of job id
   * @param id job id to wait for
   * @return status of completed job
   * @throws Exception if an error happened
   */
  private static CompStatus waitForCompletion(CompCheckInID id) throws Exception {
    // Polls once a second with no time limit, so a job that stays pending blocks the caller for as
    // long as it stays pending. An interrupt ends the wait early and returns the status last read,
    // which may still be pending.
    CompCheckInServices ccis = Context.getCompCheckInServices();
    CompStatus currStatus = ccis.getStatus(id);
    while (currStatus instanceof CompPending) {
      try {
        Thread.sleep(1000);
      }
      catch (InterruptedException exc) {
      	Thread.currentThread().interrupt();
      	break;
      }
      currStatus = ccis.getStatus(id);
    }

    // Only the first of the job's exceptions is thrown. An error status with a null or empty
    // exception array is returned like any other status.
    if (currStatus instanceof CompError) {
      Exception[] exceptions = ((CompError)currStatus).getExceptions();
      if (exceptions != null && exceptions.length > 0) {
        throw exceptions[0];
      }
    }
    return currStatus;
  }

  //***************************************************************************
  // PROTECTED INNER CLASSES
  //***************************************************************************
  
  protected static class CheckInHelp extends SessionBase.SessionBaseHelp {
    
    /**
     * Each argument name below matches a setter in CheckIn, for example hideprev with setHideprev.
     * Keep both alike when renaming.
     */
    private static final String COMMAND_PREFIX = "KEY:ui.cdb.rsrc.ci.";

    CheckInHelp() {
      super(CheckIn.class, COMMAND_PREFIX + "COMMAND_DESC");
    }
    
    protected Vector getArgumentMap() {
      Vector theMap = super.getArgumentMap();

      // Only src, dst and type are required. The optional ones keep the field defaults, where
      // hideprev, includeOwners, includeGroups and redun start true.
      theMap.addElement(new RequiredArgInfo("src", COMMAND_PREFIX + "SRC_DESC"));
      theMap.addElement(new RequiredArgInfo("dst", COMMAND_PREFIX + "DST_DESC"));
      theMap.addElement(new RequiredArgInfo("type",        COMMAND_PREFIX + "TYPE_DESC"));
      theMap.addElement(new OptionalArgInfo("platform",    COMMAND_PREFIX + "PLATFORM_DESC"));
      theMap.addElement(new OptionalArgInfo("desc",        COMMAND_PREFIX + "DESC_DESC"));
      theMap.addElement(new OptionalArgInfo("major",       COMMAND_PREFIX + "MAJOR_DESC"));
      theMap.addElement(new OptionalArgInfo("config",      COMMAND_PREFIX + "CONFIG_DESC"));
      theMap.addElement(new OptionalArgInfo("hideprev",    COMMAND_PREFIX + "HIDEPREV_DESC"));
      theMap.addElement(new OptionalArgInfo("includeOwners",    COMMAND_PREFIX + "INCL_OWNERS_DESC"));
      theMap.addElement(new OptionalArgInfo("includeGroups",    COMMAND_PREFIX + "INCL_GROUPS_DESC"));
      theMap.addElement(new OptionalArgInfo("addTo",      COMMAND_PREFIX + "ADD_TO_DESC"));
      theMap.addElement(new OptionalArgInfo("hostID",      COMMAND_PREFIX + "HOST_ID_DESC"));
      theMap.addElement(new OptionalArgInfo("redun",      COMMAND_PREFIX + "REDUN_DESC"));
      theMap.addElement(new OptionalArgInfo("pickerName",      COMMAND_PREFIX + "PICKERNAME_DESC"));
      theMap.addElement(new OptionalArgInfo("extraOpts",      COMMAND_PREFIX + "EXTRAOPTS_DESC"));
    
      return theMap;
    }
    
    protected ResultInfo getResultMap() {
      // The result is the check-in job ID from getResult.
      return new ResultInfo("result", COMMAND_PREFIX + "RESULT_DESC");
    }

  }
}
