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
 * Lists all components that are affected by removing the specified
 * installed component.
 */
public class DependantComponentListByInstalledComponent extends SessionBase {
    /**
     * The help information for this command.
     */
    private static final CommandHelp sHelp = new DependantComponentListByInstalledComponentHelp();

    /**
     * Exactly one of these two inputs must be set before execute runs; setting both or neither is
     * rejected there. mResult stays null until execute has stored a query result.
     */
    private InstalledComponentID         		mInstalledComponentID;
    private InstalledComponentID[]              mInstalledComponentIDs;
    private Dependency[]                		mResult;



    /**
     * Constructor.
     */
    public DependantComponentListByInstalledComponent() {}



    /**
     * Returns the installed component ID of the installed component
     * whose dependants we want to list.
     *
     * @return The installed component ID.
     */
    public InstalledComponentID getInstalledComponentID() {
        return mInstalledComponentID;
    }

    /**
     * Returns an array of installed component IDs of the installed components
     * for which we want to list dependants.
     *
     * @return The installed component IDs.
     */
    public InstalledComponentID[] getInstalledComponentIDs() {
        return mInstalledComponentIDs;
    }

    /**
     * Sets the installed component ID of the installed component
     * whose dependants we want to list.
     *
     * @param installedComponentID The installed component ID.
     */
    public void setInstalledComponentID(
        InstalledComponentID installedComponentID) {
        mInstalledComponentID = installedComponentID;
    }

    /**
     * Sets an array of installed components for which we want
     * to find dependants.
     *
     * @param installedComponentIDs The installed component IDs.
     */
    public void setInstalledComponentIDs(
        InstalledComponentID[] installedComponentIDs) {
        // The caller's array is kept by reference, not copied, so changes made to it before
        // execute are seen by the query.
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

        // The array is stored as given and getResult hands back the same reference.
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
        // Every instance shares the one static help object.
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

    		// Together with the next check, this makes the single ID and the ID array mutually
    		// exclusive inputs.
    		if (getInstalledComponentID() == null &&
				getInstalledComponentIDs() == null) {
				PackageInfo.throwMissingInputParameters();

    		}

			// Both inputs set is refused rather than merged, so the caller must pick one form.
			if (getInstalledComponentID() != null &&
				getInstalledComponentIDs() != null) {
				PackageInfo.throwTooManyInputParameters();

			}

			InstalledComponentID[] idSet =
				getInstalledComponentIDs();


			// Only null selects the single-ID path; an empty array is not null and still runs the
			// batch query.
			if (idSet != null) {
				//
				// if we have an array of installed components,
				// then execute the batch query.
				//
				InstalledComponentIDSet	icIDSet =
					new InstalledComponentIDSet(Arrays.asList(idSet));

      	      	MultiDependencyQuery mdq =
					icIDSet.getDependantsOfQuery();

      	      	// The batch query's select result is cast to Dependency[]; a different runtime
      	      	// array type would fail here with ClassCastException. The single-ID branch passes
      	      	// select straight to setResult with no cast.
      	      	setResult(mdq.select());


			} else {
    			//
				// just execute the single query
				//
				setResult(MultiDependencyQuery.
                        byDependantsOf(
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
    protected static class DependantComponentListByInstalledComponentHelp
            extends SessionBaseHelp {

        /** The prefix for all message IDs in this command's help. */
        private static final String COMMAND_PREFIX =
                                                "KEY:ui.cdb.ic.lod.";

        /**
         * Each key is the prefix plus a suffix; the prefix already ends with a dot.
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
         * Both arguments are RequiredPossiblyArgInfo, matching the either-or rule in execute.
         * Their names match the bean properties installedComponentID and installedComponentIDs.
         */
        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();

            map.addElement(
                new CommandHelpBase.RequiredPossiblyArgInfo("installedComponentID",
                                             MSG_ID_DESC,
                                             "ID"));

            map.addElement(
                new CommandHelpBase.RequiredPossiblyArgInfo("installedComponentIDs",
                                             MSG_ID_SET_DESC,
                                             "IDs"));

            return map;
        }


        /**
         * The result name "result" matches the getResult property.
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        /**
         * This is package-private and is built only once, for the static sHelp field.
         */
        DependantComponentListByInstalledComponentHelp() {
            super(DependantComponentListByInstalledComponent.class,
                  MSG_COMMAND_DESC);
        }
    }
}
