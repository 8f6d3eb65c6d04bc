package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderObjectTable;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermission;
import com.ellebex.util.collections.TypedSet;

import java.io.ObjectStreamException;
import java.security.AccessController;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Represents a table in an SQL query.
 */
public abstract class Table extends QueryBuilder implements TableClause {

  //-------------------------------------------------------------------------
  //Member Data

  /**
   * Separator to use inbetween a table alias and a column name when specifying
   * columns using aliases.
   */
  public static final String TABLE_COLUMN_DELIMITER = ".";

  /**
   * Separator to use inbetween a table alias and a column name when aliasing
   * columns in a select statement.  This separator is used instead of
   * the normal separator to prevent conflicts with database objects. (e.g.
   * alias1_id instead of alias1.id)
   */
  public static final String TABLE_COLUMN_ALIAS_DELIMITER = "_";

  /**
   * Represents the ID column of this table.
   */
  public final transient IDColumn ID;

  /**
   * Represents the UpdateCounter column of this table.
   */
  public final transient IntColumn UpdateCount;

  /**
   * Represents the visibility column of this table.
   */
  public final transient EnumColumn Visibility;

  /**
   * The alias of this table to use in queries.
   */
  private String mAlias;

  /**
   * The prefix to use when aliasing columns of this table.  This prefix is
   * <CODE>mAlias + TABLE_COLUMN_ALIAS_DELIMITER</CODE>
   */
  private String mColumnAliasPrefix;

  /**
   * The prefix to use columns of this table.  This prefix is
   * <CODE>mAlias + TABLE_COLUMN_DELIMITER</CODE>
   */
  private String mColumnPrefix;

  /** The columns for this table. */
  private transient Vector mColumns = new Vector();

  /** The ClassMap for this table. */
  private transient ClassMap mClassMap;


  //-------------------------------------------------------------------------
  //Construction

  /**
   * Initializes for subclasses.
   *
   * @param   inAlias    The table alias to use in this query.  This value
   *                     may be <CODE>NULL</CODE>, meaning to use the full
   *                     table name instead.  The alias becomes the prefix
   *                     for columns using this table in the database.
   */
  protected Table(String inAlias) {
    super();

    // A null alias leaves both prefixes empty, so columns are written unqualified. Alias "a" gives
    // the column prefix "a." and the column alias prefix "a_".
    mAlias = inAlias;
    if (mAlias == null) {
      mColumnAliasPrefix = "";
      mColumnPrefix = "";
    } else {
      mColumnAliasPrefix = mAlias + TABLE_COLUMN_ALIAS_DELIMITER;
      mColumnPrefix = mAlias + TABLE_COLUMN_DELIMITER;
    }

    // put the required (common) columns in.
    ID = new IDColumn(this);

    UpdateCount = new IntColumn(this, "UpdateCount");
    Visibility = new EnumColumn(this, "Visibility");

    // Added in this order, so allColumns() always starts with ID, UpdateCount and Visibility,
    // ahead of any columns a subclass adds afterwards.
    addColumn(ID);
    addColumn(UpdateCount);
    addColumn(Visibility);
  }


  /**
   * Initializes for subclasses.
   */
  protected Table() {
    this(null);
  }


  //-------------------------------------------------------------------------
  //Column Management

  /**
   * Adds a column for this table.  All columns must be added here so
   * that they will be available from <CODE>allColumns()</CODE>
   */
  protected void addColumn(ColumnNode mColumnNode) {
    // There is no duplicate check, so adding a column twice lists it twice in allColumns().
    mColumns.add(mColumnNode);
  }


  /**
   * Returns an Enumeration over all table columns.
   */
  public Enumeration getColumns() {
    return mColumns.elements();
  }


  /**
   * Returns a column list containing all the columns in this table.
   */
  public TableColumnList allColumns() {
    return new TableColumnList(this);
  }


  //-------------------------------------------------------------------------
  //SQL

  public void writeSQL(SQLStatement stmt) {
    // Writes "name " or "name alias ". The trailing space separates it from the next clause.
    // getTableName() goes through the ClassMap, so a PersistenceManager instance must be
    // available.
    stmt.addSQLClause(getTableName()).addSQLClause(" ");
    if (mAlias != null) {
      stmt.addSQLClause(mAlias).addSQLClause(" ");
    }
  }


  /**
   * Writes the alias/tablename on the stmt.  This is used just before
   * a column name or to prefix a column alias.
   */
  void writeColumnPrefix(SQLStatement stmt) {
    // Without an alias nothing is written, and the column name stands alone.
    if (mAlias != null) {
      stmt.addSQLClause(mAlias).addSQLClause(TABLE_COLUMN_DELIMITER);
    }
  }


  /**
   * Returns a column alias prefix to use for columns of this table.
   */
  String getColumnAliasPrefix() {
    return mColumnAliasPrefix;
  }


  //-------------------------------------------------------------------------
  //Column Accessors

