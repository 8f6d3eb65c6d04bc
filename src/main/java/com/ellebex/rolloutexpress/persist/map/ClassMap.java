package com.ellebex.rolloutexpress.persist.map;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.Messages;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistPermission;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.PersistentBeanManagerImpl;
import com.ellebex.rolloutexpress.persist.SaveResult;
import com.ellebex.rolloutexpress.persist.cache.CacheKey;
import com.ellebex.rolloutexpress.persist.cache.ObjectCache;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectByIDCache;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectCache;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.attribute.AssociationAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.AttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.DateAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.EnumAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.IDAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.IntAttributeMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.TableClassGenerator;
import com.ellebex.rolloutexpress.persist.query.builder.TableDependency;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;
import com.ellebex.util.logger.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * A ClassMap is used to represent a mapping between a
 * {@link com.ellebex.rolloutexpress.persist.PersistentBean} class,
 * and how it is persisted.  It provides methods for generating
 * the various SQL statements used to persist objects of its mapped
 * class.
 *
 */
public final class ClassMap implements Messages {

    //-------------------------------------------------------------------------
    //---- MEMBER VARIABLES ----
    //-------------------------------------------------------------------------

    private HashMap mAttributeMaps    = new HashMap();
    private HashMap mAssociationMaps  = new HashMap();
    private TableMap mTableMap;
    private String mMappedClassName;
    private String mIDFactoryClassName;
    private Class  mMappedClassClass;
    /**
     * Null until init succeeds.
     */
    private ObjectIDFactory   mIDFactory = null;
    private String            mPermissionName = null;
    private PersistPermission mReadPermission;
    private PersistPermission mWritePermission;
    private boolean           mDisableLocking = false;
    private boolean           mPreLocking     = false;
    private ObjectCache       mObjectCache = null;
    private boolean           mCloneCacheObjects = true;
    private boolean           mAllowRemoteSaveObject = false;
    private boolean           mAllowRemoteDeleteObject = false;
    private boolean           mAllowSessionDelete = true;
    private PersistentBeanManagerImpl mBeanManager;

    private Constructor       mDefaultConstructor = null;
    /**
     * Stays null when tables are not initialised.
     */
    private Table             mTable;
    private String            mTableBaseClass;
    private String            mTableClassInterfaces;
    private Vector            mDependencies = new Vector();

    /**
     * Keyed by cache name; addSingleObjectCache fills it.
     */
    HashMap                   mSingleObjectCacheMap = new HashMap();

    //-------------------------------------------------------------------------
    //---- CONSTRUCTORS ----
    //-------------------------------------------------------------------------

    /**
     * Creates a new <code>ClassMap</code> instance.
     *
     * @param inClassName a <code>String</code> value which indicates the
     * class that this classmap represents and performs persistence
     * operations for.
     * @param inTableMap a <code>TableMap</code> value which indicates the
     * table map instance which defines the table where the objects of
     * this class are to be stored.
     * @param inIDFactoryClassName a <code>String</code> value which indicates
     * the name of the <code>ObjectIDFactory</code> class to use to
     * generate object IDs from object string representations.
     * @param inPermissionName a <code>String</code> value which indicates
     * the base name of the permissions to apply to this class.  security
     * permissions will be derived from this value with the
     * <code>read</code> action used for reading objects of this type, and
     * the <code>write</code> action used for modifying objects of this type.
     * @param inDisableLocking a <code>boolean</code> value which indicates
     * whether optimistic locking should be completely disabled for the class,
     * allowing multiple users to access the same database records
     * concurrently.
     * @param inPreLocking a <code>boolean</code> value which indicates
     * whether a retrieve operation should pre lock the object
     * for edit/write operations.
     */
    public ClassMap(String inClassName,
                    TableMap inTableMap,
                    String inIDFactoryClassName,
                    String inPermissionName,
                    String inTableBaseClass,
                    String inTableClassInterfaces,
                    boolean inDisableLocking,
                    boolean inPreLocking,
                    boolean inCacheObjects,
                    boolean inCloneCacheObjects,
                    boolean inAllowRemoteSaveObject,
                    boolean inAllowRemoteDeleteObject,
                    boolean inAllowSessionDelete) {

        mMappedClassName      = inClassName;
        mTableMap             = inTableMap;
        mTableBaseClass       = inTableBaseClass;
        mTableClassInterfaces = inTableClassInterfaces;
        mDisableLocking       = inDisableLocking;
        mPreLocking           = inPreLocking;
        mCloneCacheObjects    = inCloneCacheObjects;

        if (( inIDFactoryClassName == null ) ||
            ( inIDFactoryClassName.equals(""))) {

            // Default factory name: for mapped class a.b.Foo this gives "a.b.FooID$IDFactory", the
            // binary name of a nested class IDFactory inside a.b.FooID. That is the form
            // Class.forName expects.
            mIDFactoryClassName = mMappedClassName + "ID$IDFactory";
        } else {
            mIDFactoryClassName = inIDFactoryClassName;
        }

        setPermissionName(inPermissionName);

        // The cache is created before the class is loaded; init then checks it against the locking
        // flag.
        if (inCacheObjects) {
            mObjectCache = new ObjectCache(this);

            if (Logger.isInfoEnabled(this)) {
                Logger.info("Enabling caching for " + inClassName, this);
            }
        }

        mAllowRemoteSaveObject   = inAllowRemoteSaveObject;
        mAllowRemoteDeleteObject = inAllowRemoteDeleteObject;
        mAllowSessionDelete      = inAllowSessionDelete;
    }

