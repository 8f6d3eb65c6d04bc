/*
 * Maps a string column, type code 2, onto a String or String[] field of a mapped object, in both
 * directions. setFieldFromRow reads the column into the field, setRowFromField writes the field
 * into a column-to-literal table as SQL text, and setPreparedStatementValue binds the field as a
 * parameter. Array fields travel as a brace literal of double-quoted elements: setRowFromField
 * builds it and parseArray splits it back. Each public method catches any exception, logs it at
 * level 2 and does not rethrow it.
 */
package com.ellebex.util.sql;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Expresses the association between a column type and a user-defined field in a class.
 * This class is used by SQLTableMap.
 */

public class StringColumnDefinition extends ColumnDefinition {

    public StringColumnDefinition(String inColumnName, String inFieldName) {
        super (inColumnName, inFieldName);
    }

    public int getColumnType() {
        return 2;
    }

    /**
     * <p> Automatic conversion of SQL data into a field.
     */

    public void setFieldFromRow(Field inField, Object inObject,
                                ResultSet inResultSet) {

        try {
            // The field's declared type picks the path, so one definition serves both String and
            // String[] fields.
            if (inField.getType().isArray()) {
                String theArrayStr = inResultSet.getString(getColumnName());
                if (theArrayStr != null) {
                    String[] theValue = parseArray(theArrayStr);
                    inField.set(inObject, theValue);
                } else {
                    // A NULL column gives an empty array rather than null.
                    inField.set(inObject,new String[0]);
                }
            } else {
                String theValue = inResultSet.getString(getColumnName());
                inField.set(inObject, theValue);
            }
        } catch (Exception e) {
            logError(2, "During setFieldFromRow for " + getColumnName(), e);
        }
    }

    /**
     * <p> Automatic conversion of field values into SQL data -- for use with
     * insertions.  Takes the existing values out of the object and puts them
     * into the value table as SQL literals.
     */

    public void setRowFromField(Field inField, Object inObject,
                                Hashtable inValues) {

        try {
            if (inField.getType().isArray()) {
                Object theArray = inField.get(inObject);
                // Stays null for a null or empty array, so no entry is put and the column is left
                // out of the value table.
                String theArrayStr = null;

                if (theArray != null) {
                    int arrLen = Array.getLength(theArray);
                    if (arrLen > 0) {
                        theArrayStr = "'{";
                    }

                    for(int i=0;i<arrLen;i++) {
                        // Array escaping runs before quote doubling, so backslashes added for the
                        // element are not altered afterwards; for example, it"s becomes it\"s, and
                        // O'Neil becomes O''Neil.
                        String theVal = escapeQuotes(escapeArrayElement((String)Array.get(theArray, i)));
                        if (i > 0) {
                            theArrayStr = theArrayStr + ",\"" + theVal + "\"";
                        } else {
                            theArrayStr = theArrayStr + "\"" + theVal + "\"";
                        }
                    }
                    if (arrLen > 0) {
                        theArrayStr = theArrayStr + "}'";
                    }
                }
                if (theArrayStr != null) {
                    inValues.put(getColumnName(), theArrayStr);
                }
            } else {
                String theValue = (String) inField.get(inObject);
                if (theValue != null) {
                    inValues.put(getColumnName(), "'" + escapeQuotes(theValue) + "'");
                } else {
                    // A null String becomes the unquoted SQL keyword null, not the text 'null'.
                    inValues.put(getColumnName(), "null");
                }
            }
        } catch (Exception e) {
            logError(2, "During setRowFromField for " + getColumnName(), e);
        }
    }

    /**
     * Set the field's value as a string parameter of a prepared statement.
     */

    public void setPreparedStatementValue(Field inField, Object inObject,
                                          int inIndex, PreparedStatement inStatement) {
        String theValue;
        try {
            theValue = (String)inField.get(inObject);
            inStatement.setString(inIndex,theValue);
        } catch (Exception e) {
            logError(2, "During setPreparedStatementValue for " + getColumnName(), e);
        }
    }

    /**
     * Double single quotes so the value can be used inside a SQL string literal.
     */

    private static String escapeQuotes(String s) {
        // Null passes through, so callers may hand over a column value unchecked.
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                sb.append('\'');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Escape backslashes and double quotes for use inside a quoted array element.
     */

    private static String escapeArrayElement(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '"') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Split an array literal such as {a,"b,c",""} into its elements.
     */

    private static String[] parseArray(String s) {
        Vector theItems = new Vector();
        // Without a '{', indexOf gives -1, so start is 0 and parsing begins at the first
        // character.
        int start = s.indexOf('{') + 1;
        int end = s.lastIndexOf('}');
        // A missing '}' makes the content run to the end of the string.
        if (end < start) {
            end = s.length();
        }
        // Blank content such as {} or { } yields an empty array rather than one empty element.
        if (s.substring(start, end).trim().length() == 0) {
            return new String[0];
        }
        StringBuffer cur = new StringBuffer();
        boolean inQuotes = false;
        boolean quoted = false;
        // The loop runs one step past the content and treats that step as a comma, so the last
        // item is flushed like the others.
        for (int i = start; i <= end; i++) {
            char c = (i < end) ? s.charAt(i) : ',';
            // A backslash keeps the next character literally, but only when that character lies
            // inside the content.
            if (c == '\\' && i + 1 < end) {
                cur.append(s.charAt(++i));
            } else if (c == '"') {
                inQuotes = !inQuotes;
                quoted = true;
            } else if (c == ',' && (!inQuotes || i == end)) {
                // Quoted items keep their spaces and unquoted items are trimmed. This is how ""
                // survives as an empty element.
                theItems.add(quoted ? cur.toString() : cur.toString().trim());
                cur.setLength(0);
                quoted = false;
                inQuotes = false;
            } else {
                cur.append(c);
            }
        }
        return (String[]) theItems.toArray(new String[theItems.size()]);
    }



}
