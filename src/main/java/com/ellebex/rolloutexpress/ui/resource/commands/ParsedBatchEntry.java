/*
 * Reads a batch resource file of '|'-separated lines and turns each line into one entry holding
 * the settings for a single check-in. parseEntries reads the stream line by line, skips blank
 * lines and '#' lines, and passes each other line to parseOneLine. parseOneLine tokenizes the line
 * with StringParser, requires source, destination and type, and converts the optional fields in a
 * fixed order. When no host is named, it also resolves the local source path and can verify that
 * the path is readable. Any failure is rethrown as a ResourceException that names the line number,
 * and doCheckIn later forwards an entry's stored fields to CheckIn.doCheckIn.
 */
package com.ellebex.rolloutexpress.ui.resource.commands;

import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCheckInID;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.converters.String2Hashtable;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostID;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostSetID;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds a single parsed resource batch entry.
 */
public class ParsedBatchEntry {
  private String  mSrcString;
  private String  mDstString;
  private String   mType                 = null;
  private HostSetID mPlatform             = null;
  private String   mDescription          = null;
  private boolean mIsConfig             = false;
  private boolean mIsMajor              = false;
  private boolean mIsHidePrev           = true;
  private boolean mIncludeOwners        = true;
  private boolean mIncludeGroups        = true;
  private boolean mAddTo                = false;
  private HostID  mHostID               = null;
  private boolean mRedun                = true;
  private String  mPickerName           = null;
  private Hashtable mExtraOpts           = null;

  /**
   * Stores every argument as given except the source path, whose separators are converted to local
   * form here too, so entries built outside parseOneLine get the same treatment.
   */
  public ParsedBatchEntry(String    inSrcString,
                          String    inDstString,
                          String    inType,
                          HostSetID inPlatform,
                          String    inDescription,
                          boolean   inIsConfig,
                          boolean   inIsMajor,
                          boolean   inIsHidePrev,
                          boolean   inIncludeOwners,
                          boolean   inIncludeGroups,
                          boolean   inAddTo,
                          HostID    inHostID,
                          boolean   inRedun,
                          String    pickerName,
                          Hashtable extraOpts) {
    mSrcString       = FileSpec.convertPathSeparatorToLocal(inSrcString);
    mDstString       = inDstString;
    mType            = inType;
    mPlatform        = inPlatform;
    mDescription     = inDescription;
    mIsConfig        = inIsConfig;
    mIsMajor         = inIsMajor;
    mIsHidePrev      = inIsHidePrev;
    mIncludeOwners   = inIncludeOwners;
    mIncludeGroups   = inIncludeGroups;
    mAddTo           = inAddTo;
    mHostID          = inHostID;
    mRedun           = inRedun;
    mPickerName      = pickerName;
    mExtraOpts       = extraOpts;
  }


  /**
   * Compares source and destination with plain equals, so both must be non-null on this entry; the
   * other fields go through possiblyNullEquals or ==, and the first mismatch returns false.
   */
  public boolean equals(ParsedBatchEntry inOther) {
    if (!mSrcString.equals(inOther.mSrcString)) return false;
    if (!mDstString.equals(inOther.mDstString)) return false;

    if (!possiblyNullEquals(mType,         inOther.mType))        return false;
    if (!possiblyNullEquals(mPlatform,     inOther.mPlatform))    return false;
    if (!possiblyNullEquals(mDescription,  inOther.mDescription)) return false;
    if (!(mIsConfig==inOther.mIsConfig)) return false;
    if (!(mIsMajor==inOther.mIsMajor)) return false;
    if (!(mIsHidePrev==inOther.mIsHidePrev)) return false;
    if (!(mIncludeOwners==inOther.mIncludeOwners)) return false;
    if (!(mIncludeGroups==inOther.mIncludeGroups)) return false;
    if (!(mAddTo==inOther.mAddTo)) return false;
    if (!possiblyNullEquals(mHostID,       inOther.mHostID)) return false;
    if (!(mRedun==inOther.mRedun)) return false;
    if (!possiblyNullEquals(mPickerName,   inOther.mPickerName)) return false;
    if (!possiblyNullEquals(mExtraOpts,    inOther.mExtraOpts)) return false;

    return true;
  }


