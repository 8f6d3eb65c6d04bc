package com.ellebex.rolloutexpress.resource.diffdeploy;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.packageformat.SubnodeType;
import com.ellebex.rolloutexpress.resource.util.TransPackageKeys;
import com.ellebex.rolloutexpress.systemmodel.componentdb.DeployMode;
import com.ellebex.util.logger.Logger;

import java.io.File;

/**
 * Used by the distributed file deployment algorithm to inform the caller of
 * file creations, deletions, optimizations, etc. Used to print out the
 * messages that might be needed at debug level.
 *
 * @see #makeActualDeployLogger
 */
public class DeployLogger implements Messages {
    /**
     * Child categories are this root plus a suffix, for example sRootCategory + ".creates".
     * CREATES, DELETES and OPTIMIZATIONS are declared further down, but they are compile-time
     * constants and are inlined here. If they stopped being constants, these names would pick up
     * "null".
     */
    public static final String sRootCategory = "com.sun.n1.sps.resource.deploy.filechanges.actual";
    public static final String sActualCreates = sRootCategory + DeployLogger.CREATES;
    public static final String sActualDeletes = sRootCategory + DeployLogger.DELETES;
    public static final String sActualOptimizations = sRootCategory + DeployLogger.OPTIMIZATIONS;


    /**
     * Headers always go to the root category. Debug takes precedence, so the same text is logged
     * once, at debug or at info, and not at both.
     */
    protected void outputHdr(String msg, Object[] inMsgParams) {
        if (Logger.isDebugEnabled(sRootCategory))
            Logger.debug(ROXMessageManager.messageAsString(msg, inMsgParams), sRootCategory);
        else if (Logger.isInfoEnabled(sRootCategory))
            Logger.info(ROXMessageManager.messageAsString(msg, inMsgParams), sRootCategory);
    }


    /**
     * With debug enabled the verbose message key is used; otherwise the shorter key is logged at
     * info. When neither level is enabled, nothing is logged.
     */
    void output(String category, String non, String verbose,
                Object[] inMsgParams) {
        if (Logger.isDebugEnabled(category))
            emitDebug(verbose,inMsgParams,category);
        else if (Logger.isInfoEnabled(category))
            emitInfo(non,inMsgParams,category);
    }

    /**
     * This is a protected hook so that loggers built by a test factory can capture the message.
     */
    protected void emitInfo(String non, Object[] inMsgParams, String category) {
        Logger.info(ROXMessageManager.messageAsString(non, inMsgParams), category);
    }


    /**
     * This is a protected hook so that loggers built by a test factory can capture the message.
     */
    protected void emitDebug(String verbose, Object[] inMsgParams, String category) {
        Logger.debug(ROXMessageManager.messageAsString(verbose, inMsgParams), category);
    }


    /**
     * Logs the header for a non-differential deployment.
     *
     * @param inRsrcName resource name
     * @param inRsrcVers resource version number
     * @param inPath assigned resource deployment path
     * @param inDeployMode deployment mode
     */
    public void logNonDiffDeployment(
        String inRsrcName, VersionNumber inRsrcVers,
        File inPath, DeployMode inDeployMode)
    {    
        // The path is made absolute so a relative path is logged resolved against the working
        // directory.
        Object[] theMsgParams =
            new Object[] {
                inRsrcName, inRsrcVers,
                inPath.getAbsoluteFile(), inDeployMode
            };
        outputHdr(MSG_NON_DIFF_DEPLOY, theMsgParams);
    }


    /**
     * Logs the header for a differential deployment.
     *
     * @param inRsrcName resource name
     * @param inRsrcVers resource version number
     * @param inPath assigned resource deployment path
     * @param inDeployMode deployment mode
     * @param inPrevVers previously deployed version
     */
    public void logDiffDeployment(
        String inRsrcName, VersionNumber inRsrcVers,
        File inPath, DeployMode inDeployMode,
        VersionNumber inPrevVers)
    {      
        Object[] theMsgParams=
            new Object[] {
                inRsrcName, inRsrcVers,
                inPath.getAbsoluteFile(), inDeployMode,
                inPrevVers};
        outputHdr(MSG_DIFF_DEPLOY, theMsgParams);
    }

    /////////////////////////////////////////////////////////////////
    //
    // Logging Methods for Creation Actions
    //
    /////////////////////////////////////////////////////////////////

    private final static String CREATES = ".creates";

    public void logCreation(File inFile, SubnodeType inType) {
        output(
            sActualCreates, 
            MSG_CREATING_FILE,
            MSG_CREATING_FILE_VERBOSE,
            new Object[] { inType, inFile.getAbsoluteFile() }
        );
    }

    /////////////////////////////////////////////////////////////////
    //
    // Logging Methods for Deletion Actions
    //
    /////////////////////////////////////////////////////////////////

    private final static String DELETES = ".deletes";
        

    
    
    /**
     * All deletion messages share sActualDeletes and differ only by message key.
     */
    public void logTopLevelNonDiffReplaceDeletion(
        File inFile,
        SubnodeType inType)
    {
        output(
            sActualDeletes,
            MSG_DELETING_TOP_NODE,
            MSG_DELETING_TOP_NODE_VERBOSE,
            new Object[] { inType, inFile.getAbsoluteFile() }
        );
    }

    
    
