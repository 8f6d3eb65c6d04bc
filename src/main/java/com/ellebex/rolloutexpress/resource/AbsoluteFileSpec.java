package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceIOException;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;

import java.io.File;

/**
 * Specifies an absolute file within the file system. Holds both
 * the absolute directory of the file and the file name.
 * <p/>
 * Construct instances by either specifying an absolute directory and
 * file name, or a single string for a relative path filename.
 *
 * @see DirPath
 */
public class AbsoluteFileSpec implements RPCSerializable {

    /**
     * the absolute directory that contains the file
     */
    private DirPath mAbsDirPath;

    /**
     * the name of the file (without any directory information)
     */
    private String mFileName;


    //###########################################################
    // Private Methods
    //###########################################################

    /**
     * Empty aguments for RPC
     */
    private AbsoluteFileSpec() {
    }


    //###########################################################
    // Public Methods
    //###########################################################

    /**
     * Constructor -- specify directory and filename
     *
     * @param inAbsDirPath the absolute directory that contains the file
     * @param inFileName   the name of the file (without any directory
     *                     information)
     */
    public AbsoluteFileSpec(DirPath inAbsDirPath, String inFileName) throws ResourceException {
        // Both arguments are required; the null check runs before anything is stored.
        if (inAbsDirPath == null || inFileName == null) {
            throw new ResourceException("rsrc.msg0001");
        }

        // The directory must be absolute. The check runs on the stored DirPath and rejects the
        // whole object if it is relative.
        mAbsDirPath = inAbsDirPath;
        mFileName = inFileName;

        // we are only allowed to hold absolute paths
        if (!mAbsDirPath.isAbsolute()) {
            throw new ResourceException("rsrc.msg0002");
        }
    }

    /**
     * Constructor -- specify a single string for the path and filename
     *
     * @param inFilePathAndName the path and filename
     */
    public AbsoluteFileSpec(String inFilePathAndName) throws ResourceException {
        // first make sure it isn't zero sized
        if (inFilePathAndName.length() == 0) {
            // An empty path is rejected here. A null path throws NullPointerException from
            // length() before any ResourceException.
            throw new ResourceException("rsrc.msg0003");
        }

        // next, make sure it doesn't end in a file separator
        String theUniversalString = FileSpec.convertPathSeparatorToUniversal(inFilePathAndName);
        // The check runs on the universal form, so a trailing separator of either style is caught.
        // Without it, File would drop the separator, and getName() would return the last directory
        // as if it were a file.
        if (ResourceStringUtils.endsInSeparator(theUniversalString)) {
            throw new ResourceException("rsrc.msg0004", new String[]{inFilePathAndName});
        }

        // get the absolute file
        File theAbsFile = new File(inFilePathAndName).getAbsoluteFile();

        // separate the file and path
        mAbsDirPath = new DirPath(theAbsFile.getParentFile().getAbsolutePath());
        // With working directory /opt/x, "conf/app.xml" gives directory /opt/x/conf/ and name
        // app.xml.
        mFileName = theAbsFile.getName();

        // The parent came from getAbsolutePath(), so this only guards the DirPath view of
        // absoluteness.
        if (!mAbsDirPath.isAbsolute()) {
            throw new ResourceException("rsrc.msg0005");
        }
    }

    /**
     * Constructor -- specify java.io.File object
     *
     * @param inFile the file object
     */
    public AbsoluteFileSpec(File inFile) throws ResourceException {
        // The File's path goes through the same empty and trailing-separator checks. A null File
        // throws NullPointerException.
        this(inFile.toString());
    }

    /**
     * @return the absolute directory path containing this file
     */
    public DirPath getAbsDirPath() {
        return mAbsDirPath;
    }

    /**
     * @return the name of the file
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * Convert to a java.io.File object
     *
     * @return the file object
     */
    public File toFile() {
        // toLocal() always ends in a separator, so plain concatenation yields the full path.
        return new File(mAbsDirPath.toLocal() + mFileName);
    }

    /**
     * Makes the absolute directories of this object on the local machine. It
     * only makes directories, not file.
     *
     * @throws ResourceIOException if unable to make the directories
     * @see DirPath#mkdirs()
     */
    public void mkdirs() throws ResourceIOException {
        mAbsDirPath.mkdirs();
    }

    /**
     * Compares for equality with another <code>AbsoluteFileSpec</code>.
     *
     * @param inObj the object to compare with
     * @return true if both file names and directories match; false
     *         otherwise
     */
    public boolean equals(Object inObj) {
        if ((inObj == null) ||
                (!(inObj instanceof AbsoluteFileSpec))) {
            return false;
        }
        AbsoluteFileSpec theOther = (AbsoluteFileSpec) inObj;

        // Equality compares the universal directory string and the exact file name, case included.
        return (mFileName.equals(theOther.mFileName) &&
                mAbsDirPath.equals(theOther.mAbsDirPath));
    }

    /**
     * @return the hash code of the underlying data
     */
    public int hashCode() {
        // Built from the same two fields as equals, so equal specs hash alike.
        return mAbsDirPath.hashCode() + mFileName.hashCode();
    }

}
