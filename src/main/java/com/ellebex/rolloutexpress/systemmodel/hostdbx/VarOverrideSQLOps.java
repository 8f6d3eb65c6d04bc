/*
 * Builds and runs queries on the VarOverride table, which holds per-host variable values. These
 * fetch a host's overrides sorted by name, delete them by host or by obsolete name, and build
 * EXISTS conditions that test an outer host row for an override. Result rows are mapped back to
 * VarOverride arrays through the private exec helper.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.util.regex.GlobPattern;

class VarOverrideSQLOps extends VarOverrideTable {
    private static final long serialVersionUID = 776029162493949750L;

    public VarOverrideSQLOps(String argAlias) {
        super(argAlias);
    }

    private VarOverrideSQLOps() {
        this(null);
    }

    public Table instance() {
        return DEFAULT;
    }

    public Table instance(String argAlias) {
        return new VarOverrideSQLOps(argAlias);
    }


    //##################################################
    //# Methods

    public int
        removeObsoletes(
            HostTypeID inHostType, String[] inCurrentVarNames)
        throws PersistenceManagerException
    {
        // Keeps the rows of inHostType whose name is still in inCurrentVarNames and deletes the
        // rest of that type's rows, for all hosts at once.
        return execute(delete(
            where(and(
                equals(HostTypeID, inHostType),
                not(emptyIn(VarName, rList(inCurrentVarNames)))))));
    }

    public int removeByHost(HostID inHostID)
        throws PersistenceManagerException
    {
        return execute(delete(where(equals(HostID, inHostID))));
    }

    public VarOverride[] getByHosts(HostID[] inHostIDs)
        throws PersistenceManagerException
    {
        // Ordering by HostID and then by name groups each host's overrides together, sorted by
        // variable name.
        return exec(
            select(
                allColumns(),
                tList(this),
                where(emptyIn(HostID, rList(inHostIDs))),

                oList(orderByAsc(HostID))
                .add(dictOrderAsc(VarName))
                ));
    }

    public VarOverride[] getByHost(HostID inHostID)
        throws PersistenceManagerException
    {
        return exec(
            select(
                allColumns(),
                tList(this),
                where(equals(HostID, inHostID)),
                dictOrderAsc(VarName)
                ));

    }

    private VarOverride[] exec(Select inSelect)
        throws PersistenceManagerException
    {
        return (VarOverride[])executeMultiResult(
            inSelect, this
            , VarOverride.class);
    }

    public ConditionalExpression 
        hasVarWithValue (String varName, GlobPattern valuePat, HostImplTable hT){
        
        // Correlated through hT.ID, so each outer host is tested for its own override of varName
        // with a value matching the pattern.
        return exists(select(sList(HostID),
            where(and(and(equals(HostID, hT.ID), equals(VarName, varName)), 
                    likeLower(OverrideValue, valuePat)))));
                    
    }

    
    public ConditionalExpression hasVar (String inVar, HostImplTable inHost)
    {
      // Uses the same correlation as hasVarWithValue but ignores the value, so it holds whenever
      // the host overrides inVar at all.
      return exists(select(sList(HostID),
                           where(and(equals(HostID, inHost.ID),
                                     equals(VarName, inVar)))));
    }


    //##################################################
    //# MEMBERS
    public static final VarOverrideSQLOps DEFAULT =
        new VarOverrideSQLOps();



}
