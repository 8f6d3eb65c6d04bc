package com.ellebex.rolloutexpress.logger;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.util.collections.CollectionUtil;

import java.util.Vector;

/**
 * Subsystem class for the logger.
 */
public class LoggerSubsystem extends Subsystem
  implements com.ellebex.rolloutexpress.command.StringConstants
{
  /**
   * The prefix to use for all configuration entries that configure the
   * logger subsystem.
   */
  private static final String CONFIG_PREFIX = "logger.";

  /**
   * The name of the configUpdateDelay parameter.
   */
  public static final String CONFIG_VARNAME_CONFIG_UPDATE_DELAY =
    "configUpdateDelay";

  /**
   * The default value for the config update delay parameter.
   */
  public static final int DEFAULT_CONFIG_CONFIG_UPDATE_DELAY = 10;

  /**
   * The documentation for the config update delay parameter.
   */
  public static final String DOC_CONFIG_CONFIG_UPDATE_DELAY =
    "Delay in seconds between checking for changes to the logger_config.xml file.  If set to 0 it is never checked";


  /**
   * Construct the LoggerSubsystem.
   */
  public LoggerSubsystem(Application inApplication)
    throws ConfigurationException
  {
    // All configuration is handled by the Subsystem base class; entries come from
    // getDefaultConfiguration and are looked up under getConfigurationPropertyPrefix.
    super(inApplication);
  }

  /**
   * Gets the default configuration for this subsystem.
   */
  protected DefaultConfiguration[] getDefaultConfiguration()
  {
    // Add default configuration.
    Vector config = new Vector();

    // The only entry is the update delay: 10 seconds by default, and 0 turns the check off.
    config.addElement(new DefaultConfiguration(
      CONFIG_VARNAME_CONFIG_UPDATE_DELAY,
      DEFAULT_CONFIG_CONFIG_UPDATE_DELAY,
      DOC_CONFIG_CONFIG_UPDATE_DELAY));

    // The result is cast to DefaultConfiguration[], so the class passed must be exactly that array
    // type.
    return (DefaultConfiguration[])
      CollectionUtil.mapClass(config,
                              DefaultConfiguration[].class);
  } // end getDefaultConfiguration

  /**
   * Gets the property prefix for this subsystms configuration.
   */
  protected String getConfigurationPropertyPrefix()
  {
    return CONFIG_PREFIX;
  }

  /**
   * Gets the configured value for the configUpdateDelay value.
   */
  public int getConfigConfigUpdateDelay()
    throws ConfigurationException
  {
    // The value is in seconds. Zero means logger_config.xml is never rechecked.
    return getConfigurationAsInt(CONFIG_VARNAME_CONFIG_UPDATE_DELAY);
  }


}
