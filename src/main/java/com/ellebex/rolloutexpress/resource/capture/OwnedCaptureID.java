package com.ellebex.rolloutexpress.resource.capture;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;

/**
 * This class provides the unique ID of an OwnedCapture instance.
 */
public class OwnedCaptureID extends ObjectID
  implements RPCSerializable
{
  /**
   * Prevent external instantiation.
   */
  private OwnedCaptureID()
  {

  }

  /**
   * Creates a new instance of <code>OwnedCaptureID</code> using the given ID.
   *
   * @param	inID	ID to use.
   *
   */ 
  public OwnedCaptureID(String inID)
  {
    super(inID);
  }

  /**
   * Generates a new unique <code>OwnedCaptureID</code>.
   *
   * @return  The newly generated ownedID.
   *
   */
  public static OwnedCaptureID generateOwnedCaptureID()
  {
    // The cast relies on the factory building IDs through IDFactory.newInstance, which always
    // returns an OwnedCaptureID.
    return (OwnedCaptureID)idFactory.generateObjectID();
  }


  /**
   * Factory to create OwnedCaptureIDs.
   */
  public static class IDFactory extends ObjectIDFactory
  {
    /**
     * The base factory calls this to create IDs of this type, both generated ones and ones rebuilt
     * from a string.
     */
    protected ObjectID newInstance(String inID)
    {
      return new OwnedCaptureID(inID);
    }
  }


  /**
   * IDFactory used by <code>generateOwnedCaptureID(..)</code> method of OwnedCaptureID
   * objects.
   */
  private static IDFactory idFactory = new IDFactory();
}
