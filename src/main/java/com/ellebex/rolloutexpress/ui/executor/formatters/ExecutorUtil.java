/*
 * Renders executor data as indented, localized text on a PrintWriter: task details, subplan infos
 * and prompts, per-target statuses, running plans and native step output. Every label is a message
 * key resolved through Context at print time. IDs are turned into beans through Context's
 * converter handler and passed to the plan, host, component and user formatters. Nested writers
 * get the caller's prefix plus one space, so each level indents one column deeper. List-style
 * writers print one labelled line per value; the status, running-plan and native-output writers
 * build a fixed-width Table and finish it with endPrinting.
 */
package com.ellebex.rolloutexpress.ui.executor.formatters;

import com.ellebex.rolloutexpress.config.GeneratedVariableSettings;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.event.TargetStatus;
import com.ellebex.rolloutexpress.event.query.bean.RunningPlanBean;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.SubplanInfo;
import com.ellebex.rolloutexpress.executor.SubplanPrompt;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.executor.task.TaskExecutor;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSelector;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.userdb.User;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.componentdb.formatters.ComponentDBUtil;
import com.ellebex.rolloutexpress.ui.converters.TimeInterval;
import com.ellebex.rolloutexpress.ui.hostdbx.formatters.HostUtil;
import com.ellebex.rolloutexpress.ui.plandb.formatters.PlanDBUtil;
import com.ellebex.rolloutexpress.ui.rule.converters.HostStatus2String;
import com.ellebex.rolloutexpress.ui.userdb.formatters.UserUtil;
import com.ellebex.util.TimeUtil;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.table.Column;
import com.ellebex.util.table.Table;

import java.io.PrintWriter;
import java.util.Date;

/**
 * Holds only static helpers; the private constructor stops instances from being created.
 */
public final class ExecutorUtil {

    private ExecutorUtil() {
    }

    //////////////////////////////////////////////////////////////////////
    // TaskInfo
    //////////////////////////////////////////////////////////////////////

    private static final String TASK_INFO_FORMAT_PREFIX = "ui.pe.format.ti.";

    /**
     * Each key is a shared prefix plus a suffix, and is resolved to display text by toText only
     * when a line is printed.
     */
    private static final String TASK_INFO_ID_HEADER =
        TASK_INFO_FORMAT_PREFIX + "ID_HEADER";

    private static final String TASK_INFO_PERFORM_DETAILED_PREFLIGHT_HEADER =
        TASK_INFO_FORMAT_PREFIX + "PERFORM_DETAILED_PREFLIGHT_HEADER";

    private static final String TASK_INFO_HOSTS_RUNNING_LIMIT =
        TASK_INFO_FORMAT_PREFIX + "HOSTS_RUNNING_LIMIT_HEADER";

    private static final String TASK_INFO_EXEC_PLAN_HEADER =
        TASK_INFO_FORMAT_PREFIX + "EXEC_PLAN_HEADER";

    private static final String TASK_INFO_IS_PREFLIGHT_HEADER =
        TASK_INFO_FORMAT_PREFIX + "IS_PREFLIGHT_HEADER";

    private static final String TASK_INFO_RUNNER_HEADER =
        TASK_INFO_FORMAT_PREFIX + "RUNNER_HEADER";

    private static final String TASK_INFO_PLAN_TIMEOUT_HEADER =
        TASK_INFO_FORMAT_PREFIX + "PLAN_TIMEOUT_HEADER";

    private static final String TASK_INFO_NATIVE_CALL_TIMEOUT_HEADER =
        TASK_INFO_FORMAT_PREFIX + "NATIVE_CALL_TIMEOUT_HEADER";

    private static final String TASK_INFO_SUBPLAN_PROMPTS_HEADER =
        TASK_INFO_FORMAT_PREFIX + "SUBPLAN_PROMPTS_HEADER";

    private static final String TASK_INFO_TARGET_STATUS_HEADER =
        TASK_INFO_FORMAT_PREFIX + "TARGET_STATUS_HEADER";

