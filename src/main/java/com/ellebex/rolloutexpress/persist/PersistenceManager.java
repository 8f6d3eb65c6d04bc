/*
 * Runs the persistence subsystem: construction reads database settings through the subsystem
 * configuration helpers, builds a transaction manager and a default PostgresSQLDatabase, and can
 * bring the schema up to date and read class mappings from XML resources. The mapping metadata
 * sits in Hashtables shared by the methods below: class maps by class name, table maps by table
 * name, class maps by object-ID class and by permission name, and databases by name. Order matters
 * at startup: the constructor records the instance and may drop and recreate the schema,
 * initializeClassMaps binds each map to the bean manager and checks it against the live tables,
 * and postInit loads system data once and records the schema version. The remaining methods are
 * lookups, SQL script generators built from the class maps, and database shutdown.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.EllebexShutdownException;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.MapXMLReader;
import com.ellebex.rolloutexpress.persist.map.TableMap;
import com.ellebex.rolloutexpress.persist.map.attribute.AttributeMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.RawSQLQuery;
import com.ellebex.rolloutexpress.persist.query.RetriveTableInformationQuery;
import com.ellebex.rolloutexpress.persist.query.SystemDataQuery;
import com.ellebex.rolloutexpress.persist.query.VersionQuery;
import com.ellebex.rolloutexpress.persist.sql.DBConnectionInfo;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.PostgresSQLDatabase;
import com.ellebex.rolloutexpress.persist.sql.SQLParser;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginImplTable;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.rwlock.RWLock;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * This is the main entrypoint into the Persistence Manager.  This
 * class exposes a number of features to the system.  This class also
 * contains all of the default system configuration.
 *
 */
public final class PersistenceManager extends Subsystem implements Messages
{
	///////////////////////////////////////////////////////////////////////
	//
	// Private Variables
	//
	//

    // Store All of our Hashtables - These identify things like
    // the classmap loaded etc.
    private Hashtable						mClassMaps = new Hashtable();
    /**
     * Keyed by TableMap.getTableName() exactly as given, while getTableMap upper-cases its
     * argument, so a table is found only if it was added under an upper-case name.
     */
    private Hashtable						mTableMaps = new Hashtable();
    /**
     * Keyed by the runtime class of an ID that each class map's ID factory generates during
     * initializeClassMaps, so getClassMap(ObjectID) resolves an ID to its map by the ID's class
     * alone.
     */
    private Hashtable						mIDMaps = new Hashtable();
    /**
     * Every database passed to addDatabase, keyed by its name; shutdown walks this table, so the
     * default database is included because the constructor registers it here.
     */
    private Hashtable                       mDatabases = new Hashtable();
    private TransactionManager				mTransactionManager;
    private Database						mDefaultDatabase = null;
    private PersistentBeanManagerImpl   	mBeanManager;
    /**
     * Class maps keyed by permission name; only maps with a non-null permission name are added,
     * and a later map with the same permission name replaces the earlier one.
     */
    private Hashtable                       mPermissionMap = new Hashtable();
    /**
     * Static, so it is shared by every manager in the JVM; createPMForTableGen sets it to false
     * and isInitTables reports it.
     */
    private static boolean                  mInitTables = true;
    /**
     * Set by each constructor call, so getInstance and beanManager return the most recently
     * constructed manager, or null if none has been built.
     */
    private static PersistenceManager 		sInstance = null;

	//
	//
	//
	///////////////////////////////////////////////////////////////////////


	///////////////////////////////////////////////////////////////////////
	//
	// Public Constants
	//
	//

    public static final String CONFIG_PROPERTY_PREFIX   = "db.";
    /**
     * Root of the classpath resources for the database; the per-type script and version paths
     * below are built as this root plus the configured type plus a file name.
     */
    public static final String RDBMS_ROOT = "/rdbms/";
    public static final String MAPPING_FILE             = RDBMS_ROOT + "mapping/mapping.xml";
    public static final String CREATE_SCHEMA_FILE       = "/rox_create_schema.sql";
    public static final String CREATE_DATA_FILE         = "/rox_create_data.sql";
    public static final String DROP_SCHEMA_FILE         = "/rox_drop_schema.sql";
    /**
     * With the default type this resolves in getVersionFilename to "/rdbms/" + "postgressql" +
     * "/version.properties", that is "/rdbms/postgressql/version.properties".
     */
    public static final String VERSION_FILE             = "/version.properties";

    /**
     * Each CONFIG_VARNAME pairs with a DEFAULT_CONFIG value and a DOC_CONFIG text in
     * getDefaultConfiguration, and the getConfigDB getters read the same names back, so a new
     * setting needs all four pieces.
     */
    public static final String CONFIG_VARNAME_DB_HOSTNAME   					= "hostname";
    public static final String CONFIG_VARNAME_DB_PORT       					= "port";
    public static final String CONFIG_VARNAME_DB_INSTANCE_NAME   				= "instancename";
    public static final String CONFIG_VARNAME_DB_USERNAME   					= "username";
    public static final String CONFIG_VARNAME_DB_PASSWORD   					= "password";
    public static final String CONFIG_VARNAME_DB_MAPPING_FILE 		 			= "mappingfile";
    public static final String CONFIG_VARNAME_DB_SQL_GEN_OUTPUT_FILE 			= "sqlgenoutput";
    public static final String CONFIG_VARNAME_DB_TYPE           				= "type";
    public static final String CONFIG_VARNAME_DB_INIT_SCHEMA                    = "initschema";
    public static final String CONFIG_VARNAME_DB_MAX_CONNECTIONS      			= "maxconnections";
    public static final String CONFIG_VARNAME_DB_CONNECTION_CHECKOUT_LIMIT     	= "connectioncheckoutlimit";
    public static final String CONFIG_VARNAME_DB_DEBUG_DEADLOCK      			= "debugdeadlock";
    public static final String CONFIG_VARNAME_DB_CONN_RETRY_COUNT	  			= "connectionretrycount";
    public static final String CONFIG_VARNAME_DB_CONN_RETRY_INTERVAL  			= "connectionretryinterval";

