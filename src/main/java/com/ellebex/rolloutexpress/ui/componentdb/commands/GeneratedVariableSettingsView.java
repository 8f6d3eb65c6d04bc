package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettings;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Shows the variable settings of the specified installed component,
 * filled in with the component's variables.
 */
public class GeneratedVariableSettingsView extends SessionBase {
    /**
     * The help information for this command.
     */
    private static CommandHelp sHelp = new GeneratedVariableSettingsViewHelp();

    /**
     * mResult is null until execute completes. mIC must be set before execute, because nothing
     * checks it for null.
     */
    private GeneratedVariableSettings	mResult;
    private InstalledComponentID		mIC;


    /**
     * Constructor.
     */
    public GeneratedVariableSettingsView() {}


    /**
     * The property name installedComponent matches the required help argument.
     */
    public void setInstalledComponent(InstalledComponentID ic) {
    	mIC = ic;
	}


    public InstalledComponentID getInstalledComponent() {
    	return mIC;
	}


    /**
     * Sets the result value. For internal use by the command
     * handlers.
     *
     * @param  result The generated variable settings.
     */
    protected void setResult(
     	GeneratedVariableSettings result) {

        mResult = result;
    }


    /**
     * Returns the generated variable settings.
     *
     * @return The generated variable settings.
     */
    public GeneratedVariableSettings getResult() {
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
     *
     * @exception Exception thrown by called methods, or if called
     * without the parameters set.
     */
    public void execute() throws Exception {

		// The stored result is the same settings object fetched from the manager, after it has
		// been passed to getComponentVars. No return value from that call is kept.
		InstalledComponent ic;
		Component comp;
		GeneratedVariableSettings vs;


		// With no ID set, this call fails with NullPointerException. The installed component is
		// read first because both the component ID and the settings ID come from it.
		ic = getInstalledComponent().getByIDQuery().select();
		// The component is looked up through the installed component's own component ID, not
		// supplied by the caller.
		comp = ic.getComponentID().getByIDQuery().select();

		//
		// first, fetch the variable settings.
		//
		vs = Context.getVariableSettingsManager()
				.getVariableSettings(ic.getVariableSettingsID());

		//
		// generate the variable settings filled in.
		//
		ComponentConfigManager.getComponentVars(vs, comp);

		//
		// we now have the data...
		//
		setResult(vs);
   	}



    ////////////////////////////////////////////////////////////////////////////
    //
    // Help information for the command
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Simple help class for this command.
     */
    protected static class GeneratedVariableSettingsViewHelp
            extends SessionBaseHelp {

        /** The prefix for all message IDs in this command's help. */
        private static final String COMMAND_PREFIX =
                                                "KEY:ui.cdb.ic.vs.lo";

        /**
         * This prefix has no trailing dot, so each suffix below starts with one.
         */
        private static final String MSG_VARSETTINGS_DESC
                = COMMAND_PREFIX + ".VARSETTINGS_DESC";

        private static final String MSG_RESULT_DESC
                = COMMAND_PREFIX + ".RESULT_DESC";

        private static final String MSG_COMMAND_DESC
                = COMMAND_PREFIX + ".COMMAND_DESC";



        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            // This is a single required argument; unlike the dependency commands there is no
            // either-or choice.
            map.addElement(
               new CommandHelpBase.RequiredArgInfo("installedComponent",
                    MSG_VARSETTINGS_DESC, "ID"));

            return map;
        }


        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        GeneratedVariableSettingsViewHelp() {
            super(GeneratedVariableSettingsView.class, MSG_COMMAND_DESC);
        }
    }
}
