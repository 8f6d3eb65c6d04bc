package com.ellebex.rolloutexpress.command.rpcinterfaces;

import com.ellebex.rolloutexpress.command.commandresult.ExecNativeResult;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.impl.Transformation;
import com.ellebex.rolloutexpress.command.stickydata.BagID;
import com.ellebex.rolloutexpress.command.stickydata.ItemID;
import com.ellebex.rolloutexpress.executor.ResourceEventData;
import com.ellebex.rolloutexpress.executor.task.ExecNativeStepDescriptor;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.resource.PushID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResource;

/**
 * IDL for RPC Interface for commands that provide access to resource
 * management memory.
 */
public interface MEMIXInterface  extends RPCInterface
{
   /**
     * Create a simulator form the specified data bag.
     * 
     * @param   configDataBagID the id of the config data bag to use as the seed 
     * for the simulator.
     * @return the generated item ID for referencing the simulator.  This
     * will remain valid until the simulator is deleted.
     * @throws  CommandExecutionErrorException indicating a problem creating a 
     * simulator.
     * @throws  RPCException indicating some underlying problem with the RPC.
     */
    public ItemID createSimulator(BagID configDataBagID)
        throws CommandExecutionErrorException, RPCException;
    
    /**
     * Delete the specified simulator.
     * 
     * @param simulatorID the ID of the simulator to delete.
     * @throws  RPCException indicating some underlying problem with the RPC.
     */
    public void deleteSimulator(ItemID simulatorID)
        throws RPCException;
    
    /**
     * Uninstall a set of deployed files from the simulated machine.
     * 
     * @param   simulatorID the id of the simulator to run on
     * @param   files pairs of deployed and original paths.
     * @throws  CommandExecutionErrorException indicating a problem with the command.
     * @throws  RPCException indicating some underlying problem with the RPC.
     */
    public void uninstallDeployedFiles(ItemID simulatorID, String[][] files)
        throws CommandExecutionErrorException, RPCException;
    
    /**
     * Remove a set of files from the simuilated machine.
     * 
     * @param   simulatorID the id of the simulator to run on
     * @param   files the paths to delete.
     * @throws  CommandExecutionErrorException indicating a problem with the command.
     * @throws  RPCException indicating some underlying problem with the RPC.
     */
    public void deleteFiles(ItemID simulatorID, String[] files)
        throws CommandExecutionErrorException, RPCException;
    
    
    /**
     * Execute a command on the simulated machine.
     * 
     * @param   simulatorID the id of the simulator to run on
     * @param   cmdLine the command line to execute locally.
     * @throws  CommandExecutionErrorException on problem with command.
     * @throws  RPCException indicating some underlying problem with the RPC.
     */
    public ExecNativeResult execNative(ItemID simulatorID, String cmdLine)
        throws CommandExecutionErrorException, RPCException;

    /**
     * Execute a command on the simulated machine.
     * 
     * @param   simulatorID the id of the simulator to run on
     * @param   descriptor descriptor of the command to execute
     * @throws  CommandExecutionErrorException on problem with command.
     * @throws  RPCException indicating some underlying problem with the RPC.
     */
    public void execNative(ItemID simulatorID, ExecNativeStepDescriptor descriptor)
        throws CommandExecutionErrorException, RPCException;
    
    /**
     * Run installation actions for a component, automatically handling all
     * install database and related system side-effects.
     * 
     * @param simulatorID the id of the simulator that holds the machine to
     * run the resources on.
     * @param inEventData the resource event data for the component.
     * @param inActions the resource definitions to install.
     * @param inInstSpecs the installed resources.
     * @param inPushID the id of the push.
     * @throws CommandExecutionErrorException indicating a problem with the command.
     * @throws RPCException indicating some underlying problem with the RPC.
     */
    public void installDeployedResources(ItemID simulatorID, 
                                         ResourceEventData inEventData,
                                         ResourceDefinition[] inActions,
                                         InstalledResource[] inInstSpecs,
                                         PushID inPushID)
        throws CommandExecutionErrorException, RPCException;
    
   
    /**
     * Transform files in the specified simulator.
     * 
     * @param   simulatorID the id of the simulator to run on
     * @param   transformation descriptor for the simulation *agent's* view of the tranform.  
     * Source files will be specified if they are to be copied before application.
     * @param   sourceFiles String paths of source data for copy phase.  May be null.
     * @throws  CommandExecutionErrorException on filesystem errors.
     * @throws  RPCException indicating some underlying problem with the RPC.
     */
    public void transformFile(ItemID simulatorID, Transformation transformation,
                              String[] sourceFiles)
        throws CommandExecutionErrorException, RPCException;
}