  /**
   * Two nulls are equal and one null is unequal; otherwise o1.equals decides, so (null, null)
   * gives true and ("a", null) gives false.
   */
  boolean possiblyNullEquals(Object o1, Object o2) {
    if (o1 == null && o2 == null) return true;

    if (o1 == null || o2 == null) return false;

    return o1.equals(o2);
  }


  public String getSrc() {
    return mSrcString;
  }


  public String getURL() {
    return mDstString;
  }


  /**
   * Forwards all fifteen stored fields in constructor order; any exception from the check-in
   * propagates unchanged.
   */
  CompCheckInID doCheckIn()
      throws Exception {
    return CheckIn.doCheckIn(mSrcString, mDstString, mType, mPlatform,
                             mDescription, mIsConfig, mIsMajor,
                             mIsHidePrev, mIncludeOwners, mIncludeGroups,
                             mAddTo, mHostID, mRedun, mPickerName, mExtraOpts);
  }


  /**
   * Checks readability recursively: a regular file is opened and closed, which throws if it cannot
   * be opened, while anything else is listed and each child is checked. listFiles returns null
   * when the path is not a directory or cannot be listed, and such a path passes with no check.
   */
  static void ensureReadAccessible(File inFile)
      throws Exception {
    if (inFile.isFile()) {
      // Opening the file is the only readability check; nothing is read.
      FileInputStream theFileInputStream = new FileInputStream(inFile);
      theFileInputStream.close();
    } else {
      File[] theSubFiles = inFile.listFiles();

      if (theSubFiles != null) {
        for (int i=0; i<theSubFiles.length; i++) {
          ensureReadAccessible(theSubFiles[i]);
        }
      }
    }
  }

  /**
   * Null, which StringParser yields for an empty field, returns inDefault. Otherwise the
   * lowercased text must equal the localized TRUE or FALSE word exactly as that word is stored.
   * Text that matches only after trimming, such as " true " where TRUE is "true", is rejected with
   * rsrc.msg0240, and any other text is rejected with rsrc.msg0241.
   */
  private static boolean parseBoolean(String  inString,
                                      boolean inDefault)
      throws Exception {
    if (inString == null)
      return inDefault;

    if (inString.toLowerCase().equals(
        Context.getMessageText("ui.cdb.rsrc.cib.TRUE"))) {
      return true;
    }
    if (inString.toLowerCase().equals(
        Context.getMessageText("ui.cdb.rsrc.cib.FALSE"))) {
      return false;
    }

    if (inString.trim().toLowerCase().equals(
        Context.getMessageText("ui.cdb.rsrc.cib.TRUE")) ||
        inString.trim().toLowerCase().equals(
            Context.getMessageText("ui.cdb.rsrc.cib.FALSE")))
      throw new ResourceLineParseException("rsrc.msg0240",
                                           new Object[] { inString });

    throw new ResourceLineParseException("rsrc.msg0241",
                                         new Object[] { inString });
  }

  /**
   * A null or whitespace-only field gives null, so the option stays unset; otherwise
   * String2Hashtable.convert parses it, and its exceptions propagate.
   */
  private static Hashtable parseHashtable(String s) throws Exception {
    if (s == null)
      return null;
    if (s.trim().length() == 0)
      return null;
    return String2Hashtable.convert(s);
  }

  /**
   * Same blank-to-null rule as parseHashtable, using String2HostID.convert.
   */
  private static HostID parseHostID(String s) throws Exception {
    if (s == null)
      return null;
    if (s.trim().length() == 0)
      return null;
    return String2HostID.convert(s);
  }

  /**
   * Same blank-to-null rule, using String2HostSetID.convert for the platform field.
   */
  private static HostSetID parseHostSetID(String s) throws Exception {
    if (s == null)
      return null;
    if (s.trim().length() == 0)
      return null;
    return String2HostSetID.convert(s);
  }

