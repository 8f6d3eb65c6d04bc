package com.ellebex.util.file;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.platform.posix.Link;
import com.ellebex.util.platform.windows.WindowsServices;
import com.ellebex.util.platform.windows.WindowsServicesException;

import java.io.File;

/**
 * Utility class to allow the delete of a directory into a simple static call.
 * Will recursively remove a directory no matter how deeply nested.
 */

public final class RecursiveDelete {

  /**
   * Implementation of Visitor as file deleter
   */
  private static class Deleter extends VisitorBase {

    public void visit(File file, int maxdepth) {
      // The fallbacks below run only when File.delete fails, for example on a link it cannot
      // remove.
      if (! file.delete()) {
        String err = null;
        String fileStr = file.getAbsolutePath();

        // check if file may be SYMLINK
        if (PlatformUtil.isWin32()) {
          try {
            WindowsServices ws = WindowsServices.getInstance();
            // err stays null except on Windows, where it carries the text from deleteFile.
            err = ws.deleteFile(file);
          } catch (WindowsServicesException wse) {
            // The checked exception is wrapped so that it can leave visit.
            throw new RuntimeException(wse);
          }
        }

        if (PlatformUtil.isPOSIX()) {
          try {
            // A failure here is only logged; the existence check below decides the outcome.
            Link.del(fileStr);
          } catch (IllegalArgumentException e) {
            if (Logger.isDebugEnabled(this))
              Logger.debug("Cannot delete: " + fileStr, e, this);
          }
        }

        // Only a path that still exists after every attempt counts as a failure.
        if (new FileInfo(file).exists()) {
          throw PackageInfo.createCannotDelete(file, err);
        }
      }
    }

  } // end private class



  /**
   * This class should not be instantiated.
   */
  private RecursiveDelete() {}



  public static void delete(File file) {
    // Visitor calls come after recursing into a directory, so its contents are deleted before the
    // directory itself.
    Find.find(file, true, new Deleter());
  }



  public static void delete(String filePathStr) {
      delete(new File(filePathStr));
  } // end delete

} // end class