    /**
     * Write the TaskInfo.
     */
    public static void write(PrintWriter pw, TaskInfo t, String prefix)
        throws Exception
    {
        // Output order is the ID, then the summary (plan, preflight flag, runner), then throttle
        // and timeouts, then the nested subplan list and status table. The nested parts are
        // indented one space deeper than these lines.
        pw.print(prefix);
        pw.println(toText(TASK_INFO_ID_HEADER)+
                   ": "+t.getTaskID());
        summaryWrite(pw,t,prefix);
        pw.print(prefix);
        pw.println(toText(TASK_INFO_PERFORM_DETAILED_PREFLIGHT_HEADER)+
                   ": "+t.getDetailedPreflight());
        pw.print(prefix);
        pw.println(toText(TASK_INFO_HOSTS_RUNNING_LIMIT)+
                   ": "+t.getPlanThrottle());
        pw.print(prefix);
        // The integer second counts are rendered through secs2String rather than printed raw, so
        // the converter decides the display form.
        pw.println(toText(TASK_INFO_PLAN_TIMEOUT_HEADER)+
                   ": "+secs2String(t.getPlanTimeoutSecs()));
        pw.print(prefix);
        pw.println(toText(TASK_INFO_NATIVE_CALL_TIMEOUT_HEADER)+
                   ": "+secs2String(t.getNativeCallTimeoutSecs()));
        pw.print(prefix);
        pw.println(toText(TASK_INFO_SUBPLAN_PROMPTS_HEADER)+":");
        write(pw, t.getSubplanInfos(), prefix+" ");
        pw.print(prefix);
        pw.println(toText(TASK_INFO_TARGET_STATUS_HEADER)+":");
        // Target statuses come from the task at print time, so a PlanExecutionException from the
        // lookup stops the output part-way after the earlier lines are printed.
        write(pw,getTargetStatus(t),prefix+" ");
    }

    /**
     * Get the status of all targets of the task.
     */
    private static TargetStatus[] getTargetStatus(TaskInfo t)
    throws PlanExecutionException {
        // Thin wrapper that narrows the checked exception to PlanExecutionException for this
        // lookup.
        return t.getAllTargetsStatus();
    }

    /**
     * Write a summary of the TaskInfo.
     */
    public static void summaryWrite(PrintWriter pw, TaskInfo t, String prefix)
        throws Exception
    {
        pw.print(prefix);
        pw.println(toText(TASK_INFO_EXEC_PLAN_HEADER)+":");
        // The plan ID is resolved to an ExecutionPlan bean and printed by PlanDBUtil instead of as
        // a bare ID.
        write(pw,t.getPlanID(),prefix+" ");
        pw.print(prefix);
        pw.println(toText(TASK_INFO_IS_PREFLIGHT_HEADER)+
                   ": "+TaskExecutor.isPreflightRunLevel(t.getRunLevel()));
        pw.print(prefix);
        pw.println(toText(TASK_INFO_RUNNER_HEADER)+":");
        write(pw,t.getRoxUser(),prefix+" ");
    }

    //////////////////////////////////////////////////////////////////////
    // SubplanInfo
    //////////////////////////////////////////////////////////////////////

    /**
     * Write a list of SubplanInfos.
     */
    public static void write(PrintWriter pw, SubplanInfo[] subplanInfos, 
        String prefix) throws Exception
    {
        // A null or empty array prints one prefixed NONE line and nothing else. For example,
        // prefix "  " gives "  " followed by the text for ui.pe.format.NONE.
        if (subplanInfos == null || subplanInfos.length==0) {
            pw.println(prefix + toText(NONE));
            return;
        }
        for (int i=0; i<subplanInfos.length; i++) {
            pw.print(prefix);
            // Indices shown to the user are 1-based, so element 0 prints as 1.
            pw.println(toText(SUBPLAN_PROMPT_INDEX_HEADER)+
                       ": "+(i+1));
            write(pw,subplanInfos[i],prefix+" ");
        }
    }

    private static final String SUBPLAN_PROMPT_FORMAT_PREFIX = 
        "ui.pe.format.sp.";

    /**
     * These keys are shared by the SubplanInfo and SubplanPrompt writers, so both show the same
     * labels.
     */
    private static final String SUBPLAN_PROMPT_INDEX_HEADER =
        SUBPLAN_PROMPT_FORMAT_PREFIX + "INDEX_HEADER";

    private static final String SUBPLAN_PROMPT_ID_HEADER = 
        SUBPLAN_PROMPT_FORMAT_PREFIX + "ID_HEADER";

    private static final String SUBPLAN_PROMPT_NAME_HEADER = 
        SUBPLAN_PROMPT_FORMAT_PREFIX +  "NAME_HEADER";

    private static final String SUBPLAN_PROMPT_TARGETS_HEADER =
        SUBPLAN_PROMPT_FORMAT_PREFIX + "TARGETS_HEADER";

    private static final String SUBPLAN_PROMPT_COMPANDVARS_HEADER =
        SUBPLAN_PROMPT_FORMAT_PREFIX + "COMPANDVARS_HEADER";

