package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.util.file.RecursiveChmod;
import com.ellebex.util.junit.TestBase;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.threads.SafeThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Base class for tests. On construction it loads the test configuration file, starts logging and
 * resolves the platform's test reference paths.
 */
public abstract class EllebexTest extends TestBase {

  // names of configuration files relative to the roxhome directory
  public static final String TEST_CONFIG_FILE =
      "config" + File.separator + "testconfig.properties";

  private static final String TEST_REFERENCE_DIR_PATH =
      "test_reference_dir_path";

  protected static final String FILE_INFO_LONG = "file_info_long";

  private static final String TEST_REFERENCE_FILE_PATH =
      "test_reference_file_path";

  /**
   * Shared by every instance, so only the first test built on a non-Windows platform starts the
   * stdin watcher.
   */
  private static SSHInputStreamReader sSSHReader = null;

  private ConfigurationFile mConfigurationFile = null;

  // the canonical path of the test reference directory
  private String mTestReferenceDirPath = null;

  // the canonical path of the test reference file
  private String mTestReferenceFilePath = null;

  private String mUserRunner;

  // the default MS Port
  private static int DEFAULT_MS_PORT = 9000;

  // the MS Port
  private static int sMSPort = DEFAULT_MS_PORT;

  // the data directory
  private static String sDataDir;

  /**
   * Creates a new EllebexTest instance.
   */
  public EllebexTest(String name) {
    super(name);
    // Begin SSH Exit Watcher
    if (!PlatformUtil.isWin32() && sSSHReader == null) {
      sSSHReader = new SSHInputStreamReader(System.in);
      // Daemon, so the watcher alone never keeps the JVM running.
      sSSHReader.setDaemon(true);
      sSSHReader.start();
    }
    // load the test configuration file
    try {
      mConfigurationFile = new ConfigurationFile(TEST_CONFIG_FILE);
    }
    catch (ConfigurationException e) {
      // fail throws, so a missing or unreadable configuration file aborts construction of the
      // test.
      fail(e.getMessage());
    }
    mUserRunner = System.getProperty("user.name");
    Logger.initializeLoggingSystem();
    // determine the operating system and set the
    // appropriate test reference paths
    setOSTypeTestReferencePaths();
  }

  /**
   * Sets the test reference paths for this platform.  This method first
   * tests if the current system is either Windows NT or a UNIX variant
   * and then sets the appropriate test reference paths.
   */
  private void setOSTypeTestReferencePaths() {
    // determine what operating system we are running on.  Then, set the
    // test reference file path to the the appropriate operating system
    // type directory.
    if (PlatformUtil.isWin32() || isLinux() || isSolaris() || isAix() || isHpux()) {
      // Every supported platform reads the same key; getConfig picks the platform-specific value.
      mTestReferenceDirPath = getConfig(TEST_REFERENCE_DIR_PATH);
    } else {
      // Any other OS makes every EllebexTest constructor throw.
      throw new IllegalArgumentException("Unknown OS: " + PlatformUtil.OS_NAME);
    }
    // append the platform dependent test file name to the canonical
    // test reference directory path to create the canonical platform test
    // reference file path
    mTestReferenceFilePath =
        mTestReferenceDirPath + getConfig(TEST_REFERENCE_FILE_PATH);
  }

  /**
   * Returns the canonical path of the test reference file for use in
   * all test cases that require a reference to a system file.
   *
   * @return the canonical path of the test reference file for use in
   * all test cases that require a reference to a system file.
   */
  public String getTestReferenceFilePath() {
    return mTestReferenceFilePath;
  }

  /**
   * Returns the canonical path of the test reference directory for use in
   * all test cases that require a reference to a system directory.
   *
   * @return the canonical path of the test reference directory for use in
   * all test cases that require a reference to a system directory.
   */
  public String getTestReferenceDirPath() {
    return mTestReferenceDirPath;
  }

  /**
   * Returns a platform dependent configuration value for the given
   * configuration property key.
   *
   * @param inKey
   *          The configuration property from the test configuration file
   *          to find a value for
   *
   * @return a platform dependent configuration value for the given
   * configuration property key.
   */
  public String getConfig(String inKey) {
    return mConfigurationFile.getPlatformConfig(inKey);
  }

  /**
   * Returns the string specifying the long form directory listing for all
   * fields in a system file.
   *
   * @return the string specifying the long form directory listing for all
   * fields in a system file.
   */
  public String getTestReferenceFileSpec() {
    return getConfig(FILE_INFO_LONG);
  }

  /**
   * Returns a boolean value.  True specifies that the current OS is Solaris.
   *
   * @return a boolean value.  True specifies that the current OS is Solaris.
   */
  public static boolean isSolaris() {
    return PlatformUtil.isSolaris();
  }

