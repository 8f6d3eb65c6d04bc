/*
 * Holds one value (null, a String or one of the eight boxed primitive types) as a type code plus a
 * matching typed field, so RPC serialization can carry it. setValue picks the code by instanceof
 * tests and stores the unboxed value; getValue switches on the code and boxes the value again. For
 * example, new RPCWrapper(Integer.valueOf(5)) sets mType to TYPE_INTEGER with mInteger 5, and
 * getValue returns Integer 5. Any other class makes setValue throw IllegalArgumentException, and
 * so does getValue on a wrapper still marked TYPE_UNKNOWN.
 */
package com.ellebex.rolloutexpress.ui.serializers;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * Wraps null, strings and primitive wrapper values so that they can be
 * serialized through RPC.
 *
 */
public class RPCWrapper implements RPCSerializable {

  /**
   * Type codes used only inside this class to record which field holds the value.
   */
  private static final int TYPE_BOOLEAN   = 0;
  private static final int TYPE_BYTE      = 1;
  private static final int TYPE_CHARACTER = 2;
  private static final int TYPE_DOUBLE    = 3;
  private static final int TYPE_FLOAT     = 4;
  private static final int TYPE_INTEGER   = 5;
  private static final int TYPE_LONG      = 6;
  private static final int TYPE_NULL      = 7;
  private static final int TYPE_SHORT     = 8;
  private static final int TYPE_STRING    = 9;
  private static final int TYPE_UNKNOWN   = 10;

  /**
   * mType decides which single field is meaningful; the other fields are ignored by getValue.
   */
  private int     mType;
  private boolean mBoolean;
  private byte    mByte;
  private char    mCharacter;
  private double  mDouble;
  private float   mFloat;
  private int     mInteger;
  private long    mLong;
  private short   mShort;
  private String  mString;

  /**
   * A wrapper built with no arguments stays TYPE_UNKNOWN, so getValue throws until setValue stores
   * a supported value.
   */
  public RPCWrapper() {
    mType = TYPE_UNKNOWN;
    mCharacter = '<';
  }

  public RPCWrapper(Object value) {
    this();
    setValue(value);
  }

  public void setValue(Object value) {
    // Null must be handled first: it matches no instanceof test and would otherwise reach
    // value.getClass() and throw NullPointerException.
    if (value == null) {
      mType = TYPE_NULL;
      return;
    }
    if (value instanceof Boolean) {
      mType = TYPE_BOOLEAN;
      // Fields from an earlier setValue call are not cleared; only mType changes which one
      // getValue reads.
      mBoolean = ((Boolean) value).booleanValue();
      return;
    }
    if (value instanceof Byte) {
      mType = TYPE_BYTE;
      mByte = ((Byte) value).byteValue();
      return;
    }
    if (value instanceof Character) {
      mType = TYPE_CHARACTER;
      mCharacter = ((Character) value).charValue();
      return;
    }
    if (value instanceof Double) {
      mType = TYPE_DOUBLE;
      mDouble = ((Double) value).doubleValue();
      return;
    }
    if (value instanceof Float) {
      mType = TYPE_FLOAT;
      mFloat = ((Float) value).floatValue();
      return;
    }
    if (value instanceof Integer) {
      mType = TYPE_INTEGER;
      mInteger = ((Integer) value).intValue();
      return;
    }
    if (value instanceof Long) {
      mType = TYPE_LONG;
      mLong = ((Long) value).longValue();
      return;
    }
    if (value instanceof Short) {
      mType = TYPE_SHORT;
      mShort = ((Short) value).shortValue();
      return;
    }
    if (value instanceof String) {
      mType = TYPE_STRING;
      // The String is stored by reference, and strings are immutable.
      mString = (String) value;
      return;
    }

    // if we've made it to this point, just throw an exception
    PackageInfo.throwInvalidType(value.getClass());
  }

  public Object getValue() {
    switch (mType) {
      case TYPE_BOOLEAN:
        return Boolean.valueOf(mBoolean);

      case TYPE_BYTE:
        return Byte.valueOf(mByte);

      case TYPE_CHARACTER:
        return Character.valueOf(mCharacter);

      case TYPE_DOUBLE:
        return Double.valueOf(mDouble);

      case TYPE_FLOAT:
        return Float.valueOf(mFloat);

      case TYPE_INTEGER:
        return Integer.valueOf(mInteger);

      case TYPE_LONG:
        return Long.valueOf(mLong);

      case TYPE_NULL:
        return null;

      case TYPE_SHORT:
        return Short.valueOf(mShort);

      case TYPE_STRING:
        return mString;

      default:
        // throwInvalidType always throws, so the return below only satisfies the compiler.
        PackageInfo.throwInvalidType(mType);
        return null;
    }
  }
}
