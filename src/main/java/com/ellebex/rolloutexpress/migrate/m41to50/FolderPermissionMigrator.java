/*
 * Moves the user DB's folder write permissions and plan execution permissions into access control
 * entries on each folder. The constructor reads, and then deletes, the grants of those
 * permissions, keeping them only in the group and name maps held in the fields. getTable,
 * getSelectList and getOrderColumn describe a read of folder IDs ordered by ID. processRow turns
 * each ID into a Migratable that loads the folder, adds write and execute entries, gives the
 * registered group auto-run on "/system/autogen/", and saves it. The constructor must finish
 * before any row is migrated, because every folder reads the same maps.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.migrate.Migratable;
import com.ellebex.rolloutexpress.migrate.TableMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.ResultSetProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.ScalarList;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderImplTable;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderAccessData;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermissionItem;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupIDSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionID;
import com.ellebex.rolloutexpress.systemmodel.userdb.PersistentGrantedPermissionTable;
import com.ellebex.rolloutexpress.systemmodel.userdb.PersistentPermissionDataTable;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBSubsystem;
import com.ellebex.util.logger.Logger;

import lombok.SneakyThrows;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Migrates the write and execute permissions of the user DB into
 * access control entries on every folder.
 */
public class FolderPermissionMigrator extends TableMigrator
{
  private static final FolderImplTable mTable = FolderImplTable.DEFAULT;
  /**
   * Every non-admin group that held either of the two fixed permission IDs read in
   * getGroupsWithWritePerm. Each of these groups gets write on every folder.
   */
  GroupID[] mGroupsWithWritePerm;
  /**
   * Maps each plan execution permission ID to that permission's name. grantExecPermission reads
   * the name to choose between a host set and all hosts.
   */
  HashMap mHostsetExecPerm;
  /**
   * Maps each plan execution permission ID to the GroupIDSet of its non-admin grantees.
   * Permissions granted to no such group have no key.
   */
  HashMap mGroupsExecPerm;
  UserDBSubsystem mUserDB;
  /**
   * Stays null until the first getAutogenFolderID call, then holds the cached ID.
   */
  private FolderID mAutogenFolderID;

  public FolderPermissionMigrator(UserDBSubsystem userDb) throws IOException
  {
    mUserDB = userDb;

    // Write grants are read and deleted first. The map must exist before getGroupsWithExecPerm,
    // because that method fills it. Any failure, of whatever type, aborts construction.
    try
    {
      mGroupsWithWritePerm = getGroupsWithWritePerm();
      mHostsetExecPerm = new HashMap();
      mGroupsExecPerm = getGroupsWithExecPerm();
    }
    catch (Exception e)
    {
      // Only the message text of the failure is carried into the IOException.
      throw new IOException("Unexpected Error: " + e.getMessage());
    }

  }

  protected Table getTable()
  {
    return mTable;
  }

  protected SelectList getSelectList()
  {
    // Only the ID is selected. migrate(ObjectID) loads the rest of the folder itself.
    return sList(mTable.ID);
  }

  protected ColumnNode getOrderColumn()
  {
    return mTable.ID;
  }

  protected Migratable processRow(ResultSet rs)
    throws PersistenceManagerException, SQLException
  {
    // The ID is read now, while the row is current. It is final so that the anonymous Migratable
    // can capture it.
    final ObjectID ID = mTable.ID.retrieveValue(rs);

    return new Migratable()
    {
      public void migrate()
        throws PersistenceManagerException
      {
        try
        {
          FolderPermissionMigrator.this.migrate(ID);
        }
        catch (RPCException e)
        {
          // Migratable.migrate declares only PersistenceManagerException, so RPC failures are
          // wrapped in one.
          throw new PersistenceManagerException(e);
        }
      }
    };
  }


