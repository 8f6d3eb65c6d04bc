/*
 * Typed object ID for check-in jobs. New IDs come from a static ObjectIDFactory subclass whose
 * newInstance wraps each generated string in a CheckInJobID. Because of this, generateCheckInJobID
 * can cast the factory's result.
 */
package com.ellebex.rolloutexpress.resource.checkInJob;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;

/**
 * An ObjectID for CheckInJobs.
 */
public class CheckInJobID extends ObjectID implements RPCSerializable {

  private CheckInJobID() {
  }

  public CheckInJobID(String inID) {
    super(inID);
  }

  public static CheckInJobID generateCheckInJobID() {
    return (CheckInJobID) idFactory.generateObjectID();
  }

  private static IDFactory idFactory = new IDFactory();

  public static class IDFactory extends ObjectIDFactory {

    protected ObjectID newInstance(String inID) {
      return new CheckInJobID(inID);
    }
  }

}