    /**
     * Initialises the class map.  This must be called directly after
     * creating the class map.
     *
     * @exception ClassMapException if an error occurs.
     */
    public void init(PersistentBeanManagerImpl inBeanManager)
        throws ClassMapException {

        // init must complete before any SQL generation or retrieval, since those use the bean
        // manager, ID factory and constructor set here.
        mBeanManager = inBeanManager;

        try {
            mMappedClassClass = Class.forName(mMappedClassName);
        } catch (ClassNotFoundException e) {
            throw new ClassMapException(
                new ROXMessage("pm.cm.NO_CLASS_FOUND", new String[] { mMappedClassName }));
        }

        // Caching needs optimistic locking. A class with locking disabled and caching enabled is
        // rejected here, not in the constructor, so the flag pair is only checked once init runs.
        if ((mDisableLocking == true) && (mObjectCache != null)) {
            throw new ClassMapException(new ROXMessage("pm.cm.CANNOT_CACHE_WITHOUT_LOCKING"));
        }

        // Try to find the default constructor for this object.
        try {
            // Only a no-argument constructor is accepted. setAccessible lets newInstance use it
            // even when it is not public.
            mDefaultConstructor = mMappedClassClass.getDeclaredConstructor();
            mDefaultConstructor.setAccessible(true);
        } catch (NoSuchMethodException nsme) {
            throw new ClassMapException(
                new ROXMessage("pm.cm.NO_DEF_CONSTRUCTOR", new Object[] { mMappedClassName }),
                nsme);
        }

        //Add User attributes, if this class defined as a VersionedPersistentBean
        if (com.ellebex.rolloutexpress.persist.VersionedPersistentBean.class.isAssignableFrom(mMappedClassClass)) {

            // Create an IDAttributeMap to represent the root ID of the
            // object that this instance represents.
            AttributeMap attribMap = new IDAttributeMap(this, "RootID", "ROOT_ID",
                                                        false, false, false, false, this);
            addAttributeMap(attribMap);

            // Acquire the class map for the user object
            ClassMap userClassMap =
                PersistenceManager.getInstance().getClassMap(com.ellebex.rolloutexpress.systemmodel.userdb.PersistentUserData.class.getName());
            // If the user data class map is not registered yet, init fails.
            if (userClassMap == null) {
                throw new ClassMapException(
                    new ROXMessage("pm.cm.NO_CLASSMAP_FOR_CLASS", new String[] { com.ellebex.rolloutexpress.systemmodel.userdb.PersistentUserData.class.getName() }));
            }

            // Create an IDAttributeMap to represent the User ID of the
            // PersistentUserData entry that the object is connected with.
            attribMap   = new IDAttributeMap(this, "UserID", "USER_ID",
                                             false, true, false, false, userClassMap);
            addAttributeMap(attribMap);

            //Create versioning attributes
            attribMap   = new IntAttributeMap(this, "Version", "VERSION", false, false, false, false);
            addAttributeMap(attribMap);

            attribMap   = new DateAttributeMap(this, "TimeStamp", "C_TIMESTAMP", false, false, false, false);
            addAttributeMap(attribMap);
        }

        // Create an IntAttributeMap to represent the update count (used
        // for optimistic locking) of each object.  This attribute
        // can never be null.
        AttributeMap attribMap = new IntAttributeMap(this, "UpdateCount", "C_UPDATE_COUNT", false, false, false, false);
        // UpdateCount and Visibility are added for every class. addAttributeMap replaces by name,
        // so a mapped attribute already registered under either name is overwritten here.
        addAttributeMap(attribMap);

        attribMap = new EnumAttributeMap(this, "Visibility", "C_VISIBILITY",
                                         false, false, false, false,
                                         com.ellebex.rolloutexpress.persist.Visibility.class);

        addAttributeMap(attribMap);

        // Initialise all attribute maps
        Iterator theIT = mAttributeMaps.values().iterator();
        AttributeMap currMap = null;

        while (theIT.hasNext() == true) {
            currMap = (AttributeMap)theIT.next();
            currMap.init();
        }

        // Attempt to construct an ObjectIDFactory implementation.
        Class theIDFactoryClass = null;

        try {
            // The factory class must be loadable and have a no-argument constructor; either
            // failure stops init.
            theIDFactoryClass = Class.forName(mIDFactoryClassName);
        } catch(Exception e) {
            throw new ClassMapException(
                new ROXMessage("pm.cm.CANNOT_CONSTRUCT_ID_FACTORY",
                                          new String[] { mIDFactoryClassName }),
                e);
        }

        try {
            Constructor constructor = theIDFactoryClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            mIDFactory = (ObjectIDFactory)constructor.newInstance();
        } catch(Exception e) {
            throw new ClassMapException(
                new ROXMessage("pm.cm.CANNOT_CONSTRUCT_ID_INSTANCE",
                                          new String[] { mIDFactoryClassName }),
                e);
        }


        // hook up the table instance
        if (PersistenceManager.isInitTables()) {
            // The table instance is only loaded when the PersistenceManager is set to init tables;
            // otherwise mTable stays null and getTable returns null. The generated table class
            // must expose a public static DEFAULT field, which get(null) reads.
            try {
                // make sure we're loading the classes we need
                Class tableClass = Class.forName(TableClassGenerator.getTableClassName(getMappedClass()));
                Field defaultInstance = tableClass.getField("DEFAULT");

                mTable = (Table)defaultInstance.get(null);
            } catch (Exception e) {
                throw new ClassMapException(
                    new ROXMessage("pm.cm.ERR_INIT_TABLE_INSTANCE",
                                              new Object[] { getMappedClass().getName() }),
                    e);
            }
        }

        // set up the object cache if it is turned on
        if (mObjectCache != null) {
            // add our primary ID-based cache
            addSingleObjectCache(new SingleObjectByIDCache(mObjectCache));

            // add the ID factory, allowing it to register any converters
            // it needs
            mIDFactory.registerCaches(this, mObjectCache);
        }
    }

    /**
     * Accesses the implementation of the
     * <code>ObjectIDFactory</code> interface for representing
     * <code>ObjectID</code> instances from the unique String object IDs.
     *
     * @see #mIDFactory
     *
     * @return an <code>ObjectIDFactory</code> reference.
     */
    public ObjectIDFactory getIDFactory() {
        return mIDFactory;
    }

    /**
     * Accesses the attribute map collection.
     *
     * @see #mAttributeMaps
     *
     * @return a <code>HashMap</code> reference.
     */
    public HashMap getAttributeMaps() {
        return mAttributeMaps;
    }

