package com.ellebex.rolloutexpress.resource.util;

import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceIOException;
import com.ellebex.rolloutexpress.resource.packageformat.PosixNodePerms;
import com.ellebex.rolloutexpress.resource.packageformat.SubnodeType;
import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.MemixIllegalArgumentException;
import com.ellebex.util.memix.commands.SessionCommand;
import com.ellebex.util.memix.filesystem.DirectoryNode;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileNode;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.filesystem.LinkNode;
import com.ellebex.util.memix.filesystem.Node;
import com.ellebex.util.memix.filesystem.NodePointer;
import com.ellebex.util.memix.groups.GroupTableEntry;
import com.ellebex.util.memix.posix.PosixHost;
import com.ellebex.util.memix.users.UserTableEntry;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
 * Common Memix utilities used by various resources.
 */
public class ResourceMemixUtils implements Messages {


  /** mask for chmod'ing */
  public static final long CHMOD_PERMS_MASK = 0777L;


  //
  // Methods
  //

  public static void chmod(SessionCommand inMemixSession,
                           File inFile,
                           long inPermBits)
    throws ResourceException {

    // with posix, the perms are a mix of 3 groups of 3 bits each.
    // first is read, write, execute for owner.
    // second is read, write, execute for group.
    // third is read, write, execute for anyone.
    long thePermsSet = inPermBits & CHMOD_PERMS_MASK;
    // Worked example: inPermBits 0104755 masks to 0755 and becomes the string "755". Anything
    // above the nine permission bits is dropped, so the cast to int cannot lose bits.
    String theOctalPerms = Integer.toOctalString((int)thePermsSet);

    // The path goes through formatPathForExec so that spaces and backslashes stay in one argument.
    // The octal digits need no escaping.
    String theExecLine =
      "chmod " + theOctalPerms + " " + formatPathForExec(inFile.getAbsolutePath());

    try {
      inMemixSession.exec(theExecLine);
    } catch (Exception e) {
      // The message carries the unmasked inPermBits, printed in decimal.
      throw new ResourceException("rsrc.msg0356",
                                  new Object[] {
                                    ""+inPermBits, inFile, e.getMessage()
      });
    }
  }

  public static void chown(SessionCommand inMemixSession,
                           File inFile,
                           String inOwnerName)
    throws ResourceException {

    // Both the owner name and the path are escaped, since either may contain a space.
    String theExecLine =
      "chown " + escapeForExec(inOwnerName) + " " + formatPathForExec(inFile.getAbsolutePath());

    try {
      inMemixSession.exec(theExecLine);
    } catch (Exception e) {
      throw new ResourceException("rsrc.msg0357",
                                  new Object[] {
                                    inOwnerName, inFile, e.getMessage()
      });
    }
  }

  public static void chgrp(SessionCommand inMemixSession,
                           File inFile,
                           String inGroupName)
    throws ResourceException {

    // As in chown, the group name is escaped as well as the path.
    String theExecLine =
      "chgrp " + escapeForExec(inGroupName) + " " + formatPathForExec(inFile.getAbsolutePath());

    try {
      inMemixSession.exec(theExecLine);
    } catch (Exception e) {
      throw new ResourceException("rsrc.msg0358",
                                  new Object[] {
                                    inGroupName, inFile, e.getMessage()
      });
    }
  }


