package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrExp;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.ScalarExp;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.SetList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.util.regex.GlobPattern;

import java.util.Date;

/**
 * Query and update helpers over the host table columns inherited from HostImplTable.
 */
class HostSQLOps extends HostImplTable {

    /**
     * Construct a new HostSQLOps with the provided alias and delegate
     * to the super version. 
     *
     * @param alias the unique alias for this table instance to 
     * differentiate it from other table instances. 
     */
    public HostSQLOps(String alias) {
        super(alias);
    }

    /**
     * Contruct a new HostSQLOps calling this() with a null alias. 
     */
    private HostSQLOps() {
        // A null alias is used only for the shared DEFAULT instance.
        this(null);
    }

    /**  
     * Default instance of the HostSQLOps table. If the same instance
     * of the table is used in a select then only one instance of the 
     * table is added to the select.  Use a creating method if a unique
     * usage of this table is intended.
     *
     * @see #instance()
     * @see #instance(String)
     */
    public static final HostSQLOps DEFAULT = new HostSQLOps();

    /**
     * Get the default HostSQLOps table instance.
     *
     * @return the instance of a table with a null alias.
     *
     * @see #instance(String)
     */
    public Table instance() {
        // Every caller gets the same shared instance. A query that needs the host table twice,
        // such as getByParentHostName, must use instance(String) with a distinct alias instead.
        return DEFAULT;
    }

    /**
     * Create a new HostSQLOps table instance.  Create a new instance to
     * for use in a query when other object of the same tables could be used.
     *
     * @param alias the unique alias for the table, with in a select 
     * each alias must be unique. 
     *
     * @return the instance of a table with provide alias.
     *
     * @see #instance()
     */
    public Table instance(String alias) {
        return new HostSQLOps(alias);
    }

    /**
     * Update update counts for hosts of a specific type
     * @param ID host type
     * @return number hosts updates
     * @throws PersistenceManagerException on an error
     */
    public int incrUpdateCountsByHostType(HostTypeID ID)
        throws PersistenceManagerException
    {
        // Increments the update count of every host of the given type in one UPDATE and returns
        // the number of rows changed.
        return execute(incrUpdateCountWhere(equals(HostTypeID, ID)));
    }

    
    /**
     * Update update count for just hosts in a host set.
     * @param hostSetID the host set whose hosts are updated
     * @param IDs host IDs that have changed 
     * @param refreshExisting should all exisitng hosts in this host set
     * also be updated
     * @return number hosts updates
     * @throws PersistenceManagerException on an error
     */
    public int incrUpdateCountsByHostSet(HostSetID hostSetID,
                                         HostID[] IDs,
                                         boolean refreshExisting)
        throws PersistenceManagerException {

        // Hosts listed in IDs always match. With refreshExisting, the set's current members are
        // ORed in, so a host in both lists still has its count raised only once by the single
        // UPDATE.
        ConditionalExpression cond = emptyIn(ID, rList(IDs));
        if (refreshExisting) {
            // Membership is read from the link table when the UPDATE runs, not when the condition
            // is built.
            Select select  = HostSetToHostLinkTable.DEFAULT.selectChildIDs(hostSetID);
            cond = or(cond, in(ID, select));
        }
        return execute(incrUpdateCountWhere(cond));
    }
    
    
    /**
     ****************************************************************
     * Get the predicate for comparing by a host's name.
     *
     * @param name string to test if equal to hostName.
     * @return a conditional expression that compares a host's name
     ***************************************************************
     */
    public ConditionalExpression isName(String name) {
        return equals(Name, name);
    }
    
    /**
     ***************************************************************
     * Return a predicate comparing against a host's installed component id
     *
     * @param inID a <code>InstalledComponentID</code> to test 
     *        if equal to the installed component ID of a host.        
     * @return a conditional expression that matches hosts whose
     * installed component id equals <code>inID</code>.        
     **************************************************************
     */
    ConditionalExpression byInstalledComponentID(InstalledComponentID inID) {
        return equals(InstalledComponentID, inID);
    }
    
