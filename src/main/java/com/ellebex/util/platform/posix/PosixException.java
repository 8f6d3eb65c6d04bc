/*
 * Checked exception that carries a POSIX error code next to its message; toString renders it as
 * the message, a space and the code in brackets.
 */
package com.ellebex.util.platform.posix;

import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

public class PosixException extends Exception
{
  static {
    PlatformUtil.assertPOSIX();
    NativeLoader.load();
  }

  public static native void throwInstance()
      throws PosixException;

  public PosixException(int pCode, String pMessage)
  {
    super(pMessage);
    mCode = pCode;
  }

  public int getCode()
  {
    return mCode;
  }

  public String toString()
  {
    // A message "x" with code 5 gives "x [5]".
    return getMessage() + " [" + getCode() + "]";
  }

  private int mCode;
}
