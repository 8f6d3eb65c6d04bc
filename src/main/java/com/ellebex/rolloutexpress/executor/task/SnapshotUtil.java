/*
 * Walks a component's named snapshot block and hands each capture step to a SnapshotItemGatherer.
 * doSnapshotTraversal resolves the current installed target, then traverseSnapshotBlock builds a
 * config generator for the installed component and generates each capture step through it. File
 * and resource captures go to the gatherer, while capture-snapshot steps recurse into other
 * installed components through gatherStepsForInstalledComponent. One TmpFileNameGenerator is
 * shared by the whole recursion, so each nested block gets a distinct uniqueFilePrefix argument.
 * The gatherer's startSnapshot and endSnapshot calls bracket every block, so nested blocks produce
 * nested start/end pairs.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.command.exceptions.PathDoesNotExistException;
import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.PlanTargetedConfigContext;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.snapshot.SnapshotItemGatherer;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CallSpec;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SnapshotBlock;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.CaptureFileStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.CaptureResourceStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.CaptureSnapshotStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;
import com.ellebex.rolloutexpress.systemmodel.plandb.ThisTargeter;
import com.ellebex.util.Util;
import com.ellebex.util.logger.Logger;

import java.math.BigInteger;

public class SnapshotUtil {

    /**
     * Leading part of every name produced by TmpFileNameGenerator; it is public and not final, so
     * reassigning it changes every name generated afterwards.
     */
    public static String TMP_FILE_PREFIX = "u_";
    /**
     * Variable name under which each nested block receives its generated temporary-file prefix,
     * set in gatherStepsForInstalledComponent just before recursing.
     */
    public static String ARG_UNIQUE_FILE_PREFIX = "uniqueFilePrefix";
    /**
     * Logger category; some debug calls below pass SnapshotUtil.class.getName() directly, which is
     * the same string.
     */
    private static String LOGGER_NAME = SnapshotUtil.class.getName();

    /**
     * Traverse the component and gather steps, if any, for the given snapshot block
     * using the given gatherer.
     *
     * @param inState The currently executing state.
     * @param inComp The component to traverse.
     * @param inAgent The current host
     * @param inTE task executor.
     * @param inSnapBlockName The name of the snapshot block to traverse
     */
    public static void doSnapshotTraversal( ExecutionState inState,
                                            Component inComp,
                                            VirtualAgent inAgent,
                                            TaskExecutor inTE,
                                            String inSnapBlockName,
                                            SnapshotItemGatherer inGatherer )
    throws PlanExecutionException
    {
        // Delegates using the agent's current target, so inAgent must be non-null.
        doSnapshotTraversal( inState,
                             inComp,
                             inAgent.getTarget(),
                             inTE,
                             inSnapBlockName,
                             inGatherer );
    }
    /**
     * Starts a traversal from the execution state: context, top-level config generator, installed
     * component and caller all come from inState, and checked failures from the traversal leave as
     * PlanExecutionException.
     */
    public static void doSnapshotTraversal( ExecutionState inState,
                                            Component inComp,
                                            Target inTarget,
                                            TaskExecutor inTE,
                                            String inSnapBlockName,
                                            SnapshotItemGatherer inGatherer )
    throws PlanExecutionException
    {
        TaskInfo taskInfo = inState.getTaskInfo();
        PlanTargetedConfigContext ctx = inState.getCurrPlanTargetedCtx();
        ConfigGenerator topCG = inState.getTopLevelSessionConfigGen();
        InstalledComponent ic = inState.getCurrInstalledComponent();
        Caller caller = inState.getCaller();

        try {
            if (Logger.isDebugEnabled(LOGGER_NAME)) {
                Logger.debug("Traversing "+inComp.getName()+" component for "+inGatherer.getName(),
                             LOGGER_NAME );
            }

            // ThisTargeter resolves the installed target for the current context and caller; its
            // call spec selects which variant of the named block is used, and its caller feeds the
            // block-caller config generator.
            InstalledTarget theInstalledTarget =
                new ThisTargeter().getInstalledTarget( ctx,
                                                       caller,
                                                       taskInfo.getInstallDBContext() );

            // The top-level block starts with an empty VariableSettingsHolder, so it sees no
            // incoming arguments; the name generator created here, keyed to the current installed
            // component, is reused by every nested level with its counter starting at 1.
            traverseSnapshotBlock( inState,
                                 taskInfo,
                                 ctx,
                                 topCG,
                                 new VariableSettingsHolder(),
                                 inComp,
                                 ic,
                                 inTarget,
                                 inTE,
                                 inSnapBlockName,
                                 inGatherer,
                                 theInstalledTarget,
                                 new TmpFileNameGenerator(ic) );
        } catch (InstallDBException ex) {
            // InstallDBException is caught in its own clause before the broader EllebexException
            // clause, and both are wrapped the same way.
            throw new PlanExecutionException (ex);
        } catch (EllebexException ex) {
            throw new PlanExecutionException (ex);
        }
    }

    /**
     * Recursive traversal of snapBlock. Will recursively include capture-snapshot blocks
     * and gather all the capture steps.
     */
    private static void traverseSnapshotBlock( ExecutionState inState,
                                               TaskInfo inTaskInfo,
                                               PlanTargetedConfigContext inTargetContext,
                                               ConfigGenerator inTopLevelSessionConfigGen,
                                               VariableSettingsSource inStepArgs,
                                               Component inComp,
                                               InstalledComponent inInstalledComp,
                                               Target inTarget,
                                               TaskExecutor inTE,
                                               String inSnapBlockName,
                                               SnapshotItemGatherer inGatherer,
                                               InstalledTarget inInstalledTarget,
                                               TmpFileNameGenerator inTmpFileNameGen  )
    throws ResourceException, PlanExecutionException, InstallDBException, RPCException,
           ConfigGenException, PersistenceManagerException
    {
        if (Logger.isDebugEnabled(LOGGER_NAME)) {
            Logger.debug("Gathering steps for "+inComp.getName() +", snap: "+inSnapBlockName+
                         " with incoming args: "+Util.getStringFromArray(inStepArgs.getVarNames(),","),
                         LOGGER_NAME );
        }

        // findSnapshotBlock throws when the block cannot be resolved, so snapshot is non-null from
        // here on.
        SnapshotBlock snapshot = findSnapshotBlock( inComp, inSnapBlockName, inInstalledTarget.getCallSpec() );
        if (Logger.isDebugEnabled(SnapshotUtil.class.getName())) {
            Logger.debug("Got snap with declaring comp: "+snapshot.getDeclaringComponent().getName(), SnapshotUtil.class.getName());
        }

        // The target's current host selects the configuration that the manager below is built for.
        HostID hostID = inTarget.getCurrentHostID();

        ComponentConfigManager configMgr =
            TaskExecutor.createManagerForGivenInstalledComp( inTopLevelSessionConfigGen,
                                                             hostID,
                                                             inState,
                                                             inInstalledComp );

        // Every capture step in this block is generated through this generator, which combines the
        // block, the incoming arguments and the caller for the block as a member of the installed
        // target.
        ConfigGenerator configGen = TaskExecutor.createBlockCallerCG( configMgr,
                                                                      snapshot,
                                                                      inStepArgs,
                                                                      inInstalledTarget.getCallerForMember( snapshot ) );

        // startSnapshot is called before the try, so the finally clause's endSnapshot only runs
        // once a start has succeeded; recursive calls open and close their own blocks inside this
        // one.
        inGatherer.startSnapshot(snapshot, inStepArgs, inInstalledComp, inInstalledTarget);

        try {
            // Resource definition and info are read once per block and reused by every
            // capture-resource step.
            ResourceDefinition rDef = inComp.getResourceInstallSpec();
            RsrcInfo rInfo = inComp.getResource();
            ExecStep[] captures = snapshot.getCaptureSteps();
            for (int i = 0; i < captures.length; i++) {
                try {
                    // The generated step replaces the array slot, so the switch and the casts
                    // below work on the generated form; a generation failure becomes a
                    // PlanExecutionException.
                    captures[i] = captures[i].generate( configGen );
                } catch (ConfigGenException ex) {
                    throw new PlanExecutionException (ex);
                }
                switch (captures[i].getStepType()) {
                case ExecStep.CAPTURE_FILE_STEP: // capture file
                    // When handleCaptures() is false, file and resource captures are skipped, but
                    // capture-snapshot steps below are still followed, so nested blocks are still
                    // started and ended.
                    if (inGatherer.handleCaptures() ) {
                        // Machine info comes from the physical host, which may differ from the
                        // current host ID used to build the config manager.
                        inGatherer.handleFile((CaptureFileStep)captures[i],
                                              inTaskInfo.getHostResolver().getHost( inTarget.getPhysicalHostID() ).getMachineInfo());
                    }
                    break;
                case ExecStep.CAPTURE_RESOURCE_STEP: // capture resource
                    if (inGatherer.handleCaptures()) {
                        CaptureResourceStep rsrcStep = (CaptureResourceStep)captures[i];
                        // A capture-resource step on a component without resource info aborts the
                        // whole traversal with a message naming the component and current host.
                        if (rInfo == null) {
                            if (Logger.isDebugEnabled( LOGGER_NAME )) {
                                Logger.debug( " didn't find resourceInfo in component", LOGGER_NAME );
                            }
                            throw new PlanExecutionException (new ROXMessage("pe.ERR_SNAPSHOT_RESOURCE_NOT_FOUND", inComp.getName(), inTarget.getCurrentHost().getName() ) );
                        }

                        handleOneResourceStep( inTaskInfo,
                                               rsrcStep,
                                               configMgr,
                                               inComp,
                                               rDef,
                                               rInfo,
                                               inTarget,
                                               inGatherer );
                    }
                    break;
                case ExecStep.CAPTURE_SNAPSHOT_STEP: // capture snapshot
                    CaptureSnapshotStep csStep = (CaptureSnapshotStep)captures[i];
                    InstalledComponentTargeter targeter = csStep.getTargeter();
                    // This caller form also takes the installed component, and it is used only to
                    // resolve the nested targets.
                    Caller nextCaller = inInstalledTarget.getCallerForMember( snapshot, inInstalledComp );
                    if (Logger.isDebugEnabled(SnapshotUtil.class.getName())) {
                        Logger.debug("captureSnapshotStep target resolution using caller: "+ nextCaller, SnapshotUtil.class.getName());
                    }

                    InstalledTarget[] targets = null;
                    // A bulk targeter can return several installed targets, or none, in which case
                    // nothing is recursed; otherwise the single resolved target is wrapped in a
                    // one-element array.
                    if ( targeter.isBulkTargeter() ) {
                        targets = targeter.getAllInstalledTargets( inTargetContext,
                                                                   nextCaller,
                                                                   inTaskInfo.getInstallDBContext() );
                    } else {
                        targets = new InstalledTarget[] {
                            targeter.getInstalledTarget( inTargetContext,
                                                         nextCaller,
                                                         inTaskInfo.getInstallDBContext() )
                        };
                    }

                    InstalledTarget installedTarget = null;
                    // Targets are traversed in array order, all sharing the same gatherer and
                    // temporary-name generator, so names keep counting up across siblings and
                    // depths.
                    for ( int j = 0; j < targets.length; j++ ) {
                        installedTarget = targets[j];
                        gatherStepsForInstalledComponent( inState,
                                                          installedTarget,
                                                          csStep.getBlockName(),
                                                          csStep.getArgs(),
                                                          inTaskInfo,
                                                          inTargetContext,
                                                          inTopLevelSessionConfigGen,
                                                          inTE,
                                                          inGatherer,
                                                          inTmpFileNameGen );
                    }
                    break;
                default:
                    // Any other step type in a snapshot block is rejected, ending the traversal
                    // after endSnapshot runs.
                    throw new PlanExecutionException (new ROXMessage("pe.UNRECOGNIZED_STEP", captures[i].toString() ) );
                }
            }
        } finally {
            // Runs on success and on any exception, keeping the gatherer's start/end calls
            // balanced.
            inGatherer.endSnapshot();
        }
    }

    /**
     * Resolves the named block on the component for the given call spec; an unresolvable name
     * raises NAMED_BLOCK_DNE with the block name, the create-snapshot step type string and the
     * component name.
     */
    public static SnapshotBlock findSnapshotBlock( Component inComp,
                                                   String inName,
                                                   CallSpec inCallSpec )
        throws PlanExecutionException
    {
        SnapshotBlock snapshotBlock = inComp.resolveSnapshotBlock( inName, inCallSpec );
        if ( snapshotBlock == null ) {
            throw new PlanExecutionException( new ROXMessage( "pe.NAMED_BLOCK_DNE",
                                                              inName,
                                                              ExecStep.getStepTypeStringRepresentation( ExecStep.CREATE_SNAPSHOT_STEP ),
                                                              inComp.getName() ) );
        }

        return snapshotBlock;
    }

    /**
     * Generate the component's resource definition and hand it to the gatherer
     * for the given capture step.
     */
    private static void handleOneResourceStep(   TaskInfo inTaskInfo,
                                                 CaptureResourceStep inStep,
                                                 ComponentConfigManager configMgr,
                                                 Component inComp,
                                                 ResourceDefinition inRDef,
                                                 RsrcInfo inInfo,
                                                 Target inTarget,
                                                 SnapshotItemGatherer inGatherer )
        throws PlanExecutionException
    {
        // Stays null unless generation succeeds; the gatherer only sees a fully generated
        // definition.
        ResourceDefinition generatedRDef = null;
        try {
            // A missing resource definition fails before any host lookup or generation, with the
            // same message used for missing resource info.
            if (inRDef == null) {
                if (Logger.isDebugEnabled( LOGGER_NAME )) {
                    Logger.debug( " didn't find resource in component "+inInfo.getName(), LOGGER_NAME );
                }
                throw new PlanExecutionException (new ROXMessage("pe.ERR_SNAPSHOT_RESOURCE_NOT_FOUND", inComp.getName(), inTarget.getCurrentHost().getName() ) );
            }
            // Generation uses the config manager of the enclosing block, the component and the
            // physical host's machine info, so host-dependent values resolve for the machine
            // actually targeted.
            MachineInfo mi = inTaskInfo.getHostResolver().getHost(inTarget.getPhysicalHostID()).getMachineInfo();
            generatedRDef = inRDef.generate(configMgr, inComp, mi);

            inGatherer.handlePlainResource(inStep, generatedRDef);
        } catch ( ConfigGenException cfe ) {
            // All four generation and lookup failures are reported with the same accumulate
            // message naming the resource, keeping the cause attached.
            throw new PlanExecutionException (new ROXMessage("pe.ERR_SNAPSHOT_RESOURCE_ACCUMULATE", inInfo.getName() ), cfe );
        } catch ( PersistenceManagerException pme) {
            throw new PlanExecutionException (new ROXMessage("pe.ERR_SNAPSHOT_RESOURCE_ACCUMULATE", inInfo.getName() ), pme );
        } catch (PathDoesNotExistException pne) {
            throw new PlanExecutionException (new ROXMessage("pe.ERR_SNAPSHOT_RESOURCE_ACCUMULATE", inInfo.getName() ), pne );
        } catch (RPCException rpce) {
            throw new PlanExecutionException (new ROXMessage("pe.ERR_SNAPSHOT_RESOURCE_ACCUMULATE", inInfo.getName() ), rpce );
        }
    }

    /**
     * Produces per-traversal temporary-file names as prefix plus compressed installed-component ID
     * plus a counter; for example, with a compressed ID of "395", successive calls give "u_3951",
     * "u_3952" and so on.
     */
    private static class TmpFileNameGenerator {
        public TmpFileNameGenerator( InstalledComponent inInstComp ) {
            // A null ID makes getCompressedString return null, which string concatenation then
            // renders as "null" in every name.
            mInstCompPrefix = getCompressedString( inInstComp.getID() );
        }

        public String getTmpFileName() {
            // Post-increment means the first name ends in 1 and each call consumes one number.
            return TMP_FILE_PREFIX + mInstCompPrefix + mCnt++;
        }

        private int mCnt = 1;
        private String mInstCompPrefix;
    }

    private static void gatherStepsForInstalledComponent( ExecutionState inState,
                                                          InstalledTarget inInstalledTarget,
                                                          String inSnapshotBlockName,
                                                          VariableSettingsSource inArgs,
                                                          TaskInfo inTaskInfo,
                                                          PlanTargetedConfigContext inTargetContext,
                                                          ConfigGenerator inTopLevelSessionConfigGen,
                                                          TaskExecutor inTE,
                                                          SnapshotItemGatherer inGatherer,
                                                          TmpFileNameGenerator inTmpFileNameGen )
    throws ResourceException, PlanExecutionException, InstallDBException, RPCException, PersistenceManagerException, ConfigGenException
    {
        // The component is looked up by the installed component's component ID, and the target is
        // loaded by querying the installed component's target ID.
        InstalledComponent installedComp = inInstalledTarget.getInstalledComponent();
        Component comp = inTE.getComponentByComponentID( installedComp.getComponentID() );
        Target target = installedComp.getTargetID().getByIDQuery().select();

        // The shared context's target host is switched to the installed target's host for the
        // recursion and restored in finally, so the caller's context is unchanged after success or
        // failure.
        Host oldHost = inTargetContext.getTargetHost();
        try {
            inTargetContext.setTargetHost(inInstalledTarget.getHost());
            // Copies the step's arguments so adding the prefix does not alter the step's own
            // settings; each nested call takes a fresh name from the shared generator.
            VariableSettingsHolder args = new VariableSettingsHolder(inArgs);
            args.setVarValue( ARG_UNIQUE_FILE_PREFIX, inTmpFileNameGen.getTmpFileName() );
            traverseSnapshotBlock( inState,
                                   inTaskInfo,
                                   inTargetContext,
                                   inTopLevelSessionConfigGen,
                                   args,
                                   comp,
                                   installedComp,
                                   target,
                                   inTE,
                                   inSnapshotBlockName,
                                   inGatherer,
                                   inInstalledTarget,
                                   inTmpFileNameGen );
        } finally {
            inTargetContext.setTargetHost(oldHost);
        }
    }

    /**
     * Shortens an ObjectID to base 36: if its string is longer than 12 characters the first 12 are
     * skipped, only the digits of the rest are kept, and that decimal number is rewritten in base
     * 36; for example, "abcdefghijkl-0042-17" keeps "004217", which is 4217, and returns "395".
     */
    public static String getCompressedString( ObjectID inID ) {
        if ( inID == null ) {
            return null;
        }
        char[] c = inID.toString().toCharArray();
        StringBuffer sb = new StringBuffer(c.length);
        int i = 0;
        // Strings of 12 characters or fewer are scanned from the start.
        if ( c.length > 12 ) i = 12;
        for ( ; i < c.length; i++ ) {
            if ( Character.isDigit(c[i]) ) {
                sb.append(c[i]);
            }
        }

        // If no digits remain, the string is empty and the BigInteger constructor throws
        // NumberFormatException; leading zeros are dropped by the conversion.
        BigInteger big = new BigInteger( sb.toString(), 10);
        return big.toString(36);
    }

}
