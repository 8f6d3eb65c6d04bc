package com.ellebex.util.platform.common;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;
import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.logger.Logger;

import java.io.IOException;

/**
 * Platform identifying constants and utilities.
 */
public class Platform
{

    // Constants for operating system names.
    public static final String OS_NAME_W2K3 = "Windows 2003";
    public static final String OS_NAME_W2K = "Windows 2000";
    public static final String OS_NAME_WXP = "Windows XP";
    public static final String OS_NAME_LINUX = "Linux";
    public static final String CUSTOM_NAME_REDHAT_LINUX = "Red Hat Linux";
    public static final String OS_NAME_SOLARIS = "SunOS";
    public static final String OS_NAME_HPUX = "HP-UX";
    public static final String OS_NAME_AIX = "AIX";
    public static final String CUSTOM_NAME_CYGWIN_PREFIX = "Cygwin - ";

    // Versions for Linux-RedHat
    public static final String OS_LINUX_ENIGMA = "Red Hat Linux release 7.2";
    public static final String OS_LINUX_VALHALLA = "Red Hat Linux release 7.3";
    public static final String OS_LINUX_PSYCHE = "Red Hat Linux release 8.0";
    public static final String OS_LINUX_PENSACOLA = "Red Hat Linux Advanced Server release 2.1AS";
    public static final String OS_LINUX_TAROON =
            "Red Hat Enterprise Linux AS release 3";
    public static final String OS_LINUX_NAHANT =
            "Red Hat Enterprise Linux AS release 4";

    // The OS versions assigned to Red Hat Linux by the Platform constructor.
    public static final String CUSTOM_VERSION_LINUX_ENIGMA = "7.2";
    public static final String CUSTOM_VERSION_LINUX_VALHALLA = "7.3";
    public static final String CUSTOM_VERSION_LINUX_PSYCHE = "8.0";
    public static final String CUSTOM_VERSION_LINUX_PENSACOLA = "2.1AS";
    public static final String CUSTOM_VERSION_LINUX_TAROON = "3.0AS";
    public static final String CUSTOM_VERSION_LINUX_NAHANT = "4.0AS";


    // Version for SuSE Linux (very limited)
    public static final String OS_LINUX_SLES8 = "SuSE SLES-8";
    public static final String OS_LINUX_SLES9 = "SUSE LINUX Enterprise Server 9";
    public static final String CUSTOM_NAME_SUSE_LINUX = "SuSE Linux";

    // The OS versions assigned to SuSE Linux by the Platform constructor.
    // Other SuSE releases take their version from the release file.
    public static final String CUSTOM_VERSION_SUSE_LINUX_8 = "8";
    public static final String CUSTOM_VERSION_SUSE_LINUX_9 = "9";
    
    // System property that flags a Cygwin environment.
    public static final String CYGWIN = "cygwin";
    
    // Constants for platform names.
    public static final String NAME_WIN32 = "win32";
    public static final String NAME_CYGWIN = "cygwin";
    public static final String NAME_PURE_WIN32 = "msWin32";
    public static final String NAME_POSIX = "posix";
    public static final String NAME_UNIX = "unix";
    
    // Some commonly seen os architectures
    public static final String OS_ARCH_I386 = "i386";
    public static final String OS_ARCH_AMD64 = "amd64";
    public static final String OS_ARCH_X86 = "x86";
    public static final String OS_ARCH_SPARC = "sparc";
    public static final String OS_ARCH_PPC = "ppc";
    public static final String OS_ARCH_PARISC = "PA-RISC2.0";
    
