package com.ellebex.rolloutexpress.resource.util;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.packageformat.PlatformPermissionFactory;
import com.ellebex.rolloutexpress.resource.packageformat.PosixNodePerms;
import com.ellebex.rolloutexpress.resource.packageformat.SubnodeType;
import com.ellebex.util.Security;
import com.ellebex.util.Util;
import com.ellebex.util.file.FileUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.platform.posix.Link;
import com.ellebex.util.platform.solaris.StatVFS;
import com.ellebex.util.platform.windows.WindowsServices;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A set of useful method to help with file operations for
 * the resource framework.
 */
public class ResourceFileUtils implements Messages {

  private static final String cClassName = ResourceFileUtils.class.getName();

  private static final boolean sIsPosix = PlatformUtil.isPOSIX();

  /**
   * An arbitrator for creating tmp folders in a platform independent way.
   */
  private static final Object sTmpCreateArbitrator = new Object();
  /** Max number of times we attempt to create a tmp file/directory. */
  private static final int MAX_ATTEMPTS = 5;

  public static ObjectInputStream getObjectInputStreamFromZipEntry(
    ZipFile inZipFile,
    ZipEntry inZipEntry)
    throws ResourceException {

    long theSize = inZipEntry.getSize();

    if (theSize > Integer.MAX_VALUE) {
      throw new ResourceException("rsrc.msg0435");
    }

    InputStream theInputStream = null;
    try {
      theInputStream = inZipFile.getInputStream(inZipEntry);
    } catch (IOException e) {
      throw new ResourceException("rsrc.msg0436", e);
    }

    // Grab the bytes
    byte theBytes[];
    try {
      theBytes = new byte[(int) theSize];
      readStreamToBytes(theInputStream, theBytes);
    } finally {
      try {
        theInputStream.close();
      } catch (IOException e) {
        // Nothing more can be done with the entry stream
      }
    }

    ObjectInputStream theObInStream = null;
    try {
      theObInStream = new ObjectInputStream(new ByteArrayInputStream(theBytes));
    } catch (StreamCorruptedException e) {
      throw new ResourceException(e);
    } catch (IOException e) {
      throw new ResourceException(e);
    }

    // All set
    return theObInStream;
  } // end getObjectInputStreamFromZipEntry

  /** The number of bytes that are available on thve volume we are currently updating. */
  public static long getBytesFreeOnVolume(java.io.File inFile)
    throws ResourceException {

    if (PlatformUtil.isSolaris()) {
      StatVFS theStatVFS = null;
      try {
        theStatVFS = new StatVFS(inFile.getAbsolutePath());
      } catch (Exception e2) {
        throw new ResourceException(e2);
      }

      return (
        Security.isRootOrHasSetuidPrivileges()
          ? theStatVFS.getBFree()
          : theStatVFS.getBAvail())
        * theStatVFS.getFrSize();

    } else if (PlatformUtil.isAix()) {
      com.ellebex.util.platform.aix.StatVFS theStatVFS = null;
      try {
        theStatVFS =
          new com.ellebex.util.platform.aix.StatVFS(inFile.getAbsolutePath());
      } catch (Exception e3) {
        throw new ResourceException(e3);
      }
      return (
        Security.isRootOrHasSetuidPrivileges()
          ? theStatVFS.getBFree()
          : theStatVFS.getBAvail())
        * theStatVFS.getFrSize();

    } else if (PlatformUtil.isHpux()) {
      com.ellebex.util.platform.hpux.StatVFS theStatVFS = null;
      try {
        theStatVFS =
          new com.ellebex.util.platform.hpux.StatVFS(inFile.getAbsolutePath());
      } catch (Exception e5) {
        throw new ResourceException(e5);
      }
      return (
        Security.isRootOrHasSetuidPrivileges()
          ? theStatVFS.getBFree()
          : theStatVFS.getBAvail())
        * theStatVFS.getFrSize();

    } else if (PlatformUtil.isWin32()) {
      try {
        return WindowsServices.getInstance().getDriveFreeSpace(inFile);
      } catch (Exception e) {
        throw new ResourceException("rsrc.msg0440", e, new Object[] { inFile });
      }

    } else {
      if (Logger.isWarnEnabled(cClassName)) {
        Logger.warn(
          ROXMessageManager.messageAsString("rsrc.GETBYTESFREEONVOLUME_NA"),
          cClassName);
      }
      // Unknown platform: report an effectively unlimited amount of space
      return 4611686018427387903L;
    }
  }