  /**
   * Returns entries in file order, one per parsed line, and an empty stream gives an empty array.
   * The first bad line aborts the whole parse, so no partial array is returned. The reader decodes
   * with the platform default charset.
   */
  public static ParsedBatchEntry[] parseEntries(InputStream inStream,
                                                boolean inVerifyExistence,
                                                File inBaseDir)
      throws Exception {
    ArrayList theEntryArrayList = new ArrayList();

    theEntryArrayList.ensureCapacity(20);

    BufferedReader theBufferedReader =
      new BufferedReader(new InputStreamReader(inStream));

    // Starts at 1 and advances for skipped lines too, so reported numbers match the physical lines
    // of the file.
    int    theLineNumber = 1;
    String theLineText = null;
    while ((theLineText = theBufferedReader.readLine()) != null) {
      // Skip empty lines and ones we have comments on.
      if ((theLineText.trim().length() != 0) &&
         (theLineText.charAt(0) != '#')) {
        ParsedBatchEntry theEntry = parseOneLine(theLineText, theLineNumber,
                                                 inVerifyExistence, inBaseDir);
        theEntryArrayList.add(theEntry);
      }
      theLineNumber++;
    }

    return (ParsedBatchEntry[]) theEntryArrayList.toArray(new ParsedBatchEntry[0]);
  }


