package com.ellebex.util;

import com.ellebex.util.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * General utilities used across packages.  This is the amalgamation of
 * (virtually all) utility classes and functions across all netblade code.
 *
 */
public class Util
{
    /** Logger category */
    private static final String LOGGER_CATEGORY = Util.class.getName();

    /** version of the JVM that we're running */
    private static final boolean sIsJDK14 = System.getProperty("java.version").startsWith("1.4");
    /**
     * Read once at class load; both flags are false for any version string not starting with "1.4"
     * or "1.5".
     */
    private static final boolean sIsJDK15 = System.getProperty("java.version").startsWith("1.5");

    /** buffer size for reading data from a stream */
    private static final int BUFFER_SIZE = 65536;

    /**
     * Returned only for a null array; an empty array gives "" instead.
     */
    private static final String EMPTY_ARR_STRING = "[empty]";

    /**
     * Breaks a String into separate strings based on the delimiter string.
     *
     * @param theString the String to split
     * @param theDelimiters the delimiter characters.
     * @return the String[] with the split String.
     */
    public static String[] splitString(String theString, String theDelimiters)
    {
        if (theString == null) {
            throw new IllegalArgumentException("incoming string is null");
        }
        Vector resultVec = new Vector();

        // Runs of delimiters are skipped, so no empty tokens appear: "a,,b" gives {"a", "b"}, and
        // an empty string gives an empty array.
        StringTokenizer st = new StringTokenizer(theString, theDelimiters, false);
        while (st.hasMoreTokens()) {
            resultVec.addElement(st.nextToken());
        }
        String[] results = new String[resultVec.size()];
        resultVec.copyInto(results);
        return results;
    }