    /**
     * Accesses the association attribute map collection.
     *
     * @see #mAssociationMaps
     *
     * @return a <code>HashMap</code> reference.
     */
    public HashMap getAssociationMaps() {
        return mAssociationMaps;
    }

    /**
     * Accesses the SQL generation instance which is being using
     * for SQL string generation.
     *
     * @return a <code>Database</code> value.
     */
    public Database getDatabase() {
        return PersistenceManager.getInstance().getDefaultDatabase();
    }

    /**
     * Accesses the mapped class name.
     *
     * @see #mMappedClassName
     *
     * @return a <code>String</code> value.
     */
    public String getClassName() {
        return mMappedClassName;
    }

    /**
     * Accesses the <code>Class</code> instance for the mapped
     * class represented by this ClassMap instance.
     *
     * @see #mMappedClassClass
     * @see #mMappedClassName
     *
     * @return a <code>Class</code> value.
     */
    public Class getMappedClass() {
        return mMappedClassClass;
    }

    /**
     * Accesses the table map.
     *
     * @see #mTableMap
     *
     * @return a <code>TableMap</code> reference.
     */
    public TableMap getTableMap() {
        return mTableMap;
    }

    //-------------------------------------------------------------------------
    //---- PUBLIC INTERFACE ----
    //-------------------------------------------------------------------------

    /**
     * Adds the given attribute map.
     *
     * @param inAttributeMap an <code>AttributeMap</code> value which indicates
     * the attribute map to add to the class map.
     */
    public void addAttributeMap(AttributeMap inAttributeMap) {

        // A map with the same attribute name replaces the earlier one.
        mAttributeMaps.put(inAttributeMap.getAttributeName(), inAttributeMap);
    }

    /**
     * Adds the given association attribute map.
     *
     * @param inAssociationMap a <code>AssociationAttributeMap</code>
     * value which indicates the association map to add to the class map.
     */
    public void addAssociationMap(AssociationAttributeMap inAssociationMap) {

        // Associations go into both maps. Every loop over mAttributeMaps therefore covers them
        // too: INSERT, SELECT, UPDATE, copyInto and table generation.
        mAssociationMaps.put(inAssociationMap.getAttributeName(), inAssociationMap);
        mAttributeMaps.put(inAssociationMap.getAttributeName(), inAssociationMap);
    }

    /**
     * Accesses the <code>AttributeMap</code> with the given name.
     *
     * @param inAttributeName a <code>String</code> value.
     * @return an <code>AttributeMap</code> reference, or null
     *   if none is found.
     */
    public AttributeMap getAttributeMap(String inAttributeName) {

        return (AttributeMap)mAttributeMaps.get(inAttributeName);
    }

    /**
     * Generates the SELECT and FROM parts of a query for objects of this class.
     *
     * @return an <code>SQLStatement</code> which contains all fields
     * and tables included in the query.
     */
    public SQLStatement getTableAndColumnSelectionClause() throws ClassMapException {

        // Produces "SELECT <id>, <columns> FROM <table> " with a trailing space, so a WHERE clause
        // can be appended directly.
        SQLStatement stmt = new SQLStatement();

        // add the select clause
        stmt.addSQLClause(getDatabase().getClauseStringSelect() + " " );
        // Passing no object gives column labels only, with no "=value" parts.
        addSQLColumnLabelsClause(stmt, null, false);

        // add the from clause
        stmt.addSQLClause(" " + getDatabase().getClauseStringFrom() + " ");
        addSQLTableClause(stmt);

        stmt.addSQLClause(" ");

        return stmt;
    }

    /**
     * Generates SQL for selecting the SAVED version of the
     * given object.
     *
     * @param inObject a <code>PersistentBean</code> instance which
     *  contains the primary key information needed for the WHERE clause.
     * @return an <code>SQLStatement</code> which contains all fields
     * and tables included in the query.
     */
    public SQLStatement getSelectSQLFor(PersistentBean inObject)
        throws ClassMapException {

        SQLStatement stmt = getTableAndColumnSelectionClause();

        addSQLPrimaryKeyWhereClause(stmt,
                               getBeanManager().getObjectID(inObject));

        return stmt;
    }

    /**
     * Generates SQL for updating the given object.
     *
     * @param inObject an <code>Object</code> instance which
     * contains the field data to be included in the SQL.
     * @return an <code>SQLStatement</code> which contains all
     * fields and tables included in the query.
     */
    public SQLStatement getUpdateSQLFor(PersistentBean inObject)
        throws ClassMapException {

        SQLStatement stmt = new SQLStatement();

        // add the update table clause
        stmt.addSQLClause(getDatabase().getClauseStringUpdate() + " ");
        addSQLTableClause(stmt);

        // add the fields to be set.
        stmt.addSQLClause(" " + getDatabase().getClauseStringSet() + " ");
        // With an object given, each column is written as "column=value" for the SET list.
        addSQLColumnLabelsClause(stmt, inObject, false);

        stmt.addSQLClause(" ");

        // add the where clause which specifies which record we're updating.
        addSQLPrimaryKeyWhereClause(stmt,
                                    getBeanManager().getObjectID(inObject) );

        // Optimistic locking: the WHERE clause also requires C_UPDATE_COUNT to equal the count the
        // bean was read with. If another writer has changed the row since then, its count differs
        // and the UPDATE matches no row. When locking is disabled, the row is matched by ID alone.
        if (!mDisableLocking) {
            addUpdateCountCheckClause(stmt, inObject);
        }

        return stmt;
    }

