/*
 * Holds the message catalog keys for the minidb package and builds warning text and exceptions
 * from them through MessageManager in the default locale. Each key is MSG_PREFIX plus a dot and a
 * suffix, so WARN_NO_OPEN looks up "util.minidb.WARN_NO_OPEN" in the catalog. The create methods
 * only construct and return a value, so the caller decides whether to throw it or log it. Argument
 * arrays are positional, so their order must match the {0}, {1} and later placeholders of each
 * catalog entry.
 */
package com.ellebex.util.minidb;

import com.ellebex.util.message.MessageManager;

import java.io.IOException;

public final class PackageInfo {
  
  ////////////////////////////////////////////////////////////////////////////
  // Package-Specific Information
  ////////////////////////////////////////////////////////////////////////////

  public static final String NAME = PackageInfo.class.getPackage().getName();

  /**
   * Shared prefix of every key below, so changing it also means renaming the matching catalog
   * entries.
   */
  public static final String MSG_PREFIX = "util.minidb";

  public static final String WARN_NO_OPEN = MSG_PREFIX + ".WARN_NO_OPEN";

  public static final String EX_KEY_EXISTS = MSG_PREFIX + ".EX_KEY_EXISTS";

  public static final String EX_KEY_NOT_EXIST = 
    MSG_PREFIX + ".EX_KEY_NOT_EXIST";

  public static final String EX_BAD_COLUMN_COUNT = 
    MSG_PREFIX + ".EX_BAD_COLUMN_COUNT";

  public static final String EX_BAD_COLUMN_COUNT_FILE = 
    MSG_PREFIX + ".EX_BAD_COLUMN_COUNT_FILE";

  public static final String EX_DUPLICATE_KEY_FILE =
    MSG_PREFIX + ".EX_DUPLICATE_KEY_FILE";

  ////////////////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////////////////

  /**
   *  Constructor.  Private to discourage instantiation of static-only class.
   */
  private PackageInfo() {
  }

  ////////////////////////////////////////////////////////////////////////////
  // Exceptions and Warnings Specific to this Package
  ////////////////////////////////////////////////////////////////////////////

  public static String createNoOpen(String file) {
    // Returns text rather than an exception because ReadOnlyTable logs it as a warning and then
    // treats the missing file as an empty table.
    return MessageManager.messageAsString(WARN_NO_OPEN,
                                          new Object[] { file });
  }

  public static IOException createKeyExists(String key) {
    return new IOException(
        MessageManager.messageAsString(EX_KEY_EXISTS, 
                                       new Object[] { key }));
  }

  public static IOException createKeyNotExist(String key) {
    return new IOException(
        MessageManager.messageAsString(EX_KEY_NOT_EXIST, 
                                       new Object[] { key }));
  }

  public static IllegalArgumentException createBadColumnCount(int goodCount,
                                                              int badCount) {
    // Unchecked, unlike the file errors, because WritableTable raises it for a wrong row length
    // before any file is read. The ints are boxed so that MessageFormat formats them as numbers.
    return new IllegalArgumentException(
             MessageManager.messageAsString(
                 EX_BAD_COLUMN_COUNT, 
                 new Object[] { new Integer(goodCount), 
                                new Integer(badCount) }));
  }

  public static IOException createBadColumnCountFile(String file, int line,
                                                     int goodCount,
                                                     int badCount) {
    // Placeholders are file, line number, expected count and found count in that order. A line
    // with 3 fields in a 4-column file gives the arguments {file, line, 4, 3}.
    return new IOException(
             MessageManager.messageAsString(
                 EX_BAD_COLUMN_COUNT_FILE,
                 new Object[] { file, new Integer(line),
                                new Integer(goodCount),
                                new Integer(badCount) }));
  }

  public static IOException createDuplicateKeyFile(String file, int line,
                                                   String key) {
    return new IOException(
             MessageManager.messageAsString(
                 EX_DUPLICATE_KEY_FILE,
                 new Object[] { file, new Integer(line),
                                key }));
  }

}
