/*
 * Acts as a shell. exec splits a string into commands, and each command into arguments with home
 * and glob expansion. It resolves a relative command name through the PATH environment entry,
 * forks a child of this process, and starts the command through the host's command table. run only
 * checks that the session itself was started with no extra words.
 */
package com.ellebex.util.memix.commands;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.memix.MemixIllegalArgumentException;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileNode;
import com.ellebex.util.memix.filesystem.FileSystem;
import com.ellebex.util.memix.processes.PID;
import com.ellebex.util.memix.processes.Processes;
import com.ellebex.util.memix.users.Users;
import com.ellebex.util.regex.REUtil;
import com.ellebex.util.string.StringEscapedTokenizer;
import com.ellebex.util.string.StringUtil;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implementation of the SESSION command.
 *
 */

public class SessionCommand
  extends Command {
  /**
   * Commands are split on semicolons or line breaks, so "pwd; ps" yields two commands, each
   * trimmed.
   */
  private static final String CMD_DELIMITERS = ";" + StringUtil.LINE_SEPARATOR;
  private static final String ARG_DELIMITERS = " ";
  private static final String HOME_PREFIX = "~/";
  private static final String ARG_ESCAPES = "\\";
  public static final String ENV_PATH = "PATH";

  public SessionCommand(ProcessContext parent, PID processID) {
    super(parent, processID);
  }

  /**
   * Nothing beyond the argument check happens here; commands run through exec.
   */
  public void run() {
    String[] args = getProcessEntry().getArguments();
    if (args.length != 1) {
      PackageInfo.throwBadArgumentCount(args.length);
    }
  }

  /**
   * Returns only the commands whose process still exists after the command table's exec. Blank
   * commands are skipped, and a relative name found in no PATH entry goes to throwUnknownCommand.
   */
  public Command[] exec(String commands)
    throws Exception {
    FileSystem fileSystem = getHost().getFileSystem();
    Processes processes = getHost().getProcesses();
    Commands commandTable = getHost().getCommands();
    Users users = getHost().getUsers();

    StringTokenizer commandTokenizer = new StringTokenizer(commands,
                                                           CMD_DELIMITERS);
    Vector cCommands = new Vector();
    while (commandTokenizer.hasMoreTokens()) {
      String command = commandTokenizer.nextToken().trim();
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Executing '" + command + "'", this);
      }
      // Arguments are split on spaces, with backslash given as the escape character.
      StringEscapedTokenizer argTokenizer = 
        new StringEscapedTokenizer(command,
                                   ARG_DELIMITERS,
                                   ARG_ESCAPES);
      Vector splitArgs = new Vector();
      while (argTokenizer.hasMoreTokens()) {
        String token = argTokenizer.nextToken();
        // A "~/" token becomes the current user's home with the rest appended. The continue means
        // it is never glob-expanded, so "~/a*" stays a literal path under home.
        if (token.startsWith(HOME_PREFIX)) {
          splitArgs.addElement(
                               (users.getEntry(getUserID())).
                               getHome().append(
                                                token.substring(
                                                                HOME_PREFIX.
                                                                length())).
                               toString());
          continue;
        }
        // Tokens containing *, ? or [ are expanded, one argument per match. If expandGlob throws
        // MemixIllegalArgumentException, the token is kept as typed.
        if (REUtil.compilePattern("\\*|\\?|\\[").match(token)) {
          try {
            FID[] IDs = fileSystem.expandGlob(this, new FID(token));
            for (int i = 0; i < IDs.length; i++) {
              splitArgs.addElement(IDs[i].toString());
            }
            continue;
          }
          catch (MemixIllegalArgumentException ex) {}
        }
        splitArgs.addElement(token);
      }
      String[] args
        = (String[])CollectionUtil.mapClass(splitArgs, String[].class);
      // A command made only of spaces yields no arguments and is skipped before any fork.
      if (args.length == 0) {
        continue;
      }

      if (Logger.isDebugEnabled(this)) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
          if (i > 0) {
            buffer.append(':');
          }
          buffer.append(args[i]);
        }
        Logger.debug("Processed '" + buffer + "'", this);
      }

      FID cmdID = new FID(args[0]);
      if (cmdID.isRelative()) {
        // PATH is stored as an FID array; when it is absent, the relative name is passed on
        // unchanged. On a hit, args[0] becomes the full file ID: "ls" found under the second PATH
        // entry becomes that entry plus "ls".
        FID[] path = (FID[])getProcessEntry().getEnv(ENV_PATH);
        if (path != null) {
          FileNode fileNode = null;
          // The loop stops at the first hit, so the first PATH entry holding the command wins.
          for (int i = 0; i < path.length && fileNode == null; i++) {
            try {
              fileNode = fileSystem.getFileNode(this, path[i].append(cmdID));
            }
            catch (MemixIllegalArgumentException ex) {}
          }
          if (fileNode == null) {
            PackageInfo.throwUnknownCommand(args[0]);
          }
          args[0] = fileNode.getFullFileID().toString();
        }
      }

      // The child is forked from this session's PID, and the new ProcessContext ties the started
      // command to this session.
      PID processID = processes.fork(getProcessID());
      Command cmd =
        commandTable.exec(new ProcessContext(this, processID), args);
      if (processes.exists(processID)) {
        cCommands.addElement(cmd);
      }
    }
    return (Command[])CollectionUtil.mapClass(cCommands, Command[].class);
  }
}
