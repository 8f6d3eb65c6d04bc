/*
 * Streams event reports for one task until that task completes, building on the event-view loop of
 * EventViewBase. setID checks that the task exists before storing it. execute then maps each task
 * and step event class to a writer and hands control to the base loop. initPrototype stamps the
 * stored task ID into the prototype event the base class supplies, and isLastEvent ends the loop
 * on a completion event. The nested writers format the start and step lines, and PlanViewHelp
 * declares the required ID argument.
 */
package com.ellebex.rolloutexpress.ui.executor.commands;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXStepEvent;
import com.ellebex.rolloutexpress.event.ROXTaskCompleteEvent;
import com.ellebex.rolloutexpress.event.ROXTaskEvent;
import com.ellebex.rolloutexpress.event.ROXTaskStartEvent;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.event.commands.EventViewBase;
import com.ellebex.rolloutexpress.ui.executor.formatters.ExecutorUtil;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * This command will enter a "loop" that will output reports for a particular
 * task.  This command stops looping when the task is complete.
 *
 */
public class PlanView extends EventViewBase {
  /**
   * Built during static initialization.
   */
  private static CommandHelp   sHelp = new PlanViewHelp();

  /**
   * Task whose events are shown; stays null until setID succeeds.
   */
  private TaskID mID;

  public void setID(TaskID ID) throws Exception {
    PlanInterface pe = Context.getPlanInterface();
    // The return value is unused and the call serves only as a check, so a failed lookup throws
    // before mID changes and any earlier ID stays in place.
    pe.getTaskInfoForTaskID(ID); // exception if ID not found.
    mID = ID;
  }

  public TaskID getID() { return mID; }

  public CommandHelp getHelp() {
    return sHelp;
  }

  public void execute() throws Exception {
    // All writers are registered before super.execute() starts the loop.
    registerEventWriter(ROXTaskStartEvent.class,         TaskStartWriter.INST);
    registerEventWriter(ROXTaskCompleteEvent.class,      EventViewBase.HeaderWriter.INST);
    // Unlike the other writers, progress events get a fresh ProgressWriter on each execute rather
    // than a shared INST.
    registerEventWriter(com.ellebex.rolloutexpress.event.ROXTaskProgressEvent.class,      new EventViewBase.ProgressWriter());
    registerEventWriter(com.ellebex.rolloutexpress.event.ROXTaskFailedEvent.class,        EventViewBase.MessageWriter.INST);
    registerEventWriter(com.ellebex.rolloutexpress.event.ROXTaskAbortRequestedEvent.class,EventViewBase.MessageWriter.INST);
    registerEventWriter(com.ellebex.rolloutexpress.event.ROXTaskAbortEvent.class,         EventViewBase.MessageWriter.INST);
    // Step start, complete and failed events all share StepWriter, so they print the same one-line
    // format.
    registerEventWriter(com.ellebex.rolloutexpress.event.ROXStepStartEvent.class,         StepWriter.INST);
    registerEventWriter(com.ellebex.rolloutexpress.event.ROXStepCompleteEvent.class,      StepWriter.INST);
    registerEventWriter(com.ellebex.rolloutexpress.event.ROXStepFailedEvent.class,        StepWriter.INST);

    super.execute();
  }

  protected void initPrototype(ROXEvent ev) {
    // The cast assumes the base class passes in a task event; any other event type throws
    // ClassCastException here.
    ROXTaskEvent taskEv = (ROXTaskEvent)ev;

    taskEv.setTaskID(getID());
  }

  protected boolean isLastEvent(ROXEvent ev) {
    // Failed and abort events return false, so only a task-complete event counts as the last one.
    return ev instanceof ROXTaskCompleteEvent;
  }

  protected static class TaskStartWriter extends EventViewBase.HeaderWriter {
    public boolean write(PrintWriter pw, ROXEvent ev) throws Exception {
      writeHeader(pw, ev);

      pw.println(":");

      ROXTaskStartEvent step = (ROXTaskStartEvent)ev;
      // Prints the task summary after the header line has ended, passing a single space as the
      // third argument.
      ExecutorUtil.summaryWrite(pw, step.getTaskInfo(), " ");

      return true;
    }

    public static final TaskStartWriter INST = new TaskStartWriter();
  }

  protected static class StepWriter extends EventViewBase.HeaderWriter {
    public boolean write(PrintWriter pw, ROXEvent ev) throws Exception {
      writeHeader(pw, ev);

      ROXStepEvent step = (ROXStepEvent)ev;
      Target t = step.getTarget();

      pw.print(": ");
      pw.print(step.getIsPreflight() ? "preflight" : "actual");
      pw.print(" ");
      pw.print(step.getStepTypeDescription());
      pw.print("(");
      pw.print(step.getStepID());
      pw.print(") on ");
      pw.print(t.getInitialHost().getName());

      // For a non-preflight step with ID 7 whose initial host is web1 and physical host is vm3,
      // the line reads ": actual <type description>(7) on web1 (vm3)"; when both host IDs are
      // equal, the part in parentheses is left off.
      if (!t.getInitialHostID().equals(t.getPhysicalHostID())) {
        pw.print(" (");
        pw.print(t.getPhysicalHost().getName());
        pw.print(")");
      }

      pw.println();

      return true;
    }

    public static final StepWriter INST = new StepWriter();
  }

  protected static class PlanViewHelp extends EventViewBaseHelp {
    private static final String HEADER_PREFIX = "ui.pe.p.lo";
    /**
     * Every message key gets a "KEY:" tag before the header prefix, so MSG_ID_DESC becomes
     * "KEY:ui.pe.p.lo.ID_DESC".
     */
    private static final String COMMAND_PREFIX = "KEY:" + HEADER_PREFIX;

    private static final String MSG_ID_DESC = COMMAND_PREFIX + ".ID_DESC";
    private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";


    protected Vector getArgumentMap() {
      Vector map = super.getArgumentMap();

      map.addElement(new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));

      // Runs after ID has been added, so whatever addArguments appends comes after ID in the map.
      super.addArguments(map);

      return map;
    }

    PlanViewHelp() {
      super(PlanView.class,
            MSG_COMMAND_DESC);
    }
  }
}
