package com.ellebex.rolloutexpress.ui.executor.converters;

import com.ellebex.rolloutexpress.executor.StepDescriptionContainer;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.String2StringArray;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostID;
import com.ellebex.util.logger.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Converts a String to a StepDescriptionContainer.  
 *
 */

public class String2StepDescriptionContainer implements Converter 
{
  // These strings are used for converting to and from
  // a step label.  When parsing this string, it is expected to
  // exist in the following format: L:<label>:[ID:]<taskID>:[NM:|ID:]<hostSystem>
  // <hostSystem> can be either the hostname of a host system or
  // an ID of a host system
  // <taskID> is an ID of a taskID
  
  private static String LABEL_DELIM = ":";
  private static String LABEL_PREFIX = "L" + LABEL_DELIM;
  private static String NAME_PREFIX_CHARS = "NM";
  private static String ID_PREFIX_CHARS = "ID";

  /**
   * Example: "L:deploy:ID:42:NM:web1" gives label "deploy", task "42", host "NM:web1".
   * "L:deploy:42:web1" gives task "42", host "web1". "ID:17" or "17" gives step ID "17". Tokens
   * after the host are ignored.
   */
  public static StepDescriptionContainer convert(String str)
    throws ParseException, PersistenceManagerException, RPCException
  {
    if(Logger.isDebugEnabled(String2StepDescriptionContainer.class.getName()))
    {
      Logger.debug("Got following string to convert:" + str, String2StepDescriptionContainer.class.getName());
    }
    // Trim first so leading whitespace cannot hide the "L:" or "ID:" prefix.
    str = str.trim();
    
    // a string starting with the label prefix describes a step label,
    // anything else is treated as a step ID
    if(str.startsWith(String2StepDescriptionContainer.LABEL_PREFIX))
    {
      // move past the label prefix
      str = str.substring(String2StepDescriptionContainer.LABEL_PREFIX.length());
      
      // the remaining string should be
      // in the form <stepLabel>:<taskID>:<hostSystem>
      String2StringArray s2sa = new String2StringArray();
      s2sa.setDelimiters(String2StepDescriptionContainer.LABEL_DELIM);
      // Copied into an ArrayList because the list from Arrays.asList is fixed-size and remove(0)
      // would throw.
      List argList = new ArrayList(Arrays.asList(s2sa.convert(str)));
      // Empty defaults make any missing part fail the check below.
      String label = "";
      String taskId = "";
      String hostString = "";
      String next = "";

      // get the step label
      if(!argList.isEmpty())
      {
        label = (String)argList.remove(0);
      }
      
      // get the task ID identifier
      if(!argList.isEmpty())
      {
        next = (String)argList.remove(0);
      }
      
      // get the task ID
      if(!argList.isEmpty() && next.equals(String2StepDescriptionContainer.ID_PREFIX_CHARS))
      {
        taskId = (String)argList.remove(0);
      }
      else
      {
        taskId = next;
      }
      
      // get the host information identifier
      if(!argList.isEmpty())
      {
        next = (String)argList.remove(0);
        
        // if the type of string is using the NM:, then
        // the next item in the list should be the name of the host
        // otherwise if it is using ID:, then the next item in the list
        // should be the ID of the host.
        if(next.equals(String2StepDescriptionContainer.ID_PREFIX_CHARS) && !argList.isEmpty())
        {
          // The prefix is rebuilt and kept so String2HostID can tell a host ID from a host name.
          hostString = String2StepDescriptionContainer.ID_PREFIX_CHARS + String2StepDescriptionContainer.LABEL_DELIM + 
                       (String)argList.remove(0);
        }
        else if(next.equals(String2StepDescriptionContainer.NAME_PREFIX_CHARS) && !argList.isEmpty())
        {
          hostString = String2StepDescriptionContainer.NAME_PREFIX_CHARS + String2StepDescriptionContainer.LABEL_DELIM + 
                       (String)argList.remove(0);
        }
        else
        {
          hostString = next;
        }
      }
        
      // All three parts are required; an empty one always ends in a ParseException.
      if(taskId.equals("") || hostString.equals("") || label.equals(""))
      {
        if(Logger.isDebugEnabled(String2StepDescriptionContainer.class.getName()))
        {
          Logger.debug("Invalid label information.  All three of label,task and host are required.", String2StepDescriptionContainer.class.getName());
        }
        // The message shows the text after "L:", since the prefix was already stripped.
        PackageInfo.throwWrongLabelArgs(str);
      }
      if(Logger.isDebugEnabled(String2StepDescriptionContainer.class.getName()))
      {
        Logger.debug("Got label info - label:" + label + ",taskid:" + taskId + ",hostInfo:" + hostString, String2StepDescriptionContainer.class.getName());
      }
      TaskID taskObj = new TaskID(taskId);
      HostID hostObj = String2HostID.convert(hostString);
      return new StepDescriptionContainer(taskObj, hostObj, label);
    }
    else
    {
      // The "ID:" prefix on a step ID is optional.
      if(str.startsWith(String2StepDescriptionContainer.ID_PREFIX_CHARS + String2StepDescriptionContainer.LABEL_DELIM))
      {
        // skip past the prefix 
        str = str.substring((String2StepDescriptionContainer.ID_PREFIX_CHARS + String2StepDescriptionContainer.LABEL_DELIM).length());
      }
      if(Logger.isDebugEnabled(String2StepDescriptionContainer.class.getName()))
      {
        Logger.debug("Got step info - stepid:" + str, String2StepDescriptionContainer.class.getName());
      }
        
      // Checked after the prefix is removed, so a bare "ID:" is rejected.
      if(str.trim().length() == 0)
      {
        PackageInfo.throwWrongStepArgs(str);
      }
      StepID sid = new StepID(str);
      return new StepDescriptionContainer(sid);
    }
  }

}
