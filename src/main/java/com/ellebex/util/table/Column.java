package com.ellebex.util.table;

import com.ellebex.util.PrintUtil;

import java.io.PrintWriter;

/**
 * Represents a single column in a table.
 */
public class Column {

    private static final char DASH = '-';
    private static final char ASTERISK = '*';
    private static final char SPACE = ' ';

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    private int mWidth;
    private boolean mCrop;
    private int mAlign;
    private String mTitle;


    /**
     * Initializes this column to have the given width and alignment. The title
     * is automatically printed out at the top of each column. If the width is
     * negative, the string length will be cropped beyond the absolute value of
     * this number.
     *
     * @param	width			Width to use.
     * @param	align			How to align text in column.
     * @param	title			Title of column.
     */
    public Column(int width, int align, String title) {
	// A negative width only sets the crop flag. Its absolute value is always the printed width, so
	// -10 gives a 10-wide column that crops longer text, and 10 gives a 10-wide column that does
	// not.
	mCrop = (width < 0);
        mWidth = Math.abs(width);
	mAlign = align;
	mTitle = title;
    }


    /**
     * Prints out a row of dashes the width of the column, without trailing
     * newline character.
     *
     * @param	writer					Where to print out.
     */
    public void printDashes(PrintWriter writer) {
	// Exactly mWidth dashes, so separator lines line up with cells that print() pads to the same
	// width.
	PrintUtil.fill(writer, mWidth, DASH);
    }


    /**
     * Prints out the title for this column, without trailing newline character.
     *
     * @param	writer					Where to print out.
     */
    public void printTitle(PrintWriter writer) {
	// Titles follow the same alignment, width and crop rules as data cells.
	print(writer, mTitle);
    }

    
    /**
     * Prints out the given string into this column.
     *
     * @param	writer					Where to print out.
     */
    public void print(PrintWriter writer, String string) {
	PrintUtil.print(writer, string, mAlign, mWidth, mCrop);
    }
}
