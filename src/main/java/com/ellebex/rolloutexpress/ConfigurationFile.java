/*
 * Loads a Java properties source into a table whose keys are all lower-cased, so later lookups
 * ignore case. Both constructors funnel into initFromStream, which fills mVariables. get
 * lower-cases the requested name, and getPlatformConfig builds an operating-system prefixed name
 * and falls back to the plain one, both through get. A failed load is reported as
 * ConfigurationException.
 */
package com.ellebex.rolloutexpress;

import com.ellebex.util.platform.common.PlatformUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class ConfigurationFile {

    /**
     * Set only by initFromStream and holds only lower-cased keys, so it has to be read with
     * lower-cased names, as get does.
     */
    protected Properties mVariables;

    /**
     * Create a new configuration with the given file on the local file system.
     */
    public ConfigurationFile(String inFilename)
        throws ConfigurationException
    {
        try {
            InputStream theStream = new FileInputStream(inFilename);
            try {
                initFromStream(theStream);
            } finally {
                try {
                    theStream.close();
                } catch (IOException ioex) {
                    // the configuration is already loaded or has failed; a close error is ignored
                }
            }
        } catch (FileNotFoundException e) {
            // FileInputStream also raises FileNotFoundException for a path that exists but cannot
            // be opened, so this message covers that case too.
            throw new ConfigurationException(
                "Configuration file " + inFilename + " not found."
            );
        }
    }

    /**
     * Create a new configuration with the given InputStream.
     */
    public ConfigurationFile(InputStream configStream)
        throws ConfigurationException
    {
        // The stream is read but not closed here, so the caller keeps ownership of it and must
        // close it.
        initFromStream(configStream);
    }

    private void initFromStream(InputStream configStream)
        throws ConfigurationException
    {

        Properties tempProps = new Properties();
        try {
            tempProps.load(configStream);
            // Only a fully loaded table is assigned, so a failed load never leaves a half-read set
            // of variables in mVariables.
            mVariables = makeAllKeysLowerCase(tempProps);
        } catch (IOException ioex) {
            throw new ConfigurationException(
                "Error while loading configuration: " + ioex.toString()
            );
        }
    }


    /**
     * Read a configuration variable, preferring the platform-prefixed key
     * and falling back to the plain key.
     */
    public String getPlatformConfig(String inKey) {

        String thePlatformKey = null;

        // The first matching check wins. For key Port on Linux the lookup is linux.Port, which get
        // lower-cases, so a file entry LINUX.PORT=8080 is found; if that is absent, plain port is
        // tried.
        if ( PlatformUtil.isAix() ) {
            thePlatformKey = "aix.";
        } else if ( PlatformUtil.isHpux() ) {
            thePlatformKey = "hpux.";
        } else if ( PlatformUtil.isSolaris() ) {
            thePlatformKey = "solaris.";
        } else if ( PlatformUtil.isLinux() ) {
            thePlatformKey = "linux.";
        } else if ( PlatformUtil.isCygwin() ) {
            thePlatformKey = "cygwin.";
        } else if ( PlatformUtil.isWin32() ) {
            thePlatformKey = "win.";
        }

        thePlatformKey += inKey;

        String outValue = get(thePlatformKey);

        if ( outValue == null ) {
            outValue = get(inKey);
        }

        return outValue;
    }


    /**
     * Read a configuration variable.
     */
    public String get(String inVariableTag) {
        // Matches the keys stored by makeAllKeysLowerCase, and returns null when the lower-cased
        // name is absent.
        return mVariables.getProperty(inVariableTag.toLowerCase());
    }

    protected Properties makeAllKeysLowerCase(Properties inSourceProperties) {
        Enumeration enumeration = inSourceProperties.propertyNames();
        Properties returnProps = new Properties();

        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            // Keys that differ only in case, such as Host and HOST, both become host and one value
            // overwrites the other; values keep their original case.
            returnProps.put(key.toLowerCase(), inSourceProperties.getProperty(key));
        }
        return returnProps;
    }

    /**
     * Return the Values.
     */
    public String toString() {
        return mVariables.toString();
    }

}  // End of ConfigurationFile
