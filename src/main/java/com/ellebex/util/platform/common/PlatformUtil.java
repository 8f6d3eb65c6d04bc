package com.ellebex.util.platform.common;

import com.ellebex.util.logger.Logger;

import java.io.File;

/**
 * This class contains utility methods used for getting
 * information related to the underlying operating system.
 *
 */
public final class PlatformUtil {

    /** Name of the local operating system */
    public static final String OS_NAME = Platform.LOCAL.getName();

    /**
     * Read once when the class is loaded. isCygwin() asks Platform.LOCAL on every call instead.
     */
    public static final boolean CYGWIN= Platform.LOCAL.getCygwin();


    /** The underlying directory of the platform-specific shared object
        libraries. */
    private static final String LIBRARY_DIR =
        System.getProperty("rox_home_dir") +
        File.separator + ".." +
        File.separator + "common" +
        File.separator + "lib";


    /** The name of the sub-direcotory of the native library directory
        for Windows libraries */
    public static final String SUB_DIR_WINDOWS = "win32";


    /** The underlying directory of the Windows shared
        object libraries */
    private static final String LIBRARY_DIR_WINDOWS =
        LIBRARY_DIR + File.separator + SUB_DIR_WINDOWS;


    /** The library name prefix for Windows */
    private static final String LIBRARY_PREFIX_WINDOWS =
        LIBRARY_DIR_WINDOWS + File.separator;


    /** The shared object library name suffix for Windows */
    private static final String LIBRARY_SUFFIX_WINDOWS =
        ".dll";


    /** The name of the sub-direcotory of the native library directory
        for Windows/Cywgin libraries */
    private static final String SUB_DIR_CYGWIN = "cygwin";


    /** The underlying directory of the Windows/Cygwin shared
        object libraries */
    private static final String LIBRARY_DIR_CYGWIN =
        LIBRARY_DIR + File.separator + SUB_DIR_CYGWIN;


    /** The library name prefix for Windows/Cygwin */
    private static final String LIBRARY_PREFIX_CYGWIN =
        LIBRARY_DIR_CYGWIN + File.separator;


    /** The shared object library name suffix for Windows/Cygwin */
    private static final String LIBRARY_SUFFIX_CYGWIN =
        ".dll";


    /** The name of the sub-direcotory of the native library directory
        for Linux libraries */
    private static final String SUB_DIR_LINUX = "linux";


    /** The underlying directory of the linux shared
        object libraries */
    private static final String LIBRARY_DIR_LINUX =
        LIBRARY_DIR + File.separator + SUB_DIR_LINUX;


    /** The library name prefix for linux */
    private static final String LIBRARY_PREFIX_LINUX =
        LIBRARY_DIR_LINUX + File.separator + "lib";


    /** The shared object library name suffix for linux */
    private static final String LIBRARY_SUFFIX_LINUX =
        ".so";


    /** The name of the sub-direcotory of the native library directory
        for solaris libraries */
    private static final String SUB_DIR_SOLARIS = "solaris";


    /** The underlying directory of the solaris shared
        object libraries */
    private static final String LIBRARY_DIR_SOLARIS =
        LIBRARY_DIR + File.separator + SUB_DIR_SOLARIS;


    /** The library name prefix for solaris */
    private static final String LIBRARY_PREFIX_SOLARIS =
        LIBRARY_DIR_SOLARIS + File.separator + "lib";


    /** The shared object library name suffix for solaris */
    private static final String LIBRARY_SUFFIX_SOLARIS =
        ".so";


    /** The name of the sub-direcotory of the native library directory
        for AIX libraries */
    private static final String SUB_DIR_AIX = "aix";


    /** The underlying directory of the AIX shared
        object libraries */
    private static final String LIBRARY_DIR_AIX =
        LIBRARY_DIR + File.separator + SUB_DIR_AIX;


    /** The library name prefix for AIX */
    private static final String LIBRARY_PREFIX_AIX =
        LIBRARY_DIR_AIX + File.separator + "lib";


