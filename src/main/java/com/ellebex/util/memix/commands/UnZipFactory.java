/*
 * Supplies the usage string for the unzip command and builds a new UnZipCommand for each process.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.processes.PID;

public class UnZipFactory
		implements CommandFactory
{
	private static final String             NAME = "unzip";

	/**
	 * Host.DIR_USR_BIN plus "unzip", with a separator added unless the directory already ends in
	 * one.
	 */
	public static final FID                 FILE_ID = Host.DIR_USR_BIN.append(NAME);

	public static final String              HELP = "unzip <path>";


	public UnZipFactory ()

	{
	}


	public String getHelp ()

	{
		return HELP;
	}


	public Command getCommand ( ProcessContext parent, PID processID )

	{
		return new UnZipCommand(parent, processID);
	}
}
