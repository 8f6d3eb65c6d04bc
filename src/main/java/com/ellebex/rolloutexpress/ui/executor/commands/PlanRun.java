package com.ellebex.rolloutexpress.ui.executor.commands;

import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.SubplanPrompt;
import com.ellebex.rolloutexpress.executor.TaskDescriptor;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSelector;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VariableSettingsSelector;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParam;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.OutputCommand;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.converters.TimeInterval;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.ellebex.util.TimeUtil;
import com.ellebex.util.iowrappers.Closer;
import com.ellebex.util.iowrappers.Names;
import com.ellebex.util.iowrappers.ReaderWrapper;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Vector;

/**
 * Command that builds a task descriptor for an execution plan and applies the per-prompt targets,
 * component choices and variable-settings choices. It then sets the limits, timeouts and plan
 * variables and starts the plan. The result is the new task ID.
 */
public class PlanRun extends SessionBase implements OutputCommand, Names {

    /**
     * Help info for the command.
     */
    private static CommandHelp sHelp = new PlanRunHelp();

    /**
     * (executionPlanID) The execution plan ID which will be run.
     */
    private ExecutionPlanID mExecutionPlanID;

    /**
     * (allTargets) An array of the hosts that will be the targets of each of the prompts.
     */
    private HostID[][] mAllTargets;

    /**
     * (allComponents) An array of the components that will be chosen for each.
     * This is string entry: it can either be a special command indicating a
     * user-defined action (one of #, -, or +) or a precise version selector if
     * it is not one of the keywords.
     */
    private String[][] mAllComponents;

    /**
     * (allVarSettings) An array of the variable settings that will be chosen for each
     * variable setting selector in each prompt.  This is string entry: it can either
     * be a special command indicating a user-defined action (+) or a precise variable
     * settings name to select if it is not "+".
     */
    private String[][] mAllVarSettings;

    /**
     * (isPreflightOnly) <code>true</code> if this task is to be
     * just a preflight and not an actual run. 
     */
    private boolean mIsPreflightOnly;

    /**
     * (performDetailedPreflight) <code>true</code> if a detailed preflight is to be
     * performed.  If not given, the value will be determined according to the default
     * from the configuration settings.
     */
    private Boolean mPerformDetailedPreflight;

    /**
     * (hostsRunningLimit) Maximum number of hosts in the plan allowed to run at a time
     * in the plan.
     */
    private Integer mHostsRunningLimit;

	/**
	 * (planTimeout) The timeout for the entire plan.  If it runs past this period,
	 * the plan is considered expired.
	 */
	private TimeInterval mPlanTimeout;

	/**
	 * (nativeCallTimeout) The timeout for a native call.  If a task is calling
	 * a call that runs past this period, the target will be considered unreachable.
	 */
	private TimeInterval mNativeCallTimeout;

	/**
	 * (planVariables) STDIN or a specific filename containing the variables needed by this plan.
	 * If not present, the variables are read interactively from STDIN.
	 */
	private ReaderWrapper mPlanVariables = null;

    /**
     * (result) The result of the command.
     */
    private TaskID mResult;

    /**
     * (outputStream) An OutputStream to the command's output.
     */
    private OutputStream mOutputStream = null;

    /**
     * The Closer object
     */
    private Closer mCloser = new Closer();

    /**
     * Default constructor for the command.
     */
    public PlanRun() {
        super();
    }

    // see OutputCommand for details
    public void setOutputStream(OutputStream inStream) {
        mOutputStream = inStream;
    }

    // see OutputCommand for details
    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    /**
     * Gets the <code>executionPlanID</code> argument.
     *
     * @return executionPlanID The argument value.
     */
    public ExecutionPlanID getExecutionPlanID() {
        return mExecutionPlanID;
    }

    /**
     * Sets the <code>executionPlanID</code> argument.
     *
     * @param executionPlanID The argument value.
     */
    public void setExecutionPlanID(
        ExecutionPlanID executionPlanID) {
        mExecutionPlanID = executionPlanID;
    }

	/**
	 * Gets the <code>allTargets</code> argument.
	 *
	 * @return allTargets The argument value.
	 */
	public HostID[][] getAllTargets() {
		return mAllTargets;
	}

