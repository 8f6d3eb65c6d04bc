package com.ellebex.util;

import com.ellebex.rolloutexpress.node.bootstrap.BootStrap;
import com.ellebex.rolloutexpress.node.bootstrap.VersionComparator;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Utility to create ClassLoader.  This loader will search a directory for
 * jar files upon construction.  Additionally it will:
 *  - look in each subdirectory of the upgrade directory named as a version
 *    - add all jars in that directory
 */
public class ClassLoaderFactory
{
    private static final String JAR_SUFFIX = ".jar";
    
    public static final String UPGRADE_DIR_NAME = "upgrade";

    /**
     * Creates a URLClassLoader with the specified parent classloader that
     * contains all the jars found in the libDir and the upgrade subdirectories
     * which represent a "supersedes" relationship.
     * 
     * @param libDir
     * @param parent
     * @return ClassLoader
     */
    public static ClassLoader createLoader(File libDir, ClassLoader parent)
        throws MalformedURLException
    {
        // getJarPaths returns Hashtable values in no defined order, which is why they are sorted
        // before becoming URLs.
        File[] jarFiles = getJarPaths(libDir);
        
        //order the jars by filename
        Arrays.sort(jarFiles, BootStrap.NameComparator.INSTANCE);
        
        // The URL order becomes the loader's search order. sb is built only for the debug message.
        URL[] urls = new URL[jarFiles.length];
        StringBuffer sb = new StringBuffer(); 
        for (int i=0; i < urls.length; i++)
        {
            urls[i] = jarFiles[i].toURL();
            if (i != 0)
                sb.append(File.pathSeparator);
            sb.append(jarFiles[i].getAbsolutePath());
        }
        
        if (Logger.isDebugEnabled(ClassLoaderFactory.class))
            Logger.debug("Jars loaded from " + libDir.getName() + " : " + sb.toString(), ClassLoaderFactory.class);
        
        // URLClassLoader asks the parent first, so classes the parent can load are not taken from
        // these jars.
        return new URLClassLoader(urls, parent);
    }
    
    private static File[] getJarPaths(File libDir)
    {
        // The table is keyed by jar file name, so a later put with the same name replaces the
        // earlier file. Main lib jars go in first and upgrade jars after, which lets an upgrade
        // jar supersede a same-named one.
        Hashtable jarTable = new Hashtable();
        
        //get the jars in the main libDir
        putJarsInHash(libDir, jarTable);
        
        //find the upgrade jars and put them in next, so they replace jars of the same name
        File upgradeDir = new File(libDir, UPGRADE_DIR_NAME);
        if (upgradeDir.exists() == true)
            findUpgradeJars(upgradeDir, jarTable);
        else if (Logger.isDebugEnabled(ClassLoaderFactory.class))
            Logger.debug("Common upgrade dir does not exist:" + upgradeDir.getAbsolutePath()
                    , ClassLoaderFactory.class);
        
        return (File[])jarTable.values().toArray(new File[jarTable.size()]);
    }
    
    private static void findUpgradeJars(File upgradeDir, Hashtable jarTable)
    {
        //only the subdirectories whose names are versions
        File[] upgrades = upgradeDir.listFiles(UpgradeDirFilter.INSTANCE);
        // listFiles returns null when the path is not a readable directory, for example when
        // "upgrade" exists as a plain file.
        if (upgrades == null)
        {
            if (Logger.isErrorEnabled(ClassLoaderFactory.class))
                Logger.error("Error listing files in the upgrade dir:" + upgradeDir.getAbsolutePath(), ClassLoaderFactory.class);
            return;
        }
        // Directories are applied in VersionComparator order. For a jar name present in several
        // upgrade directories, the one applied last wins.
        Arrays.sort(upgrades, VersionComparator.INSTANCE);
        for (int i=0; i < upgrades.length; i++)
            putJarsInHash(upgrades[i], jarTable);
    }
    
    private static void putJarsInHash(File libDir, Hashtable jarTable)
    {
        File[] jars = libDir.listFiles(JarFilter.INSTANCE);
        // A missing or unreadable directory contributes no jars and is not reported.
        if (jars != null)
        {
            for (int i=0; i < jars.length; i++)
                jarTable.put(jars[i].getName(), jars[i].getAbsoluteFile());
        }
    }
    
    public static class UpgradeDirFilter implements FileFilter
    {
        public static final UpgradeDirFilter INSTANCE = new UpgradeDirFilter();
        private UpgradeDirFilter()
        {
        }
        public boolean accept(File pathname)
        {
            if (pathname.isDirectory() == false)
                return false;
            
            return isVersion(pathname.getName());
        }
        
        /**
         * This accepts names made only of digits and dots, such as 1.2.3. A name like 1..2 also
         * passes, while 1.2-beta does not.
         */
        private boolean isVersion(String inName)
        {
            for (int i=0; i < inName.length(); i++)
            {
                char c = inName.charAt(i);
                if (Character.isDigit(c) == false && c != '.')
                    return false;
            }
            
            return true;
        }
    }
    
    private static class JarFilter implements FileFilter
    {
        public static final JarFilter INSTANCE = new JarFilter();
        public boolean accept(File pathname)
        {
            // The suffix test is case-sensitive, so a file ending in .JAR is skipped.
            return pathname.isFile() && pathname.getName().endsWith(JAR_SUFFIX);
        }
    }


}