  /**
   * Returns a boolean value.  True specifies that the current OS is AIX.
   *
   * @return a boolean value.  True specifies that the current OS is AIX.
   */
  public static boolean isAix() {
    return PlatformUtil.isAix();
  }

  /**
   * Returns a boolean value.  True specifies that the current OS is HP-UX.
   *
   * @return a boolean value.  True specifies that the current OS is HP-UX.
   */
  public static boolean isHpux() {
    return PlatformUtil.isHpux();
  }

  /**
   * Returns a boolean value.  True specifies that the current OS is Linux.
   *
   * @return a boolean value.  True specifies that the current OS is Linux.
   */
  public static boolean isLinux() {
    return PlatformUtil.isLinux();
  }

 /*
  *  Detect x64 running Linux
  */
  public static boolean isLinux64() {
      return PlatformUtil.isLinux64();
  }

  /**
   * Returns a boolean value.  True specifies that the current OS is Unix.
   *
   * @return a boolean value.  True specifies that the current OS is Unix.
   */
 public static boolean isUnix() {
    return PlatformUtil.isUnix();
  }

 /*
  * returns true if the current OS is POSIX compliant.
  */
  public static boolean isPOSIX() {
      return PlatformUtil.isPOSIX();
      }

/**
   * returns true if current OS is pure Win32
   * @return boolean true or false depending
   *         on OS type
   */
  public static boolean isPureWin32() {
    return PlatformUtil.isPureWin32();
  }

 public String getUserName(){
        return mUserRunner;
 }

 /**
  * A trivial suite for use by unit testing of internal classes.
  * EllebexTest creates a default suite which does nothing.
  */
  public static Test suite () {
    return new TestSuite();
  }

  protected void setUp() throws Exception {
    super.setUp();
  }

  protected void tearDown() throws Exception {
    super.tearDown();
  }

  /**
   * Get the port to use for the MS.
   * @return the MS port
   */
  public static int getMSPort() {
    // do we need to read the config file and determine the MS port?
    if(sMSPort == DEFAULT_MS_PORT) {
      // read in the test configuration file
      // get the user name and use that to determine the port
      String thePortString = "";
      try {
        ConfigurationFile theConfigFile =
          new ConfigurationFile(TEST_CONFIG_FILE);
        thePortString = theConfigFile.get("port." +
                                          System.getProperty("user.name"));
        // Each instance gets a block of 24 ports. For example port.<user>=9100 with instance_num=2
        // gives 9148.
        sMSPort = Integer.parseInt(thePortString) 
                     + 24 * getInstanceNum();
      }
      catch(Exception e) {
        // ignore improper port assignment
        System.err.println("WARNING - Could Not Read Port Assignment for User: " +
                         System.getProperty("user.name") + " using default: " +
                         sMSPort);
      }
    }
    return sMSPort;
  }


  /**
   * Finds the instance_num system property and determines if its null (0) or a # (# requested).
   * @return the instance number
   */
  public static int getInstanceNum() {
     // Unset means instance 0; a non-numeric value throws NumberFormatException.
     String instanceNum = System.getProperty("instance_num");
     int num = 0;
     if ( instanceNum != null ) {
        num = Integer.parseInt( instanceNum );
     }
     return num;
  }

  /**
   * @return the top-level data directory that all other data directories get created upon
   */
  public static String getTopLevelDataDir() {
    // Cached after the first call, so later changes to the system properties are ignored.
    if (sDataDir == null) {
      sDataDir = System.getProperty("rox_data_dir");
      // An empty rox_data_dir counts as unset and falls back to <rox_home_dir>/data.
      if (sDataDir == null || sDataDir.equals("")) {
        sDataDir = System.getProperty("rox_home_dir") + File.separator + "data";
      }
    }
    return sDataDir;
  }

  /**
   * @return the ROX home directory
   */
  public static String getHomeDir() {
    return System.getProperty("rox_home_dir");
  }

  public static void deleteDir(File directory) throws Exception {
    // change the mode on all the contents first on POSIX platforms.
    if (PlatformUtil.isPOSIX()) {
      // Opens permissions recursively first so read-only entries do not stop the delete on POSIX
      // platforms.
      RecursiveChmod.change(directory.getAbsolutePath(), 0777, true);
    }
    ResourceFileUtils.deleteDirectory(directory);
  }

  /**
   * Drains stdin and terminates the JVM once the stream ends or fails.
   */
  private static class SSHInputStreamReader extends SafeThread {

    private BufferedReader reader;

    SSHInputStreamReader( InputStream is ) {
      reader = new BufferedReader(new InputStreamReader(is));
    }

    void close() {
      try {
        interruptSafe();
        reader.close();
      } catch (IOException ioe ) {
        System.out.println("Error closing");
      }
    }