	/**
	 * Sets the <code>allTargets</code> argument.
	 *
	 * @param targets The argument value.
	 */
	public void setAllTargets(HostID[][] targets) {
		mAllTargets = targets;
	}

	/**
	 * Gets the <code>components</code> argument.
	 *
	 * @return components The argument value.
	 */
	public String[][] getAllComponents() {
		return mAllComponents;
	}

	/**
	 * Sets the <code>components</code> argument.
	 *
	 * @param components The argument value.
	 */
	public void setAllComponents(String[][] components) {
		mAllComponents = components;
	}

	/**
	 * Gets the <code>varsettings</code> argument.
	 *
	 * @return varsettings The argument value.
	 */
	public String[][] getAllVarSettings() {
		return mAllVarSettings;
	}

	/**
	 * Sets the <code>varsettings</code> argument.
	 *
	 * @param varsettings The argument value.
	 */
	public void setAllVarSettings(String[][] varsettings) {
		mAllVarSettings = varsettings;
	}

	/**
	 * Gets the <code>isPreflightOnly</code> argument.
	 *
	 * @return isPreflightOnly The argument value.
	 */
	public boolean getIsPreflightOnly() {
		return mIsPreflightOnly;
	}

	/**
	 * Sets the <code>isPreflightOnly</code> argument.
	 *
	 * @param isPreflightOnly The argument value.
	 */
	public void setIsPreflightOnly(boolean isPreflightOnly) {
		mIsPreflightOnly = isPreflightOnly;
	}

	/**
	 * Gets the <code>performDetailedPreflight</code> argument.
	 *
	 * @return performDetailedPreflight The argument value.
	 */
	public Boolean getPerformDetailedPreflight() {
		return mPerformDetailedPreflight;
	}

	/**
	 * Sets the <code>performDetailedPreflight</code> argument.
	 *
	 * @param performDetailedPreflight The argument value.
	 */
	public void setPerformDetailedPreflight(Boolean performDetailedPreflight) {
		mPerformDetailedPreflight = performDetailedPreflight;
	}

	/**
	 * Gets the <code>hostsRunningLimit</code> argument.
	 *
	 * @return hostsRunningLimit The argument value.
	 */
	public Integer getHostsRunningLimit() {
		return mHostsRunningLimit;
	}

	/**
	 * Sets the <code>hostsRunningLimit</code> argument.
	 *
	 * @param numHosts The argument value.
	 */
	public void setHostsRunningLimit(Integer numHosts) {
		mHostsRunningLimit = numHosts;
	}

	/**
	 * Gets the <code>planTimeout</code> argument.
	 *
	 * @return planTimeout The argument value.
	 */
	public TimeInterval getPlanTimeout() {
		return mPlanTimeout;
	}

	/**
	 * Sets the <code>planTimeout</code> argument.
	 *
	 * @param planTimeout The argument value.
	 */
	public void setPlanTimeout(TimeInterval planTimeout) {
		mPlanTimeout = planTimeout;
	}

	/**
	 * Gets the <code>nativeCallTimeout</code> argument.
	 *
	 * @return nativeCallTimeout The argument value.
	 */
	public TimeInterval getNativeCallTimeout() {
		return mNativeCallTimeout;
	}

	/**
	 * Sets the <code>nativeCallTimeout</code> argument.
	 *
	 * @param nativeCallTimeout The argument value.
	 */
	public void setNativeCallTimeout(TimeInterval nativeCallTimeout) {
		mNativeCallTimeout = nativeCallTimeout;
	}

	/**
	 * Gets a reader given the <code>planVariables</code> argument.
	 *
	 * @return planVariables The argument value.
	 */
	public ReaderWrapper getPlanVariables() {
		return mPlanVariables;
	}

	/**
	 * Sets the <code>planVariables</code> argument.
	 *
	 * @param inPlanVariables The argument value.
	 */
	public void setPlanVariables(ReaderWrapper inPlanVariables) {
		mPlanVariables = inPlanVariables;
		// Every reader passed in is registered with the closer so that cleanup() closes it,
		// including the default reader created in execute. Calling this twice registers both
		// readers.
		mCloser.register(mPlanVariables);
	}

