package com.ellebex.rolloutexpress.node.bootstrap;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Must be completly self contained and have no dependencies.
 */
public class BootStrap 
{
  private boolean mVerbose;
  private String mMainClass;
  private String[] mAppArgs;

  //switches
  private static final String ARG_VERBOSE = "-verbose";
  private static final String ARG_EXTRA_JARS = "-extrajars";

  //VARs for config
  private String mHomeDir;
  private static final String PROPERTY_HOME_DIR = "rox_home_dir";

  //constants.
  public static final String UPGRADE_DIR_NAME = "upgrade";
  private static final String JAR_SUFFIX = ".jar";

  // The singleton instance of BootStrap, set by the constructor
  private static BootStrap sInstance;

  private File mCommonUpgradeDir;
  private static final String PLATFORM_UTIL_INTEG_CLASS = "com.ellebex.rolloutexpress.node.PlatformUtilBootStrapIntegrator";

  // Property that can be used to explicitly set the directory from which the BootStrap
  // installs common components.
  public static final String LIBDIR_OVERRIDE = "cr.bs.liboverride";

  private URLClassLoader mClassLoader;
  private File mAppUpgradeDir;
  private String mExtraJars;

  // Whether the created class loader delegates to the loader of this class
  private boolean mUseParentClassLoader = false;

  /**
   * Entry point: parses the arguments, builds the class loader and hands control to the named main
   * class. Any exception from run ends the process with status 1 through logError.
   */
  public static void main(String[] args)
  {
    BootStrap boot = new BootStrap();
    boot.init(args);
    try
    {
      boot.run();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      boot.logError("Error starting " + boot.mMainClass + " " + e);
    }
  }

  /**
   * Records the newest instance as the singleton, so a later construction replaces it.
   */
  protected BootStrap()
  {
    sInstance = this;
  }

  public static BootStrap getInstance()
  {
    return sInstance;
  }

  /**
   * Arguments must come in the order [-verbose] [-extrajars <list>] <main class> <app args...>. A
   * switch placed after the main class is passed to the application unchanged.
   */
  protected void init(String[] args)
  {
    // printUsage ends the process through exit(1), so the indexing below relies on it not
    // returning.
    if (args.length == 0)
      printUsage();

    int argIndex = 0;
    if (ARG_VERBOSE.equals(args[argIndex]))
    {
      mVerbose = true;
      argIndex++;
    }

    if (argIndex >= args.length)
      printUsage();

    if (ARG_EXTRA_JARS.equals(args[argIndex]))
    {
      argIndex++;
      if (argIndex >= args.length)
        printUsage();
      mExtraJars = args[argIndex];
      argIndex++;
    }

    if (argIndex >= args.length)
      printUsage();

    mMainClass = args[argIndex++];

    // Everything after the main class goes to the application. With none, it gets an empty array.
    mAppArgs = new String[args.length - argIndex];
    System.arraycopy(args, argIndex, mAppArgs, 0, mAppArgs.length);

    // The home directory comes only from the rox_home_dir system property. If it is missing or
    // blank, startup stops with the usage text.
    mHomeDir = System.getProperty(PROPERTY_HOME_DIR);
    if (mHomeDir == null || mHomeDir.trim().length() == 0)
      printUsage();
  }

  public boolean isVerbose()
  {
    return mVerbose;
  }

  public String getMainClass()
  {
    return mMainClass;
  }

  public String[] getAppArgs()
  {
    return mAppArgs;
  }

  public String getHomeDir()
  {
    return mHomeDir;
  }

  public URLClassLoader getClassLoader()
  {
    return mClassLoader;
  }

  /**
   * Returns the absolute path of an upgraded copy of the library if one exists, otherwise
   * libraryPath unchanged. The upgrade dirs are set only while run builds the jar list, so before
   * that the input is always returned.
   */
  public String getUpgradeLibraryPath(String libraryPath, String subDirName)
  {
    log("looking for :" + libraryPath);

    String returnValue = searchForUpgradeLibrary(mAppUpgradeDir, libraryPath,
        subDirName);

    // app upgrades take precedence over common upgrades
    if (returnValue != null)
    {
      return returnValue;
    }

    returnValue = searchForUpgradeLibrary(mCommonUpgradeDir, libraryPath,
        subDirName);

    if (returnValue != null)
    {
      return returnValue;
    }

    return libraryPath;
  }