    public void run() {
      // Lines are discarded. The loop ends only at end of stream, and an IOException is treated
      // the same way.
      try {
        while (reader.readLine() != null) ;
      } catch (IOException ie) {
      }
      System.out.println("Input Stream has been closed - exiting the application");
      // Status 1 ends the whole JVM, including any tests still running.
      System.exit( 1 );
    }
  }
  /**
   * The key is compared with the ROX message key of a EllebexException, not with its message text.
   */
  public static ROXExceptionVerifier rExp( Class exceptionType, String key ) {
    return new ROXExceptionVerifier( exceptionType, key );
  }

  public static StringExceptionVerifier sExp( Class exceptionType, String substring ) {
    return new StringExceptionVerifier( exceptionType, substring );
  }

  /**
   * Null type and pattern mean no failure is expected, so any exception is logged and rethrown.
   */
  public static final ExceptionVerifier NO_FAILURE = new ExceptionVerifier(null, null);

  /**
   * A <code>ExceptionVerifier</code> verifies that the given
   * <code>Exception</code> matches the expectations.
   * This class verifies only the top-level <code>Exception</code>, and
   * does not "unwrap" any encapsulated <code>Exception</code>s.
   */
  public static class ExceptionVerifier {

    /**
     * Expected message pattern; null means the message is not checked.
     */
    private String mPattern;

    /**
     * The expected <code>Exception</code> type.
     * If <code>null</code>, the type is not checked.
     */
    private Class mExpType;

    /**
     * Asserts the given <code>Exception</code> matches expectations.
     */
    public void assertException( final Exception exception) throws Exception {

      // With nothing expected, the exception is rethrown unchanged and is not treated as a match.
      if (!isFailureExpected()) {
        if (Logger.isErrorEnabled(this)) {
          Logger.error("UnexpectedFailure", exception, ExceptionVerifier.class);
        }
        throw exception;
      }

      if (mExpType != null) {
        // Exact class comparison, so a subclass of the expected type fails.
        Assert.assertEquals("Exception type mismatch:" + exception, mExpType,
                            exception.getClass());
      }

      if (getPattern() != null) {
        assertMsg(exception);
      }
    }

    public boolean isFailureExpected() {
      // Either an expected type or an expected pattern makes a failure expected.
      return (mExpType != null) || (getPattern() != null);
    }

    /**
     * Asserts the given <code>Exception</code>'s
     * <code>getMessage</code> value is as expected.
     * This method is only called if {@link #getPattern()} returns
     * a non-<code>null</code> value.
     * Subclasses may override this method.
     *
     * @param e The <code>Exception</code> under inspection.
     */
    protected void assertMsg(final Exception e) {

      // Whole-message equality; a null message only matches a null pattern, which never reaches
      // here.
      Assert.assertEquals(getPattern(), e.getMessage());
    }

    protected ExceptionVerifier(Class exceptionType, String inPattern) {
      mExpType  = exceptionType;
      mPattern = inPattern;
    }

    public String getPattern() {
      return mPattern;
    }

    public String toString() {
      return "Exception:" + mExpType + ":pattern:" + mPattern;
    }
  }

  public static abstract class TestForFailure {

    private ExceptionVerifier mVerifier;

    protected TestForFailure(final ExceptionVerifier verifier) {
      super();
      mVerifier = verifier;
    }

    /**
     * Runs execute() and checks the outcome against the verifier. Returns execute()'s result, or
     * null when an accepted exception was thrown.
     */
    public Object test() throws Exception {

      Object obj = null;

      try {
        obj = execute();
        // AssertionFailedError is an Error, not an Exception, so this failure is not caught below.
        Assert.assertTrue("Failure Expected:" + mVerifier,
                          !mVerifier.isFailureExpected());
      }
      catch (Exception e) {
        mVerifier.assertException( e);
      }

      return obj;
    }

    protected abstract Object execute() throws Exception;
  }

  private static class ROXExceptionVerifier extends ExceptionVerifier {

    ROXExceptionVerifier(Class exceptionType, String pattern) {
      super(exceptionType, pattern);
    }

    protected void assertMsg( final Exception re ) {

      // Exceptions that are not EllebexException skip the message check; only the type check
      // applies to them.
      if (re instanceof EllebexException) {
        // compare the ROX message key with the expected pattern
        Assert.assertEquals(re.toString(),
                     getPattern(),
                     (((EllebexException) re).getROXMessage() == null
                      ? null
                      : ((EllebexException) re).getROXMessage().getKey()));
      }
    }
  }

  public static class StringExceptionVerifier extends ExceptionVerifier {

    StringExceptionVerifier(Class exceptionType, String pattern) {
      super(exceptionType, pattern);
    }

    protected void assertMsg( final Exception re ) {
      // Substring match. An exception with a null message throws NullPointerException here.
      Assert.assertTrue( re.toString(),
                  re.getMessage().indexOf( getPattern()) != -1 );
    }
  }
}
