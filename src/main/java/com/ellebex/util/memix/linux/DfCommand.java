/*
 * Implements df. It reads the optional -k switch and rejects any other argument. It then prints a
 * fixed-width header and one row for each entry in the host's drive map. Each row holds the drive
 * name, the map key in the Device column, the total, used and free block counts (converted to
 * kilobytes under -k), a rounded use percentage and the mount path. Drives that report zero total
 * blocks get blank number columns. Rows come out in the Hashtable's key order, so they are not
 * sorted. The process is killed once the table is written.
 */
package com.ellebex.util.memix.linux;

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
 *
 * @see LinuxHost.Mount
 */
public class DfCommand extends Command {
  //##################################################
  //# CONSTRUCTORS
  //##################################################

  public DfCommand(ProcessContext parent, PID processID) {
    super(parent, processID);
  }

  public void run() {
    ProcessTableEntry pe = getProcessEntry();
    PrintWriter       out = pe.getStdout();
    LinuxHost          h = (LinuxHost)getHost();

    // Get the arguments.
    Hashtable args = StringUtil.parse(pe.getArguments(), 1, DfFactory.ARGS);

    // Parse the arguments.
    String[] tailArgs = (String[])args.get("untagged");
    // Untagged words are anything left after the command name that is not a known switch, so df
    // accepts nothing beyond -k.
    if (tailArgs.length != 0) {
      com.ellebex.util.memix.commands.PackageInfo.throwBadArgumentCount(tailArgs.length);
    }
    // The switch only needs to be present; its mapped value is never read.
    boolean kBytes = (args.get(DfFactory.SWITCH_KBYTES) != null);



    // alignment 0 is left, 2 is right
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
    Enumeration e = map.keys();
    while (e.hasMoreElements()) {
      final Long pID = (Long)e.nextElement();
      final LinuxHost.Mount m = (LinuxHost.Mount)map.get(pID);
      final Drive d = m.getDrive();

      // Drive
      PrintUtil.print(out, d.getName(), 0, 15, false);
      out.print(' ');

      // Device
      PrintUtil.print(out, pID.toString(), 2, 10, false);
      out.print(' ');

      // This guard also keeps the use percentage from dividing by zero.
      if (d.getTotalBlocks() != 0) {
	// Block size divided by 1024 turns blocks into kilobytes. For example, 4096-byte blocks give a
	// scale of 4.0, so 100 blocks print as 400. With 512-byte blocks the scale is 0.5, so 3 blocks
	// print as 1 after the cast truncates.
	double scale = d.getBlockSize() / 1024.0;

	// Total
	long total = d.getTotalBlocks();
	if (kBytes) {
	  total = (long)(total * scale);
	}
	PrintUtil.print(out, Long.toString(total), 2, 10, false);
	out.print(' ');

	// Used
	long used = d.getUsedBlocks();
	if (kBytes) {
	  used = (long)(used * scale);
	}
	PrintUtil.print(out, Long.toString(used), 2, 10, false);
	out.print(' ');

	// Available
	long avail = d.getFreeBlocks();
	if (kBytes) {
	  avail = (long)(avail * scale);
	}
	PrintUtil.print(out, Long.toString(avail), 2, 10, false);
	out.print(' ');

	// Use %
	PrintUtil.print(out, Long.toString(Math.round(100.0 * d.getUsedBlocks() / d.getTotalBlocks())), 2, 3, false);
	// The percentage uses raw block counts, so -k does not change it. For example, 250 used of
	// 1000 gives 25, printed three wide plus '%' to fill the 4-wide "Use%" column.
	out.print('%');
      } else {
	// Total
	PrintUtil.print(out, null, 2, 10, false);
	out.print(' ');

	// Used
	PrintUtil.print(out, null, 2, 10, false);
	out.print(' ');

	// Available
	PrintUtil.print(out, null, 2, 10, false);
	out.print(' ');

	// Use %
	PrintUtil.print(out, null, 2, 4, false);
      }
      out.print(' ');

      // Mounted on
      out.println(m.getName());
    }

    // The process ends only after every row has been written.
    kill();
  }
}
