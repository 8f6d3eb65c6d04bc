/*
 * Builds the reindex schema script path by placing the configured database type between a fixed
 * "/rdbms/" prefix and a shared script name.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.ConfigurationException;

public class PostgresMaintenanceApplication extends DatabaseMaintenanceApplication {
	private static final String REINDEX_SCHEMA_FILE =
		"/rox_maintain_schema.sql";

  public PostgresMaintenanceApplication(String [] inCommandLineArgs)
		throws ConfigurationException {
		super(inCommandLineArgs);
  }

  protected String getReindexSchemaFilename() throws ConfigurationException {
		// For example, a configured type "pg" yields "/rdbms/pg/rox_maintain_schema.sql".
		return "/rdbms/" + mPM.getConfigDBType() + REINDEX_SCHEMA_FILE;
  }
}
