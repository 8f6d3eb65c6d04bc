package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.AcquireReadLockTransaction;
import com.ellebex.rolloutexpress.persist.AcquireWriteLockTransaction;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.TransactionManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.exception.RollbackTransactionException;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.file.Find;
import com.ellebex.util.file.RecursiveChmod;
import com.ellebex.util.file.Visitor;
import com.ellebex.util.junit.ConstrainedTestSuite;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.PlatformUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import junit.framework.Protectable;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;

/**
 * Test suite that cleans up the data directory around its run and can
 * run each test inside a transaction.
 */
public class EllebexTestSuite extends ConstrainedTestSuite {

  /** Used to specifiy more granular control over the use of transactions in Ellebex JUnit tests. */
  public static final int TRANSACTION_MODE_NONE = 0;
  /** Used to specifiy more granular control over the use of transactions in Ellebex JUnit tests. */
  public static final int TRANSACTION_MODE_PER_TEST = 1;
  /** Used to specifiy more granular control over the use of read transactions in Ellebex JUnit tests. */
  public static final int READ_TRANSACTION_MODE_PER_TEST = 2;
  /** Used to specifiy more granular control over the use of write transactions in Ellebex JUnit tests. */
  public static final int WRITE_TRANSACTION_MODE_PER_TEST = 3;

  /** Used to specifiy more granular control over the use of transactions in Ellebex JUnit tests. */
  protected int mTransactionMode = TRANSACTION_MODE_NONE;

  /** whether system resources existed when the suite was set up */
  private boolean mSysResourcesExistOnStartup;
  
  /**
   * Maps a test name to an Integer mode that overrides the suite-wide mode for the TestCase of
   * that name.
   */
  private HashMap mTestTxModes = new HashMap();

  

  // constructors

  public EllebexTestSuite() {
    init();
  }

  public EllebexTestSuite(Class theClass) {
    super(theClass);
    init();
  }

  public EllebexTestSuite(String name) {
    super(name);
    init();
  }

  /**
   * Sets up the fixture.
   * Called before the suite runs; records whether system resources exist
   * and cleans the data directory.
   */
  public void setUp() throws Exception {

    // Recorded before the cleanup below so tearDown can report whether system resources survived.
    mSysResourcesExistOnStartup = systemResourcesExist();
    deleteDataDir(false);
  }


  /**
   * Checks to see whether or not the system resources exist within the
   * data directory.
   */
  boolean systemResourcesExist() throws Exception {

    File theTopLevelDataDir = new File(EllebexTest.getTopLevelDataDir());
    File theRsrcMgrDir = new File(theTopLevelDataDir, "rsrcMgr");
    File theSuvaRsrcsDir = new File(theRsrcMgrDir, RsrcManifest.getSuvaRsrcDirName(this));

    // True as soon as at least one system resource directory is listed.
    File[] theSysRsrcDirs = RsrcManifest.forTestOnly_ListSysRsrcDirs(theSuvaRsrcsDir);

    return (theSysRsrcDirs.length > 0);

  }

  /**
   * Allows tests to get rid of the resources.
   */
  public void resetResources() throws Exception {

    // delete everything from the resource manager directory, except for
    // the system resources

    deleteDataDir(true);
  }

  /**
   * Deletes everything below the given root, excepting the given files
   * and directories.
   */
  protected static void deleteDirExcept(File root, File[] excludes) {
    // Excluded files are pruned whole. Their ancestors up to root go in parentSet and are never
    // deleted, because they contain the excludes.
    final HashSet excludesSet = new HashSet();
    final HashSet parentSet = new HashSet();

    for (int i = 0; i < excludes.length; i++) {
      File exclude = excludes[i];
      // Excludes that do not exist are ignored.
      if (exclude.exists()) {
        excludesSet.add(exclude);
        while ((exclude = exclude.getParentFile()) != null) {
          // Once an ancestor is already recorded, all of its own ancestors are too, so climbing
          // stops.
          if (!parentSet.add(exclude)) {
            // it was already present
            break;
          }
          // Stops at root, so ancestors above root are never recorded.
          if (exclude.equals(root)) {
            break;
          }
        }
      }
    }
    Find.find(root, true, new Visitor() {

      public boolean shouldPrune(File file,
                                 int depth) {
        if (excludesSet.contains(file)) {
          return true;
        }

        // make sure that we can visit the children of this dir.
        if (PlatformUtil.isPOSIX()) {
          // Non-recursive chmod on each entered entry so its children can be listed and deleted.
          RecursiveChmod.change(file.getAbsolutePath(), 0777, false);
        }
        return false;
      }

      public void visit(File file,
                        int depth) {
        if (parentSet.contains(file)) {
          return;
        }
        try {
          ResourceFileUtils.deleteDirectory(file);
        }
        catch (ResourceException e) {
          // visit cannot throw checked exceptions, so the failure is rethrown unchecked and stops
          // the walk.
          throw new RuntimeException(e);
        }
      }

      public void cannotRecurse(File file,
                                int depth) {
        // An unreadable directory is only logged; the rest of the cleanup continues.
        Logger.error("Error while cleaning up data dir.  " +
                     "Unable to recurse into dir: " + file, this);
      }
    });
  }