    /** The shared object library name suffix for AIX */
    private static final String LIBRARY_SUFFIX_AIX =
        ".so";


    /** The name of the sub-direcotory of the native library directory
        for HPUX libraries */
    private static final String SUB_DIR_HPUX = "hpux";


    /** The underlying directory of the HPUX shared
        object libraries */
    private static final String LIBRARY_DIR_HPUX =
        LIBRARY_DIR + File.separator + SUB_DIR_HPUX;


    /** The library name prefix for HPUX */
    private static final String LIBRARY_PREFIX_HPUX =
        LIBRARY_DIR_HPUX + File.separator + "lib";


    /** The shared object library name suffix for HPUX */
    private static final String LIBRARY_SUFFIX_HPUX =
        ".sl";


    /** Singleton path processor **/
    private static PathProcessor sPathProcessor;

    /** Can't create one of these */
    private PlatformUtil() {}


    /**
     * Returns the platform subfolder to where the native
     * code files are located on the machine.
     * @return The sub folder to where the native code files
     * are located on the machine.
     */
    public static String getNativeSubDir()
    {
        // Cygwin is tested before Win32 so that a host reporting both gets the cygwin directory.
        // The same Solaris, Linux, AIX, HPUX, Cygwin, Win32 order is repeated in every lookup
        // below and should stay the same in all of them, or one library path could mix one
        // platform's directory with another's prefix or suffix.
        if (isSolaris()) {
            return SUB_DIR_SOLARIS;
        } else if (isLinux()) {
            return SUB_DIR_LINUX;
        } else if (isAix()) {
            return SUB_DIR_AIX;
        } else if (isHpux()) {
            return SUB_DIR_HPUX;
        } else if (isCygwin()) {
            return SUB_DIR_CYGWIN;
        } else if (isWin32()) {
            return SUB_DIR_WINDOWS;
        } else {
            // An unrecognised platform gets "." rather than null, so a PathProcessor always
            // receives a non-null sub directory.
            return ".";
        }
    }


    /**
     * Returns the platform-specific library path for the specified
     * library name.
     * @param libraryName The library name.
     * @return The platform-specific path for the specified library.
     */
    public static String getLibraryPath(String libraryName)
    {
        // Builds prefix, name and suffix for the detected platform, then lets a registered
        // PathProcessor rewrite the result.
        StringBuffer buf = new StringBuffer();

        // The prefixes are built once at class load from the rox_home_dir system property.
        // Changing that property later has no effect here, and if it is unset the path starts with
        // the literal text "null".
        if (isSolaris()) {
            buf.append(LIBRARY_PREFIX_SOLARIS);
        } else if (isLinux()) {
            buf.append(LIBRARY_PREFIX_LINUX);
        } else if (isAix()) {
            buf.append(LIBRARY_PREFIX_AIX);
        } else if (isHpux()) {
            buf.append(LIBRARY_PREFIX_HPUX);
        } else if (isCygwin()) {
            buf.append(LIBRARY_PREFIX_CYGWIN);
        } else if (isWin32()) {
            buf.append(LIBRARY_PREFIX_WINDOWS);
        }

        // The name is appended as given, so it must carry no prefix or extension of its own. With
        // rox_home_dir "/opt/r/bin" on Linux, "foo" becomes
        // "/opt/r/bin/../common/lib/linux/libfoo.so", and on Windows it becomes
        // "...\win32\foo.dll" with no "lib".
        buf.append(libraryName);

        String suffix = getLibrarySuffix();
        // The suffix is null only on an unrecognised platform. In that case no prefix was appended
        // either, and the bare name is resolved against the working directory.
        if (suffix != null) {
            buf.append(suffix);
        }

        // getAbsolutePath leaves the "..", so the path keeps the "bin/../common" form. It does
        // make the result absolute, which System.load requires.
        String libPath = new File(buf.toString()).getAbsolutePath();

        // With no processor registered, the computed path is returned unchanged.
        if ( sPathProcessor == null )
        {
            return libPath;
        } else {
            // The processor gets the absolute path and the platform sub directory, and whatever it
            // returns is used as is. If it returns null or a relative path, loadLibrary cannot
            // load from it.
            return sPathProcessor.getLibraryPath(libPath, getNativeSubDir());
        }

    }