    /**
     * Sets the <code>result</code> result.
     *
     * @param result The result value.
     */
    protected void setResult(TaskID result) {
        mResult = result;
    }

    /**
     * Gets the <code>result</code> result.
     *
     * @return result The result value.
     */
    public TaskID getResult() {
        return mResult;
    }

    /**
     * Returns help information for this command.  This method returns the
     * command's help from a static memory object.
     *
     * @return The field-parsed help info.
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * Instantiates a <code>TaskDescriptor</code> from the existing plan
     * and then runs the plan.
     *
     * @exception Exception Thrown on any error.
     */
    public void execute() throws Exception {
		PlanInterface pe = Context.getPlanInterface();
        ExecutionPlanID planID = getExecutionPlanID();
        TaskDescriptor theDescriptor =
			pe.generateTaskDescriptorForPlan(planID);
        RunLevel runLevel = getIsPreflightOnly() ?
			RunLevel.PREFLIGHT : RunLevel.ACTUAL;
		theDescriptor.setRunLevel(runLevel);
		theDescriptor.setRoxUser(
			Context.getSessionManager().getCurrentUserID());

		HostID[][] targets = getAllTargets();
		String[][] components = getAllComponents();
		String[][] varsettings = getAllVarSettings();
        // The prompts array fixes the expected outer length of the targets, components and
        // var-settings arrays: one entry per subplan prompt.
        SubplanPrompt[] prompts = theDescriptor.getSubplanPrompts();       
		
		// check to see if the targets were specified, if so, make
		// sure there are the correct number of target arrays
		int len = prompts.length;
		// The loop below reads targets[i] for every prompt, so a null or mis-sized targets array
		// is reported here, before any prompt is changed.
		if ((targets == null) || (targets.length != len)) {
			PackageInfo.throwInvalidPromptTargets(targets, prompts);
		}

		// check to see if the components were specified, if so, make
		// sure there are the correct number of component arrays
		if (components == null) {
			// Omitted components become one empty array per prompt. That only passes for prompts
			// with no component selectors. For example, with two prompts where the second has one
			// selector, the per-prompt count check fails with index 1.
			components = new String[len][0];
		} else if (components.length != len) {
			// -1 marks a mismatch in the outer array length, as opposed to the prompt index passed
			// from setComponentChoices.
			PackageInfo.throwIllegalNumberOfComponents(-1, len);
		}

		// check to see if the var settings were specified, if so, make
		// sure there are the correct number of var settings arrays
		if (varsettings == null) {
			// Same default and the same -1 convention as for components.
			varsettings = new String[len][0];
		} else if (varsettings.length != len) {
			PackageInfo.throwIllegalNumberOfVarSettings(-1, len);
		}
        
		// set the initial targets in the prompt
        for (int i = 0; i < len; i++) {
            prompts[i].setInitialTargets(targets[i]);
        }

		// now set the component choices
		setComponentChoices(components, prompts);

		// now set the var settings choices
		setVarSettingChoices(varsettings, prompts);
		
        // set whether detailed preflight should be done
		boolean detailedPreflight;
		// Null means the argument was not given, so the plan interface's default applies. An
		// explicit false overrides that default.
		if (getPerformDetailedPreflight() == null) {
			detailedPreflight = pe.getDefaultDetailedPreflight();
		} else {
			detailedPreflight = getPerformDetailedPreflight().booleanValue();
		}

        theDescriptor.setDetailedPreflight(detailedPreflight);

		// set the hosts running limit
		int hostsRunningLimit;
		// Null falls back to the configured default throttle. An explicit value is passed through
		// without a range check.
		if (getHostsRunningLimit() == null) {
			hostsRunningLimit = pe.getConfigDefaultPlanThrottle();
		} else {
			hostsRunningLimit = getHostsRunningLimit().intValue();
		}			  
        theDescriptor.setPlanThrottle(hostsRunningLimit);

		// set the plan timeout (in seconds)
		TimeInterval pto = getPlanTimeout();
		// The plan timeout must be set before execute. An indefinite interval is rejected because
		// the descriptor takes a finite count of seconds.
		if (pto.isIndefinite()) {
			PackageInfo.throwIndefinitePlanTimeout();
		}
		// The rounded value is narrowed to int.
		theDescriptor.setPlanTimeoutSecs(
			(int) pto.convertRound(TimeUtil.SEC));

		// set the native call timeout (in seconds)
		TimeInterval ncto = getNativeCallTimeout();
		// Same rule as for the plan timeout: a finite value is required.
		if (ncto.isIndefinite()) {
			PackageInfo.throwIndefiniteNativeCallTimeout();
		}
		theDescriptor.setNativeCallTimeoutSecs(
			(int) ncto.convertRound(TimeUtil.SEC));
		
		// now set plan variables
		PromptParamList ppl = theDescriptor.getPlanParameters();
		String varNames[] = ppl.getVarNames();
		// The console or a file is only used when the plan declares variables. Otherwise no
		// default output stream or reader is created.
		if (varNames.length > 0) {
			// if no output stream or input file, use the defaults
			if (getOutputStream() == null) {
				setOutputStream(System.out);
			}
			if (getPlanVariables() == null) {
				// "-" builds the standard-input reader. It goes through setPlanVariables so that
				// the closer also owns it.
				setPlanVariables(new ReaderWrapper("-"));
			}

			// gather the plan variables from the console and construct them
			VariableSettingsHolder vsh = new VariableSettingsHolder();
			PrintWriter pw = null;
			PromptParam pp = null;
			Reader r = getPlanVariables().getReader();
			// The banner and prompts are written only for standard input. A file is read silently,
			// one line per variable.
			boolean isFile = !getPlanVariables().getStandard();
			if (!isFile) {
				pw = new PrintWriter(getOutputStream());
				pw.println("Enter plan variables.");
			}
			BufferedReader planVariables = new BufferedReader(r);
			String varValue = null;
			// Values are read in getVarNames() order, one line each, so a file must list them in
			// that order with no extra lines before them.
			for (int i = 0; i < varNames.length; i++) {
                pp = ppl.getParam(varNames[i]);
                if (!isFile) {
                    if (pp.getPrompt() != null) {
                        pw.println(pp.getPrompt());
                    } else {
                        pw.println(varNames[i] + ": ");
                    }			
                    pw.print(">");
                    // The prompt is flushed before readLine so it is visible while the console
                    // waits for input.
                    pw.flush();
                }
				varValue = planVariables.readLine();

				// End of input before every variable has a value is rejected. An empty line is
				// accepted as an empty value.
				if (varValue == null) {
					PackageInfo.throwIllegalPlanVariable(
						varNames[i], varValue);
				} else {
					vsh.setVarValue(varNames[i], varValue);
				}
			}
			if (!isFile) {
				pw.println("");
				pw.flush();
			}
				
			theDescriptor.setPlanParameterValues(vsh);
		}
				
        // run the plan
        setResult(pe.runPlan(theDescriptor));
    }

