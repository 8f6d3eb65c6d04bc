package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * Enumerator represents the types of ownership users can request.
 *
 * <ul>
 * <li><code>SET_SELF</code> This snapshot should be private for this execution
 *     plan. It will therefore not retain any previous snapshot information
 *     (except for accumulating counts), and it will not be available for any
 *     other execution plan.
 * <li><code>ADD_SELF</code> The snapshot will remove itself from any previous
 *     ownerships before adding itself to the new list. This snapshot will
 *     therefore not be available for any other execution plan.
 * <li><code>ADD_TEMP</code> The user wishes to add this snapshot as being
 *     owned temporarily by this snapshot. It will receive accumulating
 *     counts, be available to other processes, and automatically remove itself
 *     from the system after some timeout.
 * </ul>
 */
public class SnapshotOwnership extends com.ellebex.util.enum_.Enum {

  private SnapshotOwnership() {}

  private SnapshotOwnership(String stringValue) {
    // Registers the value with FACTORY, so FACTORY must already be initialized when the constants
    // are created.
    super(stringValue, FACTORY);
  }

  public static class Factory extends EnumFactory {
    private Factory() {
    }

    /**
     * Throws NoSuchEnumException for an unknown value.
     */
    public SnapshotOwnership get(String value) throws NoSuchEnumException {
      return (SnapshotOwnership) getEnum(value);
    }

    public SnapshotOwnership get(int value) throws NoSuchEnumException {
      return (SnapshotOwnership) getEnum(value);
    }

    /**
     * Typed empty array so getAllEnums can return a SnapshotOwnership array.
     */
    private static final SnapshotOwnership[] EMPTY_ARR = new SnapshotOwnership[0];

    public SnapshotOwnership[] getAll() {
      return (SnapshotOwnership[]) getAllEnums(EMPTY_ARR);
    }
  }
  /**
   * Must stay declared before the constants below. Static fields initialize in order, and the
   * constants register with FACTORY, which would otherwise still be null.
   */
  public static final  Factory FACTORY = new Factory();

  public static final SnapshotOwnership SET_SELF =
    new SnapshotOwnership("SET_SELF");

  public static final SnapshotOwnership ADD_SELF =
    new SnapshotOwnership("ADD_SELF");

  public static final SnapshotOwnership ADD_TEMP =
    new SnapshotOwnership("ADD_TEMP");
}