  /**
   * Only the file name of libraryPath is used, looked up as <version dir>/<subDirName>/<name>.
   * Returns null when searchDir is absent or nothing matches.
   */
  private String searchForUpgradeLibrary(File searchDir, String libraryPath,
      String subDirName)
  {
    // doesn't exist so get out.
    if (searchDir == null || !searchDir.exists())
      return null;
    // A null listing is still passed to the hook, which may supply directories of its own.
    File[] upgrades = searchDir.listFiles(UpgradeDirFilter.INSTANCE);
    if (upgrades == null)
    {
      log("Unable to list files in " + searchDir.getAbsolutePath());
    }
    else
    {
      // Highest version first, so the first hit wins: dirs 1.2, 1.10 and 1.9 are tried as 1.10,
      // 1.9, 1.2.
      Arrays.sort(upgrades, VersionComparator.INVERSE_INSTANCE);
    }

    // allow subclasses to fiddle with the list of directories as necessary.
    upgrades = processUpgradeDirsForLibSearch(searchDir, upgrades);
    if (upgrades == null)
    {
      return null;
    }

    libraryPath = new File(libraryPath).getName();
    for (int i = 0; i < upgrades.length; i++)
    {
      File upgradeLib = new File(new File(upgrades[i], subDirName), libraryPath);
      log("checking for :" + upgradeLib);
      if (upgradeLib.exists() && upgradeLib.isFile())
        return upgradeLib.getAbsolutePath();
    }
    return null;
  }

  /**
   * This method allows subclasses to tweak the upgrade directories that will
   * be searched for libraries. The passed one will be sorted
   * in order from highest to lowest version (with the winning case being the
   * first match). To reference another directory that should be searched use:
   * new File(inSearchDir, "My Upgrade Dir");
   * @param inSearchDir The upgrade directory you are tweaking.
   * @param inUpgrades The sorted array of upgrades you can tweak; may be null.
   */
  protected File[] processUpgradeDirsForLibSearch(File inSearchDir,
      File[] inUpgrades)
  {
    return inUpgrades;
  }

  /**
   * Order of steps: resolve the lib dirs, build the loader, run PlatformUtil registration, then
   * load and invoke the main class.
   */
  protected void run() throws IOException, ClassNotFoundException,
      NoSuchMethodException, IllegalAccessException, InvocationTargetException
  {
    if (mVerbose)
    {
      StringBuffer sb = new StringBuffer("Starting with Homedir='");
      sb.append(mHomeDir).append("' MainClass='");
      sb.append(mMainClass).append("' Args=");
      for (int i = 0; i < mAppArgs.length; i++)
        sb.append("'").append(mAppArgs[i]).append("' ");
      log(sb.toString());
    }
    File homeDir = new File(mHomeDir);
    // logError exits, so a bad home or lib directory stops startup here.
    if (!homeDir.exists() || !homeDir.isDirectory())
      logError("'" + homeDir + "' is not a valid directory");
    File libDir = null;
    String libOverride = System.getProperty(LIBDIR_OVERRIDE);
    if (libOverride != null && libOverride.trim().length() != 0)
    {
      libDir = new File(libOverride).getCanonicalFile();
      log("Library directory overridden to:" + libDir);
    }
    else
    {
      // The default common lib is <home>/../common/lib, made canonical so ".." is resolved in
      // logged paths and URLs.
      libDir = new File(new File(new File(homeDir, ".."), "common"), "lib")
          .getCanonicalFile();
    }
    if (!libDir.exists() || !libDir.isDirectory())
      logError("'" + homeDir + "' is not a valid CenterRun installation directory");
    File appLibDir = new File(homeDir, "lib");
    // The app's own lib dir is optional; getJarPaths skips it if it is absent.
    ClassLoader loader = getLoader(libDir, appLibDir);

    // allow PlatfromUtil API to register its actual class implementation
    registerPlatformUtil(loader);

    // Load the application class.
    Class mainClass = loader.loadClass(mMainClass);
    // Get the main method.
    Method mainMethod = mainClass.getDeclaredMethod("main", new Class[] { String[].class });
    // getDeclaredMethod only finds a main declared in the class itself, not an inherited one.
    if (!Modifier.isStatic(mainMethod.getModifiers())
        || !mainMethod.getReturnType().equals(void.class))
      logError("public static void main(String[]) method not found in "
          + mMainClass);

    // Invoke the app.
    log("Invoking the app...");
    // The args array is wrapped so it is passed as the single String[] parameter rather than
    // spread as separate arguments.
    mainMethod.invoke(null, new Object[]
    { mAppArgs });

  }

