package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;

/**
 * NOT EXPOSED PUBLICLY
 *
 * ID of VarOverride object.
 *
 * Represents the ID object for Host Type Variable Override.
 */
class VarOverrideID extends ObjectID
{

  /**
   * Default constructor, which has no key.
   */
  private VarOverrideID()
  {
    super();
  }

  /**
   * Constructor, specifying key for this object.
   */
  public VarOverrideID(String key)
  {
    super(key);
  }

  /**
   * Generates a new ID.
   */
  public static VarOverrideID generateID()
  {
    // The cast relies on ID_FACTORY building its IDs through newInstance, which only creates
    // VarOverrideID objects.
    return (VarOverrideID)ID_FACTORY.generateObjectID();
  }

  /**
   * One shared factory serves every generateID call.
   */
  private static final IDFactory ID_FACTORY = new IDFactory();

  public static class IDFactory extends ObjectIDFactory
  {

    /**
     * No-arg constructor.
     */
    public IDFactory()
    {
        super();
    }


    /**
     * Returns a specialized {@link VarOverrideID} object.
     *
     * @param inID the key for the resulting object.
     * @return the object ID
     */
    protected ObjectID newInstance(String inID)
    {
      return new VarOverrideID(inID);
    }


  }

}