  /**
   * Field order is
   * source|destination|type|platform|description|config|major|hidePrev|includeOwners|includeGroups|addTo|hostID|redun|pickerName|extraOpts.
   * The first three are required, and the rest may be left off the end or left empty to keep their
   * defaults.
   */
  private static ParsedBatchEntry parseOneLine(String  inTextLine,
                                               int     inLineNumber,
                                               boolean inVerifyExistence,
                                               File    inBaseDir)
      throws Exception {
    //Line vars filled  in as we go.
    String theSrcString      = null;
    String theDstString      = null;
    String theType            = null;
    HostSetID thePlatform        = null;
    String theDescription     = null;
    boolean isConfig           = false;
    boolean isMajor            = false;
    boolean isHidePrev         = true;
    boolean includeOwners      = true;
    boolean includeGroups      = true;
    boolean addTo              = false;
    HostID  hostID             = null;
    boolean redun              = true;
    String  pickerName         = null;
    Hashtable extraOpts        = null;

    // There is no escaping, so a '|' can never appear inside a field. For example, "a|b|t||note"
    // yields a, b and t, then null for the empty platform field, then note.
    StringParser theLineTokenizer = new StringParser(inTextLine, '|');

    String theLineNumberString = "" + inLineNumber;

    try {
      //These three can never be optional, so no need to do count checks.
      if (!theLineTokenizer.hasMoreTokens())
        throw new ResourceLineParseException("rsrc.msg0224");
      theSrcString = theLineTokenizer.nextToken();
      // StringParser returns null for an empty token, so a line that starts with '|' fails here.
      if (theSrcString == null)
        throw new ResourceLineParseException("rsrc.msg0225");
      theSrcString = FileSpec.convertPathSeparatorToLocal(theSrcString);

      if (!theLineTokenizer.hasMoreTokens())
        throw new ResourceLineParseException("rsrc.msg0228");
      theDstString = theLineTokenizer.nextToken();
      if (theDstString == null)
        throw new ResourceLineParseException("rsrc.msg0229");

      if (!theLineTokenizer.hasMoreTokens())
        throw new ResourceLineParseException("rsrc.msg0405");
      theType = theLineTokenizer.nextToken();
      if (theType == null)
        throw new ResourceLineParseException("rsrc.msg0405");

      /*
       * All these are optional fields, so it's important that we check
       * for actual token count which one we're on or else we'll be
       * setting things like the type when it didn't get passed in.
       */
      if (theLineTokenizer.hasMoreTokens())
        thePlatform = parseHostSetID(theLineTokenizer.nextToken());
      // A trailing '|' leaves nothing for hasMoreTokens, so "a|b|t|" stops at this point with
      // every optional field at its default.
      if (theLineTokenizer.hasMoreTokens())
        theDescription = theLineTokenizer.nextToken();

      if (theLineTokenizer.hasMoreTokens())
        isConfig    = parseBoolean(theLineTokenizer.nextToken(), isConfig);
      if (theLineTokenizer.hasMoreTokens())
        isMajor     = parseBoolean(theLineTokenizer.nextToken(), isMajor);
      if (theLineTokenizer.hasMoreTokens())
        isHidePrev  = parseBoolean(theLineTokenizer.nextToken(), isHidePrev);
      if (theLineTokenizer.hasMoreTokens())
        includeOwners = parseBoolean(theLineTokenizer.nextToken(), includeOwners);
      if (theLineTokenizer.hasMoreTokens())
        includeGroups = parseBoolean(theLineTokenizer.nextToken(), includeGroups);
      if (theLineTokenizer.hasMoreTokens())
        addTo       = parseBoolean(theLineTokenizer.nextToken(), addTo);
      if (theLineTokenizer.hasMoreTokens()) {
        hostID = parseHostID(theLineTokenizer.nextToken());
      }
      // Include access redundancy check
      if (theLineTokenizer.hasMoreTokens()) {
        redun = parseBoolean(theLineTokenizer.nextToken(), redun);
      }

      // Include picker name
      if (theLineTokenizer.hasMoreTokens()) {
        pickerName = theLineTokenizer.nextToken();
      }

      // Include extra options
      if (theLineTokenizer.hasMoreTokens()) {
        extraOpts = parseHashtable(theLineTokenizer.nextToken());
      }

      // Any text after the fifteenth field, the extra options, makes the line invalid.
      if (theLineTokenizer.hasMoreTokens())
        throw new ResourceLineParseException("rsrc.msg0230");

      // Path handling applies only when no host ID was given; with a host ID, the source keeps the
      // text from the line and is never checked for existence.
      if (hostID == null) {
        File theFile = new File(theSrcString);
        // With base dir /work and source lib/a.jar, this becomes the native form of
        // /work/lib/a.jar; inBaseDir must be non-null whenever a relative source occurs.
        if (!theFile.isAbsolute()) {
          //Relative paths are resolved against the base dir and
          //converted to native form.
          theFile =
              new File(ResourceStringUtils.toNativePath(
                         inBaseDir.getCanonicalPath()
                         + File.separator
                         + theSrcString));
        }

        // Every local source is stored as an absolute path, including input that was already
        // absolute.
        theSrcString = theFile.getAbsolutePath();

        if (inVerifyExistence) {
          if (!theFile.exists()) {
            throw new ResourceLineParseException("rsrc.msg0227",
                new Object[] { theFile.getAbsoluteFile()});
          }

          //Now really ensure the file/dir is readable
          ensureReadAccessible(theFile);
        }
      }
    } catch (ResourceLineParseException e) {
      // Parse errors become rsrc.msg0231 with the line number and the inner message text; the
      // inner exception is not kept as the cause.
      throw new ResourceException("rsrc.msg0231",
                                  new Object[] {
                                  theLineNumberString,
                                  e.getLocalizedMessage()});
    } catch (Exception e) {
      // Any other failure, such as a converter error or an I/O error from getCanonicalPath or
      // ensureReadAccessible, becomes rsrc.msg0232 with the line number and keeps the original as
      // its cause.
      throw new ResourceException("rsrc.msg0232",
                                  e,
                                  new Object[] { theLineNumberString });
    }

    return new ParsedBatchEntry(theSrcString,
        theDstString,
        theType,
        thePlatform,
        theDescription,
        isConfig,
        isMajor,
        isHidePrev,
        includeOwners,
        includeGroups,
        addTo,
        hostID,
        redun,
        pickerName,
        extraOpts);
  }

}