  private void migrate(ObjectID id)
    throws PersistenceManagerException, RPCException
  {
    // Relies on every ID read from the folder table's ID column being a FolderID.
    FolderID fID = (FolderID)id;

    Folder folder = null;

    /*
     *  Load the folder whose permissions are migrated
     */
    folder = fID.getByIDQuery().select();

    if(Logger.isDebugEnabled(this))
    {
      Logger.debug("Migrating permissions for folder : " +
                   folder.getFullPathString(), this);
    }
    /*
     * Loop through the list of group ids which had write permission
     * previous to upgrade and set the group to have write permission
     * on the folder.
     *
     */
    grantWritePermission(folder);

    /*
     * Migrate execute permission to the folder.
     *
     */
    grantExecPermission(folder);

    // Runs after the general grants. An existing registered-group entry is reused, so it keeps the
    // write or execute flags set just above and only gains auto-run.
    if (id.equals(getAutogenFolderID()))
    {
      FolderAccessData accessData = folder.getFolderAccessData();
      GroupManager groupManager =
        mUserDB.getLocalUserDBAdmin().getGroupManager();

      FolderPermissionItem permItem = accessData.getACL(
        groupManager.getRegisteredGroupID());
      if (permItem == null)
      {
        permItem = new FolderPermissionItem(groupManager.getRegisteredGroupID());
      }

      permItem.setAutoRun(true);
      accessData.addACL(permItem);
      folder.setFolderAccessData(accessData);

    }
    if(Logger.isDebugEnabled(this))
    {
      Logger.debug("Saving Folder: " + folder.getFullPathString(), this);
    }

    /*
     * Save the folder after the changes were made
     *
     */
    folder.save();
  }

  /*
   * get the autogen folder object id
   */
  private FolderID getAutogenFolderID()
    throws RPCException, PersistenceManagerException
  {
    // The first call queries by path. Later calls, one per folder, reuse the cached ID.
    if(mAutogenFolderID == null)
    {
      String autogenFolderPath = "/system/autogen/";
      mAutogenFolderID =
        SingleFolderQuery.byPath(autogenFolderPath).
        selectSummaryView().getID() ;
    }

    return mAutogenFolderID ;
  }

  /*
   * Grant write permission to the groups
   */
  private void grantWritePermission(Folder folder)
  {
    // When no non-admin group held either write permission, the folder's access data is left
    // untouched.
    if(mGroupsWithWritePerm == null || mGroupsWithWritePerm.length == 0)
    {
      return;
    }

    FolderAccessData accessData = folder.getFolderAccessData();

    for (int i = 0 ; i < mGroupsWithWritePerm.length ; i++)
    {
      // An existing entry for the group is reused, so its other flags stay as they were and only
      // write is turned on.
      FolderPermissionItem permItem = accessData.getACL(mGroupsWithWritePerm[i]);
      if (permItem == null)
      {
        permItem = new FolderPermissionItem(mGroupsWithWritePerm[i]);
      }
      permItem.setWrite(true);
      accessData.addACL(permItem);
      folder.setFolderAccessData(accessData);

      if(Logger.isDebugEnabled(this))
      {
        Logger.debug("Granted write permission to group id : " +
                     mGroupsWithWritePerm[i] + " folder : " +
                     folder.getFullPathString(), this);
      }
    }
  }

