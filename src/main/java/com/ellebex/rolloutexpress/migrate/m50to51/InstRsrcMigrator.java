package com.ellebex.rolloutexpress.migrate.m50to51;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.executor.target.TargetImplTable;
import com.ellebex.rolloutexpress.migrate.Migratable;
import com.ellebex.rolloutexpress.migrate.TableMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostImplTable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.installdb.PersistentInstalledComponentTable;
import com.ellebex.rolloutexpress.systemmodel.installdb.PersistentInstalledResourceTable;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Rewrites every installed resource's InstallPath into forward-slash form. It uses the file
 * separator of the physical host the resource's target points to.
 */
public class InstRsrcMigrator
    extends TableMigrator {

    /*========================================================================
     * Constants
     *======================================================================*/

    /** The table we're going operate on */
    private static final PersistentInstalledResourceTable INST_RSRC_T =
        new PersistentInstalledResourceTable("irT");

    /** Joined with to get to the targets and hosts */
    private static final PersistentInstalledComponentTable INST_COMP_T =
        new PersistentInstalledComponentTable("icT");

    /** Joined with to get to the hosts */
    private static final TargetImplTable TARGET_T =
        new TargetImplTable("tT");

    /** The table representing the host we'll be working with */
    private static final HostImplTable HOST_T =
        new HostImplTable("hT");

    /*========================================================================
     * Protected overrides
     *======================================================================*/

    /**
     * Returns the table this migrator operates on.
     */
    protected Table getTable () {
        return INST_RSRC_T;
    }

    /**
     * @return the table list for the query
     */
    protected TableList getTableList () {
        // Four-table join. The conditions in getWhereClause link the tables, so a resource without
        // a component, target or physical host yields no row and is left unchanged.
        TableList result = tList(getTable(), INST_COMP_T, TARGET_T);
        result.add(HOST_T);
        return result;
    }

    /**
     * @return the columns to retrieve from the table.
     */
    protected SelectList getSelectList () {
        return sList(INST_RSRC_T.ID,
                     INST_RSRC_T.InstallPath,
                     HOST_T.ID);
    }

    /**
     * @return the column to order the entities by
     */
    protected ColumnNode getOrderColumn () {
        return INST_RSRC_T.ID;
    }

    /**
     * @return the where clause to identify the entities to be migrated
     */
    protected WhereClause getWhereClause () {
        return where (and (equals(INST_RSRC_T.InstalledComponentID,
                                  INST_COMP_T.ID),
                           and (equals(INST_COMP_T.TargetID,
                                       TARGET_T.ID),
                                equals(TARGET_T.PhysicalHostID,
                                       HOST_T.ID))));
    }

    /**
     * Perform processing on the next row.  Normally this would result
     * in a migration of the row contents.
     *
     * @param rs the result set to retrieve from.  The rs will be positioned
     * on the current row.
     *
     * @return a Migrateable whose migrate method performs the update
     *
     * @exception PersistenceManagerException on failure
     * @exception SQLException on DB error
     */
    protected Migratable processRow (ResultSet rs)
        throws PersistenceManagerException, SQLException {

        final ObjectID instRsrcID =
            INST_RSRC_T.ID.retrieveValue(rs);
        final String installPath =
            INST_RSRC_T.InstallPath.retrieveValue(rs);
        final HostID hostID =
            (HostID) HOST_T.ID.retrieveValue(rs);

        return new Migratable () {
            public void migrate ()
                throws PersistenceManagerException, IOException {
                InstRsrcMigrator.this.migrate(instRsrcID, installPath, hostID);
            }

            public String toString() {
                return "ID:" + instRsrcID;
            }
        };
    }

    /**
     * Performs the migration for a specific row- which is just going to set
     * the Install Path to a forward slash separated path.
     */
    private void migrate(ObjectID instRsrcID, String installPath,
			  HostID hostID)
        throws PersistenceManagerException, IOException {

        // RPCException is wrapped because Migratable.migrate may only throw
        // PersistenceManagerException and IOException.
        try {
            // transform the installpath.
            installPath = transformPath(installPath, hostID);
        } catch (RPCException e) {
            throw new PersistenceManagerException(e);
        }

        // The update goes through the DEFAULT table, not the "irT" alias used by the joined
        // select.
        PersistentInstalledResourceTable irT =
            PersistentInstalledResourceTable.DEFAULT;

        execute(update(irT,
                       uList(
                            set(irT.InstallPath, installPath)),
                       where(
                            equals(irT.ID, instRsrcID))));

    }

    /**
     * Given a path of unknowable separation (no pun intended), return
     * one that is delimited by forward slashes.
     *
     * @param installPath the install path for processing
     * @param hostID the hostID of the host this is installed on - used to
     * determine what the local file separator is
     *
     */
    private String transformPath(String installPath, HostID hostID)
        throws PersistenceManagerException, RPCException {

        // get the os for this host.
        MachineInfo mi = getMachineInfo(hostID);
        // Only the first character of the host's separator string is used.
        char fileSeparator = mi.getRAFileSeparator().charAt(0);
        boolean isWindows = mi.getRAPlatform().isWin32();

        StringBuffer result = new StringBuffer();
        boolean lastWasSeparator = false;

        int len = installPath.length();
        // A run of separators (the host's own or '/') collapses to one '/'. The one exception is
        // on Windows: when the result so far is exactly "/", a second one is kept, so a leading
        // UNC "\\srv" becomes "//srv". For example, on Windows "C:\a\\b\" becomes "C:/a/b/" here,
        // and then "C:/a/b".
        for (int i = 0; i < len; i++) {
            char ch = installPath.charAt(i);
            if ((ch == fileSeparator) || (ch == '/')) {
                if (!lastWasSeparator ||
                    (isWindows && (result.length() == 1))) {
                    // NOTE!!! The double check of lastWasSeparator and isWindows
                    // is because on Windows, a slash slash at the beginning of
                    // the path is UNC, so we want to preserve slash slash in
                    // that case.
                    result.append('/');
                    lastWasSeparator = true;
                }
            } else {
                result.append(ch);
                lastWasSeparator = false;
            }
        }

        // check for a separator AT the end of the string -- which is bad.
        if (lastWasSeparator) {

            int size = result.length();
            if (size > 1) {
                if (isWindows && (size == 2)) {
                    // The root of a Windows filesystem that we're dealing
                    // with should be removed as well.  It's only removed
                    // if we're dealing with something like c:/.
                    if (result.charAt(0) != '/') {
                        // a drive letter.
                        result.setLength(size-1);
                    }
                } else {
                    // There's the root of a unix filesystem which should
                    // never have the slash removed.
                    result.setLength(size-1);
                }
            }
        }

        return result.toString();
    }

    /**
     * Built lazily on first use from the local system properties and then reused for every host
     * that lacks its own info.
     */
    private MachineInfo mDefaultMachineInfo;

    /**
     * This is like checking the OS properties for local user.
     */
    private MachineInfo getDefaultMachineInfo() {
        if (mDefaultMachineInfo == null) {
            mDefaultMachineInfo = MachineInfo.createFromSystemProps(
                                    Application.getApp());
        }
        return mDefaultMachineInfo;
    }

    /**
     * Per-host cache, so each host is queried at most once per migrator instance. Fallback results
     * are cached too, so the warning is logged once per host.
     */
    private HashMap mMachineInfoMap = new HashMap();

    private MachineInfo getMachineInfo(HostID hostID)
        throws PersistenceManagerException, RPCException {

        MachineInfo result = (MachineInfo) mMachineInfoMap.get(hostID);
        if (result == null) {
            // perform the lookup

            SummaryHost host =
                hostID.getByIDQuery().selectSummaryView();

            result = host.getMachineInfo();
            // Info with no OS name is treated the same as missing info.
            if ((result == null) || (result.getOSName() == null)) {
                // this is a bit of a cheat.  We're just going to assume
                // that the host is of the same type as the machine running
                // the migrate code.  We're just going to log that said.
                result = getDefaultMachineInfo();
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn(
                        "Unable to determine machine info for host '" +
                        host.getName() + "' while migrating installed" +
                        " resources.  The machine type of the master" +
                        " server will be assumed (" + result.getOSName() +
                        ").",
                        this);
                }
            }
            mMachineInfoMap.put(hostID, result);
        }
        return result;
    }
}
