package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentMember;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;

/**
 * The result of resolving an InstalledComponentTargeter.  An
 * InstalledTarget is a RepoTarget that has an InstalledComponent
 * associated with it, as well as the logical target.
 *
 */
public class InstalledTarget
    extends RepoTarget {

    private InstalledComponent mInstalledComponent;

    InstalledTarget (InstalledComponent instComp,
                     Host h,
		     Caller caller,
                     ComponentTargeterBase targeter)
        throws PersistenceManagerException, RPCException {

        // Leaves the declared component null.
        this (instComp, (Component) null, h, caller, targeter);
    }

    InstalledTarget (InstalledComponent instComp,
		     Component declared,
		     Host h,
		     Caller caller,
                     ComponentTargeterBase targeter)
        throws PersistenceManagerException, RPCException {

	// resolveComponent runs before the RepoTarget constructor. A null installed component
	// therefore fails before any target state exists, and the component lookup can throw
	// persistence or RPC errors.
	super (resolveComponent (instComp, targeter), declared, h, caller, targeter);
        setInstalledComponent (instComp);
    }

    private static Component resolveComponent (InstalledComponent instComp,
                                               ComponentTargeterBase targeter)
        throws PersistenceManagerException, RPCException {

        if (instComp == null) {
            // The error names the targeter that failed to resolve to an installed component.
            throw PlanDBException.unresolvedInstalledComponent (targeter);
        }

        // The component is always loaded from the installed component's ID, not taken from the
        // declared component.
        return instComp.getComponentID ().getByIDQuery ().select ();
    }

    public InstalledComponent getInstalledComponent () {
        return mInstalledComponent;
    }

    private void setInstalledComponent (InstalledComponent instComp) {
        mInstalledComponent = instComp;
    }

    /**
     * Gets a new caller based on the target; the given callee is ignored.
     * @see #getCallerForMember(ComponentMember)
     */
    public Caller getCallerForMember (ComponentMember member,
				      InstalledComponent callee) {
	// The callee argument is ignored; this target's own installed component is always used.
	return getCallerForMember (member);
    }

    /**
     * Gets a new caller based on the target.
     */
    public Caller getCallerForMember (ComponentMember member) {
	return super.getCallerForMember (member, getInstalledComponent ());
    }
}
