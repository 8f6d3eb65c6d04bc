/*
 * Runs plugin queries like any bean processor, but before handing back results it replaces each
 * complete PluginImpl with its summary view. SinglePluginQuery.selectSummaryView uses it for one
 * row.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

class SummaryPluginProcessor extends BeanProcessor {

    SummaryPluginProcessor(Table drivingTable,
                             boolean isSingleResult) {
        super(drivingTable, isSingleResult);
    }

    private SummaryPluginProcessor() {}

    public Vector getResults() throws PersistenceManagerException {
        // Mapping has to run before super.getResults so the returned vector holds summary views,
        // not complete objects.
        mapResults();
        return super.getResults();
    }

    //
    //  Map the results of the beans found from "complete" views
    //  to their corresponding "summary" views
    //
    protected Object mapObject(Object obj) {
        // The cast throws ClassCastException if a result is not a PluginImpl.
        return ((PluginImpl) obj).getSummaryView();
    }
}
