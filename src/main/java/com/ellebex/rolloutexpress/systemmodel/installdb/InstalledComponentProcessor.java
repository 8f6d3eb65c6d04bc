/*
 * Converts rows read from the installed-component table into InstalledComponent objects for
 * callers. getResults calls mapResults before it delegates to the base class. mapObject wraps a
 * single PersistentInstalledComponent in a new InstalledComponent.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * The BeanProcessor used to process a result of PersistentInstalledComponents
 * into InstalledComponents to be given to the user.
 *
 */
class InstalledComponentProcessor extends BeanProcessor
{
    InstalledComponentProcessor(Table t, boolean isSingleResult)
    {
        super(t, isSingleResult);
    }
    
    /**
     * The no-arg constructor is private, so each instance is built with a table and a
     * single-result flag.
     */
    private InstalledComponentProcessor()
    {
    }
    
    public Vector getResults()
        throws PersistenceManagerException
    {
        mapResults();
        return super.getResults();
    }
    
    protected Object mapObject(Object obj)
        throws PersistenceManagerException
    {
        return new InstalledComponent((PersistentInstalledComponent)obj);
    }
}
