package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.NameRefSet;

/**
 * A ComponentReferrer is a (versioned) object in the persistence layer that
 * can refer, directly or indirectly, to (versions of) components.
 */
public interface ComponentReferrer {

  /**
   * Adds the set of component references (name-refs) in this object to
   * refSet.  It is crucial that the source set be updated for all indirect
   * references.  A component's refs must also include all included components.
   * @param refSet The set of refs to update.
   */
  public void addComponentRefsMS(NameRefSet refSet)
    throws PersistenceManagerException;
  }