    /**
     * The platform of the machine running this code.
     */
    public static final Platform LOCAL;
    static {
        // Try to read the redhat-release file.  If it does not exist, an
        // exception is thrown and the SuSE release file is tried instead.
        // If neither exists, the release stays null.
        String linuxRelease = null;
        // Stays UNKNOWN with a null release when neither release file can be read, so the
        // constructor keeps the JVM's own OS name and version.
        Platform.LinuxPlatform platform = Platform.LinuxPlatform.UNKNOWN;
        try
        {
            // The Red Hat file is tried first. When it reads, the SuSE file is never read, so a
            // host with both files is treated as Red Hat.
            linuxRelease = new String(CopyUtil.readText(Platform.REDHAT_RELEASE_FILENAME));
            // Folds a multi-line release file into one line so that prefix matching and
            // parseSuseVersion see every line. For example, "SuSE Linux 10.0 (i586)\nVERSION =
            // 10.0\n" becomes "SuSE Linux 10.0 (i586) VERSION = 10.0 ".
            linuxRelease = linuxRelease.replace('\n',' ');
            platform = Platform.LinuxPlatform.REDHAT;
        }
        catch(IOException e) // this is ok because /etc/redhat will not exist on
                             // an NT or AIX box.
        {
            // It was not red hat, lets try to detect suse
            try
            {
                linuxRelease = new String(CopyUtil.readText(Platform.SUSE_RELEASE_FILENAME));
                linuxRelease = linuxRelease.replace('\n',' ');
                platform = Platform.LinuxPlatform.SUSE;
            }
            catch(IOException ex) // this is ok because /etc/suse will not exist on
                                 // an NT or AIX box.
            {
                // no - op, this is ok
            }
        }

        // Boolean.getBoolean is true only when the system property "cygwin" is set to "true"
        // (ignoring case). Unset or any other text means not Cygwin.
        LOCAL = new Platform( System.getProperty( "os.name" ),
                              System.getProperty( "os.version" ),
                              System.getProperty( "os.arch" ),
                              linuxRelease,
                              Boolean.getBoolean( CYGWIN ),
                              platform
                             );
    }

    public static class LinuxPlatform extends com.ellebex.util.enum_.Enum 
    {
        public static class Factory extends EnumFactory {
        
            private Factory( )
            {
                super(3);
            }
        
            public LinuxPlatform get(String stringValue)
                throws NoSuchEnumException
            {
                return (LinuxPlatform)getEnum(stringValue);
            }
        
            public LinuxPlatform get(int intValue)
                throws NoSuchEnumException
            {
                return (LinuxPlatform)getEnum(intValue);
            }
        
            private static final LinuxPlatform[] EMPTY_ARR = {};
        
            public LinuxPlatform[] getAll()
            {
                return (LinuxPlatform[])getAllEnums(EMPTY_ARR);
            }
        }
        
        /**
         * FACTORY must be declared before the constants below. Static fields initialize in textual
         * order, so moving it after them would pass a null factory to each constant's constructor.
         */
        public static final Factory FACTORY = new Factory();
        public static final LinuxPlatform REDHAT = new LinuxPlatform("redhat");
        public static final LinuxPlatform SUSE = new LinuxPlatform("suse");
        public static final LinuxPlatform UNKNOWN = new LinuxPlatform("unknown");

        private LinuxPlatform(String stringValue)
        {
            super(stringValue, FACTORY);
        }
    }

    /**
     * These are compile-time constants, so the static block above can use them even though they
     * are declared later.
     */
    private static final String REDHAT_RELEASE_FILENAME = "/etc/redhat-release";
    private static final String SUSE_RELEASE_FILENAME = "/etc/SuSE-release";

    /**
     * mName keeps the raw os.name and drives the name checks (isLinux, isWin32, isSolaris...).
     * mOSName may be replaced by a distribution name or a Cygwin prefix and drives the Red Hat and
     * SuSE checks.
     */
    private String mName;
    private String mOSName;
    private String mOSVersion;
    private String mOSArch;
    private boolean mCygwin;


