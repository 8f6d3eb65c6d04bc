/*
 * Builds a new executor for a plan step by switching on the step's integer type code and wrapping
 * the step, cast to its concrete class, in the matching executor. Each call returns a new executor
 * instance. Call, native-exec and transform steps go through protected create methods, so a
 * subclass can replace those three executors while all other mappings stay fixed. A type code with
 * no case raises UnrecognizedStepException carrying that code. Because every case casts, a step
 * whose getStepType does not match its class fails with a ClassCastException.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.executor.UnrecognizedStepException;
import com.ellebex.rolloutexpress.systemmodel.plandb.CallStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.CheckDependencyStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.CreateDependencyStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.CreateSnapshotStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.DeployResourceStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecJavaStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecNativeStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.IfStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstallStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.PauseStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ProcessTestStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.RaiseStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.RebootStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.RetargetStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.SendCustomEventStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.TransformStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.TryStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.URLTestStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.UndeployResourceStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.UninstallStep;

/**
 * Implementation of {@link TaskExecutorFactory} that maps each plan
 * step type to its executor.  Subclass and override the protected
 * factory methods to supply different executors.
 */
public class RegularFactory implements TaskExecutorFactory {
    
    
    /**
     * Default constructor.
     */
    public RegularFactory() {
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
                        ///////////////////////////////
                        // Interface Implementation  //
                        ///////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    
    public TaskExecutor getTaskExecutor(Application inApp, ExecStep inStep)
        throws UnrecognizedStepException {
        
        // Each case assigns this before its break, and the default case throws, so no case falls
        // through with it unset.
        TaskExecutor theTask = null;
        
        // The switch is on getStepType rather than instanceof, so the type code alone picks the
        // executor and the cast that follows.
        switch (inStep.getStepType()) {
            case ExecStep.CALL_STEP:
                // Call steps use an overridable creation method rather than a direct constructor,
                // so subclasses can replace this executor.
                theTask = createControlServiceTaskExecutor(inApp, (CallStep) inStep);
                break;
            case ExecStep.EXEC_NATIVE_STEP:
                // This is the overridable hook for native exec steps; by default it builds an
                // ExecNativeTaskExecutor.
                theTask = createExecNativeTaskExecutor(inApp, (ExecNativeStep) inStep);
                break;
            case ExecStep.INSTALL_STEP:
                theTask = new InstallTaskExecutor(inApp, (InstallStep) inStep);
                break;
            case ExecStep.PROCESS_TEST_STEP:
                theTask = new ProcessTestTaskExecutor(inApp, (ProcessTestStep) inStep);
                break;
            case ExecStep.URL_TEST_STEP:
                theTask = new URLTestTaskExecutor(inApp, (URLTestStep) inStep);
                break;
            case ExecStep.SEND_CUSTOM_EVENT_STEP:
                theTask = new SendCustomEventTaskExecutor(inApp, (SendCustomEventStep) inStep);
                break;
            case ExecStep.UNINSTALL_STEP:
                theTask = new UninstallTaskExecutor(inApp, (UninstallStep) inStep);
                break;
            case ExecStep.UNDEPLOY_RESOURCE_STEP:
                // An undeploy resource step maps to the executor that undeploys all resources.
                theTask = new UndeployAllResourcesTaskExecutor(inApp, (UndeployResourceStep) inStep);
                break;
            case ExecStep.DEPLOY_RESOURCE_STEP:
                theTask = new DeployResourcesTaskExecutor(inApp, (DeployResourceStep) inStep);
                break;
            case ExecStep.CREATE_DEPENDENCY_STEP:
                theTask = new CreateDependencyTaskExecutor(inApp, (CreateDependencyStep) inStep);
                break;
            case ExecStep.CHECK_DEPENDENCY_STEP:
                theTask = new CheckDependencyTaskExecutor(inApp, (CheckDependencyStep) inStep);
                break;
            case ExecStep.PAUSE_STEP:
                theTask = new PauseTaskExecutor(inApp, (PauseStep) inStep);
                break;
            case ExecStep.CREATE_SNAPSHOT_STEP:
                theTask = new CreateSnapshotTaskExecutor(inApp, (CreateSnapshotStep) inStep);
                break;
            case ExecStep.TRANSFORM_STEP:
                // Transform steps are the third kind created through an overridable method.
                theTask = createTransformTaskExecutor(inApp, (TransformStep) inStep);
                break;
            case ExecStep.EXEC_JAVA_STEP:
                theTask = new ExecJavaTaskExecutor(inApp, (ExecJavaStep) inStep);
                break;
            case ExecStep.RAISE_STEP:
                theTask = new RaiseTaskExecutor(inApp, (RaiseStep) inStep);
                break;
            case ExecStep.TRY_STEP:
                theTask = new TryTaskExecutor(inApp, (TryStep) inStep);
                break;
            case ExecStep.REBOOT_STEP:
                theTask = new RebootTaskExecutor(inApp, (RebootStep) inStep);
                break;
            case ExecStep.IF_STEP:
                theTask = new IfTaskExecutor(inApp, (IfStep) inStep);
                break;
            case ExecStep.RETARGET_STEP:
                theTask = new RetargetTaskExecutor(inApp, (RetargetStep) inStep);
                break;
            case ExecStep.DEPLOY_SYSTEM_SERVICES_STEP:
                theTask = new DeploySystemServicesTaskExecutor(inApp, (DeploySystemServicesStep) inStep);
                break;                
            case ExecStep.DYNAMIC_CONTAINER_STEP:
                theTask = new DynamicContainerTaskExecutor(inApp, (DynamicContainerStep) inStep);
                break;
            case ExecStep.REMOVE_SNAPSHOT_STEP:
                // Remove-snapshot steps use the RemoveSnapshotStep class from this same package.
                theTask = new RemoveSnapshotTaskExecutor(inApp, (RemoveSnapshotStep)inStep);
                break;
            case ExecStep.RETURN_STEP:
                // Return steps are passed as plain ExecStep without a cast, so their executor
                // accepts any step type.
                theTask = new ReturnTaskExecutor(inApp, inStep);
                break;
            case ExecStep.ASSIGN_STEP:
                // Assign steps are likewise passed uncast.
                theTask = new AssignTaskExecutor(inApp, inStep);
                break;
            default:
                // The exception carries the unmatched type code so the caller can report which
                // step was not recognized.
                throw new UnrecognizedStepException(
                        inStep.getStepType());
        }
        
        return theTask;
    }
    
    //////////////////////////////////////////////////////////////////////////
    // Protected Methods
    //////////////////////////////////////////////////////////////////////////
    
    protected ExecNativeTaskExecutor createExecNativeTaskExecutor(Application inApp,
            ExecNativeStep inStep) {
        // Default native-exec mapping; an override may return a subclass of
        // ExecNativeTaskExecutor.
        return new ExecNativeTaskExecutor(inApp, inStep);
    }
    
    protected TransformTaskExecutor createTransformTaskExecutor(Application inApp,
            TransformStep inStep) {
        // Default transform mapping, replaceable in the same way by a subclass.
        return new TransformTaskExecutor(inApp, inStep);
    }
    
    protected ControlServiceTaskExecutor createControlServiceTaskExecutor(Application inApp,
            CallStep inStep) {
        // Default mapping for call steps; the return type lets an override supply any
        // ControlServiceTaskExecutor.
        return new ControlServiceTaskExecutor(inApp, inStep);
    }
}