    /**
     ***************************************************************
     * Get the predicate for comparing if a host is
     * of a particular type.
     *
     * @param typeID the <code>HostTypeID</code> to test this hosts
     *        type against.
     * @return a conditional expression that tests the host type.
     ***************************************************************
     */
    public ConditionalExpression isType(HostTypeID typeID) {
        return equals(HostTypeID, typeID);
    }

    /**
     ***************************************************************
     * Get the predicate for comparing if a host is
     * a direct child of another host.
     *
     * @param parent the <code>HostID</code> of the parent host.
     * @return a conditional expression that tests the parent host.
     ***************************************************************
     */
    public ConditionalExpression isChildOf(HostID parent) {
        return equals(ParentHostID, parent);
    }
    
    /**
     ***************************************************************
     * orderByNameAsc sort the result set by host name in 
     * ascending order.      
     *
     * @param ctx the <code>QueryContext</code> to get Table
     *        information from for the sort order manipulation.
     * @return an ascending dictionary sort by host name.
     ***************************************************************
     */
    public OrderByList orderByNameAsc(QueryContext ctx) {
        // ctx is unused by the name orders.
        return dictOrderAsc(Name);
    }

    /**
     ***************************************************************
     * orderByNameDesc sort the result set by host name in 
     * descending order.      
     *
     * @param ctx the <code>QueryContext</code> to get Table
     *        information from for the sort order manipulation.
     * @return a descending dictionary sort by host name.
     ***************************************************************
     */
    public OrderByList orderByNameDesc(QueryContext ctx) {
        return dictOrderDesc(Name);
    }

    /**
     * Get a scalar expression that returns the dominant app type
     * for a host.
     */
    private ScalarExp getDominantAppType() {
        // A correlated sub-select on this table's ID yields one dominant app type per host.
        Select appTypeSelect =
            AppInstanceSQLOps.DEFAULT.selectDominantAppTypeForHost(ID);
        // hosts without an app type get the value 1000
        return ifNull(scalar(appTypeSelect), v(1000));
    }

    /**
     * appTypeAsc sort the result set by application type in ascending
     * order with a secondary sort by the host name in ascending order.
     *
     * @param ctx the <code>QueryContext</code> to get Table
     *        information from for the sort order manipulation.
     * @return an ascending sort by application type.
     */
    public OrderByList orderByAppTypeAsc(QueryContext ctx) {
        // Sort keys are: dominant app type, then whether the host has no parent host, then name.
        // Hosts with no app type sort by the substitute value 1000.
        return oList(orderByAsc(getDominantAppType()),
                     // treat physical hosts separately
                     orderByAsc(isNull(ParentHostID))).
                add(orderByNameAsc(ctx));
    }

    /**
     * appTypeDesc sort the result set by application type in descending
     * order with a secondary sort by the host name in ascending order.
     *
     * @param ctx the <code>QueryContext</code> to get Table
     *        information from for the sort order manipulation.
     * @return a descending sort by application type.
     */
    public OrderByList orderByAppTypeDesc(QueryContext ctx) {
        // Only the app type and physical keys are reversed; the name tie-break stays ascending.
        return oList(orderByDesc(getDominantAppType()),
                     orderByDesc(isNull(ParentHostID))).
                add(orderByNameAsc(ctx));
    }

    
    /**
     * orderByHostTypeNameAsc sort the result set by host type name in 
     * ascending order.
     *
     * @param ctx the <code>QueryContext</code> to get Table
     *        information from for the sort order manipulation.
     * @return an ascending sort query suitable for to sort by HostType name.
     */
    public OrderByList orderByHostTypeNameAsc(QueryContext ctx) {
        // The alias "htT" is fixed, so only one host-type-name order fits in a query. The join is
        // made through the WHERE clause, so only hosts whose HostTypeID matches a host type row
        // are returned.
        HostTypeSQLOps htT = new HostTypeSQLOps("htT");
        ctx.addTable(htT);
        ctx.addAndWhereCondition(equals(htT.ID, HostTypeID));
        // The secondary sort is app type ascending, which itself ends with name ascending.
        return (dictOrderAsc(htT.Name).add(orderByAppTypeAsc(ctx)));
    }

