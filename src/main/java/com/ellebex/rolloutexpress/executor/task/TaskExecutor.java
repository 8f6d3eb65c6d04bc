package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXStepAbortEvent;
import com.ellebex.rolloutexpress.event.ROXStepCompleteEvent;
import com.ellebex.rolloutexpress.event.ROXStepEvent;
import com.ellebex.rolloutexpress.event.ROXStepFailedEvent;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.MultiStepExecutor;
import com.ellebex.rolloutexpress.executor.PlanAbortException;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.PlanExecutionWarning;
import com.ellebex.rolloutexpress.executor.PlanExecutorMessages;
import com.ellebex.rolloutexpress.executor.PlanTimeoutException;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.target.HostResolver;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CallScopeBlock;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.Snapshot;
import com.ellebex.rolloutexpress.systemmodel.plandb.AssigningStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ReturnStep;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;

import java.io.IOException;

/**
 * This class provides the generic implementation for executing an ExecStep.
 * <p>
 * A task executor gets instantiated, is initialized and then executed.
 */
public abstract class TaskExecutor
    implements PlanExecutorMessages
{
    protected Application mApp;
    protected ExecStep mOrigStep;

    /**
     * Stays null until setReturnStep() receives a non-null step.
     */
    private ReturnStep mReturnStep;
    
    protected TaskExecutor (Application inApp, ExecStep inOrigStep)
    {
        mApp = inApp;
        mOrigStep = inOrigStep;
    }

    /**
     * This will execute the step.  Template Method pattern is used
     * in case something needs to be done before or after the intended task.
     */
    public final void execute(ExecutionState inState,
                              VirtualAgent inVirtualAgent)
        throws PlanExecutionException
    {
        // With no parent and no current step, a new root step info is created for this execution.
        execute(inState, inVirtualAgent, null, null);
    }

    public final void execute(ExecutionState inState,
                              VirtualAgent inVirtualAgent,
                              StepInfo inParentStep,
                              StepInfo inCurrentStep)
        throws PlanExecutionException
    {
        // Runs before the step info is created or any event is sent, so subclasses can prepare
        // state that toString() and doTask() rely on.
        initInternalData(inState);

        StepInfo currentStep = createStepInfoIfNeeded(inCurrentStep,
                                                      inParentStep,
                                                      inState,
                                                      inVirtualAgent);

        // The start event goes out before beforeTask(). A step that beforeTask() declines still
        // gets a start event and, from the finally, a complete or abort event.
        sendStepStartEvent(inState, currentStep);

        PlanExecutionException exceptionToThrow = null;  // exception to throw
        boolean exceptionIsWarning = false;

        // step severities: 3 is a warning, 4 is an error
        try
        {
            // This inner try only catches, and the outer try only has the finally. An exception
            // thrown from one catch clause is never caught by a sibling clause of the same try, so
            // each clause rethrows straight out through the finally below.
            try
            {
                // determine if this is supposed to be executed at this runlevel
                if (beforeTask())
                {
                    // in case we are running in test-mode, we need to signal the
                    // testflow with info about this step
                    inState.getPER().performTestflow();
                    // Variables in the step are expanded before doTask() runs. A step that fails
                    // to resolve throws a PlanExecutionException and is handled by the catch
                    // clause for that exception.
                    doTask(currentStep,
                           generateStep(inState),
                           inState,
                           inVirtualAgent);
                    // if a child reported a warning,
                    // send out a failed event
                    if ( currentStep.getChildSeverity() == ROXEvent.WARNING )
                    {
                        // The last argument is always true here, since the enclosing test already
                        // requires severity 3.
                        sendStepFailedEvent(inState,
                                            currentStep,
                                            currentStep.getChildException(),
                                            currentStep.getChildSeverity() == ROXEvent.WARNING);
                    }

                    // only pass child severity on to root step if step was not mappable
                    if (null != inParentStep && !currentStep.getMappable())
                    {
                        inParentStep.setChildSeverity(currentStep.getChildSeverity(),
                                                      currentStep.getChildException());
                    }
                    afterTask();
                }
            }
            catch (PlanExecutionWarning pew)
            {
                // An interrupted warning is treated as a hard stop. It becomes an abort if the
                // task was aborted, otherwise a timeout, and is rethrown as an error rather than a
                // warning.
                if (pew.getIsInterrupted())
                {
                    // if we were aborted then throw an abort exception
                    if (inState.getTaskInfo().getTaskWasAborted())
                    {
                        exceptionToThrow = new PlanAbortException(pew);
                        exceptionIsWarning = false;
                    }
                    else
                    {
                        exceptionToThrow = new PlanTimeoutException(getTimeoutMessage(), pew);
                        exceptionIsWarning = false;
                    }

                    throw exceptionToThrow;
                }
                else
                {
                    // A non-interrupted warning is recorded but not rethrown. execute() returns
                    // normally, and the finally sends a failed event flagged as a warning
                    // (severity 3) followed by a complete event.
                    exceptionToThrow = pew;

                    // set the exception flag to warning
                    exceptionIsWarning = true;

                    // only pass child severity on to root step if step was not mappable
                    if (null != inParentStep && !currentStep.getMappable())
                    {
                        inParentStep.setChildSeverity(ROXEvent.WARNING,
                                                      pew);
                    }
                }
            }
            catch (PlanAbortException pax)
            {
                exceptionToThrow = pax;
                exceptionIsWarning = false;
                if (Logger.isErrorEnabled(this))
                {
                    Logger.error(pax.getMessage(), pax, this);
                }
                throw pax;
            }
            catch (PlanTimeoutException ptx)
            {
                exceptionToThrow = ptx;
                exceptionIsWarning = false;
                if (Logger.isErrorEnabled(this))
                {
                    Logger.error(ptx.getMessage(), ptx, this);
                }
                throw ptx;
            }
            catch (InterruptedException iex)
            {
                // if we were aborted, then throw an abort exception
                if (inState.getTaskInfo().getTaskWasAborted())
                {
                    exceptionToThrow = new PlanAbortException(iex);
                }
                else
                {
                    exceptionToThrow = new PlanTimeoutException(getTimeoutMessage(), iex);
                }

                exceptionIsWarning = false;

                if (Logger.isErrorEnabled(this))
                {
                    Logger.error(exceptionToThrow.getMessage(), exceptionToThrow, this);
                }
                
                throw exceptionToThrow;
            }
            catch (PlanExecutionException pex)
            {
                // Every error in this clause is logged before any interrupt handling.
                exceptionIsWarning = false;
                if (Logger.isErrorEnabled(this))
                {
                    Logger.error(pex.getMessage(), pex, this);
                }
                // Interrupted failures are logged in their original form first, then converted to
                // an abort or a timeout using the same rule as interrupted warnings.
                if (pex.getIsInterrupted())
                {
                    // if we were aborted then throw an abort exception
                    if (inState.getTaskInfo().getTaskWasAborted())
                    {
                        exceptionToThrow = new PlanAbortException(pex);
                    }
                    else
                    {
                        exceptionToThrow = new PlanTimeoutException(getTimeoutMessage(), pex);
                    }
                }
                else
                {
                    exceptionToThrow = pex;

                    // only pass child severity on to root step if step was not mappable
                    if (null != inParentStep && !currentStep.getMappable())
                    {
                        // Severity 4 marks an error for the parent. A warning passes 3 instead.
                        inParentStep.setChildSeverity(ROXEvent.ERROR,
                                                      pex);
                    }
                }

                throw exceptionToThrow;
            }
            catch (Throwable t)
            {
                if (Logger.isErrorEnabled(this))
                {
                    Logger.error("Error: ", t, this);
                }
                
                // Any other Throwable, including runtime exceptions and errors, is wrapped so
                // callers only ever see a PlanExecutionException. It is reported to the parent as
                // an error (severity 4).
                PlanExecutionException pex = new PlanExecutionException(t);

                // only pass child severity on to root step if step was not mappable
                if (null != inParentStep && !currentStep.getMappable())
                {
                    inParentStep.setChildSeverity(ROXEvent.ERROR,
                                                  pex);
                }

                exceptionToThrow = pex;
                exceptionIsWarning = false;
                throw pex;
            }

        }
        finally
        {
            // if we got here because of an error, then log that error
            if (null != exceptionToThrow &&
                !inState.getTaskInfo().getTaskWasAborted())
            {
                // The failed event is suppressed once the task was aborted, because the abort
                // event below reports that case instead.
                sendStepFailedEvent(inState, currentStep, exceptionToThrow, exceptionIsWarning);
            }

            // return correct type as well.
            if (inState.getTaskInfo().getTaskWasAborted())
            {
                sendStepAbortEvent(inState, currentStep);
            }
            else
            {
                sendStepCompleteEvent(inState, currentStep);
            }
        }
    } // execute()

    /**
     * This implements the customized task.
     * 
     * It is called once we are certain that the step is supposed to be executed.
     */
    protected abstract void doTask(StepInfo inCurrentStep,
                                   ExecStep inExecStep,
                                   ExecutionState inState,
                                   VirtualAgent inVirtualAgent)
        throws PlanExecutionException, InterruptedException, RPCException;

    protected int getStepType()
    {
        // Read from the original step, not from the generated copy passed to doTask().
        return getOriginalStep().getStepType();
    }
    
    /**
     * Gets the factory for getting task executors.
     * 
     * @param inDefaultFactory a fallback TaskExecutorFactory.  This
     *        implementation ignores it; the derived class may decide
     *        to use it or return it's own special factory instead.
     * 
     * @return the TaskExecutorFactory.
     */
    public TaskExecutorFactory getTaskExecutorFactory(TaskExecutorFactory inDefaultFactory)
    {
        // A new RegularFactory is returned on every call, and the argument is ignored.
        return new RegularFactory();
    }

    /**
     * Returns a string describing this step.
     */
    public abstract String toString();

    public ExecStep getOriginalStep()
    {
        return mOrigStep;
    }

    /**
     * Initializes the internal data.
     * 
     * @param inState current state of execution.
     */
    protected void initInternalData(ExecutionState inState)
    {
        // nothing to initialize by default
    }

    /**
     * Identifies if the specified runlevel is the preflight runlevel.
     * 
     * @param inRunLevel The runlevel to verify.
     * @return True if the runlevel is preflight.
     */
    public static boolean isPreflightRunLevel(RunLevel inRunLevel)
    {
        // inRunLevel must not be null.
        return inRunLevel.equals(RunLevel.PREFLIGHT);
    }

    /**
     * Sends the specified event to in notification.
     * 
     * @param inState The PlanState used for this step.
     * @param inEvent The event we are sending.
     */
    protected void sendNotification(ExecutionState inState, ROXEvent inEvent)
    {
        inState.getPlanRecorder().sendEvent(inEvent);
    }

    /**
     * returns the component identified by the given ref.
     *
     * @param inRef denotes the version of the component to return, and must not be null.
     *
     * @return a valid component.
     */
    protected Component getComponentFromRef (ComponentRef inRef)
        throws PlanExecutionException
    {
        Component component = null;
        try
        {
            component = SingleComponentQuery.byRef(inRef).select();
        }
        catch (PersistenceManagerException ex)
        {
            throw new PlanExecutionException (
                     "pe.COMPONENT_VERS_NOT_FOUND_DB", ex,
                     new Object[]{ inRef.getComponentName(), inRef.getComponentVersion() } );
        }
        catch (RPCException ex)
        {
            throw new PlanExecutionException (
                     "pe.COMPONENT_VERS_NOT_FOUND_DB", ex,
                     new Object[]{ inRef.getComponentName(), inRef.getComponentVersion() } );
        }

        return component;
    } // getComponentFromRef()

    /**
     * Gets the name of the component identified in the specified ComponentID.
     * <p>
     * This method should only be used when there is not a lot of data expected to be
     * retrieved.
     *
     * @param inCompID denotes the component of interest.
     */
    protected String getComponentNameByID (ComponentID inCompID)
        throws PlanExecutionException
    {
        String theName = null;
        try
        {
            theName = inCompID.getByIDQuery()
                              .selectSummaryView().getFullName();
        }
        catch (PersistenceManagerException ex)
        {
            throw new PlanExecutionException("pe.COMPONENT_NOT_FOUND_DB", ex);
        }
        catch (RPCException ex)
        {
            throw new PlanExecutionException("pe.COMPONENT_NOT_FOUND_DB", ex);
        }

        return theName;
    } // getComponentNameByID()

    /**
     * returns the component identified by the given ID.
     *
     * @param inCompID denotes the component of interest.
     *
     * @return a component object.
     */
    protected Component getComponentByComponentID (ComponentID inCompID)
        throws PlanExecutionException
    {
        Component component = null;
        try
        {
            component = inCompID.getByIDQuery()
                           .select();
        }
        catch (PersistenceManagerException ex)
        {
            throw new PlanExecutionException ("pe.COMPONENT_NOT_FOUND_DB", ex);
        }
        catch (RPCException ex)
        {
            throw new PlanExecutionException ("pe.COMPONENT_NOT_FOUND_DB", ex);
        }

        return component;
    } // getComponentByComponentID()

    /**
     *
     * returns the resources in the given componentInfo.
     *
     * @param inComp Component from which to extract resources
     *
     * @return Collection of resources in the given component
     */
    protected RsrcInfo[] getComponentRsrcInfos (Component inComp)
        throws PlanExecutionException
    {
        // Never returns null. A component without a resource yields an empty array, and one with a
        // resource yields a single-element array.
        RsrcInfo rsrc = inComp.getResource();
        if( rsrc == null )
            return new RsrcInfo[0];
        return new RsrcInfo[] { rsrc };
    } // getComponentRsrcInfos()

    protected RemoveSnapshotStep[] collectRemoveSnapshotData(ExecutionState inState, TaskExecutor inTE, InstalledComponent inInstComp) throws RPCException, PlanExecutionException
    {
        // Returns null, not an empty array, both for a null component and for a component without
        // snapshots. removeSnapshot() iterates its array argument directly, so callers must check
        // for null before passing the result on.
        if(inInstComp == null)
            return null;

        Snapshot[] snapshots = null;
        try
        {
            snapshots = inInstComp.getID().getSnapshotsQuery().select();
            if(snapshots == null || snapshots.length == 0)
                return null;

            RemoveSnapshotStep[] data = new RemoveSnapshotStep[snapshots.length];
            for(int i = 0; i < snapshots.length; i++)
                data[i] = new RemoveSnapshotStep(snapshots[i]);

            return data;
        }
        catch(PersistenceManagerException e)
        {
            throw new PlanExecutionException(e);
        }
    }

    protected void removeSnapshot(StepInfo inStepInfo,
                                  ExecutionState inExecState,
                                  int inStepPointer,
                                  VirtualAgent inVirtualAgent,
                                  InstalledComponent inInstalledComponent, RemoveSnapshotStep[] removeSnapshotData)
        throws RPCException, PersistenceManagerException, PlanExecutionException, InterruptedException
    {
        // Steps run from here are marked non-mappable, so their severities are forwarded to this
        // step info.
        inStepInfo.setChildrenMappable(false);

        // run each remove-snapshot step with a caller scoped to the component that declared the snapshot
        for(int i = 0; i < removeSnapshotData.length; i++)
        {
            RemoveSnapshotStep removeSnapshotStep = removeSnapshotData[i];
            String declarer = removeSnapshotStep.getSnapshot().getCreatorExtendsTypeName();
            // The same component is looked up again on every iteration, so the result does not
            // depend on the snapshot.
            Component actual = inInstalledComponent.getComponentID().getByIDQuery().select();
            Caller caller;
            // With no declaring type name, the installed component's own component is used as both
            // actual and declarer. Otherwise the declarer is the component of the named type, so
            // the remove step runs in the scope of whoever declared the snapshot.
            if (declarer == null)
                caller = new Caller(inInstalledComponent, actual, actual);
            else
                caller = new Caller(inInstalledComponent, actual,
                    ComponentType.create(declarer).getComponent());

            MultiStepExecutor.execMultiStepsInCurrentComponent(inStepInfo,
                                                               new ExecStep[] { removeSnapshotStep },
                                                               inExecState,
                                                               inStepPointer,
                                                               inVirtualAgent,
                                                               getTaskExecutorFactory(null),
                                                               inInstalledComponent,
                                                               inExecState.getCurrConfigGenerator(),
                                                               inExecState.getCurrPasswdSafeConfigGenerator(),
                                                               caller);
        }
    }



    /**
     * creates and returns a config generator that is appropriate for the given arguments.
     *
     * <p>Based on the lookup type of the given arg, either the Root Host or the Current Host
     * in the given ctx is used.  If the requested current host is not the root host or the target
     * host of the given ctx, and exception is thrown.
     *
     * @param inVA supplies the current host from which to generate the plan, which in turn will be used
     *        to determine the root host from which we need to look-up components
     * @param inState supplies a top-level session state from which the basic config generator
     *        will be derived as the basis for further derivation
     */
    public static ConfigGenerator createCGForGivenInstalledComp(VirtualAgent inVA,
                                               ExecutionState inState,
                                               VariableSettingsSource inArgs,
                                               CallScopeBlock inBlock,
                                               InstalledComponent inInstalledComp,
                                               TargetType inLookupType,
                                               boolean hideSecureSessionVars,
                                               Caller caller)
        throws PlanExecutionException
    {
        try
        {
            // CURRENT targets the agent's current host. Any other lookup type walks up to the root
            // host.
            HostID targetedHostID =
                inLookupType.equals(TargetType.CURRENT)
                ? inVA.getTarget().getCurrentHostID()
                : getRootHostID(inVA.getTarget().getCurrentHost(), inState.getTaskInfo().getHostResolver());

            // The password-safe session generator is chosen when secure session variables must be
            // hidden.
            ConfigGenerator baseConfigGen =
                hideSecureSessionVars
                ? inState.getTopLevelPassSafeSessionConfigGen()
                : inState.getTopLevelSessionConfigGen();
                
            // If the chosen host is not the current plan's target host, an
            // IllegalArgumentException is thrown. It is unchecked and not caught below, so it
            // escapes as is.
            ComponentConfigManager configMgr =
                createManagerForGivenInstalledComp(baseConfigGen, targetedHostID, inState,
                                                   inInstalledComp);
            
            return createBlockCallerCG(configMgr, inBlock, inArgs, caller);
        }
        catch (CommandException ex)
        {
           throw new PlanExecutionException (ex);
        }
    }

    /**
     * creates a component config manager for the given installed component.
     */
    protected static ComponentConfigManager createManagerForGivenInstalledComp(
                        ConfigGenerator baseConfigGen,
                        HostID targetedHostID, ExecutionState inState,
                        InstalledComponent inInstalledComp)
        throws ConfigGenException, RPCException
    {
        // only the target host of the current plan context is supported.
        if( !targetedHostID.equals(
                        inState.getCurrPlanTargetedCtx().getTargetHost().getID()) )
            throw new IllegalArgumentException( );

        // derive a manager that is scoped to the current plan's target host and
        // to the variable settings of the given installed component.
        return baseConfigGen.newTargetScope(
                                inState.getCurrPlanTargetedCtx(),
                                inState.getTaskInfo().getInstallDBContext()
                             ).newComponentManager(inInstalledComp.getVariableSettingsID());

    }

    protected static ConfigGenerator createBlockCallerCG(
                            ComponentConfigManager baseConfigMgr,
                            CallScopeBlock inBlock,
                            VariableSettingsSource inArgs, Caller caller)
        throws ConfigGenException
    {
        // Scopes are layered in this order: caller, then call parameters bound to inArgs, then the
        // block's local variables. Each layer is derived from the previous one.
        return baseConfigMgr.newCallerScope(caller)
                            .newCallScope(inBlock.getParams(), inArgs)
                            .newUnresVarScope(inBlock.getLocalVars());
    }


    /**
     * public just to expose to others, should be moved to a utils class if we want it this broad.
     * @param inChildHost the host to start from
     * @param inResolver resolves parent host IDs to hosts
     * @return the ID of the topmost ancestor host
     * @throws PlanExecutionException
     */
    public static HostID getRootHostID(Host inChildHost, HostResolver inResolver) throws PlanExecutionException
    {
        Host curHost = inChildHost;
        try
        {
            // Follows parent links until a host has no parent. For a chain child, parent,
            // grandparent, where the grandparent has no parent, the grandparent's ID is returned.
            // A host without a parent returns its own ID.
            while( curHost.getParentHostID() != null )
            {
                curHost = inResolver.getHost( curHost.getParentHostID() );
            }
        }
        catch( CommandException ex )
        {
            throw new PlanExecutionException (ex);
        }
        return curHost.getID();
    }


    /**
     * throws an exception to indicate that the component with the given name, version
     * and install path wasn't found on the given host.
     *
     * @param inCompRef specified the name of the component to find
     * @param inHostName the name of the host, only used for error reporting.
     *
     * @throws PlanExecutionException containing an appropriate error message.
     */
    public void throwComponentLookupFailedException(InstalledComponentRef inCompRef,
                                                    String inHostName)
        throws PlanExecutionException
    {

        // An empty or null install path or version is reported as ARG_NOT_AVAILABLE rather than
        // left blank.
        String path =
            StringUtil.isEmpty(inCompRef.getInstallPath())
            ? PlanExecutorMessages.ARG_NOT_AVAILABLE
            : inCompRef.getInstallPath();
        
        String vers =
            StringUtil.isEmpty(inCompRef.getComponentVersion())
            ? PlanExecutorMessages.ARG_NOT_AVAILABLE
            : inCompRef.getComponentVersion();
        
        // This method always throws. The message arguments are, in order: name, version, path,
        // host.
        throw new PlanExecutionException(
            new ROXMessage("pe.COMPONENT_LOOKUP_FAILED",
                           new String[]
                           {
                               inCompRef.getComponentName(),
                               vers,
                               path,
                               inHostName
                           }));
    }

    /**
     * sends an event signaling we are about to start this step.
     */
    private void sendStepStartEvent(ExecutionState inState, StepInfo inStep)
    {
        ROXStepEvent theStepStartEvent
            = inState.getPlanRecorder().
                createSSE(inStep, inState.getCompiledSubplan().
                                 getSubplanIndex());

        // store the toString() of this step as the event's message
        inState.getPlanRecorder().
            setEventMessage(theStepStartEvent, toString() );
        sendNotification(inState, theStepStartEvent);
    }

    /**
     * sends an event signaling we completed this step normally.
     * Note: we may have completed abnormally but still be outside of the plan.
     *       Aborts and timeouts after success would fall into this category.
     */
    private void sendStepCompleteEvent(ExecutionState inState, StepInfo inStep)
    {
        ROXStepCompleteEvent completeEvent
            = inState.getPlanRecorder().
                createSCE(inStep, inState.getCompiledSubplan().
                                 getSubplanIndex());

        // store the toString() of this step as the event's message
        inState.getPlanRecorder().
            setEventMessage(completeEvent, toString() );

        sendNotification(inState, completeEvent);
    }

    /**
     * sends an event signaling we aborted or timed-out of this step.
     */
    private void sendStepAbortEvent(ExecutionState inState, StepInfo inStep)
    {
        ROXStepAbortEvent abortEvent
            = inState.getPlanRecorder().
                createSAE(inStep, inState.getCompiledSubplan().
                                 getSubplanIndex());

        // store the toString() of this step as the event's message
        inState.getPlanRecorder().
            setEventMessage(abortEvent, toString() );

        sendNotification(inState, abortEvent);
    }

    /**
     * sends an event signaling we have encountered a failure in this step.
     */
    private void sendStepFailedEvent(ExecutionState inState,
                                     StepInfo inStepInfo,
                                     CommandException ex,
                                     boolean isWarning)
    {
        // Warnings are sent with severity 3 and errors with severity 4, the same codes the parent
        // severity uses.
        ROXStepFailedEvent failedEvent =
                inState.getPlanRecorder().
                    createSFE(inStepInfo,
                              inState.getCompiledSubplan().getSubplanIndex(),
                              isWarning ?
                                ROXEvent.WARNING :
                                ROXEvent.ERROR,
                              ex);
        sendNotification(inState, failedEvent);
    }

    /**
     * generates and returns an executable step.  This
     * method will call generate(cg) on the original step, thus performing
     * variable expansion on the attributes of the step.  If any variable in
     * the step cannot be resolved, the exception will be thrown.
     *
     * returns cloned step that may have been updated with changes from evaluation of the not-yet
     * evaluated values.
     *
     * @param inState supplies the current ConfigGenerator that will provide values
     *        for the expansion.
     */
    private ExecStep generateStep(ExecutionState inState) throws PlanExecutionException
    {
        ExecStep stepToUse = getOriginalStep();
        try
        {
            // generate() returns the step to use; mOrigStep itself is not reassigned here.
            // Expansion uses the current, non-password-safe generator.
            stepToUse = stepToUse.generate(inState.getCurrConfigGenerator());
        }
        catch( ConfigGenException ex )
        {
            throw new PlanExecutionException ( ex );
        }
        return stepToUse;
    }

    protected ExecStep generateStepPasswdSafe(ExecutionState inState)
        throws PlanExecutionException
    {
        ExecStep stepToUse = getOriginalStep();
        try
        {
            // Same as generateStep(), but expansion uses the password-safe generator.
            stepToUse = stepToUse.generate(inState.getCurrPasswdSafeConfigGenerator());
        }
        catch( ConfigGenException ex )
        {
            throw new PlanExecutionException ( ex );
        }
        return stepToUse;
    }
    
    /**
     *
     * Makes sure the component and the given virtual agent are a match.
     *
     * <p>This allows commands to be run <b>only</b> on components that were installed on
     * the physical host associated with the given agent.
     *
     * <p>This only applies to installed components.  If the installed component or its
     * target is null, no exception is thrown.
     *
     * @param inComp the installed component to check.
     * @param inAgent supplies the access to the target host we might be installing on.
     * @param msgKey supplies the message ID to use if the component is not on the
     *        agent's physical host.
     *
     * @exception PlanExecutionException if the component is on a different physical host.
     */
    protected void verifyCompTarget(InstalledComponent inComp,
                                    VirtualAgent inAgent,
                                    String msgKey)
        throws PlanExecutionException
    {
        try
        {
            Target componentTarget = null;
            // The target is only queried when the component has a target ID that is not the very
            // same object as the agent's. The check then compares physical hosts, so different
            // virtual targets on one physical host pass.
            if ( inComp != null &&
                 inComp.getTargetID() != null &&
                 inComp.getTargetID() != inAgent.getTargetID() )
            {
                componentTarget = inComp.getTargetID().getByIDQuery().select();
                if ( !(componentTarget.getPhysicalHostID().
                    equals(inAgent.getTarget().getPhysicalHostID())))
                {
                    String virtualHost = inAgent.getTarget().
                        getCurrentHost().getName();
                    String actualOriginalHost = componentTarget.
                        getPhysicalHost().getName();
                    String compName = inComp.getComponentID().getByIDQuery().
                        selectSummaryView().getName();
                    String actualCurrentHost = inAgent.getTarget().
                        getPhysicalHost().getName();
                    // Message arguments, in order: component name, agent's current host,
                    // component's physical host, agent's physical host.
                    throw new PlanExecutionException(
                            new ROXMessage(
                                    msgKey,
                                    new String[]
                                            {
                                            compName,
                                            virtualHost,
                                            actualOriginalHost,
                                            actualCurrentHost
                                            }));
                }
            }
        }
        catch (RPCException rpce)
        {
            throw new PlanExecutionException(rpce);
        }
        catch (PersistenceManagerException pme)
        {
            throw new PlanExecutionException(pme);
        }
    } //verifyCompTarget()

    protected ROXMessage getTimeoutMessage()
    {
        return new ROXMessage("pe.PLAN_TIMED_OUT_HOST");
    }

    protected boolean beforeTask() throws InterruptedException, PlanExecutionException
    {
        /** @hook-method - allow derived classes to supply additional behavior */
        return true;
    }

    protected void afterTask()
    {
        /** @hook-method - allow derived classes to supply additional behavior */
    }

    /**
     * Creates a step info object if inCurrentStep is null
     *
     * @param inCurrentStep - The current step.
     * @param inParentStep - The root step associated with the current step.
     * @param inState - The PlanState used for this step.
     * @param inVirtualAgent - The virtual agent for this step.
     * @return thenStep The step info object associated with the current step.
     */
    private StepInfo createStepInfoIfNeeded(StepInfo inCurrentStep,
                                            StepInfo inParentStep,
                                            ExecutionState inState,
                                            VirtualAgent inVirtualAgent)
        throws PlanExecutionException
    {
        StepInfo theStep = inCurrentStep;
        
        // A caller-supplied step info is reused as is, and nothing is recorded in that case.
        if (null == theStep)
        {
            try
            {
                // A root step is recorded against the agent's target and run level. A child step
                // is recorded under its parent instead.
                if (null == inParentStep)
                {
                    theStep = inState.getPlanRecorder().
                        createStep (inVirtualAgent.getTargetID(),
                                    inVirtualAgent.getRunLevel(),
                                    getOriginalStep());
                }
                else
                {
                    theStep =
                        inState.getPlanRecorder().
                            createStep (getOriginalStep(),
                                        inParentStep,
                                        inVirtualAgent.getTargetID());
                }
            }
            catch (PersistenceManagerException pme)
            {
                throw new PlanExecutionException(pme);
            }            
        }
        
        return theStep;
    }
    
    public ReturnStep getReturnStep() 
    {
        return mReturnStep;
    }
    
    protected void setReturnStep(ReturnStep inReturnStep)
    {
        // A null argument is ignored, so an earlier return step is kept.
        if (inReturnStep != null) 
        {
            mReturnStep = inReturnStep;
        }
    }
    
    protected void processReturnStep(AssigningStep inStep,
                                     ReturnStep inReturnStep,
                                     ExecutionState inState)
        throws PlanExecutionException
    {
        // Nothing is assigned unless both the assigning step and the return step are present.
        if (inStep != null && inReturnStep != null) 
        {
            assignNewValue(inStep.getAssignTo(), 
                           inReturnStep.getValue(),
                           inState);
        }
    }
    
    /**
     * Assign the new vairable's return value to the user specified variable
     * 
     * @param inVar - name of the variable that will be used to store the return value
     * @param inValue - value of the new variable
     * @param inState - The Executor's state
     * @throws PlanExecutionException
     */
    protected void assignNewValue(String inVar, String inValue,
                                  ExecutionState inState)
        throws PlanExecutionException
    {
        if (inVar != null && inValue != null)
        {
            try
            {
                // The value is expanded by each generator separately, and each stores its own
                // result, so the regular and password-safe values may differ.
                ConfigGenerator cg = inState.getCurrConfigGenerator();
                ConfigGenerator pwcg = inState.getCurrPasswdSafeConfigGenerator();
                String value =  cg.generate(inValue);
                cg.setVarValue(inVar, value);
                pwcg.setVarValue(inVar, pwcg.generate(inValue));
                // Both generators are stored back into the state after the update.
                inState.setCurrConfigGenerator(cg);
                inState.setCurrPasswdSafeConfigGenerator(pwcg);
            }
            catch (IOException e)
            {
                throw new PlanExecutionException(e);
            }
            catch (ConfigGenException e)
            {
                throw new PlanExecutionException(e);
            }
        }
    }
    
    /**
     * Verify if variable can be assigned to a value 
     * 
     * @param inState - The Executor's state
     * @param inVarname - variable's name
     * @throws PlanExecutionException
     */
    protected void verifyVarCanBeAssigned(ExecutionState inState, String inVarname) 
        throws PlanExecutionException
    {
        StringBuffer var = new StringBuffer();
        // Builds the variable reference ":[name]". Generating it resolves the variable, and a
        // variable that cannot be resolved throws a ConfigGenException, reported as a
        // PlanExecutionException.
        var.append(":[").append(inVarname).append("]");
        
        try
        {
            ConfigGenerator cg = inState.getCurrConfigGenerator();
            ConfigGenerator pwcg = inState.getCurrPasswdSafeConfigGenerator();
            if (inVarname != null) 
            {
                // Each generator resolves and stores its own current value, so the regular and
                // password-safe values may differ.
                String currentValue = cg.generate(var.toString());
                cg.setVarValue(inVarname, currentValue);
                currentValue = pwcg.generate(var.toString());
                pwcg.setVarValue(inVarname, currentValue);
            }
        }
        catch (ConfigGenException e)
        {
            throw new PlanExecutionException(e);
        }
        catch (IOException e)
        {
            throw new PlanExecutionException(e);
        }
    }
    
    
} // class TaskExecutor
