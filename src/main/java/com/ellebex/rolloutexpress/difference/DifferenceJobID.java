package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceJob;
import com.ellebex.rolloutexpress.difference.differencedb.SingleDifferenceJobQuery;
import com.ellebex.rolloutexpress.event.query.MultiEventQuery;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * Unlike DifferenceID, this extends plain ObjectID, not VersionedObjectID.
 */
public class DifferenceJobID extends ObjectID
    implements RPCSerializable {

  /**
   * This constructor is here only for RPC deserialization to access.
   */
  private DifferenceJobID(){}

  public DifferenceJobID(String sID){
    super(sID);
  }


  /**
   * Returns query for selecting the job with this ID
   * @return query for selecting the job with this ID
   */
  public SingleDifferenceJobQuery getByIDQuery() {
    return new SingleDifferenceJobQuery(this);
  }


  public static DifferenceJobID generateDifferenceJobID() {

    // The cast always holds because IDFactory.newInstance only builds DifferenceJobID objects.
    return (DifferenceJobID) idFactory.generateObjectID();
  }
  private static IDFactory idFactory = new IDFactory();

  private static class IDFactory extends ObjectIDFactory {
    protected ObjectID newInstance(String inID) {
      return new DifferenceJobID(inID);
    }
  }


  /**
   * Implements {@link DeletableObject}.
   *
   * @param inContext the context this query is operating under.
   * @param inDependentContainer used to hold dependent objects that
   * reside in the difference db.
   * @param inPostDependentContainer used to hold dependent objects
   * that reside in regular shared db.
   */
  public void findDependentObjects(DeleteSessionContext inContext,
                                   DeleteSessionDependentContainer inDependentContainer,
                                   DeleteSessionDependentContainer inPostDependentContainer)
    throws PersistenceManagerException {

    // The running-job check comes before any dependents are added. If deletion is refused, both
    // containers stay untouched.
    try{

      // This select and the ones below report failure as RPCException. The catch below wraps it,
      // so the delete session only sees PersistenceManagerException.
      DifferenceJob dj = this.getByIDQuery().select();

      // The exception names the job itself as the using object.
      if ( null == dj.getDifferenceComplete() ){
        // The difference has not completed yet, so the job is still in use.
        throw new ObjectInUseException(
          new ROXMessage("pm.OBJECT_IN_USE"),
          new UsingObject[]{dj});
      }


      // Delete all events associated with this difference job.
      inDependentContainer.addAllDependentObjects(MultiEventQuery.byDifferenceJobID(this).select());

      // Then clean out all of the differences of this job.
      inDependentContainer.addAllDependentObjects(MultiDifferenceQuery.byJobID(this).selectObjects());

    }catch(RPCException rpce){
      // Squash it up, and pass it along to the delete session.
      throw new PersistenceManagerException(rpce);
    }

    // Nothing gets added to the post container.
  }

    /**
     * Single-element set. Resolving it yields a MultiDifferenceJobQuery for this one job.
     */
    protected IDResolvingTypedSet getIDResolvingTypedSet() throws PersistenceManagerException {
        DifferenceJobIDSet idset = new DifferenceJobIDSet();
        idset.add(this);
        return idset;

    }
}
