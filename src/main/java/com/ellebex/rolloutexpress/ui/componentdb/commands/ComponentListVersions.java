/*
 * Lists every version of one component. execute asks the given ComponentID for its all-versions
 * query and stores that query's summary selection as the result. The help class declares the
 * component ID as a required argument and the summary array as the result, using message keys
 * built from one prefix.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class ComponentListVersions
        extends    SessionBase
{
    private static CommandHelp sHelp          = new ComponentListVersionsHelp();

    /**
     * Must be set before execute; it is dereferenced there without a check.
     */
    private ComponentID mComponentID;
    /**
     * Stays null until execute succeeds.
     */
    private SummaryComponent[] mResult;

    public ComponentID getComponentID()
    {
        return mComponentID;
    }

    public void setComponentID(ComponentID componentID)
    {
        mComponentID = componentID;
    }

    protected void setResult(SummaryComponent[] result)
    {
        mResult = result;
    }

    public SummaryComponent[] getResult()
    {
        return mResult;
    }

    /**
     *  Return the help for this command.
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     *  Lists all versions of the component.
     */
    public void execute()
            throws Exception
    {
        // Uses the same all-versions query that ComponentDelete walks when deleting every version,
        // but returns summary views instead of full components.
        setResult(getComponentID().getAllVersionsQuery().selectSummaryView());
    }

    /**
     * Class descibing the help for this command.
     */

    protected static class ComponentListVersionsHelp extends    SessionBaseHelp
    {
        protected Vector getArgumentMap()
        {
            Vector map = super.getArgumentMap();

            // The argument name matches the componentID property and is required.
            map.addElement(new RequiredArgInfo("componentID",
                                               MSG_COMPONENT_DESC,
                                               "comp"));

            return map;
        }
        
        /**
         * Named "result" to match getResult.
         */
        protected ResultInfo getResultMap()
        {
            return new ResultInfo("result", MSG_RESULT_DESC);
        }

        ComponentListVersionsHelp() //  constructor
        {
            super(ComponentListVersions.class, MSG_COMMAND_DESC);
        }

        /**
         * Prefix for this command's message keys, for example "KEY:ui.cdb.c.lv.RESULT_DESC".
         */
        private static final String COMMAND_PREFIX
                = "KEY:ui.cdb.c.lv.";

        private static final String MSG_COMPONENT_DESC
                = COMMAND_PREFIX + "COMPONENT_DESC";

        private static final String MSG_RESULT_DESC
                = COMMAND_PREFIX + "RESULT_DESC";

        private static final String MSG_COMMAND_DESC
                = COMMAND_PREFIX + "COMMAND_DESC";
    }
}
