package com.ellebex.rolloutexpress.executor;

/**
 * Contains informational constants about the current package.
 *
 */
public final class PackageInfo
{
   /**
    * The name of this package.
    */
   public static final String NAME = PackageInfo.class.getPackage().getName();
   
   public static final String MSG_PREFIX = "pe.";
   /**
    * Gives the full key pe.EX_PLAN_HOST_ACCESS; message keys in this package share the pe. prefix.
    */
   public static final String EX_PLAN_HOST_ACCESS = MSG_PREFIX + "EX_PLAN_HOST_ACCESS";


   private PackageInfo()
   {
      //prevent instantiation
   }
}