  /*
   * Read the file's permissions and owner/group details, saving that
   * data into <outPerms>.
   * Note that we set the ownerID and groupID as -1.
   */
  public static void readPosixPerms(SessionCommand inMemixSession,
                                    File inFile,
                                    PosixNodePerms outPerms)
    throws ResourceException {

    // These are declared outside the try because the user and group lookups below read them after
    // this try has closed.
    Node theNode = null;
    Host theHost = null;

    // read the perms from the file
    try {
      theHost = inMemixSession.getHost();
      FileSystem theFileSys = theHost.getFileSystem();
      FID theID = new FID(formatPath(inFile.getAbsolutePath()));
      NodePointer theNodePtr = theFileSys.split(inMemixSession, theID);
      theFileSys.exists(inMemixSession,theNodePtr);
      theNode = theFileSys.getNode(inMemixSession, theNodePtr, true);
      // Only the mask is taken from the node here. Owner and group are turned into names further
      // down.
      outPerms.setPermBits(theNode.getMask().getMask());

    } catch (Exception e) {
      throw new ResourceException(e);
    }

    // translate the user ID into an owner name
    UserTableEntry theUserTableEntry = null;
    try {
      // Any exception from the user table is reported as rsrc.msg0359, naming the file.
      theUserTableEntry = theHost.getUsers().getEntry(theNode.getUserID());
    } catch (Exception e) {
      throw new ResourceException("rsrc.msg0359",
                                  new Object[] {
                                    inFile, e.getMessage()
      });
    }

    // A missing table entry is an error, not a blank owner name.
    if(theUserTableEntry != null) {

      outPerms.setOwnerName(theUserTableEntry.getName());
      // store -1; the ID is not available from memix
      outPerms.setOwnerID(-1);

    } else {

      throw new ResourceException("rsrc.msg0360",
                                  new Object[] {
                                    inFile
      });
    }

    // translate the group ID into a group name
    GroupTableEntry theGroupTableEntry = null;
    try {
      theGroupTableEntry = theHost.getGroups().getEntry(theNode.getGroupID());
    } catch (Exception e) {
      throw new ResourceException("rsrc.msg0361",
                                  new Object[] {
                                    inFile, e.getMessage()
      });
    }

    // As with the owner, a missing group entry throws rather than leaving the group name unset.
    if(theGroupTableEntry != null) {

      outPerms.setGroupName(theGroupTableEntry.getName());
      // store -1; the ID is not available from memix
      outPerms.setGroupID(-1);

    } else {

      throw new ResourceException("rsrc.msg0362",
                                  new Object[] {
                                    inFile
      });
    }
  }

  /**
   * Creates a file with the given size and mod time.
   *
   * <p>Note that this does not set the permissions, the
   * owner, or the group.
   *
   * <p> The file's parents are created first if they do not exist.
   *
   * <p> Directories that already exist reuse their node in the file
   * system; existing files and links are removed and created anew.
   */

  public static void createFile(SessionCommand inMemixSession,
                                File inFile,
                                SubnodeType inSubnodeType,
                                long inSize,
                                long inTime)
    throws ResourceException {
    try {
      Node theNode;
      FileSystem theFileSys = inMemixSession.getHost().getFileSystem();
      FID theID = new FID(formatPath(inFile.getAbsolutePath()));

      // create parent dirs if they do not exist
      theFileSys.mkdirs(inMemixSession,theID);

      NodePointer theNodePtr = theFileSys.split(inMemixSession,theID);
      // This result decides the branch below. An existing directory reuses its node; an existing
      // file or link is removed first and then created again.
      boolean exists = theFileSys.exists(inMemixSession,theNodePtr);

      // create empty file

      if (inSubnodeType.equals(SubnodeType.DIRECTORY)) {
        if (exists) {
          theNode = theFileSys.getNode(inMemixSession, theNodePtr, true);
        } else {
          theNode = theFileSys.mkdir(inMemixSession, theID);
        }
      } else if (inSubnodeType.equals(SubnodeType.FILE)) {
        if (exists) {
          theNodePtr.getParent().removeChild(inMemixSession, theNodePtr.getID());
        }
        theNode = theFileSys.creat(inMemixSession, theID);
        // Only FILE nodes get inSize. Directories and symlinks are not given a size here.
        theNode.setSize(inMemixSession,inSize);
      } else if (inSubnodeType.equals(SubnodeType.SYMLINK)) {
        if (exists) {
          theNodePtr.getParent().removeChild(inMemixSession, theNodePtr.getID());
        }
        theNode = theFileSys.creat(inMemixSession, theID);
      } else {
        // Any other SubnodeType is rejected. The catch below wraps it in a ResourceException.
        throw new UnsupportedOperationException();
      }

      // The modified time is set last, after any size change, for every accepted type.
      theNode.setModified(inMemixSession,inTime);
    } catch (Exception e) {
      throw new ResourceException(e);
    }
  }


  /**
   * Translates the given path into a UNIX path.
   * Note that that a path like c:/myfile.txt will become /myfile.txt as
   * we currently treat all drive letters the same.
   */
  public static String formatPath(String inString) {

    // Backslashes become slashes first, so "C:\dir\a.txt" is checked as "C:/dir/a.txt".
    String theMemixPath = inString.replace('\\', '/');

    // A drive path needs at least the letter, the colon and a slash.
    if (theMemixPath.length() >= 3) {
      if (theMemixPath.charAt(1) == ':') {
        char theDriveChar = theMemixPath.charAt(0);

        // make sure the first character is a valid drive letter
        if ((theDriveChar >= 'A' && theDriveChar <= 'Z') ||
            (theDriveChar >= 'a' && theDriveChar <= 'z')) {

          // in order to justify this translation, the first
          // character after the drive letter should be a '/'
          // and there should not an any additional colons in the
          // string
          if ((theMemixPath.charAt(2) == '/') &&
              (theMemixPath.indexOf(':',2) == -1)) {

            // we arent storing drive letter info, so translate the
            // format to a regular unix name
            theMemixPath = theMemixPath.
              substring(2,theMemixPath.length());
          }
        }
      }
    }


    // Examples: "C:/dir/a.txt" gives "/dir/a.txt". "C:dir", "1:/x" and "C:/a:b" only have their
    // slashes converted.
    return theMemixPath;
  }



