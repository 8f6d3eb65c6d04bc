package com.ellebex.util.table;

import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * Represents a table with columns.
 */
public class Table {

    private static final String BAR = "|";
    private static final String EMPTY_TABLE = "<Table is empty>";
    /**
     * Page height in printed lines. The title block's own three lines count toward it.
     */
    private static final int LINES_BETWEEN_TITLES = 24;

    private boolean mEmpty = true;
    private String mPrefix;
    private PrintWriter mWriter;
    private Column[] mColumns;
    private int mLines;

    
    /**
     * Initializes this table to print out the given columns in the order given.
     */
    public Table( PrintWriter writer, Column[] columns, String prefix ) {
	mWriter = writer;
	mColumns = columns;
	// Starting at the limit forces a title block before the very first row.
	mLines = LINES_BETWEEN_TITLES;
	mPrefix = prefix;
    }


    /**
     * Initializes this table to print out the given columns in the order given.
     */
    public Table( PrintWriter writer, Column[] columns ) {
	// An empty prefix leaves lines unindented.
	this( writer, columns, "" );
    }


    /**
     * Bumps count of lines printed.
     */
    private void newLine() {
	// Every line counts toward the page, including dash and title lines. Any line also marks the
	// table as non-empty.
	mWriter.println();
	mLines++;
	mEmpty = false;
    }


    /**
     * Prints a line of dashes.
     */
    private void printDashes() {
        // Each line is the prefix, then a leading bar, then each cell followed by its closing bar.
        mWriter.print( mPrefix );
	mWriter.print( BAR );
	for(int i=0; i<mColumns.length; i++) {
	    mColumns[i].printDashes( mWriter );
	    mWriter.print( BAR );
	}
	newLine();
    }


    /**
     * Prints a line of titles.
     */
    private void printTitles() {
	printDashes();
        mWriter.print( mPrefix );
	mWriter.print( BAR );
	for(int i=0; i<mColumns.length; i++) {
	    mColumns[i].printTitle( mWriter );
	    mWriter.print( BAR );
	}
        newLine();
	printDashes();
    }


    /**
     * Prints out the row given. The elements in the enumeration correspond to
     * the column's data. This method handles putting the bars around the data,
     * and printing titles over each page/screen full.
     */
    public void printRow( Enumeration data ) {
	// The counter is reset before printTitles(), which adds three lines itself. A page therefore
	// holds 3 header lines plus 21 rows before titles repeat.
	if(mLines >= LINES_BETWEEN_TITLES) {
	    mLines = 0;
	    printTitles();
	}

        mWriter.print( mPrefix );
	mWriter.print( BAR );
	// Extra elements beyond the column count are ignored. A short enumeration ends the row early,
	// without the trailing cells or their bars. Each element must be a String or the cast throws
	// ClassCastException.
	for(int i=0; data.hasMoreElements() && i<mColumns.length; i++) {
	    mColumns[i].print( mWriter, (String) data.nextElement() );
	    mWriter.print( BAR );
	}
	newLine();
    }


    /**
     * This method is called when you are finished printing rows, but are not
     * finished with the table. This has the effect of drawing the line below the
     * rows, if they have been drawn. Or, if there are no rows, it simply prints
     * out an "empty table" string to indicate that.
     */
    public void endPrinting() {
	// Any printRow() call clears mEmpty, because it always reaches newLine(). The empty marker
	// appears only when no row was ever printed.
	if(mEmpty) {
            mWriter.print( mPrefix );
	    mWriter.print( EMPTY_TABLE );
	    newLine();
	} else
	    printDashes();
    }
}
