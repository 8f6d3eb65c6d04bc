package com.ellebex.rolloutexpress.command.commandresult;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.exceptions.NativeCommandErrorException;
import com.ellebex.rolloutexpress.command.exceptions.PathDoesNotExistException;
import com.ellebex.rolloutexpress.command.rpcinterfaces.FileOperationsInterface;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo;
import com.ellebex.util.platform.common.Platform;
import com.ellebex.util.string.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Contains information about a file.  FileSpecs are returned in directory
 * queries, file queries, etc.
 *
 */
public class FileSpec implements Serializable, RPCSerializable {

    /**
    * UNIVERSAL_FILE_SEPARATOR_CHAR is used for all FileSpec's on all platforms
    */
    public static final char        UNIVERSAL_FILE_SEPARATOR_CHAR = '/';
    public static final String      UNIVERSAL_FILE_SEPARATOR = 
        String.valueOf(UNIVERSAL_FILE_SEPARATOR_CHAR);
    public static final char        WINDOWS_DRIVE_SUFFIX_CHAR = ':';
    public static final String      WINDOWS_DRIVE_SUFFIX = 
        String.valueOf(WINDOWS_DRIVE_SUFFIX_CHAR);
    /**
     * This is a two-character prefix of two backslashes, which marks a UNC path.
     */
    public static final String      WINDOWS_UNC_PATH = "\\\\";
    
    protected String mPath;
    protected long   mSize;
    protected long   mChecksum;
    protected String mResourceID     = null;
    protected String mResourceVersion = null;

    private RoxAddress mRoxAddress = null;
    
    /**
     * 600 * 1000 ms is 10 minutes.
     */
    public static final int DEFAULT_GETFILEINFO_TIMEOUT = 600 * 1000; //10 min
    
    /**
     * Logger category used by this class.
     */
    private static final String LOGGER = FileSpec.class.getName();

    /**
     * The <code>FileSpecPathComparator</code> allows comparing FileSpecs
     * by path
     *
     */
    public static final Comparator PATH_COMPARATOR = 
        new FileSpecPathComparator();
    
    /**
     * Constructor needed for serialization
     */
    public FileSpec() { }
    
    
    /** 
     * Constructor
     * 
     * @param inAddress Address of the machine (RoxAddress)
     * @param inPath    The path to this file (StrongPath)
     * @param inSize    The size of this file (bytes)
     */
    public FileSpec(RoxAddress inAddress, String inPath, long inSize) {
        mRoxAddress = inAddress;
        // The constructor converts local separators to '/'. setPath stores its argument unchanged.
        mPath = convertPathSeparatorToUniversal(inPath);
        mSize = inSize;
    }

    public void setPath(String inPath) {mPath = inPath;}
    
    public void setSize(long inSize) {mSize = inSize;}
    
    public String getPath() {return mPath;}
    
    /**
     * Returns true if the FileSpec is a directory, false otherwise.
     * 
     * @return true if the FileSpec is a directory, false otherwise.
     */
    public boolean isDirectory() {
        return false;
    }
    
    /**
     * Returns true if the FileSpec is a symbolic link, false otherwise.
     * 
     * @return true if the FileSpec is a symbolic link, false otherwise.
     */
    public boolean isSymlink()
    {
        return false;
    }
    
    public long getSize() {return mSize;}

    public RoxAddress getRoxAddress() {return mRoxAddress;}

    /**
     * Strips off the path and returns just the target name
     * if one exists.
     */
    public String extractName() {
        // Examples: "/a/b/c" gives "c", "/a/b/" gives "b" and "ab/" gives "ab". Because idx must
        // be above 0, "/c" and "/" are returned whole, as is any path without '/'.
        int idx = mPath.lastIndexOf(UNIVERSAL_FILE_SEPARATOR);
        if (idx > 0) {
            if (idx == mPath.length() - 1) {
                // This represents a path which looks something
                // like /abc/def/blah/.  In this case, 
                // the above lastIndexOf call found the last /.
                //
                // Perform the lastIndexOf again so that we save
                // off just whatever is after the 2nd to last /, 
                // or retain the path if no / exists at all.
                int nextIdx = mPath.lastIndexOf(UNIVERSAL_FILE_SEPARATOR_CHAR, idx-1);
                if (nextIdx < 0) {
                    // No more path separators. Use the first chunk.
                    return mPath.substring(0, idx);
                } else {
                    // Take the part after that path separator, without
                    // the trailing /.
                    return mPath.substring(nextIdx +1, idx);
                }
            } else {
                return mPath.substring(idx + 1);
            }
        }
        else {
            return mPath;
        }
    }
    
    /**
     * Return a String representation of the FileSpec.
     */
    public String toString() {
        return "FileSpec (" + mPath + ", " + mSize + ")";
    }
    