    /**
     * Breaks a String into separate strings based on the delimiter string.
     * Note!!  If we find two neighboring delimitors, then we assume empty
     * token (""), which is included.  Trailing delimiters other than neighboring
     * ones are NOT included however (i.e., "one two three : : : : :" would
     * give { "one", "two", "three" }.
     *
     * @param theString the String to split
     * @param theDelimiters the delimiter characters.
     * @return the String[] with the split String.
     * @exception IllegalArgumentException for null incoming string
     */
    public static String[] splitStringNeighboringDelimitors(String theString, String theDelimiters)
    {
        if (theString == null) {
            throw new IllegalArgumentException("incoming string is null");
        }
        Vector resultVec = new Vector();

        StringTokenizer st = new StringTokenizer(theString, theDelimiters, true);
        // Starts true so a leading delimiter yields an empty first token: ":a" gives {"", "a"}.
        boolean prevWasDelimiter = true;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            // With returnDelims true each delimiter comes back as its own one-character token; any
            // other token is text.
            if (token.length() == 1 && theDelimiters.indexOf(token) >= 0) {
                // A delimiter right after another one records the empty token between them, while
                // the first one after text only sets the flag: "a::b" gives {"a", "", "b"} and
                // "a:" gives {"a"}.
                if (prevWasDelimiter) {
                    resultVec.addElement("");
                }
                else {
                    prevWasDelimiter = true;
                }
            }
            else {
                resultVec.addElement(token);
                prevWasDelimiter = false;
            }
        }
        String[] results = new String[resultVec.size()];
        resultVec.copyInto(results);
        return results;
    }

    /**
     * Helper method for converting an array into an ArrayList, optionally
     * sorted.
     *
     * @param arr the array to convert
     * @param fSort TRUE if the result should be sorted, FALSE if no sorting.
     * @return the (sorted if requested) list; empty if arr is null
     */
    public static ArrayList createArrayListFromArray(Object[] arr, boolean fSort)
    {
        if (arr == null) {
            return new ArrayList();
        }
        else {
            int nItems = arr.length;
            // With fSort the elements must be mutually Comparable, since natural ordering is used.
            ArrayList list = new ArrayList(nItems);
            for (int i=0; i < nItems; i++) {
                list.add(arr[i]);
            }
            if (fSort) {
                Collections.sort(list);
            }
            return list;
        }
    }

    /** collects output from a call to Runtime.exec().  Note cannot do this until
     *  the process has died, the input stream does not know that the process has
     *  died
     *
     * @param istream the input stream to read from
     * @return a StringBuffer with the process's output from stdout
     * @throws IOException when an error occurs reading the output
     */
    public static StringBuffer getOutputFromProcess(InputStream istream) throws IOException
    {
        // wrap the stream
        BufferedReader reader = new BufferedReader(new InputStreamReader(istream));

        String line;
        StringBuffer result = new StringBuffer(1024);
        // readLine strips line terminators and every line, the last included, gets "\n", so "\r\n"
        // output comes back as "\n". Reading blocks until end of stream; the stream is left open
        // for the caller to close.
        while ((line = reader.readLine()) != null)
        {
            result.append(line);
            result.append("\n");
        }

        return result;
    }


    /**
     * Copy input stream to output stream.
     *
     * @param input the stream to read from
     * @param output the stream to write to
     */
    public static final void copyStream(InputStream input, OutputStream output)
        throws IOException
    {
        byte[] buffer = new byte[BUFFER_SIZE];
        int nBytesRead;
        // Only -1 ends the copy; neither stream is closed here, and the flush pushes out anything
        // output has buffered.
        while ((nBytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, nBytesRead);
        }
        output.flush();
    }

    /**
     * Returns nicely formatted output of the parameters passed in.
     *
     * @param names file names listed in this directory
     * @param isDir boolean's parallel to names indicating directory information
     * @param size size parallel to names indicating size information
     */
    public static final StringBuffer prettyPrintDirectory(Object[] names, Object[] isDir, Object[] size)
    {
        StringBuffer buf = new StringBuffer(1024);

        // The arrays are parallel: isDir and size need at least names.length entries, and isDir
        // must hold Booleans. Sizes are right-aligned in 10 columns without cutting longer ones;
        // 512 gets 7 spaces.
        for (int i=0 ; i < names.length ; i++) {
            if ( ((Boolean)isDir[i]).booleanValue() )
                buf.append("d ");
            else
                buf.append("  ");

            // print the size
            String sizeStr = size[i].toString();
            for (int j=sizeStr.length() ; j < 10 ; j++ ) {
                buf.append(' ');
            }
            buf.append(sizeStr);
            buf.append(' ');

            buf.append(names[i].toString());
            buf.append("\n");
        }
        return buf;
    }

    /**
     * Generates a String from an array of arbitrary objects.  All elements in the list
     * should implement the method toString().
     *
     * @param arr array with elements in it.
     * @param delim separator placed between elements.
     * @return string format of the arrary.
     */
    public static String getStringFromArray(Object[] arr, String delim)
    {
        if (arr == null) {
            return EMPTY_ARR_STRING;
        }
        int size = arr.length;
        StringBuffer buf = new StringBuffer(512);
        for (int i=0; i < size; i++) {
            if (i != 0) {
                buf.append(delim);
            }
            // A null element is written as "null".
            buf.append(arr[i]);
        }
        return buf.toString();
    }

    /**
     * Generates a String from an array of ints.
     *
     * @param arr array with elements in it.
     * @return string format of the arrary.
     */
    public static String getStringFromArray(int[] arr, String delim)
    {
        if (arr == null) {
            return EMPTY_ARR_STRING;
        }
        int size = arr.length;
        StringBuffer buf = new StringBuffer(512);
        for (int i=0; i < size; i++) {
            if (i != 0) {
                buf.append(delim);
            }
            buf.append(arr[i]);
        }
        return buf.toString();
    }

    /**
     * Generates a String from an array of booleans.
     *
     * @param arr array with elements in it.
     * @return string format of the arrary.
     */
    public static String getStringFromArray(boolean[] arr, String delim)
    {
        if (arr == null) {
            return EMPTY_ARR_STRING;
        }
        int size = arr.length;
        StringBuffer buf = new StringBuffer(512);
        for (int i=0; i < size; i++) {
            if (i != 0) {
                buf.append(delim);
            }
            buf.append(arr[i]);
        }
        return buf.toString();
    }

    /**
     * Returns the most of rest of the input StringTokenizer's string until EOL.
     *
     * @param st the StringTokenizer to grab the rest of the line from.
     * @return the remaining String on the line.
     */
    public static String grabRestOfLine(StringTokenizer st)
    {
        StringBuffer buf = new StringBuffer(64);
        // Remaining tokens are rejoined with single spaces whatever delimiters separated them, and
        // the tokenizer is left exhausted.
        while (st.hasMoreTokens()) {
            buf.append(st.nextToken());
            if (st.hasMoreTokens()) {
                buf.append(" ");
            }
        }
        return buf.toString();
    }

    /**
     * Returns a String with replacements of all instances of cToReplace character
     * with the string instances of replacer.
     *
     * @param s the String to do the replacing on.
     * @param cToReplace the character looked for, every instance will be replaced
     * @param replacer the String that will be inserted instead of the cToReplace
     * @return the result
     */
    public static String replaceCharWithStr(String s, char cToReplace, String replacer)
    {
        // Null gives an empty string here, unlike escapeHTMLTags, which returns null.
        if (s == null) {
            return "";
        }
        // The same instance comes back when there is nothing to replace.
        if (s.indexOf(cToReplace) == -1) {
            return s;
        }

        // well, we made it this far, do the damn thing
        StringBuffer sb = new StringBuffer(s.length() + 10);
        char[] buf = s.toCharArray();
        for (int i=0 ; i < buf.length ; i++) {
            char ch = buf[i];
            if (ch == cToReplace)
                sb.append(replacer);
            else
                sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Escapes a pathname.  If the path contains a space character, the
     * whole path is surrounded in "'s; otherwise it is returned unchanged.
     *
     * @param path path to be escaped
     * @return the path, escaped if needed to
     */
    public static String escapePathname(String path)
    {
        StringBuffer result = new StringBuffer(32);
        // Only a space triggers quoting; the path text is placed between the quotes unchanged. A
        // null path throws NullPointerException.
        if (path.indexOf(' ') != -1) {
            // need escaping
            result.append('"');
            result.append(path);
            result.append('"');
            return result.toString();
        }
        else {
            return path;
        }
    }

    /**
     * Escapes any embedded html tags.
     *
     * @param inHTML a client-supplied string
     * @return the escaped String
     */
    public static String escapeHTMLTags(String inHTML)
    {
        if (inHTML == null) return null;

        // short circuit
        if (inHTML.indexOf('<') < 0 && inHTML.indexOf('>') < 0) {
            // The same instance comes back when there is no angle bracket; only '<' and '>' are
            // converted, other characters pass through.
            return inHTML;
        }

        StringBuffer result = new StringBuffer();
        for (int i=0; i < inHTML.length(); i++) {
            char ch = inHTML.charAt(i);
            if (ch == '<') {
                result.append("&lt;");
            } else if (ch == '>') {
                result.append("&gt;");
            } else {
                result.append(ch);
            }
        }

        return result.toString();
    }

    /**
     * Converts an exception's stack trace into a string
     *
     * @param ex Exception that provides stack trace info
     * @return stack trace for the exception
     */
    public static String getStackTrace(Exception ex) {
        StringWriter strWriter = new StringWriter(512);
        PrintWriter writer = new PrintWriter(strWriter);
        // The trace is flushed before the buffer is read so that all of it ends up in the returned
        // string.
        ex.printStackTrace(writer);
        writer.flush();
        strWriter.flush();
        return strWriter.toString();
    }

    /**
     * Determines if the VM that we're running is JDK1.4 or not
     * @return TRUE if we're running JDK 1.4, FALSE if not
     */
    public static boolean isJDK14() {return sIsJDK14;}

    /**
     * Determines if the VM that we're running is JDK1.5 or not
     * @return TRUE if we're running JDK 1.5, FALSE if not
     */
    public static boolean isJDK15() {return sIsJDK15;}

    /**
     * Returns a String that is the incoming String with the trailing slash taken
     * off.  Treats both "/" and "\" as trailing slashes to be removed.  Also treats
     * any String of length 1 as a return.
     *
     * @param input the String to trim the trailing slash from
     * @return the String with the trailing slash removed
     */
    public static String trimTrailingSlash(String input)
    {
        // Strings of length 1 come back unchanged, so "/" stays "/" rather than becoming empty.
        if (input.equals("")) {
            return "";
        }
        else if (input.length() == 1) {
            return input;
        }
        String result = input;
        if (input != null && (input.charAt(input.length()-1) == '/' ||
                          input.charAt(input.length()-1) == '\\') ) {
            // Only one trailing separator is removed: "a//" gives "a/".
            result = input.substring(0, input.length()-1);
        }
        return result;
    }

    /**
     * This method returns a command line represented by a string message into an array
     * of arguments.  Arguments are separated by spaces; a double-quoted section
     * keeps its spaces, and a double quote preceded by a backslash is kept as a
     * literal character.  This is useful when passing an array of arguments to
     * the runtime.  Useful since we can start user input as a single string on
     * the command line.
     *
     * @param inCmdLine the command line to parse
     * @return an array of command/argument strings parsed from the line
     */
    public static String[] parseCommandLine(String inCmdLine)
    {
        Vector resultVec = new Vector(4);
        StringBuffer curToken = new StringBuffer(16);
        boolean fQuoting = false;
        boolean fSawBackslash = false;

        // trim white space
        inCmdLine = inCmdLine.trim();

        int lineLen = inCmdLine.length();
        if (Logger.isDebugEnabled(LOGGER_CATEGORY)) {
            Logger.debug("inCmdLine: (" + inCmdLine.length() +
                ") " + inCmdLine, LOGGER_CATEGORY);
        }

        for (int i=0; i < lineLen; i++) {
            char curChar = inCmdLine.charAt(i);

            // Only the space character separates arguments; a tab stays inside the token. Leading
            // and trailing whitespace was removed by trim() above.
            if (curChar == ' ') {
                if (fQuoting) {
                    curToken.append(curChar);
                }
                else {
                    // clean out the current token
                    if (shouldAddToken(curToken)) {
                        resultVec.add(curToken.toString());
                    }
                    curToken.delete(0, curToken.length());
                }
            }
            else if (curChar == '\"') {
                // The backslash itself stays in the token: the input \"x gives the argument \"x.
                if (fSawBackslash) {
                    curToken.append(curChar);
                }
                else {
                    // An unescaped quote is dropped and toggles quoting; an unclosed quote keeps
                    // spaces up to the end of the line.
                    fQuoting = fQuoting ? false : true;
                }
            }
            else {
                curToken.append(curChar);
            }
            // keep track of whether or not we're seeing a backslash or not
            // needed to detect an escaped " mark
            fSawBackslash = curChar == '\\' ? true : false;
        }

        // The last token is flushed here because the loop only emits one on a space; an empty
        // quoted argument "" produces no argument.
        if (shouldAddToken(curToken)) {
            resultVec.addElement(curToken.toString());
        }

        int nTokens = resultVec.size();
        String[] resultArr = new String[nTokens];
        for (int i=0; i < nTokens; i++) {
            resultArr[i] = (String)resultVec.elementAt(i);
        }

        if (Logger.isDebugEnabled(LOGGER_CATEGORY)) {
            Logger.debug("Tokinezed cmdLine: " + Util.getStringFromArray(resultArr, ", "),
                LOGGER_CATEGORY);
        }
        return resultArr;
    }

    /**
     * Currently, a little too much of a hack, since it assumes the only reason
     * we're not adding an incoming token is because it's whitespace delimiter.
     * @param token a token that gets built in a token parsing scheme.  It may
     * be worth adding or it may not.
     * @return TRUE if the token is worth adding, FALSE if it should be thrown out. */
    private static boolean shouldAddToken(StringBuffer token)
    {
        // A token that is exactly one space, as from the quoted argument " ", is discarded as
        // well.
        int tokenLen = token.length();
        return (token != null && tokenLen > 0 &&
                (tokenLen != 1 || token.charAt(0) != ' '));
    }

    /**
     * Converts the kinda strange Object output from a SOAP call into a Java Vector.
     * If the result is already a Vector, it is returned as is; if it is an
     * Object[], a new Vector holding its elements is created.  Any other type
     * gives null.
     *
     * @param soapVector the result Object from the SOAP method, real type is unknown
     * @return the real type of the result
     */
    public static Vector soapVectorToVector(Object soapVector)
    {
        // see if we need to convert or not
        if (soapVector instanceof Vector) {
            // The same Vector is returned, not a copy, so changes to the result show in the
            // argument.
            return (Vector)soapVector;
        }
        else if (soapVector instanceof Object[]) {
            // Any array of a reference type, such as String[], matches here; a primitive array
            // such as int[] falls through to null.
            Object[] elements = (Object[])soapVector;
            Vector result = new Vector(elements.length);
            for (int i=0; i < elements.length; i++) {
                result.addElement(elements[i]);
            }
            return result;
        }
        else {
            // A null argument also ends here and gives null.
            return null;
        }
    }

    /**
     * Converts the passed in String to use the local machine's type of file separators.
     * This allows us to be sure an input String which may have either / or \ as slashes
     * for a file way can be reliably interpreted by the local machine's pathname
     * handling libraries.
     *
     * @param inPath a path which may or may not use the local machine's slashes.
     * @return inPath, altered if necessary, to use slashes that the local machine
     * will recognize.
     */
    public static String convertToLocalFileSeparators(String inPath)
    {
        // On systems using '/' backslashes become slashes; on others slashes become backslashes. A
        // null path throws NullPointerException.
        if (File.separatorChar == '/') {
            return inPath.replace('\\','/');
        }
        else {
            return inPath.replace('/','\\');
        }
    }

    /** 
     * Converts the passed in String to use unix file pathname separators ('/').
     * 
     * @param inPath inPath is the path to translate
     * @return inPath with all file separators translated to unix file separators.
     */
    public static String convertToNetworkFileSeparators(String inPath)
    {
        // The result always uses forward slashes, whatever the local separator.
        return inPath.replace('\\','/');
    }

    /**
     * A convenience function for determining the equality of two objects.  This
     * function can handle if either one or both of the objects are null, which is still
     * a valid non-NPE, the calling inA.equals(inB) fails to meet.  Essentially,
     * if one or both of the objects are null, then the only way they'd be
     * considered equal is if both are null, else equality is false.
     *
     * @param inA first object to compare
     * @param inB second object to compare
     * @return TRUE if inA is equivalent to inB using the rules above, FALSE if not
     */
    public static boolean isEqual(Object inA, Object inB) {
        return ObjectUtil.equals(inA, inB);
    }

}
