package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * Summary:
 *
 * Converts a collection of PersistentObjects
 * to InstalledResources
 *
 * 
 */
class InstalledResourceProcessor extends BeanProcessor
{

    InstalledResourceProcessor(Table t, boolean isSingleResult)
    {
        super(t, isSingleResult);
    }

    /**
     * Private, so outside code must state the table and single-result flag.
     */
    private InstalledResourceProcessor() { }

    /**
     * @return
     *      A collection of InstalledResources representing all of the
     *      PersistInstalledResouces originally selected.
     */
    public Vector getResults() throws PersistenceManagerException
    {
        // mapResults must run first, or the vector would still hold the raw persistent objects
        // rather than InstalledResource wrappers.
        mapResults();
        return super.getResults();
    }

    /**
     * @return
     *      A new InstalledResource representing <code>obj</code>.
     */
    protected Object mapObject(Object obj) throws PersistenceManagerException
    {
        // Every selected object must be a PersistentInstalledResource, or this cast fails.
        return new InstalledResource((PersistentInstalledResource)obj);
    }

}
