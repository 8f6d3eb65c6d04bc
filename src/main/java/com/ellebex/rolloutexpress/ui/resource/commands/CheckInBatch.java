package com.ellebex.rolloutexpress.ui.resource.commands;

import com.ellebex.rolloutexpress.hierarchies.compexport.CompCheckInInfo;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

/**
 * A command to batch-checkin files from the file system into the resource repository.
 */
public class CheckInBatch extends SessionBase {

  // =========================================================================
  // CONSTANTS

  static final String MSG_PREFIX = "ui.cdb.rsrc.cib.";

  static final String MSG_TRUE = MSG_PREFIX + "TRUE";
  
  static final String MSG_FALSE = MSG_PREFIX + "FALSE";

  private static final String MSG_CHECKING_IN = MSG_PREFIX + "CHECKING_IN";

  private static final String MSG_ELIPSIS = MSG_PREFIX + "ELIPSIS";

  private static final String MSG_WAS_CHECKED_IN_AS = MSG_PREFIX + "WAS_CHECKED_IN_AS";

  private static final String MSG_VERSION = MSG_PREFIX + "VERSION";

  private static final String MSG_CONTINUING = MSG_PREFIX + "CONTINUING";
  
  private static final String MSG_ERR_HALTING = MSG_PREFIX + "ERR_HALTING";
  
  private static final String MSG_COMPLETE = MSG_PREFIX + "COMPLETE";

  private static final String MSG_HAD_ERRORS = MSG_PREFIX + "HAD_ERRORS";
  
  private static final String MSG_ERRORS = MSG_PREFIX + "ERRORS";


  // FIELDS

  private static CommandHelp sHelp = new CheckInBatchHelp();

  private String mBatchFile = null;
  private boolean mHaltOnError = true;
  private boolean mPwdRelative = false;
  private String mResult = null;

  // =========================================================================
  // PUBLIC METHODS

  public void setbatchfile(String inBatchFile) {
    mBatchFile = inBatchFile;
  }

  public String getbatchfile() {
    return mBatchFile;
  }

  public void sethaltonerror(boolean inHaltOnError) {
    mHaltOnError = inHaltOnError;
  }

  public boolean gethaltonerror() {
    return mHaltOnError;
  }

  public void setpwdrelative(boolean inPwdRelative) {
    mPwdRelative = inPwdRelative;
  }

  public boolean getpwdrelative() {
    return mPwdRelative;
  }

  public CommandHelp getHelp() {
    return sHelp;
  }

  protected void setResult(String inResult) {
    mResult = inResult;
  }

  public String getResult() {
    return mResult;
  }

  private void infoPrintln(String inInfoString) {
    if (Logger.isInfoEnabled(this)) {
      Logger.info(inInfoString, this);
    }
  }

