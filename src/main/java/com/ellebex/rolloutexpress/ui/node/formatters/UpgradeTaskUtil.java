/*
 * Renders upgrade task status as text on a PrintWriter, taking every label from message keys built
 * from one shared prefix. detailedWrite prints a header with the task id, state and times, then a
 * node status count line, then a table with one row per node. summaryWrite prints the same header
 * and count line for each summary in an array, followed by an abort message where one applies.
 * convertToTaskSummaryAndWrite computes one summary from a task status and passes it to
 * summaryWrite. Both paths use printStatus for the count line, and printStatus calls
 * printNodeStateCount once per node state.
 */
package com.ellebex.rolloutexpress.ui.node.formatters;

import com.ellebex.rolloutexpress.node.upgrade.UpgradeNodeStatus;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskStatus;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskSummary;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.table.Table;

import java.io.PrintWriter;

public class UpgradeTaskUtil {
   /**
    * Every key below starts with this prefix, and toText looks up the full key, so the printed
    * wording comes from the message source and not from these strings.
    */
   private static final String NODE_FORMAT_PREFIX="ui.node.format.au.";
   private static final String UPGRADE_TASK_ID              = NODE_FORMAT_PREFIX + "UPGRADE_TASK_ID";
   private static final String UPGRADE_TASK_STATE           = NODE_FORMAT_PREFIX + "UPGRADE_TASK_STATE";
   private static final String START_TIME                   = NODE_FORMAT_PREFIX + "START_TIME";
   private static final String END_TIME                     = NODE_FORMAT_PREFIX + "END_TIME";
   private static final String NODE_STATUS                  = NODE_FORMAT_PREFIX + "NODE_STATUS";
   private static final String IN_PROGRESS                  = NODE_FORMAT_PREFIX + "IN_PROGRESS";
   private static final String SUCCESSFUL                   = NODE_FORMAT_PREFIX + "SUCCESSFUL";
   private static final String FAILED                       = NODE_FORMAT_PREFIX + "FAILED";
   private static final String ACTIONREQUIRED               = NODE_FORMAT_PREFIX + "ACTIONREQUIRED";
   private static final String PARTIALLYCOMPLETED           = NODE_FORMAT_PREFIX + "PARTIALLYCOMPLETED";
   private static final String DEPLOYED                     = NODE_FORMAT_PREFIX + "DEPLOYED";
   private static final String UNPROCESSED                  = NODE_FORMAT_PREFIX + "UNPROCESSED";
   private static final String NOT_STARTED                  = NODE_FORMAT_PREFIX + "NOT_STARTED";
   private static final String NODES_ALREADY_UPGRADED       = NODE_FORMAT_PREFIX + "NODES_ALREADY_UPGRADED";
   private static final String UPGRADING                    = NODE_FORMAT_PREFIX + "UPGRADING";
   private static final String UPGRADED                     = NODE_FORMAT_PREFIX + "UPGRADED";
   private static final String NO_END_TIME                  = NODE_FORMAT_PREFIX + "NO_END_TIME";
   private static final String NO_START_TIME                = NODE_FORMAT_PREFIX + "NO_START_TIME";
   private static final String ALL_NODE_DETAILS             = NODE_FORMAT_PREFIX + "ALL_NODE_DETAILS";
   private static final String NODE_NAME                    = NODE_FORMAT_PREFIX + "NODE_NAME";
   private static final String NODE_STATE                   = NODE_FORMAT_PREFIX + "NODE_STATE";
   private static final String NODE_TYPE                    = NODE_FORMAT_PREFIX + "NODE_TYPE";
   private static final String NODE_DETAIL                  = NODE_FORMAT_PREFIX + "NODE_DETAIL";
   private static final String UPGRADE_ABORT_SUMMARY_MESSAGE= NODE_FORMAT_PREFIX + "UPGRADE_ABORT_SUMMARY_MESSAGE";
   private static final String UPGRADE_ABORT_DETAIL_MESSAGE = NODE_FORMAT_PREFIX + "UPGRADE_ABORT_DETAIL_MESSAGE";