  public void deleteDataDir(boolean deleteOnlyRsrcMgr) throws Exception {

    File theTopLevelDataDir = new File(EllebexTest.getTopLevelDataDir());
    File theRsrcMgrDir = new File(theTopLevelDataDir, "rsrcMgr");
    File theSuvaRsrcsDir = new File(theRsrcMgrDir, RsrcManifest.getSuvaRsrcDirName(this));
    Vector theExcludesVec = new Vector();

    // exclude the plugins dir
    theExcludesVec.add(new File(theTopLevelDataDir, "plugins"));
    // exclude the CVS dir
    theExcludesVec.add(new File(theTopLevelDataDir, "CVS"));

    // build a list of system resources file names, which are always excluded from deletion
    File[] theSysRsrcDirs = RsrcManifest.forTestOnly_ListSysRsrcDirs(theSuvaRsrcsDir);
    for (int i = 0; i < theSysRsrcDirs.length; ++i) {
      theExcludesVec.add(theSysRsrcDirs[i]);
    }

    File[] excludes = (File[])theExcludesVec.toArray(new File[0]);

    // With true, only rsrcMgr is cleaned. The plugins and CVS excludes then lie outside the root
    // and have no effect.
    deleteDirExcept(deleteOnlyRsrcMgr ? theRsrcMgrDir : theTopLevelDataDir, excludes);
  }

  /**
   * Tears down the fixture.
   * Called after the suite runs; reports whether the system resources
   * survived the test run.
   */
  public void tearDown() throws Exception {

    // Only prints a report; it never fails the suite.
    boolean systemDirExistsOnTearDown = systemResourcesExist();

    if (mSysResourcesExistOnStartup) {
      if (!systemDirExistsOnTearDown) {

        System.out.println("ERROR All system resources removed during test");
      }
      else {

        System.out.println("GOOD At least some system resources preserved during test");
      }
    }
    else {

      System.out.println("INFO System resources not present during test run");
    }

  }

  /**
   * Lets the anonymous Protectable below reach the superclass run.
   */
  private void superRun(final TestResult result) {
    super.run(result);
  }

  /**
   * Runs the suite between setUp() and tearDown().
   */
  public void run(final TestResult result) {

    // runProtected records a throw from setUp or tearDown on result. If setUp throws, neither the
    // tests nor tearDown run.
    result.runProtected(this, new Protectable() {
        public void protect() throws Throwable {

          setUp();
          try {
            superRun(result);
          }
          finally {
            tearDown();
          }
        }
      });
  }

  private void init() {
   
  }

