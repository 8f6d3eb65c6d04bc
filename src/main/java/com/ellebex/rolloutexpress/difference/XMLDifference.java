package com.ellebex.rolloutexpress.difference;

/**
 * Difference implementation for XML differences.
 */
public class XMLDifference extends Difference {
  // fields

  /**
   * Type of difference.
   * Expected value: 100.
   */
  public static final int DIFF_ATTRIBUTE_MISSING      = 100;

  /**
   * Type of difference.
   * Expected value: 101.
   */
  public static final int DIFF_ATTRIBUTE_MISMATCH     = 101;

  /**
   * Type of difference.
   * Expected value: 102.
   */
  public static final int DIFF_NODE_MISSING           = 102;

  /**
   * Type of difference.
   * Expected value: 103.
   */
  public static final int DIFF_NODE_NAME_MISMATCH     = 103;

  /**
   * Type of difference.
   * Expected value: 104.
   */
  public static final int DIFF_NODE_TYPE_MISMATCH     = 104;

  /**
   * Type of difference.
   * Expected value: 105.
   */
  public static final int DIFF_NODE_VALUE_MISMATCH    = 105;

  // methods

  /**
   * Constructor.
   */
  public XMLDifference() {
  }

  /**
   * Constructor.
   * @param type Type of difference.
   * @param srcVal Source value.
   * @param dstVal Destination value.
   */
  public XMLDifference(int type, String srcVal, String dstVal) {
    super(type, null, srcVal, dstVal, 0, 0);
  }

  /**
   * Returns a human readable string representing this difference.
   */
  public String toString() {
    switch (getType()) {
    case DIFF_ATTRIBUTE_MISSING:
      // A non-null destination value means the item exists only on the destination, i.e. it is
      // missing from the source.
      if (getDestVal() != null) {
        return "Attribute missing from source: " + getDestVal();
      } else {
        return "Attribute missing from destination: " + getSourceVal();
      }

    case DIFF_ATTRIBUTE_MISMATCH:
      return "Attribute mismatch. Source is: " + getSourceVal() +
             ", destination is: " + getDestVal();

    case DIFF_NODE_MISSING:
      if (getDestVal() != null) {
        return "Node missing from source: " + getDestVal();
      } else {
        return "Node missing from destination: " + getSourceVal();
      }

    case DIFF_NODE_NAME_MISMATCH:
      return "Nodes have different names. Source is: " + getSourceVal() +
             ", destination is: " + getDestVal();

    case DIFF_NODE_TYPE_MISMATCH:
      return "Nodes have different types. Source is: " + getSourceVal() +
             ", destination is: " + getDestVal();

    case DIFF_NODE_VALUE_MISMATCH:
      return "Nodes have different values. Source is: " + getSourceVal() +
             ", destination is: " + getDestVal();

    default:
      // Any type outside 100-105 makes toString throw.
      throw new IllegalArgumentException("Invalid type: " + getType());
    }
  }
}