    /**
     * Construct a new Platform object.
     */
    public Platform(String name,
                    String version,
                    String arch,
                    String linuxRelease,
                    boolean cygwin,
                    LinuxPlatform platform)
    {
        // mName must be set before isLinux() is called below, because isLinux() reads it.
        mName = name;
        mCygwin = cygwin;
        mOSName = name;
        mOSVersion = version;
        mOSArch = arch;
        // On Linux, replace the OS name and version with the distribution's.
        if(isLinux() && null != linuxRelease && null != platform )
        {
            // Distribution detection runs only when os.name is exactly "Linux". A release string
            // with a null or UNKNOWN platform leaves the name and version untouched.
            if(platform.equals(LinuxPlatform.REDHAT))
            {
                mOSName = CUSTOM_NAME_REDHAT_LINUX;
                // These are prefix matches, so trailing text such as " (Enigma)" or a folded
                // second line does not matter. Each prefix is distinct enough that the order of
                // the tests does not change the result.
                if(linuxRelease.startsWith(OS_LINUX_ENIGMA))
                {
                    mOSVersion = CUSTOM_VERSION_LINUX_ENIGMA;
                }
                else if(linuxRelease.startsWith(OS_LINUX_VALHALLA))
                {
                    mOSVersion = CUSTOM_VERSION_LINUX_VALHALLA;
                }
                else if(linuxRelease.startsWith(OS_LINUX_PSYCHE))
                {
                    mOSVersion = CUSTOM_VERSION_LINUX_PSYCHE;
                }
                else if(linuxRelease.startsWith(OS_LINUX_PENSACOLA))
                {
                    mOSVersion = CUSTOM_VERSION_LINUX_PENSACOLA;
                }
                else if(linuxRelease.startsWith(OS_LINUX_TAROON))
                {
                    mOSVersion = CUSTOM_VERSION_LINUX_TAROON;
                } 
                else if (linuxRelease.startsWith(OS_LINUX_NAHANT)) 
                {
                    mOSVersion = CUSTOM_VERSION_LINUX_NAHANT;
                }
                else if(Logger.isDebugEnabled(this))
                {
                    Logger.debug("Platform is an unsupported red hat linux version",
                                 this);
                }
            }
            else if(platform.equals(LinuxPlatform.SUSE))
            {
                mOSName = CUSTOM_NAME_SUSE_LINUX;
                if(linuxRelease.startsWith(OS_LINUX_SLES8))
                {
                    mOSVersion = CUSTOM_VERSION_SUSE_LINUX_8;
                }
                else if(linuxRelease.startsWith(OS_LINUX_SLES9))
                {
                    mOSVersion = CUSTOM_VERSION_SUSE_LINUX_9;
                }
                else
                {
                    // Any SuSE release other than SLES 8 or 9 takes its version from the "VERSION
                    // = " line of the release file.
                    mOSVersion = parseSuseVersion(linuxRelease);
                }
            }
            else if(Logger.isDebugEnabled(this))
            {
                Logger.debug("Platform is an unsupported linux distribution",
                             this);
            }
        }
        // The prefix is applied after the Linux renaming and touches only mOSName. mName keeps the
        // plain Windows name, so isWin32() and the other name checks still match.
        if(cygwin)
        {
            mOSName = CUSTOM_NAME_CYGWIN_PREFIX + mOSName;
        }
        if(Logger.isDebugEnabled(this))
        {
            Logger.debug("Platform is " + mName + "(" + mOSName + "," +
                         mOSVersion + ") on " + mOSArch,
                         this);
        }
    }

    
    /**
     * Builds a platform from an OS name that may already carry the custom
     * Cygwin prefix or the custom Red Hat / SuSE Linux names.
     */
    public Platform( String osName, String osVersion, String osArch )
    {
        // This is the reverse of the first constructor: it recovers mName and the Cygwin flag from
        // a name in getOSName() form. osName must not be null.
        mOSName = osName;
        mOSVersion = osVersion;
        mOSArch = osArch;
        if( osName.startsWith( CUSTOM_NAME_CYGWIN_PREFIX ) )
        {
            mCygwin = true;
            // "Cygwin - Windows XP" gives mName "Windows XP".
            mName = osName.substring( CUSTOM_NAME_CYGWIN_PREFIX.length() );
        }
        else
        {
            mCygwin = false;
            mName = osName;
        }
        // Both distribution names map back to plain "Linux", so isLinux() and isUnix() hold. Their
        // OS name and version stay as given.
        if( mName.equals( CUSTOM_NAME_REDHAT_LINUX ) || 
            mName.equals( CUSTOM_NAME_SUSE_LINUX ) )
        {
            mName = Platform.OS_NAME_LINUX;
        }
    }


