package com.ellebex.util.platform.linux;

import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

/**
 * This class represents an error returned by an native Linux call.
 * If a call fails it populates errno to indicate the type of failure.
 * This class will encapsulate the errno and a human readable string.
 *
 */
public class LinuxException extends Exception {
  public static native void throwInstance()
      throws LinuxException;

  public LinuxException(int code, String message) {
    super(message);
    mCode = code;
  }

  public int getCode() {
    return mCode;
  }


  public String toString() {
    // Appends the code in brackets, e.g. message "failed" with code 5 gives "failed [5]".
    return getMessage() + " [" + getCode() + "]";
  }

  /*
   * Data for the instance
   */
  private int mCode;

  static {
    // The Linux check runs before the native library loads, so throwInstance can only be bound on
    // Linux.
    PlatformUtil.assertLinux();
    NativeLoader.load();
  }

}
