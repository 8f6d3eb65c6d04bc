package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.node.bootstrap.VersionComparator;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class searches a directory for upgrade files and
 * returns the list of upgrade jar scripts required to upgrade a
 * node to a given version. It builds the list in version order (smallest->largest)
 *
 */
public class UpgradeJarFinder
{

    /**
     * Protected, so instances come from subclasses or this package; the directory is used both for
     * the direct jar lookup and for the listing.
     */
    protected UpgradeJarFinder(File inUpgradeJarDir)
    {
        mUpgradeJarDir = inUpgradeJarDir;
    }

    /**
     * Go through all the availble jar files and return a list
     * of jar files that are required to upgrade a node from 
     * a given version to the given upgrade version.
     * The list is constructed so that it will contain smaller upgrade versions
     * before larger upgrade versions.
     *
     * @param inCurrentVersion the verison of the software on the node
     * @param inUpgradeToVersion the version to which the node has to upgraded 
     *
     * @return an array of file system representation of the upgrade jar files
     *
     * @throws IOException
     */
    public UpgradeFileData[] findUpgradePath(String inCurrentVersion, String inUpgradeToVersion) throws IOException {

        // The target may be replaced here, and both the direct file name and the route search use
        // the returned value, so this must run first.
        inUpgradeToVersion =
            UpgradeEnvironmentDependencies.checkIfWeNeedToUpgradeAPI(inCurrentVersion, inUpgradeToVersion);
        
        // Builds the single-step jar name; for example, current "1.2" and target "1.4" give
        // "upgrade_1.2_1.4.jar".
        StringBuffer name = new StringBuffer(UPGRADE_FILE_PREFIX);
        name.append(inCurrentVersion);
        name.append('_');
        name.append(inUpgradeToVersion);
        name.append(".jar");

        File f = new File(mUpgradeJarDir, name.toString());
        
        // A direct jar is returned on its own without calling acceptsVersion; only when it is
        // absent is a chain of jars searched for.
        if (!exists(f)) {
            return searchUpgradeJar(inCurrentVersion, inUpgradeToVersion);
        } else {
            return new UpgradeFileData[] { new UpgradeFileData(inCurrentVersion, inUpgradeToVersion, f) };
        }
    }

    private UpgradeFileData[] searchUpgradeJar(String inCurrentVersion, String inUpgradeToVersion)
        throws IOException
    {
        // The table is built once per instance, so jars added to the directory later are not seen.
        HashMap sourceVersionTable = getSourceVersionTable();

        if (sourceVersionTable.isEmpty()) {
            // Returns null rather than an empty array, both here and when no route exists; callers
            // must check for null.
            return null;
        }

        Stack upgradeRoute = new Stack();
        if (findUpgradeRoute(upgradeRoute,
                             inCurrentVersion,
                             inUpgradeToVersion,
                             sourceVersionTable)) {
            // Stack.toArray runs from bottom to top, so the first step comes first and versions
            // ascend.
            return (UpgradeFileData[])upgradeRoute.toArray(new UpgradeFileData[upgradeRoute.size()]);
        } else {
            return null;
        }
        
    }

    /**
     * Discards the last number in the inVersion ie 1.2.3.4 will become 1.2.3 and
     * 1.2 will become 1
     */
    public static String stripLastVersionNumber(String inVersion) {
        if (null == inVersion) {
            return null;
        }

        // The greedy group keeps everything before the last ".digits"; "1.2" gives "1", while "1"
        // or "1.2a" do not match and give null.
        Pattern numberStrip = Pattern.compile("([\\d\\.]+)\\.\\d+");
        Matcher m = numberStrip.matcher(inVersion);

        if (m.matches()) {
            return m.group(1);
        } else {
            return null;
        }
    }
    
    /**
     * Depth-first search with backtracking. On true, upgradeRoute holds the full path; on false,
     * the stack is left as it was on entry.
     */
    private boolean findUpgradeRoute(Stack upgradeRoute,
                                     String currentVersion,
                                     String upgradeToVersion,
                                     HashMap sourceVersionTable)
        throws IOException {
        List applicableUpgrades = new ArrayList();

        // Gathers jars for the exact version, then for each shorter prefix; "1.2.3" looks up
        // "1.2.3", "1.2" and "1". Exact matches are tried first.
        for (String sVersion = currentVersion; sVersion != null; sVersion = stripLastVersionNumber(sVersion)) {
            List tmpList = (List) sourceVersionTable.get(sVersion);
            if (null != tmpList) {
                applicableUpgrades.addAll(tmpList);
            }
        }

        if (applicableUpgrades.isEmpty()) {
            return false;
        }

        ListIterator iter = applicableUpgrades.listIterator();

        while (iter.hasNext()) {
            UpgradeFileData upgradeFile = (UpgradeFileData) iter.next();
            // A cmp of zero or more means the jar's target does not pass the goal; jars that
            // overshoot are skipped.
            int cmp = VersionComparator.INSTANCE.compareVersion(upgradeToVersion,
                                                                 upgradeFile.getTargetVerString());
            if ((cmp >= 0) && acceptsVersion(upgradeFile, currentVersion)) {
                upgradeRoute.push(upgradeFile);
                // The jar lands exactly on the goal, so the route is complete.
                if (cmp == 0) {
                    return true;
                } else {
                    // Continue from this jar's target. Lists are sorted by descending target, so
                    // larger jumps are tried before smaller ones.
                    if (findUpgradeRoute(upgradeRoute,
                                         upgradeFile.getTargetVerString(),
                                         upgradeToVersion, sourceVersionTable)) {
                        return true;
                    } else {
                        // This jar leads nowhere, so it is removed and the next candidate is
                        // tried.
                        upgradeRoute.pop();
                    }
                }
            }
        }
        
        return false;
    }

