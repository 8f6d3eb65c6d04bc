package com.ellebex.rolloutexpress.ui.plugindb.formatters;

import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;

import java.io.PrintWriter;

/**
 * A particular {@link Formatter} for Plugin objects, which knows
 * how to write all the information of a single {@link Plugin} or
 * an array of {@link Plugin}s.
 *
 */
public class DetailedFormatter extends FormatterBase {
  protected void write(Plugin plg, PrintWriter pw)
	  throws Exception
	{
	  // Uses an empty prefix, so the plugin's header lines start at column zero.
	  PluginUtil.detailedWrite(pw, plg, "");
	}

	protected void write(Plugin[] plgs, PrintWriter pw)
	  throws Exception
	{
	  PluginUtil.detailedWrite(pw, plgs, "");
	}
}