    public static final String DEFAULT_CONFIG_DB_HOSTNAME   					= "localhost";
    public static final int    DEFAULT_CONFIG_DB_PORT       					= 5432;
    public static final String DEFAULT_CONFIG_DB_USERNAME   					= "rox";
    public static final String DEFAULT_CONFIG_DB_PASSWORD   					= "rox";
    public static final String DEFAULT_CONFIG_DB_MAPPING_FILE 		 			= MAPPING_FILE;
    public static final String DEFAULT_CONFIG_DB_SQL_GEN_OUTPUT_FILE 			= "gen_sql.sql";
    /**
     * Used only to build resource paths for the version, create, drop and data scripts; the
     * constructor creates a PostgresSQLDatabase whatever this value is.
     */
    public static final String DEFAULT_CONFIG_DB_TYPE           				= "postgressql";
    /**
     * With false, initSchema returns at once, so no version check, drop or create happens at
     * startup.
     */
    public static final boolean DEFAULT_CONFIG_DB_INIT_SCHEMA                   = false;
    public static final int    DEFAULT_CONFIG_DB_MAX_CONNECTIONS      			= 5;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which is one day counted in milliseconds.
     */
    public static final int    DEFAULT_CONFIG_DB_CONNECTION_CHECKOUT_LIMIT    	= 24 * 60 * 60 * 1000;
    public static final boolean DEFAULT_CONFIG_DB_DEBUG_DEADLOCK       			= true;
    public static final int    DEFAULT_CONFIG_DB_CONN_RETRY_COUNT	 			= 3;
    public static final int    DEFAULT_CONFIG_DB_CONN_RETRY_INTERVAL  			= 10;

    public static final String DOC_CONFIG_DB_HOSTNAME   					= "IPAddress or Hostname of the machine running the DB";
    public static final String DOC_CONFIG_DB_PORT       					= "Port the DB is running on";
    public static final String DOC_CONFIG_DB_INSTANCE_NAME               	= "Instance name for the DB - this is the name of the database.";
    public static final String DOC_CONFIG_DB_USERNAME   					= "Username to connect as";
    public static final String DOC_CONFIG_DB_PASSWORD   					= "Password to connect with";
    public static final String DOC_CONFIG_DB_MAPPING_FILE 		 			= "Source Mapping file for classes";
    public static final String DOC_CONFIG_DB_SQL_GEN_OUTPUT_FILE 			= "Output of the SQL Generator";
    public static final String DOC_CONFIG_DB_TYPE           				= "database type (e.g. postgressql, oracle)";
    public static final String DOC_CONFIG_DB_INIT_SCHEMA                   	= "true allows automatic version-based schema upgrades (existing data is lost)";
    public static final String DOC_CONFIG_DB_MAX_CONNECTIONS      			= "maximum number of open database connections";
    public static final String DOC_CONFIG_DB_CONNECTION_CHECKOUT_LIMIT     	= "Maximum amount of time a thread can use a conneciton before it is collected";
    public static final String DOC_CONFIG_DB_DEBUG_DEADLOCK      			= "If we should print out debugging information when deadlock errors are detected";
    public static final String DOC_CONFIG_DB_CONN_RETRY_COUNT	 			= "Number of times we should retry connecting to the database during the database during system startup.";
    public static final String DOC_CONFIG_DB_CONN_RETRY_INTERVAL  			= "Number of seconds between database connection retry attempts";

    /**
     * Returns the configured database hostname.
     * @return The hostname
     * @throws ConfigurationException
     */
    public String getConfigDBHostname()
        throws ConfigurationException
    {
        // The value comes from the Subsystem configuration helper; if it is not set elsewhere, the
        // DEFAULT_CONFIG value registered in getDefaultConfiguration applies.
        return getConfigurationAsString( CONFIG_VARNAME_DB_HOSTNAME );
    }

    /**
     * Parsed as an int by the subsystem helper; the default is 5432.
     */
    public int getConfigDBPort()
        throws ConfigurationException
    {
        return getConfigurationAsInt( CONFIG_VARNAME_DB_PORT );
    }

    /**
     * The default for this setting is not a constant: getDefaultConfiguration takes it from the
     * application's system user or the JVM user name.
     */
    public String getConfigDBInstanceName()
        throws ConfigurationException
    {
        return getConfigurationAsString( CONFIG_VARNAME_DB_INSTANCE_NAME );
    }

    public String getConfigDBUsername()
        throws ConfigurationException
    {
        return getConfigurationAsString( CONFIG_VARNAME_DB_USERNAME );
    }

    public String getConfigDBPassword()
        throws ConfigurationException
    {
        return getConfigurationAsString( CONFIG_VARNAME_DB_PASSWORD );
    }

    public String getConfigDBMappingFile()
        throws ConfigurationException
    {
        return getConfigurationAsString( CONFIG_VARNAME_DB_MAPPING_FILE );
    }

    public String getConfigDBSqlGenOutputFile()
        throws ConfigurationException
    {
        return getConfigurationAsString( CONFIG_VARNAME_DB_SQL_GEN_OUTPUT_FILE );
    }

    public String getConfigDBType()
        throws ConfigurationException
    {
        return getConfigurationAsString( CONFIG_VARNAME_DB_TYPE );
    }

    /**
     * Gates initSchema; only when this is true can the schema be dropped and recreated at startup.
     */
    public boolean getConfigDBInitSchema()
    	throws ConfigurationException
    {
    	return getConfigurationAsBoolean( CONFIG_VARNAME_DB_INIT_SCHEMA );
    }

    /**
     * Passed to PostgresSQLDatabase as its connection limit when the default database is built.
     */
    public int getConfigDBMaxConnections()
        throws ConfigurationException
    {
        return getConfigurationAsInt( CONFIG_VARNAME_DB_MAX_CONNECTIONS );
    }

    public int getConfigDBConnectionCheckoutLimit()
        throws ConfigurationException
    {
        return getConfigurationAsInt( CONFIG_VARNAME_DB_CONNECTION_CHECKOUT_LIMIT );
    }