  /*
   * set execute permission to the folder
   */
  private void grantExecPermission(Folder folder)
  {
    /*
     * grant execute permissions to the hostsets mentioned in the
     * permissions if any.
     */
    PermissionID[] permIds =
      (PermissionID[])mGroupsExecPerm.keySet().toArray(new PermissionID[0]);

    // The key set is empty when no plan execution permission was found or none was granted to a
    // non-admin group.
    if(permIds == null || permIds.length == 0)
    {
      return ;
    }

    for (int pIndex = 0 ; pIndex < permIds.length ; pIndex++)
    {
      // For each permission, every group it was granted to gets auto-run plus the execute scope
      // named by that permission.
      GroupIDSet grantedGroups = (GroupIDSet)mGroupsExecPerm.get(permIds[pIndex]);
      GroupID[] groups = null;
      if (grantedGroups != null)
      {
        groups = grantedGroups.toIDArray();
        FolderAccessData accessData = folder.getFolderAccessData();
        for (int gIndex = 0 ; gIndex < groups.length ; gIndex++)
        {
          FolderPermissionItem permItem = accessData.getACL(groups[gIndex]);

          /*
           * Grant run all hosts or the hostset as mentioned in the
           * execute permission depending upon the selection.
           */
          if (permItem == null)
          {
            permItem = new FolderPermissionItem(groups[gIndex]);
            permItem.setAutoRun(true);
          }
          else
          {
            permItem.setAutoRun(true);
          }

          // Every key of mGroupsExecPerm came from pidArray, and each of those IDs was also put
          // into mHostsetExecPerm, so this lookup finds a name. A name matching neither branch
          // below leaves the entry with auto-run only.
          String hostset = mHostsetExecPerm.get(permIds[pIndex]).toString();
          HostSetID hostsetID = null;

          if(hostset.startsWith("hostset:"))
          {
            // The first colon is the one closing the "hostset:" prefix. For "hostset:abc" the
            // index is 7 and the host set ID becomes "abc". Any further colons stay in the ID.
            int index = hostset.indexOf(':');
            String hostSetString = hostset.substring(index + 1);
            hostsetID = new HostSetID(hostSetString);
            permItem.setExecute(hostsetID);
          }
          /*
           * Set ALL hosts if the hostset we just found mentions ALL
           * hosts.
           */
          else if(hostset.equals("allhosts"))
          {
            permItem.setExecuteAllHosts(true);
          }
          accessData.addACL(permItem);
          folder.setFolderAccessData(accessData);
        }
      }
    }
  }

  /*
   * This method queries the permissions table of USER DB and returns
   * a map(key = permission id, value = set of groups) of groups having
   * the execute permission.
   *
   * In case we find Execute permissions in USER DB permissions table,
   * we delete them from the USER DB permission tables.
   */
  private HashMap getGroupsWithExecPerm()
    throws PersistenceManagerException, UserDBException, RPCException
  {
    ArrayList pids = new ArrayList();

    Permission[] perms = null;
    // Selects permissions by the plan execution permission class name. Each one's ID goes into
    // pids, and its name goes into mHostsetExecPerm for grantExecPermission.
    perms =
    mUserDB.getLocalUserDBAdmin().
    getPermissionManager().getPermissionsByCriteria
      (null,
       "com.ellebex.rolloutexpress.executor.PlanExecutionPermission", null);
    if(perms != null )
    {
      for (int i = 0 ; i < perms.length ; i++)
      {
        pids.add(perms[i].getPermissionID());
        mHostsetExecPerm.put(perms[i].getPermissionID(),perms[i].getName());
      }
    }

    PermissionID[] pidArray = (PermissionID[])pids.toArray(new PermissionID[0]);
    // The grantees are read before the deletes below, because getGrantedGroups queries the same
    // granted-permission table.
    HashMap result = getGrantedGroups(pidArray);

    PersistentGrantedPermissionTable table =
    PersistentGrantedPermissionTable.DEFAULT;

    PersistentPermissionDataTable pTable = PersistentPermissionDataTable.DEFAULT;

    // The deletes run only when at least one permission was found. Grant rows are removed first,
    // then the permission data rows, both matched by the same ID list.
    if(  pidArray.length > 0  )
    {
      ScalarList rList = rList(pidArray);
      execute(table.delete(
        PersistentGrantedPermissionTable.
        where(in(table.Permission, rList))));

      execute(pTable.delete(PersistentPermissionDataTable.
                            where(in(pTable.ID, rList))));
    }
    return result;
  }

