package com.ellebex.rolloutexpress.ui.plugindb.formatters;

import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;
import com.ellebex.rolloutexpress.ui.Formatter;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * A "template method" base {@link Formatter} class for Plugins.
 *
 */
public abstract class FormatterBase implements Formatter {

  private static final String NO_RESULT = PackageInfo.PACKAGE_PREFIX + ".NO_RESULT";

  /**
   * A missing converter gives null instead of an exception, so write can try Plugin and then
   * Plugin[] in turn.
   */
  private Object convert(Object src, Class dstClass)
    throws Exception
  {
    try {
      return Context.getConverterHandler().convert(src, dstClass);
    }
    catch (ConverterNotFoundException ex) {
      return (null);
    }
  }

  private void write(Object src, PrintWriter pw)
    throws Exception
  {
	  // Null input prints the NO_RESULT message rather than failing.
	  if (null == src) {
      pw.println(Context.getMessageText(NO_RESULT));
      return;
	  }

    // Plugin is tried before Plugin[], so input that converts to both is written as a single
    // plugin.
    Object obj = convert(src, Plugin.class);
    if (null != obj) {
      write((Plugin)obj, pw);
    }
    else {
      obj = convert(src, Plugin[].class);
      if (null != obj) {
        write((Plugin[])obj, pw);
      }
      else {
        /*
         * We throw here since this is not just a case of not being able to
         * converter a String into a specific object, we're being asked to
         * format something we cannot, and not finding an appropriate
         * converter is meaningless here.
         */
        PackageInfo.throwCannotWrite(src);
      }
    }

  }

  /**
   * Extensions may override here.
   *
   * @param plg one item to write.
   * @param pw the PrintWriter to write to
   * @exception Exception if the write failed.
   */
  protected void write(Plugin plg, PrintWriter pw)
    throws Exception
  {
    PluginUtil.detailedWrite(pw, plg, "");
  }

  /**
   * Extensions may override here.
   *
   * @param plgs an array of Plugins to write.
   * @param pw the PrintWriter to write to
   * @exception Exception if the write failed.
   */
  protected void write(Plugin[] plgs, PrintWriter pw)
    throws Exception
  {
    PluginUtil.detailedWrite(pw, plgs, "");
  }

  public void write(Object src, OutputStream out)
    throws Exception
  {
    PrintWriter pw;
    pw = new PrintWriter(out);
    write(src, pw);
    // PrintWriter buffers, so without this flush output may never reach the stream; the stream
    // itself is left open for the caller.
    pw.flush();
  }
}
