/*
 * Parses leading switches for a logging configuration file and its watch delay, reinitializes
 * logging when a file is given, then runs the remaining arguments as an external command through
 * Exec. When the command's exit code is nonzero, it logs that code along with the captured stdout
 * and stderr. main wraps run so that any Throwable is logged and the process exits with status 1.
 */
package com.ellebex.util.executor;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.logger.Logger;

/**
 * Small program for running a command from within remote
 * Java command.
 *
 *
 */
public class RunMain {
  /**
   * Default logging is set up before parsing so that argument errors can be logged even when no
   * -lc file is applied.
   */
  public static void main(String[] inArgs) {
    Logger.initializeLoggingSystem();
    try {
      run(inArgs);
    } catch (Throwable t) {
      if (Logger.isErrorEnabled(RunMain.class)) {
        Logger.error("Execution failed", t, RunMain.class);
      }
      System.exit(1);
    }
  }

  private static void run(String[] inArgs) {
    String loggerFile = null;
    long loggerDelay = 0;
    int cmdStart = 0;

    int i = 0;
    // Switches are consumed until -cmd or the first unrecognized argument, which starts the
    // command; for "-ld 5 ls -l", -ld takes "5", then "ls" gives cmdStart 2 and the command "ls
    // -l".
    while (i < inArgs.length) {
      if ("-h".equals(inArgs[i]) || "-help".equals(inArgs[i])) {
        System.out.println("Usage:");
        System.out.println();
        System.out.println("-h|-help: shows usage info [no]");
        System.out.println("-lc < file name>: logger configuration file");
        System.out.println("-ld <seconds>: logger file watch delay");
        System.out.println("-cmd <...>: command to execute with arguments");
        System.out.println();
        System.out.println("No switches is same as -cmd <...>");
        return;
      } else if ("-lc".equals(inArgs[i])) {
        i++;
        if (i == inArgs.length) {
          if (Logger.isErrorEnabled(RunMain.class)) {
            Logger.error("Missing logger file", RunMain.class);
          }
          System.exit(1);
        }
        loggerFile = inArgs[i];
      } else if ("-ld".equals(inArgs[i])) {
        i++;
        if (i == inArgs.length) {
          if (Logger.isErrorEnabled(RunMain.class)) {
            Logger.error("Missing logger delay", RunMain.class);
          }
          System.exit(1);
        }
        // A non-numeric delay throws NumberFormatException, which main logs before exiting with
        // status 1.
        loggerDelay = Long.parseLong(inArgs[i]);
      } else if ("-cmd".equals(inArgs[i])) {
        cmdStart = i + 1;
        break;
      } else {
        cmdStart = i;
        break;
      }
      i++;
    }
    // A delay given without -lc has no effect, because logging is reinitialized only when a file
    // name is set.
    if (loggerFile != null) {
      Logger.initializeLoggingSystem(loggerFile, loggerDelay);
    }

    // Zero happens for an empty argument list, for -cmd as the last argument, or when only
    // switches are given.
    int cmdArgCount = inArgs.length - cmdStart;
    if (cmdArgCount == 0) {
      if (Logger.isErrorEnabled(RunMain.class)) {
        Logger.error("Missing command", RunMain.class);
      }
      System.exit(1);
    }
    String[] cmdArgs;
    // No switches means the whole array is the command, so no slice is needed.
    if (cmdStart == 0) {
      cmdArgs = inArgs;
    } else {
      cmdArgs = (String[]) CollectionUtil.sliceClass(inArgs,
                                                     String[].class,
                                                     cmdStart,
                                                     CollectionUtil.LAST_INDEX);
    }
    String cmd = CollectionUtil.toString(cmdArgs);
    Exec e = null;
    try {
      e = new Exec(cmdArgs, null, -1, -1);
    } catch (Exception ex) {
      if (Logger.isErrorEnabled(RunMain.class)) {
        Logger.error("Cannot execute: \"" + cmd + "\"", ex, RunMain.class);
      }
      System.exit(1);
    }

    // A nonzero exit is only logged; run still returns normally, so this process does not pass the
    // command's code on as its own status.
    int code = e.getExecutionThread().getExitCode();
    if (Logger.isErrorEnabled(RunMain.class) && code != 0) {
      Logger.error(PackageInfo.createExecFailed(cmd,
                                                code,
                                                ((ByteOutputConsumer)e.getStdoutThread()).getOutput(),
                                                ((ByteOutputConsumer)e.getStderrThread()).getOutput()), RunMain.class);
    }
  }
}
