package com.ellebex.util.memix.commands;

import com.ellebex.util.memix.MemixIllegalArgumentException;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.message.MessageManager;

/**
 * For convenience, only exceptions with package specific parameters are stored here.
 */
public final class PackageInfo
{
  public static final String MSG_PREFIX = "util.memix.commands";

  public static final String EX_BAD_ARGUMENT_COUNT = MSG_PREFIX + ".EX_BAD_ARGUMENT_COUNT";
  public static final String EX_IS_DIRECTORY = MSG_PREFIX + ".EX_IS_DIRECTORY";
  public static final String EX_IS_MOUNT = MSG_PREFIX + ".EX_IS_MOUNT";
  public static final String EX_MISSING_DATA = MSG_PREFIX + ".EX_MISSING_DATA";
  public static final String EX_UNKNOWN_COMMAND = MSG_PREFIX + ".EX_UNKNOWN_COMMAND";

  /**
   * No construction.
   */
  private PackageInfo()
  {
  }

  /**
   * Throws an illegal argument exception with the number of arguments given.
   */
  public static void throwBadArgumentCount(int count)
  {
    throw new MemixIllegalArgumentException(MessageManager.messageAsString(EX_BAD_ARGUMENT_COUNT, new Object[]{new Integer(count)}));
  }

  /**
   * Throws an illegal argument exception with the FID of the directory.
   */
  public static void throwIsDirectory(FID fileID)
  {
    throw new MemixIllegalArgumentException(MessageManager.messageAsString(EX_IS_DIRECTORY, new Object[]{fileID}));
  }

  /**
   * Throws an illegal argument exception with the FID of the mount point.
   */
  public static void throwIsMount(FID fileID)
  {
    throw new MemixIllegalArgumentException(MessageManager.messageAsString(EX_IS_MOUNT, new Object[]{fileID}));
  }

  /**
   * Throws an illegal argument exception with the FID of the file without data.
   */
  public static void throwMissingData(FID fileID)
  {
    throw new MemixIllegalArgumentException(MessageManager.messageAsString(EX_MISSING_DATA, new Object[]{fileID}));
  }

  /**
   * Throws an illegal argument exception with the unknown command name.
   */
  public static void throwUnknownCommand(String name)
  {
    throw new MemixIllegalArgumentException(MessageManager.messageAsString(EX_UNKNOWN_COMMAND, new Object[]{name}));
  }
}
