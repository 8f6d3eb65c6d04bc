/*
 * Parses template text into an ordered list of tokens, where plain text alternates with variable
 * references written as ":[name]" and ":[[" stands for a literal ":[". The constructor tokenizes
 * once. After that, validate checks the tokens, generate writes each token's rendering to a
 * Writer, and toString rebuilds the template text. Visitors and transformers walk the same list
 * through accept, and both validate first when they report errors. A transformer gets a shallow
 * clone that carries a freshly built token list. Static helpers parse one string with the shared
 * validation parser and map names in it.
 */
package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.util.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

public class ConfigTemplate implements Cloneable {
    /**
     * Tokens in source order: TextToken for literal runs and whatever getVarToken builds for each
     * reference. Object.clone copies this field shallowly, so clones share the Vector until
     * accept(TokenTransformer) assigns a new one.
     */
    private Vector mTokens;
    static final String SYS_TAG = "sys";
    static final char PERIOD_TAG = '.';

    ConfigTemplate(Reader inputSource) throws ConfigGenException,
            IOException {
        // Wrapping in a BufferedReader provides the mark/reset support that tokenize,
        // readIdentifier and peek need for one-character look-ahead.
        mTokens = tokenize(new BufferedReader(inputSource));
    }

    Token getFirstToken() {
        // Returns null for an empty template, such as one built from empty input.
        return (mTokens.size() > 0) ? (Token) mTokens.get(0) : null;
    }

    void validate(VariableSettingsSource vars,
                         ValidationContext ctx,
                         Caller container)
            throws ConfigGenException {
        // Stops at the first token whose validate throws, so later tokens are not checked.
        Iterator tokens = mTokens.iterator();
        while (tokens.hasNext()) {
            Token t = (Token) tokens.next();
            t.validate(vars, ctx, container);
        }
    }

    // ":[" starts a variable reference; ":[[" is an escaped literal ":["
    private Vector tokenize(Reader input)
            throws ConfigGenException, IOException {

        // Text is collected in buf and flushed as one TextToken just before each reference and at
        // end of input, so two text tokens never sit side by side. For example, "x:[foo]y" yields
        // text "x", a reference to foo and text "y", while "a:[[b" yields the single text "a:[b".
        Vector tokens = new Vector();
        StringBuffer buf = new StringBuffer();
        int ch;
        while ((ch = input.read()) != -1) {
            if (ch == ':') {
                // The mark lets a ':' that is not followed by '[' be undone. In "a:b" the 'b' is
                // pushed back and read as text on the next pass of the loop.
                input.mark(1);
                ch = input.read();
                if (ch == '[') {
                    input.mark(1);
                    ch = input.read();
                    if (ch == '[') {
                        buf.append(":[");
                    }
                    else {
                        // Rewinds only the third character, so readVar sees the identifier from
                        // its start. Pending text is flushed first so tokens keep their order.
                        input.reset();
                        addBufferedText(buf, tokens);
                        tokens.add(readVar(input));
                    }
                }
                else {
                    input.reset();
                    buf.append(':');
                }
            }
            else {
                buf.append((char)ch);
            }
        }
        // Flushes any trailing text, so input with no references becomes a single TextToken.
        addBufferedText(buf, tokens);
        return tokens;
    }

    private void addBufferedText(StringBuffer buf, Vector tokens) {
        if (buf.length() > 0) {
            tokens.add(new TextToken(buf.toString()));
            buf.setLength(0);
        }
    }

    /**
     * Reads the name, passing true so that sys-prefixed names are checked against
     * ComponentConfigManager. getVarToken then builds the token and may consume more input after
     * the name. A closing ']' must follow, otherwise invalidVarRef is thrown.
     */
    Token readVar(Reader input)
            throws IOException, ConfigGenException {
        String varName = readIdentifier(input, true);
        Token result = getVarToken(varName, input);
        readChar(']', input);
        return result;
    }

    void readChar(char ch, Reader input)
            throws IOException, ConfigGenException {
        if (input.read() != ch) {
            throw ConfigGenException.invalidVarRef();
        }
    }

    /**
     * This base form accepts only a bare name and reads nothing, so readVar finds ']' right after
     * the identifier.
     */
    Token getVarToken(String varName, Reader input)
            throws IOException, ConfigGenException {
        return new SimpleVarToken(varName);
    }

