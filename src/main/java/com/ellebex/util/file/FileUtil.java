package com.ellebex.util.file;

import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * File system utilities.
 * 
 * 
 */
public final class FileUtil {

  /**
   * Sorts files by name in dictionary order.
   */
  public static final Comparator FILE_SORT_ALPHA = new Comparator() {
    // Both arguments must be File; anything else throws ClassCastException.
    public int compare(Object inO1, Object inO2) {
      return StringUtil.compareDictionary(((File) inO1).getName(), ((File) inO2).getName());
    }
  };

  private FileUtil() {
    super();
  }

  /**
   * Makes sure that a file is deleted, recursively.
   * 
   * @param inFile
   *          file
   * @throws IOException
   *           couldn't delete it
   */
  public static void ensureDeleted(File inFile) throws IOException {
    try {
      RecursiveDelete.delete(inFile);
    } catch (DeleteException ex) {
      throw PackageInfo.createCannotDelete(inFile, ex);
    }
  }

  /**
   * Makes sure that a file is deleted, recursively.
   * 
   * @param inFile
   *          file
   * @throws IOException
   *           couldn't delete it
   */
  public static void ensureDeleted(String inFile) throws IOException {
    ensureDeleted(new File(inFile));
  }

  /**
   * Makes sure that a plain file exists there. If it exists there, this method
   * has no effect; if there is something else, {@link IOException} is thrown;
   * if nothing exists there, it is created.
   * 
   * @param inFile
   *          file
   * @throws IOException
   *           something already exists there that is not a plain file, or we
   *           couldn't create the file
   */
  public static void ensurePlainPresent(File inFile)
                                        throws IOException {
    // An existing non-plain entry throws, and so does a false result from createNewFile, which
    // includes a file appearing between the check and the create.
    final FileInfo info = new FileInfo(inFile);
    if (info.exists()) {
      if (info.isPlain()) {
        return;
      }
    } else {
      if (inFile.createNewFile()) {
        return;
      }
    }
    throw PackageInfo.createCannotCreate(inFile);
  }

  /**
   * Makes sure that a plain file exists there. If it exists there, this method
   * has no effect; if there is something else, {@link IOException} is thrown;
   * if nothing exists there, it is created.
   * 
   * @param inFile
   *          file
   * @throws IOException
   *           something already exists there that is not a plain file, or we
   *           couldn't create the file
   */
  public static void ensurePlainPresent(String inFile)
                                        throws IOException {
    ensurePlainPresent(new File(inFile));
  }

  /**
   * Makes sure that a directory exists there. If it exists there, this method
   * has no effect; if there is something else, {@link IOException} is thrown;
   * if nothing exists there, it is created.
   * 
   * @param inFile
   *          file
   * @throws IOException
   *           something already exists there that is not a directory, or we
   *           couldn't create the directory
   */
  public static void ensureDirPresent(File inFile) throws IOException {
    final FileInfo info = new FileInfo(inFile);
    if (info.exists()) {
      if (info.isDirectory()) {
        return;
      }
    } else {
      // mkdir creates only the last level; a missing parent makes it fail and this throws.
      if (inFile.mkdir()) {
        return;
      }
    }
    throw PackageInfo.createCannotCreate(inFile);
  }

  /**
   * Makes sure that a directory exists there. If it exists there, this method
   * has no effect; if there is something else, {@link IOException} is thrown;
   * if nothing exists there, it is created.
   * 
   * @param inFile
   *          file
   * @throws IOException
   *           something already exists there that is not a directory, or we
   *           couldn't create the directory
   */
  public static void ensureDirPresent(String inFile) throws IOException {
    ensureDirPresent(new File(inFile));
  }

  //------------------------------
  // methods used by getAbsoluteNormalizedFile()
  // to support normalizing a pathName while
  // considering symlinks.  Only used on
  // POSIX platforms.
  //------------------------------

  private static ArrayList buildPath(File inFile) {
    // File.separator is used as a regex here; on POSIX, "/" is taken literally. The absolute path
    // starts with a separator, so element 0 is empty and skipped. For example, "/usr/./lib" gives
    // usr, ".", lib.
    String filePath = inFile.getAbsolutePath();
    StringBuffer currentPath = new StringBuffer();
    ArrayList pathElementList = new ArrayList();

    // build binding list
    String[] pathElements = filePath.split(File.separator);
    // Starting at one to account for the first element 
    // created by the split() call.	
    for (int i = 1; i < pathElements.length; i++) {      
      // The prefix keeps "." and ".." as written, so each link test is made on the path exactly as
      // given up to that element.
      currentPath.append(File.separator + pathElements[i]);
      if (pathElements[i].equals(".") || pathElements[i].equals("..")) {
	pathElementList.add(new PathElement(pathElements[i], false));
      } else {
	// Only non-dot elements are tested for being a link.
	FileInfo fileInfo = new FileInfo(currentPath.toString());
	pathElementList.add(new PathElement(pathElements[i], fileInfo.isLink()));
      }
    }

    return pathElementList;
  }