   /**
    * Method detailedWrite takes in a UpgradeTaskStatus object that contains the
    * status in depth details. This method prints the task id, state, start and
    * end time and node status counts to a PrintWriter, followed by a table with
    * the name, type, state and detail of every node.
    */
   public static void detailedWrite(PrintWriter pw, UpgradeTaskStatus taskStatus, String prefix)
      throws Exception {
      // getTaskID and getTaskState are used without a null check, so a status missing either one
      // throws a NullPointerException in this header.
      pw.println(toText(UPGRADE_TASK_ID) + " : " + taskStatus.getTaskID().toString());
      pw.println(toText(UPGRADE_TASK_STATE) + " : " + taskStatus.getTaskState().toString());
      // The label is written with print rather than println, so the converted time or the
      // no-start-time text finishes the same line.
      pw.print(toText(START_TIME) + " : ");
      if (null != taskStatus.getStartTime()) {
         // Times become strings through the converter handler held by Context, so that handler
         // sets their format.
         pw.println(Context.getConverterHandler().convert(taskStatus.getStartTime(), String.class));
      } else {
         pw.println(toText(NO_START_TIME));
      }
      
      pw.print(toText(END_TIME) + " : ");
      if (null != taskStatus.getEndTime()) {
         pw.println(Context.getConverterHandler().convert(taskStatus.getEndTime(), String.class));
      } else {
         pw.println(toText(NO_END_TIME));
      }
      
      // The count line comes from a summary computed from the status, which is the same
      // computation convertToTaskSummaryAndWrite uses, so both outputs show the same counts.
      UpgradeTaskSummary uTaskSummary = taskStatus.computeUpgradeTaskSummary();
      printStatus(pw, uTaskSummary);
      
      UpgradeNodeStatus[] nodeStatus = taskStatus.getAllNodeStatus();
      // When there are no node entries the method stops after the count line, so neither the abort
      // message nor the node table is printed, even for an aborted task.
      if (null == nodeStatus || 0 == nodeStatus.length)
         return;
      pw.println("");
      
      // This path prints the detail abort message, while summaryWrite prints the summary one, and
      // it only gets here when nodes exist.
      if (taskStatus.isAborted()) {
         pw.println(toText(UPGRADE_ABORT_DETAIL_MESSAGE));
      }
      
      pw.println();
      pw.println(toText(ALL_NODE_DETAILS));
      pw.println();
      
      // There are four left-aligned columns with widths 15, 6, 20 and 35. Their order must match
      // the order in which data is filled in the loop below.
      com.ellebex.util.table.Column[] columns = {
            new com.ellebex.util.table.Column(15, com.ellebex.util.table.Column.ALIGN_LEFT, toText(NODE_NAME)),
            new com.ellebex.util.table.Column(6,  com.ellebex.util.table.Column.ALIGN_LEFT, toText(NODE_TYPE)),
            new com.ellebex.util.table.Column(20, com.ellebex.util.table.Column.ALIGN_LEFT, toText(NODE_STATE)),
            new com.ellebex.util.table.Column(35, com.ellebex.util.table.Column.ALIGN_LEFT, toText(NODE_DETAIL))
      };
      
      // The caller's prefix plus one space goes to the table, while the header lines above are
      // written without it.
      Table t = new Table(pw, columns, prefix + " ");
      int j = 1;
      // One array is refilled for each node. All four slots are overwritten before each printRow,
      // so no value from an earlier node remains in a row.
      String[] data = new String[4];
      for (int i = 0; i < nodeStatus.length ; ++i , ++j) {
         data[0] = nodeStatus[i].getName();
         // getType and getState are converted with toString, so a node missing either one throws
         // here. Name and detail are passed exactly as returned.
         data[1] = nodeStatus[i].getType().toString();
         data[2] = nodeStatus[i].getState().toString();
         data[3] = nodeStatus[i].getDetail();
         t.printRow(CollectionUtil.getEnumeration(data));
      }
      // This runs once, after the last row. It is never reached when the early return above fires,
      // because no Table is built in that case.
      t.endPrinting();
   }
   
   
   /**
    * Method convertToTaskSummaryAndWrite takes in a UpgradeTaskStatus object that contains the
    * status in depth details. This method creates a UpgradeTaskSummary and prints the summary to a 
    * PrintWriter in the format of {@link #summaryWrite}.
    */

   public static void convertToTaskSummaryAndWrite(PrintWriter pw, UpgradeTaskStatus taskStatus, String prefix)
      throws Exception {
      // The single summary is wrapped in a one-element array so that summaryWrite's per-summary
      // format is reused for one task, including its prefix line and summary abort message.
      UpgradeTaskSummary upgradeTaskSummary = taskStatus.computeUpgradeTaskSummary();
      UpgradeTaskSummary[] taskSummaryArray = new UpgradeTaskSummary[1];
      taskSummaryArray[0] = upgradeTaskSummary;
      if (null != taskSummaryArray && 0 != taskSummaryArray.length) {
         summaryWrite(pw,taskSummaryArray, prefix);
      }
   }
   
   
   /**
    * Method summaryWrite takes in UpgradeTaskSummary objects that contain the Summary Info.
    * For each summary this method prints the prefix, task id, state, start and end time,
    * node status counts and, if the task was aborted, an abort message to a PrintWriter.
    */
   
