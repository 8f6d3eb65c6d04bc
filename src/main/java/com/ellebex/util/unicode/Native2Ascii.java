package com.ellebex.util.unicode;

import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.message.MessageManager;
import com.ellebex.util.string.UnicodeEscape;

import java.io.IOException;

/**
 * Converts a file from a native character encoding into pure ASCII.
 * All Unicode values which don't fit into the ASCII range are escaped
 * using the standard unicode format.  The file is treated like a text file.
 */
public class Native2Ascii {
    
    ////
    // Constants
    //

    /** non-NLS-X */
    private static String MSG_GENERAL_ERROR = // non-NLS
        "util.unicode.NATIVE2ASCII_ERROR_GENERAL";

    /**
     * Output is written as ISO-8859-1; the escaper turns characters outside ASCII into escapes so
     * every written character fits.
     */
    public static final String OUT_FILE_ENCODING = "ISO-8859-1"; // non-NLS

    ////
    // Constructors
    //

    /**
     * Cannot be instantiated.
     */
    private Native2Ascii() {
    }

    ////
    // Main
    //
    
    public static void main(String[] args) {
        Logger.initializeLoggingSystem();
        try {
            // Any failure, including missing arguments, is logged and ends with exit status 1.
            run(args);
        } catch (Throwable t) {
            if (Logger.isErrorEnabled(Native2Ascii.class)) {
                Logger.error(MessageManager.messageAsString(MSG_GENERAL_ERROR),
                             t, Native2Ascii.class);
            }
            System.exit(1);
        }
    }

    private static void run(String[] args)
        throws Exception
    {
        // First argument is the input file, second the output; further arguments are ignored.
        String inFile  = args[0];
        String outFile = args[1];

        convert(inFile, outFile);
    }

    ////
    // Implementation
    //

    public static void convert(String inFile, String outFile)
        throws IOException
    {
        String fileContents = "";
        // No encoding is named, so UnicodeInputStreamReader decides how to read the input.
        UnicodeFileReader ufr = new UnicodeFileReader(inFile);

        // The whole input is read and the reader closed before the output is opened.
        try {
            fileContents = new String(CopyUtil.readText(ufr));
        } finally {
            ufr.close();
        }

        UnicodeFileWriter ufw =
            new UnicodeFileWriter(outFile, OUT_FILE_ENCODING);
        try {
            UnicodeEscape escaper = UnicodeEscape.getGlobalInstance();
            String encoded= escaper.escape(fileContents);
            ufw.write(encoded);
        } finally {
            ufw.close();
        }
    }
}