    /**
     * Takes everything after the last "VERSION = " to the end and trims it. For example, "...
     * VERSION = 9 PATCHLEVEL = 1" yields "9 PATCHLEVEL = 1", because lines were folded with
     * spaces.
     */
    private  String parseSuseVersion(String linuxRelease)
    {
        String suseVersionIndicator = "VERSION = ";
        return linuxRelease.substring(
                                      (linuxRelease.lastIndexOf(suseVersionIndicator) +
                                       suseVersionIndicator.length()),
                                      linuxRelease.length()
                                     ).trim();
    }
    
    
    /**
     * Return true if this platform is a red hat version of the passed in version.
     * @param pVersion the version to compare this platform version to.
     * @return true if this is a red hat version of the passed in version.
     */
    private boolean isRedHatVersion(String pVersion)
    {
        // A null pVersion matches Red Hat of any version. Otherwise the stored version must equal
        // one of the CUSTOM_VERSION_LINUX_* values exactly. Since this compares mOSName, a
        // Cygwin-prefixed name never matches.
        return CUSTOM_NAME_REDHAT_LINUX.equals(getOSName())
          && (pVersion == null || pVersion.equals(getOSVersion()) );
    }

    
    /**
     * Return the name of this platform.  For the purposes of this
     * method, the win32 platform name will include Cygwin, since
     * they're interchangable.
     */
    public String getName()
    {
        return mName;
    }


    /**
     * Returns whether we are running Cygwin.
     */
    public boolean getCygwin()
    {
        return mCygwin;
    }


    /**
     * Returns if this is Windows 2003.
     */
    public boolean isWin2k3()
    {
        return OS_NAME_W2K3.equals(getName());
    }
    
    
    /**
     * Throw an exception if not Windows 2003.
     */
    public void assertWin2k3()
    {
        if( !isWin2k3() )
        {
            PackageInfo.throwPlatformMismatch(OS_NAME_W2K3, toString());
        }
    }


    /**
     * Returns if this is Windows 2000.
     */
    public boolean isWin2k()
    {
        return OS_NAME_W2K.equals(getName());
    }
    
    
    /**
     * Throw an exception if not Windows 2000.
     */
    public void assertWin2k()
    {
        if( !isWin2k() )
        {
            PackageInfo.throwPlatformMismatch(OS_NAME_W2K, toString());
        }
    }


    /**
     * Returns if this is Windows XP.
     */
    public boolean isWinXP()
    {
        return OS_NAME_WXP.equals(getName());
    }
    
    
    /**
     * Throw an exception if not Windows XP.
     */
    public void assertWinXP()
    {
        if( !isWinXP() )
        {
            PackageInfo.throwPlatformMismatch(OS_NAME_WXP, toString());
        }
    }


    /**
     * Returns if this is win32, either native win32 or Cygwin.
     */
    public boolean isWin32()
    {
        // Only these three exact os.name values count as win32. Any other Windows name fails
        // isWin32, isCygwin, isPureWin32 and assertWin32.
        return isWin2k() || isWinXP() || isWin2k3();
    }
    
    
    /**
     * Throw an exception if not win32.
     */
    public void assertWin32()
    {
        if( !isWin32() )
        {
            PackageInfo.throwPlatformMismatch(NAME_WIN32, toString());
        }
    }


    /**
     * Returns if this is win32, and this is Cygwin.
     */
    public boolean isCygwin()
    {
        // The Cygwin flag alone is not enough; the OS name must also be one of the win32 names.
        return isWin32() && getCygwin();
    }
    
    
    /**
     * Throw an exception if not Cygwin.
     */
    public void assertCygwin()
    {
        if( !isCygwin() )
        {
            PackageInfo.throwPlatformMismatch(NAME_CYGWIN, toString());
        }
    }


    /**
     * Returns if this is pure win32, and this is <i>not</i> Cygwin.
     */
    public boolean isPureWin32()
    {
        return isWin32() && !getCygwin();
    }
    
    
    /**
     * Throw an exception if not pure win32.
     */
    public void assertPureWin32()
    {
        if( !isPureWin32() )
        {
            PackageInfo.throwPlatformMismatch(NAME_PURE_WIN32, toString());
        }
    }


