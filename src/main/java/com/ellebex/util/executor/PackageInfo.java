package com.ellebex.util.executor;

import com.ellebex.util.message.MessageManager;

/**
 * Package information for the com.ellebex.util.executor package.
 */
public final class PackageInfo {

    /**
     * name of this package
     */
    public static final String NAME = PackageInfo.class.getPackage().getName();

     // message keys

    public static final String MSG_PREFIX = "util.executor";
    /**
     * Message key under MSG_PREFIX; the text itself comes from MessageManager.
     */
    public static final String ERROR_EXEC_FAILED =
         MSG_PREFIX + ".ERROR_EXEC_FAILED";

    /**
     * Create an exec failed message
     *
     * @param command the command's original input string
     * @param code the exit code of the execution
     * @param stdout the standard out data from the command
     * @param stderr the standard error data from the command
     * @return the message
     */
    public static String createExecFailed(String command, int code, byte[] stdout, byte[] stderr) {
        // Arguments are passed in the order command, code, stdout, stderr. new String(byte[])
        // decodes with the platform default charset, and a null array would throw
        // NullPointerException.
        return MessageManager.messageAsString(ERROR_EXEC_FAILED, 
                                              new Object[] {command, new Integer(code), 
            new String(stdout), new String(stderr)});
    }


    // do not create instances of this class
    private PackageInfo() {}
}
