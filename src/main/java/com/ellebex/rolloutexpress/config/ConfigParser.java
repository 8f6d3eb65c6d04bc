package com.ellebex.rolloutexpress.config;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Factory class to create <code>ConfigTemplate</code> instances from source text.
 */
public class ConfigParser {
    /**
     * Create a template from the given source text.
     *
     * @return the template, or null if the source is null.
     */
    public ConfigTemplate createTemplate(String inSource) throws ConfigGenException {
        // A null source gives a null reader, and so a null template.
        return createTemplate(toReader(inSource));
    }
    
    public ConfigTemplate createTemplate(Reader inSource) throws ConfigGenException {
        try {
            if (inSource == null)
                return null;
            return new ConfigTemplate(inSource);
        } catch (IOException ioe) {
            // Read failures while building the template come back as ConfigGenException.ioError.
            throw ConfigGenException.ioError(ioe);
        }
    }
    
    /**
     * Create a nested template from the given source text.
     *
     * @return the nested template, or null if the source is null.
     */
    public ConfigTemplate createNestedTemplate(String inSource) throws ConfigGenException {
        try {
            if (inSource == null)
                return null;
            // Same null and error handling as createTemplate, but the text is built as a nested
            // template.
            return new NestedConfigTemplate(toReader(inSource));
        } catch (IOException ioe) {
            throw ConfigGenException.ioError(ioe);
        }
    }

    private Reader toReader(String source) {
        if (source == null)
            return null;
        return new StringReader(source);
    }

    /**
     * Shared instance for static validation, where no generator context is available.
     */
    static final ConfigParser VALIDATION_PARSER = new ConfigParser();
}
