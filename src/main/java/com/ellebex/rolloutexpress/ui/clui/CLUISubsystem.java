package com.ellebex.rolloutexpress.ui.clui;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.ui.CommandWrapper;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.converters.String2StringArray;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.file.XSLTUtil;
import com.ellebex.util.iowrappers.Closer;
import com.ellebex.util.iowrappers.InputStreamWrapper;
import com.ellebex.util.iowrappers.OutputStreamWrapper;
import com.ellebex.util.iowrappers.ReaderWrapper;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.xml.transform.stream.StreamSource;

/**
 * The UI subsystem for command-line use.
 */
public class CLUISubsystem extends Subsystem {

    /**
     * Options for listing commands (short and long forms).
     */
    private static final String ARG_LIST = "-l";
    private static final String ARG_LIST_FULL = "-lf";

    /**
     * Option producing an XML help listing of the matching
     * commands, optionally transformed by a stylesheet.
     */
    private static final String ARG_HELP_LIST = "-lh";

    /**
     * Option for the command help.
     */
    private static final String ARG_HELP = "-h";

    /**
     * Option selecting the output format.
     */
    private static final String ARG_OUTPUT_FORMAT = "-o";

    /**
     * Option for the output file.
     * Send the output to a file instead of the
     * console
     */
    private static final String ARG_OUTPUT_FILE = "-of";

    /**
     * Prefix for arguments expanded from a file, and for
     * inline serialized values.
     */
    private static final String EXPAND_ARG_PREFIX = "exp:";
    private static final String SERIAL_ARG_PREFIX = "ser:";

    /**
     * Prefix for arguments loaded from disk.
     */
    private static final String FILE_ARG_PREFIX = "file:";

    // Separator lines for multi-line arguments in argument files.

    private static final String START_LONG_ARG_LINE = ":START:";
    private static final String END_LONG_ARG_LINE = ":END:";

    /**
     * Prefix identifying long-form command names.
     */
    private static final String LONG_FORM_PREFIX = "com.";

    /**
     * The prefix for CLUI configuration properties.
     */
    private static final String CFG_PREFIX = "clui.";

    // Constants for error and help messages.

    /**
     * The messages for this class.
     */
    private static final String MSG_NO_MATCHES =
        "ui.clui.NO_MATCHES";

    private static final String MSG_LONG_HEADER =
        "ui.clui.LONG_HEADER";

    private static final String MSG_SHORT_HEADER =
        "ui.clui.SHORT_HEADER";

    private static final String MSG_COMMON_ARGS_HEADER =
        "ui.clui.COMMON_ARGS_HEADER";

    private static final String MSG_HELP_HELP =
        "ui.clui.HELP_HELP";

    private static final String MSG_OUTPUT_FORMAT_HELP =
        "ui.clui.OUTPUT_FORMAT_HELP";

    private static final String MSG_OUTPUT_FILE_HELP =
        "ui.clui.OUTPUT_FILE_HELP";


    /**
     * @see com.ellebex.rolloutexpress.Subsystem#Subsystem
     */
    public CLUISubsystem(CLUI uiSubsystem)
        throws ConfigurationException {
        super(uiSubsystem);
    }


    /**
     * Construct a pseudo-subsystem not based on any particular
     * environment.
     */
    public CLUISubsystem() {
    }


    /**
     * @see com.ellebex.rolloutexpress.Subsystem#getConfigurationPropertyPrefix
     */
    protected String getConfigurationPropertyPrefix() {
        return CFG_PREFIX;
    }


