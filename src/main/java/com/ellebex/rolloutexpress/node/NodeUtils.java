package com.ellebex.rolloutexpress.node;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.executor.task.ExecNativeStepDescriptor;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.node.admin.LogFileSnapshot;
import com.ellebex.rolloutexpress.node.admin.NodeServiceException;
import com.ellebex.util.platform.common.Platform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;

/**
 * Collection of common NodeSubsystem related utility routines.
 */
public class NodeUtils {
    
    /** Temporary directory within the upgrade work directory used
     * for jar based upgrades. */
    private static final String UPGRADE_JAR_TMP_DIR = "updTmp";

    /** Path to the JRE dir within an update jar file. */
    public static final String UPGRADE_JAR_JRE_SUB_PATH = "jre/";

    /**
     * OS-level names go with getNativeSubDir. The Solaris sparc and x86 names are
     * architecture-level and come only from getNativeArchSubDir.
     */
    public static final String NATIVE_SUBDIR_SOLARIS = "solaris";
    public static final String NATIVE_SUBDIR_SOLARIS_SPARC = "solarissparc";
    public static final String NATIVE_SUBDIR_SOLARIS_X86 = "solarisx86";
    public static final String NATIVE_SUBDIR_LINUX = "linux";
    public static final String NATIVE_SUBDIR_AIX = "aix";
    public static final String NATIVE_SUBDIR_HPUX = "hpux";
    public static final String NATIVE_SUBDIR_WIN = "win32";
    
    /** Path to the jvm/ dir within an application home. */
    public static final String APP_JVM_SUB_PATH = "jvm";
    
    /**
     * Initializes the directory used to perform an upgrade. Any files
     * already in the directory are deleted.
     * @param inApp Application instance used to get the application
     *        data directory
     * @return the working directory for the upgrade
     * @throws ConfigurationException if the upgrade directory cannot
     *         be created for some reason
     */
    static File initializeUpgradeDir(Application inApp) throws ConfigurationException
    {
        // Resolves to <dataDir>/upgrade/work.
        File workDir = NodeUtils.getUpgradeWorkDir(inApp.getDataDirAbsPath());

        // A plain file at this path is rejected, not replaced, so the same error covers both a bad
        // path and a failed create.
        if (workDir.exists()) {
            // Check that the upgrade directory is, in fact, a directory
            if (!workDir.isDirectory()) {
                throw new ConfigurationException(
                    new ROXMessage("node.upgrade.ERR_UPGRADE_DIR",
                                   workDir.getAbsolutePath()));
            }
        } else {
            // mkdirs also creates the missing "upgrade" parent. False means the directory could
            // not be made.
            if (!workDir.mkdirs()) {
                throw new ConfigurationException(
                    new ROXMessage("node.upgrade.ERR_UPGRADE_DIR",
                                   workDir.getAbsolutePath()));
            }
        }

        // Runs whether or not the directory already existed, so leftovers from an earlier upgrade
        // never reach the next one. The directory itself is kept.
        deleteAllFiles(workDir);
        return workDir;
    }

    /**
     * Get the directory used to perform an upgrade for an application
     * with a given data directory path
     * @param inDataDir the applications data directory path
     * @return File object corresponding to the upgrade work directory
     */
    public static File getUpgradeWorkDir(String inDataDir)
    {
        // For example "/opt/app/data" gives /opt/app/data/upgrade/work. It shares the "upgrade"
        // parent with the backup directory.
        return new File(new File(inDataDir, "upgrade"),
                      "work");
    }
    
    /**
     * Get the base directory for upgrade backups for an application
     * with a given data directory path
     * @param inDataDir the applications data directory path
     * @return File object corresponding to the upgrade backup base directory
     */
    public static File getUpgradeBackupBaseDir(String inDataDir)
    {
        return new File(new File(inDataDir, "upgrade"),
                        "backup");
    }

    /**
     * Return the tmp directory for Jar upgrade of JVM / framework.
     * 
     * @param inUpgradeWorkDir  Application's upgrade work dir.
     * @return Temp directory for Jar download to support JVM / framework bundles.
     */
    public static File getUpgradeJarTmpDir(File inUpgradeWorkDir)
    {
        return new File(inUpgradeWorkDir, UPGRADE_JAR_TMP_DIR);
    }
    
    /**
     * Utility to figure out JVM directory in application home for 
     * bundling of updates of JVM *and* support libs from upgrade jar
     * files.
     * 
     * @param inAppHomeDir  Application's Home Directory.
     * @return Return JVM level dir.
     */
    public static File getJVMUpgradeBaseDir(File inAppHomeDir) {
        return new File(inAppHomeDir, APP_JVM_SUB_PATH);
    }
    
    /**
     * Utility routine to delete all files in the specified directory
     * @param inDir the directory to delete files
     */
    public static void deleteAllFiles(File inDir)
    {
        // listFiles returns null for a non-directory or on an I/O error. In that case nothing is
        // deleted and no error is reported.
        File deleteFile[] = inDir.listFiles();
        if (deleteFile != null)
        {
            for (int j = 0; j < deleteFile.length; j++)
            {
                // Subdirectories are emptied first because File.delete does not remove a non-empty
                // directory. Failed deletes are ignored, so some files may remain.
                if (deleteFile[j].isDirectory())
                    deleteAllFiles(deleteFile[j]);
                deleteFile[j].delete();
            }
        }
    }
    
