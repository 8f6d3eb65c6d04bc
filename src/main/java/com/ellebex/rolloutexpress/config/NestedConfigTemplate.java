/*
 * Extends the ConfigTemplate variable parser with nested reference forms: target host variables
 * with an optional "(...)" host redirect, session variables, chains of installed-component tokens
 * joined by ':', ':' and '/' separator variables, "@{...}" install paths, and system names with a
 * "#" version. Parsing reads one character at a time from a Reader and uses mark(1) and reset for
 * one character of lookahead, so the Reader must support mark. Syntax errors raise
 * ConfigGenException, mostly invalidVarRef. Forms not recognised here fall back to the superclass
 * readVar and getVarToken.
 */
package com.ellebex.rolloutexpress.config;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * A nested implementation of ConfigTemplate.
 *
 */

class NestedConfigTemplate extends ConfigTemplate {
    //////////////////////////////
    // Constants
    //////////////////////////////

    /** The special tag which refers to a target host variable. */
    static final String HOST_TAG = "target";

    /** The special tag which refers to session variable. */
    static final String SESSION_TAG = "session";

    /** The character which separates nested names within a path. */
    static final char PATH_SEPARATOR_TAG = ':';

    /** The character which separates file path elements. */
    static final char FILE_SEPARATOR_TAG = '/';

    /** The character which separates a name from its version. */
    static final char PLUGIN_SEPARATOR_TAG = '#';

    //////////////////////////////
    // Constants
    //////////////////////////////

    /** Extra characters allowed for a host name. */
    private static final String HOST_NAME_EXTRA = "-. ";

    /** Extra characters allowed for a entity name. */
    private static final String ENTITY_NAME_EXTRA = "-. ";

    /** Extra characters allowed for a system name. */
    private static final String SYSTEM_NAME_EXTRA = "-. +";

    /** Extra characters allowed for a session variable name. */
    private static final String SESSION_NAME_EXTRA = "-.";

    //////////////////////////////
    // Constructors
    //////////////////////////////

    /**
     * Constructs a new nested config template which will read its input
     * from the given Java stream.  The stream will be read immediately.
     */
    NestedConfigTemplate(Reader source)
            throws ConfigGenException, IOException {
        super(source);
    }

    //////////////////////////////
    // ConfigTemplate Overrides
    //////////////////////////////

    Token getVarToken(String name, Reader input)
            throws IOException, ConfigGenException {
        // The nested forms apply only when something other than ']' follows the name, so a bare
        // "[target]" or "[session]" goes to the superclass handling.
        if (peek(input) != ']') {
            if (HOST_TAG.equals(name)) {
                return readHostVar(input);
            } else if (SESSION_TAG.equals(name)) {
                return readSessionVar(input);
            } else {
                // A null result means readPrimary did not recognise the name, so parsing falls
                // through to the superclass.
                Token result = readInstalledComponentVar(name, input);
                if (result != null) return result;
            }
        }

        return super.getVarToken(name, input);
    }

    //////////////////////////////
    // NestedTemplate Overrides
    //////////////////////////////

    Token readVar(Reader input)
            throws IOException, ConfigGenException {
        // Marking before the single read lets a non-separator character be pushed back, so
        // super.readVar sees the whole input; for ":]" the result is a separator HostVarToken for
        // ':' with the ']' consumed here.
        input.mark(1);
        int ch = input.read();
        if (isPathOrFileSeparator(ch)) {
            Token result = readPathOrFileSeparatorVar((char) ch, input);
            readChar(']', input);
            return result;
        } else {
            input.reset();
            return super.readVar(input);
        }
    }

    /**
     * Takes an int so the -1 that read returns at end of stream simply compares false.
     */
    boolean isPathOrFileSeparator(int ch) {
        return (ch == PATH_SEPARATOR_TAG || ch == FILE_SEPARATOR_TAG);
    }

    /**
     * Expects an optional "(...)" redirect, then ':', then the variable name; for example
     * "(web1):port" gives host "web1" and variable "port".
     */
    HostVarToken readHostVar(Reader input)
            throws IOException, ConfigGenException {
        HostRedirectData targetRedirect = readTargetRedirect(input);

        readColon(input);

        String varName = readIdentifier(input, false);

        return new HostVarToken(varName, targetRedirect);
    }

