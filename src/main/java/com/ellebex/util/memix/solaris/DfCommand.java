/*
 * Runs df on a Solaris host. It rejects any operand other than the optional -k switch, prints a
 * header, then writes one fixed-width row per drive in the host's drive map and ends the process
 * with kill(). That map is filled by SolarisHost.createDrive and keyed by file system id, so each
 * file system appears once, in no set order.
 */
package com.ellebex.util.memix.solaris;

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
 * Implements the df command for a Solaris Host.
 */
public class DfCommand extends Command
{

    public DfCommand (ProcessContext parent, PID processID)
    {
        super(parent, processID);
    }

    public void run ()
    {
        ProcessTableEntry pe = getProcessEntry();
        PrintWriter out = pe.getStdout();
        SolarisHost h = (SolarisHost)getHost();

        // Parsing starts at index 1, skipping the command name; any argument that is not a switch
        // in DfFactory.ARGS lands under "untagged" and is rejected.
        Hashtable args = StringUtil.parse(pe.getArguments(), 1, DfFactory.ARGS);
        String[] tailArgs = (String[])args.get("untagged");
        if (tailArgs.length != 0) {
            com.ellebex.util.memix.commands.PackageInfo.throwBadArgumentCount(tailArgs.length);
        }

        // Only the presence of -k matters; it switches sizes from raw blocks to kilobytes.
        boolean kBytes = args.get(DfFactory.SWITCH_KBYTES) != null;

        // These widths must match the data rows below; Use% is 4 wide because rows print a 3-wide
        // number plus '%'.
        PrintUtil.print(out, "Drive",     0,   15, false);
        out.print(' ');
        PrintUtil.print(out, "Device",    2,   10, false);
        out.print(' ');
        PrintUtil.print(out, "Total",     2,   10, false);
        out.print(' ');
        PrintUtil.print(out, "Used",      2,   10, false);
        out.print(' ');
        PrintUtil.print(out, "Available", 2,   10, false);
        out.print(' ');
        PrintUtil.print(out, "Use%",      2,   4 , false);
        out.println(" Mounted on");

        Hashtable map = h.getDriveMap();
        Enumeration e = map.keys();
        while (e.hasMoreElements()) {
            // The key is the file system id from createDrive, shown in the Device column.
            Long pID = (Long)e.nextElement();
            SolarisHost.Mount m = (SolarisHost.Mount)map.get(pID);
            Drive d = m.getDrive();

            PrintUtil.print(out, d.getName(), 0, 15, false);
            out.print(' ');
            PrintUtil.print(out, pID.toString(), 2, 10, false);
            out.print(' ');
            // A drive with zero total blocks gets blank size columns, which also avoids dividing
            // by zero for Use%.
            if (d.getTotalBlocks() != 0) {
                // A block size of 512 gives scale 0.5, so 2000 blocks print as 1000 with -k; *=
                // narrows back to long, dropping any fraction.
                double scale = d.getBlockSize() / 1024.0;
                long total = d.getTotalBlocks();
                if (kBytes) {
                    total *= scale;
                }
                PrintUtil.print(out, Long.toString(total), 2, 10, false);
                out.print(' ');
                long used = d.getUsedBlocks();
                if (kBytes) {
                    used *= scale;
                }
                PrintUtil.print(out, Long.toString(used), 2, 10, false);
                out.print(' ');
                long avail = d.getFreeBlocks();
                if (kBytes) {
                    avail *= scale;
                }
                PrintUtil.print(out, Long.toString(avail), 2, 10, false);
                out.print(' ');
                // Uses raw block counts, so -k does not change it: 250 used of 1000 rounds to 25.
                PrintUtil.print(out,
                                Long.toString(
                                    Math.round(d.getUsedBlocks() * 100.0 /
                                               d.getTotalBlocks())),
                                2, 3, false);
                out.print('%');
            } else {
                PrintUtil.print(out, null, 2, 10, false);
                out.print(' ');
                PrintUtil.print(out, null, 2, 10, false);
                out.print(' ');
                PrintUtil.print(out, null, 2, 10, false);
                out.print(' ');
                PrintUtil.print(out, null, 2, 4, false);
            }
            out.print(' ');
            out.println(m.getName());
        }

        kill();
    }
}
