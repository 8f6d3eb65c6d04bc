/*
 * Builds and runs queries on the VarDecl table. These read declarations in declared order, list
 * distinct names for a subquery of host types, and delete rows by host type or missing name. They
 * also renumber orders and build an EXISTS condition matching hosts by their type's default
 * values. Each method either passes its statement to the inherited execute or executeMultiResult,
 * or returns it unexecuted so it can be embedded in a larger query.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.util.regex.GlobPattern;

class VarDeclSQLOps extends VarDeclTable {
    private static final long serialVersionUID = -6390414995700545863L;

    public VarDeclSQLOps(String argAlias) {
        super(argAlias);
    }

    private VarDeclSQLOps() {
        this(null);
    }

    public Table instance() {
        return DEFAULT;
    }

    public Table instance(String argAlias) {
        return new VarDeclSQLOps(argAlias);
    }


    //##################################################
    //# Methods

    public VarDecl[] getByHostTypes(HostTypeID[] inHostTypeIDs)
        throws PersistenceManagerException
    {
        // Sorting by host type and then by Order keeps each type's declarations together and in
        // declaration order.
        return executeMulti(
            select(
                allColumns(),
                tList(this),
                where(emptyIn(HostTypeID, rList(inHostTypeIDs))),
                oList(orderByAsc(HostTypeID), orderByAsc(Order))

                ));
    }

    public Select getNamesByHostTypes(Select inHostTypeIDs)
        throws PersistenceManagerException
    {
        // Returns an unexecuted Select meant for use as a subquery. DISTINCT applies to the name
        // and its upper-case form together, so names that differ only in case stay as separate
        // rows.
        return
            distinct(
                select(
                    sList(VarName, upper(VarName)),
                    tList(this),
                    where(in(HostTypeID, inHostTypeIDs)),
                    dictOrderAsc(VarName)

                    ));
    }


    public VarDecl[] getByHostType(HostTypeID inHostTypeID)
        throws PersistenceManagerException
    {
        return executeMulti(
            select(
                allColumns(),
                tList(this),
                where(equals(HostTypeID, inHostTypeID)),
                oList(orderByAsc(Order))
                ));

    }

    public VarDecl[] executeMulti(Select query)
            throws PersistenceManagerException {
        return (VarDecl[]) executeMultiResult(query,
                                              this, 
                                              VarDecl.class);
    }

    public int
        removeObsoletes(
            HostTypeID inHostType, String[] inCurrentVarNames)
        throws PersistenceManagerException
    {
        // Example: a host type that declares A, B and C, with current names {A, C}, loses only B;
        // rows of other host types are untouched.
        return execute(delete(
            where(and(
                equals(HostTypeID, inHostType),
                not(emptyIn(VarName, rList(inCurrentVarNames)))))));
    }

    public int removeByHostType(HostTypeID inHostType)
            throws PersistenceManagerException
    {
        return execute(delete(
            where(equals(HostTypeID, inHostType))));
    }

    
    public ConditionalExpression 
        hasVarWithValue (String varName, GlobPattern valuePat, 
                HostImplTable hT){
        
        // Correlated with the outer host row through hT.HostTypeID, so the condition holds when
        // that host's type declares varName with a default value matching the pattern.
        return exists(select(sList(HostTypeID),
            where(and(and(equals(HostTypeID, hT.HostTypeID), 
                    equals(VarName, varName)), likeLower(DefaultValue, valuePat)))));
       
    }


    /**
     * Example: orders 0, 1, 2 become -1, -2, -3. The mapping is one-to-one and turns every
     * non-negative order negative, so rewritten rows cannot share a value with any order of zero
     * or more.
     */
    public int
        createUniqueOrders(HostTypeID inHostType)
        throws PersistenceManagerException
    {
        // Maps every order n of the host type to -(n + 1).
        return execute(update(
            uList(set(Order, times(v(-1), plus(Order, v(1))))),
            where(equals(HostTypeID, inHostType))));
    }



    //##################################################
    //# MEMBERS
    public static final VarDeclSQLOps DEFAULT =
        new VarDeclSQLOps();

}
