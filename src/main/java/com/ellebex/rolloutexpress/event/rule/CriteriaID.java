package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * ID object representing the identity of a persistent Criteria objects
 */
public class CriteriaID extends ObjectID {


  /**
   * Private no-argument constructor.
   */
  private CriteriaID () {}


  /**
   * Creates a CriteriaID from its string form.
   *
   * @param ID the id string
   */
  public CriteriaID (String ID) {
    // The string form is handed to ObjectID unchanged.
    super(ID);
  }

  /**
   * use the predefined factory in {@link PersistentCriteriaMetaData}
   */
  private static final PersistentCriteriaMetaData.IDFactory ID_FACTORY =
    new PersistentCriteriaMetaData.IDFactory();

  /**
   * Generate an new ID.
   */
  public static CriteriaID generateCriteriaID (){
    // New IDs come from the single shared PersistentCriteriaMetaData.IDFactory instance.
    return ID_FACTORY.generateCriteriaID();
  }



  /**
   * Find objects that have a dependency on this object.  See {@link
   * com.ellebex.rolloutexpress.persist.ObjectID#findDependentObjects} for a
   * more detailed description.
   */
  public void findDependentObjects(DeleteSessionContext inContext,
        DeleteSessionDependentContainer inDependentContainer,
        DeleteSessionDependentContainer inPostDependentContainer)
        throws PersistenceManagerException {

  }

  /**
   * Return back an IDResolvingTypedSet containing this ID.
   */
  protected IDResolvingTypedSet getIDResolvingTypedSet()
                   throws PersistenceManagerException{
    // A one-element set lets this single ID be resolved through the same set-based query path as
    // several IDs.
    CriteriaIDSet idset = new CriteriaIDSet();
    idset.add(this);
    return idset;
  }


}
