package com.ellebex.rolloutexpress.difference;

import com.ellebex.util.Util;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.collections.Compare;
import com.ellebex.util.collections.UnorderedListener;
import com.ellebex.util.file.ZipUtil;
import com.ellebex.util.iowrappers.Closer;
import com.ellebex.util.iowrappers.TempFile;
import com.ellebex.util.iowrappers.ZipFileWrapper;
import com.ellebex.util.string.CaseString;
import com.ellebex.util.string.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Differencing algorithm implementation for ZIP/JAR/WAR/EAR files.
 *
 * The difference identifiers for ZIP/JAR/WAR/EAR files indicate the name
 * of the content in the archive that needs to be fixed.
 */
class ZipDifferencer implements UnorderedListener
{
    private ZipInfo mSrc;
    private ZipInfo mDst;
    private DifferencePath mPath;
    private DifferenceState mState;

    private ZipDifferencer(ZipInfo src, ZipInfo dst, DifferencePath path,
                           DifferenceState state)
    {
        mSrc = src;
        mDst = dst;
        mPath = path;
        mState = state;
    }

    //from UnorderedListener
    public void missing1(Object in_zipName, int in_zipIndex)
    {
        String zipName = ((CaseString)in_zipName).getValue();
        // This name was found only in the destination list, so the entry is looked up in the
        // destination map and its ancestors are checked against the source's directories.
        reportMissing(zipName, (ZipEntry)mDst.getMap().get(zipName), mSrc.getExistingDirs(),
                      false);
    }

    //from UnorderedListener
    public void missing2(Object in_zipName, int in_zipIndex)
    {
        String zipName = ((CaseString)in_zipName).getValue();
        // This name was found only in the source list, so the entry comes from the source map and
        // its ancestors are checked against the destination's directories.
        reportMissing(zipName, (ZipEntry)mSrc.getMap().get(zipName), mDst.getExistingDirs(),
                      true);
    }

    // from UnorderedListener--we match up entries with the same name
    public void match(Object in_srcZipName, int in_srcZipIndex,
                      Object in_dstZipName, int in_dstZipIndex)
    {
        String srcZipName = ((CaseString)in_srcZipName).getValue();
        ZipEntry srcZipEntry = (ZipEntry)mSrc.getMap().get(srcZipName);
        String dstZipName = ((CaseString)in_dstZipName).getValue();
        ZipEntry dstZipEntry = (ZipEntry)mDst.getMap().get(dstZipName);

        //since we're skipping directories, we need to be careful that
        //a directory in one place hasn't been moved to be a file in
        //another (empty dirs in particular, which otherwise look like
        //files anyway)
        if(! (srcZipEntry.isDirectory()) && !(dstZipEntry.isDirectory()))
        {
            // NOTE: the two "matching" files are funneled to a single
            // entry in the file-differencer app-specific path.
            DifferencePath newPath = mPath.extend(mState.getExtendDst() ? dstZipName :
                                                  srcZipName);
            try
            {
                // Every match extracts into the same two temp files and overwrites the previous
                // contents, so the comparator must be done with them before the next match.
                mSrc.extract(srcZipName);
                mDst.extract(dstZipName);
                mState.getComparator().apply(mSrc.getTemp(), mDst.getTemp(), newPath);
            }
            catch (IOException ioe)
            {
                // A failed extraction or comparison is reported as an error for this entry only.
                // Differencing goes on with the remaining names.
                mState.getReporter().reportError(PackageInfo.createGenericFile(newPath, ioe));
            }
        }
        else if(srcZipEntry.isDirectory() != dstZipEntry.isDirectory())
        {
            // The same name is a directory on one side and a file on the other, so both entries
            // are reported as missing. The type change then shows as one removal plus one
            // addition. Two directories that match report nothing.
            reportMissing(srcZipName, srcZipEntry,
                          mDst.getExistingDirs(), true);
            reportMissing(dstZipName, dstZipEntry,
                          mSrc.getExistingDirs(), false);
        }
    }