    /**
     * Expand a command-line argument, processing file expansions,
     * circular inclusions, and multi-line values, adding desired
     * elements to the provided vector.
     */
    private void expand(
        String           name,
        Set              expanded,
        Vector           result,
        File             path
    ) throws FileNotFoundException, IOException {
        // The expanded set holds only the chain of files currently open. A file may therefore be
        // included several times side by side, but never inside itself. Every plain line of a file
        // is expanded again, so a line may itself start with "exp:". Lines between :START: and
        // :END: are joined and expanded once as a single value.
        if (!name.startsWith(EXPAND_ARG_PREFIX)) {
            // Base case - no expansion happens.

            result.addElement(name);
        } else {
            // Otherwise, take off the prefix, concatenate with
            // current path, and proceed with expansion.

            name = name.substring(EXPAND_ARG_PREFIX.length());

            // "exp:-" reads expansion lines from standard input. The path is left unchanged, so
            // nested relative names keep the including file's directory.
            if (!"-".equals(name)) {
                // Relative names resolve against the directory of the including file. At top level
                // the path is null and the name resolves against the current directory. Example:
                // "exp:args/a.txt" containing the line "exp:b.txt" reads args/b.txt.
                File file = new File(path, name);
                // The canonical path makes different spellings of one file equal, which the
                // circular inclusion test relies on.
                name = file.getCanonicalPath();
                path = file.getParentFile();
            } else {
                // This throws when standard input has no bytes immediately available.
                if (System.in.available() == 0) {
                    PackageInfo.throwStdinOverused();
                }
            }

            // Circular inclusion test.

            if (expanded.contains(name)) {
                PackageInfo.throwCircularReference(name);
            }

            // Now open the target and process all of the input
            // lines.  To clean up, make sure to close the reader
            // wrapper.

            expanded.add(name);
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Expanding '" + name + "'", this);
            }

            ReaderWrapper wrapper = new ReaderWrapper(name);

            try {
                LineNumberReader expansion =
                    new LineNumberReader(wrapper.getReader());

                String           inProgress = null;

                while (true) {
                    // Read, possibly recurse, and flag any pending
                    // expansion.

                    String line = expansion.readLine();
                    if (line == null) {
                        break;
                    }

                    // Marker lines must match exactly, with no surrounding whitespace. Inside a
                    // block the first line replaces the empty start value, and later lines are
                    // joined with the platform line separator. Example: "a", "b" yields "a" +
                    // separator + "b".
                    if (line.equals(START_LONG_ARG_LINE)) {
                        // Start a multi-line expansion.

                        inProgress = "";
                    } else if (line.equals(END_LONG_ARG_LINE)) {
                        // End a multi-line expansion.

                        expand(inProgress, expanded, result, path);
                        inProgress = null;
                    } else if (inProgress == null) {
                        // Base case, no multi-line.

                        expand(line, expanded, result, path);
                    } else if (inProgress.equals("")) {
                        // Skip a newline on the first line.

                        inProgress = line;
                    } else {
                        // General continuation.

                        inProgress =
                            inProgress + StringUtil.LINE_SEPARATOR + line;
                    }
                }
            } finally {
                wrapper.close();
                // The name is removed on the way out, even on failure, so the set only ever holds
                // the current inclusion chain.
                expanded.remove(name);
            }
        }
    }


    /**
     * @see com.ellebex.rolloutexpress.ui.UISubsystem#execute
     */
    public void execute(String[] args)
        throws Exception {

        if (args == null) {
            PackageInfo.throwMissingCommandName();
            return;
        }

        // Expand any general substitutions in the command line.

        Vector newArgs = new Vector();
        // Each top-level argument gets a fresh set, so several arguments may expand the same file.
        for (int i = 0; i < args.length; i++) {
            expand(args[i], new HashSet(), newArgs, null);
        }
        args = (String[]) CollectionUtil.mapClass(newArgs, String[].class);

        // This variable keeps track of where we are in the
        // traversal.

        int nextArg = 0;

        // This is checked again after expansion, because expansion files may yield no arguments at
        // all.
        if (args.length == 0) {
            PackageInfo.throwMissingCommandName();
            return;
        }

        // If the first command line option says to
        // list them, then do it.  Note, the convention
        // here is that the possible options start with
        // a hyphen.  If none of the first possibilities
        // match, then assume we are trying to execute a
        // function.

        if (args[nextArg].equals(ARG_LIST) ||
            args[nextArg].equals(ARG_LIST_FULL)) {

            // "-l" lists the short names, those without the "com." prefix. "-lf" lists only names
            // with that prefix.
            boolean shortForms = args[nextArg].equals(ARG_LIST);

            nextArg++;

            String namePattern;
            // Only one pattern is read, defaulting to "*". Any further arguments are ignored.
            if (nextArg < args.length) {
                namePattern = args[nextArg];
            } else {
                namePattern = "*";
            }

            if (Logger.isDebugEnabled(this)) {
                Logger.debug(
                    "Retrieving list: '" +
                    namePattern + "'", this );
            }

            String[] names =
                Context.getUISubsystem().getWrapperNames(namePattern);

            if (names.length == 0) {
                System.out.println(Context.getMessageText(MSG_NO_MATCHES));
                return;
            }
            Arrays.sort(names);

            if (shortForms == false) {
                System.out.println(Context.getMessageText(MSG_LONG_HEADER));
                for (int i = 0; i < names.length; i++) {
                    if (names[i].startsWith(LONG_FORM_PREFIX)) {
                        System.out.print(" ");
                        System.out.println(names[i]);
                    }
                }
            } else {
                System.out.println(Context.getMessageText(MSG_SHORT_HEADER));
                for (int i = 0; i < names.length; i++) {
                    if (!names[i].startsWith(LONG_FORM_PREFIX)) {
                        System.out.print(" ");
                        System.out.println(names[i]);
                    }
                }
            }
        } else if (args[nextArg].equals(ARG_HELP_LIST)) {
            // We have been requested to generate a help list
            // from all of the possible commands.

            nextArg++;

            String namePattern;
            if (nextArg < args.length) {
                // The index advances past the pattern here so that an optional stylesheet can
                // follow, as in "-lh * style.xsl".
                namePattern = args[nextArg++];
            } else {
                namePattern = "*";
            }

            String outputFormat = null;
            if (nextArg < args.length) {
                // This value is used as the system ID of the stylesheet source.
                outputFormat = args[nextArg];
            }

            if (Logger.isDebugEnabled(this)) {
                Logger.debug(
                    "Retrieving help list: '" +
                    namePattern + "' onto '" + outputFormat, this );
            }

            // Unlike the listing branch, no matches gives an empty listing element rather than a
            // message.
            String[] names =
                Context.getUISubsystem().getWrapperNames(namePattern);

            Arrays.sort(names);

            StringBuffer buffer = new StringBuffer();

            buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\""+" ?>");
            buffer.append( StringUtil.LINE_SEPARATOR );
            buffer.append("<listing>");
            buffer.append( StringUtil.LINE_SEPARATOR );

            for (int i = 0; i < names.length; i++) {
                CommandWrapper cmd =
                    Context.getUISubsystem().getCommandWrapper(names[i]);

                buffer.append("<command>");
                buffer.append( StringUtil.LINE_SEPARATOR );
                buffer.append("<commonArgs>");
                buffer.append( StringUtil.LINE_SEPARATOR );

                buffer.append("<argument>");
                buffer.append( StringUtil.LINE_SEPARATOR );
                buffer.append("<tag need=\"optional\">");
                buffer.append(ARG_HELP);
                buffer.append("</tag>");
                buffer.append( StringUtil.LINE_SEPARATOR );
                buffer.append("<description>");
                buffer.append( StringUtil.LINE_SEPARATOR );
                buffer.append("Prints a help screen on the terminal");
                buffer.append( StringUtil.LINE_SEPARATOR );
                buffer.append("</description>");
                buffer.append( StringUtil.LINE_SEPARATOR );
                buffer.append("</argument>");
                buffer.append( StringUtil.LINE_SEPARATOR );

                buffer.append("<argument>");
                buffer.append( StringUtil.LINE_SEPARATOR );
                buffer.append("<tag need=\"optional\">");
                // The angle brackets are escaped because this text sits inside an XML element.
                buffer.append(ARG_OUTPUT_FORMAT + " &lt;formatter&gt;");
                buffer.append("</tag>");
                buffer.append( StringUtil.LINE_SEPARATOR );
                buffer.append("<description>");
                buffer.append( StringUtil.LINE_SEPARATOR );
                buffer.append("Selects a formatter");
                buffer.append( StringUtil.LINE_SEPARATOR );
                buffer.append("</description>");
                buffer.append( StringUtil.LINE_SEPARATOR );
                buffer.append("</argument>");
                buffer.append( StringUtil.LINE_SEPARATOR );

                buffer.append("<argument>");
                buffer.append( StringUtil.LINE_SEPARATOR );
                buffer.append("<tag need=\"optional\">");
                buffer.append(ARG_OUTPUT_FILE + " &lt;name&gt;");
                buffer.append("</tag>");
                buffer.append( StringUtil.LINE_SEPARATOR );
                buffer.append("<description>");
                buffer.append( StringUtil.LINE_SEPARATOR );
                buffer.append("Selects an output file");
                buffer.append( StringUtil.LINE_SEPARATOR );
                buffer.append("</description>");
                buffer.append( StringUtil.LINE_SEPARATOR );
                buffer.append("</argument>");
                buffer.append( StringUtil.LINE_SEPARATOR );

                buffer.append("</commonArgs>");
                buffer.append( StringUtil.LINE_SEPARATOR );
                // The command's own XML follows the fixed common arguments inside each command
                // element.
                buffer.append(cmd.toXML());
                buffer.append( StringUtil.LINE_SEPARATOR );
                buffer.append("</command>");
                buffer.append( StringUtil.LINE_SEPARATOR );
            }

            buffer.append("</listing>");
            buffer.append( StringUtil.LINE_SEPARATOR );

            // Without a stylesheet the raw XML is printed.

            if (outputFormat == null) {
                // print, not println, since the buffer already ends with a line separator.
                System.out.print(buffer.toString());
            } else {
                System.out.println(
                                   XSLTUtil.transform(XSLTUtil.getTransformer(new StreamSource(outputFormat)),
                                                      buffer.toString())
                                   );
            }
        } else {
            // If not, try to execute the thing as a command,
            // converting each of the parameter strings to objects
            // and throwing an exception if we run into a duplicate
            // option.

            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Executing '" + args[nextArg] + "'", this);
            }

            // The first argument names the command. After this, nextArg points at the first option
            // or command argument.
            CommandWrapper cmd =
                Context.getUISubsystem().getCommandWrapper(args[nextArg++]);

            String outputFormat = null;
            String outputName   = "-";

            checkDone: {
                // The options -h, -o and -of are recognised only before the first command
                // argument. The first other token ends this phase and is left at nextArg. When -o
                // or -of is repeated, the last value wins.
                for (; nextArg < args.length; nextArg++) {
                    // Check for help on the command onto System.out

                    if (args[nextArg].equals(ARG_HELP)) {
                        if (Logger.isDebugEnabled(this)) {
                            Logger.debug("Retrieving help", this);
                        }

                        // Help is printed as soon as -h is reached. Later arguments are not
                        // examined and the command is not run.
                        System.out.println(Context.getMessageText(MSG_COMMON_ARGS_HEADER));

                        System.out.println(" " + ARG_HELP +
                                           Context.getMessageText(MSG_HELP_HELP));

                        System.out.println(" " + ARG_OUTPUT_FORMAT +
                                           Context.getMessageText(MSG_OUTPUT_FORMAT_HELP));

                        System.out.println(" " + ARG_OUTPUT_FILE +
                                           Context.getMessageText(MSG_OUTPUT_FILE_HELP));

                        System.out.println(cmd.toString());
                        return;
                    } else if (args[nextArg].equals(ARG_OUTPUT_FORMAT)) {
                        // Set the output format for the result.

                        nextArg++;

                        // A trailing -o with no value throws.
                        if (nextArg == args.length) {
                            PackageInfo.throwMissingOutputFormat();
                        }

                        if (Logger.isDebugEnabled(this)) {
                            Logger.debug(
                                "Output format '" + args[nextArg] + "'", this);
                        }
                        outputFormat = args[nextArg];
                    } else if (args[nextArg].equals(ARG_OUTPUT_FILE)) {
                        // Set the output file for the result.

                        nextArg++;

                        if (nextArg == args.length) {
                            PackageInfo.throwMissingOutputFile();
                        }

                        if (Logger.isDebugEnabled(this)) {
                            Logger.debug(
                                "Output file name '" + args[nextArg] + "'", this);
                        }
                        outputName = args[nextArg];
                    } else {
                        // Do nothing, we are ready to collect arguments...

                        break checkDone;
                    }
                }
            }

            Hashtable arguments = new Hashtable();
            Closer    closer    = new Closer();

            OutputStreamWrapper outputWrapper =
                new OutputStreamWrapper(outputName);
            // The output is registered first so that closeAll closes it together with any input
            // streams.
            closer.register(outputWrapper);

            try {
                scan: {
                    // The remaining arguments are taken in tag and value pairs. Example: "-host
                    // web1" stores "web1" under the tag "host".
                    while (nextArg < args.length) {
                        if (Logger.isDebugEnabled(this)) {
                            Logger.debug(
                                "Raw tag '" + args[nextArg] + "'", this );
                        }
                        String arg = args[nextArg++];

                        // Check for the missing tag...

                        if (arg.length() < 2) {
                            PackageInfo.throwMissingArgumentTag(arg);
                        }

                        // The first character is dropped whatever it is; it need not be a hyphen.
                        String tag = arg.substring(1);
                        if (nextArg == args.length) {
                            PackageInfo.throwMissingArgumentValue(tag);
                        }

                        // Check for repeated arguments.

                        if (arguments.get(tag) != null) {
                            // Stored values are never null, so a non-null lookup means the tag was
                            // already given.
                            PackageInfo.throwRepeatedArgument(tag);
                        }

                        Object actualValue;
                        if (Logger.isDebugEnabled(this)) {
                            Logger.debug(
                                "Value '" + args[nextArg] + "'", this );
                        }
                        String strValue = args[nextArg++];

                        // Prefixes are checked on values only, never on tags. The "ser:" bytes use
                        // the platform default charset of getBytes().
                        if (strValue.startsWith(SERIAL_ARG_PREFIX)) {
                            // Inline objects are encoded here.

                            actualValue =
                                new ByteArrayInputStream(
                                    strValue.substring
                                    (SERIAL_ARG_PREFIX.length()).getBytes());
                        } else if (strValue.startsWith(FILE_ARG_PREFIX)) {
                            // Inline or on-disk input streams get
                            // converted here.

                            String name =
                                strValue.substring(FILE_ARG_PREFIX.length());

                            InputStreamWrapper wrapper =
                                new InputStreamWrapper(name);

                            // The wrapper is registered before the stdin check, so it is closed
                            // even if that check throws.
                            closer.register(wrapper);

                            // "file:-" reads from standard input. It throws when no bytes are
                            // immediately available.
                            if ("-".equals(name)) {
                                if (System.in.available() == 0) {
                                    PackageInfo.throwStdinOverused();
                                }
                            }

                            actualValue = wrapper.getStream();
                        } else {
                            // Anything else stays the same.

                            actualValue = strValue;
                        }

                        // Put the object into the table.

                        arguments.put
                            (tag, actualValue);
                    }
                }

                // Now call the function through the context object.

                Context.getUISubsystem().execute
                    (cmd, arguments, outputFormat, outputWrapper.getStream());
            } finally {
                // This closes the output and every file stream, whether execute returned or threw.
                closer.closeAll();
            }

            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Execution complete", this);
            }
        }
    }


    /**
     * Perform command execution after conversion of the string to
     * a vector of words.
     */
    public void execute(String cmdLine)
        throws Exception {

        // Splits on spaces only; tabs and other whitespace are not delimiters.
        String2StringArray c = new String2StringArray();
        c.setDelimiters(" ");
        execute(c.convert(cmdLine));
    }


};