    /**
     * Write a SubplanInfo.
     */
    public static void write(PrintWriter pw, SubplanInfo info, String prefix)
        throws Exception
    {
        pw.print(prefix);
        pw.println(toText(SUBPLAN_PROMPT_ID_HEADER)+
                   ": "+info.getSubplanID());
        pw.print(prefix);
        pw.println(toText(SUBPLAN_PROMPT_NAME_HEADER)+
                   ": "+info.getSubplanName());
        pw.print(prefix);
        pw.println(toText(SUBPLAN_PROMPT_TARGETS_HEADER)+":");
        // Initial target hosts are resolved to Host beans and printed by HostUtil.
        write(pw, info.getInitialHostIDs(), prefix+" ");
        pw.print(prefix);
        pw.println(toText(SUBPLAN_PROMPT_COMPANDVARS_HEADER)+":");
        // Component IDs and generated variable settings IDs are passed together as parallel
        // arrays.
        write(pw,info.getComponentIDs(),info.getGeneratedVariableSettingsIDs(),
              prefix+" ");
    }


    //////////////////////////////////////////////////////////////////////
    // SubplanPrompt
    //////////////////////////////////////////////////////////////////////

    /**
     * Write a list of SubplanPrompts.
     */
    public static void write(PrintWriter pw, SubplanPrompt[] subplanPrompts, 
        String prefix) throws Exception
    {
        if( subplanPrompts == null || subplanPrompts.length==0 ) {
            pw.println(prefix + toText(NONE));
            return;
        }
        for (int i=0; i<subplanPrompts.length; i++) {
            pw.print(prefix);
            pw.println(toText(SUBPLAN_PROMPT_INDEX_HEADER)+
                       ": "+(i+1));
            write(pw, subplanPrompts[i], prefix+" ");
        }
    }

    /**
     * Write a SubplanPrompt.
     */
    public static void write(PrintWriter pw, SubplanPrompt prompt, 
        String prefix) throws Exception
    {
        pw.print(prefix);
        pw.println(toText(SUBPLAN_PROMPT_ID_HEADER)+
                   ": "+prompt.getSubplanID());
        pw.print(prefix);
        pw.println(toText(SUBPLAN_PROMPT_NAME_HEADER)+
                   ": "+prompt.getSubplanName());
        // ComponentSelectors are written instead of targets
        pw.print(prefix);
        pw.println(toText(SUBPLAN_PROMPT_COMPANDVARS_HEADER)+":");

        // The prompt exposes selectors only by index, so they are copied into an array of exactly
        // len entries for ComponentDBUtil. A count of 0 passes an empty array.
        int len = prompt.getNumComponentSelectors();
        ComponentSelector[] cs = new ComponentSelector[len];
        for (int i=0; i<len; i++) {
            cs[i] = prompt.getComponentSelector(i);
        }
        ComponentDBUtil.write(pw, cs, prefix+" ");

    }

    //////////////////////////////////////////////////////////////////////
    // HostStatus
    //////////////////////////////////////////////////////////////////////

    private static final String TARGET_STATUS_FORMAT_PREFIX = 
        "ui.pe.format.hs.";

    private static final String TARGET_STATUS_ID_HEADER = 
        TARGET_STATUS_FORMAT_PREFIX + "ID_HEADER";

    private static final String TARGET_STATUS_NAME_HEADER = 
        TARGET_STATUS_FORMAT_PREFIX + "NAME_HEADER";

    private static final String TARGET_STATUS_STATUS_HEADER = 
        TARGET_STATUS_FORMAT_PREFIX + "STATUS_HEADER";

    /**
     * Write out the Target Statuses.
     */
    public static void write(PrintWriter pw, TargetStatus[] statuses,
        String prefix) throws Exception
    {
        // Widths are 45, 15 and 10 characters for host ID, host name and status, each left-aligned
        // and headed by localized text.
        Column[] columns = new Column[] {
            new Column(45, Column.ALIGN_LEFT,
                Context.getMessageText(TARGET_STATUS_ID_HEADER)),
            new Column(15, Column.ALIGN_LEFT,
                Context.getMessageText(TARGET_STATUS_NAME_HEADER)),
            new Column(10, Column.ALIGN_LEFT,
                Context.getMessageText(TARGET_STATUS_STATUS_HEADER)),
        };
        Table t = new Table(pw, columns, prefix);
        // One buffer is reused for every row; all three slots are overwritten before each
        // printRow, so no value carries over from the previous row.
        String[] data = new String[3];
        for (int i=0; i<statuses.length; i++) {
            HostID hostID = statuses[i].getHostID();
            data[0] = hostID.toString();
            // Each row converts its host ID to a Host bean to get the name, so there is one
            // converter lookup per status.
            Host host = (Host) convert(hostID, Host.class);
            data[1] = host.getName();
            data[2] = HostStatus2String.convert(statuses[i].getStatus());
            t.printRow(CollectionUtil.getEnumeration(data));
        }
        // endPrinting completes the table after the last row and is called even when there were no
        // rows.
        t.endPrinting();
    }

