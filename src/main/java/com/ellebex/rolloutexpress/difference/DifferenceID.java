/*
 * Identifies a persisted difference record. New IDs are minted through a private ObjectIDFactory
 * subclass whose newInstance only builds DifferenceIDs. An ID can produce a query selecting its
 * own record and resolves through a one-element DifferenceIDSet. It reports no dependent objects,
 * so deleting it pulls nothing else into the delete session.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.VersionedObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

public class DifferenceID extends VersionedObjectID
    implements RPCSerializable {

  /**
   * This constructor is here only for RPC deserialization to access.
   */
  private DifferenceID(){}

  public DifferenceID(String sID){
    super(sID);
  }

  /**
   * Each call builds a new SingleDifferenceQuery bound to this ID.
   */
  public SingleDifferenceQuery getByIDQuery() {
    return new SingleDifferenceQuery(this);
  }

  public static DifferenceID generateDifferenceID() {

    // The cast relies on the factory's newInstance, which here only ever builds a DifferenceID.
    return (DifferenceID) idFactory.generateObjectID();
  }
  private static IDFactory idFactory = new IDFactory();

  /**
   * Overrides newInstance so that IDs made by the shared factory come out as DifferenceIDs.
   */
  private static class IDFactory extends ObjectIDFactory {
    protected ObjectID newInstance(String inID) {
      return new DifferenceID(inID);
    }
  }

    /**
     * Implements {@link DeletableObject}.
     *
     * This method does nothing; this object has no dependent objects.
     */
    public void findDependentObjects(DeleteSessionContext inContext,
                                     DeleteSessionDependentContainer inDependentContainer,
                                     DeleteSessionDependentContainer inPostDependentContainer)
      throws PersistenceManagerException {
      // Don't have to do anything here.
    }

    /**
     * Wraps just this ID in a new set, whose resolveIDs turns it into a MultiDifferenceQuery over
     * that single ID.
     */
    protected IDResolvingTypedSet getIDResolvingTypedSet() throws PersistenceManagerException {
        DifferenceIDSet idset = new DifferenceIDSet();
        idset.add(this);
        return idset;
    }

}