    /**
     * Generates SQL for inserting the given object.
     *
     * @param inObject an <code>Object</code> instance from which data
     * will be included in the SQL.
     * @return an <code>SQLStatement</code> which contains all fields,
     * tables, values, etc for the insert.
     */
    public SQLStatement getInsertSQLFor(PersistentBean inObject)
        throws ClassMapException {

        SQLStatement stmt = new SQLStatement();

        // a newly inserted record starts with an update count of 1
        getBeanManager().setUpdateCount(inObject, 1);

        // add the insert statement
        stmt.addSQLClause(getDatabase().getClauseStringInsert() + " ");
        addSQLTableClause(stmt);

        // add all "values" that need to be set.  This is
        // worked backwards, building two statements at
        // once, which are appended at the end.
        StringBuffer columnsClause = new StringBuffer();
        StringBuffer valuesClause  = new StringBuffer();
        columnsClause.append(" ( ");
        valuesClause.append(" ( ");

        boolean isFirst = true;
        String value;
        Iterator theIT = mAttributeMaps.values().iterator();
        AttributeMap currMap;

        while (theIT.hasNext() == true) {
            currMap = (AttributeMap)theIT.next();

            // skip any automatic values
            if (currMap.isNotAuto()) {
                continue;
            } else {
                columnsClause.append( (isFirst ? "" : ",") );
                columnsClause.append(currMap.getColumnName());

                value = currMap.getAsSQLString(inObject);

                valuesClause.append( (isFirst ? "" : ",") );
                valuesClause.append(value);
                isFirst = false;
            }
        }

        // Add the ObjectID columns to the "columns to set" clause
        columnsClause.append( (isFirst ? "" : ",") );
        columnsClause.append (getBeanManager().getObjectID(inObject).generateSQLColumnNames() + " ) ");

        // Add the ObjectID values to the "values to use" clause.
        valuesClause.append( (isFirst ? "" : ",") );
        valuesClause.append (getBeanManager().getObjectID(inObject).generateSQLInsertValues() + " ) ");

        // Add columns to set clause.
        stmt.addSQLClause(columnsClause.toString());

        // Add values to use clause.
        stmt.addSQLClause(" " + getDatabase().getClauseStringValues() + " ");
        stmt.addSQLClause(valuesClause.toString());

        return stmt;
    }

    /**
     * Adds to the given statement SQL labels and values
     * needed for the clause including selected columns.
     * if there is an object, value data will also be added.
     *
     * @param ioStatement an <code>SQLStatement</code> instance to which
     * SQL clauses will be added.
     * @param inObject an <code>Object</code> from which data may be included.
     * @param inIsFullyQualifiedNames a <code>boolean</code> value which is
     *  currently ignored; column names are never fully qualified.
     */
    public void addSQLColumnLabelsClause(SQLStatement ioStatement,
                                         PersistentBean inObject,
                                         boolean inIsFullyQualifiedNames)
        throws ClassMapException {

        AttributeMap     currMap;
        boolean          isFirst = true;
        String           value;
        inIsFullyQualifiedNames = false; // for now keep it non-fq

        // add object id info in bulk
        if (inObject == null) {
            ioStatement.addSQLClause(
                inIsFullyQualifiedNames ? (getTableMap().getTableName() + "." + ObjectID.generateSQLColumnNames()) :
                                          ObjectID.generateSQLColumnNames());
            isFirst = false;
        }

        // process all attributes
        Iterator theIT = mAttributeMaps.values().iterator();

        while (theIT.hasNext() == true) {
            currMap = (AttributeMap)theIT.next();

            // skip any automatic values
            if (currMap.isNotAuto()) {
                continue;
            } else {
                ioStatement.addSQLClause( (isFirst ? "" : ",") );
                // In a SELECT (no object), a non-array date column is wrapped in the database's
                // timestamp retrieval expression. It is aliased back to its own column name, so
                // setValueFromResultSet can still read it by that name.
                if ((inObject == null) && (currMap instanceof DateAttributeMap)
                                       && (! currMap.isArray())) {
                    String colSpec = currMap.getColumnName();
                    ioStatement.addSQLClause(getDatabase().getTimeStampRetrievalString(colSpec));
                    ioStatement.addSQLClause(" ");
                    ioStatement.addSQLClause(getDatabase().getClauseStringAS());
                    ioStatement.addSQLClause(" ");
                    ioStatement.addSQLClause(colSpec);
                } else {
                    ioStatement.addSQLClause(inIsFullyQualifiedNames ? currMap.getFullyQualifiedColumnName() : currMap.getColumnName());
                }

                if (inObject != null) {
                    // UpdateCount never takes the bean's value. Its SET value is the database's
                    // increment expression on C_UPDATE_COUNT, so the stored count advances on
                    // every update. The name compared here must match the name given to the map in
                    // init.
                    if (currMap.getAttributeName().equals("UpdateCount")) {
                        ioStatement.addSQLClause("= "+getDatabase().getUpdateCountSetString("C_UPDATE_COUNT"));
                    } else {
                        value = currMap.getAsSQLString(inObject);
                        ioStatement.addSQLClause("=" + value);
                    }
                }

                isFirst = false;
            }
        }
    }

    /**
     * Adds to the given statement SQL for the table clause.
     *
     * @param ioStatement an <code>SQLStatement</code> instance to which
     * SQL clauses should be added.
     */
    public void addSQLTableClause(SQLStatement ioStatement) {

        ioStatement.addSQLClause(mTableMap.getTableName());
    }

    /**
     * Adds to the given statement SQL for the WHERE clause
     * containing the primary key information.
     *
     * @param ioStatement an <code>SQLStatement</code> instance to which
     * SQL clauses should be added.
     */
    public void addSQLPrimaryKeyWhereClause(SQLStatement ioStatement,
                                            ObjectID inObjectID)
        throws ClassMapException {

        ioStatement.addSQLClause(getDatabase().getClauseStringWhere() + " ");
        ioStatement.addSQLClause(inObjectID.generateSQLWhereClause());
    }

