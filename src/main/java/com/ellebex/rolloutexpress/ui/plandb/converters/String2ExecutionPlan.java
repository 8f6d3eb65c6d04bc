/*
 * Turns text typed by a user into an execution plan. Input starting with "NM:" is resolved by
 * folder path, plan name and an optional version. Any other input, with or without an "ID:"
 * prefix, is treated as a plan ID and loaded through the ID converters. String2ExecutionPlanID
 * reuses the name lookup here.
 */
package com.ellebex.rolloutexpress.ui.plandb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2ExecutionPlan implements Converter, Prefixes
{
  /**
   * Character used to separate the name portion of a plan name from the
   * version portion.
   */
  public static final char VERSION_SEPARATOR = ':';

  public static com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan
    convert(String src)
    throws PersistenceManagerException, RPCException
  {
    // Trimming first lets the prefixes match even when the text has surrounding whitespace, so "
    // NM:/ops/deploy " still takes the name branch.
    src = src.trim();

    if (src.startsWith("NM:"))
    {
      src = src.substring("NM:".length());
      return(convertByName(src));
    }
    else
    {
      // The "ID:" prefix is optional: a bare string also goes to the ID lookup.
      if (src.startsWith("ID:"))
      {
        src = src.substring("ID:".length());
      }

      return(convertByID(src));
    }
  }

  public static com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan
    convertByID(String ID)
    throws RPCException, PersistenceManagerException
  {
    com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID planID =
      String2ExecutionPlanID.convertByID(ID);

    return(ExecutionPlanID2ExecutionPlan.convert(planID));
  }

  public static com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan
    convertByName(String planName)
    throws PersistenceManagerException, RPCException
  {
    com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID  folderID;
    String                planPathNoVersion;
    String                version     = null;
    // The split uses the first ':' in the text. With no ':' the version stays null;
    // "/ops/deploy:3" gives version "3" and path "/ops/deploy".
    int                   sepNdx      = planName.indexOf(VERSION_SEPARATOR);

    if (sepNdx == -1)
    {
      planPathNoVersion = planName;
    }
    else
    {
      version           = planName.substring(sepNdx + 1);
      planPathNoVersion = planName.substring(0, sepNdx);
    }

    // The folder part keeps its trailing slash, so "/ops/deploy" gives folder path "/ops/" and
    // plan name "deploy". Without any slash, folderID stays null and only the bare name is passed
    // to byName.
    sepNdx = planPathNoVersion.lastIndexOf("/");

    if (sepNdx == -1)
    {
      folderID = null;
    }
    else
    {
      folderID =
        com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery
          .byPath(planPathNoVersion.substring(0, sepNdx + 1))
          .selectSummaryView().getID();

      planPathNoVersion = planPathNoVersion.substring(sepNdx + 1);
    }

    return(
      com.ellebex.rolloutexpress.systemmodel.plandb.SingleExecutionPlanQuery
        .byName(folderID, planPathNoVersion, version)
        .select());
  }
}