    /**
     * Chosen once in the constructor: true selects DebugDeadlockTransactionManager, false selects
     * the plain TransactionManager.
     */
    public boolean getConfigDBDebugDeadlock()
        throws ConfigurationException
    {
        return getConfigurationAsBoolean( CONFIG_VARNAME_DB_DEBUG_DEADLOCK );
    }

    public int getConfigDBConnRetryCount()
    	throws ConfigurationException
    {
    	return getConfigurationAsInt( CONFIG_VARNAME_DB_CONN_RETRY_COUNT );
    }

    public int getConfigDBConnRetryInterval()
    	throws ConfigurationException
    {
    	return getConfigurationAsInt( CONFIG_VARNAME_DB_CONN_RETRY_INTERVAL );
    }

    //
    //
    //
    ///////////////////////////////////////////////////////////////////////


	///////////////////////////////////////////////////////////////////////
	//
	// Construction and Initialization
	//
	//

    private PersistenceManager() {}

    /**
     * Creates the Persistence Manager and reads the mapping information.
     *
     * @param inApplication
     */
    public PersistenceManager(Application inApplication)
        throws ConfigurationException
    {
        // Reads the mapping information, with no extra mapping files and with class map
        // verification left on.
        this(inApplication, true);
    }

    /**
     * Clears the static init-tables flag before constructing, so isInitTables reports false for
     * this manager and for any later reader of that flag.
     */
    public static PersistenceManager createPMForTableGen(Application inApp, boolean inReadMapping)
		throws ConfigurationException
    {
    	mInitTables = false;
		return new PersistenceManager(inApp, inReadMapping);
    }

    /**
     * Creates the Persistence Manager without additional mapping files.
     *
     * @param inApplication
     * @param inReadMapping Whether to read the mapping information or not
     *					The mapping information includes the metadata
     *					used to map objects etc.
     */
    public PersistenceManager(Application inApplication, boolean inReadMapping)
        throws ConfigurationException
    {
        // Delegates with no extra mapping files and with verification enabled.
        this(inApplication, inReadMapping, null, false);
    }

    /**
     * This constructor allows additional mapping files to be plugged
     * in on construction.
     */
    public PersistenceManager(Application inApplication, boolean inReadMapping,
    	String[] inMappingFiles, boolean inDisableClassMapVerification)
    	throws ConfigurationException
    {
        // The subsystem base class must be set up first, because every getConfigDB call below
        // reads configuration through it.
        super(inApplication);

        // Published before the rest of construction, so getInstance and getBeanManager see this
        // manager even while the mapping files are being read.
        sInstance = this;
        // Created before the mapping is read, because initializeClassMaps hands this bean manager
        // to every class map.
        mBeanManager = new PersistentBeanManagerImpl();

        // Picks the transaction manager from configuration before any database work; postInit
        // later runs its data load through this manager.
        if (getConfigDBDebugDeadlock())
            mTransactionManager = new DebugDeadlockTransactionManager();
        else
			mTransactionManager = new TransactionManager();

        // Connection details come from the hostname, port, instance name, username and password
        // settings, each falling back to its registered default.
        DBConnectionInfo connInfo = new DBConnectionInfo( getConfigDBHostname(),
                                             getConfigDBPort(),
                                             getConfigDBInstanceName(),
                                             getConfigDBUsername(),
                                             getConfigDBPassword() );

		// The pool size and the checkout limit are read from configuration here, so changing them
		// later has no effect on this database.
		mDefaultDatabase = new PostgresSQLDatabase(connInfo,
												   getConfigDBMaxConnections(),
												   getConfigDBConnectionCheckoutLimit());
        // Registering the default database lets getDatabase find it by name and lets shutdown
        // release it.
        addDatabase(mDefaultDatabase);

		// When inReadMapping is false, no schema check and no mapping read happen, and the class
		// map tables stay empty.
		if (inReadMapping)
			initGlobalMapping(mDefaultDatabase, inMappingFiles, inDisableClassMapVerification);
	}


    /**
     * Schema work happens before the mapping is read, so mappings are loaded against tables that a
     * version upgrade may have just recreated.
     */
    private void initGlobalMapping(Database db, String[] inMappingFiles, boolean inDisableClassMapVerification)
    	throws ConfigurationException
    {
		// Bring the schema up to date, then read the class mappings
		// from the configured and the additional mapping files.
		initSchema(db);

        // Holds one input stream per mapping resource, starting with the configured mapping file
        // and followed by the extra files in the order given.
        List mappingFileList = Collections.synchronizedList(new ArrayList());

		// Resolves the configured mapping file as a classpath resource relative to this class; the
		// default is "/rdbms/mapping/mapping.xml".
		mappingFileList.add(getClass().getResourceAsStream(getConfigDBMappingFile()));

		// A null or empty array adds nothing, leaving only the configured mapping file.
		if ((inMappingFiles != null) && (inMappingFiles.length > 0)) {
			for (int x=0; x<inMappingFiles.length; x++) {
			    mappingFileList.add(getClass().getResourceAsStream(inMappingFiles[x]));
            }
        }

		// The reader receives this manager, all streams and the verification flag; a
		// ClassMapException from reading is rethrown as a ConfigurationException.
		try
		{
	        // Go in and get the map - Use the XML input to generate the
	        // Map
	        MapXMLReader theReader =
	            new MapXMLReader(this,(InputStream[])mappingFileList.toArray(
	            	new InputStream[mappingFileList.size()]),
	                             inDisableClassMapVerification );

	        // use the XML Reader to read the Map and setup
	        // all of the Mappings.
	        theReader.readFromXML();
		}
		catch(ClassMapException e)
		{
           throw new ConfigurationException(new ROXMessage("pm.COULD_NOT_OPEN_MAPPING_FILE"),
                                            e, 1 );
		}
	}

    /**
     * Example with the default type: "/rdbms/" + "postgressql" + "/version.properties".
     */
    private String getVersionFilename()
    	throws ConfigurationException
    {
    	return RDBMS_ROOT + getConfigDBType() + VERSION_FILE;
    }

    private String getCreateSchemaFilename()
   		throws ConfigurationException
    {
    	return RDBMS_ROOT + getConfigDBType() + CREATE_SCHEMA_FILE;
    }

