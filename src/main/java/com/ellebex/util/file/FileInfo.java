package com.ellebex.util.file;

import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.platform.posix.Stat;

import java.io.File;

/**
 * A wrapper around File which provides information about files.
 * 
 * 
 */
public class FileInfo {
  /**
   * The path does not exist
   */
  public static final int TYPE_NONEXISTENT = -1;
  /**
   * None of the other types
   */
  public static final int TYPE_OTHER = 0;
  /**
   * Block-oriented device
   */
  public static final int TYPE_BLOCK_SPECIAL = 1;
  /**
   * Character-oriented device
   */
  public static final int TYPE_CHARACTER_SPECIAL = 2;
  /**
   * Direcory
   */
  public static final int TYPE_DIRECTORY = 3;
  /**
   * Dataflow-oriented device
   */
  public static final int TYPE_FIFO_SPECIAL = 4;
  /**
   * Plain file
   */
  public static final int TYPE_PLAIN = 5;
  /**
   * Symbolic link
   */
  public static final int TYPE_LINK = 6;

  /**
   * Nothing is read from the file system here; the type is looked up on first use and then cached
   * for the life of this object.
   */
  public FileInfo(File inFile) {
    super();
    mFile = inFile;
  }

  public FileInfo(String inFile) {
    this(new File(inFile));
  }

  /**
   * Loads information about the file type. Invoking this method explicitly is
   * not necessary--if it isn't invoked previously, it will be invoked when the
   * information is needed, such as when {@link #getType} is called.
   */
  public void loadType() {
    // The first check avoids taking the lock once the type is known. The second stops a racing
    // thread from repeating the lookup.
    if (mType != TYPE_UNKNOWN) {
      return;
    }
    synchronized (mLock) {
      if (mType != TYPE_UNKNOWN) {
        return;
      }
      if (PlatformUtil.isPOSIX()) {
        Stat s;
        try {
          // A path that Stat cannot examine throws IllegalArgumentException and is treated as
          // nonexistent.
          s = new Stat(mFile.getAbsolutePath());
        } catch (IllegalArgumentException ex) {
          mType = TYPE_NONEXISTENT;
          return;
        }
        // The first matching test wins. A mode matching none of them falls through to TYPE_OTHER.
        if (s.isBlockSpecial()) {
          mType = TYPE_BLOCK_SPECIAL;
          return;
        } else if (s.isCharacterSpecial()) {
          mType = TYPE_CHARACTER_SPECIAL;
          return;
        } else if (s.isDirectory()) {
          mType = TYPE_DIRECTORY;
          return;
        } else if (s.isFIFOSpecial()) {
          mType = TYPE_FIFO_SPECIAL;
          return;
        } else if (s.isRegular()) {
          mType = TYPE_PLAIN;
          return;
        } else if (s.isLink()) {
          mType = TYPE_LINK;
          return;
        }
      } else {
        // Off POSIX, only nonexistent, directory, plain and other are reported; device, FIFO and
        // link types never appear.
        if (!mFile.exists()) {
          mType = TYPE_NONEXISTENT;
          return;
        }
        if (mFile.isDirectory()) {
          mType = TYPE_DIRECTORY;
          return;
        }
        if (mFile.isFile()) {
          mType = TYPE_PLAIN;
          return;
        }
      }
      mType = TYPE_OTHER;
    }
  }

  /**
   * Gets the file for which information is being provided.
   * 
   * @return file
   */
  public File getFile() {
    return mFile;
  }

  /**
   * Gets the type of the file. This will be one of the type constants defined
   * by this class.
   * 
   * @return type
   */
  public int getType() {
    loadType();
    return mType;
  }

  public boolean exists() {
    return getType() != TYPE_NONEXISTENT;
  }

  public boolean isLink() {
    return getType() == TYPE_LINK;
  }

  public boolean isDirectory() {
    return getType() == TYPE_DIRECTORY;
  }

  public boolean isPlain() {
    return getType() == TYPE_PLAIN;
  }
  
  /**
   * Never returned by getType, because loadType assigns another value on every path.
   */
  private static final int TYPE_UNKNOWN = -2;

  private File mFile;
  private int mType = TYPE_UNKNOWN;
  private Object mLock = new Object();
}