    String readIdentifier(Reader input)
            throws IOException, ConfigGenException {
        StringBuffer result = new StringBuffer();
        readIdentifier(input, "", result);
        return result.toString();
    }

    /**
     * Reads one identifier. If it is exactly "sys" and the next character is '.', the dot and a
     * second identifier are appended, as in "sys.x". That whole name must then be a predefined
     * name of ComponentConfigManager when isComponentVar is set, or of TargetedConfigGenerator
     * otherwise, or invalidPrefixError is thrown. Only one segment follows the dot, so "sys.a.b"
     * yields "sys.a" and leaves ".b" unread.
     */
    String readIdentifier(Reader input, boolean isComponentVar)
            throws IOException, ConfigGenException {
        StringBuffer result = new StringBuffer();
        readIdentifier(input, "", result);
        if (result.toString().equals(SYS_TAG) &&
            peek(input) == PERIOD_TAG) {
            result.append((char)input.read());
            readIdentifier(input, "", result);
            String predef = result.toString();
            if (isComponentVar) {
                if (!ComponentConfigManager.isPredefName(predef)) {
                    throw ConfigGenException.invalidPrefixError(predef);
                }
            }
            else if (!TargetedConfigGenerator.isPredefName(predef)) {
                throw ConfigGenException.invalidPrefixError(predef);
            }
        }
        return result.toString();
    }

    /**
     * The first character must be a letter or '_'. After that, letters, digits, '_' and any
     * character in extraChars are taken, and taking an extraChars character makes the result
     * false. Marking before each read lets the final reset push back the terminating character, or
     * end of input, for the caller.
     */
    boolean readIdentifier(Reader input, String extraChars,
                           StringBuffer result)
            throws IOException, ConfigGenException {
        boolean isIdentifier = true;
        int ch = input.read();
        if (!isIdentifierStart(ch)) {
            throw ConfigGenException.invalidVarRef();
        }
        result.append((char) ch);
        for (;;) {
            input.mark(1);
            ch = input.read();
            if (isIdentifierChar(ch)) {
                result.append((char)ch);
            }
            else if (extraChars.indexOf(ch) != -1) {
                result.append((char) ch);
                isIdentifier = false;
            }
            else {
                break;
            }
        }
        input.reset();
        return isIdentifier;
    }

    boolean isIdentifierStart(int ch) {
        return ((ch == '_') ||
                ((ch != -1) && Character.isLetter((char)ch)));
    }

    boolean isIdentifierChar(int ch) {
        return (isIdentifierStart(ch) ||
                isDigitChar((char)ch));
    }

    boolean isDigitChar(int ch) {
        return ((ch != -1) && Character.isDigit((char)ch));
    }

    /**
     * Accepts only '0' to '9', unlike isDigitChar, which uses Character.isDigit and so also
     * accepts non-ASCII digits.
     */
    boolean isAsciiDigitChar(int ch) {
        return (ch >= '0' && ch <= '9');
    }

    /**
     * Returns the next character without consuming it, or -1 at end of input. The reader must
     * support mark.
     */
    int peek(Reader input)
            throws IOException {
        input.mark(1);
        int ch = input.read();
        input.reset();
        return ch;
    }

    ///////////////////////////////////////////////
    // generation

    void generate(ConfigGenerator generator, Writer out) 
        throws IOException, ConfigGenException {
        // Each token's rendering for this generator is written in order with no separator.
        int size = mTokens.size();
        for (int i = 0; i < size; i++) {
            Token token = (Token) mTokens.elementAt(i);
            out.write(token.toString(generator));
        }
    }

    /**
     * Return the set of all SimpleVarToken names among the top-level
     * tokens of this template.
     */
    public HashSet getSimpleVarNames() {
        // The LinkedHashSet keeps names in first-appearance order and drops repeats. References
        // nested inside other tokens are not collected.
        HashSet result = new LinkedHashSet();
        Iterator tokens = mTokens.iterator();
        while (tokens.hasNext()) {
            Token t = (Token) tokens.next();
            if (t instanceof SimpleVarToken) {
                result.add(((SimpleVarToken)t).getVarName());
            }
        }
        return result;
    }

