/*
 * Writes a detailed text form of a plan-related result to an output stream. The result is tried
 * against three target types in turn through the context's converter handler: a single plan, then
 * a plan array, then a prompt parameter list. The first conversion that succeeds picks the
 * matching PlanDBUtil writer. Null prints a no-result message, and anything else raises the
 * cannot-write exception.
 */
package com.ellebex.rolloutexpress.ui.plandb.formatters;

import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.rolloutexpress.ui.Formatter;
import com.sun.n1.util.vars.PromptParamList;

import java.io.OutputStream;
import java.io.PrintWriter;

public class DetailedFormatter implements Formatter
{
  private static final String MSG_NO_RESULT = "ui.pdb.format.NO_RESULT";

  private Object convert(Object src, Class dstClass)
    throws Exception
  {
    try
    {
      return(Context.getConverterHandler().convert(src, dstClass));
    }
    catch (ConverterNotFoundException ex)
    {
      // A missing converter yields null so that write can try the next target type; any other
      // conversion error propagates.
      return(null);
    }
  }

  private void write(Object src, PrintWriter pw)
    throws Exception
  {
    Object result;

    // a null value does not necessarily indicate the existence of a
    // converter
    //
    if (src == null)
    {
      pw.println(Context.getMessageText(MSG_NO_RESULT));
      return;
    }

    result =
      convert(
        src,
        com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan.class);
    if (result != null)
    {
      PlanDBUtil.write(
        pw,
        (com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan)
          result,
        "");
      return;
    }

    result = convert(
               src,
               com.ellebex.rolloutexpress.systemmodel.plandb
                 .ExecutionPlan[].class);
    if (result != null)
    {
      PlanDBUtil.write(
        pw,
        (com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan[])
          result,
        "");
      return;
    }

    result = convert( src, PromptParamList.class);
    if (result != null)
    {
      PlanDBUtil.write( pw, (PromptParamList) result, "");
      return;
    }

    PackageInfo.throwCannotWrite(src);
  }

  public void write(Object src, OutputStream out)
    throws Exception
  {
    PrintWriter pw = new PrintWriter(out);

    write(src, pw);

    // The PrintWriter buffers its output, so it must be flushed. The stream itself is left open
    // for the caller.
    pw.flush();
  }
}
