package com.ellebex.util.platform.hpux;

import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

/**
 * This class represents an error returned by an native HP-UX call.
 * If a call fails it populates errno to indicate the type of failure.
 * This class will encapsulate the errno and a human readable string.
 *
 */
public class HpuxException extends java.lang.Exception {
  public static native void throwInstance()
      throws HpuxException;

  public HpuxException(int code, String message) {
    super(message);
    mCode = code;
  }

  public int getCode() {
    return mCode;
  }


  public String toString() {
    // Appends the code, e.g. message "failed" with code 5 gives "failed [5]".
    return getMessage() + " [" + getCode() + "]";
  }

  /*
   * Data for the instance
   */
  private int mCode;

  static {
    // The platform check runs before the native library is loaded, so throwInstance is only bound
    // on HP-UX.
    PlatformUtil.assertHpux();
    NativeLoader.load();
  }

}