    /**
     * getGlobalFilePath
     *
     * Get the path for this file... includes the node address and port to make
     * the path unique across FSs.
     * 
     */
    public String getGlobalFilePath() {
        
        // The result is "/" + ipString + "_" + port + "/" + mPath, so an absolute mPath yields a
        // doubled '/'. This throws when no RoxAddress was set, as after the no-argument
        // constructor.
        return UNIVERSAL_FILE_SEPARATOR
                + mRoxAddress.ipString() 
                + "_" + mRoxAddress.getPort()
                + UNIVERSAL_FILE_SEPARATOR
                + mPath;
    }
    
    /**
     * Gets file info for the specified path on given host. 
     * 
     * @param followLinks  Should symlinks be followed in path operations?
     * @param inApp        The application instance to operate on
     * @param inHost       The host to query
     * @param inAbsPath    Path to query on
     * 
     * @return The file info at the given path
     */
    public static FileSpec[] getDirectoryFileSpecs(boolean followLinks, Application inApp, Host inHost, String inAbsPath)
        throws EllebexException
    {
        RoxAddress address = inHost.getRARoxAddress();

        FileOperationsInterface fileOps = (FileOperationsInterface) 
             inApp.getRPCInterface(address, FileOperationsInterface.class);
        
        // The listing is done by the FileOperationsInterface proxy for the host's address, and its
        // exceptions propagate to the caller.
        return fileOps.getDirFilesInfo(followLinks, inAbsPath);
    }
    
    /**
     * Gets file info for the specified path. 
     * 
     * @param followLinks  Should symlinks be followed in path operations?
     * @param inFileOps     Interface
     * @param inAbsPath   Path to query on
     * 
     * @return The file info at the given path
     */
    public static FileSpec createFileSpec(boolean followLinks, 
                                          FileOperationsInterface inFileOps, 
                                          String inAbsPath) 
        throws NativeCommandErrorException, CommandExecutionErrorException, 
            PathDoesNotExistException, RPCException
    {       
        return inFileOps.getFileInfo(followLinks, inAbsPath);
    }
    
    
    /**
     * Convertes all / or \ (depending on platform) to the local file separator.
     *
     * @param inPath The strong path to convert
     *
     * @return The converted string path
     */
    public static String convertPathSeparatorToLocal(String inPath) {
        if (inPath == null) {
            return null;
        }
        
        String result;
        // Only '/' is replaced, using the local JVM's separator rather than the target host's. On
        // a '/' platform the path comes back unchanged.
        result = inPath.replace(UNIVERSAL_FILE_SEPARATOR_CHAR, 
                                File.separatorChar);
        return result;
    }
    
    
    /**
     * Convertes all / or \ (depending on platform) to the universal file
     * separator.
     *
     * @param inPath The strong path to convert
     *
     * @return The converted string path
     */
    public static String convertPathSeparatorToUniversal(String inPath) {
        if (inPath == null) {
            return null;
        }

        String result;
        // The local JVM's separator decides what is replaced. On Unix a backslash inside a name is
        // kept as is.
        result = inPath.replace(File.separatorChar, 
                                UNIVERSAL_FILE_SEPARATOR_CHAR);
        return result;
    }
    
    
    /**
     * Gives the target path for a resource on a given host.
     *
     * @param inInstallDir The install directory.
     * @param inRsrc The resource we are finding the target path for.
     * @param inMI MachineInfo for the target host.
     *
     * @return The target path for a resource on a given host.
     */
    public static String getFullTargetPath(String inInstallDir, 
                                           ResourceDefinition inRsrc, 
                                           MachineInfo inMI) 
        throws PathDoesNotExistException
    {
        // Absoluteness is judged by the target host's platform, not by the local JVM.
        String targetPath = inRsrc.getInstallPath();
        boolean targetPathIsAbsolute = 
            getIsAbsolutePath(targetPath, inMI);
        
        String targetName = inRsrc.getInstallName();
        
        // An empty install name is rejected before any part of the path is built.
        if (StringUtil.isEmpty(targetName)) {
            throw new PathDoesNotExistException(
                "cmd.EMPTY_INSTALL_NAME_DEPLOY");
        }
        
        StringBuffer result = new StringBuffer();
        
        // A relative install path is rooted at inInstallDir, which must then be non-empty. An
        // absolute install path ignores inInstallDir entirely.
        if (! targetPathIsAbsolute) {
            if (StringUtil.isEmpty(inInstallDir)) {
                throw new PathDoesNotExistException(
                    "cmd.ERR_TARGET_PATH_CREATION",
                    new Object[] {targetPath});
            }
            
            addPathAsUniversal(result, inInstallDir, inMI);
        }
        
        // For example, on Unix an install dir of "/opt/app", an install path of "lib" and a name
        // of "x.jar" give "/opt/app/lib/x.jar". Each part is appended with a single '/' between
        // them.
        addPathAsUniversal(result, targetPath, inMI);
        
        addPathAsUniversal(result, targetName, inMI);

        return result.toString();
    }
    
    
    /**
     * Platform-independently add the target path of a resource to a
     * root path.  This will append the path elements in targetPath
     * sequentially onto rootPath using the universal '/' as a directory
     * separator.  The two paths are joined together with a single '/'.
     *
     * @param rootPath The root path for the new targetPath
     * @param newPath The new element added onto the rootPath.
     * @param mi The host for which we prepare the target path.
     */
    private static void addPathAsUniversal(StringBuffer rootPath, 
                                           String newPath,
                                           MachineInfo mi) {
        // A MachineInfo without an OS name is rejected with a NullPointerException before anything
        // is appended.
        if (mi.getOSName() == null) {
            throw new NullPointerException("osName");
        }

        // Only the first character of the RA file separator string is used as the target
        // separator.
        char fileSeparator = mi.getRAFileSeparator().charAt(0);

        boolean isWindows = mi.getRAPlatform().isWin32();

        /* If we have already written something to the targetPath, make
           the last character a universal file separator char (if it's not)
           already, and turn on the "last char was separator" flag */
        boolean lastWasSeparator = false;
        // This leaves exactly one '/' between existing text and the new part. Setting
        // lastWasSeparator also stops a leading separator in newPath from doubling it.
        if (rootPath.length() > 0) {
            char lastCh = rootPath.charAt(rootPath.length()-1);
            if (lastCh != UNIVERSAL_FILE_SEPARATOR_CHAR) {
                rootPath.append(UNIVERSAL_FILE_SEPARATOR_CHAR);
            }
            lastWasSeparator = true;
        }

        /* Walk the character list once, and do the following:
           (a) Collapse two or more consecutive separators into one
           (b) Permit two consecutive UNIVERSAL_FILE_SEPARATOR_CHAR
               (converted from OS separators, as necessary) on Windows
               platforms at the very beginning of a path (but not later)
           (c) Convert to universal file separator whatever special
               separator char used on the target OS
        */
        int len = newPath.length();
        for (int i=0; i<len; i++) {
            char ch = newPath.charAt(i);

            // (c)
            if ((ch != fileSeparator) && (ch != UNIVERSAL_FILE_SEPARATOR_CHAR)) {
                rootPath.append(ch);

                lastWasSeparator = false;               

            // (a) or (b)
            } else if (!lastWasSeparator
                       || (isWindows && (rootPath.length() == 1))) {
                rootPath.append(UNIVERSAL_FILE_SEPARATOR_CHAR);

                // So that we don't do two consecutive
                // UNIVERSAL_FILE_SEPARATOR_CHAR unless it is the first one
                // at the beginning of a path in a win32 target.
                lastWasSeparator = true;
            }
        }

        // Chop trailing separator
        if (lastWasSeparator) {
            int size = rootPath.length();

            if (size > 1 && !(isWindows 
                              && (rootPath.charAt(0) == UNIVERSAL_FILE_SEPARATOR_CHAR)
                              && size == 2)) {
                
                // Leave leading universal file separator char.
                rootPath.setLength(size - 1);
            }
        }
    }
    