    /**
     * Returns whether this is <i>generic</i> Linux platform. This will not
     * capture the difference between redhat or suse.
     */
    public boolean isLinux()
    {
        // This compares mName, not mOSName, so Red Hat and SuSE hosts also report true.
        return OS_NAME_LINUX.equals( getName() );
    }
    
    
    /**
     * Throw an exception if not generic Linux (an unqualified linux version).
     * If you want to check for red hat, use isLinuxRedHat();
     * If you want to check for suse, use isLinuxSles();
     * If you want to check for a specific red hat version
     * use the apropriate isLinux...
     */
    public void assertLinux()
    {
        if( !isLinux() )
        {
            PackageInfo.throwPlatformMismatch(OS_NAME_LINUX, toString());
        }
    }

    /**
     * Returns whether the platform is Red Hat Linux enigma.
     */
    public boolean isLinuxEnigma()
    {
        return isRedHatVersion(CUSTOM_VERSION_LINUX_ENIGMA);
    }


    /**
     * Throws an exception if not Red Hat Linux enigma.
     */
    public void assertLinuxEnigma()
    {
        if( !isLinuxEnigma() )
        {
            PackageInfo.throwPlatformMismatch(OS_LINUX_ENIGMA, toString());
        }
    }
    
    
    /**
     * Returns whether the platform is Red Hat Linux valhalla.
     */
    public boolean isLinuxValhalla()
    {
        return isRedHatVersion(CUSTOM_VERSION_LINUX_VALHALLA);
    }


    /**
     * Throws an exception if not Red Hat Linux valhalla.
     */
    public void assertLinuxValhalla()
    {
        if( !isLinuxValhalla() )
        {
            PackageInfo.throwPlatformMismatch(OS_LINUX_VALHALLA, toString());
        }
    }


    /**
     * Returns whether the platform is Red Hat Linux psyche.
     */
    public boolean isLinuxPsyche()
    {
        return isRedHatVersion(CUSTOM_VERSION_LINUX_PSYCHE);
    }


    /**
     * Throws an exception if not Red Hat Linux psyche.
     */
    public void assertLinuxPsyche()
    {
        if( !isLinuxPsyche() )
        {
            PackageInfo.throwPlatformMismatch(OS_LINUX_PSYCHE, toString());
        }
    }


    /**
     * Returns whether the platform is Red Hat Linux pensacola.
     */
    public boolean isLinuxPensacola()
    {
        return isRedHatVersion(CUSTOM_VERSION_LINUX_PENSACOLA);
    }


    /**
     * Throws an exception if not Red Hat Linux pensacola.
     */
    public void assertLinuxPensacola()
    {
        if( !isLinuxPensacola() )
        {
            PackageInfo.throwPlatformMismatch(OS_LINUX_PENSACOLA, toString());
        }
    }


    /**
     * Returns true if this is Red Hat Linux Taroon.
     */
    public boolean isLinuxTaroon() {
        return isRedHatVersion(CUSTOM_VERSION_LINUX_TAROON);
    }


    /**
     * Throws an exception if not Red Hat Linux taroon.
     */
    public void assertLinuxTaroon() {
        if (!isLinuxTaroon())
        {
            PackageInfo.throwPlatformMismatch(OS_LINUX_TAROON, toString());
        }
    }

    /**
     * Returns true if this is Red Hat Linux Nahant.
     */
    public boolean isLinuxNahant() {
        return isRedHatVersion(CUSTOM_VERSION_LINUX_NAHANT);
    }


    /**
     * Throws an exception if not Red Hat Linux nahant.
     */
    public void assertLinuxNahant() {
        if (!isLinuxNahant())
        {
            PackageInfo.throwPlatformMismatch(OS_LINUX_NAHANT, toString());
        }
    }


    /**
     * Returns true if we're running on Suse Enterprise Linux.
     */
    public boolean isLinuxSles()
    {
        // Any SuSE release counts here, not only SLES 8 or 9.
        return CUSTOM_NAME_SUSE_LINUX.equals(getOSName());
    }

    
    /**
     * Asserts that we're running on Suse Enterprise Linux
     */
    public void assertLinuxSles()
    {
        if(!isLinuxSles())
        {
            PackageInfo.throwPlatformMismatch(CUSTOM_NAME_SUSE_LINUX, toString());
        }
    }
    
    
    /**
     * Returns true if we're running on Solaris.
     */
    public boolean isSolaris()
    {
        return OS_NAME_SOLARIS.equals(getName());
    }
    
    
    /**
     * Asserts that we're running on Solaris.
     */
    public void assertSolaris()
    {
        if(!isSolaris())
        {
            PackageInfo.throwPlatformMismatch(OS_NAME_SOLARIS, toString());
        }
    }
    