    /**
     * Retrieves an object from the given result set.
     * This method invokes the default constructor to instantiate the
     * object store the persistent data in.
     *
     * @param inRS a <code>ResultSet</code> instance to use as the
     * data source.
     * @return an <code>Object</code> value, initialised with data from
     *  the current position of the passed in ResultSet.
     * @exception SQLException if an error occurs.
     */
    public PersistentBean retrieveObject(ResultSet inRS, Table inTable)
        throws SQLException, ClassMapException {

        PersistentBean ioObject = null;

        ioObject = newInstance();

        // loop through all of the column nodes, getting the appropriate value
        // for each one.
        Enumeration columns = inTable.getColumns();
        ColumnNode cNode = null;
        AttributeMap aMap = null;

        while (columns.hasMoreElements() ) {
            cNode = (ColumnNode) columns.nextElement();

            // Columns come from the given Table, not from mAttributeMaps. A column without an
            // attribute map is taken as the object ID and parsed by the ID factory.
            if ( (aMap = cNode.getAttributeMap() ) != null) {
                aMap.setValueFromResultSet(ioObject, inRS,
                    cNode.getSQLColumnName() );
            } else {
                // special case for the object id
                String theID;
                theID = inRS.getString(cNode.getSQLColumnName() );

                getBeanManager().setObjectID(ioObject,
                    mIDFactory.generateObjectID(theID) );
            }
        }

        // Mark the object as being "from database".
        getBeanManager().setPersistent(ioObject, true);

        return ioObject;
    }

    /**
     * Retrieves an object from the given result set and places it in
     * the cache.
     * This method invokes the default constructor to instantiate the
     * object store the persistent data in.
     *
     * @param inRS a <code>ResultSet</code> instance to use as the
     * data source.
     * @return an <code>Object</code> value, initialised with data from
     *  the current position of the passed in ResultSet.
     * @exception SQLException if an error occurs.
     */
    public PersistentBean retrieveObject(ResultSet inRS, Table inTable,
                                    int inFlushCount)
        throws SQLException, ClassMapException {

        // The instance returned to the caller is the same one passed to the cache. When caching is
        // off, updateCache does nothing.
        PersistentBean result = retrieveObject(inRS, inTable);

        // place the version we just loaded in the cache and return it.
        updateCache(result, inFlushCount);

        return result;
    }

    /**
     * Retrieves an object from the given result set, and
     * modifies the data of the given object to reflect the
     * new values retrieved.
     *
     * @param inRS a <code>ResultSet</code> instance to use as the
     * data source.
     * @exception SQLException if an error occurs.
     */
    public void retrieveObject(PersistentBean ioObject, ResultSet inRS)
        throws SQLException, ClassMapException {

        AttributeMap currMap;
        String theID;

        // The ID is read by the same label that addSQLColumnLabelsClause puts in the SELECT list,
        // so the two must stay in step.
        theID = inRS.getString(ObjectID.generateSQLColumnNames() );

        getBeanManager().setObjectID(ioObject, mIDFactory.generateObjectID(theID) );

        Iterator theIT = mAttributeMaps.values().iterator();

        while (theIT.hasNext() == true) {
            currMap = (AttributeMap)theIT.next();

            // skip any automatic values
            if (currMap.isNotAuto()) {
                continue;
            } else {
                currMap.setValueFromResultSet(ioObject, inRS,
                                              currMap.getColumnName());
            }
        }

        getBeanManager().setPersistent(ioObject, true);
    }

    /**
     * Retrieves an object from the given result set.
     * This method invokes the default constructor to instantiate the
     * object store the persistent data in.
     *
     * @param inRS a <code>ResultSet</code> instance to use as the
     * data source.
     * @return an <code>Object</code> value, initialised with data from
     *  the current position of the passed in ResultSet.
     * @exception SQLException if an error occurs.
     */
    public PersistentBean retrieveObject(ResultSet inRS)
        throws SQLException, ClassMapException {

        PersistentBean po = newInstance();

        retrieveObject(po, inRS);

        return po;
    }

    /**
     * Creates and returns a clone of the given object.
     * This will create a new instance of the class and copy all of
     * the attributes from the passed in object into the new one,
     * establishing a copy of the object state.
     *
     * @return a new <code>PersistentBean</code>
     *  that is a copy of the given object.
     */
    public PersistentBean clone(PersistentBean inObject)
        throws ClassMapException {

        PersistentBean po = newInstance();
        copyInto(inObject, po);

        return po;
    }

    /**
     * Creates a new instance of the class this class map
     * represents.  This is accomplished by invoking the default
     * constructor.
     *
     * @return a new <code>Object</code> instance of the class
     *   this class map represents.
     */
    public PersistentBean newInstance() throws ClassMapException {

        try {
            return (PersistentBean)mDefaultConstructor.newInstance();
        } catch (IllegalAccessException iae) {
            throw new ClassMapException(new ROXMessage("pm.query.CANT_INSTANCIATE_OBJECT"), iae,
                                        1);
        } catch (InstantiationException ie) {
            throw new ClassMapException(new ROXMessage("pm.query.CANT_INSTANCIATE_OBJECT"), ie,
                                        1);
        } catch (InvocationTargetException ite) {
           throw new ClassMapException(new ROXMessage("pm.query.CANT_INSTANCIATE_OBJECT"), ite,
                                       1);
        }
    }

    /**
     * Copies the data from one object of this class into another.
     *
     * @param fromObject a <code>PersistentBean</code>
     * instance from which to read data.
     * @param toObject a <code>PersistentBean</code>
     * instance into which data will be placed.
     */
    public void copyInto(PersistentBean fromObject, PersistentBean toObject)
        throws ClassMapException {

        // The ID and persistent flag are copied before the attributes, and the attributes include
        // association maps. What copyValue copies is decided by each attribute map.
        getBeanManager().setObjectID(toObject, getBeanManager().getObjectID(fromObject));
        getBeanManager().setPersistent(toObject, getBeanManager().isPersistent(fromObject));

        Iterator         iterator;
        AttributeMap     currentMap;

        iterator = mAttributeMaps.values().iterator();

        while (iterator.hasNext() == true) {
            currentMap = (AttributeMap)iterator.next();
            currentMap.copyValue(fromObject, toObject);
        }
    }

    /**
     * Generates a delete SQL statement for a "delete from" table
     * statement with a WHERE clause containing the given
     * object's ID.
     *
     * @param inObjectID an <code>ObjectID</code> instance which
     * indicates the object to delete.
     * @return an <code>SQLStatement</code> which contains
     * the delete statement.
     */
    public SQLStatement getDeleteSQLFor(ObjectID inObjectID)
        throws ClassMapException {

        SQLStatement stmt = new SQLStatement();

        stmt.addSQLClause(getDatabase().getClauseStringDelete() + " ");
        stmt.addSQLClause(getDatabase().getClauseStringFrom() + " ");
        addSQLTableClause(stmt);
        stmt.addSQLClause(" ");
        addSQLPrimaryKeyWhereClause(stmt, inObjectID);

        return stmt;
    }