    //////////////////////////////////////////////////////////////////////
    // RunningPlan
    //////////////////////////////////////////////////////////////////////

    private static final String RUNNING_PLAN_FORMAT_PREFIX = 
        "ui.pe.format.rp.";

    private static final String RUNNING_PLAN_TASKID_HEADER = 
        RUNNING_PLAN_FORMAT_PREFIX + "TASKID_HEADER";

    private static final String RUNNING_PLAN_STARTEDENDED_HEADER = 
        RUNNING_PLAN_FORMAT_PREFIX + "STARTEDENDED_HEADER";

    private static final String RUNNING_PLAN_LIVE_HEADER = 
        RUNNING_PLAN_FORMAT_PREFIX +  "LIVE_HEADER";

    /**
     * Write all the RunningPlanBeans.
     */
    public static void write(PrintWriter pw, RunningPlanBean[] plans,
        String prefix) throws Exception {
        // Widths are 45 for task ID, 17 for the started/ended time and 4 for the centred live
        // marker.
        Column[] columns = new Column[] {
            new Column(45, Column.ALIGN_LEFT,
                Context.getMessageText(RUNNING_PLAN_TASKID_HEADER)),
            new Column(17, Column.ALIGN_LEFT,
                Context.getMessageText(RUNNING_PLAN_STARTEDENDED_HEADER)),
            new Column(4, Column.ALIGN_CENTER,
                Context.getMessageText(RUNNING_PLAN_LIVE_HEADER)),
        };
        Table t = new Table(pw, columns, prefix);
        String[] data = new String[3];
        for (int i=0; i<plans.length; i++) {
            data[0] = plans[i].getTaskID().toString();
            final Date date;
            // A running plan shows its start date and a finished plan shows its completion date,
            // so one column serves both cases.
            if (plans[i].getIsRunning()) {
                date = plans[i].getStartDate();
            } else {
                date = plans[i].getCompleteDate();
            }
            // The chosen date is formatted to text by the converter handler, not by Date.toString.
            data[1] = (String)
                Context.getConverterHandler().convert(date, String.class);
            // The live column is "+" for a running plan and "-" otherwise, using the same flag
            // that chose the date.
            data[2] = plans[i].getIsRunning() ? "+" : "-";
            t.printRow(CollectionUtil.getEnumeration(data));
        }
        t.endPrinting();
    }

    //////////////////////////////////////////////////////////////////////
    // StepNativeOutput
    //////////////////////////////////////////////////////////////////////

    private static final String EXEC_NATIVE_OUTPUT_FORMAT_PREFIX = 
        "ui.pe.format.eno.";

    private static final String EXEC_NATIVE_OUTPUT_STDOUT_HEADER = 
        EXEC_NATIVE_OUTPUT_FORMAT_PREFIX + "STDOUT_HEADER";

    private static final String EXEC_NATIVE_OUTPUT_STDERR_HEADER = 
        EXEC_NATIVE_OUTPUT_FORMAT_PREFIX +  "STDERR_HEADER";

    private static final String EXEC_NATIVE_OUTPUT_EXIT_CODE_HEADER = 
        EXEC_NATIVE_OUTPUT_FORMAT_PREFIX + "EXIT_CODE_HEADER";

    private static final String STEP_FORMAT_PREFIX = 
        "ui.pe.format.st.";

    private static final String STEP_ID_HEADER = 
        STEP_FORMAT_PREFIX + "STEPID_HEADER";

    /**
     * Shared key for the placeholder text used by several writers whenever there is nothing to
     * show.
     */
    private static final String NONE = "ui.pe.format.NONE";

