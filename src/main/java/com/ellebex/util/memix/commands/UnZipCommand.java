/*
 * Reads the zip archive behind a file node and mirrors its list of entries into the in-memory file
 * system, under the working directory. The single path argument names the node whose "data" custom
 * value is the java.io.File that ZipFile opens. Each entry gets its parent directories through
 * mkdirs, then either a reused or new directory, or a fresh empty file node carrying the entry
 * size, and the entry time as its modification time. Only names and metadata are copied; no entry
 * bytes are read.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.filesystem.Node;
import com.ellebex.util.memix.filesystem.NodePointer;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class UnZipCommand
		extends Command
{
	public UnZipCommand ( ProcessContext parent, PID processID )

	{
		super(parent, processID);
	}


	public void run ()
			throws IOException, ZipException
	{
		ProcessTableEntry       processEntry = getProcessEntry();
		FileSystem              fileSystem = getHost().getFileSystem();
		String                  arguments[] = processEntry.getArguments();

		// check for well-formed command

		if (arguments.length != 2) {
			// arguments[0] is the command name, so "unzip a.zip" has length 2.
			PackageInfo.throwBadArgumentCount(arguments.length);
		}
		FID                     ID = new FID(arguments[1]);

		// unzip the data

		File                    file = (File)fileSystem.getFileNode(this, ID).getCustom("data");

		if (file == null) {
			PackageInfo.throwMissingData(ID);
		}
		ZipFile                 zip = new ZipFile(file);

		try {
			Enumeration     entries = zip.entries();

			while (entries.hasMoreElements()) {

				// add each directory or file

				ZipEntry        entry = (ZipEntry)entries.nextElement();

				ID = new FID(entry.getName());
				// An absolute name or any ".." component, as in "../x", stops the whole run;
				// entries handled before it stay created.
				if (!isWithinWorkingDirectory(ID)) {
					throw new ZipException("invalid entry name: " + entry.getName());
				}
				fileSystem.mkdirs(this, ID);
				NodePointer     pointer = fileSystem.split(this, ID);
				boolean         exists = fileSystem.exists(this, pointer);
				Node            node;

				if (entry.isDirectory()) {
					if (exists)
						node = fileSystem.getNode(this, pointer, true);
					else {
						node = fileSystem.mkdir(this, ID);
					}
				} else {
					// creat refuses an existing name, so the old node is removed first.
					if (exists) {
						pointer.getParent().removeChild(this, pointer.getID());
					}
					node = fileSystem.creat(this, ID);
					node.setSize(this, entry.getSize());
				}
				node.setModified(this, entry.getTime());
			}
		} finally {
			zip.close();
		}
		kill();
	}


	private static boolean isWithinWorkingDirectory ( FID ID )

	{
		if (!ID.isRelative()) {
			return false;
		}
		FID[]                   IDs = ID.split();

		for (int x = 0; x < IDs.length; x++) {
			if (IDs[x].isParentDir()) {
				return false;
			}
		}
		return true;
	}
}
