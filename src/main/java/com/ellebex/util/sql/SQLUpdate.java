package com.ellebex.util.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Update a set (or all) of columns.  The where statements are joined
 * with spaces, so callers supply connectives like "AND ". They are full
 * boolean expressions as Strings (like a=5 or c=4)
 *
 */

public class SQLUpdate extends SQLQuery {

    protected String mTable;
    protected Vector mColumns = new Vector();
    protected Vector mValues = new Vector();

    protected Vector mWheres = null;

    /**
     * Set up a new update.
     */

    public SQLUpdate(Database db, String table) throws SQLException {
        super(db);
        this.mTable = table;
    }

    /**
     * Add another column and value to update.
     */

    public void addColumn(String column, String value) {
        mColumns.addElement(column);
        mValues.addElement(value);
    }

    /**
     * Add another integer column and value to update.
     */

    public void addColumn(String column, int value) {
        mColumns.addElement(column);
        mValues.addElement(new Integer(value));
    }

    /**
     * Try and guess what kind of object we've got.
     */

    public void addColumn(String column, Object value) {
        if (value instanceof Integer) {
            addColumn(column, ((Integer)value).intValue());
        } else {
            addColumn(column, value.toString());
        }
    }

    /**
     * Add another where clause.
     */

    public void addWhere(String where) {
        if (mWheres == null) {
            mWheres = new Vector();
        }
        mWheres.addElement(where);
    }

    /**
     * Run the update.
     */

    public ResultSet execute() throws SQLException {
        String q = generateQuery();
        mStatement.executeUpdate(q);
        return null;
    }

    /**
     * Generate the list of where expressions in our query
     */

    public String generateWheres() {
        if (mWheres == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(" WHERE");
        for (int i=0; i<mWheres.size(); i++) {
            sb.append(" ");
            sb.append(mWheres.elementAt(i).toString());
        }
        return sb.toString();
    }

    /**
     * Generate the query and return it.
     */

    public String generateQuery() {
        Object o;
        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE " + mTable + " SET ");
        for (int i=0; i<mColumns.size(); i++) {
            if (i>0) {
                sb.append(", ");
            }
            sb.append(mColumns.elementAt(i));
            sb.append('=');
            o = mValues.elementAt(i);
            if (o instanceof Integer) {
                sb.append(o.toString());
            } else {
                sb.append("'" + escapeQuotes(o.toString()) + "'");
            }
        }
        sb.append(generateWheres());
        return sb.toString();
    }

    /**
     * Double single quotes so the value can be used inside a SQL string literal.
     */

    private static String escapeQuotes(String s) {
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

}