  public void runTest(final Test test, final TestResult result) {
    
    // Unknown values, like TRANSACTION_MODE_NONE, run the test with no transaction.
    switch (getTransactionMode(test)) {
      
      // if we are using TRANSACTION_MODE_PER_TEST
      // we initialize a TransactionManager and wrap the call
      // to super.runTest with an anonymous Transaction
      // that superRunTest..
      case TRANSACTION_MODE_PER_TEST :
        // Execute test within a transaction.
        TransactionManager theTM = PersistenceManager.getInstance().getTransactionManager();
        try {
          theTM.transact(new Transaction() {
              public Object execute() throws PersistenceManagerException {

                // Test failures are recorded on result inside superRunTest and do not propagate.
                // This keeps the rollback below reachable.
                superRunTest(test, result);

                // roll back whatever the test changed
                throw new RollbackTransactionException();
              }

            });
        } catch (PersistenceManagerException e) {
          // A persistence failure is logged and reported on result as an error.
          Logger.error("Unexpected Exception caught in Test Run", e, this);
          result.addError(test, e);
        }
        break;

      // if we  are using READ_TRANSACTION_MODE_PER_TEST
      // we initialize a TransactionManager and wrap the call
      // to superRunTest with an anonymous AcquireReadLockTransaction
      // that superRunTest..
      case READ_TRANSACTION_MODE_PER_TEST :
        TransactionManager theTM2 = PersistenceManager.getInstance().getTransactionManager();
        try {
          theTM2.transact(new AcquireReadLockTransaction() {
              public Object execute() throws PersistenceManagerException {

                superRunTest(test, result);

                // roll back whatever the test changed
                throw new RollbackTransactionException();
              }

              /**
               * @return the description of the lock held while the test runs
               */
              public ROXMessage getLockDescription() {
                return new ROXMessage("Running Unit Test");
              }
            });
        } catch (PersistenceManagerException e) {
          Logger.error("Unexpected Exception caught in Test Run", e, this);
          result.addError(test, e);
        }
        break;
      // if we are using WRITE_TRANSACTION_MODE_PER_TEST
      // we initialize a TransactionManager and wrap the call
      // to superRunTest with an anonymous AcquireWriteLockTransaction
      // that superRunTest..
      case WRITE_TRANSACTION_MODE_PER_TEST :
        TransactionManager theTM3 = PersistenceManager.getInstance().getTransactionManager();
        try {
          theTM3.transact(new AcquireWriteLockTransaction() {
              public Object execute() throws PersistenceManagerException {

                superRunTest(test, result);

                // roll back whatever the test changed
                throw new RollbackTransactionException();
              }

              /**
               * @return the description of the lock held while the test runs
               */
              public ROXMessage getLockDescription() {
                return new ROXMessage("Running Unit Test");
              }
            });
        } catch (PersistenceManagerException e) {
          Logger.error("Unexpected Exception caught in Test Run", e, this);
          result.addError(test, e);
        }
        break;
      // isTransactionModeNone
      // just run the test within superRunTest ...
      default :
        superRunTest(test, result);
        break;
    }
    
    
  }

  /**
   * Lets the anonymous transactions reach the superclass runTest.
   */
  private void superRunTest(Test test, TestResult result) {
    super.runTest(test, result);
  }

  
  public int getTransactionMode() {
    return mTransactionMode;
  }
  
  public void setTransactionMode(int inTransactionMode) {
    mTransactionMode = inTransactionMode;
  }
  
  public int getTransactionMode(Test test) {
    
    if (test instanceof TestCase) {
      // Only a TestCase is looked up by name. Nested suites and other tests always use the
      // suite-wide mode.
      Integer mode = (Integer)mTestTxModes.get(((TestCase)test).getName());
      if (mode != null) {
         return mode.intValue();
      }
    } 
    return getTransactionMode();
    
  }
  
  public void setTransactionMode(String inTestName, int inTransactionMode) {
    // A later call for the same test name replaces the earlier mode.
    mTestTxModes.put(inTestName, new Integer(inTransactionMode));
  }
  
  
  private static void addArg(Vector inArgs, String inPropertyName, String inROXArgName) {
		   String argValue = System.getProperty(inPropertyName);
		   // An unset or empty property adds nothing. Otherwise db.hostname=h becomes
		   // "-Ddb.hostname=h".
		   if (argValue != null && !argValue.equals("") ) {
			 inArgs.add( new String("-D" + inROXArgName + "=" + argValue));
		   }
   }
  
  public static String[] getDefaultServerArgsAsStringArray() {

	  Vector theArgs = getDefaultServerArgsAsVector();
	  
	  String stringArray[] = (String[]) CollectionUtil.mapClass(
                theArgs.toArray(),
                String[].class);
    return stringArray;
  }
  /**
   * Returns an array of Strings with
   * the setting for the Rox Data directory of the given test agent.
   * @param inAgentNum agent number.
   * @return array of system properties as command line arguments
   */
  public static String[] getDefaultAgentArgsAsStringArray(int inAgentNum) {

	     // For example rox_data_dir=/d and agent 3 give "-Drox_data_dir=/d/testAgent3" on POSIX.
	     return new String[] {
		   "-Drox_data_dir=" +
		   System.getProperty("rox_data_dir") + File.separator + "testAgent"
		   + inAgentNum
		   };
  }
  
  public static Vector getDefaultServerArgsAsVector() {
	     
	   Vector theArgs = new Vector();
	   
	   addArg(theArgs,"db.instancename", "db.instancename");
	   addArg(theArgs, "db.hostname", "db.hostname");

	   addArg(theArgs, "hostdb.User", "hostdb.User");
	   
	   return theArgs;
	   
	  }
  
  public static String[] addDefaultServerArgs(String[] inArgs) {
	  
	  Vector theArgs = getDefaultServerArgsAsVector();
	  // Default server arguments come first, followed by the caller's arguments in their given
	  // order.
	  theArgs.addAll(Arrays.asList(inArgs));
	  
    String stringArray[] = (String[]) CollectionUtil.mapClass(
            theArgs.toArray(),
            String[].class);
	return stringArray;
  }
  




}