    /**
     * Write the ExecNativeOutput array.
     */
    public static void write(PrintWriter pw, ExecNativeOutput[] enoArray, 
                             String prefix) throws Exception
    {

        // Only null prints the NONE line, and without the prefix; a non-null empty array still
        // prints the table with no rows.
        if( enoArray == null) {
            pw.println(toText(NONE));
            return;
        }

        // Headers use toText here, which resolves the same way as Context.getMessageText; output
        // columns are 50 characters wide each.
        Column[] columns = new Column[] {
            new Column(45, Column.ALIGN_LEFT,
                toText(STEP_ID_HEADER)),
            new Column(6, Column.ALIGN_LEFT,
                toText(EXEC_NATIVE_OUTPUT_EXIT_CODE_HEADER)),
            new Column(50, Column.ALIGN_LEFT,
                toText(EXEC_NATIVE_OUTPUT_STDOUT_HEADER)),
            new Column(50, Column.ALIGN_LEFT,
                toText(EXEC_NATIVE_OUTPUT_STDERR_HEADER)),
        };
        Table t = new Table(pw, columns, prefix);
        String[] data = new String[4];
        for (int i=0; i<enoArray.length; i++) {
            data[0] = enoArray[i].getStepID().toString();
            // A missing exit code is shown as the NONE text, so the column never holds an empty
            // value for that case.
            data[1] = 
                (enoArray[i].getExitCode()==null ? toText(NONE) :
                 enoArray[i].getExitCode()
                 );
            data[2] = enoArray[i].getOutput();
            data[3] = enoArray[i].getError();
            t.printRow(CollectionUtil.getEnumeration(data));
        }
        t.endPrinting();
    }

    //////////////////////////////////////////////////////////////////////
    // assorted IDs
    //////////////////////////////////////////////////////////////////////

    /**
     * Write the ExecutionPlan.
     */
    private static void write(PrintWriter pw, ExecutionPlanID planID, 
        String prefix) throws Exception
    {
        // The single ID is wrapped in a one-element array because the converter maps ID arrays to
        // bean arrays and PlanDBUtil writes an array.
        PlanDBUtil.write(pw, (ExecutionPlan[])
            convert(new ExecutionPlanID[]{planID}, ExecutionPlan[].class), prefix);
    }

    /**
     * Write the Host beans.
     */
    private static void write(PrintWriter pw, HostID[] hostIDs, String prefix)
        throws Exception
    {
        // The whole ID array is converted in one call, then cast to Host[] for HostUtil.
        HostUtil.write(pw, (Host[])
                       convert(hostIDs, Host[].class), prefix);
    }

    /**
     * Write the Component and GeneratedVariableSettings beans.
     * GeneratedVariableSettings entries may be null; their names
     * are written as null then.
     */
    private static void write(PrintWriter pw, ComponentID[] componentIDs,
        GeneratedVariableSettingsID[] settingIDs, String prefix)
        throws Exception
    {
        // Both ID arrays are converted before printing; the names array is sized to the converted
        // settings array, not the component array.
        Component[] comps = (Component[])
            convert(componentIDs, Component[].class);
        GeneratedVariableSettings[] gvs = (GeneratedVariableSettings[])
            convert(settingIDs, GeneratedVariableSettings[].class);
        String[] varsettingsNames = new String[gvs.length];
        for (int i=0; i<gvs.length; i++) {
            // A null settings bean stays null in the names array rather than raising an exception;
            // for example, two settings with the second null give {name, null}.
            varsettingsNames[i] = gvs[i]==null ? null : gvs[i].getName();
        }
        ComponentDBUtil.write(pw, comps, varsettingsNames, prefix);
    }

    /**
     * Write the User bean.
     */
    private static void write(PrintWriter pw, UserID userID, String prefix)
        throws Exception
    {
        // detailedWrite is used for the task's runner, so the user section is longer than a list
        // row.
        UserUtil.detailedWrite(pw, (User[])
            convert(new UserID[]{userID}, User[].class), prefix);
    }

    //////////////////////////////////////////////////////////////////////
    // Util Functions
    //////////////////////////////////////////////////////////////////////

    private static Object convert(Object inObj, Class cls) throws Exception {
        // All bean lookups and text formatting pass through this one point; callers cast the
        // returned Object to the requested class, and conversion failures propagate as Exception.
        return Context.getConverterHandler().convert(inObj, cls);
    }

    private static String secs2String(int secs) throws Exception {
        // Seconds are wrapped with the TimeUtil.SEC unit before conversion. For example, a plan
        // timeout of 300 becomes TimeInterval(300, SEC), which the converter turns into display
        // text.
        return (String)
            convert(new TimeInterval(secs, TimeUtil.SEC),
                    String.class);
    }

    /**
     * Protected so that other code in this package can resolve labels with the same lookup.
     */
    protected static String toText(String messageKey) {
        return Context.getMessageText(messageKey);
    }
}//end of ExecutorUtil class