  /*
   * This method queries USER DB permissions and returns list of
   * all groupIDS which has the permission to write to folder.
   *
   * The folder read and write permissions are then deleted from the
   * USER DB permission tables.
   */
  private GroupID[] getGroupsWithWritePerm() throws PersistenceManagerException
  {

    // Two fixed permission IDs whose grantees are turned into folder write entries.
    PermissionID[] pIDs = new PermissionID[2];
    pIDs[0] = new PermissionID("010010001024-0000000000000-00010-0000000003");
    pIDs[1] = new PermissionID("010010001024-0000000000000-00012-0000000003");

    HashMap result = getGrantedGroups(pIDs);

    // The per-permission group sets are merged into one set, so a group holding both permissions
    // is handled once.
    GroupIDSet[] groupSet = (GroupIDSet[])result.values().toArray(new
      GroupIDSet[0]);

    GroupIDSet groupIDs = new GroupIDSet();

    for( int i = 0 ; i < groupSet.length ; i++)
    {
      groupIDs.addAll(groupSet[i]);
    }

    PersistentGrantedPermissionTable table =
    PersistentGrantedPermissionTable.DEFAULT;

    PersistentPermissionDataTable pTable = PersistentPermissionDataTable.DEFAULT;

    // The deleted list holds the two IDs read above plus two more fixed IDs. The grants of those
    // two extra IDs are dropped without being migrated.
    PermissionID[] rwPIDs = new PermissionID[4];
    rwPIDs[0] = pIDs[0]; rwPIDs[1] = pIDs[1];
    rwPIDs[2] = new PermissionID("010010001024-0000000000000-00009-0000000003");
    rwPIDs[3] = new PermissionID("010010001024-0000000000000-00011-0000000003");

    ScalarList rList = rList(rwPIDs);
    execute(table.delete(PersistentGrantedPermissionTable.
                         where(
                           in(table.Permission, rList))));

    execute(pTable.delete(PersistentPermissionDataTable.
                          where(in(pTable.ID, rList))));

    return groupIDs.toIDArray();
  }

  /*
   * This method actually queries the permissions granted table of USER DB
   * and returns a map(key = permission id, value = group id set) of
   * permissions which are granted, leaving out the admin group.
   */
  @SneakyThrows
  private HashMap getGrantedGroups(PermissionID[] permIDs)
    throws PersistenceManagerException
  {
    // @SneakyThrows lets checked exceptions from the user DB lookups leave this method without
    // being declared. The map's keys are permission IDs, and each value is the GroupIDSet of
    // non-admin groups granted that permission.
    final HashMap returnValue = new HashMap();

    // Grants to this group are skipped below. The admin group is fetched even when permIDs turns
    // out to be empty.
    final GroupID admin =
    mUserDB.getLocalUserDBAdmin().
    getGroupManager().getAdminGroupID();

    final PersistentGrantedPermissionTable table =
    PersistentGrantedPermissionTable.DEFAULT;

    // With no IDs, no query is built and an empty map is returned.
    if (permIDs == null || permIDs.length == 0)
    {
      return returnValue;
    }

    // Reads every (group, permission) grant row whose permission is in permIDs. The processor
    // groups these rows by permission.
    execute(
      select(
        sList(table.Group, table.Permission),
        tList(table),
        where(
          in(table.Permission, rList(permIDs)))),
      new ResultSetProcessor()
      {

        public void processResultSet(ResultSet inResultSet)
        throws PersistenceManagerException, SQLException
        {
          while (inResultSet.next())
          {
            PermissionID permID =
              (PermissionID)table.Permission.retrieveValue(inResultSet);
            GroupID groupID =
              (GroupID)table.Group.retrieveValue(inResultSet);
            GroupIDSet gIDSet = null;
            // Admin rows are dropped. For example, a permission granted only to the admin group
            // gets no key in the map at all.
            if (groupID.equals(admin) == false)
            {
              if ((gIDSet = (GroupIDSet)returnValue.get(permID)) == null)
              {
                gIDSet = new GroupIDSet();
                returnValue.put(permID, gIDSet);
              }
              gIDSet.add(groupID);
            }
          }
        }
      });

    return returnValue;

  }
}