    private String getCreateDataFilename()
   		throws ConfigurationException
    {
    	return RDBMS_ROOT + getConfigDBType() + CREATE_DATA_FILE;
    }

    private String getDropSchemaFilename()
   		throws ConfigurationException
    {
		return RDBMS_ROOT + getConfigDBType() + DROP_SCHEMA_FILE;
    }

    /**
     * Version read from the version resource during initSchema; set only when schema
     * initialisation is enabled.
     */
    private int mExpectedVersion;
    /**
     * True from a schema drop and recreate in initSchema until postInit has loaded system data and
     * stored the version; isResettingData reports it.
     */
    private boolean mReInitSchema;

    /**
     * Only runs when the initschema setting is true; it compares the version stored in the
     * database with the one in the version resource and rebuilds the schema when the stored one is
     * older.
     */
    private void initSchema(Database db)
    	throws ConfigurationException
    {
		// Cleared first so a disabled or up-to-date schema reports no reset.
		mReInitSchema = false;
    	if (getConfigDBInitSchema() == false)
    		return;

		// Yields -1 when the version query fails with a SQL error, for example when the version
		// table is missing.
		int version = getSchemaVersion(db);

		// Also -1 when the version resource or its key is missing, so with no version file the
		// comparison below never triggers a rebuild.
		mExpectedVersion = getExpectedSchemaVersion();

		// Example: stored -1 and expected 3 drops and recreates; stored 3 and expected 3 leaves
		// the schema alone; stored -1 and expected -1 also does nothing.
		if (version < mExpectedVersion) {
			// Drop errors are ignored so that a partly missing schema can still be dropped; create
			// errors are fatal.
			dropSchema(db);
			createSchema(db);

			// Marks the reset so postInit loads fresh system data and writes the new version row.
			mReInitSchema = true;
		}
    }

    /**
     * Returns the version stored under the schema version key, -1 on a SQL error, and throws
     * ConfigurationException on any other persistence error.
     */
    private int getSchemaVersion(Database db)
    	throws ConfigurationException
    {
    	try {
	    	String versionKey = VersionQuery.MAPPING_SCHEMA_VERSION;
	       	VersionQuery vq = new VersionQuery(db, versionKey);
	       	return vq.getVersion();
       	} catch (PMSQLException e) {
       		// A SQL error is treated as "no schema yet" rather than a failure, which makes a fresh
       		// database look older than any real version.
       		if (Logger.isDebugEnabled(this))
				Logger.debug("ignoring error reading version: " + e, this);
       		return -1;
       	} catch (PersistenceManagerException e) {
       		throw new ConfigurationException(
       			new ROXMessage("pm.UNABLE_TO_CHECK_SCHEMA_VERSION"), e,
       			1);
       	}
    }

    /**
     * Writes the version as a new row in ROX_VERSION under the schema version key; any failure is
     * wrapped in a ConfigurationException.
     */
    private void setSchemaVersion(Database db, int version)
    	throws ConfigurationException
    {
    	// record the schema version as a row in the version table.
    	try {
	    	String versionKey = VersionQuery.MAPPING_SCHEMA_VERSION;
			// The version is an int, so it is concatenated as digits, for example version 3 gives
			// "VALUES(3,'" followed by the key and "')".
			String setVersion = "INSERT INTO ROX_VERSION(C_VERSION, C_TYPE) VALUES(" + version + ",'" + versionKey + "')";
     		new RawSQLQuery(db, setVersion).runQuery();
     	} catch (Exception e) {
     		throw new ConfigurationException(
     			new ROXMessage("pm.ERROR_UPDATING_SCHEMA_VERSION"), e,
     			1);
     	}
    }

    /**
     * Reads the schema version key from the per-type version properties resource; a missing file
     * or missing key gives -1, a non-numeric value throws.
     */
    private int getExpectedSchemaVersion()
    	throws ConfigurationException
    {
    	String versionFilename = getVersionFilename();
    	InputStream is = getClass().getResourceAsStream(versionFilename);

		// A missing resource is only logged at warning level, so startup carries on with -1 as the
		// expected version.
		if (is == null) {
			if (Logger.isWarnEnabled(this))
				Logger.warn("unable to read version file: " + versionFilename, this);
			return -1;
		}

		try {
     		Properties versionProps = new Properties();
     		versionProps.load(is);
	    	String versionKey = VersionQuery.MAPPING_SCHEMA_VERSION;
     		String versionStr = versionProps.getProperty(versionKey);

     		// The return here still passes through the finally block, so the stream is closed on
     		// this path too.
     		if (versionStr == null)
				return -1;

			try {
				// Example: "12" yields 12, while "v12" raises NumberFormatException and becomes
				// INVALID_SCHEMA_VERSION carrying the bad text.
				return Integer.parseInt(versionStr);
			} catch (NumberFormatException e) {
				throw new ConfigurationException(
	     			new ROXMessage("pm.INVALID_SCHEMA_VERSION", new String[] { versionStr }), e,
	     			1);
			}
     	} catch (IOException e) {
     		throw new ConfigurationException(
     			new ROXMessage("pm.ERROR_READING_SCHEMA_VERSION_FILE"), e,
     			1);
     	} finally {
     		// Close errors are dropped so they cannot hide the result or the exception of the try
     		// block.
     		try { is.close(); } catch (IOException ignored) {}
     	}
    }



    /**
     * Runs the per-type create-schema script with errors fatal, so a failed statement aborts
     * startup with a ConfigurationException.
     */
    private void createSchema(Database db)
    	throws ConfigurationException
    {
		// create the new global schema
		if (Logger.isDebugEnabled(this))
			Logger.debug("creating schema for mapping file", this);
		executeSQLResource(db, getCreateSchemaFilename(), false);
    }

    /**
     * Runs the per-type create-data script with errors fatal; called only from loadSystemData.
     */
    private void createData(Database db)
    	throws ConfigurationException
    {
		// insert data
		executeSQLResource(db, getCreateDataFilename(), false);
    }

