package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;

/**
 * Identifier of a resource push.
 */
public class PushID extends ObjectID implements RPCSerializable{

  /**
   * Constructor for serialization
   */
  private PushID() {}

  /**
   * Explicit constructor suitable for instantiating instances with
   * already-generated IDs.
   * @param inID the externalized ID String that represents this
   * instance.
   */
  public PushID(String inID) { super(inID); }

  /**
   * Creates and returns a new PushID.
   */
  public static PushID generatePushID(){
    // The cast relies on the factory below, whose newInstance builds PushID objects.
    return (PushID)idFactory.generateObjectID();
  }


  public static class IDFactory extends ObjectIDFactory {
    protected ObjectID newInstance(String inID) {
      return new PushID(inID);
    }
  }


  /**
   * One shared factory serves every generatePushID call.
   */
  private static IDFactory idFactory = new IDFactory();

}
