package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * Query processor that handles building the container objects for 
 * holding results of a query.
 *
 */
class SummaryFolderProcessor
    extends BeanProcessor
{

    /**
     * Creates a new SummaryFolderProcessor associated with the
     * specified Table.
     */
    SummaryFolderProcessor(Table table, boolean isSingleResult)
    {
        super(table, isSingleResult);
    }

    /**
     * This should never be called.
     */
    private SummaryFolderProcessor() 
    {
        super();
    }

    /**
     * Same functionality as <code>RecordProcessor.getResults()</code>,
     * except that when the subclass returns its results, the raw beans
     * are transformed into their summary view.
     */
    public Vector getResults() 
        throws PersistenceManagerException
    {
        // The beans must be mapped before the superclass hands back its results. Otherwise callers
        // would get raw FolderImpl objects instead of SummaryFolder views.
        mapResults();
        return super.getResults();
    }

    /**
     * Maps the returned results into their summary view.
     */
    protected Object mapObject(Object obj)
    {
        // Every result row is taken to be a FolderImpl. Any other bean fails here with
        // ClassCastException.
        return ((FolderImpl)obj).getSummaryView();
    }
}