    /**
     * Converts an array of properties to an InputStream. This can be
     * used to create an in-memory version of a file based on Java
     * properties.
     * @param inProperties Properties object to convert to a stream
     * @return InputStream useful for reading in from an in-memory
     *         stream
     * @throws IOException if an IO problem occurs during the
     *         conversion process
     */
    public static InputStream propertiesToStream(Properties inProperties)
        throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // store writes ISO 8859-1 with escapes plus comment and date header lines. load skips
        // those lines, so a round trip keeps only the entries.
        inProperties.store(baos, "");
        baos.close();
        
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * Returns a Properties object from a provided stream
     * @param inStream the InputStream to convert to a Properties object
     * @return the new Properties object
     * @throws IOException if a problem occurs reading the stream
     */
    public static Properties streamToProperties(InputStream inStream)
        throws IOException
    {
        Properties newProperties = new Properties();
        
        // The stream is not closed here; the caller keeps ownership of it.
        newProperties.load(inStream);
        
        return newProperties;
    }
    
    /**
     * True only for the two Solaris architecture names. "solaris", "linux" and any unknown name
     * return false.
     */
    public static boolean isArchSubDir(String platform) {
        return archSubDirs.contains(platform);
    }
    
    private static final HashSet archSubDirs = new HashSet();
    static {
        archSubDirs.add(NATIVE_SUBDIR_SOLARIS_SPARC);
        archSubDirs.add(NATIVE_SUBDIR_SOLARIS_X86);
    }
    
    /**
     * Returns the correct native subdirectory name for the specified
     * OS and Architecture.
     * 
     * @param platformName  OS/architecture pair as described in {@link Platform}.
     * @return the subdirectory name, or null for an unknown platform.
     */
    public static String getNativeSubDir(String platformName) {
        
        // Built from the name alone, with the other Platform fields empty.
        Platform platform = getPlatform(platformName);
        
        // Solaris is matched by OS only, so sparc and x86 both map to "solaris".
        if( platform.isSolaris() ) {
            return NATIVE_SUBDIR_SOLARIS;
        } else if( platform.isLinux() ) {
            return NATIVE_SUBDIR_LINUX;
        } else if( platform.isAix() ) {
            return NATIVE_SUBDIR_AIX;
        } else if( platform.isHpux() ) {
            return NATIVE_SUBDIR_HPUX;
        } else if( platform.isWin32() ) {
            return NATIVE_SUBDIR_WIN;
        } else {
            return null;
        }
    }
    /**
     * Returns the correct native subdirectory name for the specified
     * OS and Architecture.
     * 
     * @param platform platform data.
     * @return the subdirectory name, or null for an unknown platform.
     */
    public static String getNativeArchSubDir(Platform platform) {
        if( platform.isSolarisSparc() ) {
            return NATIVE_SUBDIR_SOLARIS_SPARC;
        } else if( platform.isSolarisX86() ) {
            return NATIVE_SUBDIR_SOLARIS_X86;
        } else if( platform.isLinux32() ) {
            return NATIVE_SUBDIR_LINUX;
        } else if( platform.isAix() ) {
            return NATIVE_SUBDIR_AIX;
        } else if( platform.isHpux() ) {
            return NATIVE_SUBDIR_HPUX;
        } else if( platform.isWin32() ) {
            return NATIVE_SUBDIR_WIN;
        } else {
            return null;
        }
    }
    
    /**
     * Creates a Platform object
     * 
     * @param inPlatformName the platform name
     * @return the new object
     */
    public static Platform getPlatform(String inPlatformName)
    {
        return new Platform(inPlatformName, "", "");
    }
    
    /**
     * @return the local platform name
     */
    public static String getLocalPlatformName()
    {
        return Platform.LOCAL.getName();
    }
    
    /**
     * @return the subdir in packager where platform deps live
     */
    public static String getNativeSubDir()
    {
        return getNativeSubDir(Platform.LOCAL.getName());
    }

    /**
     * @return the arch subdir in packager where platform deps live
     */
    public static String getNativeArchSubDir()
    {
        return getNativeArchSubDir(Platform.LOCAL);
    }

    public static LogFileSnapshot getLogFileSnapshot(int inLastNBytes, File inLogFile)
        throws NodeServiceException {
        LogFileSnapshot log = null;
        try {
            // File.length is 0 for a missing file, so a missing log gives an empty snapshot with
            // offset 0 rather than an error.
            long totalSize = inLogFile.length();
            long offset;
            int size;
            // Example: a 10000-byte log with inLastNBytes 4096 gives offset 5904 and size 4096. A
            // 1000-byte log gives offset 0 and size 1000. The int cast is exact here because
            // totalSize is no larger than an int.
            if (totalSize > inLastNBytes) {
                offset = totalSize - inLastNBytes;
                size = inLastNBytes;
            }
            else {
                offset = 0;
                size = (int) totalSize;
            }
            String content = ExecNativeStepDescriptor.grabBytesFromFile(inLogFile, offset, size);
            // Total size and offset let the reader place the content within the whole log.
            log = new LogFileSnapshot(content, totalSize, offset);
        } catch (IOException e) {
            throw(new NodeServiceException(new ROXMessage("node.admin.ERROR_FETCH_LOG_SNAPSHOT"), e));
        }
        return log;
    }
    
    /**
     * The constructor is private since NodeUtils is a utility class
     */
    private NodeUtils()
    {
    }
}