    /**
     * Returns the library path variable identifie for the platform.
     * @return The library path variable identifer for the platform.
     */
    public static String getPlatformLibraryPathIndentifier()
    {
        // HPUX is the only platform here that uses SHLIB_PATH. Win32 returns an empty string while
        // an unknown platform returns null, so callers can tell "no variable" apart from "unknown
        // platform".
        if (isSolaris()) {
            return "LD_LIBRARY_PATH";
        } else if (isLinux()) {
            return "LD_LIBRARY_PATH";
        } else if (isAix()) {
            return "LD_LIBRARY_PATH";
        } else if (isHpux()) {
            return "SHLIB_PATH";
        } else if (isCygwin()) {
            return "LD_LIBRARY_PATH";
        } else if (isWin32()) {
            return "";
        } else {
            return null;
        }
    }


    /**
     * Returns the library prefix for the platform.
     * @return The library prefix for the platform.
     */
    public static String getLibraryPrefix()
    {
        // getLibraryPath does not call this method. The "lib" strings here must match the
        // hard-coded "lib" at the end of the LIBRARY_PREFIX_* constants, or the two will disagree
        // on file names.
        if (isSolaris()) {
            return "lib";
        } else if (isLinux()) {
            return "lib";
        } else if (isAix()) {
            return "lib";
        } else if (isHpux()) {
            return "lib";
        } else if (isCygwin()) {
            return "";
        } else if (isWin32()) {
            return "";
        } else {
            return null;
        }
    }


    /**
     * Returns the library suffix for the platform.
     * @return The library suffix for the platform.
     */
    public static String getLibrarySuffix()
    {
        // Returns null only when no known platform matches. getLibraryPath relies on that to skip
        // the suffix.
        if (isSolaris()) {
            return LIBRARY_SUFFIX_SOLARIS;
        } else if (isLinux()) {
            return LIBRARY_SUFFIX_LINUX;
        } else if (isAix()) {
            return LIBRARY_SUFFIX_AIX;
        } else if (isHpux()) {
            return LIBRARY_SUFFIX_HPUX;
        } else if (isCygwin()) {
            return LIBRARY_SUFFIX_CYGWIN;
        } else if (isWin32()) {
            return LIBRARY_SUFFIX_WINDOWS;
        } else {
            return null;
        }
    }


    /**
     * Loads a shared object library.
     * @param libraryName The shared object library name.
     */
    public static void loadLibrary(String libraryName)
    {
        // The path may come from a registered PathProcessor, so it need not lie under
        // rox_home_dir.
        String libPath = getLibraryPath(libraryName);

        // The isDebugEnabled guard avoids building the message string when debug logging is off.
        if (Logger.isDebugEnabled(PlatformUtil.class)) {
            Logger.debug("Native start: load from '" + libPath + "'", PlatformUtil.class);
        }
        // A failed load is reported through PackageInfo with the library path.
        try {
            // System.load loads from an exact file path. It does not search java.library.path or
            // the platform library path variable.
            System.load(libPath);
        } catch (UnsatisfiedLinkError lerr) {
            // Only UnsatisfiedLinkError is handed over. Other errors from System.load, such as a
            // SecurityException, pass through unchanged.
            PackageInfo.throwLibraryNotFound(libPath, lerr);
        } finally {
            // Runs whether the load succeeds or fails, so every start message has a matching end
            // message.
            if (Logger.isDebugEnabled(PlatformUtil.class)) {
                Logger.debug("Native end: load", PlatformUtil.class);
            }
        }
    }

    // ================================================================
    // PLATFORM SPECIFIC ==============================================
    // ================================================================

    /**
     * Determines whether or not  the OS is
     * win2k.
     * @return <code>true</code> if the OS is
     * win2k; <code>false</code> if not.
     */
    public static boolean isWin2k() {
        return Platform.LOCAL.isWin2k();
    }