  /**
   * Converts the given file path into one usable by Memix's command
   * processor. Does so by escaping all spaces with a \ character.
   * Usually used only to for sending paths to the non-internal Memix
   * commands.
   */
  public static String formatPathForExec(String inString) {
    // formatPath must run before escaping. In the other order, the backslashes added as escapes
    // would be turned into slashes.
    String theMemixPath = formatPath(inString);

    theMemixPath = escapeForExec(theMemixPath);

    return theMemixPath;
  }

  /**
   * Escapes backslashes and spaces with a \ character so that the
   * given string is passed as a single argument to Memix's command
   * processor.
   */
  private static String escapeForExec(String inString) {
    StringBuffer theSB = new StringBuffer();
    int theLength = inString.length();
    for(int i=0;i<theLength;i++) {
      char theChar = inString.charAt(i);
      // The backslash is escaped as well, so "my dir" becomes "my\ dir" and "a\b" becomes "a\\b".
      // An empty string stays empty.
      if(theChar == ' ' || theChar == '\\') {
        // escape the character by prefixing with a \
        theSB.append('\\');
      }
      theSB.append(theChar);
    }
    return theSB.toString();
  }

  /**
   * Ensure that the given directory exists by executing mkdir -p.
   */
  public static void ensureDirExists(SessionCommand inMemixSession, File inDir)
    throws ResourceIOException{

    String theAbsDirString = inDir.getAbsolutePath();

    try {

      inMemixSession.exec("mkdir -p " + formatPathForExec(theAbsDirString));

    } catch (IllegalArgumentException e) {

      String msg = e.getMessage();

      // an error with code (025037) is tolerated
      if (msg == null || msg.indexOf("(025037)") == -1) {
        throw new ResourceIOException("rsrc.msg0209", e,
                                      new Object[]{theAbsDirString});
      }
    } catch (Exception ex) {
      // Exceptions other than IllegalArgumentException are reported as rsrc.msg0210.
      throw new ResourceIOException("rsrc.msg0210", ex,
                                    new Object[]{theAbsDirString});
    }
  }

  /**
   * Mirrors the source file onto memix, then copies it with cp.
   */
  public static void copyFile(SessionCommand inMemixSession,
                              File inSrc,
                              File inDst)
    throws Exception {

    // Mirroring first gives inSrc a node on the memix host for cp to read.
    mirrorFile(inMemixSession, inSrc);

    StringBuffer theBuf = new StringBuffer();
    theBuf.
      append("cp ").
      append(formatPathForExec(inSrc.getAbsolutePath())).
      append(" ").
      append(formatPathForExec(inDst.getAbsolutePath())).
      toString();
    // Failures of cp propagate unwrapped.
    inMemixSession.exec(theBuf.toString());
  }

  /**
   * Does a cd <inPath> and checks whether it works to see if inPath is
   * an accessible directory.
   */
  public static boolean isAccessibleDirectory(SessionCommand inMemixSession,
                                              File inPath) {
    try {
      String theCmd = "cd " + formatPathForExec(inPath.getAbsolutePath());
      inMemixSession.exec(theCmd);
    } catch (Exception e) {
      // Any exception from cd gives false; no other check is made.
      return false;
    }
    return true;
  }

  /**
   * Is inNode a file?
   */
  public static boolean isFile(SessionCommand inMemixSession,
                               File inNode) {
    // Any existing node that cd cannot enter counts as a file.
    return (nodeExists(inMemixSession, inNode) &&
            !isAccessibleDirectory(inMemixSession, inNode));
  }

