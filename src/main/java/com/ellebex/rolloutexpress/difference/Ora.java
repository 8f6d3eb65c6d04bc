/*
 * Turns ORA-style configuration text into nested vectors in two passes. First tokenize splits the
 * whole Reader into word and punctuation tokens held in mTokens. Then pair walks those tokens with
 * the cursor mPos through peek, next, expect and word. Input must follow ReInit on the same
 * thread: the Reader is kept per thread and cleared as soon as Input takes it, so a second Input
 * without a new ReInit fails with "No input". Each call builds a fresh private parser, so token
 * state is never shared between parses.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.util.Pair;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Parser for ORA formatted files (tnsnames.ora, listener.ora, sqlnet.ora...).
 * <code>ReInit</code> sets the input of the calling thread and <code>Input</code> parses it.
 * <p>
 * The result is a <code>PairVector</code> of <code>Pair</code>(key, Vector of values). A value is
 * a String for a plain word, a <code>PairVector</code> for a run of "(key = value)" groups, or a
 * Vector of Strings for a parenthesized list "(a, b)". Comments run from '#' to the end of line.
 */
public class Ora {

    /**
     * A Vector of <code>Pair</code> elements.
     */
    public static class PairVector extends Vector {
    }

    private static final String EOF = "";

    /**
     * Holds the Reader per thread, so parses running on different threads do not see each other's
     * input.
     */
    private static final ThreadLocal sInput = new ThreadLocal();

    private Vector mTokens = new Vector();
    private int mPos;

    private Ora() {
    }

    public static void ReInit(Reader in) {
        sInput.set(in);
    }

    public static PairVector Input() throws ParseException {
        Reader in = (Reader) sInput.get();
        // Cleared before any check, so the Reader is used up even when tokenizing or parsing
        // throws.
        sInput.set(null);
        if (in == null) {
            throw new ParseException("No input");
        }
        Ora parser = new Ora();
        try {
            parser.tokenize(in);
        } catch (IOException ex) {
            throw new ParseException(ex.toString());
        }
        PairVector result = new PairVector();
        while (parser.peek(0) != EOF) {
            result.addElement(parser.pair(true));
        }
        return result;
    }

    private void tokenize(Reader in) throws IOException {
        StringBuffer word = null;
        int c = in.read();
        while (c != -1) {
            // A '#' starts a comment only between tokens; inside a word such as a#b it is kept as
            // text.
            if (word == null && c == '#') {
                while (c != -1 && c != '\n' && c != '\r') {
                    c = in.read();
                }
                // Continues without reading again, so the newline that ends the comment is then
                // handled as whitespace, or c is -1 and the loop ends.
                continue;
            }
            // A quoted run, quotes included, joins the current word and may hold spaces, '(' or
            // '='; for example a"b c"d becomes one token, and an unclosed quote takes the rest of
            // the input.
            if (c == '"' || c == '\'') {
                int quote = c;
                if (word == null) {
                    word = new StringBuffer();
                }
                word.append((char) c);
                while ((c = in.read()) != -1 && c != quote) {
                    word.append((char) c);
                }
                if (c != -1) {
                    word.append((char) c);
                    c = in.read();
                }
                continue;
            }
            // Punctuation ends the current word and becomes a one-character token, while
            // whitespace only ends the word; for example "A=(B)" gives A, =, (, B, ).
            boolean special = c == '(' || c == ')' || c == '=' || c == ',';
            if (special || Character.isWhitespace((char) c)) {
                if (word != null) {
                    mTokens.addElement(word.toString());
                    word = null;
                }
                if (special) {
                    mTokens.addElement(String.valueOf((char) c));
                }
            } else {
                if (word == null) {
                    word = new StringBuffer();
                }
                word.append((char) c);
            }
            c = in.read();
        }
        if (word != null) {
            mTokens.addElement(word.toString());
        }
    }

    /**
     * Looking past the end returns the EOF constant instead of failing, so callers can look
     * several tokens ahead freely.
     */
    private String peek(int ahead) {
        int i = mPos + ahead;
        return i < mTokens.size() ? (String) mTokens.elementAt(i) : EOF;
    }

    private static boolean isWord(String token) {
        return token != EOF && !"(".equals(token) && !")".equals(token)
            && !"=".equals(token) && !",".equals(token);
    }

    private String next() {
        String token = peek(0);
        if (token != EOF) {
            // The cursor never moves past the end, so repeated calls at the end keep returning
            // EOF.
            mPos++;
        }
        return token;
    }

    private void expect(String token) throws ParseException {
        String found = next();
        if (!token.equals(found)) {
            throw new ParseException("Expected '" + token + "' but found '" + found + "'");
        }
    }

    private String word() throws ParseException {
        String found = next();
        if (!isWord(found)) {
            throw new ParseException("Expected a name but found '" + found + "'");
        }
        return found;
    }

    /**
     * Tells whether the tokens ahead read "name [, name]... =".
     */
    private boolean startsKey() {
        // Steps two tokens at a time over name and comma pairs; for "a , b = x" it sees a, then
        // ',', then b, then '=' and returns true, while for "a b" it stops at b and returns false.
        int i = 0;
        while (isWord(peek(i))) {
            if ("=".equals(peek(i + 1))) {
                return true;
            }
            if (!",".equals(peek(i + 1))) {
                return false;
            }
            i += 2;
        }
        return false;
    }

    /**
     * Parses key = value; at top level the value ends where the next "name =" starts.
     */
    private Pair pair(boolean topLevel) throws ParseException {
        // A key written as "a, b =" is stored joined as "a,b".
        StringBuffer key = new StringBuffer(word());
        while (",".equals(peek(0))) {
            next();
            key.append(',').append(word());
        }
        expect("=");
        Vector values = new Vector();
        while (true) {
            String token = peek(0);
            // A ')' ends a nested value and is left for the caller's expect; at top level the next
            // pair call then fails on it in word.
            if (token == EOF || ")".equals(token)) {
                break;
            }
            // Without this check a top-level value would swallow the next "name =" line, since
            // words alone never end a value.
            if (topLevel && startsKey()) {
                break;
            }
            if (",".equals(token)) {
                next();
            } else if (isWord(token)) {
                values.addElement(next());
            } else if ("(".equals(token) && isWord(peek(1)) && "=".equals(peek(2))) {
                PairVector members = new PairVector();
                while ("(".equals(peek(0)) && isWord(peek(1)) && "=".equals(peek(2))) {
                    next();
                    members.addElement(pair(false));
                    expect(")");
                }
                values.addElement(members);
            } else if ("(".equals(token)) {
                next();
                Vector list = new Vector();
                while (!")".equals(peek(0))) {
                    if (",".equals(peek(0))) {
                        next();
                    } else {
                        list.addElement(word());
                    }
                }
                next();
                values.addElement(list);
            } else {
                throw new ParseException("Unexpected '" + token + "'");
            }
        }
        return new Pair(key.toString(), values);
    }
}
