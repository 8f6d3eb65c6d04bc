package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppTypeCriteria;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AttributeCriteriaList;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchCriteria;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.PhysicalCriteria;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 *  Queries an existing HDB by App Types and Attribute criteria
 */
public class HostQuery extends SessionBase {
    /**
     * Unset until a caller supplies it; execute passes it on only when non-null, so an omitted
     * query leaves the attribute criteria a new HostSearchCriteria starts with.
     */
    private AttributeCriteriaList mAttrValues;
    private AppTypeCriteria       mAppTypes;
    private PhysicalCriteria      mPhysicalCriteria;
    private boolean               mShowHidden = false;
    private Host[]                mResult;

    /**
     * One help instance is shared by every HostQuery command.
     */
    private static CommandHelp sHelp = new HostQueryHelp();

    /**
     * The app-type filter is the only criterion with a non-null default, because execute passes it
     * on without a null check.
     */
    public HostQuery() {
        mAppTypes = new AppTypeCriteria();
        // set the filter to return all
        mAppTypes.reset();
    }

    /**
     *  Get the Attributes to query on
     *      @return Attributes to query on
     */
    public AttributeCriteriaList getAttrValues() {
        return mAttrValues;
    }

    /**
     *  Set the Attributes to query on
     *      @param attrValues Attributes to query on
     */
    public void setAttrValues(AttributeCriteriaList attrValues) {
        mAttrValues = attrValues;
    }

    /**
     *  Get the Mobile Applications to filter on
     *      @return Mobile Applications to filter on
     */
    public AppTypeCriteria getAppTypes() {
        return mAppTypes;
    }

    /**
     *  Set the Mobile Applications to filter on
     *      @param appTypes Mobile Applications to filter on
     */
    public void setAppTypes(AppTypeCriteria appTypes) {
        // Passing null here reaches setAppTypeCriteria unchecked in execute, unlike the other
        // criteria.
        mAppTypes = appTypes;
    }

    /**
     * Get the physical criteria to query on.
     *      @return Physical criteria to query on
     */
    public PhysicalCriteria getPhysicalCriteria() {
        return mPhysicalCriteria;
    }

    /**
     * Set the physical criteria to query on.
     *      @param physicalCriteria Physical criteria to query on
     */
    public void setPhysicalCriteria(PhysicalCriteria physicalCriteria) {
        mPhysicalCriteria = physicalCriteria;
    }

    /**
     *  Set value for hidden filter
     *      @param showHidden value for hidden filter
     */
    public void setShowHidden(boolean showHidden) {
        mShowHidden = showHidden;
    }
        
    /**
     *  Get value for hidden filter
     *      @return value for hidden filter
     */
    public boolean getShowHidden() {
        return mShowHidden;
    }

    /**
     *  Set the result
     *      @param result result
     */
    protected void setResult(Host[] result) {
        mResult = result;
    }

    /**
     *  Get the result
     *      @return result
     */
    public Host[] getResult() {
        return mResult;
    }

    /**
     * Get the command's {@link CommandHelp}.
     *      @return help
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * Executes the command, throws exceptions
     *
     * @exception Exception if problem during execution
     */
    public void execute() throws Exception {
        // A fresh criteria object is built on every run, so nothing carries over from an earlier
        // execute.
        HostSearchCriteria c = new HostSearchCriteria();

        c.setAppTypeCriteria(getAppTypes());
                        
        if (getAttrValues() != null) {
            c.setAttributeCriteriaList(getAttrValues());
        }
                
        // Omitting physical criteria leaves the criteria object's own default in place.
        if (getPhysicalCriteria() != null) {
            c.setPhysicalCriteria(getPhysicalCriteria());                
        }

        MultiHostQuery q = c.getAllHostsQuery();
        // Hidden hosts are wanted, so a null filter is passed; otherwise only VISIBLE hosts are
        // selected, which is the default since mShowHidden starts false.
        q.setVisibilityFilter(getShowHidden() ? null : Visibility.VISIBLE);
        // The result is replaced only after select returns, so a failing query leaves the previous
        // result in place.
        setResult(q.select());
    }

    /**
     * Each argument name matches a property of HostQuery, such as "attrValues" for setAttrValues;
     * keep both in step when renaming.
     */
    protected static class HostQueryHelp extends SessionBase.SessionBaseHelp {
        private static final String COMMAND_PREFIX
            = "KEY:ui.hdb.h.lq"; /*L10N*/
        private static final String MSG_QUERY_DESC
            = "KEY:ui.hdb.h.lq.QUERY_DESC"; /*L10N*/
        private static final String MSG_APPTYPE_DESC
            = "KEY:ui.hdb.h.lq.APPTYPE_DESC"; /*L10N*/
        private static final String MSG_PHYSCRIT_DESC
            = "KEY:ui.hdb.h.lq.PHYSCRIT_DESC"; /*L10N*/
        private static final String MSG_SHOWHIDDEN_DESC
            = "KEY:ui.hdb.h.lq.SHOWHIDDEN_DESC"; /*L10N*/
        private static final String MSG_RESULT_DESC   
            = "KEY:ui.hdb.h.lq.RESULT_DESC"; /*L10N*/
        private static final String MSG_COMMAND_DESC 
            = "KEY:ui.hdb.h.lq.COMMAND_DESC"; /*L10N*/

        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            // The short forms "query", "filt", "phys" and "sh" are fixed by this map.
            map.addElement(new OptionalArgInfo("attrValues",
                                               MSG_QUERY_DESC,
                                               "query")); /*L10N*/
            map.addElement(new OptionalArgInfo("appTypes",
                                               MSG_APPTYPE_DESC,
                                               "filt")); /*L10N*/
            map.addElement(new OptionalArgInfo("physicalCriteria",
                                               MSG_PHYSCRIT_DESC,
                                               "phys")); /*L10N*/
            map.addElement(new OptionalArgInfo("showHidden",
                                               MSG_SHOWHIDDEN_DESC,
                                               "sh") /*L10N*/);
            return map;
        }

        protected ResultInfo getResultMap() {
            return new ResultInfo("result", MSG_RESULT_DESC); /*L10N*/
        }

        HostQueryHelp() {
            super(HostQuery.class, MSG_COMMAND_DESC /*L10N*/);
        }
    }
}