    /**
     * Returns true if we're running on Red Hat Linux in any version.
     */
    public boolean isLinuxRedHat()
    {
        return isRedHatVersion(null);
    }
    
    
    /**
     * asserts that we're running on Red Hat Linux in any version.
     */
    public void assertLinuxRedHat()
    {
        if(!isLinuxRedHat())
        {
            PackageInfo.throwPlatformMismatch(CUSTOM_NAME_REDHAT_LINUX, toString());
        }
    }
    
    /**
     * Returns whether we are running on SLES 8.
     */
    public boolean isLinuxSles8()
    {
        // Only the exact version "8" set by the constructor matches. A release parsed from the
        // VERSION line with the same number but extra text does not.
        return isLinuxSles() && getOSVersion().equals(CUSTOM_VERSION_SUSE_LINUX_8);
    }
    
    
    /**
     * Asserts that we're running on SLES 8.
     */
    public void assertLinuxSles8()
    {
        if(!isLinuxSles8())
        {
            PackageInfo.throwPlatformMismatch(CUSTOM_NAME_SUSE_LINUX, toString());
        }
    }
    
    /**
     * Returns whether we are running on SLES 9.
     */
    public boolean isLinuxSles9()
    {
        return isLinuxSles() && getOSVersion().equals(CUSTOM_VERSION_SUSE_LINUX_9);
    }
    
    
    /**
     * Asserts that we're running on SLES 9.
     */
    public void assertLinuxSles9()
    {
        if(!isLinuxSles9())
        {
            PackageInfo.throwPlatformMismatch(CUSTOM_NAME_SUSE_LINUX, toString());
        }
    }
    
    public boolean isHpux()
    {
        return OS_NAME_HPUX.equals(getName());
    }
    
    
    public void assertHpux()
    {
        if(!isHpux())
        {
            PackageInfo.throwPlatformMismatch(OS_NAME_HPUX, toString());
        }
    }
    
    
    public boolean isAix()
    {
        return OS_NAME_AIX.equals(getName());
    }
    
    
    public void assertAix()
    {
        if(!isAix())
        {
            PackageInfo.throwPlatformMismatch(OS_NAME_AIX, toString());
        }
    }
    
    
    /**
     * Returns whether this is a flavor of the Unix platform.  This includes a
     * variety of machine types.
     */
    public boolean isUnix()
    {
        return isLinux() || isSolaris() || isAix() || isHpux();
    }
    
    
    /**
     * Throw an exception if not Unix.
     */
    public void assertUnix()
    {
        if( ! isUnix() )
        {
            PackageInfo.throwPlatformMismatch(NAME_UNIX, toString());
        }
    }


    /**
     * Returns whether this is a POSIX compliant platform.
     */
    public boolean isPOSIX()
    {
        return isCygwin() || isUnix();
    }


    /**
     * Throw an exception if not POSIX.
     */
    public void assertPOSIX()
    {
        if(! isPOSIX())
        {
            PackageInfo.throwPlatformMismatch(NAME_POSIX, toString());
        }
    }


    /**
     * Returns if this is sparc.
     */
    public boolean isSparc() {
        return OS_ARCH_SPARC.equals(getOSArch());
    }
    

    public void assertSparc() {
        if (!isSparc()) {
            PackageInfo.throwPlatformMismatch(OS_ARCH_SPARC, toString());
        }
    }


    public boolean isSolarisX86() {
        return isX86() && isSolaris();
    }
    

    public void assertSolarisX86() {
        if (!isSolarisX86()) {
            PackageInfo.throwPlatformMismatch(OS_NAME_SOLARIS + " " + OS_ARCH_X86, toString());
        }
    }

    
    public boolean isSolarisSparc() {
        return isSparc() && isSolaris();
    }
    