    /**
     * orderByHostTypeNameDesc sort the result set by host type name in 
     * descending order.
     *
     * @param ctx the <code>QueryContext</code> to get Table
     *        information from for the sort order manipulation.
     * @return a descending sort query suitable for to sort by host type name.
     */
    public OrderByList orderByHostTypeNameDesc(QueryContext ctx) {
        HostTypeSQLOps htT = new HostTypeSQLOps("htT");
        ctx.addTable(htT);
        ctx.addAndWhereCondition(equals(htT.ID, HostTypeID));
        // Only the host type name is descending; the app type and name keys stay ascending.
        return (dictOrderDesc(htT.Name).add(orderByAppTypeAsc(ctx)));
    }
    
    /**
     * Get a Conditional Expression to determine the host types
     *
     * @param hostType the host type ID to filter by.
     *
     * @return a conditional expression that compares the host type of a 
     * host with the parameter
     */
    public ConditionalExpression equalsHostType(HostTypeID hostType) {
        return equals(HostTypeID, hostType);
    }        
    
    /**
     * Get a conditional expression that will return the hosts that
     * have one or more of the app types in the list
     *
     * @param appTypes the list of apptypes to return.
     * @return a conditional expression that can be used in a where
     * clause and contains or's of members.
     */
    public ConditionalExpression containsAppType(AppType[] appTypes) {
        // Array entries other than RA, LD and MS are ignored, and duplicates just set the same
        // flag again.
        AppTypeCriteria crit = new AppTypeCriteria();
        for(int i = 0; i < appTypes.length; i++) {
            if(AppType.RA.equals(appTypes[i]))
                crit.setIncludeRA(true);
            else if(AppType.LD.equals(appTypes[i]))
                crit.setIncludeLD(true);
            else if(AppType.MS.equals(appTypes[i]))
                crit.setIncludeMS(true);
        }
        return getByAppType(crit);
    }

    /**
     * Get a conditional returning host IDs that are a member of a host set.
     * @param hostSetID the host set to test against.
     * @return a conditional expression that can be used in a where
     * clause and resolves to host that are members of the set.
     */
    public ConditionalExpression isMemberOf(HostSetID hostSetID)
        throws PersistenceManagerException, RPCException {

        // A null host set matches no hosts.
        if (hostSetID == null) {
            return none();
        }
        HostSet hs;
        try {
            hs = hostSetID.getByIDQuery().select();
        } catch (NoResultsFoundException e) {
            return none();
        }
        return isMemberOf(hs.getHostSet());
    }

    
    /**
     * Get a conditional returning host IDs that are a member of a host set.
     * @param hs the host set object to test against
     * @return a conditional expression that can be used in a where
     * clause and resolves to host that are members of the set.
     */
    ConditionalExpression isMemberOf(HostSetImpl hs)
        throws PersistenceManagerException, RPCException {

        HostIDSet hostIDs = new HostIDSet();
        HostSearchIDSet searchIDs = new HostSearchIDSet();
        // Resolves the set into explicit host IDs and saved searches, which are filled into the
        // two collections passed in.
        hs.getAllMembers(hostIDs, searchIDs, null);

        // append in ID array for direct host matching
        boolean hasMember = false;
        // The result ORs the direct ID match with each saved search's condition. hasMember tracks
        // whether anything was added, so an empty set yields none() rather than an empty OR.
        OrExp matchingHosts = or();
        if (hostIDs.size() > 0) {
            matchingHosts.add(emptyIn(ID, rList(hostIDs.toIDArray())));
            hasMember = true;
        }

        // process each search individually
        if (searchIDs.size() > 0) {
            MultiHostSearchQuery hsq = searchIDs.getByIDsQuery();
            // The loaded searches are placed in the cache, as requested by setAddResultsToCache.
            hsq.setAddResultsToCache(true);
            HostSearch[] searches =  hsq.select();
            for (int i = 0; i < searches.length ; i++) {
                HostSearchCriteria criteria = searches[i].getCriteria();
                matchingHosts.add(criteria.getConditional(this));
                hasMember = true;
            }
        }
        return hasMember ? matchingHosts: none();
    }

