package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentIDSet;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledComponentQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Arrays;
import java.util.Vector;

/**
 * Lists the installed components with the given IDs, or every installed
 * component in the installation database if no IDs are given.
 */
public class InstalledComponentList extends SessionBase {
    /**
     * The help information for this command.
     */
    private static CommandHelp sHelp = new InstalledComponentListHelp();

    /**
     * A null array means every installed component is listed. mResult is null until execute runs.
     */
    private InstalledComponentID[]			mInstalledComponentIDs;
    private InstalledComponentBean[]		mResult;



    /**
     * Default constructor.
     */
    public InstalledComponentList() {
       }



    /**
     * Returns the IDs of the installed components to list.
     *
     * @return The installed component IDs, or null to list all.
     */
    public InstalledComponentID[] getInstalledComponentIDs() {
	    return mInstalledComponentIDs;
    }


    /**
     * Sets the IDs of the installed components to list.
     *
     * @param  icIDs A set of installed component IDs.
     */
    public void setInstalledComponentIDs(
	 InstalledComponentID[] 	icIDs) {

    		// The caller's array is stored by reference, without a copy.
    		mInstalledComponentIDs = icIDs;
    }



    /**
     * Sets the result value. For internal use by the command
     * handlers.
     *
     * @param  result The installed components found.
     */
    protected void setResult(
        InstalledComponentBean[] result) {
        mResult = result;
    }


    /**
     * Returns the installed components found.
     *
     * @return The installed components.
     */
    public InstalledComponentBean[] getResult() {
        // Returns the array stored by setResult, which is null before execute.
        return mResult;
    }





    /**
     * Returns the help information for this command.
     *
     * @return The help information.
     */
    public CommandHelp getHelp() {
        return sHelp;
    }




    /**
     * Required implementation for <code>Command.execute()</code>.
     * Queries the database for the requested installed components.
     *
     * @exception Exception thrown by called methods.
     */
    public void execute()
    	throws Exception {

		// Only null lists everything. An empty array is not null, so it takes the batch path with
		// an empty ID set.
		if (getInstalledComponentIDs() != null) {
			//
			// then, we're passed a set of IDs,
			// so execute the batch query.
			//

			InstalledComponentIDSet	icIDSet =
					new InstalledComponentIDSet(Arrays.asList(getInstalledComponentIDs()));

			//
			// build up the query...
			//

			MultiInstalledComponentQuery	q = icIDSet.getByIDsQuery();

			//
			// query our db for a bunch of installedComponent
			//

			// but also request the creation target be populated.
			q.setRetrieveCreatedTarget(true);

			// Both branches set retrieve-created-target before select, so results carry their
			// creation target either way. Dropping that call from one branch would make the two
			// paths return differently populated beans.
			setResult(q.select());


			

		} else {
			//
			// we're doing a list of everything.
			//

			MultiInstalledComponentQuery q =
   				MultiInstalledComponentQuery.all();

    				// but also request the creation target be populated.
			q.setRetrieveCreatedTarget(true);

			//
			// now execute the query to get every
			// installed component.
			//
    			setResult(q.select());

		}
    }




    ////////////////////////////////////////////////////////////////////////////
    //
    // Help information for the command
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Simple help class for this command.
     */
    protected static class InstalledComponentListHelp
            extends SessionBaseHelp {

        /**
         * The prefix for all message IDs in this command's help.
         */
        private static final String COMMAND_PREFIX =
                                                "KEY:ui.cdb.ic.la.";

        /**
         * Keys are the prefix plus a suffix; the prefix ends with a dot.
         */
        private static final String MSG_ID_SET_DESC
                = COMMAND_PREFIX + "ID_SET_DESC";

        private static final String MSG_RESULT_DESC
                = COMMAND_PREFIX + "RESULT_DESC";

        private static final String MSG_COMMAND_DESC
                = COMMAND_PREFIX + "COMMAND_DESC";

        protected Vector getArgumentMap() {
                Vector map = super.getArgumentMap();

                // This is OptionalArgInfo because leaving it out is the list-everything case in
                // execute.
                map.addElement(
                   new CommandHelpBase.OptionalArgInfo("installedComponentIDs",
                                        MSG_ID_SET_DESC,
                                        "IDs"));

                return map;
        }

        protected CommandHelpBase.ResultInfo getResultMap() {
                return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        /**
         * This is package-private and only used for the static sHelp field.
         */
        InstalledComponentListHelp() {
                super(InstalledComponentList.class, MSG_COMMAND_DESC);
        }
    }
}
