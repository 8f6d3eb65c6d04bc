package com.ellebex.rolloutexpress.persist.sql;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * Provides simple parser used to parse SQL statements from a stream.
 * Each SQL statement is assumed to end with a semicolon. The semicolon
 * character is expected to not be part of the SQL statement unless it
 * is contained within quotes.  It is also expected that any SQL
 * statement may have inline comments which are delimited by two
 * hyphen (-) characters and run to the end of the line.  Hyphens
 * within quotes are kept as part of the statement.
 *
 */
public class SQLParser {

    ////////////////////////////////////////////////////////////
    // Instance Variables
    ////////////////////////////////////////////////////////////

    private StreamTokenizer mTokenizer;
    /**
     * Reused for every statement and cleared at the start of each one.
     */
    private StringBuffer    mSQL;

    ////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////

    /**
     * Constructs a parser to parse SQL statements that appear on the
     * given InputStream.  The stream is read through a BufferedReader.
     */
    public SQLParser(InputStream is) {
        // InputStreamReader here decodes with the platform default charset.
        this(new BufferedReader(new InputStreamReader(is)));
    } 

    /**
     * Constructs a parser to parse SQL statements that appear on the
     * given Reader.  If not accessed via a BufferedReader, read
     * performance will be lousy.
     */
    public SQLParser(Reader reader) {
        mSQL       = new StringBuffer();
        mTokenizer = new StreamTokenizer(reader);
        
        //
        // We will handle everything manually
        //
        mTokenizer.resetSyntax();
        // Every character starts as a word character, so runs of text arrive as one token in sval
        // and are kept verbatim, spaces and tabs included. The calls below must follow this one to
        // override it for the characters the parser watches.
        mTokenizer.wordChars(0, 65535);
        
        //
        // Add the ones we are watching for
        //
        mTokenizer.ordinaryChar(';');
        mTokenizer.ordinaryChar('-');
        mTokenizer.ordinaryChar('\'');
        // With line ends significant, '\n' and '\r' both come back as TT_EOL, which equals '\n'. A
        // "\r\n" pair yields a single end of line, so statements only ever hold bare '\n'.
        mTokenizer.whitespaceChars('\n', '\n');
        mTokenizer.whitespaceChars('\r', '\r');
        mTokenizer.eolIsSignificant(true);
    }

    ////////////////////////////////////////////////////////////
    // Protected and public methods
    ////////////////////////////////////////////////////////////

    /**
     * Returns the next SQL statement, or null if there are no more
     * SQL statements. SQL statements that only contian inline comments
     * are ignored as if they did not exist. They are not returned as
     * individual SQL statements.
     */
    public String getNextStatement() throws IOException {
        String result;

        //
        // Here we keep looping until we have either a string that is not
        // whitespace-only or until we get to EOF. The second part of that
        // implies that if we have only comments, we will get a null
        // string back, so any call to this should safely handle that.
        //
        while (mTokenizer != null) {
            //
            // Reset the length of the buffer in preparation of reuse.
            //
            mSQL.setLength(0);
            
            // At EOF the text read so far is still returned, so a final statement with no
            // semicolon is kept.
            if (readStatementInto(mSQL) == true) {
                //
                // We saw EOF, so null out the tokenizer so
                // we know not to try to read any more.
                //
                mTokenizer = null;
            }
            // Whitespace-only or comment-only text is skipped, and the loop reads on.
            result = mSQL.toString().trim();
            if (result.length() != 0) {
                // For example, the input "select 1 -- note\n;" returns "select 1;".
                return result+";";
            }
        }
        return null;
    }

    ////////////////////////////////////////////////////////////
    // Private methods 
    ////////////////////////////////////////////////////////////

    /**
     * Reads in the next complete statement that appears on
     * the input stream.  Stores the statement into 'sql', and
     * also returns whether or not an EOF has been reached.
     */
    private boolean readStatementInto(StringBuffer sql) 
        throws IOException {

        // Both flags start false on each call. A statement ends only on a semicolon outside quotes
        // and comments, or at EOF.
        boolean inComment = false;
        boolean inQuote = false;
        int nextToken;
        int firstToken;

        while (true) {
            firstToken = mTokenizer.nextToken();
            switch (firstToken) {
            case StreamTokenizer.TT_EOF: 
                //
                // We saw EOF, so return having stored
                // the last statement.
                //
                return true;

            // Inside a comment a semicolon is dropped and does not end the statement.
            case ';':
                //
                // Handle quoted semicolons as part of the statement
                // details.  All other semicolons mark the end of a
                // statement.
                //
                if (inQuote == true) {
                    sql.append(';');
                } else if (inComment == false) {
                    //
                    // Keeping in line with our system, we will not store
                    // the actual semicolon that we were looking for. Any
                    // subsequent program should know enough to add this
                    // in if the parsing results need it.
                    //
                    return false;
                }
                break;

            case '-': 
                if (inQuote == true) {
                    sql.append('-');
                } else {
                    //
                    // Not in a quote, so we check to see if we have a
                    // comment.
                    //
                    if (inComment == false) {
                        // This is a one-token lookahead: anything but a second hyphen is pushed
                        // back and handled on the next pass. Hyphens inside a comment are dropped.
                        nextToken = mTokenizer.nextToken();
                        if (nextToken == '-') {
                            //
                            // A comment has started, so just eat everything
                            // until we hit a newline.
                            //
                            inComment = true;
                        } else {
                            sql.append('-');
                            mTokenizer.pushBack();
                        }
                    }
                }
                break;

            case '\'':
                if (inComment == false) {
                    // A doubled quote inside a literal toggles twice, so the quote state comes out
                    // unchanged. Quotes in a comment are ignored, so an apostrophe in comment text
                    // opens no literal.
                    inQuote = !inQuote;
                    sql.append('\'');
                }
                break;

            // A newline ends a comment. Inside a quoted literal the newline is kept, and the
            // literal continues.
            case '\n':
                //
                // We must maintain line-ending character in the statement,
                // since a comment must be terminated with some whitespace.
                //
                inComment = false;
                sql.append('\n');
                break;

            default: 
                if (inComment == false) {
                    sql.append(mTokenizer.sval);
                }
                break;
            }
        }
    }
}