	/**
	 * Sets the <code>components</code> argument of the selected plans.
	 */
	private void setComponentChoices(
		String comps[][], SubplanPrompt prompts[]) throws Exception
	{
		// For each prompt, checks the component entry count against its selector count, then
		// resolves each entry to an index and selects it. A count mismatch is reported with the
		// prompt index. An entry that cannot be resolved is reported with the component name.
		int numPlans = prompts.length;
		ComponentSelector cs = null;

		for (int i = 0; i < numPlans; i++) {
			// handle the components
			int numComponents = prompts[i].getNumComponentSelectors();
			if (comps[i].length != numComponents) {
				PackageInfo.throwIllegalNumberOfComponents(i, numComponents);
			}
			for (int j = 0; j < numComponents; j++) {
				cs = prompts[i].getComponentSelector(j);
				int newIndex = getIndexFromComponent(comps[i][j], cs);
				if (newIndex == -1) {
					PackageInfo.throwCannotResolveComponent(comps[i][j],
						cs.getComponentRef().getComponentName());
				}
				cs.setIndexOfCurrent(newIndex);
			}
		}
	}

	/**
	 * Sets the <code>varsettings</code> argument for the selected
	 * plans.
	 */
	private void setVarSettingChoices(
		String varsettings[][], SubplanPrompt prompts[]) throws Exception
	{
		// Must run after setComponentChoices, because each var-settings selector is taken from the
		// component selector's current choice. The count checked here is therefore one entry per
		// component selector.
		int numPlans = prompts.length;
		VariableSettingsSelector varSelector =  null;
		ComponentSelector cs = null;

		for (int i = 0; i < numPlans; i++) {		
			// handle the var settings
			int numVarSettings = prompts[i].getNumComponentSelectors();
			if (varsettings[i].length != numVarSettings) {
				PackageInfo.throwIllegalNumberOfVarSettings(i, numVarSettings);
			}
			for (int j = 0; j < numVarSettings; j++) {
				cs = prompts[i].getComponentSelector(j);
				varSelector = cs.getCurrent();
				int newIndex =
					getIndexFromVarSettings(varsettings[i][j], varSelector, cs);
				varSelector.setIndexOfCurrent(newIndex);
			}
		}
	}
	