    /**
     * Returns null and consumes nothing when the next character is not '('.
     */
    HostRedirectData readTargetRedirect(Reader input)
            throws IOException, ConfigGenException {
        // Check for the target syntax (which might not be there).
        input.mark(1);
        int ch = input.read();

        switch (ch) {
            case '(': {
                HostRedirectData result;

                // A second lookahead chooses the form: '.' or '/' starts a redirect with no host,
                // as in "(/)" or "(../..)"; anything else is a host name or variable, optionally
                // followed by '/' and a parent redirect, as in "(h1/..)".
                input.mark(1);
                ch = input.read();
                switch (ch) {
                    case '.':
                    case '/':
                        // Reset so readParentRedirect reads the '.' or '/' again itself.
                        input.reset();
                        result = new HostRedirectData(null);
                        readParentRedirect(input, result);
                        break;
                    default:
                        input.reset();
                        result = new HostRedirectData(readHostNameOrVar(input));

                        input.mark(1);
                        if (input.read() == '/') {
                            readParentRedirect(input, result);
                        } else {
                            input.reset();
                        }
                        break;
                }

                readChar(')', input);

                return result;
            }
            default:
                input.reset();
                return null;
        }
    }

    /**
     * A ':' must be followed by '[' and makes the host come from a nested variable read by
     * readVar; any other character starts a literal host name.
     */
    Token readHostNameOrVar(Reader input)
            throws IOException, ConfigGenException {
        input.mark(1);
        int ch = input.read();

        switch (ch) {
            case PATH_SEPARATOR_TAG:
                readChar('[', input);
                return readVar(input);
            default:
                input.reset();
                return new TextToken(readHostName(input));
        }
    }

    /**
     * "/" sets a root redirect, and each ".." adds one parent level, with further levels separated
     * by '/'; any other character, end of stream included, throws invalidVarRef. Tracing "../..":
     * the first ".." adds level 1, the '/' is consumed, readChar takes the next '.', the loop
     * takes the second '.' and adds level 2, then the unmatched ')' is pushed back and the loop
     * ends.
     */
    private void readParentRedirect(Reader input, HostRedirectData redirect)
            throws IOException, ConfigGenException {
        int ch = input.read();

        switch (ch) {
            case '/':
                redirect.setRootRedirect(true);
                break;

            case '.':
                do {
                    readChar('.', input);
                    redirect.addParentRedirect();

                    input.mark(1);
                    if (input.read() != '/') {
                        input.reset();
                        // This break leaves the do-while loop, not the switch.
                        break;
                    }
                    readChar('.', input);
                } while (true);

                break;

            default:
                throw ConfigGenException.invalidVarRef();
        }
    }

    /**
     * Reads a primary token and then, after each ':', an identifier; if ']' follows that
     * identifier it becomes the variable name, otherwise it names a secondary token. The loop also
     * stops when readSecondary returns null, and then the last identifier is used as the variable
     * name. The result holds every token read, in input order.
     */
    InstalledComponentVarToken readInstalledComponentVar(String name,
                                                         Reader input)
            throws IOException, ConfigGenException {
        InstalledComponentToken ict = InstalledComponentToken.readPrimary(name, this, input);
        if (ict == null) return null;

        ArrayList instCompTokens = new ArrayList();

        do {
            instCompTokens.add(ict);

            readColon(input);

            name = readIdentifier(input, true);

            if (peek(input) == ']') {
                ict = null;
            } else {
                ict = InstalledComponentToken.readSecondary(name, this, input);
            }
        } while (ict != null);

        return new InstalledComponentVarToken(instCompTokens, name);
    }

    /**
     * After "session" a ':' and the session variable name are required.
     */
    SessionVarToken readSessionVar(Reader input)
            throws IOException, ConfigGenException {
        readColon(input);
        return new SessionVarToken(readSessionVarName(input));
    }

