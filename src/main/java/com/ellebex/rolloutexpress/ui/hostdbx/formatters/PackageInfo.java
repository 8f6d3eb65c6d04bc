/*
 * Holds the message-key prefix for this formatter package, plus helpers that look up message text
 * through Context and throw when an object cannot be written.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.formatters;

import com.ellebex.rolloutexpress.ui.Context;

public final class PackageInfo {
   public static final String PACKAGE_PREFIX = "ui.hdb.format";

   private PackageInfo() {
   }

   public static void throwCannotWrite(Object aObj) {
      throw new IllegalArgumentException(PackageInfo.toText(MSG_EX_CANNOT_WRITE, aObj));
   }

   public static String toText(String aKey, Object aArg) {
      return Context.getMessageText(aKey, aArg);
   }

   /**
    * Resolves to "ui.hdb.format.EX_CANNOT_WRITE".
    */
   public static final String MSG_EX_CANNOT_WRITE = PACKAGE_PREFIX + ".EX_CANNOT_WRITE";
}