	/**
	 * Gets the component index corresponding to the component selector argument.
	 */
	private int getIndexFromComponent(String comp, ComponentSelector compSelector) {
		int index;
		// "#" selects the recommended version, "-" the latest and "+" the default. Any other
		// string is matched as an exact version. The method returns -1 when nothing matches, and
		// the caller rejects that.
		if (comp.equals("#")) {
			index = compSelector.getIndexOfRecommended();
		} else if (comp.equals("-")) {
			index = compSelector.getIndexOfLatest();
		} else if (comp.equals("+")) {
			index = compSelector.getIndexOfDefault();
		} else {
			// the user specified a specific version, attempt to match it
			index = compSelector.getIndexOfVersion(comp);
		}

		if (index == -1) {
			index = -1;
		}

		return index;
	}

	/**
	 * Returns the new variable settings for a particular component selector.
	 */
	private int getIndexFromVarSettings(
		String varsettings, VariableSettingsSelector varSelector, ComponentSelector cs) {
		// "+" returns -1 without a lookup and raises no error. The caller passes that -1 straight
		// to setIndexOfCurrent.
		if (varsettings.equals("+")) {
			// if we have a user defined setting in a scripted install, reset it
			return -1;
		}
		// otherwise get the new index from the variable settings string
		int index = varSelector.getIndexOfName(varsettings);

		// if it could not be found, throw an exception
		if (index == -1) {
			// The message includes the component's name and its current version, which is the one
			// chosen by setComponentChoices.
			PackageInfo.throwCannotResolveVarSettings(
				varsettings,
				cs.getComponentRef().getComponentName(),
				cs.getCurrent().getComponent().getVersionNumber().getAsString());
		}

		return index;
	}
			
    /**
     * Clears and closes the connected input streams
     */
    public void cleanup() {
        // Closes every reader registered through setPlanVariables.
        mCloser.closeAll();
    }

	
    /**
     * Plan run help document.
     */
	protected static class PlanRunHelp extends SessionBaseHelp {

		/**
		 * Localization coordinate for this help document, fully qualified.
		 */
		private static final String COMMAND_PREFIX =
            "KEY:ui.pe.p.run";

        /**
         * The <code>executionPlanID</code> localized message for this
         * command's descrition.
         */
        private static final String MSG_EXECUTION_PLAN_ID_DESC =
            COMMAND_PREFIX + ".EXECUTION_PLAN_ID_DESC";

		/**
		 * The <code>allTargets</code> localized message for this
		 * command's descrition.
		 */
		private static final String MSG_TARGETS_DESC =
			COMMAND_PREFIX + ".TARGETS_DESC";

		/**
		 * The <code>allComponents</code> localized message for this
		 * command's descrition.
		 */
		private static final String MSG_COMPONENTS_DESC =
			COMMAND_PREFIX + ".COMPONENTS_DESC";

		/**
		 * The <code>allVarSettings</code> localized message for this
		 * command's descrition.
		 */
		private static final String MSG_VARSETTINGS_DESC =
			COMMAND_PREFIX + ".VARSETTINGS_DESC";

