package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;

import org.apache.ecs.xml.XML;

/**
 * <code>RepoComponentTargeter</code> is an interface that defines methods
 * that are used to retreive or reference a target component by name.
 *
 */
public interface RepoComponentTargeter extends RPCSerializable
{
  /**
   * If true this targeter is associated with Bulk execution.  
   * In other words it can return multiple targets (all members in a Group, for example)
   */
  public boolean isBulkTargeter();
  
  /**
   * Redeclaring toString adds no obligation, since every implementation inherits Object.toString.
   */
  public String toString();
   
  /**
   * Tests whether or not this componentTargeter targets a component within the
   * plan being executed.
   */
  public boolean isInternalTarget();
  
	/**
	 * Retreives the RepoTarget that is being targeted by this ComponentTargeter.
	 *
   * @param callerContext ContextContext that is currently being used; may be <code>null</code>
	 * if the calling method does not know about the context.
	 * @param caller caller that is calling this targeter.
	 * @param installDBContext Current installDB context to use, which may contain existing user modifications.
	 * @return Target, to which this targeter is associated with.
	 * @throws PersistenceManagerException Some sort of communication failure in retreiving objects from back end store 
	 */
	public RepoTarget getRepoTarget( TargetedConfigContext callerContext, 
                                             Caller caller,
                                             InstallDBContext installDBContext) 
						throws PersistenceManagerException, 
						   RPCException, 
                               ConfigGenException;

  /**
   * Retreives all Targets that this ComponentTargeter might possibly target.
   *
	 * @param callerContext ContextContext that is currently being used; may be <code>null</code>
	 * if the calling method does not know about the context.
	 * @param caller caller that is calling this targeter.
   * @param installDBContext Current installDB context to use, which may contain existing user modifications.
	 * @return All possible Targets, to which this targeter might possibly be associated with.
	 * @throws PersistenceManagerException Some sort of communication failure in retreiving objects from back end store
	 */
	public RepoTarget[] getAllRepoTargets( TargetedConfigContext callerContext,
                                               Caller caller,
                                               InstallDBContext installDBContext)
						throws PersistenceManagerException,
						   RPCException,
                               ConfigGenException;

  
  /**
   * Returns a new element rather than appending to a parent, unlike the writeToXML(XML) methods
   * that take a parent element.
   */
  public XML writeToXML();
  
  /**
   * Text form of the targeter, kept separate from toString.
   */
  public String writeToString();
  
  /**
   * The result is typed as Object, so callers must cast it to the targeter type they expect.
   */
  public Object generate( ConfigGenerator generator) throws ConfigGenException;
    
  /**
   * Checks the targeter against the calling context and reports any problem as a PlanDBException.
   */
  public void validate( Caller caller ) throws PlanDBException;
  
}