  /** Total size in bytes of the files under the given node, not following links. */
  public static long getBytesInDir(File inDir) {

    if (getLinkTarget(inDir) != null)
      return 0;

    if (inDir.isFile()) {
      return inDir.length();
    } else if (!inDir.isDirectory()) {
      return 0;
    }

    File[] theSubs = inDir.listFiles();

    if (theSubs == null) {
      return 0;
    }

    long theTotal = 0;

    for (int i = 0; i < theSubs.length; i++) {
      theTotal += getBytesInDir(theSubs[i]);
    }
    return theTotal;
  }

  /** Write out a stream Object to a file Object, synchronously */
  public static void writeStreamToFile(
    final File inSubFile,
    final long inTime,
    final InputStream inInputStream)
    throws ResourceException {

    new StreamClosure() {
      public Object innerExec() throws IOException {

        Util.copyStream(inInputStream, addOutput(inSubFile));
        return null;
      }
    }.exec();

    // synchronize the modification time
    inSubFile.setLastModified(inTime);
  }

  /** A safe, destructive move of a source directory to a destination. */
  public static void moveData(File inSrc, File inDst)
    throws ResourceException {

    // Ensure that we are working with canonical paths. A canonical
    // path can NOT contain any symbolic aliases to directories.
    // This can cause problems for us in that we cannot ensure the
    // deletion of directories that contain symbolic links.
    try {
      inDst = inDst.getCanonicalFile();
      inSrc = inSrc.getCanonicalFile();
    } catch (IOException ioe) {
      throw new ResourceException(ioe);
    }

    // First clear out the destination
    deleteDirectory(inDst);

    // make certain that the parent directory exists
         if ((!inDst.getParentFile().mkdirs()) && 
         	(!inDst.getParentFile().isDirectory())) {
         	throw new ResourceException("rsrc.UNABLE_TO_CREATE_DIR",
      		new Object[]{ inDst.getParentFile() });
         }

    if (inDst.exists()) {
      throw new ResourceException("rsrc.msg0130", new Object[] { inDst });
    }

    // Try to simply move it
    if (!inSrc.renameTo(inDst)) {
      if (Logger.isDebugEnabled(cClassName)) {
        Logger.debug(
          ROXMessageManager.messageAsString(
            "rsrc.MANUAL_FILE_COPY",
            new Object[] { inSrc, inDst }),
          cClassName);
      }
      // Move it by hand
      copyData(inSrc, inDst);
      deleteDirectory(inSrc);
    }

  } // end moveData() -------------------------