    /**
     * Asserts that the OS is win2k.
     */
    public static void assertWin2k() {
        Platform.LOCAL.assertWin2k();
    }

    /**
     * Determines whether or not  the OS is
     * win2k3.
     * @return <code>true</code> if the OS is
     * win2k3; <code>false</code> if not.
     */
    public static boolean isWin2k3() {
        return Platform.LOCAL.isWin2k3();
    }


    /**
     * Asserts that the OS is win2k3.
     */
    public static void assertWin2k3() {
        Platform.LOCAL.assertWin2k3();
    }

    /**
     * Determines whether or not  the OS is
     * WinXP.
     * @return <code>true</code> if the OS is
     * WinXP; <code>false</code> if not.
     */
    public static boolean isWinXP() {
        return Platform.LOCAL.isWinXP();
    }


    /**
     * Asserts that the OS is win_xp.
     */
    public static void assertWinXP() {
        Platform.LOCAL.assertWinXP();
    }

    /**
     * Determines whether or not  the OS is
     * WIN32.
     * @return <code>true</code> if the OS is
     * WIN32; <code>false</code> if not.
     */
    public static boolean isWin32() {
        return Platform.LOCAL.isWin32();
    }


    /**
     * Asserts that the OS is WIN32.
     */
    public static void assertWin32() {
        Platform.LOCAL.assertWin32();
    }

    /**
     * Determines whether or not  the OS is
     * CYGWIN.
     * @return <code>true</code> if the OS is
     * CYGWIN; <code>false</code> if not.
     */
    public static boolean isCygwin() {
        return Platform.LOCAL.isCygwin();
    }


    /**
     * Asserts that the OS is Cygwin.
     */
    public static void assertCygwin() {
        Platform.LOCAL.assertCygwin();
    }

    /**
     * Determines whether or not  the OS is
     * PURE_WIN32 a windows platform but not Cygwin.
     * @return <code>true</code> if the OS is
     * PURE_WIN32; <code>false</code> if not.
     */
    public static boolean isPureWin32() {
        return Platform.LOCAL.isPureWin32();
    }


    /**
     * Asserts that the OS is PURE_WIN32.
     */
    public static void assertPureWin32() {
        Platform.LOCAL.assertPureWin32();
    }

    /**
     * Determines whether or not  the OS is
     * LINUX.
     * @return <code>true</code> if the OS is
     * LINUX; <code>false</code> if not.
     */
    public static boolean isLinux() {
        return Platform.LOCAL.isLinux();
    }


    /**
     * Asserts that the OS is Linux.
     */
    public static void assertLinux() {
        Platform.LOCAL.assertLinux();
    }

    /**
     * Determines whether or not  the OS is
     * Enigma.
     * @return <code>true</code> if the OS is
     * Enigma; <code>false</code> if not.
     */
    public static boolean isLinuxEnigma() {
        return Platform.LOCAL.isLinuxEnigma();
    }


    /**
     * Asserts that the OS is Enigma.
     */
    public static void assertLinuxEnigma() {
        Platform.LOCAL.assertLinuxEnigma();
    }

    /**
     * Determines whether or not  the OS is
     * Valhalla.
     * @return <code>true</code> if the OS is
     * Valhalla; <code>false</code> if not.
     */
    public static boolean isLinuxValhalla() {
        return Platform.LOCAL.isLinuxValhalla();
    }


    /**
     * Asserts that the OS is Valhalla.
     */
    public static void assertLinuxValhalla() {
        Platform.LOCAL.assertLinuxValhalla();
    }


    /**
     * Determines whether or not  the OS is
     * Psyche.
     * @return <code>true</code> if the OS is
     * Psyche; <code>false</code> if not.
     */
    public static boolean isLinuxPsyche() {
        return Platform.LOCAL.isLinuxPsyche();
    }


    /**
     * Asserts that the OS is Psyche.
     */
    public static void assertLinuxPsyche() {
        Platform.LOCAL.assertLinuxPsyche();
    }


