/*
 * Documentation texts for user database configuration settings, each read from the message catalog
 * through MessageManager once, when the interface is initialized.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.util.message.MessageManager;

public interface StringConstants {

  public static String DOC_CONFIG_SESSION_TIMEOUT=
      MessageManager.messageAsString("userdb.DOC_CONFIG_SESSION_TIMEOUT");
	
  public static String DOC_CONFIG_REAPER_INTERVAL=
      MessageManager.messageAsString("userdb.DOC_CONFIG_REAPER_INTERVAL");

  
  public static String DOC_CONFIG_SESSION_VAR_PERSIST=
      MessageManager.messageAsString("userdb.DOC_CONFIG_SESSION_VAR_PERSIST");

  public static String DOC_CONFIG_AUTH_MODULES=
      MessageManager.messageAsString("userdb.DOC_CONFIG_AUTH_MODULES");
  
  }