  /**
   * A copy method which implements some guarantees which
   * the Java copy method does not, and handles other
   * particulars as well.
   *  - Copies directories recursively.
   *  - Since symbolic aliases to directories can only exist
   *    when resolution is via the getCanonicalFile() method
   *    we have to convert the directory being cleaned to its
   *    canonical form in order to ensure that all data can 
   *    be cleared.
   *  - Deletes files if there is an error during the
   *    copy operation.
   */
  public static void copyData(File inSrc, File inDst)
    throws ResourceException {

    boolean success = false;
    File theCanonicalDst = null;
    try {
      theCanonicalDst = inDst.getCanonicalFile();
      deleteDirectory(theCanonicalDst);

      copyDataSub(inSrc.getCanonicalFile(), theCanonicalDst);

      success = true;
    } catch (Throwable t) {
      MiscUtils.resourceThrow(t);
    } finally {

      if (!success) {

        // Clean up any partial copy we succeeded in making
        if (theCanonicalDst != null) {
          deleteDirectorySnuff(theCanonicalDst);
        }
      }
    }

  }
  private static void copyDataSub(File inSrc, File inDst)
    throws ResourceException {

    // make certain that the parent directory exists
         if ((!inDst.getParentFile().mkdirs()) && 
         (!inDst.getParentFile().isDirectory())) {
         	throw new ResourceException("rsrc.UNABLE_TO_CREATE_DIR",
      		new Object[]{ inDst.getParentFile() });
         }

    String theLinkTarget = getLinkTarget(inSrc);
    if (theLinkTarget != null) {
      // If it is a symlink, recreate it
      createLink(inDst, theLinkTarget);
      return;
    } else if (!inSrc.exists()) {
      throw new ResourceException(
        "rsrc.UNABLE_TO_FIND_SRC_DATA",
        new Object[] { inSrc });
    }

    if (inSrc.isFile()) {

      // If it is a normal file, save it
      new StreamClosure() {
        public Object innerExec() throws ResourceException, FileNotFoundException {
          writeStreamToFile(inDst, inSrc.lastModified(), addInput(inSrc));
          return null;
        }
      }.exec();
      return;

    } else if (inSrc.isDirectory()) {

      // If it is a directory, go recursive

      if (!inDst.mkdirs()) {
        throw new ResourceException(
          "rsrc.UNABLE_TO_CREATE_DIR",
          new Object[] { inDst });
      }

      File[] theSubfiles = inSrc.listFiles();
      for (int i = 0; i < theSubfiles.length; i++) {
        File theSubfile = theSubfiles[i];

        copyDataSub(theSubfile, new File(inDst, theSubfile.getName()));
      }
      return;

    } else {

      // Bad Error
      throw new ResourceException(
        "rsrc.UNEXPECTED_SRC_DATA_TYPE",
        new Object[] { inSrc });
    }

  } // end copyDataSub() -------------------------

  /**
   * Deletes the specified node and everything underneath it.  Same as
   *	ensureDeleted().
   */
  public static void deleteDirectory(File inNode) throws ResourceException {
    try {
      FileUtil.ensureDeleted(inNode);
    } catch (IOException e) {
      throw new ResourceException(e);
    }
  }

  /**
   * Populates array of bytes in outBytes array reading them from the
   * inputstream, inStreamIn   Throws an exception if the entire array is
   * not filled.
   * @throws ResourceException.  If entire array is not filled, or if a 
   *   different IOException is thrown by the InputStream.
   */
  public static void readStreamToBytes(
    InputStream inStreamIn,
    byte[] outBytes)
    throws ResourceException {

    int theTotalBytesRead = 0;

    // Loop until we have all the bytes
    while (true) {
      int theBytesRead = 0;
      int theMaxToRead = outBytes.length - theTotalBytesRead;
      try {
        if (theMaxToRead == 0) {
          // If we are at the end of the array, try
          // to read a byte into a single-element array
          // to see if we are at the end of the stream.
          // If the return of theInstream.read() is not -1
          // we know we have read a byte past the end of what
          // we expected to read.  This of course means something
          // really bad happened in the data stream.
          byte theStraggler[] = new byte[1];
          theBytesRead = inStreamIn.read(theStraggler, 0, 1);

          // Check to see if its a -1.  If not, 
          // its bad news.  Throw an Exception.
          if (theBytesRead != -1) {

            if (theBytesRead == 0) {

              if (Logger.isErrorEnabled(cClassName)) {
                Logger.error(
                  "Zero was returned by theInstream.read()",
                  cClassName);
              }
            }

            // Inform the caller, that we were not returned the
            // correct number of bytes.
            throw new ResourceException("rsrc.msg0353");
          }

        } else {

          // More bytes to read
          // and still valid data in the stream.

          theBytesRead =
            inStreamIn.read(outBytes, theTotalBytesRead, theMaxToRead);
        }
      } catch (IOException e) {
        throw new ResourceException("rsrc.msg0354", e);
      }

      // Fill up the value variable, counting the number of bytes
      // read and returning if we hit the end of the file
      if (theBytesRead == -1) {
        if (theTotalBytesRead != outBytes.length) {
          // Inform the caller, that we were not returned the
          // correct number of bytes.
          throw new ResourceException("rsrc.msg0355");
        }
        break; // Out of the while(true) loop
      }

      // Add in what we were able to find
      theTotalBytesRead += theBytesRead;
    }
  }

