/*
 * Parses the input stream as XML and prints it as a text table through Table. The first element
 * yielded under the document's first child supplies the column headers, and each later element
 * supplies one row. Header attributes set each column's width and alignment, and the header text
 * becomes its title. Output goes through a PrintWriter that is flushed but not closed at the end.
 */
package com.ellebex.rolloutexpress.ui.formatters;

import com.ellebex.rolloutexpress.ui.Formatter;
import com.ellebex.rolloutexpress.ui.converters.String2Integer;
import com.ellebex.util.DOMElementEnumeration;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.file.XMLUtil;
import com.ellebex.util.table.Column;
import com.ellebex.util.table.Table;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * (INTERNAL) A Formatter that parses an XML stream and displays
 * the contents in a neatly formatted table.
 *
 *
 */
public class TableFormatter implements Formatter {

    private static final String ATTR_WIDTH = "width";
    private static final String ATTR_ALIGN = "align";

    private static final String VAL_ALIGN_LEFT = "left";
    private static final String VAL_ALIGN_CENTER = "center";
    private static final String VAL_ALIGN_RIGHT = "right";


    private static final int DEFAULT_WIDTH = 10;
    // left alignment
    private static final int DEFAULT_ALIGN = Column.ALIGN_LEFT;

    /**
     * One parser per instance is reused by every write call; src must be an InputStream, as
     * SerialFormatter supplies.
     */
    private DocumentBuilder mBuilder = XMLUtil.getDocumentBuilder();

    /**
     * Write the object to the output stream
     */
    public void write(Object src, OutputStream out) throws Exception {
        DOMElementEnumeration e = new DOMElementEnumeration(mBuilder.parse((InputStream)src).getFirstChild());

        PrintWriter pw = new PrintWriter(out);

        Vector columns = new Vector();
        DOMElementEnumeration eh = new DOMElementEnumeration(e.nextElement());
        while (eh.hasMoreElements()) {
            Node header = (Node)eh.nextElement();
            NamedNodeMap attr = header.getAttributes();
            // Example: a header without width gets 10; width="25" gets whatever String2Integer
            // produces from "25".
            int width = DEFAULT_WIDTH;
            Node widthNode = attr.getNamedItem(ATTR_WIDTH);
            if (widthNode != null) {
                width = String2Integer.convert(widthNode.getNodeValue());
            }
            Node alignNode = attr.getNamedItem(ATTR_ALIGN);
            int align = DEFAULT_ALIGN;
            // alignment codes: 0 = left, 1 = center, 2 = right
            if (alignNode != null) {
                // Only 'left' and 'right' are matched; any other present value, such as 'middle',
                // centers the column, while an absent attribute keeps the left default.
                if (VAL_ALIGN_LEFT.equals(alignNode.getNodeValue())) {
                    align = Column.ALIGN_LEFT;
                } else if (VAL_ALIGN_RIGHT.equals(alignNode.getNodeValue())) {
                    align = Column.ALIGN_RIGHT;
                } else {
                    align = Column.ALIGN_CENTER;
                }
            }
            // The header's first child node value is the title, so an empty header element throws
            // NullPointerException here.
            columns.addElement(new Column(width, align, header.getFirstChild().getNodeValue()));
        }

        // Copies the column list into a Column[].
        Table t = new Table(pw, (Column[]) CollectionUtil.mapClass(columns, Column[].class));

        // One array sized to the column count is refilled for each row; a row with more cells than
        // headers throws ArrayIndexOutOfBoundsException.
        String[] data = new String[columns.size()];

        while (e.hasMoreElements()) {
            int i = 0;
            DOMElementEnumeration ev = new DOMElementEnumeration(e.nextElement());
            while (ev.hasMoreElements()) {
                data[i++] = ((Node)ev.nextElement()).getFirstChild().getNodeValue();
            }
            t.printRow(CollectionUtil.getEnumeration(data));
        }

        t.endPrinting();
        // PrintWriter buffers its text, so without this flush the table might never reach out; out
        // itself is left open for the caller.
        pw.flush();
    }

}
