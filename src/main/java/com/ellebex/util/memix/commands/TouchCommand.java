/*
 * Creates files or updates their size and modification time. Switches are read once. Then each
 * path may first get its directories made, is looked up or created, and is resized and stamped.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.filesystem.Node;
import com.ellebex.util.memix.filesystem.NodePointer;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.ProcessTableEntry;
import com.ellebex.util.string.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

/**
 * Implementation of the TOUCH command.
 *
 */

public class TouchCommand
  extends Command {

  /**
   * The -t value is read as two digits each of month, day, hour, minute and year, in
   * SimpleDateFormat's default time zone.
   */
  private static final String FORMAT = "MMddHHmmyy";

  public TouchCommand(ProcessContext parent, PID processID) {
    super(parent, processID);
  }

  public void run()
    throws ParseException {
    FileSystem fileSystem = getHost().getFileSystem();
    ProcessTableEntry pe = getProcessEntry();

    Hashtable args = 
      StringUtil.parse(pe.getArguments(), 1, TouchFactory.ARGS);
    String[] tailArgs = (String[])args.get("untagged");
    if (tailArgs.length < 1) {
      PackageInfo.throwBadArgumentCount(tailArgs.length);
    }
    boolean parents = (args.get(TouchFactory.SWITCH_PARENTS) != null);
    // -1 marks a switch that was not given, for both modified and size.
    long modified = -1;
    if (args.get(TouchFactory.SWITCH_TIME) != null) {
      modified = (new SimpleDateFormat(FORMAT)).
	parse(((String[])args.get(TouchFactory.SWITCH_TIME))[0]).
	getTime();
    }
    long size = -1;
    if (args.get(TouchFactory.SWITCH_SIZE) != null) {
      // Long.parseLong throws NumberFormatException on a non-numeric size.
      size = 
	Long.parseLong(((String[])args.get(TouchFactory.SWITCH_SIZE))[0]);
    }
 
    for (int i = 0; i < tailArgs.length; i++) {
      FID ID = new FID(tailArgs[i]);

      if (parents) {
	fileSystem.mkdirs(this, ID);
      }

      NodePointer pointer = fileSystem.split(this, ID);
      Node node;
      // An existing node is fetched, and a missing one is created through the static
      // FileSystem.creat.
      if (fileSystem.exists(this, pointer)) {
	node = fileSystem.getNode(this, pointer, true);
      }
      else {
	node = FileSystem.creat(this, pointer);
      }
      if (size != -1) {
	node.setSize(this, size);
      }
      // After -s, setSize has checked write access, so a non-owner may stamp the current time.
      node.setModified(size != -1 && modified == -1 ? null : this, modified);
    }

    kill();
  }
}
