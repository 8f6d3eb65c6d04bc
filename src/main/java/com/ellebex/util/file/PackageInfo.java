/*
 * Builds the text of every warning and exception in the util.file package from message keys formed
 * by prefixing MSG_PREFIX to a name, passing the key and an ordered argument array to
 * MessageManager.messageAsString. Warning builders return a String for the caller to log, as the
 * chown and chmod visitors do through Logger.warn. Exception builders return the exception rather
 * than throwing it, so callers write "throw PackageInfo.createX(...)". The exceptions hold only
 * message text and not the cause, so several builders log the cause with its stack trace at debug
 * level before returning.
 */
package com.ellebex.util.file;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.message.MessageManager;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.xml.sax.InputSource;

/**
 * Contains message keys and other information about the util.file package.
 */
public final class PackageInfo {

  /**
   * The name of this package/module
   */
  public static final String NAME = PackageInfo.class.getPackage().getName();

  //
  // Prefix used by all message keys
  //
  public static final String MSG_PREFIX = "util.file";


  //
  // Warning messages
  //

  public static final String WARN_NO_RECURSE = MSG_PREFIX + ".WARN_NO_RECURSE";
  /**
   * Filled by createNoSetMode with the absolute path and the requested mode.
   */
  public static final String WARN_NO_SET_MODE = MSG_PREFIX + ".WARN_NO_SET_MODE";
  /**
   * Filled by createNoSetOwner with the absolute path, owner ID and group ID, in that order.
   */
  public static final String WARN_NO_SET_OWNER = MSG_PREFIX + ".WARN_NO_SET_OWNER";


  //
  // Exception messages
  //
  public static final String EX_BAD_PARSER_CONFIGURATION = MSG_PREFIX + ".EX_BAD_PARSER_CONFIGURATION";
  /**
   * The first argument is a stylesheet system ID or a fixed label, and the second is the cause's
   * message.
   */
  public static final String EX_BAD_TRANSFORMER_CONFIGURATION = MSG_PREFIX + ".EX_BAD_TRANSFORMER_CONFIGURATION";
  public static final String EX_PARSING_FAILURE = MSG_PREFIX + ".EX_PARSING_FAILURE";
  public static final String EX_TRANSFORM_FAILURE = MSG_PREFIX + ".EX_TRANSFORM_FAILURE";
  public static final String EX_BAD_TRANSFORM_TYPE = MSG_PREFIX + ".EX_BAD_TRANSFORM_TYPE";
  public static final String EX_MALFORMED_PATTERN = MSG_PREFIX + ".EX_MALFORMED_PATTERN";
  public static final String EX_MISSING_ZIP_ENTRY = MSG_PREFIX + ".EX_MISSING_ZIP_ENTRY";
  public static final String EX_CANNOT_DELETE = MSG_PREFIX + ".EX_CANNOT_DELETE";
  public static final String EX_CANNOT_CREATE = MSG_PREFIX + ".EX_CANNOT_CREATE";




  /**
   * Private constructor to prevent instantiations
   */
  private PackageInfo() {
  }



  //
  // Warning messages
  //


  public static String createNoRecurse(File file) {
    // The absolute path makes the warning name the full location whatever the working directory
    // is. A null file throws NullPointerException here.
    return MessageManager.messageAsString(WARN_NO_RECURSE,
                                          new Object[] {file.getAbsolutePath()});
  }


  public static String createNoSetMode(File file, long mode) {
    // The mode is boxed as a Long because the argument array holds objects; the message decides
    // how its digits are shown.
    return MessageManager.messageAsString(WARN_NO_SET_MODE,
                                          new Object[] {
                                            file.getAbsolutePath(),
                                            new Long(mode)
                                          });
  }


  public static String createNoSetOwner(File file, long ownerID, long groupID) {
    // Either ID may be -1, because RecursiveChown passes -1 for an owner or group that is not
    // given.
    return MessageManager.messageAsString(WARN_NO_SET_OWNER,
                                          new Object[] {
                                            file.getAbsolutePath(),
                                            new Long(ownerID),
                                            new Long(groupID)
                                          });
  }


  //
  // Exception messages
  //


  public static IllegalArgumentException createBadParserConfig(Exception e) {
    // Only the cause's message text goes into the new message, not the cause object.
    String msg = MessageManager.messageAsString
        (EX_BAD_PARSER_CONFIGURATION, new Object[] {e.getMessage()});
    // The IllegalArgumentException built below has no cause attached, so this debug log is the
    // only record of the original stack trace.
    if (Logger.isDebugEnabled(PackageInfo.class)) {
      Logger.debug(msg, e, PackageInfo.class);
    }

    // Returned and not thrown; the caller decides where it is thrown.
    return new IllegalArgumentException(msg);
  }