    /**
     * Lazily built cache; not synchronized.
     */
    private HashMap getSourceVersionTable() {
        if (null == mSourceVersionTable) {
            mSourceVersionTable = initSourceVersionTable();
        }

        return mSourceVersionTable;
    }
    
    /**
     * Maps each source version string to a LinkedList of UpgradeFileData, sorted by descending
     * target version.
     */
    private HashMap initSourceVersionTable()
    {
        //each entry in here is a source version string and a list of
        //upgrade files that start with the given version string
        HashMap sourceVersionTable = new HashMap();
 
        // The listing is null if the directory cannot be read, which leaves the table empty.
        File[] entries = listFiles(mUpgradeJarDir, new java.io.FileFilter() {
            //is this file an upgrade entry
            public boolean accept(File f) {
                return (isFile(f) &&
                        f.getName().startsWith(UPGRADE_FILE_PREFIX) &&
                        f.getName().endsWith(".jar"));
            }
        });

        if (null != entries) {
            for (int i = 0; i < entries.length; i++) {
                // Files whose names do not parse are silently skipped.
                UpgradeFileData fileData = parseUpgradeFileData(entries[i]);

                if (null != fileData) {
                    LinkedList fileList = (LinkedList)
                        sourceVersionTable.get(fileData.getSourceVersion());
                    
                    if (null == fileList) {
                        fileList = new LinkedList();
                        sourceVersionTable.put(fileData.getSourceVersion(),
                                               fileList);
                    }

                    fileList.add(fileData);
                }
            }

            //now sort the lists so that the largest versions are first
            Iterator iter = sourceVersionTable.values().iterator();
            while (iter.hasNext()) {
                LinkedList item = (LinkedList) iter.next();
                // Puts the largest target first so findUpgradeRoute prefers the biggest jumps.
                Collections.sort(item, InverseVersionComparator.INSTANCE);
            }
        }

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Initialized version table:" +
                         sourceVersionTable,
                         this);
        }
        
        return sourceVersionTable;
    }    

    /**
     * Expects "upgrade_<source>_<target>.jar"; for example, "upgrade_1.2_1.4.jar" gives source
     * "1.2" and target "1.4". Returns null for any other shape.
     */
    private UpgradeFileData parseUpgradeFileData(File inUpgradeJar)
    {
        String fName = inUpgradeJar.getName();

        if (!fName.startsWith(UPGRADE_FILE_PREFIX)) {
            return null;
        }

        // Because the prefix ends in '_', this finds the underscore just before the source
        // version.
        int startIndex = fName.indexOf('_');

        if (startIndex < 0) {
            return null;
        }

        startIndex++;

        int endIndex = fName.indexOf('_', startIndex);

        if (endIndex < 0) {
            return null;
        }

        //extract and validate the version
        String sVer = fName.substring(startIndex, endIndex);
        // The length check is needed because isVersion accepts an empty string.
        if ((sVer.trim().length() >= 1) && isVersion(sVer)){
            //must be a valid upgrade jar
            startIndex = endIndex + 1;
            endIndex = fName.indexOf(".jar", startIndex);
            String tVer = fName.substring(startIndex, endIndex);

            if ((tVer.trim().length() >= 1) && isVersion(tVer)) {
                return new UpgradeFileData(sVer, tVer, inUpgradeJar);
            }
        }
        
        return null;
    }

    /**
     * Only digits and dots are allowed; an empty string returns true.
     */
    private static boolean isVersion(String inName) {
        for (int i = 0; i < inName.length(); i++) {
            char c = inName.charAt(i);
            if (!(Character.isDigit(c) || (c == '.'))) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Compares the target version of two upgrade file data objects
     * so that larger versions are sorted first
     */
    static class InverseVersionComparator
        implements Comparator {

        /**
         * Only target versions are compared; the source versions are ignored.
         */
        public int compare(Object o1, Object o2) {
            return VersionComparator.INVERSE_INSTANCE.compareVersion
                (((UpgradeFileData)o1).getTargetVerString(),
                 ((UpgradeFileData)o2).getTargetVerString());
        }

        public static InverseVersionComparator INSTANCE = new InverseVersionComparator();
    }

    //
    // Overridable file system access hooks
    //
    
    protected boolean exists(File inFile) {
        return inFile.exists();
    }
    
    protected File[] listFiles(File inDir,
                               FileFilter inFileFilter) {
        return inDir.listFiles(inFileFilter);
    }

    protected boolean acceptsVersion(UpgradeFileData inUpgradeFile,
                                  String inVersion)
        throws IOException {

        return inUpgradeFile.acceptsSourceVersion(inVersion);
    }

    protected boolean isFile(File inFile) {
        return inFile.isFile();
    }
    
    
    public static final String UPGRADE_FILE_PREFIX = "upgrade_";
    private HashMap mSourceVersionTable = null;
    private File mUpgradeJarDir;


}
