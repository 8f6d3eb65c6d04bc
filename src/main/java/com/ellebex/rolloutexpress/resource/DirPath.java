package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.resource.exception.ResourceIOException;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.util.logger.Logger;

import java.io.File;

/**
 * Represents a path on the local file system. Generally used as a
 * directory path, but can also be used as a prefix to a file name
 * or any other string that is a mixture between directories and
 * a standard string. Internally, it stores the pathname as a string
 * that uses the Rollout Express universal file separator.
 */
public class DirPath implements RPCSerializable, Messages {

    //###########################################################
    // Private Instance Variables
    //###########################################################

    /**
     * the internal representation of the path
     */
    private String mUniversalString = null;

    /**
     * indicates if the path is specified relative to the file system root
     */
    private boolean mIsAbsolute = false;


    //###########################################################
    // Private Methods
    //###########################################################

    /**
     * Default constructor -- used for RPC
     */
    private DirPath() {
    }


    //###########################################################
    // Public Methods
    //###########################################################

    /**
     * Constructor -- specifies a string to hold
     *
     * @param inString the string to store in this object
     */
    public DirPath(String inString) {
        // store it in the universal format
        mUniversalString = FileSpec.convertPathSeparatorToUniversal(inString);

        // next, make sure it ends in a directory separator
        if (!ResourceStringUtils.endsInSeparator(mUniversalString)) {
            // Invariant: the stored string always ends in a separator, so "/opt/app" is held as
            // "/opt/app/". toFile concatenation and containsPath prefix tests rely on this.
            mUniversalString = mUniversalString + FileSpec.UNIVERSAL_FILE_SEPARATOR;
        }

        // test to see if it's absolute
        File theAbsTestFile = new File(toLocal());
        // Absoluteness is decided once, by the local platform's File rules, and is not recomputed.
        mIsAbsolute = theAbsTestFile.isAbsolute();
    }

    /**
     * @return the local string that represents this directory
     */
    public String toLocal() {
        return FileSpec.convertPathSeparatorToLocal(mUniversalString);
    }

    /**
     * @return the string the represents this directory in the repository
     */
    public String toDbase() {
        // The repository form always uses '/' as separator, whatever the local platform.
        return mUniversalString.replace('\\', '/');
    }

    /**
     * Makes the directories of this path on the local machine. It
     * only makes directories, not file.
     *
     * @throws ResourceIOException if unable to make the directories
     */
    public void mkdirs()
            throws ResourceIOException {
        File theDir = new File(toLocal());

        // mkdirs() also returns false when the directory already exists. It is an error only if
        // the directory is still missing afterwards.
        if ((!theDir.mkdirs()) && (!theDir.exists())) {
            Object[] theSubs = new Object[]{theDir};
            throw new ResourceIOException("rsrc.msg0018", theSubs);
        }
    }

    /**
     * Converst to a string
     *
     * @return the string
     */
    public String toString() {
        return toLocal();
    }

    /**
     * Create a copy of this object
     *
     * @return the copy
     */
    public DirPath duplicate() {
        // Builds from the universal string, so the copy has the same form and absoluteness.
        return new DirPath(mUniversalString);
    }

    /**
     * Desc:
     * Answer the question: is this path absolute
     *
     * @return true if this path is specified as an absolute path,
     *         false otherwise
     */
    public boolean isAbsolute() {
        return mIsAbsolute;
    }

    /**
     * Desc:
     * Returns this path represented as an absolute path referencing the local
     * file system. If this already is an absolute directory path, then it is just
     * returned 'as-is'.
     *
     * @return the absolute path
     */
    public DirPath getAbsoluteLocalPath() {
        if (isAbsolute()) {
            // Returns this object itself, not a copy.
            return this;
        }

        File theFile = new File(toLocal());

        // A relative path is resolved against the current working directory.
        return new DirPath(theFile.getAbsolutePath());
    }

    /**
     * Returns true if our absolute path contains the argument's
     * absolute path
     *
     * @param inOther the other dir path to do the compare
     */
    public boolean containsPath(DirPath inOther) {
        // A mismatch in absoluteness only logs a warning; the comparison still runs on absolute
        // forms. Both forms end in a separator, so /opt/a/ contains /opt/a/b/ but not /opt/ab/,
        // and a path contains itself.
        if (isAbsolute() != inOther.isAbsolute()) {
            if (Logger.isWarnEnabled(this)) {
                Logger.warn(ROXMessageManager.messageAsString("rsrc.CONTAINSPATH_RESULTS"), this);
            }
        }

        // Use the absolutized path version of the command path, so that we don't need to make any assumptions about each part
        // of the path containing or not containing the other part. The String.startsWith() method works just fine for this.
        return (inOther.getAbsoluteLocalPath().toLocal().startsWith(getAbsoluteLocalPath().toLocal()));
    }

