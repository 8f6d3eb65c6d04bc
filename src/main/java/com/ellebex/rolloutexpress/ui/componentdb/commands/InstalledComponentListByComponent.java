package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledComponentQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Gets any number of <code>InstalledComponent</code> objects according
 * to the ID of the component for which they were installed.
 */
public class InstalledComponentListByComponent extends SessionBase {
    /**
     * The help information for this command.
     */
    private static CommandHelp sHelp = new InstalledComponentListByComponentHelp();

    /**
     * componentID is the only input and is passed to byComp without a null check. The query also
     * requests the creation target, so the returned beans carry it.
     */
    private ComponentID				mComponentID;
    private InstalledComponentBean[]	mResult;


    /**
     * Default constructor.
     */
    public InstalledComponentListByComponent() {
    }


    /**
     * Returns the ID of the component for which the installations to be found
     * were installed.
     *
     * @return The ID of the component.
     */
    public ComponentID getComponentID() {
        // Returns null until setComponentID has been called.
        return mComponentID;
    }


    /**
     * Sets the ID of the component for which the installations to be found
     * were installed.
     *
     * @param  componentID The ID of the component.
     */
	public void setComponentID(
	 ComponentID componentID) {
        // This is the value used for the byComp query in execute.
        mComponentID = componentID;
    }


    /**
     * Sets the result value. For internal use by the command
     * handlers.
     *
     * @param  result The <code>InstalledComponent</code> objects
     * matching the provided component ID.
     */
    protected void setResult(
		InstalledComponentBean[]	result) {
        // The array from the query is stored as is, not copied.
        mResult = result;
    }


    /**
     * Returns the list of <code>InstalledComponent</code> objects that were
     * found matching the ID of the <code>Component</code> provided.
     *
     * @return The resulting <code>InstalledComponent</code> objects.
     */
    public InstalledComponentBean[] getResult() {
        // Null before execute; afterwards, whatever the byComp query selected, possibly an empty
        // array.
        return mResult;
    }




    /**
     * Returns the help information for this command.
     *
     * @return The help information.
     */
    public CommandHelp getHelp() {
        // Returns the help object shared by all instances.
        return sHelp;
    }



    /**
     * Required implementation for <code>Command.execute()</code>.
     * Execute the operation to find <code>InstalledComponent</code>
     * according to the <code>Component</code> ID provided.
     *
     * @exception Exception Thrown by the query.
     */
    public void execute()
		throws Exception {

		//
		// build up the query...
		//

		MultiInstalledComponentQuery	q =
			MultiInstalledComponentQuery.byComp(getComponentID());

		// but also request the creation target be populated.
		q.setRetrieveCreatedTarget(true);


		//
		// and now execute the query to get our possible list of
  		// installed components.
		//
		setResult(q.select());
    }




    ////////////////////////////////////////////////////////////////////////////
    //
    // Help information for the command
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Simple help class for this command.
     */
    protected static class InstalledComponentListByComponentHelp
            extends SessionBaseHelp {

        /**
         * The prefix for all message IDs in this command's help.
         */
        private static final String COMMAND_PREFIX =
                "KEY:ui.cdb.ic.lbc.";

        /**
         * Each key is the prefix "lbc." followed by a suffix.
         */
        private static final String MSG_COMPONENTID_DESC
                = COMMAND_PREFIX + "COMPONENTID_DESC";

        private static final String MSG_RESULT_DESC
                = COMMAND_PREFIX + "RESULT_DESC";

        private static final String MSG_COMMAND_DESC
                = COMMAND_PREFIX + "COMMAND_DESC";

        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();

            // This is RequiredArgInfo; the name "componentID" matches the bean property set
            // through setComponentID.
            map.addElement(
                new CommandHelpBase.RequiredArgInfo("componentID",
                    MSG_COMPONENTID_DESC, "comp"));

            return map;

        }

        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        /**
         * This is package-private and built once, for the static sHelp field.
         */
        InstalledComponentListByComponentHelp() {
            super(InstalledComponentListByComponent.class, MSG_COMMAND_DESC);
        }
    }
}
