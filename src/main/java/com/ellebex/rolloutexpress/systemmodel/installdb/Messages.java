/*
 * Holds message keys as string constants. Most keys are "installdb." plus a suffix, while the two
 * constraint keys are "pm.constraint." plus a constraint name. Each value is a compile-time
 * constant built by concatenation, so these keys can be used wherever a constant expression is
 * required.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

/**
 * Collects all message strings for messages related to this package.
 *
 * 
 */
public interface Messages
{
    /**
     * the base prefix for ALL messages of this package
     *
     * Only use this, if the message starts a new 'namespace', ie
     * is not a subCase for an existing messge
     */
    public static final String PACKAGE_PREFIX = "installdb.";
        
    /**
     * the base prefix for ALL Constraint messages
     *
     * Messages using this can contain subcases 
     */
    public static final String CONSTRAINT_PREFIX = "pm.constraint.";

    /**
     * The value is "installdb.DEPENDENCY_CANNOT_USE_BULK_TARGETER"; message lookup sees this text,
     * not the constant's name.
     */
    public static final String MSG_DEPENDENCY_CANNOT_USE_BULK_TARGETER =
        PACKAGE_PREFIX
           + "DEPENDENCY_CANNOT_USE_BULK_TARGETER";
    public static final String MSG_UNABLE_TO_RESOLVE_DEPENDENCY_TARGET =
        PACKAGE_PREFIX
           + "UNABLE_TO_RESOLVE_DEPENDENCY_TARGET";
    public static final String MSG_CANNOT_UPGRADE_COMPONENT_DOES_NOT_SATISFY_DEPENDANTS =
        PACKAGE_PREFIX
           + "CANNOT_UPGRADE_COMPONENT_DOES_NOT_SATISFY_DEPENDANTS";
    public static final String MSG_RESOLVED_DEPENDENCY_DOES_NOT_MATCH_EXPECTED =
        PACKAGE_PREFIX
           + "RESOLVED_DEPENDENCY_DOES_NOT_MATCH_EXPECTED";
    public static final String MSG_CANNOT_UNINSTALL_COMPONENT_WITH_DEPENDANTS =
        PACKAGE_PREFIX
           + "CANNOT_UNINSTALL_COMPONENT_WITH_DEPENDANTS";
    public static final String MSG_CANNOT_CREATE_DEPENDENCY_ON_COMP_BEING_UPGRADED =
        PACKAGE_PREFIX
           + "CANNOT_CREATE_DEPENDENCY_ON_COMP_BEING_UPGRADED";
    public static final String MSG_EMPTY_INSTALL_PATH_FOR_COMPONENT =
        PACKAGE_PREFIX
           + "EMPTY_INSTALL_PATH_FOR_COMPONENT";
    
    /**
     * A separate key from TR_COMP_TYPES_CHANGED below; the two are not interchangeable.
     */
    public static final String MSG_COMP_TYPES_CHANGED =
        PACKAGE_PREFIX
           + "COMP_TYPES_CHANGED";
    
    public static final String MSG_TR_COMP_TYPES_CHANGED =
    	PACKAGE_PREFIX
     	  + "TR_COMP_TYPES_CHANGED";
    
    public static final String MSG_TR_ADDRESSES_CHANGED =
    	PACKAGE_PREFIX
     	  + "TR_ADDRESSES_CHANGED";
    
    public static final String MSG_CANT_UNINSTALL_TR_HOST_WITH_COMPS =
        PACKAGE_PREFIX
           + "CANT_UNINSTALL_TR_HOST_WITH_COMPS";
    
    public static final String MSG_SAVING_DEPENDENCY =
        PACKAGE_PREFIX
           + "SAVING_DEPENDENCY";

	public static final String MSG_SAVE_ERR = 
		PACKAGE_PREFIX
		 	+ "SAVE_ERR";
    
	public static final String MSG_RETR_ERR = 
		PACKAGE_PREFIX
			+ "RETR_ERR";

	public static final String MSG_SUBSYSTEM_NAME =
        PACKAGE_PREFIX
           + "SUBSYSTEM_NAME";
    
    /**
     * The suffix is lowercase, unlike the installdb keys, so any lookup has to match it exactly.
     */
    public static final String MSG_DBCON_SNAPSHOT_UNIQUE_ORDER = 
        CONSTRAINT_PREFIX
            + "c_snapshot_unique_order";
            
    /**
     * Referenced in code as MSB_DBCON_DEPENDENCY_UNQUIE; its value is
     * "pm.constraint.c_dependency_unique".
     */
    public static final String MSB_DBCON_DEPENDENCY_UNQUIE = 
        CONSTRAINT_PREFIX
            + "c_dependency_unique";
}
