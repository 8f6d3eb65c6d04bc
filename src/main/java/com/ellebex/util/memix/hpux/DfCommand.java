/*
 * Prints a table of mounted drives and their block usage to the process's stdout. It reads the
 * drive map that HpuxHost.createDrive fills as the file system mounts drives. Arguments are parsed
 * against DfFactory.ARGS, and any untagged argument is passed to throwBadArgumentCount. The -k
 * switch converts block counts to kilobytes using each drive's block size. When the table is done
 * the command kills its own process.
 */
package com.ellebex.util.memix.hpux;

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
 * Command to list all drives and the file system usage statistics.
 * <PRE>
 *     usage: df [-k]
 * </PRE>
 *
 */
public class DfCommand extends Command {

    public DfCommand (ProcessContext parent, PID processID) {
        super(parent, processID);
    }
    
    public void run () {
        ProcessTableEntry	pe = getProcessEntry();
        PrintWriter		out = pe.getStdout();
        HpuxHost		h = (HpuxHost)getHost();

        // Parsing starts at argument index 1; words that are not switches from DfFactory.ARGS come
        // back under the "untagged" key.
        Hashtable args = StringUtil.parse(pe.getArguments(), 1, DfFactory.ARGS);
        String[] tailArgs = (String[])args.get("untagged");
        if (tailArgs.length != 0) {
            com.ellebex.util.memix.commands.PackageInfo.throwBadArgumentCount(tailArgs.length);
        }

        // The switch counts as given whenever its key is present in the parsed table.
        boolean kBytes = args.get(DfFactory.SWITCH_KBYTES) != null;
        
        // header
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
        // Header widths (15 for the drive, 10 for each count, 4 for Use%) match the row widths
        // below, so the columns line up.
        out.println(" Mounted on");

        // body
        Hashtable	map = h.getDriveMap();

        // Keys are the file system IDs from statvfs, so the Device column shows that number;
        // Hashtable enumeration gives no sorted order.
        for (Enumeration e = map.keys(); e.hasMoreElements(); ) {
            Long pID = (Long)e.nextElement();
            HpuxHost.Mount m = (HpuxHost.Mount)map.get(pID);
            Drive d = m.getDrive();
            PrintUtil.print(out, d.getName(), 0, 15, false);
            out.print(' ');
            PrintUtil.print(out, pID.toString(), 2, 10, false);
            out.print(' ');
            // A drive reporting zero total blocks gets blank columns, which also keeps the
            // percentage from dividing by zero.
            if (d.getTotalBlocks() != 0) {

                // For example, 8192-byte blocks give a scale of 8.0, so 1000 blocks print as 8000
                // KB; with 512-byte blocks, 1001 blocks become 500.5 and the compound assignment
                // truncates that to 500.
                double scale = d.getBlockSize()/1024.0;
                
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

                // The percentage always uses raw block counts, so -k has no effect on it; 250 used
                // of 1000 prints 25, padded to 3 and followed by '%' to fill the 4-wide column.
                PrintUtil.print(
                    out,
                    Long.toString(Math.round(d.getUsedBlocks() * 100.0 /
                        d.getTotalBlocks())),
                    2, 3, false
                );
                out.print('%');
            }
            else {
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
        
        // Ends this command's process once the whole table has been written.
        kill();
    }
}
