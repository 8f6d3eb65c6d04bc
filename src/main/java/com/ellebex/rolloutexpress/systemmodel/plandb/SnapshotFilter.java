package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * Enumerator that determines what types of components to return. It
 * can be either FILES or DIRECTORIES or BOTH.  In this context,
 * files and directories include symbolic links.
 */
public class SnapshotFilter extends com.ellebex.util.enum_.Enum {

  private SnapshotFilter() {
  }

  private SnapshotFilter(String stringValue) {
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
    public SnapshotFilter get(String value) throws NoSuchEnumException {
      return (SnapshotFilter) getEnum(value);
    }

    public SnapshotFilter get(int value) throws NoSuchEnumException {
      return (SnapshotFilter) getEnum(value);
    }

    /**
     * Typed empty array so getAllEnums can return a SnapshotFilter array.
     */
    private static final SnapshotFilter[] EMPTY_ARR = new SnapshotFilter[0];

    public SnapshotFilter[] getAll() {
      return (SnapshotFilter[]) getAllEnums(EMPTY_ARR);
    }
  }
  /**
   * Must stay declared before the constants below. Static fields initialize in order, and the
   * constants register with FACTORY.
   */
  public static final  Factory FACTORY = new Factory();

  public static final SnapshotFilter DIRECTORIES =
    new SnapshotFilter("DIRECTORIES");
  public static final SnapshotFilter FILES =
    new SnapshotFilter("FILES");
  public static final SnapshotFilter BOTH =
    new SnapshotFilter("BOTH");
}