    /**
     * Determines if this object is equal to the other object
     *
     * @param inObj the other object that we may be equal to
     * @return true of equal, false otherwise
     */
    public boolean equals(Object inObj) {
        if (inObj == null) {
            return false;
        }
        if (!(inObj instanceof DirPath)) {
            return false;
        }

        DirPath theOther = (DirPath) inObj;

        // Compared on the universal string, case-sensitively. "a" and "a/" are equal because the
        // constructor appends the separator.
        return mUniversalString.equals(theOther.mUniversalString);
    }

    /**
     * @return the hashcode of the underlying string
     */
    public int hashCode() {
        return mUniversalString.hashCode();
    }

    /**
     * Desc:
     * Returns the length of the wrapped universal dir string. The length will be used
     * in many cases combined with the substring method in order to make PathSpec
     * objects.
     *
     * @return the length of the underlying universal string
     */
    public int length() {
        // The count includes the trailing separator, e.g. "/opt/" gives 5.
        return mUniversalString.length();
    }

    /**
     * Desc:
     * Method that allows two directory paths to be combined into one. The resulting
     * new directory path will be a copy of this directory path and the new path combined.
     * If the inOther path is absolute, then a warning is emitted. If the inOther
     * argument is null, then a copy of this is return.
     *
     * @param inOther the path to combine with
     * @return the newly constructed path
     */
    public DirPath slash(DirPath inOther) {
        if (inOther == null) {
            // A null argument yields a copy of this path.
            return new DirPath(mUniversalString);
        }

        // An absolute argument is only warned about. Its text is still appended below its root,
        // not used in place of this path.
        if (inOther.isAbsolute()) {
            if (Logger.isWarnEnabled(this)) {
                Logger.warn(ROXMessageManager.messageAsString("rsrc.ABS_PATHS_APPEND"), this);
            }
        }

        return slash(inOther.mUniversalString);
    }

    /**
     * Desc:
     * This method allows a String to combine itself with the inner string. The
     * returned DirPath will be a new DitPath and will be original calling object
     * appended with the string arguemtn. If the string arg is null, then a copy
     * of this dir path is returned.
     *
     * @param inString the string to combine with this
     * @return the combined string
     */
    public DirPath slash(String inString) {
        if (inString == null) {
            return new DirPath(mUniversalString);
        }

        // convert the arguments into a universal form.
        String theInternalString = mUniversalString;
        // Trailing separators are stripped here and leading ones from the argument, so exactly one
        // separator joins them. Example: "/opt/" slash "/conf" gives "/opt/conf/".
        while (theInternalString.endsWith(FileSpec.UNIVERSAL_FILE_SEPARATOR)) {
            theInternalString = theInternalString.substring(0, theInternalString.length() - FileSpec.UNIVERSAL_FILE_SEPARATOR.length());
        }

        String theExternalString = FileSpec.convertPathSeparatorToUniversal(inString);
        while (theExternalString.startsWith(FileSpec.UNIVERSAL_FILE_SEPARATOR)) {
            theExternalString = theExternalString.substring(FileSpec.UNIVERSAL_FILE_SEPARATOR.length(), theExternalString.length());
        }

        // create a new object, 'ala slash.
        return new DirPath(theInternalString + FileSpec.UNIVERSAL_FILE_SEPARATOR + theExternalString);
    }

    //
    // These next methods wrap the underlying universal string directly.
    //

    public DirPath subDirPath(int beginIndex, int endIndex) {
        // Indices apply to the universal string and throw StringIndexOutOfBoundsException when out
        // of range. The result gets a trailing separator if the substring lacks one.
        return new DirPath(mUniversalString.substring(beginIndex, endIndex));
    }

    public int lastIndexOf(String inString) {
        // The argument is converted to universal form first, so either separator style matches.
        // Returns -1 when absent.
        return mUniversalString.lastIndexOf(FileSpec.convertPathSeparatorToUniversal(inString));
    }

}
