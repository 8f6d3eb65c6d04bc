package com.ellebex.util;

import java.io.PrintWriter;

/**
 * PrintUtil declares some useful method for printing various elements.
 *
 */
public final class PrintUtil
{
    private static final char ASTERISK = '*';
    private static final char SPACE = ' ';

    public static final int ALIGN_LEFT   = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT  = 2;

    private PrintUtil() { }

    /**
     * Fill a line with a character the indicated number of times.
     *
     * @param writer a PrintWriter to output to.
     * @param num the number of times to repeat the char.
     * @param c the character to repeat.
     */
    public static void fill(PrintWriter writer, int num, char c)
    {
        // A zero or negative num prints nothing.
        for (int i = 0 ; i < num ; i++) {
            writer.print(c);
        }
    }

    /**
     * Output a string to the specified PrintWriter, aligned within
     * a field with the specified width.
     *
     * @param writer a PrintWriter to output to.
     * @param s the string to output.
     * @param align alignment, one of ALIGN_LEFT, ALIGN_CENTER, or
     * ALIGN_RIGHT.
     * @param width width of field.
     * @param allowTruncation if true, a string longer than width is cut
     * to width; otherwise it is printed whole.
     */
    public static void print(PrintWriter writer, String s,
                             int align, int width, boolean allowTruncation)
    {
        // A null string prints width asterisks, whatever the alignment.
        if (s == null) {
            // then just fill the width with asterisks.
            PrintUtil.fill(writer, width, ASTERISK);
        }
        else {
            int len = s.length();
            // When the string fills or exceeds the field, alignment is ignored; without truncation
            // the output is wider than width, so any following columns shift right.
            if (len >= width) {
                if (allowTruncation) {
                    writer.print(s.substring(0, width));
                }
                else {
                    writer.print(s);
                }
            }
            else {
                len = width - len;
                if (align == ALIGN_CENTER) {
                    // Odd padding puts the extra space on the right: "abc" in width 6 gives one
                    // space, "abc", then two spaces.
                    int halfLen = len/2;
                    PrintUtil.fill(writer, halfLen, SPACE);
                    writer.print(s);
                    PrintUtil.fill(writer, len - halfLen, SPACE);
                }
                else if (align == ALIGN_LEFT) {
                    writer.print(s);
                    PrintUtil.fill(writer, len, SPACE);
                }
                else { // assume right align for unrecognized types
                    // Any align value other than ALIGN_CENTER or ALIGN_LEFT pads on the left.
                    PrintUtil.fill(writer, len, SPACE);
                    writer.print(s);
                }
            }
        }
    }

}