  /**
   * Any failure to load or call the registration class ends the process with status 1.
   */
  private void registerPlatformUtil(ClassLoader loader)
  {   
    try
    {
      // Load the registration class.
      Class regClass = loader.loadClass(PLATFORM_UTIL_INTEG_CLASS);
      // Get the register method.
      Method registerMethod = regClass.getDeclaredMethod("register");
      if (!Modifier.isStatic(registerMethod.getModifiers())
          || !registerMethod.getReturnType().equals(void.class))
        logError("'public static void register()' not found in "
            + PLATFORM_UTIL_INTEG_CLASS
            + ". PlatformUtil registration class is out of synch");

      registerMethod.invoke(null);
    }
    catch (Exception e)
    {
      logError("PlatformUtil registration class " + PLATFORM_UTIL_INTEG_CLASS
          + " is out of synch " + e);
    }
  }

  /**
   * Builds a loader over every chosen jar and also publishes the same list as java.class.path.
   */
  private ClassLoader getLoader(File libDir, File appLibDir)
      throws MalformedURLException
  {
    // Hashtable order is unspecified, so sorting by name keeps the URL and class path order the
    // same between runs.
    File[] jarPaths = getJarPaths(libDir, appLibDir);
    // sort them by file name.
    Arrays.sort(jarPaths, NameComparator.INSTANCE);
    log("jars being used...");

    URL[] urls = new URL[jarPaths.length];
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < urls.length; i++)
    {
      if (mVerbose)
        log(jarPaths[i].getAbsolutePath());
      urls[i] = jarPaths[i].toURL();
      // The separator goes only between entries, e.g. "a.jar:b.jar" on Unix.
      if (i != 0)
        sb.append(File.pathSeparator);
      sb.append(jarPaths[i].getAbsolutePath());
    }

    // Create the class loader.
    if (mUseParentClassLoader)
      mClassLoader = new URLClassLoader(urls, this.getClass().getClassLoader());
    else
      mClassLoader = new URLClassLoader(urls);