    /**
     * Determines whether or not  the OS is
     * Pensacola.
     * @return <code>true</code> if the OS is
     * Pensacola; <code>false</code> if not.
     */
    public static boolean isLinuxPensacola() {
        return Platform.LOCAL.isLinuxPensacola();
    }


    /**
     * Asserts that the OS is Pensacola.
     */
    public static void assertLinuxPensacola() {
        Platform.LOCAL.assertLinuxPensacola();
    }

    /**
     * Determines whether or not  the OS is
     * Taroon.
     * @return <code>true</code> if the OS is
     * Taroon; <code>false</code> if not.
     */
    public static boolean isLinuxTaroon() {
        return Platform.LOCAL.isLinuxTaroon();
    }


    /**
     * Asserts that the OS is Taroon.
     */
    public static void assertLinuxTaroon() {
        Platform.LOCAL.assertLinuxTaroon();
    }


    /**
     * Determines whether or not  the OS is
     * Nahant.
     * @return <code>true</code> if the OS is
     * Nahant; <code>false</code> if not.
     */
    public static boolean isLinuxNahant() {
        return Platform.LOCAL.isLinuxNahant();
    }


    /**
     * Asserts that the OS is Nahant.
     */
    public static void assertLinuxNahant() {
        Platform.LOCAL.assertLinuxNahant();
    }


    /**
     * Determines whether or not  the OS is
     * Red Hat.
     * @return <code>true</code> if the OS is
     * Red Hat; <code>false</code> if not.
     */
    public static boolean isLinuxRedHat() {
        return Platform.LOCAL.isLinuxRedHat();
    }


    /**
     * Asserts that the OS is SUSE Enterprise Linux Server.
     */
    public static void assertLinuxRedHat() {
        Platform.LOCAL.assertLinuxSles();
    }


    /**
     * Determines whether or not  the OS is SUSE Enterprise Linux Server
     * @return <code>true</code> if the OS is SUSE
     * Enterprise Linux Server; <code>false</code> if not.
     */
    public static boolean isLinuxSles() {
        return Platform.LOCAL.isLinuxSles();
    }


    /**
     * Asserts that the OS is SUSE Enterprise Linux Server
     */
    public static void assertLinuxSles() {
        Platform.LOCAL.assertLinuxSles();
    }


    /**
     * Determines whether or not  the OS is
     * SUSE Enterprise Linux Server 8.
     * @return <code>true</code> if the OS is
     * Novell Suse Linux Enterprise Server 8; <code>false</code> if not.
     */
    public static boolean isLinuxSles8() {
        return Platform.LOCAL.isLinuxSles8();
    }


    /**
     * Asserts that the OS is SUSE Enterprise Linux Server 8.
     */
    public static void assertLinuxSles8() {
        Platform.LOCAL.assertLinuxSles8();
    }


    /**
     * Determines whether or not  the OS is
     * SUSE Enterprise Linux Server 9.
     * @return <code>true</code> if the OS is
     * Novell Suse Linux Enterprise Server 9; <code>false</code> if not.
     */
    public static boolean isLinuxSles9() {
        return Platform.LOCAL.isLinuxSles9();
    }


    /**
     * Asserts that the OS is SUSE Enterprise Linux Server 9.
     */
    public static void assertLinuxSles9() {
        Platform.LOCAL.assertLinuxSles9();
    }

    /**
     * Determines whether or not  the OS is
     * SOLARIS.
     * @return <code>true</code> if the OS is
     * SOLARIS; <code>false</code> if not.
     */
    public static boolean isSolaris() {
        return Platform.LOCAL.isSolaris();
    }


    /**
     * Asserts that the OS is Solaris.
     */
    public static void assertSolaris() {
        Platform.LOCAL.assertSolaris();
    }

    /**
     * Determines whether or not  the OS is
     * SOLARIS x86.
     * @return <code>true</code> if the OS is
     * SOLARIS x86; <code>false</code> if not.
     */
    public static boolean isSolarisX86() {
        return Platform.LOCAL.isSolarisX86();
    }


