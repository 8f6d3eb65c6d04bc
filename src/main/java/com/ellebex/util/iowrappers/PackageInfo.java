/*
 * Holds this package's message keys and builds localized messages and exceptions from them through
 * MessageManager. File paths or names are passed as the message arguments. All members are static
 * and the private constructor prevents instances.
 */
package com.ellebex.util.iowrappers;

import com.ellebex.util.message.MessageManager;

import java.io.File;
import java.io.FileNotFoundException;

public final class PackageInfo
{
    /**
     * Evaluates to this package's name.
     */
    public static final String NAME = PackageInfo.class.getPackage().getName(); //$NON-NLS-1$
    /**
     * Prefix shared by every message key below.
     */
    public static final String MSG_PREFIX = "util.iowrappers"; //$NON-NLS-1$

    public static final String WARN_NO_DELETE = MSG_PREFIX + ".WARN_NO_DELETE"; //$NON-NLS-1$
    public static final String ERROR_NO_CLOSE = MSG_PREFIX + ".ERROR_NO_CLOSE"; //$NON-NLS-1$
    public static final String ERROR_ON_OVERWRITE = MSG_PREFIX +
        ".ERROR_ON_OVERWRITE"; //$NON-NLS-1$
    public static final String EX_NOT_FOUND = MSG_PREFIX + ".EX_NOT_FOUND"; //$NON-NLS-1$

    private
    PackageInfo()
    {
    }

    public static
    String
    createNoDelete(File file)
    {
        // Formats WARN_NO_DELETE with the file's absolute path as its single argument.
        return(MessageManager.messageAsString(WARN_NO_DELETE,
                                              new Object[] {file.getAbsolutePath()}));
    }
        
    public static
    String
    createNoClose()
    {
        return(MessageManager.messageAsString(ERROR_NO_CLOSE));
    }

    public static
    FileNotFoundException
    createNotFound(String name)
    {
        // Returned rather than thrown, so callers write throw(createNotFound(name)) with the name
        // they could not resolve.
        return(new FileNotFoundException(MessageManager.messageAsString(EX_NOT_FOUND,
                                                                        new Object[] {name})));
    }

    public static
    String
    errorInOverwrite(String destFileName, String tmpFileName)
    {
        // Arguments are ordered destination path first, temporary file path second.
        return(MessageManager.messageAsString(ERROR_ON_OVERWRITE,
                                              new Object[] { destFileName,
                                                              tmpFileName }));
    }
    
}
