package com.ellebex.rolloutexpress.event;

/**
 * Interface implemented by ROXEvents so that they can be persisted through
 * and recreated from a ROXEventFactory.
 *
 */
public interface ROXEventFactoryInterface
{


  /**
   * Creates a ROXEventFactory for this ROXEvent.
   */
  public ROXEventFactory prepareForPersist();


  /**
   * Reconstitutes any extra fields specified by the specific event into itself
   *
   */
  public void reconstitute(ROXEventFactory inData );


}
