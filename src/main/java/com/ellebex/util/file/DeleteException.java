package com.ellebex.util.file;

/**
 * An exception occurred while recursively deleting a directory.
 *
 *
 */
public class DeleteException extends RuntimeException {
  /**
   * Unchecked; FileUtil.ensureDeleted turns it into an IOException.
   */
  public DeleteException(String inMsg) {
    super(inMsg);
  }
}
