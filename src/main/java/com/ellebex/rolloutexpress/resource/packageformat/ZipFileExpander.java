package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceProcessException;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * This class implements the unzipping of zip files.  To use it,
 * construct one with file references for the source zip file and
 * destination directory, and a flag for how to proceed if the
 * destination already exists.  Then call the parse method on it.
 * This will call beginParse and processEntry once for each nonmanifest
 * zip archive entry.
 */
public class ZipFileExpander {

    private File mSrcFile;
    private File mDstRoot;
    private boolean mCanOverwrite;

    public ZipFileExpander(File inSrcFile, File inDstRoot, boolean inCanOverwrite) throws ResourceException {
        mSrcFile = inSrcFile;
        mDstRoot = inDstRoot;
        mCanOverwrite = inCanOverwrite;
    }

    /** @throws ResourceProcessException */
    public void parse() throws ResourceException {
        // Delete the output directory.
        beginParse();

        // Do the unzipping.
        try {
            // Opened only after beginParse, so an unreadable zip still leaves an existing
            // destination deleted.
            ZipFile theZipFile = new ZipFile(getSrcFile());
            // Stays true while an exception may be propagating.
            boolean isHigherException = true;
            try {
                Enumeration theEntries = theZipFile.entries();
                InputStream theInputStream;
                ZipEntry theZipEntry;
                boolean shouldStop;
                // Counts every zip entry, including the skipped manifest and nameless ones. The
                // index is the entry's position in the archive.
                int theEntryIdx = 0;
                // For each zip entry
                while (theEntries.hasMoreElements()
                  && (theZipEntry = (ZipEntry) theEntries.nextElement()) != null) {
                    // Skip the manifest and entries without a name.
                    if (!ZipArchive.isManifestEntry(theZipEntry)
                      && theZipEntry.getName().length() != 0) {
                        // Get the input stream.
                        try {
                            theInputStream = theZipFile.getInputStream(theZipEntry);
                        }
                        catch (IOException e) {
                            // A stream that cannot be opened ends the unzip with its cause.
                            throw e;
                        }
                        try {
                            // Process the entry.
                            ResourceEntry theResourceEntry = new ResourceEntry(theZipEntry);
                            shouldStop = processEntry(theResourceEntry, theEntryIdx, theInputStream);
                        }
                        finally {
                            // Close the input stream.
                            if (theInputStream != null) theInputStream.close();
                        }
                        // A true result from processEntry ends the loop early. This class always
                        // returns false, so every entry is processed.
                        if (shouldStop) break;
                    }
                    theEntryIdx++;
                }
                // Cleared only when the loop finishes normally. A close failure is reported then,
                // and swallowed while another exception is propagating so the first one is kept.
                isHigherException = false;
            }
            finally {
                try {
                    theZipFile.close();
                }
                catch (IOException e) {
                    // Only throw this exception if a nested exception isn't already thrown.
                    if (!isHigherException) {
                        throw new ResourceException("rsrc.msg0261", e);
                    }
                }
            }
        }
        catch (ZipException e) {
            throw new ResourceException(e);
        }
        catch (IOException e) {
            throw new ResourceException(e);
        }
    }

    public void beginParse() throws ResourceException {
        // Throws before anything is deleted when overwriting is not allowed.
        if (mDstRoot.exists()) {
            if (!mCanOverwrite) {
                throw new ResourceException("rsrc.msg0258", new Object[]{mDstRoot});
            }
            ResourceFileUtils.deleteDirectory(mDstRoot);
        }
    }

    public File getSrcFile() {
        return mSrcFile;
    }

    /**
     * Unzips the zip entry into the destination directory.
     */
    public boolean processEntry(ResourceEntry inResEntry, int inEntryIdx, InputStream inInputStream)
        throws ResourceProcessException, ResourceException {

        // Build the destination path.
        String theDstFileString = mDstRoot.getAbsolutePath()+File.separatorChar +
          ResourceStringUtils.toNativePath(ResourceParser.stripRoot(inResEntry.getRelPathWFwdSlashes()));
        // Convert the separators to the native ones.
        theDstFileString = ResourceStringUtils.toNativePath(theDstFileString);

        File theSubFile = new File(theDstFileString);

        // Refuse entries that would end up outside the destination directory.
        try {
            // Canonical paths resolve "..", so an entry that climbs above the destination is
            // caught. The separator appended below stops a sibling such as "/dst2" from matching
            // the prefix "/dst".
            String theRootPath = mDstRoot.getCanonicalPath();
            String theSubPath = theSubFile.getCanonicalPath();
            // A path equal to the destination root itself is allowed.
            if (!theSubPath.equals(theRootPath)
              && !theSubPath.startsWith(theRootPath + File.separatorChar)) {
                throw new ResourceException(new IOException(
                  "Entry is outside the destination directory: " + inResEntry.getRelPathWFwdSlashes()));
            }
        }
        catch (IOException e) {
            throw new ResourceException(e);
        }

        if (inResEntry.getType().equals(SubnodeType.DIRECTORY)) {
            theSubFile.mkdirs();
        }
        else if (inResEntry.getType().equals(SubnodeType.FILE)) {
            // The path always contains the root and a separator, so the parent exists as a File
            // and is created before writing.
            theSubFile.getParentFile().mkdirs();
            ResourceFileUtils.writeStreamToFile(theSubFile, inResEntry.getTime(), inInputStream);
        } else if (inResEntry.getType().equals(SubnodeType.SYMLINK)){
            theSubFile.getParentFile().mkdirs();
            ResourceFileUtils.createLink(theSubFile, inResEntry.getLinkTarget());
        } else {
            // Any subnode type other than the three known ones is refused.
            throw new UnsupportedOperationException();
        }
        // Never asks parse to stop.
        return false;
    }

}