    /**
     * Consumes nothing; readVar reads the closing ']' after this returns.
     */
    HostVarToken readPathOrFileSeparatorVar(char c, Reader input) {
        return new HostVarToken(c);
    }

    /**
     * Returns null and consumes nothing unless the input starts with '@'. After "@{" comes either
     * ":[" with a nested variable and a closing '}', or a literal; for example "@{/opt/app}" gives
     * the TextToken "/opt/app".
     */
    Token readInstallPath(Reader input)
            throws IOException, ConfigGenException {
        Token path = null;

        input.mark(1);
        if (input.read() == '@') {
            readChar('{', input);

            input.mark(1);
            int ch = input.read();
            switch (ch) {
                case PATH_SEPARATOR_TAG:
                    readChar('[', input);
                    path = readVar(input);
                    readChar('}', input);
                    break;

                default:
                    input.reset();
                    path = new TextToken(readInstallPathLiteral(input));
                    break;

            }
        } else {
            input.reset();
        }

        return path;
    }

    /**
     * A doubled "}}" adds one '}' and a single '}' ends the literal; for example "a}}b}" yields
     * "a}b". End of stream or an empty literal such as "@{}" throws invalidVarRef.
     */
    private String readInstallPathLiteral(Reader input)
            throws IOException, ConfigGenException {
        StringBuffer path = new StringBuffer();
        boolean done = false;

        while (!done) {
            int ch = input.read();

            switch (ch) {
                case -1:
                    throw ConfigGenException.invalidVarRef();

                case '}':
                    // A doubled '}' stands for a literal '}'.
                    input.mark(1);
                    ch = input.read();
                    if (ch != '}') {
                        // The character after the closing '}' is pushed back, and continue with
                        // done set leaves the loop without adding the '}'.
                        input.reset();
                        done = true;
                        continue;
                    }
                    break;
            }

            // Add the character to the path.
            path.append((char) ch);
        }

        if (path.length() == 0) throw ConfigGenException.invalidVarRef();

        return path.toString();
    }

    /**
     * Appends an optional leading '/' and then '/'-separated entity names, and returns the offset
     * in result where the last name starts. For an empty buffer and "/usr/lib" it builds
     * "/usr/lib" and returns 5. Only the last name is refused when it is "." or ".."; a trailing
     * '/' not followed by a name character throws inside readEntityName.
     */
    int readFullName(Reader input, StringBuffer result)
            throws IOException, ConfigGenException {
        // Read the optional leading slash.
        int ch = peek(input);
        if (ch == FILE_SEPARATOR_TAG) {
            input.read();
            result.append((char) ch);
        }

        int nameStart;
        do {
            // Read the entity name.
            nameStart = result.length();
            // Entity names may contain '-', '.' and spaces besides identifier characters.
            readEntityName(input, result);

            if (peek(input) != FILE_SEPARATOR_TAG) {
                String namePart = result.substring(nameStart);
                if (".".equals(namePart) || "..".equals(namePart)) throw ConfigGenException.invalidVarRef();
                break;
            }

            // Read the seperator slash.
            readChar(FILE_SEPARATOR_TAG, input);
            result.append(FILE_SEPARATOR_TAG);
        } while (true);

        return nameStart;
    }

    String readHostName(Reader input)
            throws IOException, ConfigGenException {
        StringBuffer result = new StringBuffer();

        readIdentifier(input, HOST_NAME_EXTRA, result);

        return result.toString();
    }

    private void readEntityName(Reader input, StringBuffer result)
            throws IOException, ConfigGenException {
        // At least one name character is required.
        int ch = input.read();
        if (!isEntityNameChar(ch)) throw ConfigGenException.invalidVarRef();

        result.append((char) ch);
        while (true) {
            input.mark(1);
            ch = input.read();
            if (!isEntityNameChar(ch)) break;
            result.append((char) ch);
        }

        // Marking before each read lets this reset push back the first non-name character, or end
        // of stream.
        input.reset();
    }

    private boolean isEntityNameChar(int ch) {
        return isIdentifierChar(ch)
                || (ENTITY_NAME_EXTRA.indexOf(ch) != -1);
    }

