/*
 * Runs database maintenance in two roles. In the parent, invoke builds a java command line from
 * system properties and application configuration, launches a child JVM with BootStrap as its main
 * class and this class's name as the first program argument, and returns the child's exit code (or
 * -2 on timeout, -1 on any exception). main builds a PostgresMaintenanceApplication and calls
 * maintainDB, which runs each statement of the script named by the subclass's
 * getReindexSchemaFilename on mPM's default database. maintainDB then maps the outcome to an exit
 * status, shuts mPM down and exits the process with that status.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexShutdownException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.node.bootstrap.BootStrap;
import com.ellebex.rolloutexpress.persist.sql.ConnectionNotAvailable;
import com.ellebex.rolloutexpress.persist.sql.DBConnection;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLParser;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;
import com.ellebex.util.executor.Exec;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is the application which invokes
 * database maintenance tasks on postgres.
 */
public abstract class DatabaseMaintenanceApplication extends Application
  implements Messages
{
  ///////////////////////////////////////////////////////////////
  // CONSTANTS
  ///////////////////////////////////////////////////////////////

  /* exit codes. */
  protected static final int DBM_EXIT_TIMEOUT = -2;
  /**
   * Returned by invoke when starting or waiting for the child throws. DBM_EXIT_TIMEOUT is returned
   * by invoke when Exec reports a timeout.
   */
  protected static final int DBM_EXIT_ABNORMAL = -1;
  protected static final int DBM_EXIT_NORMAL = 0;
  /**
   * maintainDB's starting status, kept when the script resource is not found; main also exits with
   * it when construction fails.
   */
  protected static final int DBM_EXIT_FAIL = 1;
  /**
   * The next three codes are set by maintainDB's catch blocks for configuration, SQL and any other
   * exception.
   */
  protected static final int DBM_EXIT_CONFIG_ERROR = 127;
  protected static final int DBM_EXIT_SQL_ERROR = 128;
  protected static final int DBM_EXIT_UNKNOWN_ERROR = 129;

  ////////////////////////////////////////////////////////////////
  // DATA MEMBERS
  ////////////////////////////////////////////////////////////////

  protected PersistenceManager mPM = new PersistenceManager(this, false, null, false);

  ////////////////////////////////////////////////////////////////
  // METHODS
  ////////////////////////////////////////////////////////////////

  /**
   * Invoke this module.
   * @param args contains command line arguments appropriate to the action being
   * taken.
   * @param inApp contains the parent application to use for getting configuration parameters
   * needed to invoke DBM.
   */
  public static int invoke(String[] args, Application inApp)
  {
    try
    {
      Vector commandLine = buildCommandLine(args, inApp);

      if (Logger.isDebugEnabled(DatabaseMaintenanceApplication.class))
      {
        Logger.debug("Invoking Database Maintenance with CommandLine:" + commandLine,
                     DatabaseMaintenanceApplication.class);
      }

      // exec takes an array, so each element reaches the child as one argument with no shell
      // splitting or quoting.
      Process p = Runtime.getRuntime().exec((String[])commandLine.toArray(new String[commandLine.size()]));

      // exec timeout defaults to -1
      long execTimeout = Long.parseLong(System.getProperty("dbm.execTimeout", String.valueOf(-1)));

      // time allowed for reading of the streams after the execution of the process has completed
      long streamTimeout = Long.parseLong(System.getProperty("dbm.streamTimeout", "3000"));

      // The child gets an empty input stream and System.out and System.err as output targets. The
      // timeouts come from the dbm.execTimeout and dbm.streamTimeout system properties (defaults
      // -1 and 3000); a non-numeric value makes parseLong throw, which the catch below turns into
      // -1.
      Exec e = new Exec(p, new ByteArrayInputStream(new byte[0]),
                        System.out, System.err, false, execTimeout, streamTimeout);

      if (e.isTimedOut())
      {
        if (Logger.isErrorEnabled(DatabaseMaintenanceApplication.class))
        {
          Logger.error(new ROXMessage("pm.DBM_TIMEOUT_ERROR").toString(), DatabaseMaintenanceApplication.class);
        }

        return DBM_EXIT_TIMEOUT;
      }

      // The child's own status passes through unchanged, so a child whose script failed on SQL
      // yields 128 here.
      return e.getExitCode();
    }
    catch (Exception e)
    {
      if (Logger.isErrorEnabled(DatabaseMaintenanceApplication.class))
      {
        Logger.error(new ROXMessage("pm.DBM_UNEXPECTED_ERROR").toString(), e, DatabaseMaintenanceApplication.class);
      }
      // Covers a failed exec, a bad timeout property and any exception thrown while building the
      // command line.
      return DBM_EXIT_ABNORMAL;
    }
  }

  /**
   * The order matters: JVM options (dbm.jvmargs tokens, -Xms default 24m, -Xmx default 192m, -D
   * properties) must come before -cp and the main class name, since the java launcher passes
   * everything after that name to the program. The program arguments follow: this class's name,
   * then the caller's args, then dbm.appargs tokens.
   */
  private static Vector buildCommandLine(String[] args, Application inApp)
  {
    String classpath = System.getProperty("java.class.path");
    String roxHomeDir = System.getProperty("rox_home_dir");
    String roxWinUtilsDir = System.getProperty("rox_winutils_dir");
    String roxAppImplDir = System.getProperty("rox_appimpl_dir");
    String userHome = System.getProperty("user.home");
    String policyFile = System.getProperty("java.security.policy");
    String jaasFile = System.getProperty("java.security.auth.login.config");
    String javaHome = System.getProperty("java.home");

    Vector commandLine = new Vector();


    // build commandline
    commandLine.add(
      new File(new File(javaHome, "bin"), "java").getAbsolutePath());
    addExtraOptions(commandLine,
                     getAppProperty(inApp, "dbm.jvmargs", ""));
    commandLine.add(new StringBuffer()
      .append("-Xms")
      .append(getAppProperty(inApp, "dbm.xms", "24m")).toString());
    commandLine.add(new StringBuffer()
      .append("-Xmx")
      .append(getAppProperty(inApp, "dbm.xmx", "192m")).toString());

    // Only the exact string "true" from the dbm.nosserverargs setting turns off passing the
    // caller's args on.
    boolean noServerArgs = getAppProperty(inApp, "dbm.nosserverargs", "false").equals("true");

    //enable security
    commandLine.add("-Djava.security.manager");
    // A system property that is not set is appended by string concatenation as the literal text
    // "null", e.g. "-Duser.home=null".
    commandLine.add("-Djava.security.policy=" + policyFile);
    commandLine.add("-Djava.security.auth.login.config=" + jaasFile);
    commandLine.add("-Duser.home=" + userHome);
    commandLine.add("-Drox_home_dir=" + roxHomeDir);

    //set the preferIPv4Stack property
    commandLine.add("-Djava.net.preferIPv4Stack=true");

    // These two properties are passed only when set in this JVM.
    if(roxWinUtilsDir != null)
      commandLine.add("-Drox_winutils_dir="+roxWinUtilsDir);

    if(roxAppImplDir != null)
      commandLine.add("-Drox_appimpl_dir="+roxAppImplDir);

    // set the classpath here
    commandLine.add("-cp");
    // The child loads classes from the same classpath as this JVM.
    commandLine.add(classpath);
    commandLine.add(BootStrap.class.getName());

    // -verbose comes after the BootStrap name, so it reaches the child as a program argument, not
    // a JVM flag; it is added only when debug logging is on for this class.
    if (Logger.isDebugEnabled(DatabaseMaintenanceApplication.class))
      commandLine.add("-verbose");

    commandLine.add(DatabaseMaintenanceApplication.class.getName());

    // Null or empty args add nothing; the dbm.appargs tokens below are still appended.
    if ((args != null) && (args.length > 0) && !noServerArgs)
    {
      commandLine.addAll(Arrays.asList(args));
    }

    addExtraOptions(commandLine, getAppProperty(inApp, "dbm.appargs",""));

    return commandLine;
  }


  ///////////////////////////////////////////
  // Constructors
  ///////////////////////////////////////////

  /**
   * Constructor.
   *
   * @throws ConfigurationException if the configuration is inaccessible or
   * malformed
   */
  public DatabaseMaintenanceApplication(String[] inCommandLineArgs)
    throws com.ellebex.rolloutexpress.ConfigurationException
  {
    super(inCommandLineArgs);

  }

  public static void main(String args[]) {
    DatabaseMaintenanceApplication pma = null;
    try {
       pma = new PostgresMaintenanceApplication(args);
    } catch (ConfigurationException ce) {
       if (Logger.isErrorEnabled(DatabaseMaintenanceApplication.class))
         Logger.error(new ROXMessage("pm.DBM_CONFIGURATION_ERROR").toString(),
                      ce, DatabaseMaintenanceApplication.class);
       // Exiting here is needed because pma is still null and the call below would fail.
       System.exit(DBM_EXIT_FAIL);
    }
    pma.maintainDB();
  }

  // helper method used to add extra options to the
  // command line passed to the JVM
  private static void addExtraOptions(Vector cmdLine, String args)
  {
    // Tokens split on whitespace with no quoting, so "-Da=x y" becomes the two arguments "-Da=x"
    // and "y".
    if (StringUtil.isEmpty(args))
      return;

    StringTokenizer strTok = new StringTokenizer(args);
    while(strTok.hasMoreTokens())
      cmdLine.add(strTok.nextToken());
  }

  /**
   * Falls back to defaultVal both when the setting is absent (null) and when reading it throws
   * ConfigurationException.
   */
  static String getAppProperty(Application inApp, String inPropertyName,
                               String defaultVal)
  {
    try
    {
      String tmp = inApp.getConfiguration(inPropertyName);

      if( tmp == null )
        return defaultVal;
      else
        return tmp;
    }
    catch( ConfigurationException e )
    {
      return defaultVal;
    }
  }

  ////////////////////////////////
  // Application methods
  ////////////////////////////////

  /**
   * Performs the maintenance operation.
   */
  protected void maintainDB()
  {
    // Stays at DBM_EXIT_FAIL when executeSQLResource returns false because the script resource was
    // not found.
    int exitStatus = DBM_EXIT_FAIL;
    try
    {
       // used to reindex and vacuum roxdb
       if (executeSQLResource(mPM.getDefaultDatabase(), getReindexSchemaFilename()))
       {
          exitStatus = DBM_EXIT_NORMAL;
       }
    } catch (ConfigurationException ce)
    {
      if( Logger.isErrorEnabled(DatabaseMaintenanceApplication.class) )
        Logger.error(new ROXMessage("pm.DBM_CONFIGURATION_ERROR").toString(),
                     ce, DatabaseMaintenanceApplication.class);
      exitStatus = DBM_EXIT_CONFIG_ERROR;
    } catch( SQLException e )
    {
      if( Logger.isErrorEnabled(DatabaseMaintenanceApplication.class) )
        Logger.error(new ROXMessage("pm.DBM_SQL_ERROR").toString(),
                     e, DatabaseMaintenanceApplication.class);
      exitStatus = DBM_EXIT_SQL_ERROR;
    } catch (Exception e)
    {
      if( Logger.isErrorEnabled(DatabaseMaintenanceApplication.class) )
        Logger.error(new ROXMessage("pm.DBM_UNEXPECTED_ERROR").toString(),
                     e, DatabaseMaintenanceApplication.class);
      exitStatus = DBM_EXIT_UNKNOWN_ERROR;

    } finally
    {
      try
      {
        // The nested finally makes exitProcess run with the chosen status even if shutdown throws;
        // EllebexShutdownException is dropped, so shutdown trouble never changes the exit code.
        shutdown();
      }
      catch (EllebexShutdownException e)
      {
        // ignore
      } finally
      {
        exitProcess(exitStatus);
      }
    }
  }

  /**
   * Execute an SQL resource
   * @param db the Database object.
   * @param resourceName name of the resource containing the sql stmnts.
   */
  protected boolean executeSQLResource(Database db, String resourceName)
    throws ConfigurationException, SQLException
  {
    DBConnection conn = null;
    boolean isDBMaintenanceSuccessfull = false;
    String statement;
    // Class.getResourceAsStream resolves a name without a leading "/" against the package of the
    // runtime class, which is the subclass.
    InputStream is = getClass().getResourceAsStream(resourceName);
    // Returns false before any connection is taken, so nothing needs releasing.
    if (is == null)
    {
      if (Logger.isErrorEnabled(this))
        Logger.error(new ROXMessage("pm.DBM_READING_MAINT_FILE_ERROR",
                              new String[] {resourceName}).toString(), this);
      return isDBMaintenanceSuccessfull;
    }
    try
    {
      conn = db.getConnection();
    } catch (ConnectionNotAvailable connectionNotAvailable)
    {
      if (Logger.isErrorEnabled(this))
        Logger.error(new ROXMessage("pm.DBM_DB_CONN_UNAVALIABLE").toString(), this);
      // The stream is closed here because the finally below is not reached on this path; the
      // failure then surfaces as SQLException, which maintainDB maps to 128.
      closeStream(is);
      throw new SQLException(connectionNotAvailable.getMessage());
    }

    try
    {
      try
      {
        SQLParser parser = new SQLParser(is);
        if (Logger.isInfoEnabled(this))
          Logger.info(new ROXMessage("pm.DBM_REINDEX_VACUUM_START").toString(), this);

        while ((statement = parser.getNextStatement()) != null)
        {
          // A statement that throws SQLException ends the loop; the exception propagates after the
          // finally closes the stream and returns the connection.
          int retStatus = execSQL(conn, statement);
          // JDBC gives 0 for a statement that returns no row count (VACUUM, REINDEX). Any other
          // status is only logged as Failed; it does not stop the loop or change the result.
          if (Logger.isInfoEnabled(this))
            Logger.info(statement + '\t' + "-" + '\t' + (retStatus == 0 ? "OK" : "Failed"), this);
        }

        if (Logger.isInfoEnabled(this))
          Logger.info(new ROXMessage("pm.DBM_REINDEX_VACUUM_END").toString(), this);

      } catch (IOException e)
      {
        // An unreadable script becomes a ConfigurationException, which maintainDB maps to 127.
        throw new ConfigurationException(new ROXMessage("pm.DBM_READING_MAINT_FILE_ERROR",
                              new String[] {resourceName}), e, 1);
      }

      // Reached once the parser returns null, whatever the per-statement statuses were.
      isDBMaintenanceSuccessfull = true;

    } finally
    {
      closeStream(is);
      // Runs on every path after the connection was obtained, including exceptions thrown by
      // execSQL.
      db.returnConnection(conn);
    }
    return isDBMaintenanceSuccessfull;
  }

  private static void closeStream(InputStream is)
  {
    try
    {
      // A failure while closing is swallowed so it cannot replace an exception already
      // propagating.
      is.close();
    } catch (IOException e)
    {
      // ignore
    }
  }

  /**
   * To execute the sql statement
   * @return the result of the update
   */
  protected int execSQL(DBConnection conn, String sql) throws SQLException
  {
    SQLStatement sqlStmt = new SQLStatement();
    sqlStmt.addSQLClause(sql);
    // Autocommit is set on each call so every statement runs outside an explicit transaction
    // block, which PostgreSQL requires for VACUUM.
    conn.setAutoCommit(true);
    return conn.processUpdate(sqlStmt);
  }

  /**
   * Hard code the application version.
   */
  protected String getVersionString()
  {
    return "5.2.2";
  }

  /**
   * Shuts down the persistence manager.
   */
  protected void shutdown() throws EllebexShutdownException
  {
    // Calls mPM.shutdown only when mPM is not null.
    if (mPM != null) {
        mPM.shutdown();
    }
  }

  /**
   * This is not used by the DBM.
   */
  protected void buildConfigurationFilesForSubsystems(Hashtable inTable)
    throws ConfigurationException
  {
  }

  public NetSubsystem getNetSubsystem()
  {
    // Returns null because the maintenance process has no network subsystem.
    return null;
  }

  protected void exitProcess(int inExitCode)
  {
    super.exitProcess(inExitCode);
  }

  /**
   * Gets the full filename of the index and vacuum script to be run
   */
  protected abstract String getReindexSchemaFilename() throws ConfigurationException;

}