    public void logDeletionOfNonListedNode(
        File inFile,
        SubnodeType inType)
    {
        output(
            sActualDeletes,
            MSG_DELETING_NONLISTED_NODE,
            MSG_DELETING_NONLISTED_NODE_VERBOSE,
            new Object[]
                {inType, inFile.getAbsoluteFile() }
        );
    }

    public void logDeletionOfNonDirToBeReplacedByDir(
        File inFile,
        SubnodeType inType)
    {                
        output(
            sActualDeletes,
            MSG_DELETING_NONDIR_FOR_DIR,
            MSG_DELETING_NONDIR_FOR_DIR_VERBOSE,
            new Object[] { inType, inFile.getAbsoluteFile() }
        );
    }

 

    public void logDeletionOfNodeToBeReplacedByNonDir(
        File inFile,
        SubnodeType inType)
    {
        output(
            sActualDeletes,
            MSG_DELETING_NONDIR_FOR_NEW_FILE,
            MSG_DELETING_NONDIR_FOR_NEW_FILE_VERBOSE,
            new Object[] { inType, inFile.getAbsoluteFile() }
        );
    }

  

    /////////////////////////////////////////////////////////////////
    //
    // Logging Methods for Optimization Actions
    //
    /////////////////////////////////////////////////////////////////

    private final static String OPTIMIZATIONS = ".optimizations";



    public void logOptimizedFileOfDiffSize(
        File inFile,
        long inFileSystemSize,
        long inResourceListingSize)
    {        
        // Unlike the other messages, the path comes first here. The sizes are passed as strings of
        // their plain decimal digits.
        output(
            sActualOptimizations,
            MSG_OPTIMIZED_FILE_DIFFSIZED,
            MSG_OPTIMIZED_FILE_DIFFSIZED_VERBOSE,
            new Object[] {
                inFile.getAbsoluteFile(),
                inFileSystemSize+"",
                inResourceListingSize+""});
    }


    public void logOptimizedNodeOfSameSize(
        File inFile,
        SubnodeType inType)
    {
        output(
            sActualOptimizations,
            MSG_OPTIMIZED_SAME_TYPE_AND_SIZE,
            MSG_OPTIMIZED_SAME_TYPE_AND_SIZE_VERBOSE,
            new Object[] { inType, inFile.getAbsoluteFile() }
        );
    }

    public void logOptimizedNodeWithNoFilesystemNode(
        File inFile,
        SubnodeType inType)
    {
        output(
            sActualOptimizations,
            MSG_OPTIMIZED_NO_NODE,
            MSG_OPTIMIZED_NO_NODE_VERBOSE,
            new Object[] { inType, inFile.getAbsoluteFile() }
        );
    }

    public void logOptimizedNodeWithDiffFilesystemNodeType(
        File inFile,
        SubnodeType inFileSystemType,
        SubnodeType inRsrcListedType)
    {
        // The parameter order is filesystem type, path, then listed type; the message keys must
        // match this order.
        output(
            sActualOptimizations,
            MSG_OPTIMIZED_DIFF_TYPE,
            MSG_OPTIMIZED_DIFF_TYPE_VERBOSE,
            new Object[]
                { inFileSystemType, inFile.getAbsoluteFile(), inRsrcListedType}
        );
    }

    /**
     * Tests plug in this factory to replace the logger that makeActualDeployLogger returns.
     */
    public interface DeployLoggerFactory {
        DeployLogger makeDeployLogger();
    }

    /**
     * Null means makeActualDeployLogger builds a plain DeployLogger. This is one static field
     * shared by every caller.
     */
    private static DeployLogger.DeployLoggerFactory sDeployLoggerFactory = null;
    
    /**
     * Creates an instance of the object used to actually do messaging.
     *
     * This object is created by a factory set by the test cases via
     * forTestOnly_SetDeployLoggerFactory() or, if none is set, is a plain
     * DeployLogger.
     * 
     * @return DeployLogger
     * @see #forTestOnly_SetDeployLoggerFactory
     */
    public static DeployLogger makeActualDeployLogger() {
        if (sDeployLoggerFactory != null) {
            return sDeployLoggerFactory.makeDeployLogger();
        } else {
            return new DeployLogger();
        }
    }

    /**
     * Sets the factory to be used by makeActualDeployLogger() to construct
     * an actual DeployLoggers used to provide information about the deployment,
     * such as the actions performed during deployment.
     * 
     * This method is for test purposes only.
     * 
     * 
     * @param inKey  A ResourceKey that limits access to this
     *               method to test cases.
     */
    public static void forTestOnly_SetDeployLoggerFactory(
            Object inKey,
            DeployLoggerFactory inDeployLoggerFactory) {
        TransPackageKeys.verifyResourceKey(inKey);
        // Passing a null factory brings back the plain DeployLogger.
        sDeployLoggerFactory = inDeployLoggerFactory;
    }

}  // class
