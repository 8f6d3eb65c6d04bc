/*
 * Prints a df-style table of the drives recorded in the AIX host's drive map, one row per mounted
 * file system. run reads the optional -k switch using DfFactory's argument table, writes a
 * fixed-width header, then walks the map returned by AixHost.getDriveMap, taking block counts from
 * each Mount's Drive. Drives with a zero block total get blank number columns. The process is
 * removed through kill once every row is written.
 */
package com.ellebex.util.memix.aix;

import com.ellebex.util.PrintUtil;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.commands.Command;
import com.ellebex.util.memix.filesystem.Drive;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;
import com.ellebex.util.string.StringUtil;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * DfCommand reports the free blocks on file systems.
 *
 */
public class DfCommand
  extends Command
{
	
	/**
	 * Create a new command.
	 */
	public DfCommand(ProcessContext parent, PID processID) {
		super(parent, processID);
	}

	/**
	 * Run method for the df command.
	 */
	public void run()
	{
		ProcessTableEntry pe = getProcessEntry();
		PrintWriter out = pe.getStdout();

		AixHost h = (AixHost)getHost();

		// Parsing starts at index 1 so the command name is skipped; df takes no positional
		// arguments, so any untagged entry fails the count check.
		Hashtable args = StringUtil.parse(pe.getArguments(), 1, DfFactory.ARGS);
		String[] tailArgs = (String[])args.get("untagged");
		if (tailArgs.length != 0) {
			com.ellebex.util.memix.commands.PackageInfo.throwBadArgumentCount(tailArgs.length);
		}
		// Only the presence of the -k key matters; without it, sizes stay in the drive's own block
		// units.
		boolean kBytes = (args.get(DfFactory.SWITCH_KBYTES) != null);

		PrintUtil.print(out, "Drive", 0, 15, false);
		out.print(' ');
		PrintUtil.print(out, "Device", 2, 10, false);
		out.print(' ');
		PrintUtil.print(out, "Total", 2, 10, false);
		out.print(' ');
		PrintUtil.print(out, "Used", 2, 10, false);
		out.print(' ');
		PrintUtil.print(out, "Available", 2, 10, false);
		out.print(' ');
		PrintUtil.print(out, "Use%", 2, 4, false);
		out.println(" Mounted on");

		Hashtable map = h.getDriveMap();
		// Hashtable key order is unspecified, so rows appear in no fixed order.
		Enumeration e = map.keys();
		while (e.hasMoreElements()) {

			Long pID = (Long)e.nextElement();
			AixHost.Mount m = (AixHost.Mount)map.get(pID);
			Drive d = m.getDrive();

			PrintUtil.print(out, d.getName(), 0, 15, false);
			out.print(' ');
			// The Device column shows the map key, which is the file system ID used when the drive
			// was created.
			PrintUtil.print(out, pID.toString(), 2, 10, false);
			out.print(' ');

			// A zero total would break the Use% division, so such drives print empty cells
			// instead.
			if (d.getTotalBlocks() != 0L)
			{
				// Converts blocks to kilobytes: a 4096-byte block gives a scale of 4.0, so 1000
				// blocks print as 4000, while the long cast drops fractions, so 3 blocks of 512
				// bytes give 1.5 and print as 1.
				double scale = (double)d.getBlockSize() / 1024;
				long total = d.getTotalBlocks();
				
				if (kBytes == true) {
					total = (long)(total * scale);
				}
				PrintUtil.print(out,
								Long.toString(total),
								2,
								10,
								false);

				out.print(' ');
				long used = d.getUsedBlocks();
				if (kBytes == true) {
					used = (long)(used * scale);
				}
				PrintUtil.print(out,
								Long.toString(used),
								2,
								10,
								false);

				out.print(' ');
				long avail = d.getFreeBlocks();
				if (kBytes == true) {
					avail = (long)(avail * scale);
				}
				PrintUtil.print(out,
								Long.toString(avail),
								2,
								10,
								false);

				out.print(' ');
				// Use% is always computed from raw block counts, so -k never changes it; 333 used
				// of 1000 gives 33.3, which rounds to 33.
				PrintUtil.print(out,
								Long.toString( Math.round((double)d.getUsedBlocks()*100/d.getTotalBlocks())),
								2,
								3,
								false);
				out.print('%');
			}
			else
			{
				// null is passed for each number cell at the same widths as above, so the Mounted
				// on column stays in line.
				PrintUtil.print(out, null, 2, 10, false);
				out.print(' ');
				PrintUtil.print(out, null, 2, 10, false);
				out.print(' ');
				PrintUtil.print(out, null, 2, 10, false);
				out.print(' ');
				PrintUtil.print(out, null, 2, 4, false);
			}
			out.print(' ');
			// Prints the mount name recorded by createDrive, not the drive's S-prefixed name.
			out.println(m.getName());
		}

		// Flushes both output streams and removes this process from the table.
		kill();
	}
}
