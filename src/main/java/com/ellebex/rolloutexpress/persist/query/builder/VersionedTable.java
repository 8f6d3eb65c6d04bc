package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.VersionedObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.systemmodel.userdb.PersistentUserDataTable;

/**
 * Defines a table that is version aware.
 */
public abstract class VersionedTable extends Table {

  //--------------------------------------------------------------------------
  //Member Data

  public final transient IDColumn RootID;
  public final transient IDColumn UserID;
  public final transient IntColumn Version;
  public final transient DateColumn TimeStamp;

  /**
   * Appended to the alias for inner subquery instances, so they never share the outer alias. Alias
   * "v" becomes "v_inner", and no alias becomes "_inner".
   */
  private static final String INNER_TBL_SUFFIX = "_inner";


  //--------------------------------------------------------------------------
  //Initialization

  private VersionedTable() {
    // hide this constructor since it doesn't make sense to use it.
    this(null);
  }


  public VersionedTable(String inAlias) {
    super(inAlias);

    // Added after Table's common columns. allColumns() therefore lists ID, UpdateCount,
    // Visibility, RootID, UserID, Version, TimeStamp.
    RootID = new IDColumn(this, "RootID");
    UserID = new IDColumn(this, "UserID");
    Version = new IntColumn(this, "Version");
    TimeStamp = new DateColumn(this, "TimeStamp");

    // init the columns for this table.
    addColumn(RootID);
    addColumn(UserID);
    addColumn(Version);
    addColumn(TimeStamp);
  }


  //--------------------------------------------------------------------------
  //Column Accessors

  public IDColumn cRootID() {
    return RootID;
  }


  public IDColumn cUserID() {
    return UserID;
  }


  public IntColumn cVersion() {
    return Version;
  }


  public DateColumn cTimeStamp() {
    return TimeStamp;
  }


  //--------------------------------------------------------------------------
  //Version Query Methods

  /**
   * Generates a conditional expression to select the latest/most recent
   * version of this table.
   */
  public ConditionalExpression isLatest() {
    // select the rootids and version numbers of the latest versions of
    // each element in this table.
    return in(cList(Version, RootID),
       ((VersionedTable)instance(getAlias() + INNER_TBL_SUFFIX)).selectMostRecent());
  }


  /**
   * Selects the most recent version of the object.
   */
  public Select selectLatest(VersionedObjectID inRootID) {
    // Matches the row with this RootID whose Version equals the highest Version stored for that
    // RootID.
    return select(allColumns(), tList(this),
      where(and(equals(RootID, inRootID),
                equals(Version, select(sList(max(Version)), tList(this),
                       where(equals(RootID, inRootID)))))));
  }


  /**
   * Returns a Select of the highest version per RootID that can be used to
   * get the most recent version of this table or an inner version.
   */
  public Select selectMostRecent() {
    // Yields one row per RootID with columns (max Version, RootID). This order must match
    // cList(Version, RootID) in isLatest().
    return select(sList(max(Version), RootID), tList(this), null,
      gList(RootID));
  }


  /**
   * Generates a conditional expression to select records that are versions
   * of records in <CODE>innerTable</CODE> and match <CODE>uniqueExp</CODE>.
   * The uniqueExp should match at most a single record in the inner table,
   * since the root ID it selects is compared with an equality.
   */
  public ConditionalExpression isVersionOf(VersionedTable innerTable,
                                           ConditionalExpression uniqueExp) {
    return equals(RootID, innerTable.selectRootIDWhere(uniqueExp));
  }


  public ConditionalExpression isVersionOf(VersionedObjectID inObjectID) {
    // A separate instance with the suffixed alias, so the subquery's columns do not clash with the
    // outer table's.
    VersionedTable innerTable = (VersionedTable)instance(getAlias() + INNER_TBL_SUFFIX);
    return isVersionOf(innerTable, equals(innerTable.ID, inObjectID));
  }


  public ConditionalExpression isVersionOfAny(Select ids) {
    VersionedTable innerTable = (VersionedTable)instance(getAlias() + INNER_TBL_SUFFIX);
    // Matches every version that shares a root with any of the given IDs.
    return in(RootID, innerTable.selectRootIDsOf(ids));
  }


  public Select selectRootIDWhere(ConditionalExpression uniqueExp) {
    return select(sList(RootID), where(uniqueExp));
  }


  private Select selectRootIDsOf(Select ids) {
    return selectRootIDWhere(in(ID, ids));
  }


  public int lockRoots(Select ids)
  throws PersistenceManagerException {
    // Locks the root rows, meaning the rows whose ID is the RootID of any given ID, and returns
    // the result of lock().
    return lock(select(sList(ID), where(in(ID, selectRootIDsOf(ids)))));
  }


  public ConditionalExpression matchesVersion(String version) {
    // A null version means the latest version. A string VersionNumber rejects yields none(), so no
    // rows match and no exception is raised.
    if (version == null) {
      return isLatest();
    } else {
      VersionNumber vn;
      try {
        vn = new VersionNumber(version);
      } catch (PersistenceManagerException e) {
        return none();
      }

      // Only the single version number of the parsed value is compared.
      return equals(Version, vn.getSingleVersionNumber());
    }
  }


  //-----------------------------------------------------------------------//
  //Standard Order By Lists

  /**
   * Sort ascending by version.
   */
  public OrderByList orderByVersionAsc(QueryContext ctx) {
    return oList(orderByAsc(Version));
  }


  /**
   * Sort descending by version.
   */
  public OrderByList orderByVersionDesc(QueryContext ctx) {
    return oList(orderByDesc(Version));
  }


  /**
   * Sort ascending by timestamp.
   */
  public OrderByList orderByTimeStampAsc(QueryContext ctx) {
    return oList(orderByAsc(TimeStamp));
  }


  /**
   * Sort descending by timestamp.
   */
  public OrderByList orderByTimeStampDesc(QueryContext ctx) {
    return oList(orderByDesc(TimeStamp));
  }


  /**
   * Sort ascending by username.
   */
  public OrderByList orderByUsernameAsc(QueryContext ctx) {
    // This call changes ctx, adding the user table and a join condition. Rows with equal usernames
    // are then ordered newest version first.
    PersistentUserDataTable uT = joinUserTable(ctx);
    OrderByList result = dictOrderAsc(uT.Username);

    // we now need to order by version, so sort down the NEWEST at the
    // top.
    result.add(orderByVersionDesc(ctx));

    return result;
  }


  private PersistentUserDataTable joinUserTable(QueryContext ctx) {
    // The fixed alias "uT" is the name the joined user table carries in the query.
    PersistentUserDataTable uT = new PersistentUserDataTable("uT");
    // add the user table to the QueryContext and join it on UserID
    ctx.addTable(uT);

    ctx.addAndWhereCondition(equals(uT.ID, UserID));

    return uT;
  }


  /**
   * Sort descending by username.
   */
  public OrderByList orderByUsernameDesc(QueryContext ctx) {
    PersistentUserDataTable uT = joinUserTable(ctx);
    OrderByList result = dictOrderDesc(uT.Username);

    // we now need to order by version, so sort down the NEWEST at the
    // top.
    result.add(orderByVersionDesc(ctx));

    return result;

  }
}
