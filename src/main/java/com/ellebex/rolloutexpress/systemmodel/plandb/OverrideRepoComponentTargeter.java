/*
 * Extends repository targeting with calls that supply or enumerate targets instead of relying on
 * one resolved ref. It adds a getRepoTarget variant that takes an override component, a call
 * returning all repo targets, and a query for the target component ref. Two flags report whether
 * the targeter is bulk or internal.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRef;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;

/**
 * Interface used internally to force override a resolved refs, instead
 * of using the CRD.
 */
public interface OverrideRepoComponentTargeter
	extends RepoComponentTargeter
{
	public boolean isBulkTargeter();
	public boolean isInternalTarget();
	
	public ComponentRef getTargetComponentRef(Caller caller)
		throws PersistenceManagerException, RPCException;
	
	/**
	 * Like the inherited getRepoTarget, but the target component is given by override. It may also
	 * throw ConfigGenException.
	 */
	public RepoTarget getRepoTarget(
		TargetedConfigContext		ctx,
		Caller						caller,
		InstallDBContext			installDBContext,
		Component					override)
		throws PersistenceManagerException, RPCException,
			   ConfigGenException;

	public RepoTarget[] getAllRepoTargets(
		TargetedConfigContext		ctx,
		Caller						caller,
		InstallDBContext			installDBContext)
		throws PersistenceManagerException, RPCException,
			   ConfigGenException;
	
}
