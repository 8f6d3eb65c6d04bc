package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Iterator;
import java.util.Vector;

/**
 * A processor that is able to build SubplanInfo, and works
 * well with targets
 *
 */
public class SubplanInfoProcessor extends BeanProcessor
{
    public SubplanInfoProcessor(Table table, boolean isSingleResult)
    {
        super(table, isSingleResult);
    }

    private SubplanInfoProcessor() {
        // necessary to limit access to just the designated constructor
    }

    public Vector getResults()
        throws PersistenceManagerException
    {
        //load the targets
        Iterator iter = mResults.iterator();
        SubplanInfo spi;
        while ( iter.hasNext() ) {
            spi = (SubplanInfo)iter.next();
            // Target links live in a separate table, so each SubplanInfo loads them here before
            // the results are mapped.
            spi.loadExternalDataMS();
        }
        //and map the results...
        //do this BEFORE checking the results
        mapResults();
        return super.getResults();
    }
    
}