    /**
     * Reports a difference depending on source based on existence
     * of pieces up until the top-level ancestor directory exists or not
     */
    private void reportMissing(String zipName, ZipEntry zipEntry,
                               HashSet existingDirs, boolean source)
    {
        // A directory that already exists on the other side is not a difference. Files always go
        // through the ancestor walk.
        if(zipEntry.isDirectory() && existingDirs.contains(zipName))
        {
            //we're ok
            return;
        }

        Difference d;
        boolean isDir = zipEntry.isDirectory();
        String [] paths;
        // Climb toward the archive root by replacing the name with paths[0] and treating it as a
        // directory, until paths[0] is empty or already a directory on the other side. This way a
        // missing directory tree is reported once, at its highest missing ancestor, rather than
        // once per contained entry.
        while(true)
        {
            paths = StringUtil.split(zipName, '/');
            if((paths[0].length() == 0)
               || existingDirs.contains(paths[0]))
            {
                //handle this one and exit
                break;
            }
            else
            {
                zipName = paths[0];
                isDir = true;
            }
        }
        // difference type: 1 for a directory, 0 for a file
        if(source)
        {
            d = new Difference(isDir ? Difference.DIFF_DIR_MISSING : Difference.DIFF_FILE_MISSING,
                               paths[1], null);
        }
        else
        {
            d = new Difference(isDir ? Difference.DIFF_DIR_MISSING : Difference.DIFF_FILE_MISSING,
                               null, paths[1]);
        }
        // An empty paths[0] means the entry sits at the archive root, so the difference is
        // reported against mPath itself.
        mState.getReporter().reportDifference((paths[0].length() > 0 ?
                                               mPath.extend(paths[0]) : mPath), d);
    }

    private void apply()
    {
        // With ignore-case set, names are upcased before matching, so entries differing only in
        // case are paired.
        Compare.compareUnordered
            (mSrc.getNames(mState.getIgnoreCase()),
             mDst.getNames(mState.getIgnoreCase()),
             this);
    }

    /**
     * Difference source and destination zip files and reports any
     * changes (if the source and destination differs) to the difference
     * reporter.
     * <p>
     * @param  in_srcFile  source zip file
     * @param  in_dstFile  destination zip file
     * @param  in_path     path to relate differences to
     * @param  in_state    The current state of differencing of a path containing
     *                     potentially several applications
     * @throws IOException if an error occurred during creation of temporary
     *                     files.
     * @throws ZipException if an error occured during opening of
     *                     in_src or in_dst.
     *
     */
    static void apply(File in_srcFile, File in_dstFile,
                      DifferencePath in_path, DifferenceState in_state)
        throws IOException, ZipException
    {
        // Each zip and temp file is registered right after it is created, so the finally block
        // releases whatever was opened even when a later open throws.
        Closer c = new Closer();
        try
        {
            ZipFile srcZipFile = new ZipFile(in_srcFile);
            c.register(new ZipFileWrapper(srcZipFile));
            TempFile srcTemp   = new TempFile();
            c.register(srcTemp);
            ZipFile dstZipFile = new ZipFile(in_dstFile);
            c.register(new ZipFileWrapper(dstZipFile));
            TempFile dstTemp   = new TempFile();
            c.register(dstTemp);
            ZipDifferencer zipDiff =
                new ZipDifferencer(new ZipInfo(srcZipFile,
                                               srcTemp.getFile()),
                                   new ZipInfo(dstZipFile,
                                               dstTemp.getFile()),
                                   in_path, in_state);
            zipDiff.apply();
        }
        finally
        {
            c.closeAll();
        }
    }


    /**
     * One side of the comparison: the archive, its entries keyed by normalized name, its directory
     * set, and a single temp file reused for every extraction.
     */
    private static class ZipInfo
    {
        private ZipFile mZip;
        private Hashtable mMap = new Hashtable();
        private HashSet mExistingDirs;
        private File mTemp;

        ZipInfo(ZipFile in_zip, File in_tempFile)
        {
            mZip = in_zip;
            mTemp = in_tempFile;
            Enumeration e = in_zip.entries();
            while(e.hasMoreElements())
            {
                ZipEntry entry = (ZipEntry)e.nextElement();
                // Names are normalized to '/' separators with the trailing slash removed, so
                // "dir/" and "dir" share one key. If two entries normalize to the same name, the
                // later one replaces the earlier in the map.
                String name = Util.convertToNetworkFileSeparators(entry.getName());
                name = Util.trimTrailingSlash(name);
                mMap.put(name, entry);
            }
            mExistingDirs = (HashSet)CollectionUtil.mapClass
                (ZipUtil.getDirectories(in_zip), HashSet.class);
        }

        ZipFile getZip()
        {
            return mZip;
        }

        Hashtable getMap()
        {
            return mMap;
        }

        CaseString[] getNames(boolean upcase)
        {
            return CaseString.toCaseArray
                ((String[])CollectionUtil.mapClass(mMap.keySet(), String[].class), upcase);
        }

        HashSet getExistingDirs()
        {
            return mExistingDirs;
        }

        File getTemp()
        {
            return mTemp;
        }

        void extract(String in_name) throws FileNotFoundException, IOException
        {
            ZipUtil.extract(getZip(), (ZipEntry)getMap().get(in_name),
                            getTemp());
        }
    }
}