  // add column accessors for the common fields...

  public IDColumn cID() {
    return ID;
  }


  public IntColumn cUpdateCount() {
    return UpdateCount;
  }


  public EnumColumn cVisibility() {
    return Visibility;
  }


  //-------------------------------------------------------------------------
  //Misc

  /**
   * Abstract method for subclasses to get the java persistence class for
   * this table.
   */
  public abstract Class getJavaClass();


  /**
   * Returns a new version of this table instance.
   */
  public abstract Table instance();


  /**
   * Returns a new version of this table instance.  This method differs from
   * <CODE>instance()</CODE> in that an alias can be specified.
   */
  public abstract Table instance(String inAlias);


  /**
   * Returns the alias for this column prepended with the TABLE_COLUMN
   * delimiter.
   */
  String getColumnPrefix() {
    return mColumnPrefix;
  }


  /**
   * The hashCode is based on the Java class of this table.
   */
  public int hashCode() {
    // The alias is ignored here. Tables that differ only by alias share a hash code, which stays
    // consistent with equals().
    return getJavaClass().hashCode();
  }


  public boolean equals(Object o) {
    if (o == null || !(o instanceof Table)) {
      return false;
    }

    Table table = (Table) o;

    // Equal only when both the Java class and the raw alias match, with two null aliases counting
    // as equal. A null alias and "" are not equal, even though getAlias() returns "" for both.
    return getJavaClass().equals(table.getJavaClass()) &&
           (mAlias == null ? table.mAlias == null
                              : mAlias.equals(table.mAlias));
  }


  /**
   * Returns the ClassMap object for this table.
   */
  public ClassMap getClassMap() {
    // check for valid PM if necessary.
    if (!isValidPM() || mClassMap == null) {
      // isValidPM() must run first. It records the current PersistenceManager in mPM, which the
      // next line dereferences. The map is fetched again whenever the PersistenceManager instance
      // has changed since the last call.
      mClassMap = mPM.getClassMap(getJavaClass().getName());
    }
    return mClassMap;
  }

  private transient PersistenceManager mPM = null;


  /**
   * Returns true only when the current PersistenceManager instance is the one seen on the previous
   * call. Otherwise it stores the new instance and returns false, so the following call returns
   * true.
   */
  boolean isValidPM() {
    PersistenceManager curPM = PersistenceManager.getInstance();
    if (mPM == curPM) {
      return true;
    } else {
      mPM = curPM;
      return false;
    }
  }


  public PersistentBean retrieveObjectFrom(ResultSet inResultSet)
    throws ClassMapException, SQLException {
    return getClassMap().retrieveObject(inResultSet, this);
  }


  public PersistentBean retrieveObjectFrom(ResultSet inResultSet,
                                           int inFlushCount)
    throws ClassMapException, SQLException {
    return getClassMap().retrieveObject(inResultSet, this, inFlushCount);
  }


  public int getCacheFlushCount() {
    return getClassMap().getCacheFlushCount();
  }


  public String getTableName() {
    return getClassMap().getTableMap().getTableName();
  }


  public void checkReadPermission() {
    getClassMap().checkReadPermission();
  }


  public void checkWritePermission() {
    getClassMap().checkWritePermission();
  }


  public void checkDeletePermission() {
    getClassMap().checkDeletePermission();
  }


  //-------------------------------------------------------------------------
  //Convenience Methods

  /**
   * Returns a Select object for this table.
   */
  public Select select() {
    return new Select(this);
  }

  public Select select(SelectList inSelectList) {
    return select(inSelectList, tList(this));
  }

  public Select select(WhereClause inWhereClause) {
    return select(allColumns(), inWhereClause);
  }

  public Select select(SelectList inSelectList, WhereClause inWhereClause) {
    return select(inSelectList, tList(this), inWhereClause);
  }

  public Select select(SelectList inSelectList, WhereClause inWhereClause,
                       Select inUnionSelect) {
    return select(inSelectList, tList(this), inWhereClause, inUnionSelect);
  }

  public Select select(SelectList inSelectList, WhereClause inWhereClause,
                       OrderByList inOrderList) {
    return select(inSelectList, tList(this), inWhereClause,
        inOrderList);
  }

  public Select select(SelectList inSelectList, WhereClause inWhereClause,
                       Select inUnionSelect, OrderByList inOrderList) {
    return select(inSelectList, tList(this), inWhereClause, inUnionSelect,
        inOrderList);
  }

  public int selectCount(WhereClause inWhere)
  throws PersistenceManagerException {
    return selectCount(this, inWhere);
  }

  public int selectCount()
  throws PersistenceManagerException {
    return selectCount(this);
  }

  public Insert insert(ColumnList inColumnList, Select inSelect) {
    return insert(inColumnList, this, inSelect);
  }

  public Insert insert(ColumnList inColumnList, ValueList inValueList) {
    return insert(inColumnList, this, inValueList);
  }