  /**
   * Get a list of all the files contained within a directory.  The
   * files are just the names (string) of the files.
   *
   * <p>The children are read through DirectoryNode.getChildren(), which
   * gives them by their FID; each FID is turned into a name on the
   * posix host and reduced to its last path element.
   *
   * <p>Returns null if inDir is not a directory.
   */
  public static String[] listFiles(SessionCommand inMemixSession, File inDir)
    throws ResourceException {

    try {
      Host theHost = inMemixSession.getHost();

      // Only a PosixHost can turn the child FIDs into names through toName.
      if (! (theHost instanceof PosixHost)) {
        throw new ResourceException("rsrc.msg0455");
      }
      PosixHost thePosixHost = (PosixHost)theHost;
      FileSystem theFileSys = theHost.getFileSystem();
      FID path = new FID(formatPath(inDir.getAbsolutePath()));
      Node theNode;
      try {
      theNode = theFileSys.getNode(inMemixSession, path, false);
      } catch (MemixIllegalArgumentException ex) {
        // This returns only for the dead-link code, and then getNode is tried once more. A failure
        // of the second try reaches the outer catch.
        assertDeadLinkPossible(ex);
        theNode = theFileSys.getNode(inMemixSession, path, false);
      }

      // Null, rather than an empty array, tells the caller the path is not a directory.
      if (! (theNode instanceof DirectoryNode)) {
        // not a directory
        return null;
      }

      NodePointer pointer = new NodePointer((DirectoryNode)theNode, path);
      DirectoryNode theDirNode = pointer.getParent();
      FID [] theChildren = theDirNode.getChildren(inMemixSession);

      Vector theFileNames = new Vector();
      for (int i = 0; i < theChildren.length; i++) {

        String theNodeName = thePosixHost.toName(theChildren[i]);
        // Only the last path element is kept, e.g. "/a/b/c" gives "c".
        theNodeName = ResourceStringUtils.getURLFileName(theNodeName);

        // Ignore the directories . and ..
        if (theNodeName.equals(".") ||
            theNodeName.equals("..")) {

          continue;
        }

        theFileNames.add(theNodeName);
      }

      // An empty directory gives a zero-length array.
      return (String[]) theFileNames.toArray(new String[]{});

    } catch (ResourceException e) {
      // ResourceExceptions, including rsrc.msg0455, pass through as they are. Every other
      // Throwable, Errors included, is wrapped.
      throw e;
    } catch(Throwable e) {
      throw new ResourceException(e);
    }
  }

  /**
   * This returns normally only when the message contains (025039), which lets the caller retry. A
   * null message throws.
   */
  private static void assertDeadLinkPossible(MemixIllegalArgumentException ex)
    throws ResourceException {

    String msg = ex.getMessage();
    if ((msg != null) && (msg.indexOf("(025039)") != -1)) {
      // Make sure the problem is a broken symbolic link.
      // And if so, retry
      return;
    }

    throw new ResourceException(ex);
  }

  /**
   * Removes everything associated with inDirOrFile.
   * Note that when performing a rm -R on the memix host, if the sub node
   * contains a symbolic link to a directory, this command will fail.
   */
  public static void removeDirOrFile(SessionCommand inMemixSession,
                                     File inDirOrFile)
    throws ResourceException {

    try {

      // A missing node is not an error; nothing is run.
      if (nodeExists(inMemixSession,inDirOrFile)) {
        inMemixSession.
          exec("rm -R " + formatPathForExec(inDirOrFile.getAbsolutePath()));
      }
    } catch (Exception e) {
      throw new ResourceException(e);
    }
  }

  /**
   * Does inNode exist?
   */
  public static boolean nodeExists(SessionCommand inMemixSession,
                                   File inFile) {
    try {
      FID theFID = new FID(formatPath(inFile.getAbsolutePath()));
      NodePointer theNodePtr = inMemixSession.getHost().getFileSystem().split(inMemixSession, theFID);
      return inMemixSession.getHost().getFileSystem().exists(inMemixSession, theNodePtr);
    } catch (Exception e) {
      // Any failure, including building the FID, reads as "does not exist" rather than being
      // thrown.
      return false;
    }
  }

  /**
   * Mirror a local File onto memix:
   *  <br> 1. create an empty file on the memix host (touch -p)
   *  <br> 2. add the custom tag 'data' = the local File to its node
   */
  public static void mirrorFile(SessionCommand inMemixSession,
                                File inFile)
    throws ResourceException {

    // inFile is checked on the local file system, not on the memix host.
    if (!inFile.exists()) {
      throw new ResourceException("rsrc.msg0211",
                                  new Object[] {
                                    inFile
      });
    }
    try {
      FID theFID = new FID(formatPath(inFile.getAbsolutePath()));

      try {
        // A failed touch is not fatal. getFileNode below decides whether a node is there.
        inMemixSession.exec("touch -p " + escapeForExec(theFID.toString()));
      } catch (Exception ex) {
        // failures of touch are ignored
      }
      FileNode theFileNode = inMemixSession.getHost().getFileSystem().getFileNode(inMemixSession, theFID);
      // The node keeps the local File under the key "data".
      theFileNode.setCustom("data",inFile);

    } catch (Exception e) {

      throw new ResourceException(e);
    }
  }