    /**
     * System names may contain '-', '.', ' ' and '+', but not when a '#' version follows; for
     * example "db-server" is accepted alone but "db-server#2" throws invalidVarRef.
     */
    String readSystemName(Reader input)
            throws IOException, ConfigGenException {
        StringBuffer result = new StringBuffer();

        readIdentifier(input, SYSTEM_NAME_EXTRA, result);

        if (peek(input) == PLUGIN_SEPARATOR_TAG) {
            // A name followed by a version must not contain '-', ' ', '+'
            // or "..", and must not end with '.'.
            String name = result.toString();
            String lastChar = name.substring(name.length() - 1);
            if ((name.indexOf('-') != -1)
                    || (name.indexOf(' ') != -1)
                    || (name.indexOf('+') != -1)
                    || (name.indexOf("..") != -1)
                    || (lastChar.equals("."))) throw ConfigGenException.invalidVarRef();
            // Appends the '#' itself, so the returned string keeps it, followed by the version
            // read with the same extra characters.
            result.append((char) input.read());

            // Read version number
            readIdentifier(input, SYSTEM_NAME_EXTRA, result);
        }

        return result.toString();
    }

    /**
     * Only "sys" followed by ':' is treated as a predefined name: the second part is read, and the
     * whole name, such as "sys:x", must pass SessionConfigGenerator.isPredefName or
     * invalidPredefSessionVar is thrown. Any other name, including a "sys" with no ':', is
     * returned as read.
     */
    String readSessionVarName(Reader input)
            throws IOException, ConfigGenException {
        StringBuffer result = new StringBuffer();

        // Read session name.
        readIdentifier(input, SESSION_NAME_EXTRA, result);

        // Check to see if predefined name.
        if (result.toString().equals("sys")) {
            if (peek(input) == PATH_SEPARATOR_TAG) {
                // yes it is.
                result.append((char) input.read()); // read the ':'
                readIdentifier(input, SESSION_NAME_EXTRA, result);

                String predef = result.toString();
                if (!SessionConfigGenerator.isPredefName(predef)) throw ConfigGenException.invalidPredefSessionVar(predef);
            }
        }

        return result.toString();
    }

    /**
     * Returns null and consumes nothing without a leading '#'. Otherwise it needs a revision of
     * digits not starting with '0', a '.', and a dash number of at least one digit, and returns
     * them without the '#'. "#12.3x" returns "12.3" and leaves 'x'; "#0.1" throws, while "#10.0"
     * is accepted.
     */
    String readVersion(Reader input)
            throws IOException, ConfigGenException {
        input.mark(1);
        if (input.read() == PLUGIN_SEPARATOR_TAG) {
            StringBuffer version = new StringBuffer();

            // Read revision number
            int ch = input.read();
            if (!isAsciiDigitChar(ch) || (ch == '0'))
                throw ConfigGenException.invalidVarRef();
            version.append((char) ch);
            do {
                // End of stream before the '.' reads as -1, which is not a digit, so it throws.
                if ((ch = input.read()) == '.') break;
                if (!isAsciiDigitChar(ch))
                    throw ConfigGenException.invalidVarRef();
                version.append((char) ch);
            } while (true);
            version.append('.');

            // Read dash number
            ch = input.read();
            if (!isAsciiDigitChar(ch)) throw ConfigGenException.invalidVarRef();
            version.append((char) ch);
            while (true) {
                input.mark(1);
                ch = input.read();
                if (!isAsciiDigitChar(ch)) break;
                version.append((char) ch);
            }
            // Pushes back the first character after the dash number.
            input.reset();

            return version.toString();
        } else {
            input.reset();
            return null;
        }
    }

    /**
     * Reads a colon (':').  If a colon cannot be read then an
     * ConfigGenException will be thrown.
     */
    void readColon(Reader input)
            throws IOException, ConfigGenException {
        // Token classes such as NestedRefComponentToken also call this on the template to read the
        // ':' before their own part.
        readChar(PATH_SEPARATOR_TAG, input);
    }
}