  /**
   * One path name plus whether the path up to it was a symbolic link when buildPath ran.
   */
  private static class PathElement {
    private String name;
    private boolean linkFlag;

    public PathElement(String name, boolean isLink) {
      this.name = name;
      this.linkFlag = isLink;
    }
	  
    public boolean isLink() {
      return this.linkFlag;
    }
			
    public String getName() {
      return this.name;
    }
		
    public boolean isCurrentLinkElement() {
      return this.name.equals(".");
    }
		
    public boolean isParentLinkElement() {
      return this.name.equals("..");
    }		
  }

  /**
   * Returns the absolute, normalized File of the incoming File.
   * <p>
   * For example, if a file has the following path:
   * <pre>
   *  /usr/local/lib/sfc/../jdk/lib
   * </pre>
   * <p>
   * Then this method would return the following:
   *
   * <pre>
   *  /usr/local/lib/jdk/lib
   * </pre>
   * <p>
   * The current implementation currently only handles the following special
   * file name tokens:
   * <p>
   * <table border=0;>
   * <tr>
   * <td><b>Token</b></td>
   * <td><b>Meaning</b></td>
   * </tr>
   * <tr>
   * <td>.</td>
   * <td>Current Directory</td>
   * </tr>
   * <tr>
   * <td>..</td>
   * <td> Parent of Current Directory</td>
   * </tr>
   * </table>
   * <p>
   * Note: soft link processing only exists for POSIX platforms.  In win32
   * the java call <code>getCanonicalFile()</code> will be passed to the caller.
   *
   * @param inFile raw file with a dirty path:
   *
   * @return
   *  a new File with the normalized absolute path.
   *
   * @throws IOException if a File operation fails
   */
  public static File getAbsoluteNormalizedFile(File inFile) throws IOException {
    PathElement lastElement = null;
    LinkedList outputStack = new LinkedList();
    ListIterator outputIter = null;

    // A missing file throws IllegalArgumentException on every platform, before the platform check.
    if (!inFile.exists()) {
      throw new IllegalArgumentException(inFile.getPath() + " does not exist");
    }

    if (!PlatformUtil.isPOSIX()) {
      // unsupported operation for win32 systems.  Pass the file object
      // back to the caller, invoking the normal java canonial path
      // process
      return inFile.getCanonicalFile();
    }
		
    ArrayList pathElementList = buildPath(inFile);      

    // iterate the path elements to remove the current and
    // parent directory path names.
    for (int i = 0; i < pathElementList.size(); i++) {
      PathElement currentElement = (PathElement) pathElementList.get(i);
		
      // ignore reference to the current directory.  Just remove
      // the current directory name from the path.
      if (!currentElement.isCurrentLinkElement()) {			
	// A ".." with no previous element is dropped, because the else branch adds nothing for it. So
	// "/.." becomes "/".
	if (currentElement.isParentLinkElement() && (lastElement != null)) {			
	  // The following logic is implementing the following rules:
	  //
	  // When a path contains a reference to a parent directory
	  // that is possibly a symbolic link, base the parent
	  // reference on the path of the real directory.
	  //
	  // otherwise, if the parent reference is natural, then
	  // just remove the parent.

	  if ((!lastElement.isLink()) && (!lastElement.isParentLinkElement())) {
	    // non-link and no parent elements are natural file references.
	    // So remove the last element from the list since we're
	    // traversing up the directory tree
	    outputStack.removeLast();
	    // The tail moves back after each removal, so a run of ".." climbs several levels. For
	    // example, "/a/b/c/../.." becomes "/a".
	    lastElement = outputStack.isEmpty() ? null : (PathElement) outputStack.getLast();
				
	  } else {
	    // A reference to a symbolic link (or a possible one) should be
	    // added to the output list so that later references to
	    // parent directories can be unfolded to the real
	    // directory path
	    outputStack.add(currentElement);
	    // After a link, or after a kept "..", the ".." stays in the output. "/a/l/../c" with l a
	    // link stays "/a/l/../c", and a further ".." is kept as well.
	    lastElement = currentElement;
	  }			
	} else {
	  // no consideration for parent directories
	  if (!currentElement.isParentLinkElement()) {
	    outputStack.add(currentElement);
	    lastElement = currentElement;
	  }
	}
      }      
    }    
	
    // convert the stack of elements into an absolute directory
    StringBuffer filePath = new StringBuffer(File.separator);
    outputIter = outputStack.listIterator(0);
    while (outputIter.hasNext()) {
      filePath.append(((PathElement)outputIter.next()).getName());
      if (outputIter.hasNext()) {
	filePath.append(File.separator);
      }
    }

    // The result is not checked for existence, and links not followed by ".." are not resolved.
    return new File(filePath.toString());
  }  
}