  public void execute() throws Exception {

    //
    // Open up the batch file and read it in.
    //
    File theBatchFile = new File(mBatchFile);
    // Both checks run before the file is opened, so a missing path and a directory give separate
    // messages with the absolute path.
    if (!theBatchFile.exists()) {
      throw new ResourceException("rsrc.msg0222", new Object[]{theBatchFile.getAbsoluteFile()});
    }
    if (!theBatchFile.isFile()) {
      throw new ResourceException("rsrc.msg0223", new Object[]{theBatchFile.getAbsoluteFile()});
    }

    //
    // Create the input stream wrapper and use it to parse the batch file entries.
    //
    FileInputStream theBatchInput = new FileInputStream(theBatchFile);
    ParsedBatchEntry[] theEntries = null;
    // The stream is closed whether parsing succeeds or throws. A parse failure ends the command
    // before any entry is checked in.
    try {
      //
      // If the batchpwdrelative flag is set, refer to PWD as the relative dir.
      // Otherwise, refer to the folder which the batch file exists in.
      //
      File theBaseDir = null;
      // new File("") made absolute is the process working directory. Without pwdrelative, a batch
      // file at /data/list.txt gives /data as the base directory for relative entries.
      if (mPwdRelative) {
        theBaseDir = new File("").getAbsoluteFile();
      }
      else {
        theBaseDir = theBatchFile.getAbsoluteFile().getParentFile();
      }

      //
      // Parse the batch file.
      //
      theEntries = ParsedBatchEntry.parseEntries(theBatchInput, true, theBaseDir);

    } finally {
      theBatchInput.close();
    }

    //
    // Alright, go ahead and process each of the files in the batch file.
    //
    int theErrCount = 0;
    // Entries run in file order, and each check-in has finished before the next one starts.
    for (int i = 0;  i < theEntries.length; i++) {
      ParsedBatchEntry theEntry = theEntries[i];

      //
      // Okay, do the checkin with the batch set of information.
      //
      infoPrintln(Context.getMessageText(MSG_CHECKING_IN) + " " + theEntry.getSrc() + Context.getMessageText(MSG_ELIPSIS));
      try {
        // getCompCheckInInfo waits on the job and rethrows its error, so a failed check-in lands
        // in the catch below.
        CompCheckInInfo theCheckInInfo = CheckIn.getCompCheckInInfo(theEntry.doCheckIn());
        infoPrintln(theEntry.getSrc() + " " + Context.getMessageText(MSG_WAS_CHECKED_IN_AS) + " " + theCheckInInfo.getComponentName() + " " + Context.getMessageText(MSG_VERSION) + " " + theCheckInInfo.getComponentVersion().getAsString());
      } catch (Exception e) {
        //
        // Display errors as they come and go.  If there's an error and we're halting,
        // then throw it up the stack.
        //
        theErrCount++;

        // With haltonerror, which defaults to true, the first failure stops the batch. Earlier
        // check-ins stay in place, no result is set, and the new exception carries only the
        // original message, not its type or cause.
        if (mHaltOnError) {
          throw new Exception(Context.getMessageText(MSG_ERR_HALTING) + ": " + e.getMessage());
        }

        //
        // Otherwise, show the error and prepare to continue.
        //
        String theMessage = e.toString();
        if (theMessage != null) {
          infoPrintln(theMessage);
        }
        infoPrintln("");
        infoPrintln(Context.getMessageText(MSG_CONTINUING));
      }
    }

    //
    // Report the overall outcome.
    //
    infoPrintln("");
    String theResult = null;
    // With no entries or no failures the result is the completion message. For example, two
    // failures give the HAD_ERRORS text, then 2, then the ERRORS text.
    if (theErrCount == 0) {
      theResult = Context.getMessageText(MSG_COMPLETE);
    } else {
      theResult = Context.getMessageText(MSG_HAD_ERRORS) + " " + theErrCount + " " + Context.getMessageText(MSG_ERRORS);
    }
    infoPrintln(theResult);
    setResult(theResult);
  }

  //=========================================================================
  // PROTECTED INNER CLASSES
  //=========================================================================

  protected static class CheckInBatchHelp extends SessionBase.SessionBaseHelp {

    static final String COMMAND_PREFIX = "KEY:ui.cdb.rsrc.cib.";

    CheckInBatchHelp() {
      super(CheckInBatch.class, COMMAND_PREFIX + "COMMAND_DESC");
    }

    protected Vector getArgumentMap() {
      Vector theMap = super.getArgumentMap();

      theMap.addElement(new RequiredArgInfo("batchfile", COMMAND_PREFIX + "BATCHFILE_DESC"));
      theMap.addElement(new OptionalArgInfo("haltonerror", COMMAND_PREFIX + "HALT_ON_ERR_DESC"));
      theMap.addElement(new OptionalArgInfo("pwdrelative", COMMAND_PREFIX + "PWD_RELATIVE_DESC"));

      return theMap;
    }

    protected ResultInfo getResultMap() {
      return new ResultInfo("result", COMMAND_PREFIX + "RESULT_DESC");
    }
  }
}