  public Update update(SetList inSetList, WhereClause inWhereClause) {
    return new Update(this, inSetList, inWhereClause);
  }

  public Update update(SetList inSetList) {
    return new Update(this, inSetList);
  }

  /**
   * Only builds the UPDATE that adds one to UpdateCount for rows matching cond. Nothing is
   * executed here.
   */
  public Update incrUpdateCountWhere(ConditionalExpression cond) {
    return update(uList(increment(cUpdateCount())), where(cond));
  }

  public Update incrUpdateCountByID(Select idQuery) {
    return incrUpdateCountWhere(in(cID(),idQuery));
  }

  public Update incrUpdateCountByID(ObjectID objID) {
    return incrUpdateCountWhere(equals(cID(), objID));
  }

  public int execIncrUpdateCountByID(ObjectID objID)
  throws PersistenceManagerException {
    return execute(incrUpdateCountByID(objID));
  }

  public void executeIDsResult(IDColumn idCol, WhereClause where,
                               TypedSet resultSet)
    throws PersistenceManagerException
  {
    // Selects idCol for rows matching where and adds the values to resultSet. Existing contents of
    // resultSet are kept, not cleared.
    IDValueProcessor p = new IDValueProcessor(idCol);
    execute(select(sList(idCol), where), p);
    resultSet.addAll(p.getRetrievedValues());
  }


  public Delete delete(WhereClause inWhereClause) {
    return new Delete(this, inWhereClause);
  }
  public Delete delete() {
    return new Delete(this);
  }

  public int updateVisibilityWhere(Visibility vis, WhereClause where)
    throws PersistenceManagerException
  {
    // A visibility change also increments UpdateCount in the same statement.
    return execute(update(uList(increment(cUpdateCount()), set(cVisibility(), vis)), where));
  }


  //-----------------------------------------------------------------------//
  //Java Object Deserialization

  /**
   * Returns the table alias.  Subclasses can use this to get their
   * inner version.
   */
  protected String getAlias() {
    // A null alias is returned as "", so a suffixed inner alias becomes just the suffix.
    return mAlias == null ? "" : mAlias;
  }


  /**
   * If this table is of type <CODE>tableClass</CODE> then it is
   * returned.  Otherwise null is returned.
   */
  public Table getTableOfType(Class tableClass) {
    return tableClass.isInstance(this) ? this : null;
  }


  /**
   * Returns a new instance of the table when de-serialized.
   */
  protected Object readResolve() throws ObjectStreamException {
    // Deserialization yields a fresh instance with the same alias. The columns and ClassMap are
    // transient and would otherwise be null.
    return instance(mAlias);
  }


  //-----------------------------------------------------------------------//
  //Dependency Management

  /**
   * Registers an update dependency.
   */
  public void registerDependency(TableDependency dep) {
    getClassMap().registerDependency(dep);
  }


  /**
   * Notifies all dependencies that this table has had updates made to it.
   * @param idsUpdated      A Select that returns a set of IDs as a result
   *                        representing the IDs that were updated.
   */
  public void notifyDependenciesOfUpdate(Select idsUpdated)
    throws PersistenceManagerException
  {
    // Dependencies are called in enumeration order. An exception from one stops the remaining ones
    // from being notified.
    Enumeration deps = getClassMap().getDependencies();
    while (deps.hasMoreElements()) {

      TableDependency dep = (TableDependency) deps.nextElement();

      dep.onUpdate(idsUpdated);
    }
  }

  public TableDependency getInvalidateByIDDependency(final IDColumn idCol)  {
    return new TableDependency() {
      public void onUpdate(Select idsSelected)
        throws PersistenceManagerException
      {
        // Increments UpdateCount on rows of this table whose idCol value is among the IDs returned
        // by idsSelected.
        execute(incrUpdateCountWhere(in(idCol, idsSelected)));
      }
    };
  }

  //--------------------------------------------------------------------------
  //Permission Checking

  public void checkFolderPerm(Select candidateIDs)
    throws PersistenceManagerException {
    // Only folder object tables get the per-folder check. Any other table returns without checking
    // anything.
    if (this instanceof FolderObjectTable) {
      //if this is a folderobjecttable then we need
      //to check write access to specific IDs in
      //addition to the normal check performed in the
      //ClassMap

      FolderObjectTable folderTable = (FolderObjectTable) this;
      IDColumn pathID = folderTable.cPathID();

      IDValueProcessor valueProcessor = new IDValueProcessor(pathID);
      // Fetches the PathID of every candidate row in one query.
      execute(select(sList(pathID),
                   where(in(ID, candidateIDs))),
              valueProcessor);

      Iterator iter = valueProcessor.getRetrievedValues().iterator();

      while (iter.hasNext()) {
        // checkPermission throws on the first folder without write access, so later folders are
        // not checked.
        AccessController.checkPermission(
          new FolderPermission((FolderID)iter.next(), "write"));
      }
    }
  }
}