    /**
     * Asserts that the OS is Solaris x86.
     */
    public static void assertSolarisX86() {
        Platform.LOCAL.assertSolarisX86();
    }

    /**
     * Determines whether or not  the OS is
     * SOLARIS sparc.
     * @return <code>true</code> if the OS is
     * SOLARIS sparc; <code>false</code> if not.
     */
    public static boolean isSolarisSparc() {
        return Platform.LOCAL.isSolarisSparc();
    }


    /**
     * Asserts that the OS is Solaris sparc.
     */
    public static void assertSolarisSparc() {
        Platform.LOCAL.assertSolarisSparc();
    }

    /**
     * Determines whether or not the platform is
     * Linux-32bit
     * @return <code>true</code> if the platform is
     * Linux-32bit; <code>false</code> if not.
     */
    public static boolean isLinux32()
    {
        return Platform.LOCAL.isLinux32();
    }


    /**
     * Asserts that the platform is Linux-32bit.
     */
    public static void assertLinux32()
    {
        Platform.LOCAL.assertLinux32();
    }


    /**
     * Determines whether or not the platform is
     * Linux-64bit
     * @return <code>true</code> if the platform is
     * Linux-64bit; <code>false</code> if not.
     */
    public static boolean isLinux64()
    {
        return Platform.LOCAL.isLinux64();
    }


    /**
     * Asserts that the platform is Linux-64bit.
     */
    public static void assertLinux64()
    {
        Platform.LOCAL.assertLinux64();
    }

    /**
     * Determines whether or not  the OS is
     * AIX.
     * @return <code>true</code> if the OS is
     * AIX; <code>false</code> if not.
     */
    public static boolean isAix() {
        return Platform.LOCAL.isAix();
    }


    /**
     * Asserts that the OS is AIX.
     */
    public static void assertAix() {
        Platform.LOCAL.assertAix();
    }

    /**
     * Determines whether or not  the OS is
     * HPUX.
     * @return <code>true</code> if the OS is
     * HPUX; <code>false</code> if not.
     */
    public static boolean isHpux() {
        return Platform.LOCAL.isHpux();
    }



    /**
     * Asserts that the OS is HPUX.
     */
    public static void assertHpux() {
        Platform.LOCAL.assertHpux();
    }

    /**
     * Determines whether or not  the OS is
     * UNIX.
     * @return <code>true</code> if the OS is
     * UNIX; <code>false</code> if not.
     */
    public static boolean isUnix() {
        return Platform.LOCAL.isUnix();
    }

    /**
     * Asserts that the OS is Unix.
     */
    public static void assertUnix() {
        Platform.LOCAL.assertUnix();
    }

    /**
     * Determines whether or not  the OS is
     * POSIX.
     * @return <code>true</code> if the OS is
     * POSIX; <code>false</code> if not.
     */
    public static boolean isPOSIX() {
        return Platform.LOCAL.isPOSIX();
    }

    /**
     * Asserts that the OS is POSIX.
     */
    public static void assertPOSIX() {
        Platform.LOCAL.assertPOSIX();
    }

    /**
     * Register our singleton path processor.
     *
     * This single processor is the only one used for all PlatformUtil
     * calls.  Registering a new processor replaces the existing one.
     *
     * @param pp the path processor that will be used to get lib paths.
     */
    public static void registerPathProcessor(PathProcessor pp)
    {
        // Replaces any earlier processor for all later getLibraryPath calls, but not for libraries
        // already loaded. Passing null restores the default path.
        sPathProcessor=pp;
    }

    /** Interface to override the initial lib path with another one. */
    public interface PathProcessor
    {
        /**
         * called from PlatformUtil#getLibraryPath()
         *
         * @param oldInitialPath the initial path calculated by PlatformUtil#getLibraryPath()
         * @param platformSubDir the platform sub directory to which one must append to
         *        oldInitialPath.
         *
         * @return the library path that should return PlatformUtil#getLibraryPath()
         */
        public String getLibraryPath(String oldInitialPath, String platformSubDir);
    }
}
