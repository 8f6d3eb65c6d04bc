/*
 * Creates and stores a new host search. The constructor puts in a reset app-type criteria as a
 * default, so a new search gets one even when no appTypes argument is given. execute builds a
 * fresh HostSearch, copies the command's non-null properties onto it through the inherited
 * setHostSearch, saves it, and then exposes the saved object as the result. The nested help class
 * describes the arguments that fill those properties.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppTypeCriteria;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Add a HostSearch.
 */
public class HostSearchAdd extends HostSearchEditBase {
    /**
     * Stays null until execute finishes its save without error.
     */
    private HostSearch         mResult;
    /**
     * Shared by every instance; getHelp returns this same object each time.
     */
    private static CommandHelp sHelp = new HostSearchAddHelp();

    /**
     * setHostSearch skips null app types, so this non-null default reaches the new search. It is
     * replaced only when a caller passes other criteria through setAppTypes, and passing null
     * drops it.
     */
    public HostSearchAdd() {
        AppTypeCriteria c = new AppTypeCriteria();
        c.reset();
        setAppTypes(c);
    }

    /**
     * Update our result.
     *
     * @param  result result
     */
    protected void setResult(HostSearch result) {
        mResult = result;
    }

    /**
     * Return our result.
     *
     * @return  result
     */
    public HostSearch getResult() {
        return mResult;
    }

    /**
     * Get the command's {@link CommandHelp}.
     *
     * @return  help
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * Executes the command, throws exceptions
     *
     *  @exception Exception If problem during execution
     */
    public void execute() throws Exception {
        HostSearch h = new HostSearch();
        // Properties are copied before the save so the stored record holds them. Name,
        // description, visibility and criteria that are still null keep the values a new
        // HostSearch starts with.
        setHostSearch(h);
        h.save();
        // If save throws, this line is never reached, so getResult keeps its earlier value.
        setResult(h);
    }

    protected static class HostSearchAddHelp
        extends SessionBase.SessionBaseHelp {
        private static final String COMMAND_PREFIX 
            = "KEY:ui.hdb.hr.add"; /*L10N*/
        private static final String MSG_NAME_DESC 
            = "KEY:ui.hdb.hr.add.NAME_DESC"; /*L10N*/
        private static final String MSG_DESCRIPTION_DESC 
            = "KEY:ui.hdb.hr.add.DESCRIPTION_DESC"; /*L10N*/
        private static final String MSG_QUERY_DESC 
            = "KEY:ui.hdb.hr.add.QUERY_DESC"; /*L10N*/
        private static final String MSG_FILTER_DESC 
            = "KEY:ui.hdb.hr.add.FILTER_DESC" /*L10N*/;
        private static final String MSG_PHYSCRIT_DESC 
            = "KEY:ui.hdb.hr.add.PHYSCRIT_DESC"; /*L10N*/
        private static final String MSG_ISHIDDEN_DESC 
            = "KEY:ui.hdb.hr.add.ISHIDDEN_DESC" /*L10N*/;
        private static final String MSG_RESULT_DESC    
            = "KEY:ui.hdb.hr.add.RESULT_DESC"; /*L10N*/
        private static final String MSG_COMMAND_DESC 
            = "KEY:ui.hdb.hr.add.COMMAND_DESC"; /*L10N*/

        protected Vector getArgumentMap() {
            // Arguments from the parent help come first, and this command's six are appended after
            // them in this order.
            Vector map = super.getArgumentMap();
            map.addElement(new RequiredArgInfo("name", MSG_NAME_DESC));         /*L10N*/
            map.addElement(new OptionalArgInfo("description",
                                                MSG_DESCRIPTION_DESC,
                                                "desc")); /*L10N*/
            map.addElement(new RequiredPossiblyArgInfo("attrList",
                                                       MSG_QUERY_DESC,
                                                       "q")); /*L10N*/
            map.addElement(new RequiredPossiblyArgInfo("appTypes",
                                                           MSG_FILTER_DESC,
                                                           "filt")); /*L10N*/
            map.addElement(new RequiredPossiblyArgInfo("physicalCriteria",
                                                           MSG_PHYSCRIT_DESC,
                                                           "phys")); /*L10N*/
            map.addElement(new OptionalArgInfo("isHidden",
                                                MSG_ISHIDDEN_DESC,
                                                "hide") /*L10N*/);
            return map;
        }

        protected ResultInfo getResultMap() {
            return new ResultInfo("result", MSG_RESULT_DESC); /*L10N*/
        }

        HostSearchAddHelp() {
            super(HostSearchAdd.class, MSG_COMMAND_DESC /*L10N*/);
        }
    }
}
