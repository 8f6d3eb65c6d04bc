package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.executor.ExecutionState;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.PlanExecutionPreflightWarning;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgent;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceAccessor;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceEntry;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceEntryIterator;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceParser;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.resource.packageformat.SubnodeType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.DeployMode;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.UndeployResourceStep;
import com.ellebex.util.Util;
import com.ellebex.util.logger.Logger;

import java.util.Vector;

/**
 * This task executor undeploys the resources of the currently
 * installed component by removing their deployed files and
 * directories through the virtual agent.
 */
public class UndeployAllResourcesTaskExecutor extends ResourceTaskExecutorBase
{

    public UndeployAllResourcesTaskExecutor(Application inApp, UndeployResourceStep inStep)
    {
        super( inApp, inStep );
    }


    /**
     * Undeploys all resources associated with the current component
     */
    protected void doTask( StepInfo inCurrentStep,
                           ExecStep inGeneratedStep,
                           ExecutionState inState,
                           VirtualAgent inVirtualAgent
            ) throws PlanExecutionException, RPCException, InterruptedException
    {
        try
        {
            InstalledComponent theInstalledComp = inState.getCurrInstalledComponent();
            // Undeploy needs an installed component in the execution state; without one the step
            // fails.
            if ( theInstalledComp == null )
            {
                throw new PlanExecutionException( "pe.NO_COMP_TO_UNDEPLOY");
            }

            // get the component that was deployed
            Component theComponent = getComponentByComponentID( theInstalledComp.getComponentID() );

            // construct a ConfigGenerator based on the current installed component
            ComponentConfigManager theConfigManager = inState.getConfigGenMgr().getConfigGenerator()
                    .newComponentManager ( theInstalledComp.getVariableSettingsID() );


            // Resource infos come from the stored component; the install spec is config-generated
            // with the installed component's variable settings before its target paths are read.
            RsrcInfo[] allRsrcInfos = getComponentRsrcInfos( theComponent );
            int nRsrc = allRsrcInfos.length;
            ResourceDefinition[] theResourceDefs = { theComponent.getResourceInstallSpec() };

            // configgen the installspec
            configGenResourceDefs( theResourceDefs, theConfigManager, theComponent, inVirtualAgent, inState );

            // Each entry is a pair of target root and relative path; whole-target entries use an
            // empty relative path.
            Vector pathsToDelete = new Vector();

            // iterate---- we want to do the children before the parents
            for (int i = nRsrc-1; i >= 0; i--)
            {
                // For hierarchical ADD_TO resources only the manifest's file entries are listed,
                // leaving the target itself; every other resource lists its full target path.
                if ( allRsrcInfos[i].getHierarchical() )
                {
                    if ( theResourceDefs[i].getDeployMode().equals(DeployMode.ADD_TO) )
                    {
                        // if add, get the list and add to to- delete list
                        if ( Logger.isDebugEnabled(this))
                        {
                            Logger.debug("starting ADD_TO for "+allRsrcInfos[i].getName(), this);
                        }


                        extractAddedResourcePaths( theResourceDefs[i], allRsrcInfos[i], pathsToDelete, inState.getResourceSubsystem() );
                    }
                    else
                    {
                        pathsToDelete.add( new String[] { theResourceDefs[i].getRAFullTargetPath(), "" } );
                    }

                }
                else
                {
                    pathsToDelete.add( new String[] { theResourceDefs[i].getRAFullTargetPath(), "" } );
                }
            }

            // now delete all files, then all directories
            String[][] allPathsToDelete = (String[][]) pathsToDelete.toArray( new String[ pathsToDelete.size() ][2] );
            // With nothing listed the agent is not called at all.
            if ( allPathsToDelete.length > 0 )
            {
                if ( Logger.isDebugEnabled(this))
                {
                    // Only the first pair is logged.
                    Logger.debug("deleting directories: "+Util.getStringFromArray(allPathsToDelete[0], ","), this);
                }

                inVirtualAgent.  uninstallDeployedFiles(allPathsToDelete);
            }


        }
        catch (PlanExecutionPreflightWarning pew)
        {
          // Propagate this preflight warning exception
          // so that upstream code knows explicitly what this is
          throw pew;
        }
        catch (PlanExecutionException pex)
        {
            // Plan exceptions, preflight warnings included, propagate unchanged rather than being
            // wrapped below.
            throw pex;
        }
        catch (EllebexException ex)
        {
            if (Logger.isErrorEnabled(this)) Logger.error( ex.getMessage(), ex,  this );
            // Any other EllebexException is logged and wrapped so callers see only a
            // PlanExecutionException.
            throw new PlanExecutionException(ex);
        }
    }


    /**
     * Gets a short descriptive string representing the task.
     * Intended to be used for Plan Execution Preview.
     */
    public String toString()
    {
        return new ROXMessage( "pe.step.UNDEPLOY_RSRC", mCompName ).toString();
    }


    /**
     * Takes a hierarchical resourcedef that is an "add to" and adds the
     * file entries of its resource manifest to the list of paths to delete.
     */
    protected void extractAddedResourcePaths(
        final ResourceDefinition inRsrcDef,
        final RsrcInfo inInfo,
        final Vector inPathsToDelete,
        ResourceSubsystem inRsrcMgr
    )
      throws ResourceException
    {
        if ( Logger.isDebugEnabled(this))
        {
            Logger.debug("examining "+inInfo.getName()+" with RAFullTargetPath: "+inRsrcDef.getRAFullTargetPath(), this);
        }

        // ok, we are going to walk the manifest and add to the list
        ResourceAccessor theRA = new ResourceAccessor( inRsrcMgr )
        { 
            public Object innerAccess() throws ResourceException
            {
                RsrcManifest theManifest = getManifest( inInfo.getResourceID(), null );
                ResourceEntryIterator theIter = theManifest.getEntryIterator();
                while ( theIter.hasNext() )
                {
                    ResourceEntry theEntry = theIter.next();
                    // Only FILE entries are listed; directory entries are skipped, so no directory
                    // inside the target is put on the list.
                    if ( theEntry.getType().equals( SubnodeType.FILE ))
                    {
                        String theRelPath = theEntry.getRelPathWFwdSlashes();

                        // remove the root of the entry (for single dir entries)
                        // note that we can't do this for general entries.
                        theRelPath = ResourceParser.stripRoot(theRelPath);

                        // Paired with the definition's target path, the same pair form used for
                        // whole-target entries.
                        inPathsToDelete.add( new String[] { inRsrcDef.getRAFullTargetPath(), theRelPath } );

                        if ( Logger.isDebugEnabled(this))
                        {
                            Logger.debug("adding inner file: {"+
                                          inRsrcDef.getRAFullTargetPath()+","+theRelPath+"}", this);
                        }
                    }
                }
                // The result is unused; paths are collected through inPathsToDelete.
                return null;
            }
        };
        theRA.access();
    }



}