    /**
     * Runs the per-type drop script with SQL errors ignored, so dropping tables that do not exist
     * does not stop the rebuild.
     */
    private void dropSchema(Database db)
    	throws ConfigurationException
    {
		// drop the old schema
		if (Logger.isDebugEnabled(this))
			Logger.debug("dropping schema for mapping file", this);
		executeSQLResource(db, getDropSchemaFilename(), true);
	}

    /**
     * Splits a classpath SQL script into statements with SQLParser and runs them one by one in
     * file order; an earlier statement's effects are in place before the next one runs.
     */
    private void executeSQLResource(Database db, String resourceName,
    	boolean ignoreErrors)
    	throws ConfigurationException
    {
    	// A missing script is logged and skipped, not treated as an error, so a database type
    	// without a given script simply does nothing for that step.
    	InputStream is = getClass().getResourceAsStream(resourceName);

		if (is == null) {
			if (Logger.isWarnEnabled(this))
				Logger.warn("unable to read mapping schema file: " + resourceName, this);
			return;
		}

		try {
			SQLParser parser = new SQLParser(is);
			String sql;
			// The parser returns null after the last statement; an IOException while reading
			// becomes ERROR_READING_SQL_CREATE_FILE.
			while ((sql = parser.getNextStatement()) != null) {
				execSQL(db, sql, ignoreErrors);
			}
		} catch (IOException e) {
			throw new ConfigurationException(
				new ROXMessage("pm.ERROR_READING_SQL_CREATE_FILE"), e,
				1);
		} finally {
			try { is.close(); } catch (IOException ignored) {}
		}
    }

    /**
     * Only PMSQLException can be ignored, and only when ignoreErrors is set; any other exception
     * type always becomes a ConfigurationException.
     */
    private void execSQL(Database db, String sql, boolean ignoreErrors)
    	throws ConfigurationException
    {
    	try {
    		new RawSQLQuery(db, sql).runQuery();
    	} catch (PMSQLException e) {
    		// The rethrow is placed first so that, when errors are not ignored, the debug log
    		// below is never reached.
    		if (! ignoreErrors)
    			throw execSQLError(e);
    		if (Logger.isDebugEnabled(this))
    			Logger.debug("ignoring sql execution error: " + e, this);
    	} catch (Exception e) {
    		throw execSQLError(e);
    	}
    }

    /**
     * Returned rather than thrown, so callers write "throw execSQLError(e)" and the compiler sees
     * the exit.
     */
    private ConfigurationException execSQLError(Exception e)
    {
    	return new ConfigurationException(
			new ROXMessage("pm.ERROR_RUNNING_SQL_CREATE_FILE"), e,
			1);
    }

    /**
     * Shuts down every registered database, including the default one, to release their resources.
     */
    public void shutdown()
    	throws EllebexShutdownException
    {
        Enumeration e = mDatabases.elements();

        while (e.hasMoreElements()) {
            Database currDB = (Database) e.nextElement();
            // Shutdown the Database to release all resources
            // related to it
            currDB.shutdown();
        }
    }

    /**
     * Method getDefaultConfiguration.
     * @return DefaultConfiguration[]
     */
    protected DefaultConfiguration[] getDefaultConfiguration()
    {
        // The instance name default depends on context: the application's system user when an
        // application is present, otherwise the JVM "user.name" property.
        String defaultInstanceName = null;
        if (mApplication!=null)
        {
            defaultInstanceName = mApplication.getSystemUser();
        }else{
            defaultInstanceName = System.getProperty("user.name");
        }

        // One entry per setting, each with its name, default value and description; the
        // getConfigDB getters above read these names.
        return new DefaultConfiguration[] {

        	//DB Hostname
			new DefaultConfiguration(  CONFIG_VARNAME_DB_HOSTNAME,
                                    DEFAULT_CONFIG_DB_HOSTNAME,
                                    DOC_CONFIG_DB_HOSTNAME ),

            //DB Port
 			new DefaultConfiguration(  CONFIG_VARNAME_DB_PORT,
                                    DEFAULT_CONFIG_DB_PORT,
                                    DOC_CONFIG_DB_PORT ),

            //JDBC Connection Instance Name
 			new DefaultConfiguration(  CONFIG_VARNAME_DB_INSTANCE_NAME,
                                    defaultInstanceName,
                                    DOC_CONFIG_DB_INSTANCE_NAME ),

			//DB Username
			new DefaultConfiguration(  CONFIG_VARNAME_DB_USERNAME,
                                    DEFAULT_CONFIG_DB_USERNAME,
                                    DOC_CONFIG_DB_USERNAME ),

			//DB Password
			new DefaultConfiguration(  CONFIG_VARNAME_DB_PASSWORD,
                                    DEFAULT_CONFIG_DB_PASSWORD,
                                    DOC_CONFIG_DB_PASSWORD ),

			//Mapping file
			new DefaultConfiguration(  CONFIG_VARNAME_DB_MAPPING_FILE,
                                    DEFAULT_CONFIG_DB_MAPPING_FILE,
                                    DOC_CONFIG_DB_MAPPING_FILE ),

			//Ouput from the SQL Generator
			new DefaultConfiguration(  CONFIG_VARNAME_DB_SQL_GEN_OUTPUT_FILE,
                                    DEFAULT_CONFIG_DB_SQL_GEN_OUTPUT_FILE,
                                    DOC_CONFIG_DB_SQL_GEN_OUTPUT_FILE ),

			//Database type
			new DefaultConfiguration(  CONFIG_VARNAME_DB_TYPE,
                                    DEFAULT_CONFIG_DB_TYPE,
                                    DOC_CONFIG_DB_TYPE ),

            new DefaultConfiguration(  CONFIG_VARNAME_DB_INIT_SCHEMA,
                                    DEFAULT_CONFIG_DB_INIT_SCHEMA,
                                    DOC_CONFIG_DB_INIT_SCHEMA ),

			//Maximum number of connections in the JDBC connection pool
			new DefaultConfiguration(  CONFIG_VARNAME_DB_MAX_CONNECTIONS,
	                                DEFAULT_CONFIG_DB_MAX_CONNECTIONS,
	                                DOC_CONFIG_DB_MAX_CONNECTIONS ),

			//Maximum connection checkout timeout
			new DefaultConfiguration(  CONFIG_VARNAME_DB_CONNECTION_CHECKOUT_LIMIT,
	                                DEFAULT_CONFIG_DB_CONNECTION_CHECKOUT_LIMIT,
	                                DOC_CONFIG_DB_CONNECTION_CHECKOUT_LIMIT ),

            new DefaultConfiguration(  CONFIG_VARNAME_DB_DEBUG_DEADLOCK,
                                    DEFAULT_CONFIG_DB_DEBUG_DEADLOCK,
                                    DOC_CONFIG_DB_DEBUG_DEADLOCK ),


			//Number of times we should try and connect to the database
			//if a connection cannot be established during database startup
			new DefaultConfiguration(  CONFIG_VARNAME_DB_CONN_RETRY_COUNT,
	                                DEFAULT_CONFIG_DB_CONN_RETRY_COUNT,
	                                DOC_CONFIG_DB_CONN_RETRY_COUNT ),


			//Number of seconds between database connection retry attempts
			new DefaultConfiguration(  CONFIG_VARNAME_DB_CONN_RETRY_INTERVAL,
	                                DEFAULT_CONFIG_DB_CONN_RETRY_INTERVAL,
	                                DOC_CONFIG_DB_CONN_RETRY_INTERVAL )

    	};
    }