  public static IllegalArgumentException createBadTransformConfig(String transform,
                                                                  Exception e) {
    String msg = MessageManager.messageAsString
        (EX_BAD_TRANSFORMER_CONFIGURATION, new Object[] {transform, e.getMessage()});
    if (Logger.isDebugEnabled(PackageInfo.class)) {
      Logger.debug(msg, e, PackageInfo.class);
    }

    return new IllegalArgumentException(msg);
  }


  public static IllegalArgumentException createBadTransformConfig(Source transform,
                                                                  Exception e) {
    // A Source built from a Reader alone, as TransformFactory does, has no system ID, so the
    // message then gets null in that slot.
    return createBadTransformConfig(transform.getSystemId(), e);
  }


  public static IllegalArgumentException createBadTransformConfig(Exception e) {
    // With no stylesheet to name, this fixed label marks the failure as coming from the plain copy
    // transformer.
    return createBadTransformConfig("<Internal Copy Transformer>", e);
  }

  public static IllegalArgumentException createParsingFailure(String filename,
                                                              Exception e) {
    String msg = MessageManager.messageAsString
        (EX_PARSING_FAILURE, new Object[] {filename, e.getMessage()});
    if (Logger.isDebugEnabled(PackageInfo.class)) {
      Logger.debug(msg, e, PackageInfo.class);
    }

    return new IllegalArgumentException(msg);
  }


  public static IllegalArgumentException createParsingFailure(InputSource input,
                                                              Exception e) {
    // An InputSource made from a Reader, as in TransformFactory's PERL branch, has no system ID,
    // so the file name passed on is null.
    return createParsingFailure(input.getSystemId(), e);
  }


  public static IllegalArgumentException createTransformFailure(String input,
                                                                String output,
                                                                Exception e) {
    String msg = MessageManager.messageAsString
        (EX_TRANSFORM_FAILURE, new Object[] {input, output, e.getMessage()});
    if (Logger.isDebugEnabled(PackageInfo.class)) {
      Logger.debug(msg, e, PackageInfo.class);
    }

    return new IllegalArgumentException(msg);
  }

  public static IllegalArgumentException createTransformFailure(String input,
                                                                Exception e) {
    // The output side has no name here, so the fixed label "<String>" fills the output slot.
    return createTransformFailure(input, "<String>", e);
  }


  public static IllegalArgumentException createTransformFailure(Source input,
                                                                Result output,
                                                                Exception e) {
    // Both sides are reduced to their system IDs, either of which may be null for reader- or
    // writer-based streams.
    return createTransformFailure(input.getSystemId(), output.getSystemId(), e);
  }


  public static IllegalArgumentException createTransformFailure(Source input,
                                                                Exception e) {
    return createTransformFailure(input.getSystemId(), e);
  }


  /**
   * Reached by TransformFactory whenever the type matches none of COPY, PERL or XSLT. A null type
   * fails every equals test, so getTransform(null, config) arrives here with null.
   */
  public static IllegalArgumentException createBadTransformType(String transformType) {
    return new IllegalArgumentException
        (MessageManager.messageAsString(EX_BAD_TRANSFORM_TYPE,
                                        new Object[] {transformType}));
  }


  /**
   * Called from Perl5Transform.Sub when Pattern.compile rejects a match attribute, for example
   * "(aa" with an unclosed group.
   */
  public static IllegalArgumentException createMalformedPattern(String pattern,
                                                                Exception e) {
    String msg = MessageManager.messageAsString(EX_MALFORMED_PATTERN,
                                                new Object[] {pattern,
                                                              e.getMessage()});
    if (Logger.isDebugEnabled(PackageInfo.class)) {
      Logger.debug(msg, e, PackageInfo.class);
    }

    return new IllegalArgumentException(msg);
  }


  public static IllegalArgumentException createZipEntryNotFound(String zipfile,
                                                                String entry) {
    // No cause exists for a missing entry, so nothing is logged.
    return new IllegalArgumentException(MessageManager.messageAsString(EX_MISSING_ZIP_ENTRY,
                                                                       new Object[] {zipfile, entry}));
  }


  public static IOException createCannotDelete(File file, Exception e) {
    // The cause is carried only as message text inside the IOException.
    return new IOException
        (MessageManager.messageAsString(EX_CANNOT_DELETE,
                                        new Object[] {file.getAbsolutePath(),
                                                      e.getMessage()}));
  }

  /**
   * errMsg can be null: RecursiveDelete sets it only on Win32, so on other platforms the message's
   * reason slot is null.
   */
  public static DeleteException createCannotDelete(File file, String errMsg) {
    return new DeleteException
        (MessageManager.messageAsString(EX_CANNOT_DELETE,
                                        new Object[] {file.getAbsolutePath(),
                                                      errMsg}));
  }


  /**
   * Only the path goes into the message, and no cause is recorded.
   */
  public static IOException createCannotCreate(File file) {
    return new IOException
        (MessageManager.messageAsString(EX_CANNOT_CREATE,
                                        new Object[] {file.getAbsolutePath()}));
  }
}
