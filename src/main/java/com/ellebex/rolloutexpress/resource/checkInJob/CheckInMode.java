package com.ellebex.rolloutexpress.resource.checkInJob;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * Enumeration of the check-in modes REPLACE and ADD_TO.
 *
 * @see #FACTORY
 */
public class CheckInMode extends com.ellebex.util.enum_.Enum implements com.sun.n1.sps.resource.CheckInMode {

  /**
   * The singleton {@code Factory} which creates
   * {@code CheckInMode} instances and retrieves
   * created instances.
   */
  public static final CheckInMode.Factory FACTORY = new CheckInMode.Factory();

  /**
   * Constants are declared after FACTORY because the constructor registers each with it. Moving
   * them above would pass a null factory.
   */
  public static final CheckInMode REPLACE = new CheckInMode("REPLACE");

  public static final CheckInMode ADD_TO = new CheckInMode("ADD_TO");

  /**
   * Creates one of the static constants.
   *
   * @param stringValue the name of this enum constant
   */
  private CheckInMode(String stringValue) {
    super(stringValue, FACTORY);
  }

  private CheckInMode() {
    super();
  }


  /**
   * Looks up {@code CheckInMode} instances by name or value.
   */
  public static class Factory extends EnumFactory implements com.sun.n1.sps.resource.CheckInMode.Factory {

    /**
     * Construct the {@code Factory} singleton.
     */
    private Factory() {
    }

    /**
     * The casts assume every enum this factory holds is a CheckInMode.
     */
    public com.sun.n1.sps.resource.CheckInMode get(String value) throws NoSuchEnumException {
      return (CheckInMode) getEnum(value);
    }

    public com.sun.n1.sps.resource.CheckInMode get(int value) throws NoSuchEnumException {
      return (CheckInMode) getEnum(value);
    }

    /**
     * A typed empty array, so the result of getAllEnums() can be cast to CheckInMode[].
     */
    private final static CheckInMode[] EMPTY_ARR = new CheckInMode[0];
    public com.sun.n1.sps.resource.CheckInMode[] getAll() {
      return (CheckInMode[]) getAllEnums(EMPTY_ARR);
    }

  } // end of class Factory


}