	/**
	 * Method prepareForShutdown.  This method does nothing
	 * in Persistence Manager.
	 * @see com.ellebex.rolloutexpress.Subsystem#prepareForShutdown()
	 */
	public void prepareForShutdown()
		throws EllebexShutdownException
	{
		//does nothing.
	}

	/**
	 * Method getConfigurationPropertyPrefix used by PersistenceManager to
	 * read the configuration variables.  Each of these need to be prefaced
	 * with the same text
	 */
	protected String getConfigurationPropertyPrefix()
	{
		// All configuration names in this class share the prefix "db.".
		return CONFIG_PROPERTY_PREFIX;
	}


    /**
     * Returns the manager most recently constructed, or null before any construction.
     */
    public static PersistenceManager getInstance()
    {
        return sInstance;
    }

    /**
     * The transaction manager is fixed at construction by the debug-deadlock setting.
     */
    public TransactionManager getTransactionManager()
    {
        return mTransactionManager;
    }

    public void addDatabase(Database inDatabase)
    {
        // A database with the same name as one already registered replaces it in the table.
        mDatabases.put(inDatabase.getName(), inDatabase);
    }

    public Database getDefaultDatabase()
    {
        return mDefaultDatabase;
    }

    /**
     * The current default is shut down before the new one is registered and made the default; it
     * is not removed from the database table.
     */
    public void setDefaultDatabase(Database inDatabase)
    {
        // shutdown what we currently have.
        mDefaultDatabase.shutdown();
        addDatabase(inDatabase);
        mDefaultDatabase = inDatabase;
    }

    /**
     * Returns null when no database was registered under the name.
     */
    public Database getDatabase(String inName)
    {
        return (Database) mDatabases.get(inName);
    }

	public void addTableMap(TableMap inTableMap)
	{
		// Overwrites any table map already stored under the same name.
		mTableMaps.put(inTableMap.getTableName(), inTableMap);
	}

	public void addClassMap(ClassMap inClassMap)
	{
		// A second map for the same class name replaces the first.
		mClassMaps.put(inClassMap.getClassName(), inClassMap);
        // Maps without a permission name are kept out of the permission lookup.
        if (inClassMap.getPermissionName()!=null)
        {
    		mPermissionMap.put(inClassMap.getPermissionName(),inClassMap);
        }
	}

	/**
	 * Only the class-name table is emptied; the ID, permission and table lookups keep their
	 * entries.
	 */
	public void clearAllClassMaps()
	{
		mClassMaps.clear();
	}

	/**
	 * For each class map: init with the bean manager, register it by the class of a generated
	 * object ID, then verify it unless disabled; the first failure throws and the remaining maps
	 * are not processed.
	 */
	public void initializeClassMaps(boolean inDisableVerification)
		throws ClassMapException
	{
		// Hashtable iteration order is unspecified, so the order in which maps are initialised and
		// verified is not the order they were added.
		Iterator theIT = mClassMaps.values().iterator();

		// Loop through the Class Maps and initialize them all
		while( theIT.hasNext() )
		{
			// init must run before getIDFactory is used on the next step, since the ID factory is
			// read from the initialised map.
			ClassMap currMap = (ClassMap)theIT.next();
			// Initialize it
			currMap.init(mBeanManager);

			// Add it into the ID Map
			mIDMaps.put(currMap.getIDFactory().generateObjectID().getClass(), currMap);

			// When verification is disabled, maps are initialised and registered without querying
			// the database.
			if (! inDisableVerification) {
				verifyClassMap(currMap);
        	}
		}
	}