    /**
     * Get a conditional returning host IDs that are a member of one set
     * and not another.
     * @param inSet get hosts in this set
     * @param notInSet exclude hosts in this set
     * @return a conditional expression that can be used in a where
     * clause and resolves to host that are in <code>inSet</code>
     * but not in <code>notInSet</code>.
     */
    public ConditionalExpression isExclusiveMemberOf(HostSetID inSet, HostSetID notInSet)
        throws PersistenceManagerException, RPCException {
        // isMemberOf returns none() for a null or unknown set. A null inSet therefore matches
        // nothing, and a null notInSet excludes nothing.
        return and(isMemberOf(inSet), not(isMemberOf(notInSet)));
    }

    /**
     * Get a conditional that will return the results of the 
     * criteria set in the <code>criteria</code> parameter
     *
     * @param criteria appTypeCriteria for the query
     *
     * @return a conditional expression that can be used to specify
     * search criteria
     */
    public ConditionalExpression getByAppType(AppTypeCriteria criteria) {
        // Criteria with no flags set match no hosts.
        if (criteria.isEmptyCriteria()) {
            return none();
        } else {
            OrExp result = or();
            AppInstanceSQLOps aT = AppInstanceSQLOps.DEFAULT;

            if(criteria.getIncludeMS()) {
                result.add(aT.hasAppType(AppType.MS, this));
            }
            if(criteria.getIncludeLD()) {
                result.add(aT.hasAppType(AppType.LD, this));
            }
            if(criteria.getIncludeRA()) {
                result.add(aT.hasAppType(AppType.RA, this));
            }
            // The "none" option matches hosts that have no app instance at all. It is ORed with
            // any app types chosen.
            if (criteria.getIncludeNone()) {
                result.add(not(aT.hasApp(this)));
            }

            return result;
        }
    }

    
    /**
     * Get a conditional that will return the results of the 
     * criteria set in the <code>criteria</code> parameter
     *
     * @param criteria physical criteria for the query
     *
     * @return a conditional expression that can be used to specify
     * search criteria
     */
    public ConditionalExpression getByPhysical(PhysicalCriteria criteria) {

        // No flags set means no hosts match. With both flags set, the OR matches every host.
        if (criteria.isEmptyCriteria()) {
            return none();
        }

        OrExp result = or();
        if (criteria.getIncludePhysical()) {
            // A physical host is one with no parent host; a virtual host has a parent.
            result.add(isNull(ParentHostID));
        }

        if (criteria.getIncludeVirtual()) {
            result.add(not(isNull(ParentHostID)));
        }
        return result;
    }

    /**
     * Get a conditional matching hosts whose name matches a pattern.
     *
     * @param namePattern host name pattern for the query
     *
     * @return a conditional expression that can be used to specify
     * search criteria
     */
    public ConditionalExpression getByName(GlobPattern namePattern) {
        // Name matching uses likeLower, as do the description and OS pattern matches below.
        return likeLower(Name, namePattern);
    }

    /**
     * Get a conditional matching hosts whose description matches a pattern.
     *
     * @param descPattern description pattern for the query
     *
     * @return a conditional expression that can be used to specify
     * search criteria
     */
    public ConditionalExpression getByDescription(GlobPattern descPattern) {
        return likeLower(Description, descPattern);
    }

    /**
     * Get a conditional matching hosts whose OS name matches a pattern.
     *
     * @param osNamePattern OS name pattern for the query
     *
     * @return a conditional expression that can be used to specify
     * search criteria
     */
    public ConditionalExpression getByOSName(GlobPattern osNamePattern) {
        return likeLower(OSName, osNamePattern);
    }

    /**
     * Get a conditional matching hosts whose OS version matches a pattern.
     *
     * @param osVersionPattern OS version pattern for the query
     *
     * @return a conditional expression that can be used to specify
     * search criteria
     */
    public ConditionalExpression getByOSVersion(GlobPattern osVersionPattern) {
        return likeLower(OSVersion, osVersionPattern);
    }

    /**
     * Get a conditional matching hosts whose OS architecture matches a
     * pattern.
     *
     * @param osArchPattern OS architecture pattern for the query
     *
     * @return a conditional expression that can be used to specify
     * search criteria
     */
    public ConditionalExpression getByOSArch(GlobPattern osArchPattern) {
        return likeLower(OSArch, osArchPattern);
    }

