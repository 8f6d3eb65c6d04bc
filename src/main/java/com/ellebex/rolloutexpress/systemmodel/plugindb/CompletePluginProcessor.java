package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * Responsible for mapping an resultset containing basic plugin data into
 * a collection of mapped, completed plugin data.
 */
class CompletePluginProcessor extends BeanProcessor {
  //// CONSTRUCTORS
  CompletePluginProcessor(Table t,
                          boolean isSingleResult) {
    super(t, isSingleResult);
  }

  private CompletePluginProcessor() {}

  public Vector getResults()
    throws PersistenceManagerException {

    // Each plugin's external data must be loaded before mapping, because mapObject builds the
    // complete view from it.
    PluginImpl.loadExternalDataMS(mResults);
    mapResults();
    return super.getResults();
  }

  /**
   * Replaces each plain plugin bean in the result with its complete view.
   */
  protected Object mapObject(Object obj) throws PersistenceManagerException {
    return ((PluginImpl)obj).getCompleteViewMS();
  }
}
