/*
 * Turns query results into Dependency objects: getResults runs the base class's mapResults before
 * returning the results, and mapObject turns each DependencyImpl it receives into a new Dependency
 * through getCompleteViewMS.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * Query bean processor for Dependency objects.
 */
public class DependencyBeanProcessor extends BeanProcessor
{
  public DependencyBeanProcessor(Table t, boolean isSingleResult)
  {
    super(t, isSingleResult);
  }

  private DependencyBeanProcessor()
  {
    super();
  }
  
  public Vector getResults()
    throws PersistenceManagerException
  {
    this.mapResults();
    return super.getResults();
  }
  
  protected Object mapObject(Object obj)
  {
    return ((DependencyImpl)obj).getCompleteViewMS();
  }
}
