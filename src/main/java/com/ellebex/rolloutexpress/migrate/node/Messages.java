/*
 * Defines the string keys that the node upgrade app and steps hand to ROXMessage for progress
 * lines and failure messages. Most step kinds get four keys: STEP for getStepDescription, START
 * and END logged around the work, and FAIL carried by NodeUpgradeStepFailureException. The keys
 * are compile-time constants, so classes using them hold the literal text and must be rebuilt when
 * a key changes.
 */
package com.ellebex.rolloutexpress.migrate.node;

/**
 * Interface for the message catalog for messages in the 
 * <code>migrate.node</code> package.
 */
public interface Messages {
    /**
     * Every key below is this prefix plus a suffix; for example MSG_UPGRADE_MKDIR_STEP becomes
     * "node.upgrade.app.MKDIR_STEP".
     */
    public static final String PREFIX = "node.upgrade.app.";
    
    public static final String MSG_UPGRADE_COPY_FILE_STEP               = PREFIX+"COPY_FILE_STEP";
    public static final String MSG_UPGRADE_COPY_FILE_START              = PREFIX+"COPY_FILE_START";
    public static final String MSG_UPGRADE_COPY_FILE_END                = PREFIX+"COPY_FILE_END";
    public static final String MSG_UPGRADE_COPY_FILE_FAIL               = PREFIX+"COPY_FILE_FAIL";
    
    public static final String MSG_UPGRADE_EXEC_STEP                    = PREFIX+"EXEC_STEP";
    public static final String MSG_UPGRADE_EXEC_START                   = PREFIX+"EXEC_START";
    public static final String MSG_UPGRADE_EXEC_TIMEOUT                 = PREFIX+"EXEC_TIMEOUT";
    public static final String MSG_UPGRADE_EXEC_STREAM_TIMEOUT          = PREFIX+"EXEC_STREAM_TIMEOUT";
    public static final String MSG_UPGRADE_EXEC_END                     = PREFIX+"EXEC_END";
    public static final String MSG_UPGRADE_EXEC_FAIL                    = PREFIX+"EXEC_FAIL";
    public static final String MSG_UPGRADE_EXEC_EXIT_FAIL               = PREFIX+"EXEC_EXIT_FAIL";
    
    /**
     * Perl5TransformFileStep gives START, END and FAIL the resolved absolute source and
     * destination paths, but gives STEP the unresolved names.
     */
    public static final String MSG_UPGRADE_PERL5_TRANSFORM_STEP         = PREFIX+"PERL5_TRANSFORM_STEP";
    public static final String MSG_UPGRADE_PERL5_TRANSFORM_START        = PREFIX+"PERL5_TRANSFORM_START"; 
    public static final String MSG_UPGRADE_PERL5_TRANSFORM_END          = PREFIX+"PERL5_TRANSFORM_END";
    public static final String MSG_UPGRADE_PERL5_TRANSFORM_FAIL         = PREFIX+"PERL5_TRANSFORM_FAIL";
    
    /**
     * NodeUpgradeApp.init uses this key when the rox_home_dir system property is unset. It passes
     * that property name as the argument and throws the text as an IllegalArgumentException, not
     * as a step failure.
     */
    public static final String MSG_UPGRADE_NO_HOME_DIR                  = PREFIX+"NO_HOME_DIR";
    
    /**
     * MoveFileStep raises FAIL when File.renameTo returns false; the arguments are the source
     * path, then the destination path.
     */
    public static final String MSG_UPGRADE_MOVE_FILE_STEP               = PREFIX+"MOVE_FILE_STEP";
    public static final String MSG_UPGRADE_MOVE_FILE_START              = PREFIX+"MOVE_FILE_START";
    public static final String MSG_UPGRADE_MOVE_FILE_END                = PREFIX+"MOVE_FILE_END";
    public static final String MSG_UPGRADE_MOVE_FILE_FAIL               = PREFIX+"MOVE_FILE_FAIL";
    
    public static final String MSG_UPGRADE_REMOVE_FILE_STEP             = PREFIX+"REMOVE_FILE_STEP";
    public static final String MSG_UPGRADE_REMOVE_FILE_START            = PREFIX+"REMOVE_FILE_START";
    public static final String MSG_UPGRADE_REMOVE_FILE_END              = PREFIX+"REMOVE_FILE_END";
    public static final String MSG_UPGRADE_REMOVE_FILE_FAIL             = PREFIX+"REMOVE_FILE_FAIL";
    
    public static final String MSG_UPGRADE_CHMOD_FILE_STEP             = PREFIX+"CHMOD_FILE_STEP";
    public static final String MSG_UPGRADE_CHMOD_FILE_START            = PREFIX+"CHMOD_FILE_START";
    public static final String MSG_UPGRADE_CHMOD_FILE_END              = PREFIX+"CHMOD_FILE_END";
    public static final String MSG_UPGRADE_CHMOD_FILE_FAIL             = PREFIX+"CHMOD_FILE_FAIL";


    /**
     * MkdirStep raises FAIL only when mkdirs returns false and the path is still not a directory.
     * An already existing directory therefore ends with END.
     */
    public static final String MSG_UPGRADE_MKDIR_STEP                   = PREFIX+"MKDIR_STEP";
    public static final String MSG_UPGRADE_MKDIR_START                  = PREFIX+"MKDIR_START";
    public static final String MSG_UPGRADE_MKDIR_END                    = PREFIX+"MKDIR_END";
    public static final String MSG_UPGRADE_MKDIR_FAIL                   = PREFIX+"MKDIR_FAIL";
    
    /**
     * NodeUpgradeApp.init uses this key, with the raw home path, when that path does not name a
     * directory.
     */
    public static final String MSG_UPGRADE_INVALID_HOME_DIR             = PREFIX+"INVALID_HOME_DIR";
    
    /**
     * NodeUpgradeApp.run logs either SKIP_STEP or START_STEP for each step, with the description
     * text as the argument. DONE_STEP follows only if executeStep returns without throwing.
     */
    public static final String MSG_UPGRADE_SKIP_STEP                    = PREFIX+"SKIP_STEP";
    public static final String MSG_UPGRADE_START_STEP                   = PREFIX+"START_STEP";
    public static final String MSG_UPGRADE_DONE_STEP                    = PREFIX+"DONE_STEP";
    public static final String MSG_UPGRADE_CREATE_FILE_STEP             = PREFIX+"CREATE_FILE_STEP";
    public static final String MSG_UPGRADE_CREATE_FILE_START            = PREFIX+"CREATE_FILE_START";
    public static final String MSG_UPGRADE_CREATE_FILE_END              = PREFIX+"CREATE_FILE_END";
    public static final String MSG_UPGRADE_CREATE_FILE_FAIL             = PREFIX+"CREATE_FILE_FAIL";    
    public static final String MSG_UPGRADE_PROPERTIES_FILE_STEP         = PREFIX+"PROPERTIES_FILE_STEP";
    public static final String MSG_UPGRADE_PROPERTIES_FILE_START        = PREFIX+"PROPERTIES_FILE_START";
    public static final String MSG_UPGRADE_PROPERTIES_FILE_END          = PREFIX+"PROPERTIES_FILE_END";
    public static final String MSG_UPGRADE_PROPERTIES_FILE_FAIL_TRANSFORM = PREFIX+"PROPERTIES_FILE_FAIL_TRANSFORM";
    public static final String MSG_UPGRADE_PROPERTIES_FILE_FAIL_LOAD    = PREFIX+"PROPERTIES_FILE_FAIL_LOAD";
}