    // Expose the selected jars as the application's class path.
    System.setProperty("java.class.path", sb.toString());
    log("Set java.class.path to " + sb);
    return mClassLoader;
  }

  /**
   * Jars are keyed by file name and later puts win. Precedence from lowest to highest is: common
   * lib, common upgrades by ascending version, app lib, app upgrades, extra jars. For example,
   * foo.jar in the app lib replaces foo.jar from any common upgrade.
   */
  private File[] getJarPaths(File libDir, File appLibDir)
  {
    Hashtable jarTable = new Hashtable();
    putJarsInHash(libDir, jarTable);
    File commonUpgradeDir = new File(libDir, UPGRADE_DIR_NAME);
    if (commonUpgradeDir.exists())
    {
      // The upgrade dir fields are set only when the directory exists. Otherwise they stay null
      // and library searches skip them.
      mCommonUpgradeDir = commonUpgradeDir;
      findUpgradeJars(commonUpgradeDir, jarTable);
    }
    else
      log("Common upgrade dir does not exist:"
          + commonUpgradeDir.getAbsolutePath());

    if (appLibDir.exists() && appLibDir.isDirectory())
    {
      putJarsInHash(appLibDir, jarTable);
      File appUpgradeDir = new File(appLibDir, UPGRADE_DIR_NAME);
      if (appUpgradeDir.exists())
      {
        mAppUpgradeDir = appUpgradeDir;
        findUpgradeJars(appUpgradeDir, jarTable);
      }
      else
        log("App Upgrade dir does not exist:" + appUpgradeDir.getAbsolutePath());
    }
    addExtraJars(jarTable);
    return (File[]) jarTable.values().toArray(new File[jarTable.size()]);
  }

  /**
   * Entries are split on File.pathSeparator, and paths that do not exist are skipped without a
   * message. An extra jar replaces any jar with the same file name.
   */
  private void addExtraJars(Hashtable table)
  {
    if (mExtraJars != null && mExtraJars.trim().length() > 0)
    {
      StringTokenizer strTok = new StringTokenizer(mExtraJars,
          File.pathSeparator);
      while (strTok.hasMoreTokens())
      {
        File file = new File(strTok.nextToken());
        if (file.exists())
          table.put(file.getName(), file.getAbsoluteFile());
      }
    }
  }

  private void findUpgradeJars(File commonUpgradeDir, Hashtable jarTable)
  {
    File[] upgrades = commonUpgradeDir.listFiles(UpgradeDirFilter.INSTANCE);
    // logError exits, so the sort never sees a null array.
    if (upgrades == null)
      logError("Error listing files in the upgrade dir:"
          + commonUpgradeDir.getAbsolutePath());

    // Ascending order, so higher versions are put later and win.
    Arrays.sort(upgrades, VersionComparator.INSTANCE);

    upgrades = processUpgradeDirsForJarSearch(commonUpgradeDir, upgrades);
    for (int i = 0; i < upgrades.length; i++)
      putJarsInHash(upgrades[i], jarTable);
  }

  /**
   * This method allows subclasses to tweak the upgrade directories that will
   * be used for jar file identification. The passed one will be sorted
   * in order from lowest to highest (with the winning case being the
   * highest). To reference another directory that should be searched use:
   * new File(inUpgradeDir, "My Upgrade Dir");
   * @param inUpgradeDir The upgrade directory you are tweaking.
   * @param inUpgrades The sorted array of upgrades you can tweak.
   */
  protected File[] processUpgradeDirsForJarSearch(File inUpgradeDir,
      File[] inUpgrades)
  {
    return inUpgrades;
  }

  /**
   * Jars put later replace earlier ones of the same name. So the lib
   * directory is put first, then the higher upgrade libs.
   */
  private static void putJarsInHash(File libDir, Hashtable jarTable)
  {
    // A missing or unlistable directory gives null and adds nothing.
    File[] jars = libDir.listFiles(JarFilter.INSTANCE);
    if (jars != null) for (int i = 0; i < jars.length; i++)
    {
      jarTable.put(jars[i].getName(), jars[i].getAbsoluteFile());
    }
  }

  /**
   * Prints to stderr and exits with status 1.
   */
  protected void printUsage()
  {
    System.err
        .println("Usage: java -Drox_home_dir=<CR_App_Home_Dir> BootStrap [-verbose] [-extrajars <extrajars>] CR_APP_CLASS_NAME arg0 arg1 ...");
    System.err.println("\tWhere:");
    System.err
        .println("\t\tCR_App_Home_Dir:\tThe CR appication's home directory.");
    System.err
        .println("\t\t-verbose:\t\tPrints diagnostic messages.");
    System.err
        .println("\t\t-extrajars:\t\tAdd extra jars to the classpath. The jars are specified as a classpath would be specified on the platform.");
    System.err.println("\t\tCR_APP_CLASS_NAME:\tThe CR application's main class name.");
    System.err.println("");
    exit(1);
  }

  protected void logError(String string)
  {
    System.err.println(string);
    exit(1);
  }

  private void log(String string)
  {
    if (mVerbose)
      System.err.println(string);
  }

  /**
   * All exits go through here, so a subclass can override it to keep the JVM running.
   */
  protected void exit(int status)
  {
    System.exit(status);
  }

  private static class JarFilter implements FileFilter
  {
    public static final JarFilter INSTANCE = new JarFilter();

    public boolean accept(File pathname)
    {
      return pathname.isFile() && pathname.getName().endsWith(JAR_SUFFIX);
    }
  }

  private static class UpgradeDirFilter implements FileFilter
  {
    public static final UpgradeDirFilter INSTANCE = new UpgradeDirFilter();

    public boolean accept(File pathname)
    {
      // Only directories named with digits and dots count as versions, e.g. "2.1.0" but not
      // "2.1-beta".
      return pathname.isDirectory() && isVersion(pathname.getName());
    }

    private boolean isVersion(String name)
    {
      for (int i = 0; i < name.length(); i++)
      {
        char c = name.charAt(i);
        if (!Character.isDigit(c) && c != '.')
          return false;
      }
      return true;
    }
  }

  public static class NameComparator implements Comparator
  {
    public static final NameComparator INSTANCE = new NameComparator();

    public int compare(Object o1, Object o2)
    {
      return compareNames(((File) o1).getName(), ((File) o2).getName());
    }

    public int compareNames(String s1, String s2)
    {
      // Plain case-sensitive String order, so "Zeta.jar" sorts before "alpha.jar".
      return s1.compareTo(s2);
    }
  }
}