	/**
	 * Checks the class map's table and every mapped column against metadata read from the class
	 * map's own database, throwing on the first missing table or column.
	 */
	public void verifyClassMap(ClassMap inClassMap)
		throws ClassMapException
	{
		// In this method we do some very basic verification on the table mapping
		// objects to the meta data information that are returned from the database
		// and make sure that all of our tables
		// and columns are defined correctly
		TableMap theTableMap = inClassMap.getTableMap();
		// The table name is reused in each error message built below.
		String tableName = theTableMap.getTableName();

		// Run the query to get the tables information
		RetriveTableInformationQuery theInfoQuery =
        new RetriveTableInformationQuery(inClassMap.getDatabase(),
                                         tableName);

		// Runs the table information query once for the whole table; each attribute is then
		// checked against that one result.
		try
		{
			// A failed query is logged and the query is cleared, so the checks below report the
			// failure.
			theInfoQuery.runQuery();
		}
		catch(Exception e)
		{
			if ( Logger.isErrorEnabled(this) )
				Logger.error("Failure while trying to run TableInformationQuery: " +
							 EllebexException.stackTraceToString(e), this );
			// Clearing the query makes the loop below throw TABLE_QUERY_FAILED on the first
			// attribute; a map with no attribute maps therefore passes even when the query failed.
			theInfoQuery = null;
		}


		// Get the hashmap of all of the column mappings
		HashMap attributeMaps = inClassMap.getAttributeMaps();
		// Checks run per attribute in order: query failed, then table missing, then column
		// missing; the first attribute that fails ends verification with an exception.
		Iterator theIT = attributeMaps.values().iterator();

		// Loop through and verify all columns and tables exist
		while( theIT.hasNext() )
		{
			AttributeMap currMap = (AttributeMap)theIT.next();
			String errorString = " while verifying Class Map for class " + inClassMap.getClassName() +
								 " Map with Attr Name: " + currMap.getAttributeName() + " column name " +
								currMap.getFullyQualifiedColumnName();

			// The query and table checks do not depend on the attribute, so they throw on the
			// first attribute if they fail at all.
			if ( theInfoQuery == null )
			{
				// The query failed
				throw new ClassMapException( new ROXMessage("pm.TABLE_QUERY_FAILED", new String[] { tableName, errorString }) );
			}
			else if ( !theInfoQuery.doesTableExist() )
			{
				// the table can't exist - throw an exception
				throw new ClassMapException( new ROXMessage("pm.TABLE_NOT_EXIST", new String[] { tableName, errorString }) );
			}
			else if ( !theInfoQuery.doesColumnExist( currMap.getColumnName() ) )
			{
				// The column is looked up by its plain column name, while the message context also
				// carries the fully qualified name.
				throw new ClassMapException( new ROXMessage("pm.COLUMN_NOT_EXIST", new String[] { currMap.getColumnName(), errorString }) );
			}

			// Everything must be good.
		}
	}


	/**
	 * Returns null when no map was registered for the class name.
	 */
	public ClassMap getClassMap(String inClassName)
	{
		return (ClassMap) mClassMaps.get(inClassName);
	}


	/**
	 * Resolves by the ID's runtime class, which only works for maps registered during
	 * initializeClassMaps.
	 */
	public ClassMap getClassMap(ObjectID inObjectID)
	{
		// Returns null for an ID class with no initialised class map.
		return (ClassMap)mIDMaps.get(inObjectID.getClass());
	}


	/**
	 * Returns an enumeration over the class-name table.
	 */
	public Enumeration getClassMaps()
	{
		return mClassMaps.elements();
	}


	/**
	 * The argument is upper-cased before lookup, so "users" and "USERS" find the same entry,
	 * provided it was stored upper case.
	 */
	public TableMap getTableMap(String inTableName)
	{
		return (TableMap) mTableMaps.get(inTableName.toUpperCase());
	}

	/**
	 * Writes a header of SQL comment lines starting with "--", including the current date in the
	 * default locale's date format.
	 */
	private void generateSQLScriptHeader(StringBuffer ioBuff)
	{
        ioBuff.append("\n");
		ioBuff.append("-- ----------------------------------------------------------------" + '\n');
		ioBuff.append("-- " + '\n');
		ioBuff.append("--\tCopyright (c) Acme Widgets, Inc. 2000-2001. All Rights Reserved." + '\n');
		ioBuff.append("-- " + '\n');
		ioBuff.append("-- Acme Widgets RolloutExpress schema creation script" + '\n');
		ioBuff.append("-- " + '\n');
		ioBuff.append("-- Created on" + DateFormat.getDateInstance().format(new Date()) + '\n');
		ioBuff.append("-- " + '\n');
		ioBuff.append("-- ----------------------------------------------------------------" + '\n'
					  + '\n' + '\n');
	}


	/**
	 * Builds a drop script from the in-memory class maps alone, without querying any database.
	 */
	public String generateSQLDropSchema()
	{
		StringBuffer theBuff = new StringBuffer();
		generateSQLScriptHeader(theBuff);

		// Tables appear in Hashtable iteration order, not in the order maps were added.
		Iterator theIT = mClassMaps.values().iterator();

		// Append the drop statement for each class map
		while( theIT.hasNext() )
		{
			ClassMap currMap = (ClassMap) theIT.next();

			// Each map's drop SQL is followed by a newline.
			theBuff.append(currMap.generateTableDropSQL());
            theBuff.append("\n");
		}

		return theBuff.toString();
	}


	/**
	 * Runs a table information query against the given database and reports whether the table
	 * exists; a failed query is logged instead of thrown.
	 */
	public boolean doesTableExist(Database inDB, String inTableName)
	{
		RetriveTableInformationQuery theInfoQuery =
			new RetriveTableInformationQuery(inDB, inTableName);

		try
		{
			// Any exception is caught here, so callers get a boolean rather than an error.
			theInfoQuery.runQuery();
		}
		catch(Exception e)
		{
			if ( Logger.isErrorEnabled(this) )
				Logger.error("Failure while trying to run TableInformationQuery" +
							 e, this );
		}

		// This result is also what is returned after a failed query.
		return theInfoQuery.doesTableExist();
	}

	/**
	 * Builds a header plus one create block per class map; with inCreateDropClause each table is
	 * first checked in its database to decide on a drop clause.
	 */
	public String generateSQLCreateSchema(boolean inCreateDropClause)
		throws ClassMapException
	{
		StringBuffer theBuff = new StringBuffer();

		generateSQLScriptHeader(theBuff);

		// As in the drop script, table order follows Hashtable iteration.
		Iterator theIT = mClassMaps.values().iterator();


		while( theIT.hasNext() )
		{
			ClassMap currMap = (ClassMap)theIT.next();

			generateSQLCreateSchema(currMap, theBuff, inCreateDropClause);
        }

		return theBuff.toString();
	}

	/**
	 * Appends one map's create SQL to the caller's buffer; a drop clause is included only when
	 * asked for and the table currently exists.
	 */
	public void generateSQLCreateSchema(ClassMap inClassMap, StringBuffer inStringBuffer, boolean inCreateDropClause)
		throws ClassMapException
	{
		// Get the table for the Map
		String currTableName =
				inClassMap.getTableMap().getTableName();

		// Without inCreateDropClause no database query is made and no drop clause is emitted.
		boolean dropTable = false;
		if ( inCreateDropClause )
		{
			// Queries the class map's own database, which may differ from the default database.
			dropTable = doesTableExist(inClassMap.getDatabase(), currTableName);
		}

		// Create the SQL
		inStringBuffer.append(inClassMap.generateTableSQL(dropTable));
        inStringBuffer.append("\n");
	}