    /**
     * Return the variable names of the InstalledComponentVarTokens whose
     * only component token is a ContainerComponentToken.
     */
    public HashSet getPrimaryContainerVarNames() {
        HashSet result = new LinkedHashSet();
        Iterator tokens = mTokens.iterator();
        while (tokens.hasNext()) {
            Token t = (Token) tokens.next();
            if (t instanceof InstalledComponentVarToken) {
                InstalledComponentVarToken icvt = 
                    (InstalledComponentVarToken) t;
                Iterator compIter = icvt.getInstalledComponentTokenList();
                // Expects at least one component token in each list. The name is kept only when
                // the first token is a container token and no other token follows it.
                InstalledComponentToken first =
                    (InstalledComponentToken) compIter.next();
                if (first instanceof ContainerComponentToken &&
                    !compIter.hasNext()) {
                    result.add(icvt.getVarName());
                }
            }
        }
        return result;
    }

    protected Object clone() {
	try {
	    // The copy shares mTokens with this template.
	    return super.clone();
	}
	catch(CloneNotSupportedException e) {
	    throw new InternalError(); // should never happen
	}
    }

    public String toString() {
	StringBuffer sb = new StringBuffer();
	Iterator iter = mTokens.iterator();
	while(iter.hasNext()) {
	    Token t = (Token) iter.next();
	    t.toStringBuffer(sb);
	}
	return sb.toString();
    }

    public ConfigTemplate mapNames(NameMap map) {
        NameMapper mapper = new NameMapper(map);
        try {
            // Exceptions from the mapper are passed through mapException and its result is thrown.
            // The method declares no checked exceptions, so that result must be unchecked.
            return mapper.transform(this);
        }
        catch(Exception e) {
            throw mapper.mapException(e);
        }
    }

    public static String mapNames(NameMap map, String var) {
        NameMapper mapper = new NameMapper(map);
        try {
            return transform(mapper, var);
        }
        catch(Exception e) {
            throw mapper.mapException(e);
        }
    }

    static String transform(TokenTransformer t, String var) throws Exception {
	// A null string yields null. When parse swallows an error and returns null, the original
	// string is returned unchanged.
	if(var == null) { return null; }
        ConfigTemplate ct = parse(var, t.reportErrors());
        if(ct == null) {
            return var;
        }
	else {
	    return t.transform(ct).toString();
	}
    }

    static void visit(TokenVisitor t, String var) throws Exception {
	// Visits nothing for a null string, or for an unparseable one when errors are not reported.
	if(var == null) { return; }
        ConfigTemplate ct = parse(var, t.reportErrors());
        if(ct != null) {
	    t.visit(ct);
	}
    }

    /**
     * Create a new template from the given string.  If reportErrors is
     * set, parse errors are rethrown; otherwise they are logged as
     * warnings and null is returned.
     */
    private static ConfigTemplate parse(String var, boolean reportErrors)
        throws ConfigGenException {
        // One shared parser serves every call, and log warnings are attributed to it.
        ConfigParser cp = ConfigParser.VALIDATION_PARSER;
        try {
            return cp.createNestedTemplate(var);
        }
        catch(ConfigGenException e) {
            if(reportErrors) {
                throw e;
            }
            else {
                if(Logger.isWarnEnabled(cp)) {
                    Logger.warn(e.getMessage(), cp);
                }
                return null;
            }
        }
    }

    void accept(TokenVisitor t) throws Exception {
        // Validation runs before the first visit, so a failing template reports its error before
        // any token is visited.
        if(t.reportErrors()) {
            TokenCallContext tcc = t.getTokenCallContext();
            validate(tcc.getVariableSettingsSource(),
                     tcc.getValidationContext(),
                     tcc.getCaller());
        }
        Iterator iter = mTokens.iterator();
        while (iter.hasNext()) {
            Token t2 = (Token) iter.next();
            t.visit(t2);
        }
    }
    ConfigTemplate accept(TokenTransformer t) throws Exception {
        if(t.reportErrors()) {
            TokenCallContext tcc = t.getTokenCallContext();
            validate(tcc.getVariableSettingsSource(),
                     tcc.getValidationContext(),
                     tcc.getCaller());
        }
        ConfigTemplate result = t.clone(this);
        // The clone still shares mTokens, so a new Vector is needed. Adding to the shared one
        // would also change this template.
        result.mTokens = new Vector();
        Iterator iter = mTokens.iterator();
        while (iter.hasNext()) {
            Token t2 = (Token) iter.next();
            result.mTokens.add(t.transform(t2));
        }
        return result;
    }

    ConfigTemplate cloneForTransform() {
        // A shallow copy, so mTokens is still shared.
        return (ConfigTemplate) clone();
    }
}
