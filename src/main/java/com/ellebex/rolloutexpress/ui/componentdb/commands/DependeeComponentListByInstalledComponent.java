package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.installdb.Dependency;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentIDSet;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiDependencyQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Arrays;
import java.util.Vector;

/**
 * Lists the dependencies created by the specified installed
 * component or components.
 */
public class DependeeComponentListByInstalledComponent extends SessionBase {
    /**
     * The help information for this command.
     */
    private static final CommandHelp sHelp = new DependeeComponentListByInstalledComponentHelp();

    /**
     * Only one of the two ID inputs may be set when execute runs. mResult is null until a query
     * result has been stored.
     */
    private InstalledComponentID         		mInstalledComponentID;
    private InstalledComponentID[]              mInstalledComponentIDs;
    private Dependency[]                		mResult;


    /**
     * Constructor.
     */
    public DependeeComponentListByInstalledComponent() {}


    /**
     * Returns the installed component ID of the installed component
     * whose dependees we want to list.
     *
     * @return The installed component ID.
     */
    public InstalledComponentID getInstalledComponentID() {
        return mInstalledComponentID;
    }


    /**
     * Returns an array of installed component IDs of the installed components
     * for which we want to list dependees.
     *
     * @return The installed component IDs.
     */
    public InstalledComponentID[] getInstalledComponentIDs() {
        return mInstalledComponentIDs;
    }


    /**
     * Sets the installed component ID of the installed component
     * whose dependees we want to list.
     *
     * @param installedComponentID The installed component ID.
     */
    public void setInstalledComponentID(
        InstalledComponentID installedComponentID) {
        mInstalledComponentID = installedComponentID;
    }

    /**
     * Sets an array of installed components for which we want
     * to find dependees.
     *
     * @param installedComponentIDs The installed component IDs.
     */
    public void setInstalledComponentIDs(
        InstalledComponentID[] installedComponentIDs) {
        // The array reference is kept as passed, so the caller should not change it before
        // execute.
        mInstalledComponentIDs = installedComponentIDs;
    }


    /**
     * Sets the result value. For internal use by the command
     * handlers.
     *
     * @param  result The dependency rows representing the
     * dependency relationships.
     */
    protected void setResult(
     	Dependency[] 	result) {
        // The result array is not copied; getResult returns this same reference.
        mResult = result;
    }


    /**
     * Returns the dependencies representing the dependency relationships.
     *
     * @return The dependency rows.
     */
    public Dependency[] 	getResult() {
        return mResult;
    }



    /**
     * Returns the help information for this command.
     *
     * @return The help information.
     */
    public CommandHelp getHelp() {
        // Returns the static help object that all instances share.
        return sHelp;
    }



    /**
     * Required implementation for <code>Command.execute()</code>.
     *
     * @exception Exception thrown by called methods, or if called
     * without the parameters set.
     */
    public void execute()
    throws Exception {

		// An empty call is rejected. The next check rejects a call with both inputs, so exactly
		// one form reaches the query.
		if (getInstalledComponentID() == null &&
			getInstalledComponentIDs() == null) {
			PackageInfo.throwMissingInputParameters();
		}

		if (getInstalledComponentID() != null &&
			getInstalledComponentIDs() != null) {
			PackageInfo.throwTooManyInputParameters();
		}

  		// A null array means the single ID was used. An empty array is not null and still goes to
  		// the batch query.
  		InstalledComponentID[]  idSet = getInstalledComponentIDs();


		if (idSet != null) {
			//
			// if we have an array of installed components, then
			// execute the batch query.
			//
			InstalledComponentIDSet	icIDSet =
				new InstalledComponentIDSet(Arrays.asList(idSet));

			// This is the dependencies-created-by query, the reverse direction of the dependants
			// listing.
			MultiDependencyQuery mdq =
			    icIDSet.getDependenciesCreatedByQuery();

      	   // The cast expects select to return a Dependency[] at runtime; any other array type
      	   // throws ClassCastException.
      	   setResult(mdq.select());

		} else {
  			//
			// else just execute the single query.
			//
			setResult(MultiDependencyQuery.
                    byDependenciesCreatedBy(
					getInstalledComponentID()).select());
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
    protected static class DependeeComponentListByInstalledComponentHelp
            extends SessionBaseHelp {

        /** The prefix for all message IDs in this command's help. */
        private static final String COMMAND_PREFIX =
                                                "KEY:ui.cdb.ic.ldo.";

        /**
         * The keys use the prefix "ldo.", with its trailing dot, so they differ from the
         * dependants command's keys.
         */
        private static final String MSG_ID_DESC
                = COMMAND_PREFIX + "ID_DESC";

        private static final String MSG_ID_SET_DESC
         = COMMAND_PREFIX + "ID_SET_DESC";

        private static final String MSG_RESULT_DESC
                = COMMAND_PREFIX + "RESULT_DESC";

        private static final String MSG_COMMAND_DESC
                = COMMAND_PREFIX + "COMMAND_DESC";



        /**
         * Both IDs are RequiredPossiblyArgInfo because either one satisfies execute. The names
         * must match the setter properties.
         */
        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            map.addElement(
               new CommandHelpBase.RequiredPossiblyArgInfo("installedComponentID",
                    MSG_ID_DESC, "ID"));
            map.addElement(
               new CommandHelpBase.RequiredPossiblyArgInfo("installedComponentIDs",
                    MSG_ID_SET_DESC, "IDs"));

            return map;
        }


        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        /**
         * This is package-private and used only to create the static sHelp.
         */
        DependeeComponentListByInstalledComponentHelp() {
            super(DependeeComponentListByInstalledComponent.class,
                  MSG_COMMAND_DESC);
        }
    }
}
