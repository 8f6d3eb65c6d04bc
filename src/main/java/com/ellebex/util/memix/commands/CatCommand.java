package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileNode;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * CatCommand dumps the contents of one or more files to STDOUT.
 *
 */
public class CatCommand
  extends Command
{

	/**
	 * Create a new command.
	 */
	public CatCommand(ProcessContext parent, PID processID) {
		super(parent, processID);
	}

	/**
	 * Run method for the cat command.  Convert the arguments into
	 * node IDs, then look up each node, get its data, and dump to STDOUT.
	 */
	public void run()
		throws IOException
	{
		ProcessTableEntry pe = getProcessEntry();
		PrintWriter out = pe.getStdout();

		FileSystem f = getHost().getFileSystem();

		String[] args = pe.getArguments();
		// At least one path is required; args[0] is the command name.
		if (args.length < 2) {
			PackageInfo.throwBadArgumentCount(args.length);
		}

		for (int i=1; i<args.length; i++) {

			FID ID = new FID(args[i]);
			FileNode node = f.getFileNode(this, ID);
			// File content comes from a host File stored on the node under the custom key data.
			File file = (File)node.getCustom("data");

			if (file == null) {
				PackageInfo.throwMissingData(ID);
			}

			FileReader reader = new FileReader(file);
			// Copies one character at a time until ready reports false.
			while (reader.ready()) {
				out.write(reader.read());
			}

			// Each file is closed before the next path is opened.
			reader.close();

		}

		// Not reached if any path lookup or read throws, so earlier output stays unflushed.
		kill();
	}
}