    /**
     * Generates a SQL statement to drop the table associated with this
     * classmap.
     *
     * @return a <code>String</code> containing the drop table statement.
     */
    public String generateTableDropSQL() {

        // The trailing blank lines separate the drop from the create statement when both are
        // generated.
        return getDatabase().getDropTableClause() + " " +
                mTableMap.getTableName() + ";\n\n";
    }

    /**
     * Generates a complete SQL creation statement for the table
     * represented by this class map.
     *
     * @return a <code>String</code> containing the creation
     * statement.
     */
    public String generateTableSQL(boolean inCreateDropClause)
        throws ClassMapException {

        StringBuffer theBuff = new StringBuffer();

        theBuff.append("-- SQL Table Generation from Classmap for Class: " +
                       mMappedClassName + "\n\n");

        if (inCreateDropClause) {
            theBuff.append(generateTableDropSQL());
        }

        theBuff.append(getDatabase().getCreateTableClause());
        theBuff.append(" " + mTableMap.getTableName() + " (" + "\n");
        // The ID column is always first in the table. Every attribute column after it is followed
        // by a comma except the last, which hasNext decides.
        theBuff.append(ObjectID.generateSQLColumnNames() +
                       "\t" + ObjectID.generateSQLColumnTypeDefinition(getDatabase()) +
                       ",\n");

        Iterator theIT = mAttributeMaps.values().iterator();
        AttributeMap currMap;

        while (theIT.hasNext() == true) {
            currMap = (AttributeMap)theIT.next();

            currMap.generateSQLColumnDefinition(getDatabase(), theBuff);
            theBuff.append((theIT.hasNext() ? "," : "") + "\n");
        }

        theBuff.append(" );");

        return theBuff.toString();
    }

    /**
     * Gets a string representation of this class map.
     * Indicates what class the classmap represents.
     *
     * @return a <code>String</code> representation of
     * this classmap.
     */
    public String toString() {
        return "ClassMap for " + mMappedClassName;
    }

    /**
     * Gets the persist permission name for this class.
     *
     * @return the permission name, null if unspecified.
     */
    public String getPermissionName() {
        return mPermissionName;
    }

    /**
     * Sets the permission name.  The permissions are derived from the permission name
     * provided, with the <code>read</code> and <code>write</code> actions.
     *
     * @param permissionName The name of the permission, null or "" to use no permission.
     */
    private void setPermissionName(String permissionName) {
        // An empty name is treated like null, and then no permission check is made at all.
        if (permissionName != null && permissionName.length() == 0) {
            permissionName = null;
        }

        mPermissionName = permissionName;

        if (permissionName == null) {
            mReadPermission = null;
            mWritePermission = null;
        } else {
            mReadPermission = new PersistPermission(permissionName, "read");
            mWritePermission = new PersistPermission(permissionName, "write");
        }
    }

    /**
     * Checks read permissions, if any exist.
     */
    public void checkReadPermission() {
        checkPermission(mReadPermission);
    }

    /**
     * Checks write permissions, if any exist.
     */
    public void checkWritePermission() {
        checkPermission(mWritePermission);
    }

    /**
     * Checks delete permissions, if any exist.
     */
    public void checkDeletePermission() {
        // Deleting needs the same permission as writing.
        checkPermission(mWritePermission);
    }

    /**
     * Checks the permission for this class map, if there is any defined.
     *
     * @param perm The permission that needs to be granted.
     */
    private void checkPermission(PersistPermission perm) {
        if (perm != null) {
            // AccessController.checkPermission throws an AccessControlException when the current
            // access control context does not grant the permission. A null permission means
            // nothing is checked.
            AccessController.checkPermission(perm);
        }
    }

    /**
     * Adds an optimistic locking check to the given WHERE clause.
     *
     * @param inStatement an <code>SQLStatement</code> where a WHERE
     * clause is assumed to exist which is to contain the clause.
     */
    public void addUpdateCountCheckClause(SQLStatement inStatement,
                                          PersistentBean inObject) {

        // This appends to an existing WHERE clause and starts with AND, so the caller must have
        // added the primary key clause first. For a bean read with count 3 it adds " AND
        // C_UPDATE_COUNT = 3".
        inStatement.addSQLClause(" ").addSQLClause(getDatabase().getClauseStringAnd());
        inStatement.addSQLClause(" ").addSQLClause("C_UPDATE_COUNT");
        inStatement.addSQLClause(" ").addSQLClause("=");
        String updateCountStr =
            IntAttributeMap.convertToString(getBeanManager().getUpdateCount(inObject));
        inStatement.addSQLClause(" ").addSQLClause(updateCountStr);
    }

    /**
     * Returns whether or not locking is disabled for this class.
     *
     * @return a <code>boolean</code> value.
     */
    public boolean isDisableLocking() {
        return mDisableLocking;
    }

    /**
     * Returns whether this class should be pre locked or not.
     *
     * @return a <code>boolean</code> value.
     */
    public boolean isPreLocking() {
        // Pre-locking never applies when locking is disabled, whatever the mapping asked for.
        return (mPreLocking && !mDisableLocking);
    }

    /**
     * Returns true if a remote save operation is allowed for handling
     * this object.
     *
     * @return a <code>boolean</code> value.
     */
    public boolean isRemoteSaveAllowed() {
        return mAllowRemoteSaveObject;
    }

    /**
     * Returns true if a remote delete operation is allowed for handling
     * this object.
     *
     * @return a <code>boolean</code> value.
     */
    public boolean isRemoteDeleteAllowed() {
        return mAllowRemoteDeleteObject;
    }

    /**
     * Returns true if a local session based delete operation is allowed
     * for handling this object.
     *
     * @return a <code>boolean</code> value.
     */
    public boolean isDeleteSessionAllowed() {
        return mAllowSessionDelete;
    }

