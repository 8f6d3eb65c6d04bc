package com.ellebex.rolloutexpress.config;

/**
 * Interface to configuration generation related services. The
 * following services are supplied:
 *
 * 1. ConfigParser lets you create templates for use by any of the
 *    generate methods in this interface.
 * 2. ConfigGenerator lets you create scoped configuration generators
 *    used to generate configuration data.
 *
 *
 * @see com.ellebex.rolloutexpress.config.ConfigParser
 * @see com.ellebex.rolloutexpress.config.ConfigGenerator
 */
public interface ConfigGenManager
{
    /**
     * Return the parser used to create new Templates.
     */
    ConfigParser getConfigParser();

    /**
     * Return the configuration generator used to launch
     * configuration generation for a template.
     */
    ConfigGenerator getConfigGenerator();
}