  /**
   * Returns the Posix target for the specified file, or null if not a link.
   * 
   * Will return null if not POSIX.
   */
  public static String getLinkTarget(File inFile) {
    // Look for POSIX formatted links
    if (!sIsPosix) {
      return null;
    }

    // Get the link target, or null if not a link
    try {
      return Link.read(inFile.getAbsolutePath());
    } catch (Exception e2) {
      return null;
    }
  }

  /** A simple method to distinguish links, files, and directories. */
  public static SubnodeType getSubnodeType(File inNode) {
    if (getLinkTarget(inNode) != null)
      return SubnodeType.SYMLINK;

    if (!inNode.exists())
      return null;

    return inNode.isDirectory() ? SubnodeType.DIRECTORY : SubnodeType.FILE;
  }

  /** Creates a symbolic link, applying the given permissions if any. */
  public static void createLink(
    File inFile,
    String inLinkTarget,
    PosixNodePerms inPerms)
    throws ResourceException {
    // Assume a link can only be created on valid POSIX systems
    if (!sIsPosix)
      throw new ResourceException(
        "rsrc.msg0459",
        new Object[] { inFile });

    deleteDirectory(inFile);
    inFile.getAbsoluteFile().getParentFile().mkdirs();

    // Create the link
    try {
      Link.creat(inLinkTarget, inFile.getAbsolutePath());
    } catch (RuntimeException e5) {
      throw new ResourceException("rsrc.msg0460", e5, new Object[] { inFile });
    }

    // Give it reasonable permissions
    if (inPerms != null) {
      PlatformPermissionFactory.getInstance().applyPerms(inPerms, inFile);
    }
  }

  /** Creates a symbolic link without applying any permissions. */
  public static void createLink(File inFile, String inLinkTarget)
    throws ResourceException {
    createLink(inFile, inLinkTarget, null);
  }

  /** Remove a directory which may be a symlink. */
  public static void deleteLink(File inFile) throws ResourceException {
    try {
      FileUtil.ensureDeleted(inFile);
    } catch (IOException e) {
      throw new ResourceException(e);
    }
  }

  /** A simple serialization trick. */
  public static InputStream toInputStream(Serializable inSerializable)
    throws ResourceException {
    // Setup the streams for serializing
    ByteArrayOutputStream theByteOutStream = new ByteArrayOutputStream();
    try {
      ObjectOutputStream theObjectOutStream =
        new ObjectOutputStream(theByteOutStream);

      // Do the serialization
      theObjectOutStream.writeObject(inSerializable);
      theObjectOutStream.close();

    } catch (IOException e) {
      throw new ResourceException(e);
    }

    // Get the serialized bytes
    byte[] theManifestBytes = theByteOutStream.toByteArray();

    return new ByteArrayInputStream(theManifestBytes);
  }

  /**
   * Creates a new temporary directory, retrying a limited number of times.
   */
  public static File createTempFolder(String inPartialName)
    throws ResourceException {
    File theFolder = null;
    int theNumAttempts = 0;
    synchronized (sTmpCreateArbitrator) {
      do {
        try {
          theFolder = File.createTempFile(inPartialName, null);
        } catch (IOException ioe) {
          throw new ResourceException(ioe);
        }
        theFolder.delete();
        if (theFolder.mkdirs()) {
          return theFolder;
        } else if (theNumAttempts++ > MAX_ATTEMPTS) {
          throw new ResourceException(
            "rsrc.UNABLE_TO_CREATE_DIR",
            new Object[] { theFolder });
        }
      } while (true);
    }
  }
  /**
   * Creates a temporary file, serialized with temporary folder creation.
   */
  public static File createTempFile(String inPartialName)
    throws ResourceException {
    synchronized (sTmpCreateArbitrator) {
      try {
        return File.createTempFile(inPartialName, null);
      } catch (IOException ioe) {
        throw new ResourceException(ioe);
      }
    }
  }

  /**
   * Swallows all exceptions. intended for cleanup code
   */
  public static void deleteDirectorySnuff(File inFile) {
    try {
      deleteDirectory(inFile);
    } catch (Throwable t) {
      if (Logger.isErrorEnabled(cClassName)) {
        Logger.error(
          "Unable to delete: " + inFile,
          cClassName);
      }
    }
  }

}