   public static void summaryWrite(PrintWriter pw, UpgradeTaskSummary[] summaries, String prefix)
      throws Exception {
      // An empty array prints nothing, and a null array throws a NullPointerException when its
      // length is read. Summaries are printed in array order.
      for (int i = 0; i < summaries.length; ++i) {
         pw.println(prefix);
         pw.println(toText(UPGRADE_TASK_ID) + " : " + summaries[i].getTaskID().toString());
         
         pw.println(toText(UPGRADE_TASK_STATE) + " : " + summaries[i].getTaskState().toString());
         
         pw.print(toText(START_TIME) + " : ");
         if (null != summaries[i].getStartTime()) {
            pw.println(Context.getConverterHandler().convert(summaries[i].getStartTime(), String.class));
         } else {
            pw.println(toText(NO_START_TIME));
         }
         
         pw.print(toText(END_TIME) + " : ");
         if (null != summaries[i].getEndTime()) {
            pw.println(Context.getConverterHandler().convert(summaries[i].getEndTime(), String.class));
         } else {
            pw.println(toText(NO_END_TIME));
         }
         
         // printStatus ends the count line itself, so the abort message below starts on a new
         // line.
         printStatus(pw, summaries[i]);
         
         if (summaries[i].isAborted()) {
            pw.println(toText(UPGRADE_ABORT_SUMMARY_MESSAGE));
         }
      }
   }
   
   
   /**
    * Prints a single count-and-label pair, but only when the count is non-zero, and returns
    * whether it printed. The incoming flag records whether an earlier pair was written, which
    * decides whether a comma comes first. For example, counts 0, 3, 1 give "3 X, 1 Y" with no
    * leading comma.
    */
   private static boolean printNodeStateCount(PrintWriter pw, String state, int nodeStateCount, boolean bDisplayedStatus) {
      if (nodeStateCount != 0) {
         if (bDisplayedStatus) {
            pw.print(", ");
         }
         pw.print(nodeStateCount + " " + toText(state));
         return true;
      } else {
      	return false;
      }
   }
   
   /**
    * Writes the node status line with each non-zero count in a fixed order, from successful to
    * failed. The flag starts false and each call ORs its result into it, so once any count has
    * printed, every later pair gets a comma. If all ten counts are zero, the line shows the
    * already-upgraded text instead; otherwise it ends with an empty println.
    */
   private static void printStatus(PrintWriter pw, UpgradeTaskSummary summary) {
      boolean bDisplayedStatus = false;
      pw.print(toText(NODE_STATUS) + " : ");
      
      // Plain assignment is enough for the first call because the flag is still false.
      bDisplayedStatus = printNodeStateCount(pw, SUCCESSFUL, summary.getSuccessfulNodeCount(), bDisplayedStatus);
      bDisplayedStatus |= printNodeStateCount(pw, DEPLOYED, summary.getDeployedNodeCount(), bDisplayedStatus);
      bDisplayedStatus |= printNodeStateCount(pw, UPGRADED, summary.getUpgradedNodeCount(), bDisplayedStatus);
      bDisplayedStatus |= printNodeStateCount(pw, PARTIALLYCOMPLETED, summary.getPartiallyCompletedNodeCount(), bDisplayedStatus);
      bDisplayedStatus |= printNodeStateCount(pw, UNPROCESSED, summary.getUnprocessedNodeCount(), bDisplayedStatus);
      bDisplayedStatus |= printNodeStateCount(pw, IN_PROGRESS, summary.getInProgressNodeCount(), bDisplayedStatus);
      bDisplayedStatus |= printNodeStateCount(pw, UPGRADING, summary.getUpgradingNodeCount(), bDisplayedStatus);
      bDisplayedStatus |= printNodeStateCount(pw, NOT_STARTED, summary.getNotStartedNodeCount(), bDisplayedStatus);
      bDisplayedStatus |= printNodeStateCount(pw, ACTIONREQUIRED, summary.getActionRequiredNodeCount(), bDisplayedStatus);
      bDisplayedStatus |= printNodeStateCount(pw, FAILED, summary.getFailedNodeCount(), bDisplayedStatus);
      
      if(!bDisplayedStatus){
      	pw.println(toText(NODES_ALREADY_UPGRADED));
      } else {
      	pw.println("");
      }
   }

   /**
    * This is the single lookup point for every label in the class, and it is protected, so
    * subclasses can resolve keys the same way.
    */
   protected static String toText(String key) {
      return Context.getMessageText(key);
   }
   
}
