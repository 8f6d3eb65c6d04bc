package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packages files into a zip hierarchy.
 * @see HierarchyTraverser
 * @see ZipPacker
 */
public class ZipArchive extends HierarchyTraverser {

    /**
     * The name of the manifest entity in the zip archive, to be compared
     * with strings contained within ZipEntries, which will probably be a
     * path.
     */
    public static final String sManifestLabel = "<RESOURCE_MANIFEST>";

    private ZipPacker mZipPacker;

    private PermOptions mPermOpts = null;

    /**
     * Creates a new ZipArchive which will pack the file or directory
     * specified to the destination file as new ZipEntries.  @see ZipPacker.
     */
    public ZipArchive(File inFileOrDirToZip, File inDstPkgFile,
      PermOptions inPermOpts)
      throws FileNotFoundException, IOException, ResourceException {
        super(inFileOrDirToZip);
        // The check runs before the destination stream is opened, so a null argument does not
        // create or truncate that file.
        if (inPermOpts == null) throw new NullPointerException();
        mPermOpts = inPermOpts;
        mZipPacker = new ZipPacker(new ZipOutputStream
          (new FileOutputStream(inDstPkgFile)));
    }

    public void finish() throws IOException, ResourceException {
        mZipPacker.finish();
        // After finish, processFileOrDir fails with NullPointerException because the packer is
        // gone.
        mZipPacker = null;
    }

    /**
     * @return true if the ZipEntry contains the manifest at its path.
     */
    public static boolean isManifestEntry(ZipEntry inEntry) {
        if (inEntry == null) return false;
        String theName = inEntry.getName();
        if (theName == null) return false;
        // Matches the label anywhere in the name, so any path containing it counts as the
        // manifest.
        return theName.indexOf(sManifestLabel) != -1;
    }

    private ResourceEntry createEntry(File inFileOrDir, String inRelPath, PermOptions inPermOpts) throws ResourceException {
        if (inPermOpts == null) throw new NullPointerException();

        SubnodeType theSubnodeType = ResourceFileUtils.getSubnodeType(inFileOrDir);
        String theLinkTarget = ResourceFileUtils.getLinkTarget(inFileOrDir);
        // Directories and symlinks keep size and time 0.
        long theSize = 0;
        long theTime = 0;
        if (theSubnodeType.equals(SubnodeType.FILE)) {
            theSize = inFileOrDir.length();
            theTime = inFileOrDir.lastModified();
        }

        NodePerms theNodePerms = null;
        if (!inPermOpts.suppress()) {
            // Perms are left null when the options suppress them.
            theNodePerms = PlatformPermissionFactory.getInstance().createNodePerms(inFileOrDir, inPermOpts);
        }

        return createEntry(inRelPath, theSubnodeType, theSize, theTime, theNodePerms, theLinkTarget);
    }

    public static ResourceEntry createEntry(String inRelPath, SubnodeType inSubnodeType, long inSize, long inTime,
      NodePerms inNodePerms, String inLinkTarget)
      throws ResourceException {

        boolean isDir = inSubnodeType.equals(SubnodeType.DIRECTORY);
        // Directories must end in a separator and other entries must not; symlinks are exempt from
        // the check.
        if (!inSubnodeType.equals(SubnodeType.SYMLINK) &&
          isDir != ResourceStringUtils.endsInSeparator(inRelPath)) {
              throw new ResourceException("rsrc.msg0276");
        }

        // Convert backslashes to forward slashes if necessary.
        String theRelPath = inRelPath.replace('\\', '/');

        // Replace the root component of the relative path with the
        // literal name "root".
        theRelPath = "root" + ResourceParser.stripRoot(theRelPath);

        // Directory size is forced to 0 whatever the caller passed.
        if (isDir) inSize = 0;

        return new ResourceEntry(theRelPath, inSize, inTime, inSubnodeType, /*inBackRef=*/null,
          inNodePerms, /*inDigestProviderInfo=*/null, inLinkTarget);
    }

    public void processFileOrDir(File inFileOrDir, String inRelPath) throws ResourceException {
        ResourceEntry theResourceEntry = createEntry(inFileOrDir, inRelPath, mPermOpts);
        try {
            FileInputStream theInputStream = null;
            // Only files get a stream; directories and symlinks are packed with a null stream.
            if (theResourceEntry.getType().equals(SubnodeType.FILE)) {
                theInputStream = new FileInputStream(inFileOrDir);
            }
            try {
                mZipPacker.packEntry(theResourceEntry.getRelPathWFwdSlashes(),
                  theResourceEntry.getSize(), theResourceEntry.getTime(),
                  theResourceEntry.getType(), theInputStream, theResourceEntry.getLinkTarget());
            } finally {
                // Closed in finally so the stream is released even if packEntry throws. Any
                // IOException from close is wrapped below.
                if (theInputStream != null) theInputStream.close();
            }
        }
        catch (IOException e) {
            throw new ResourceException(e);
        }
    }

} // End class ZipArchive
