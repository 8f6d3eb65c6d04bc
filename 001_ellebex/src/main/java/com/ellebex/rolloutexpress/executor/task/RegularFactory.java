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
        
        // Every case either assigns a value or throws, so a null is never returned.
        TaskExecutor theTask = null;
        
        // Each case number must equal the value returned by that step class's getStepType. For
        // example, RemoveSnapshotStep returns 137. If a step's type does not match the class cast
        // in its case, a ClassCastException is thrown here.
        switch (inStep.getStepType()) {
            case 102:
                // Only the call, execNative and transform executors go through protected factory
                // methods, so a subclass can replace just those three. All other mappings are
                // fixed.
                theTask = createControlServiceTaskExecutor(inApp, (CallStep) inStep);
                break;
            case 103:
                theTask = createExecNativeTaskExecutor(inApp, (ExecNativeStep) inStep);
                break;
            case 105:
                theTask = new InstallTaskExecutor(inApp, (InstallStep) inStep);
                break;
            case 106:
                theTask = new ProcessTestTaskExecutor(inApp, (ProcessTestStep) inStep);
                break;
            case 107:
                theTask = new URLTestTaskExecutor(inApp, (URLTestStep) inStep);
                break;
            case 108:
                theTask = new SendCustomEventTaskExecutor(inApp, (SendCustomEventStep) inStep);
                break;
            case 109:
                theTask = new UninstallTaskExecutor(inApp, (UninstallStep) inStep);
                break;
            case 110:
                theTask = new UndeployAllResourcesTaskExecutor(inApp, (UndeployResourceStep) inStep);
                break;
            case 111:
                theTask = new DeployResourcesTaskExecutor(inApp, (DeployResourceStep) inStep);
                break;
            case 113:
                theTask = new CreateDependencyTaskExecutor(inApp, (CreateDependencyStep) inStep);
                break;
            case 114:
                theTask = new CheckDependencyTaskExecutor(inApp, (CheckDependencyStep) inStep);
                break;
            case 115:
                theTask = new PauseTaskExecutor(inApp, (PauseStep) inStep);
                break;
            case 116:
                theTask = new CreateSnapshotTaskExecutor(inApp, (CreateSnapshotStep) inStep);
                break;
            case 121:
                theTask = createTransformTaskExecutor(inApp, (TransformStep) inStep);
                break;
            case 123:
                theTask = new ExecJavaTaskExecutor(inApp, (ExecJavaStep) inStep);
                break;
            case 124:
                theTask = new RaiseTaskExecutor(inApp, (RaiseStep) inStep);
                break;
            case 125:
                theTask = new TryTaskExecutor(inApp, (TryStep) inStep);
                break;
            case 126:
                theTask = new RebootTaskExecutor(inApp, (RebootStep) inStep);
                break;
            case 127:
                theTask = new IfTaskExecutor(inApp, (IfStep) inStep);
                break;
            case 128:
                theTask = new RetargetTaskExecutor(inApp, (RetargetStep) inStep);
                break;
            case 134:
                theTask = new DeploySystemServicesTaskExecutor(inApp, (DeploySystemServicesStep) inStep);
                break;                
            case 136:
                theTask = new DynamicContainerTaskExecutor(inApp, (DynamicContainerStep) inStep);
                break;
            case 137:
                theTask = new RemoveSnapshotTaskExecutor(inApp, (RemoveSnapshotStep)inStep);
                break;
            case 138:
                // The return and assign executors take the step without a cast, so no step
                // subclass is required for them.
                theTask = new ReturnTaskExecutor(inApp, inStep);
                break;
            case 139:
                theTask = new AssignTaskExecutor(inApp, inStep);
                break;
            default:
                // Any type code without a case is rejected, including codes skipped in this
                // numbering such as 104.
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
        // Override point used for type 103. An override must return an ExecNativeTaskExecutor or a
        // subclass of it.
        return new ExecNativeTaskExecutor(inApp, inStep);
    }
    
    protected TransformTaskExecutor createTransformTaskExecutor(Application inApp,
            TransformStep inStep) {
        // Override point used for type 121.
        return new TransformTaskExecutor(inApp, inStep);
    }
    
    protected ControlServiceTaskExecutor createControlServiceTaskExecutor(Application inApp,
            CallStep inStep) {
        // Override point used for type 102. Call steps are mapped to a ControlServiceTaskExecutor.
        return new ControlServiceTaskExecutor(inApp, inStep);
    }
}