    /**
     * Returns whether the given strong path
     * is absolute on the given host.
     *
     * @param inPath The path to check.
     * @param inMI MachineInfo of the host on which to check the path.
     *
     * @return true if the path is absolute on that host.
     */
    public static boolean getIsAbsolutePath(String inPath, 
                                            MachineInfo inMI) {
        // Throws when the OS name is missing. A null inPath also throws once it is inspected.
        if (inMI.getOSName() == null) {
            throw new NullPointerException("osName");
        }
    
        Platform platf = inMI.getRAPlatform();
      
        if (platf.isWin32()) {
            // On Windows only two forms are absolute: a UNC prefix of two backslashes, or a
            // letter, ':' and a backslash. So "C:/x" counts as relative, and anything shorter than
            // 2 characters is relative.
            if (inPath.length() < WINDOWS_UNC_PATH.length()) {
                return false;
            }
            if (inPath.startsWith(WINDOWS_UNC_PATH)) {
                return true;
            }
            
            if (inPath.length() < 3) {
                return false;
            }
            // We have at least 3 char, so look for drive letter 
            // followed by ":\" ...
            return Character.isLetter(inPath.charAt(0)) 
                   && (inPath.charAt(1) == WINDOWS_DRIVE_SUFFIX_CHAR)
                   && (inPath.charAt(2) == '\\');
        } else {
            // On non-Windows targets a path is absolute only if it starts with '/'.
            return inPath.startsWith(UNIVERSAL_FILE_SEPARATOR);
        }
    }

    /**
     * The <code>FileSpecPathComparator</code> comparator allows comparing
     * FileSpec objects by path;
     *
     */
    private static class FileSpecPathComparator implements Comparator {

        /**
         * Compare two FileSpec objects by path
         *
         * @param inObj1    An object
         *
         * @param inObj2    Another object
         *
         * @return    a negative integer, zero, or a positive integer
         *            as the first argument is less than, equal to,
         *            or greater than the second based on path.
         */
        public int compare(Object inObj1, Object inObj2) {

            FileSpec spec1 = (FileSpec)inObj1;
            FileSpec spec2 = (FileSpec)inObj2;
            // Paths are compared in case-sensitive String order. A null path, or an argument that
            // is not a FileSpec, throws.
            return spec1.getPath().compareTo(spec2.getPath());
        }
    }
  
}