    /***************************************************************************
     * Caching operations
     **************************************************************************/

    /**
     * Attempts to update the cache with this object.
     *
     * @param inObject a <code>PersistentBean</code>
     *  which may be in sync with the database version.
     * @param inFlushCount an <code>int</code> value indicating the
     *  current flush count at the time this object was read.
     */
    public void updateCache(PersistentBean inObject, int inFlushCount)
        throws ClassMapException {

        if (mObjectCache != null) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Updating cache:obj:" + inObject +
                                    ":fc:" + inFlushCount, this);
            }

            mObjectCache.updateObject(inObject, inFlushCount);
        }
    }

    /**
     * Attempts to update the cache with this object.
     *
     * @param inObjects <code>PersistentBean</code> array
     *  which may be in sync with the database version.
     * @param inFlushCount an <code>int</code> value indicating the
     *  current flush count at the time this object was read.
     */
    public void updateCache(PersistentBean[] inObjects, int inFlushCount)
        throws ClassMapException {

        if (mObjectCache != null) {
            mObjectCache.updateObject(inObjects, inFlushCount);
        }
    }

    /**
     * Gets the current cache flush count value if this class map
     * has caching enabled.  If the class map does not have
     * caching enabled, this method returns -1.
     *
     * @return an <code>int</code> value indicating the current flush
     * count of the object cache for this classmap.
     */
    public int getCacheFlushCount() {
        // A value of -1 means caching is off, not a real flush count.
        return (mObjectCache != null) ? mObjectCache.getFlushCount() : -1;
    }

    /**
     * Removes the object with the given ID from the cache.
     *
     * @param inObjectID an <code>ObjectID</code> instance which
     *   indicates the object to remove from the cache.
     */
    public void removeCacheObject(ObjectID inObjectID) {

        if (mObjectCache != null) {
            mObjectCache.removeObject(inObjectID);
        }
    }

    /**
     * Invalidates all cached entries for this classmap.
     */
    public void invalidateCache() {

        if (mObjectCache != null) {
            mObjectCache.invalidateEntireCache();
        }
    }

    /**
     * Attempts to retrieve the given object from the cache.
     * @param inObject a <code>PersistentBean</code> to update with cache values.
     * @return a <code>boolean</code> value which is true if the given object
     * was found in the cache, and false if it was not.
     */
    public boolean retrieveCachedObject(PersistentBean inObject)
        throws ClassMapException, PersistenceManagerException {

        // if the object cache for this classmap has been enabled,
        // try to find the object
        if (mObjectCache != null) {
            PersistentBean obj =
                mObjectCache.findObject(getBeanManager().getObjectID(inObject));

            // if a cached version is found, copy its values into the passed
            // in instance and make a note of it.  This will ensure that persistence
            // rules are maintained for the passed in object.
            if (obj != null) {
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Retrieved cached object:" + obj, this);
                }

                // The cached values are copied into the caller's instance rather than handing out
                // the cached object. Associated beans are then loaded separately with retrieve.
                copyInto(obj, inObject);

                // load all of the associations on this object
                loadAssociations(inObject);

                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Copied cached object into :" + inObject, this);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Attempts to retrieve the object with the given ID from the cache.
     * @param inObjectID an <code>ObjectID</code> indicating the object to find.
     * @return the cached <code>PersistentBean</code> (cloned if cache cloning
     * is enabled), or null if it was not found.
     */
    public PersistentBean retrieveCachedObject(ObjectID inObjectID)
        throws ClassMapException, PersistenceManagerException {

        // if the object cache for this classmap has been enabled,
        // try to find the object
        if (mObjectCache != null) {
            PersistentBean obj =
                mObjectCache.findObject(inObjectID);

            // if a cached version is found, return it, cloned if required.
            if (obj != null) {
                // With cloning off, the instance found in the cache is returned as is.
                return cloneForCache(obj);
            }
        }

        return null;
    }

    /**
     * Accesses the cached used internally for this classmap.
     * @return an <code>ObjectCache</code>, which may be null if the cache has
     * not been enabled.
     */
    public ObjectCache getCache() {
        return mObjectCache;
    }

    /**
     * Loads the associations for the given object.
     */
    public void loadAssociations(PersistentBean obj)
        throws ClassMapException, PersistenceManagerException {

        // load all associations at this point.
        Iterator associations = getAssociationMaps().values().iterator();

        while (associations.hasNext()) {
            AssociationAttributeMap aMap =
                (AssociationAttributeMap)associations.next();


            // A null association, or null elements in an array association, is skipped; only set
            // beans are retrieved.
            if (aMap.isArray()) {
                // see if it has been set yet
                PersistentBean[] pObj =
                    (PersistentBean[])aMap.getValue(obj);

                if (pObj != null) {
                    for (int i = 0; i < pObj.length; i++) {
                        if (pObj[i] != null) {
                            getBeanManager().retrieve(pObj[i]);
                        }
                    }
                }
            } else {
                // see if it has been set yet
                PersistentBean pObj =
                    (PersistentBean)aMap.getValue(obj);

                if (pObj != null) {
                    getBeanManager().retrieve(pObj);
                }
            }
        }
    }

    /**
     * Convinience method for accessing the PersitentBeanManager.
     * @return a {@link PersistentBeanManagerImpl}.
     */
    public PersistentBeanManagerImpl getBeanManager() {
        return mBeanManager;
    }

    /**
     * Sets SaveResult version of associations from the appropriate SaveResult
     * version of this actual object.
     * @param inBean a <code>PersistentBean</code> to set associations in.
     * @param inResult a <code>SaveResult</code> object containing association
     *   results.
     * @exception PersistenceManagerException if an error occurs.
     */
    public void addAssociationToSaveResult(PersistentBean inBean,
                                           SaveResult inResult)
        throws PersistenceManagerException {

        HashMap maps = getAssociationMaps();

        if (!maps.isEmpty()) {
            Iterator iterator = maps.values().iterator();
            while (iterator.hasNext() == true) {
                // loop through all of the associations on this object and add them to the result.
                AssociationAttributeMap aMap =
                    (AssociationAttributeMap)iterator.next();

                if (aMap.isArray()) {
                    PersistentBean[] beans = (PersistentBean[])aMap.getValue(inBean);
                    if (beans != null) {
                        // The results array keeps the length and null positions of the beans
                        // array. setAssociationFromSaveResult can then pair results with beans by
                        // index.
                        SaveResult[] results = new SaveResult[beans.length];
                        for (int i = 0; i < beans.length; i++) {
                            results[i] =
                                (beans[i] != null) ? getBeanManager().createSaveResult(beans[i]) : null;
                        }

                        // now add the array of SaveResults to the association of the SaveResult passed in.
                        getBeanManager().setAssociation(inResult,
                                     aMap.getAttributeName(),
                                     results);

                    }
                } else {
                    PersistentBean aBean = (PersistentBean)aMap.getValue(inBean);

                    if (aBean != null) {
                        getBeanManager().setAssociation(inResult,
                                     aMap.getAttributeName(),
                                     getBeanManager().createSaveResult(aBean));
                    }
                }
            }
        }
    }

    /**
     * Updates the given persistentBean to contain the correct associated saveResults
     * based on the given SaveResult.
     * @param inBean a <code>PersistentBean</code> to get correct association data from.
     * @param inResult a <code>SaveResult</code> to set the distributed associations in.
     * @exception PersistenceManagerException if an error occurs.
     */
    public void setAssociationFromSaveResult(PersistentBean inBean,
                                             SaveResult inResult)
        throws PersistenceManagerException {

        // if the save object had associations, set them on the SaveResult instance.
        HashMap maps = getAssociationMaps();

        if (maps.isEmpty() == false) {
            Iterator iterator = maps.values().iterator();

            while (iterator.hasNext() == true) {
                AssociationAttributeMap aMap =
                    (AssociationAttributeMap)iterator.next();

                // loop through all of the associations on this object and set
                // them into the SaveResult
                if (aMap.isArray()) {
                    // see if it has been set yet
                    SaveResult[] results = getBeanManager().getArrayAssociation(inResult,
                        aMap.getAttributeName());

                    if (results != null) {
                        // now we need to actually set it.
                        PersistentBean[] beans = (PersistentBean[])aMap.getValue(inBean);

                        // Results are matched to the current beans by position, which relies on
                        // the same order and length as when the SaveResults were created.
                        for (int i = 0; i < results.length; i++) {
                            if (results[i] != null) {
                                getBeanManager().setSaveResult(beans[i], results[i]);
                            }
                        }
                    }
                } else {
                    SaveResult aResult = getBeanManager().getAssociation(inResult,
                                                aMap.getAttributeName());
                    if (aResult != null) {
                        PersistentBean aBean = (PersistentBean)aMap.getValue(inBean);
                        getBeanManager().setSaveResult(aBean, aResult);
                    }
                }
            }
        }
    }

    /**
     * Accesses the table associated with this classmap.  This is the first
     * table in a join query.
     *
     * @return a <code>Table</code> value, or null if not available.
     *
     * @see #mTable
     */
    public Table getTable() {
        return mTable;
    }

    /**
     * Clones the object given, unless cache cloning is turned off, in
     * which case the original object is returned.
     *
     * @param inBean a <code>PersistentBean</code> value.
     * @exception ClassMapException if an error occurs.
     * @return a <code>PersistentBean</code> value.
     */
    public PersistentBean cloneForCache(PersistentBean inBean)
        throws ClassMapException {

        return mCloneCacheObjects ? clone(inBean) : inBean;
    }

    /**
     * Convenience method for accessing the base class for the table class
     * associated with this <code>ClassMap</code>.
     *
     * @return a <code>String</code> value.
     *
     * @see #mTableBaseClass
     */
    public String getTableBaseClassName() {
        return mTableBaseClass;
    }

    /**
     * Convenience method for accessing the interfaces that the table class
     * associated with this <code>ClassMap</code> implements.
     *
     * @return a <code>String</code> which contains a comma-delimited
     *  list of the interfaces.
     *
     * @see #mTableClassInterfaces
     */
    public String getTableClassInterfaces() {
        return mTableClassInterfaces;
    }

    public SingleObjectCache getSingleObjectCache(String cacheName) {
        return (SingleObjectCache)mSingleObjectCacheMap.get(cacheName);
    }

    /**
     * This method adds a single cache, replacing any existing cache with the same name.
     * @param cache The {@link SingleObjectCache} to add.
     */
    public void addSingleObjectCache(SingleObjectCache cache) {
        // An existing cache with the same name is replaced.
        mSingleObjectCacheMap.put(cache.getName(), cache);
    }

    /**
     * Retrieves the single object from the given cache.
     *
     * @param cacheName The name of the cache.
     * @param key The {@link CacheKey} the cache uses for the object.
     * @return The Object, {@link PersistentBean} or null, if the object
     *  is not found in the cache.
     */
    public PersistentBean retrieveBeanFromCache(String cacheName,
                                                CacheKey key)
        throws ClassMapException {

        // get the correct cache for the object.
        SingleObjectCache cache = getSingleObjectCache(cacheName);

        if (cache != null) {
            // grab the object, if applicable
            PersistentBean bean = cache.findObject(key);

            // if the object is present, clone it if necessary, and return it.
            if (bean != null) {
                // Read permission is only checked on a cache hit; a miss returns null without any
                // check.
                checkReadPermission();

                return cloneForCache(bean);
            }
        }

        return null;
    }

    /**
     * Registers a dependency with this ClassMap.
     * @param dep The dependency being registered.
     */
    public void registerDependency(TableDependency dep) {
        // Dependencies are kept in registration order, and a repeated dependency is stored again.
        mDependencies.add(dep);
    }

    /**
     * Retrieves the dependencies for this ClassMap.  If there are none, an
     * empty Enumeration is returned.
     */
    public Enumeration getDependencies() {
        // The Enumeration reads the live Vector.
        return mDependencies.elements();
    }
}
