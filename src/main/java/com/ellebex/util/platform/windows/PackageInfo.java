package com.ellebex.util.platform.windows;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.message.MessageManager;
import com.ellebex.util.platform.common.PlatformUtil;

/**
 * Holds this package's message keys and factories that build WindowsServicesException from them.
 * It cannot be instantiated.
 */
public final class PackageInfo {
    /**
     * The prefix for util messages.
     */
    public static final String MSG_PREFIX = "util.platform.windows";
    /**
     * Each key is MSG_PREFIX plus the constant's own name, e.g.
     * "util.platform.windows.EX_CANNOT_LOAD". MessageManager turns the key into text.
     */
    public static final String EX_CANNOT_INSTANTIATE=MSG_PREFIX+".EX_CANNOT_INSTANTIATE";
    public static final String EX_CANNOT_LOAD = MSG_PREFIX + ".EX_CANNOT_LOAD";
    public static final String EX_CANNOT_REGISTER = MSG_PREFIX
            + ".EX_CANNOT_REGISTER";
    public static final String EX_CANT_REGISTER_METHOD_NOTFOUND = MSG_PREFIX
            + ".EX_CANT_REGISTER_METHOD_NOTFOUND";
    public static final String EX_CANNOT_LOAD_JACOBIN = MSG_PREFIX
            + ".EX_CANNOT_LOAD_JACOBIN";
    public static final String EX_CANT_LOAD_METHOD_NOTFOUND = MSG_PREFIX
            + ".EX_CANT_LOAD_METHOD_NOTFOUND";

    private PackageInfo() {
        // private constructor to prevent instantiation.
    }

    /**
     * Used when the platform is not Win32, with the OS name as the only message argument. The
     * exception is logged at debug level and returned, not thrown, so the caller must throw it.
     */
    public static WindowsServicesException createCannotGetInstance()
    {
    	String message = MessageManager.messageAsString(EX_CANNOT_INSTANTIATE, new Object[]{PlatformUtil.OS_NAME});
        if (Logger.isDebugEnabled(PackageInfo.class)) {
            Logger.debug(message, PackageInfo.class);
        }
    	return new WindowsServicesException(message);
    }
    /**
     * Exception that wraps the exception raised when the windows service class is loaded
     * (thrown when the instances are created)
     * @param ex
     * @return
     */
    public static WindowsServicesException createCannotLoadClass(Exception ex) {
        // ex becomes the cause so its stack trace is kept. This message takes no arguments.
        String message = MessageManager.messageAsString(EX_CANNOT_LOAD);
        if (Logger.isDebugEnabled(PackageInfo.class)) {
            Logger.debug(message, ex, PackageInfo.class);
        }
        return new WindowsServicesException(message, ex);
    }

    /**
     * Exception that wraps the exception thrown during class registration
     * @param ex
     * @return
     */
    public static WindowsServicesException createCannotRegister(Exception ex) {
        String message = MessageManager.messageAsString(EX_CANNOT_REGISTER);
        if (Logger.isDebugEnabled(PackageInfo.class)) {
            Logger.debug(message, ex, PackageInfo.class);
        }
        return new WindowsServicesException(message, ex);
    }

    /**
     * Exception that creates an exception during class registration when there is no register method
     * @return
     */
    public static WindowsServicesException createCannotRegister() {
        // For a register method that exists but is not static void. There is no cause to wrap.
        String message = MessageManager.messageAsString(EX_CANT_REGISTER_METHOD_NOTFOUND);
        if (Logger.isDebugEnabled(PackageInfo.class)) {
            Logger.debug(message, PackageInfo.class);
        }
        return new WindowsServicesException(message);
    }

    /**
     * Exception that wraps the exception raised when the jacozoom library is
     * loaded (thrown when the instances are created)
     * 
     * @param ex
     * @return
     */
    public static WindowsServicesException createCannotLoadJacoBin(Exception ex) {
        String message = MessageManager.messageAsString(EX_CANNOT_LOAD_JACOBIN);
        if (Logger.isDebugEnabled(PackageInfo.class)) {
            Logger.debug(message, ex, PackageInfo.class);
        }
        return new WindowsServicesException(message, ex);
    }

    /**
     * Exception that creates an exception during jacozoom library loading when
     * there is no loadLibrary method
     * 
     * @return
     */
    public static WindowsServicesException createCannotLoadJacoBin() {
        // For a loadLibrary method that exists but is not static void. There is no cause to wrap.
        String message = MessageManager
                .messageAsString(EX_CANT_LOAD_METHOD_NOTFOUND);
        if (Logger.isDebugEnabled(PackageInfo.class)) {
            Logger.debug(message, PackageInfo.class);
        }
        return new WindowsServicesException(message);
    }

}