		/**
		 * The <code>isPreflightOnly</code> localized message for this
		 * command's descrition.
		 */
		private static final String MSG_IS_PREFLIGHT_ONLY_DESC =
			COMMAND_PREFIX + ".IS_PREFLIGHT_ONLY_DESC";

		/**
		 * The <code>performDetailedPreflight</code> localized message for this
		 * command's descrition.
		 */
		private static final String MSG_PERFORM_DETAILED_PREFLIGHT_DESC =
			COMMAND_PREFIX + ".PERFORM_DETAILED_PREFLIGHT_DESC";

		/**
		 * The <code>hostsRunningLimit</code> localized message for this
		 * command's descrition.
		 */
		private static final String MSG_HOSTS_RUNNING_LIMIT_DESC =
			COMMAND_PREFIX + ".HOSTS_RUNNING_LIMIT_DESC";

		/**
		 * The <code>planTimeout</code> localized message for this
		 * command's descrition.
		 */
		private static final String MSG_PLAN_TIMEOUT_DESC =
			COMMAND_PREFIX + ".PLAN_TIMEOUT_DESC";

		/**
		 * The <code>nativeCallTimeout</code> localized message for this
		 * command's descrition.
		 */
		private static final String MSG_NATIVE_CALL_TIMEOUT_DESC =
			COMMAND_PREFIX + ".NATIVE_CALL_TIMEOUT_DESC";

		/**
		 * The <code>planVariables</code> localized message for this
		 * command's descrition.
		 */
		private static final String MSG_PLAN_VARIABLES_DESC =
			COMMAND_PREFIX + ".PLAN_VARIABLES_DESC";
		
        /**
         * The <code>result</code> localized message for this
         * command's descrition.
         */
        private static final String MSG_RESULT_DESC =
            COMMAND_PREFIX + ".RESULT_DESC";

        /**
         * The localized message for this command's descrition.
         */
        private static final String MSG_COMMAND_DESC =
            COMMAND_PREFIX + ".COMMAND_DESC";

        /**
         * Constructs the help document.
         */
		PlanRunHelp() {
            super(PlanRun.class, MSG_COMMAND_DESC);
        }

        /**
         * Returns a list of the command's argument descriptions.
         *
         * @return The argument description list.
         */
        protected Vector getArgumentMap() {
            // Components, var settings and plan variables are listed as possibly required. execute
            // supplies a default for each of them when it is absent.
            Vector vec = super.getArgumentMap();			
			vec.addElement(
				new CommandHelpBase.RequiredArgInfo("executionPlanID",
					MSG_EXECUTION_PLAN_ID_DESC, "PID"));
			vec.addElement(
				new CommandHelpBase.RequiredArgInfo("allTargets", MSG_TARGETS_DESC, "tar"));	
			vec.addElement(new CommandHelpBase.RequiredPossiblyArgInfo(
				"allComponents", MSG_COMPONENTS_DESC, "comp"));
			vec.addElement(new CommandHelpBase.RequiredPossiblyArgInfo(
				"allVarSettings", MSG_VARSETTINGS_DESC, "vs"));
			vec.addElement(
				new CommandHelpBase.OptionalArgInfo(
					"isPreflightOnly", MSG_IS_PREFLIGHT_ONLY_DESC, "po"));
			vec.addElement(
				new CommandHelpBase.OptionalArgInfo("performDetailedPreflight",
					MSG_PERFORM_DETAILED_PREFLIGHT_DESC, "pdp"));
			vec.addElement(
				new CommandHelpBase.OptionalArgInfo(
					"hostsRunningLimit", MSG_HOSTS_RUNNING_LIMIT_DESC, "hrl"));
			vec.addElement(
				new CommandHelpBase.RequiredArgInfo("planTimeout", MSG_PLAN_TIMEOUT_DESC, "pto"));
			vec.addElement(
				new CommandHelpBase.RequiredArgInfo(
					"nativeCallTimeout", MSG_NATIVE_CALL_TIMEOUT_DESC, "nto"));
			vec.addElement(
				new CommandHelpBase.RequiredPossiblyArgInfo(
					"planVariables", MSG_PLAN_VARIABLES_DESC, "f"));
            return vec;
        }

        /**
         * Returns the command's result description.
         *
         * @return The result description.
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
			return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
		}		
    }
}