  /**
   * Given a command string return the stdout in a single String.
   * Stdout and stderr of the session are directed to StringWriters
   * while the command runs.
   */
  public static String getOutputString(SessionCommand inSession,
                                       String inCmdString)
    throws ResourceException{

    try{
      StringWriter sOut = new StringWriter();
      PrintWriter pOut = new PrintWriter(sOut);
      StringWriter sErr = new StringWriter();
      PrintWriter pErr = new PrintWriter(sErr);

      // Both streams are redirected before exec so that the command's output is captured.
      inSession.getProcessEntry().setStdout(inSession, pOut);
      inSession.getProcessEntry().setStderr(inSession, pErr);

      inSession.exec(inCmdString);

      // Closing flushes the writers, so sOut is read only after this. Stderr is captured but not
      // returned.
      pErr.close();
      pOut.close();

      return sOut.toString();

    } catch(Exception e){
      throw new ResourceException(e);
    }
  }


  /**
   * get the memix node for the given file.  if no memix node
   * exists for the given file, return null
   */
  private static Node getMemixNode(SessionCommand inMemixSession,
                                   File inMemixFile)
    throws ResourceException {

    boolean nodeExists = false;
    FileSystem theFileSystem = null;
    FID theFID = null;

    try{

      theFileSystem = inMemixSession.getHost().getFileSystem();
      theFID = new FID(formatPath(inMemixFile.getAbsolutePath()));
      NodePointer theNodePtr = theFileSystem.split(inMemixSession, theFID);
      nodeExists = theFileSystem.exists(inMemixSession, theNodePtr);

    } catch(Exception e){

      // Any lookup error counts as "no node", so callers see null rather than an exception.
      nodeExists = false;
    }

    if (!nodeExists) {
      return null;
    }

    // This call is outside the try, so its failures propagate to the caller.
    return theFileSystem.getNode(inMemixSession,
                                 theFID, false);
  }

  /**
   * get the subnodetype of the file in memix
   */
  public static SubnodeType getSubnodeType(SessionCommand inMemixSession,
                                           File inMemixFile)
    throws ResourceException {

    Node theNode = getMemixNode(inMemixSession, inMemixFile);
    if (theNode == null) {
      return null;
    }

    if (theNode instanceof FileNode) {
      return SubnodeType.FILE;
    } else if (theNode instanceof DirectoryNode) {
      return SubnodeType.DIRECTORY;
    } else if (theNode instanceof LinkNode) {
      return SubnodeType.SYMLINK;
    } else {
      // Node kinds other than file, directory and link are an error, not null.
      throw new ResourceException("rsrc.UNKNOWN_MEMIX_NODE_TYPE",
                                  new Object[] {inMemixFile.getAbsolutePath()});
    }
  }

  /**
   * get the size of the memix file in bytes.  return 0 if the node is
   * not a file.
   */
  public static long getNodeSize(SessionCommand inMemixSession,
                                 File inMemixFile)
    throws ResourceException {

    Node theNode = getMemixNode(inMemixSession, inMemixFile);
    if (theNode == null) {
      // A missing node and a non-file both give 0, so 0 alone does not tell an empty file from a
      // missing one.
      return 0;
    }

    if (theNode instanceof FileNode) {
      return theNode.getSize();
    } else {
      return 0;
    }
  }

  public static void removeNode(SessionCommand inMemixSession,
                                File inMemixFile)
    throws ResourceException {

    Node theNode = getMemixNode(inMemixSession, inMemixFile);
    if (theNode == null) {
      // A missing node is silently ignored.
      return;
    }

    try{

      // Links are unlinked from their parent through the host's init context instead of going
      // through rm -R.
      if (theNode instanceof LinkNode) {

        // links are removed from their parent directly -- see #removeDirOrFile

        theNode.getParent().
          removeChild(inMemixSession.getHost().getInitContext(),theNode.getFileID());

      } else {

        removeDirOrFile(inMemixSession, inMemixFile);
      }

    } catch(Exception e){

      // Every failure is reported as rsrc.msg0245, naming the file.
      throw new ResourceException("rsrc.msg0245",e,
                                  new Object[]{inMemixFile});
    }
  }
}