    /**
     * Get a conditional matching hosts with an app whose IP address
     * matches a pattern.
     *
     * @param ipPattern IP address pattern for the query
     *
     * @return a conditional expression that can be used to specify
     * search criteria
     */
    public ConditionalExpression getByIPAddress(GlobPattern ipPattern) {
        return AppInstanceSQLOps.DEFAULT.hasAppWithIP(ipPattern, this);
    }

    /**
     * Get a conditional matching hosts whose host type name matches a
     * pattern.
     *
     * @param namePattern host type name pattern for the query
     *
     * @return a conditional expression that can be used to specify
     * search criteria
     */
    public ConditionalExpression getByHostTypeName(GlobPattern namePattern) {
        return HostTypeSQLOps.DEFAULT.hasTypeWithName(namePattern, this);
    }

    /**
     * Get a conditional matching hosts whose variable value matches a
     * pattern, using the override if present and the default otherwise.
     *
     * @param varName name of the variable
     * @param microString value pattern for the query
     *
     * @return a conditional expression that can be used to specify
     * search criteria
     */
    public ConditionalExpression getByVarValue(String varName,
                                               GlobPattern microString) {
        // Candidate matches: an override on this host whose value matches the pattern.
        ConditionalExpression hasMatchingOverride = 
               VarOverrideSQLOps.DEFAULT.hasVarWithValue(varName, 
                                                         microString, 
                                                         this);
        // Whether this host has any override for the variable, regardless of its value.
        ConditionalExpression hasOverride = 
               VarOverrideSQLOps.DEFAULT.hasVar(varName, this);

        // Candidate matches: the variable's declared default whose value matches the pattern.
        ConditionalExpression hasMatchingDefault = 
               VarDeclSQLOps.DEFAULT.hasVarWithValue(varName, 
                                                     microString, 
                                                     this);

        // An override always wins over the default. With default "a1" and override "b1", pattern
        // "a*" does not match, because the default is only consulted when no override exists.
        return or(hasMatchingOverride,
                  and(not(hasOverride), hasMatchingDefault));
    }


    /**
     * Get a conditional matching hosts whose parent host name matches a
     * pattern.
     *
     * @param name parent host name pattern for the query
     *
     * @return a conditional expression that can be used to specify
     * search criteria
     */
    public ConditionalExpression getByParentHostName(GlobPattern name) {
        // A second host table with its own alias, "iht", correlated on its ID equal to the outer
        // row's ParentHostID. Hosts with no parent never match.
        HostSQLOps ihT = new HostSQLOps("iht");
        return exists(ihT.select(sList(ihT.ID),
                                 where(and(equals(ihT.ID, ParentHostID),
                                           ihT.getByName(name)))));

    }

    /**
     * Update the host table with the attributes of a machine
     */
    int updateMachineInfo(HostID hostID,
                          MachineInfo machineInfo)
        throws PersistenceManagerException {
        // The update count is raised in the same UPDATE that rewrites the machine attributes.
        SetList set = uList(increment(UpdateCount));
        set.add(set(OSName, machineInfo.getOSName()));
        set.add(set(OSVersion, machineInfo.getOSVersion()));
        set.add(set(OSArch, machineInfo.getOSArch()));
        set.add(set(RAHomeDir, machineInfo.getRAHomeDir()));
        set.add(set(RADataDir, machineInfo.getRADataDir()));
        set.add(set(RAConfigDir, machineInfo.getRAConfigDir()));
        set.add(set(RATmpDir, machineInfo.getRATmpDir()));
        set.add(set(RAVersionNumber, machineInfo.getRAVersionNumber()));
        set.add(set(RABuildNumber, machineInfo.getRABuildNumber()));
        set.add(set(RAFileSeparator, machineInfo.getRAFileSeparator()));
        set.add(set(RAPathSeparator, machineInfo.getRAPathSeparator()));
        // The timestamp is taken from this process's clock when the statement is built.
        set.add(set(MachineInfoTimestamp, new Date()));
        // Returns the number of rows changed, which is 0 when no host has hostID.
        return execute(update(set, where(equals(ID, hostID))));
    }
}
