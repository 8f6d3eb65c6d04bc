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
 * This is a common interface among all targeters which can ultimately
 * yield an InstalledTarget.
 *
 */
public interface InstalledComponentTargeter
    extends RPCSerializable {

    boolean isBulkTargeter ();

    String toString ();

    boolean isInternalTarget ();

    /**
     * Resolve this targeter to a InstalledTarget.
     */
    InstalledTarget getInstalledTarget
        (TargetedConfigContext cctx,
         Caller container,
	 InstallDBContext installDBContext)
        throws PersistenceManagerException,
               RPCException, ConfigGenException;

    /**
     * Resolve this targeter to an array of InstalledTarget(s).
     */
    InstalledTarget[] getAllInstalledTargets
        (TargetedConfigContext cctx,
         Caller container,
	 InstallDBContext installDBContext)
        throws PersistenceManagerException,
               RPCException, ConfigGenException;

    /**
     * @return Writes its contents as an XML Object
     */
    XML writeToXML ();

    String writeToString ();

    /**
     * Declared to return Object, so callers must cast the result to the targeter type they need.
     */
    public Object generate (ConfigGenerator generator)
            throws ConfigGenException;

    /**
     * Validate that this targeter is consistent and valid, and if it
     * is invalid throws an exception.
     */
    public void validate (Caller container)
            throws PlanDBException;
}
