/*
 * Creates a link to a source path and works out where the link goes from the arguments. With only
 * a source, the link takes the source's last name. With a target that already exists, the link
 * goes inside the target under the source's name. Otherwise it is made at the target path. -p asks
 * mkdirs to create directories along the destination before the link is made.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.filesystem.NodePointer;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;
import com.ellebex.util.string.StringUtil;

import java.util.Hashtable;

public class LnCommand extends Command {
    public LnCommand(ProcessContext parent, PID processID) {

        super(parent, processID);
    }

    public void run() {

        FileSystem f = getHost().getFileSystem();
        ProcessTableEntry pe = getProcessEntry();

        // parse args

        Hashtable args = StringUtil.parse(pe.getArguments(),
                                          1,
                                          LnFactory.ARGS);
        String[] tailArgs = (String[]) args.get("untagged");
        // One or two untagged arguments are accepted: the source, then an optional target.
        if ( ( tailArgs.length < 1 ) || ( tailArgs.length > 2 ) ) {
            PackageInfo.throwBadArgumentCount(tailArgs.length);
        }
        boolean parents = args.get(LnFactory.SWITCH_PARENTS) != null;
        
        // create link

        FID srcPath = new FID(tailArgs[0]);
        FID[] srcPathComp = srcPath.split();
        FID dstPath;
        // A source that splits into no components has no name to reuse, so a target is required.
        if ( srcPathComp.length < 1 ) {
            if ( tailArgs.length == 1 ) {
                PackageInfo.throwBadArgumentCount(tailArgs.length);
            }
            dstPath = new FID(tailArgs[1]);
            if ( parents ) {
                f.mkdirs(this, dstPath);
            }
        } else {
            FID srcName = srcPathComp[srcPathComp.length - 1];
            if ( tailArgs.length == 1 ) {
                // With no target, the link is a relative path made of the source's last name; for
                // example, ln /a/b gives the link b.
                dstPath = srcName;
                if ( parents ) {
                    f.mkdirs(this, dstPath);
                }
            } else {
                dstPath = new FID(tailArgs[1]);
                if ( parents ) {
                    f.mkdirs(this, dstPath);
                }
                NodePointer dstPointer = f.split(this, dstPath);
                // An existing target is treated as a container; for example, ln /a/b dir with dir
                // present gives dir/b.
                if ( f.exists(this, dstPointer) ) {
                    dstPath = dstPath.append(srcName);
                }
            }
        }
        // The link is made at dstPath and refers to srcPath.
        f.ln(this, dstPath, srcPath);
        kill();
    }
}
