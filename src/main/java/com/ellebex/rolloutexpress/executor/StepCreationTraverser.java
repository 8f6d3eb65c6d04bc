package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.task.DynamicContainerStep;
import com.ellebex.rolloutexpress.executor.task.TaskExecutor;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CallSpec;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstallBlock;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.IfStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstallChildNotMappable;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstallStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.RetargetStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.TryStep;

import java.util.Hashtable;

/**
 * This class is responsible for traversing a compiled plan in a depth-first
 * manner and creating step records.  It does not actually execute any steps.
 */
public class StepCreationTraverser implements CompiledPlanTraverser, 
	PlanExecutorMessages
{
	private TaskInfo					mTaskInfo;

	/**
	 * Step counter used to give each step a unique map number.
	 */
	private int							mStepCounter = 10;
	
	/**
	 * The current target list, updated each time we enter a new subplan.
	 */
	private Target[]					mTargets;
	
	/**
	 * A list of component data objects, one per install step.
	 */
	private ComponentsInstallDataList	mComponentsInstallDataList;
	
	/**
	 * A counter that keeps track of the number of install steps processed
	 * within each subplan.  This number ends up being used as the install
	 * data index in each install step.
	 */
	private int mInstallCounter;
	
	/**
	 * Keeps track of unique list of targets seen across all subplans.
	 */
	private Hashtable					mTargetsSeen = new Hashtable();

	/**
	 * The subplan infos for the task.  These are looked up by index as
	 * subplans are entered.
	 */
	private SubplanInfo[]				mSubplanInfos;


	/**
	 * Caches the task's subplan infos once; subplanEntered indexes this array by each subplan's
	 * index, so an index outside it throws ArrayIndexOutOfBoundsException.
	 */
	public StepCreationTraverser(TaskInfo inTaskInfo)
		throws PlanExecutionException
	{
		mTaskInfo = inTaskInfo;
		mSubplanInfos = mTaskInfo.getSubplanInfos();
	}


	public void subplanEntered(CompiledSimpleSubplan inSubplan,
							   CompiledPlan inPlan)
		throws PlanExecutionException
	{
		// Install data is indexed per subplan, so the counter restarts at 0 here. It must advance
		// in the same order the install steps are explored, or steps pick up another component's
		// data.
		mInstallCounter = 0;
		int acquireHostMapStart = 0;
		
		SubplanInfo subplanInfo = mSubplanInfos[inSubplan.getSubplanIndex()];
		mTargets = subplanInfo.getTargets();
		mComponentsInstallDataList = mTaskInfo.getInstallData(subplanInfo);
		
		//remember the targets of this subplan
		for (int index = 0; index < mTargets.length; index++) {
			// Keyed by target ID, so a target appearing in several subplans is kept once, with the
			// last one seen. Hashtable rejects null, so a null ID or target throws.
			mTargetsSeen.put(mTargets[index].getID(), mTargets[index]);
		}
		
		//establish a stable step map number to be used as the parent id for
		//all acquire hosts steps created for this subplan
		if (null != inSubplan.getInvokingStep()) {
			// A step map of -1 means none has been assigned yet. Assigning one here gives the
			// invoking step the same map number that its own record and the acquire-host steps use
			// as parent.
			if (inSubplan.getInvokingStep().getStepMap() == ExecStep.THIS_STEP_DOES_NOT_EXIST) {
				inSubplan.getInvokingStep().setStepMap(assignStepCounter());
			}
			acquireHostMapStart = inSubplan.getInvokingStep().getStepMap();
		}
		
		// With no invoking step the base is 0, so this subplan's acquire-host steps get map number
		// 3.
		createAcquireHostSteps(acquireHostMapStart, 
							   inSubplan.getExecutionPlan().getID());
	}
	  
	
	public void stepEncountered(int inStepNum,
                                ExecStep inStep,
                                CompiledSimpleSubplan inSubplan,
                                CompiledPlan inPlan)
		throws PlanExecutionException
	{
		try {
			// -1 tells createSteps there is no parent, so top-level steps of a subplan not invoked
			// by a step become root records.
			performWorkForStep(inStepNum,
							   inStep,
							   null == inSubplan.getInvokingStep()?
							   	ExecStep.THIS_STEP_DOES_NOT_EXIST :
							   	inSubplan.getInvokingStep().getStepMap(),
							   inSubplan,
							   inPlan,
							   true,
							   true);
		} catch (Exception e) {
			// Wraps every exception, runtime ones included, so callers only see
			// PlanExecutionException.
			throw new PlanExecutionException(e);
		}
	}
	
	
	protected void performWorkForStep(int inStepNum,
									  ExecStep inStep,
									  int inParentStepMap,
                                      CompiledSimpleSubplan inSubplan,
                                      CompiledPlan inPlan,
									  boolean inExploreInstallSteps,
									  boolean inWriteSteps)
		throws PlanExecutionException, PersistenceManagerException
	{
		if (inWriteSteps) {
			// The map number is set before children are processed, because children look up their
			// parent's records by it.
			inStep.setStepMap(assignStepCounter());
			createSteps(inStep,
						inSubplan.getSubplanPlanID(),
						inParentStepMap,
						false);
		}
		
		//handle more complex step types, some of which require exploring
		//into subplans for install steps
		switch (inStep.getStepType()) {
			case ExecStep.IF_STEP:
				handleIfStep(inStepNum,
						 	 inStep,
						 	 inSubplan,
						 	 inPlan,
						 	 inExploreInstallSteps,
						 	 inWriteSteps);
				break;

			case ExecStep.INSTALL_STEP:
				// Install steps are expanded only when asked; steps nested in an install block are
				// explored with false, so their install steps do not consume install data.
				if (inExploreInstallSteps) {
					handleInstallStep(inStepNum, (InstallStep) inStep,
									  inSubplan, inPlan, inWriteSteps);
				}
				break;
			
			case ExecStep.TRY_STEP:
				handleTryStep(inStepNum,
							  inStep,
							  inSubplan,
							  inPlan,
							  inExploreInstallSteps,
							  inWriteSteps);
				break;
				
			case ExecStep.RETARGET_STEP:
				handleRetargetStep(inStepNum,
								   inStep,
								   inSubplan,
								   inPlan,
								   inExploreInstallSteps,
								   false);
				break;
		}
	}
	
	
	protected void handleRetargetStep(int inStepNum,
									  ExecStep inStep,
									  CompiledSimpleSubplan inSubplan,
									  CompiledPlan inPlan,
									  boolean inExploreInstallSteps,
									  boolean inWriteSubSteps)
		throws PlanExecutionException, PersistenceManagerException
	{
		RetargetStep parentStep = (RetargetStep) inStep;
		processSubSteps(parentStep.getSteps(),
				   		parentStep,
				   		inExploreInstallSteps, 
				   		inStepNum,
				   		inSubplan,
				   		inPlan,
				   		inWriteSubSteps);
	}
	


	protected void processSubSteps(ExecStep[] inSteps,
								   ExecStep inParentStep,
								   boolean inExploreInstallSteps, 
								   int inStepNum, 
								   CompiledSimpleSubplan inSubplan,
								   CompiledPlan inPlan,
								   boolean inWriteSteps) 
		throws PlanExecutionException, PersistenceManagerException
	{
		if (inSteps != null) {
			for (int i = 0; i < inSteps.length; i++) {
				performWorkForStep(inStepNum,
								   inSteps[i],
								   inParentStep.getStepMap(),
					   			   inSubplan,
					   			   inPlan,
					   			   inExploreInstallSteps,
					   			   inWriteSteps);
			}
		}
	}


	protected void handleTryStep(int inStepNum,
							 	 ExecStep inStep,
                           	 	 CompiledSimpleSubplan inSubplan,
                           	 	 CompiledPlan inPlan,
								 boolean inExploreInstallSteps,
								 boolean inWriteSteps)
		throws PlanExecutionException, PersistenceManagerException
	{
		TryStep parentStep = (TryStep) inStep;
		
		//for try steps, don't write out the sub steps.
		processSubSteps(parentStep.getTrySteps(),
					   	parentStep,
					   	inExploreInstallSteps, 
					   	inStepNum,
					   	inSubplan,
					   	inPlan,
					   	false);
		
		processSubSteps(parentStep.getCatchSteps(),
			   			parentStep,
			   			inExploreInstallSteps, 
			   			inStepNum,
			   			inSubplan,
			   			inPlan,
			   			false);
		
		processSubSteps(parentStep.getFinallySteps(),
			   			parentStep,
			   			inExploreInstallSteps, 
			   			inStepNum,
			   			inSubplan,
			   			inPlan,
			   			false);
	}



	protected void handleIfStep(int inStepNum,
							    ExecStep inStep,
                           	    CompiledSimpleSubplan inSubplan,
                           	    CompiledPlan inPlan,
							    boolean inExploreInstallSteps,
							    boolean inWriteSteps) 
		throws PlanExecutionException, PersistenceManagerException
	{
		IfStep parentStep = (IfStep) inStep;
		
		ExecStep[] thenSteps = parentStep.getThenSteps();
		if (thenSteps != null) {
			//create a container step to hold this branch
			DynamicContainerStep containerStep = 
				new DynamicContainerStep(
					parentStep.getThenSteps(),
					new ROXMessage("pe.step.IF_THEN"));
			
			// With both flags false this neither assigns a map number nor writes records for the
			// container.
			this.performWorkForStep(inStepNum,
									containerStep,
									parentStep.getStepMap(),
									inSubplan,
									inPlan,
									false,
									false);
			
			// The then branch is explored before the else branch; install data indices depend on
			// this order.
			this.processSubSteps(thenSteps, 
								 parentStep,
								 inExploreInstallSteps, 
								 inStepNum,
								 inSubplan,
								 inPlan,
								 false);
			
		}
		
		ExecStep[] elseSteps = parentStep.getElseSteps();
		if (elseSteps != null) {
			//create a container step to hold this branch
			DynamicContainerStep containerStep = 
				new DynamicContainerStep(
					parentStep.getElseSteps(),
					new ROXMessage("pe.step.IF_ELSE"));
			
			this.performWorkForStep(inStepNum,
									containerStep,
									parentStep.getStepMap(),
									inSubplan,
									inPlan,
									false,
									false);
			
			this.processSubSteps(elseSteps, 
								 parentStep,
								 inExploreInstallSteps, 
								 inStepNum,
								 inSubplan,
								 inPlan,
								 false);						  								 
		}
	}



	protected void handleInstallStep(int inStepNum,
									 InstallStep inStep,
								 		  CompiledSimpleSubplan inSubplan,
								 		  CompiledPlan inPlan,
								 		  boolean inWriteSteps)
		throws PlanExecutionException, PersistenceManagerException
	{
		//explore nested steps
		ComponentInstallData theInstallData = 
			mComponentsInstallDataList.getComponentInstallData(mInstallCounter++);
		
		inStep.setClientData(theInstallData);

		Component theComponent = theInstallData.getComponent();
		String blockName = inStep.getBlockName();

		//resolve the name and look up the block
		CallSpec callSpec =
			new CallSpec(inSubplan.getExecutionPlan().toCaller(), null);
		InstallBlock theNamedBlock =
			theComponent.resolveInstallBlock(blockName, callSpec);

		// An unresolvable block name aborts traversal, with the name as the message argument.
		if (theNamedBlock == null) {
			throw new PlanExecutionException(
				"pe.NO_BLOCK_DEFINED", 
					new String[] {blockName});	
		}

		ExecStep[] subSteps = theNamedBlock.getExecSteps();
		if (null != subSteps) {
			//explore the nested steps
			this.processSubSteps(
				subSteps,
				inStep,
				false,
				inStepNum,
				inSubplan,
				inPlan,
				inWriteSteps);
			//check for not mappable steps
			for (int j = 0; j < subSteps.length; j++) {
				if (subSteps[j] instanceof InstallChildNotMappable) {
					StepInfo[] steps =
						mTaskInfo.findSteps(subSteps[j].getStepMap()); 
					for (int i=0; i < steps.length; i++) {
						StepInfo step = steps[i];
						step.setChildrenMappable(false);
					}
				}
			} 
		}
		//add the new install block as a local block to the component
		theNamedBlock.getDeclaringComponent().addLocalInstallBlock(theNamedBlock);
	}


	/**
	 * Creates step info records for a single step for all targets, both
	 * at preflight and actual run level.
	 *
	 * @param inStep the step object about which all step info records will
	 * be created.
	 * @param inPlanID the plan id of the subplan containing this step.
	 */
	private void createSteps(ExecStep inStep, 
							 ExecutionPlanID inPlanID, 
							 int inParentStepMap, 
							 boolean inMandatoryStep)
		throws PlanExecutionException, PersistenceManagerException	
	{
		// Preflight records are written before actual ones.
		createSteps(inStep,
					inPlanID,
					inParentStepMap,
					inMandatoryStep,
					RunLevel.PREFLIGHT);
		createSteps(inStep,
					inPlanID,
					inParentStepMap,
					inMandatoryStep,
					RunLevel.ACTUAL);
	}
	
	private void createSteps(ExecStep inStep,
							 ExecutionPlanID inPlanID,
							 int inParentStepMap,
							 boolean inMandatoryStep,
							 RunLevel inRunLevel)
		throws PlanExecutionException, PersistenceManagerException
	{	
		//write out step info records for preflight, then again for actual
		if (inRunLevel.equals(RunLevel.PREFLIGHT) || 
			(inRunLevel.equals(RunLevel.ACTUAL) && 
			 mTaskInfo.getRunLevel().equals(RunLevel.ACTUAL))) {
			for (int index = 0; index < mTargets.length; index++) {
				StepInfo newStep = null;
				StepInfo parentStep = null;
				
				// The parent is looked up per target and run level. If none is found, a root
				// record is created even when a parent map number was given.
				if (inParentStepMap != ExecStep.THIS_STEP_DOES_NOT_EXIST) {
					parentStep =
						mTaskInfo.findStep(inParentStepMap,
													 mTargets[index].getID(),
													 inRunLevel);
				}
				if (null == parentStep) {
					//create root steps (in the case where no parent step 
					//exists)
					newStep =
						StepInfo.createStep(mTaskInfo,
											inPlanID,
											inStep,
											mTargets[index].getID(),
											inRunLevel,
											mTargets.length,
											inMandatoryStep);
				} else {
					//create child steps (in the case where a parent step
					//exists)
					newStep =
						StepInfo.createStep(inStep,
										    parentStep,
				  							inMandatoryStep);
				}
			}
		}

	}

	
	/**
	 * Creates step info records for acquire host steps for all targets,
	 * both at preflight and actual run level.  
	 */
	private void createAcquireHostSteps(int starting, 
										ExecutionPlanID inPlanID)
		throws PlanExecutionException
	{
		// Assigned map numbers are multiples of 10 and the base is 0 or such a number, so base + 3
		// never collides. For example, an invoking step mapped to 40 gives 43.
		int stepMap = starting + 3;
		for (int i=0; i<mTargets.length; i++) {
			String msg = ROXMessageManager.messageAsString(
							"pe.step.ACQUIRE_HOST");						
			try {
				StepInfo.createStep(
					mTaskInfo,
					inPlanID,
					ExecStep.ACQUIRE_HOST_STEP,
					stepMap,
					mTargets[i].getID(),
					RunLevel.PREFLIGHT,
					mTargets.length,
					msg,
					true);
				// Actual acquire-host records are skipped for preflight-only tasks.
				if (!TaskExecutor.isPreflightRunLevel(mTaskInfo.getRunLevel())) 
				{
					StepInfo.createStep(
						mTaskInfo,
						inPlanID,
						ExecStep.ACQUIRE_HOST_STEP,
						stepMap,
						mTargets[i].getID(),
						RunLevel.ACTUAL,
						mTargets.length,
						msg,
						true);
				}
			} catch (PersistenceManagerException ex) {
				throw new PlanExecutionException(ex);
			}
		}
	}


	public void subplanExited(CompiledSimpleSubplan inSubplan,
							  CompiledPlan inPlan)
		throws PlanExecutionException
	{
		//nothing to do here
	}
	
	
	/* (non-Javadoc)
	 * @see com.ellebex.rolloutexpress.executor.CompiledPlanTraverser#getResults()
	 */
	public Object getResults() {
		//nothing to return
		return null;
	}
	
	
	/**
	 * Returns 10, 20, 30, ... in call order. The gaps leave room for derived numbers such as the
	 * acquire-host map (base + 3).
	 */
	private int assignStepCounter() {
		int currentCounter = mStepCounter;
		mStepCounter+=10;
		return currentCounter;
	}

}