    /**
     * Returns the application given at construction, held by the Subsystem base class.
     */
    public Application getApplication()
    {
        return mApplication;
    }

    /**
     * Returns the persistent bean manager.
     *
     * @return PersistentBeanManagerImpl  Implementation of the Persistent bean methods
     * @throws PersistenceManagerException If no Persistence Manager (and thus
     *         no Bean Manager) has been instantiated.
     */
    public static PersistentBeanManagerImpl getBeanManager()
    	throws PersistenceManagerException
    {
    	// Checks for a manager first so callers get a PersistenceManagerException rather than a
    	// null.
    	if (beanManager() == null)
            throw new PersistenceManagerException(new ROXMessage("pm.NO_BEAN_MANAGER"));
        return beanManager();
    }

    /**
     * Package-level accessor that yields null instead of throwing when no manager exists.
     */
    static PersistentBeanManagerImpl beanManager()
    {
    	// Reads the bean manager of the current instance; both getInstance calls see the same
    	// static field.
    	return (getInstance() == null ? null : getInstance().mBeanManager);
	}

    /**
     * False once createPMForTableGen has run; true otherwise.
     */
    public static boolean isInitTables()
    {
		return mInitTables;
    }

    /**
     * Registers the bean manager as the PersistentBeanManager service first, then the other
     * persistent services through PersistentServicesInit.
     */
    public void registerRPCInterfaces(RPCManager inRPCManager)
        throws RPCException
    {
		// register interfaces for everyone
		inRPCManager.registerService(
            PersistentBeanManager.class, mBeanManager);

		// register all special interfaces
		PersistentServicesInit.initializeForMS(inRPCManager);
    }

    public static ROXMessage getObjectName(Class objectClass)
    {
		// The message key is the prefix plus the fully qualified class name, for example
		// "pm.obj.name.com.ellebex.rolloutexpress.persist.map.ClassMap".
		return new ROXMessage("pm.obj.name." + objectClass.getName());
    }

    /**
     * Same scheme as getObjectName with the prefix "pm.obj.pname.", for example "pm.obj.pname."
     * followed by the fully qualified class name.
     */
    public static ROXMessage getPluralObjectName(Class objectClass)
    {
		return new ROXMessage("pm.obj.pname." + objectClass.getName());
    }

    /**
     * Returns null when no class map carries this permission name.
     */
    public ClassMap getClassMapForPermission(String permissionName)
    {
		// Get the Classmap for a broad permission
		return (ClassMap)mPermissionMap.get(permissionName);
    }

    /**
	 * Method isResettingData.  In the case that we have recreated or
	 * reset the object database schema this will return true
	 * @return boolean True if the schema is being reset
	 */
	public boolean isResettingData()
	{
    	// True only after initSchema rebuilt the schema and until postInit has loaded data and
    	// written the version row.
    	return mReInitSchema;
	}

	/**
	 * Method postInit.  Handles post-initialization tasks for the
	 * subsystem: loads the system data if it has not been loaded yet.
	 */
	public void postInit()
		throws ConfigurationException
	{
        // Any PersistenceManagerException from the transaction, including a wrapped
        // ConfigurationException, comes back out as a ConfigurationException.
        try
        {
            // The load runs inside a transaction that takes the write lock, so other users of the
            // lock are held off while system data is loaded.
            getTransactionManager().transact( new AcquireWriteLockTransaction()
            {
                // Runs inside the transaction; a ConfigurationException here is wrapped so it can
                // cross the transaction boundary.
                public Object execute() throws PersistenceManagerException
            	{
                	try {
						// The version row is written only when data was actually loaded on this
						// run, so a restart with data already present writes nothing.
						if (loadSystemData()) {
	       					// Re-reads the version resource, so the row holds the same value
	       					// initSchema compared against, or -1 if the resource is missing.
	       					setSchemaVersion(mDefaultDatabase, getExpectedSchemaVersion());
           					// Clears the reset flag once data and version are in place.
           					mReInitSchema = false;
						}
					} catch (ConfigurationException e) {
						throw new PersistenceManagerException(e);
					}
					return null;
                }

                // Message shown to describe who holds the write lock.
                public ROXMessage getLockDescription()
                {
                    return new ROXMessage("pm.LOADING_SYS_DATA");
                }
            });
        }
        catch( PersistenceManagerException pe )
        {
            throw new ConfigurationException("", pe);
        }
	}

	/**
	 * Loads the create-data script once per database: returns false if the data is already marked
	 * as loaded, otherwise runs the script, refreshes the plugin cache, marks the load time and
	 * returns true.
	 */
	private boolean loadSystemData()
		throws ConfigurationException, PersistenceManagerException
	{
   		// Works on the default database only.
   		SystemDataQuery sysData = new SystemDataQuery(getDefaultDatabase());

		// if this is the first run, load all system data.
		if (sysData.hasDataBeenLoaded())
			return false;

		// Errors in the data script are fatal and stop the load before the loaded time is marked,
		// so the next startup tries again.
		createData(getDefaultDatabase());

   		// reset cache to pick up new rows.
   		PluginImplTable.DEFAULT.getClassMap().invalidateCache();
   		// Marking the load time comes after the cache reset, so a later hasDataBeenLoaded check
   		// returns true and the script is not run again.
   		sysData.markDataLoadedTime();

		if (Logger.isDebugEnabled(this))
			Logger.debug("Loaded system data", this);

		return true;
	}

	/**
	 * Method getSystemLockObject.
	 * @return RWLock
	 */
	public RWLock getSystemLockObject()
	{
		// One lock object per manager, created with the instance.
		return mSystemLockObject;
	}

    /**
     * Final and created at declaration, so the lock exists before any constructor code runs.
     */
    private final RWLock mSystemLockObject = new RWLock();
}