    public void assertSolarisSparc() {
        if (!isSolarisSparc()) {
            PackageInfo.throwPlatformMismatch(OS_NAME_SOLARIS + " " + OS_ARCH_SPARC, toString());
        }
    }


    /**
     * Returns if this is x86.
     */
    public boolean isX86() {
        // This is an exact string match: "i386" and "amd64" do not count as x86 here. isSolarisX86
        // depends on this.
        return OS_ARCH_X86.equals(getOSArch());
    }
    

    public void assertX86() {
        if (!isX86()) {
            PackageInfo.throwPlatformMismatch(OS_ARCH_X86, toString());
        }
    }

    public boolean isI386() {
        return OS_ARCH_I386.equals(getOSArch());
    }

    public void assertI386() {
        if (!isI386()){
            PackageInfo.throwPlatformMismatch(OS_ARCH_I386, toString());
        }
    }

    public boolean isLinux32(){
        // Uses "i386", not "x86", so a Linux JVM reporting os.arch "x86" is not Linux32.
        return isLinux() && isI386();
    }

    public void assertLinux32(){
        if (!isLinux32()){
            PackageInfo.throwPlatformMismatch(OS_ARCH_I386, toString());
        }
    }

    public boolean isLinux64(){
        return isLinux() && isX86_64();
    }

    public void assertLinux64(){
        if (!isLinux64()){
            PackageInfo.throwPlatformMismatch(OS_ARCH_AMD64, toString());
        }
    }

    public boolean isX86_64() {
        return OS_ARCH_AMD64.equals(getOSArch());
    }
    
    public void assertX86_64() {
        if (!isX86_64()) {
            PackageInfo.throwPlatformMismatch(OS_ARCH_AMD64, toString());
        }
    }


    public boolean isPPC()
    {
        return OS_ARCH_PPC.equals(getOSArch());
    }

    public void assertPPC()
    {
        if (!isPPC()) {
            PackageInfo.throwPlatformMismatch(OS_ARCH_PPC, toString());
        }
    }
    
    public boolean isPARISC()
    {
        return OS_ARCH_PARISC.equals(getOSArch());
    }
    
    public void assertPARISC()
    {
        if (!isPARISC()) {
            PackageInfo.throwPlatformMismatch(OS_ARCH_PARISC, toString());
        }
    }


    /**
     * Returns the operating system name for this platform.
     *
     * @return the OS name
     */
    public String getOSName()
    {
        return mOSName;
    }


    /**
     * Returns the operating system version for this platform.
     *
     * @return the OS version
     */    
    public String getOSVersion()
    {
        return mOSVersion;
    }


    /**
     * Returns the operating system architecture for this platform.
     *
     * @return the OS architecture
     */
    public String getOSArch()
    {
        return mOSArch;
    }


    /**
     * Returns all the keys that will return true for this platform.
     */
    public String toString()
    {
        // The output starts with name, OS name, version and arch, then adds every group key that
        // holds. For example, Cygwin on XP gives "Windows XP,Cygwin - Windows
        // XP,5.1,x86,win32,cygwin,posix", and Red Hat gives "Linux,Red Hat
        // Linux,3.0AS,i386,posix,unix".
        StringBuffer buffer = new StringBuffer();

        buffer.append(getName());
        buffer.append(',');
        buffer.append(getOSName());
        buffer.append(',');
        buffer.append(getOSVersion());
        buffer.append(',').append(getOSArch());
        
        // win32 and msWin32 always appear together, while cygwin replaces msWin32 because the flag
        // splits them. Every unix platform also gets posix, so the keys are not exclusive.
        if(isWin32())
        {
            buffer.append(',');
            buffer.append(NAME_WIN32);
        }
        
        if(isPureWin32())
        {
            buffer.append(',');
            buffer.append(NAME_PURE_WIN32);
        }
        
        if(isCygwin())
        {
            buffer.append(',');
            buffer.append(NAME_CYGWIN);
        }

        if(isPOSIX())
        {
            buffer.append(',');
            buffer.append(NAME_POSIX);
        }

        if(isUnix())
        {
            buffer.append(',');
            buffer.append(NAME_UNIX);
        }

        return buffer.toString();
    }

}
