/*
 * Checked exception pairing a numeric error code with a message naming the failing call; loading
 * the class asserts Solaris and loads the native library behind throwInstance.
 */
package com.ellebex.util.platform.solaris;

import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

public class SolarisException
    extends Exception
{
    private int mCode;

    static
    {
        PlatformUtil.assertSolaris();
        NativeLoader.load();
    }

    public static native void throwInstance()
        throws SolarisException;

    public SolarisException(int code, String who)
    {
        super(who);
        mCode = code;
    }

    public int getCode()
    {
        return mCode;
    }

    /**
     * For example, message "statvfs" with code 2 gives "statvfs [2]".
     */
    public String toString()
    {
        return getMessage() + " [" + getCode() + "]";
    }
}
