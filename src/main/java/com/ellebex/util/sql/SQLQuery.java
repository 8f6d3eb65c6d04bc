package com.ellebex.util.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base for SQL operations.  We use SQLQuery to run
 * raw queries and as the base for other semantic SQL operations. You should
 * avoid using this if one of the other objects can accomplish the task.
 *
 */

public abstract class SQLQuery {

    protected Database mDB = null;
    protected Connection mConn;
    protected Statement mStatement;
    protected boolean mOwnStatement = false;
    protected boolean mOwnConnection = false;
    protected boolean mClosed = false;

    /**
     * Return a new query.
     * @param db a database to use.
     */

    protected SQLQuery(Database db) throws SQLException {
        mDB = db;

        // get a connection, retrying once a second up to 10 times

        int attempts = 0;
        while (true) {
            mConn = db.getConnection();
            if (mConn != null) {
                break;
            }
            if (++attempts == 10) {
                System.err.println("Couldn't get a database connection after 10 attemtps.");
                throw new SQLException("Couldn't get connection for SQLQuery.");
            }
            try {
                Thread.currentThread().sleep(1000);
            }
            catch (InterruptedException ie) {
                ColumnDefinition.logError(1, "SQLQuery", ie);
                throw new SQLException("(Interrupted) Couldn't get connection for SQLQuery.");
            }
        }
        mStatement = mConn.createStatement();
        mOwnConnection = true;
        mOwnStatement = true;
    }


    /**
     * Derived classes implement generateQuery to generate their query.
     */

    public abstract String generateQuery();

    /**
     * Execute the SQLQuery and return the ResultSet.
     */

    public ResultSet execute() throws SQLException {
        String q = generateQuery();
        return mStatement.executeQuery(q);
    }

    /**
     * Close the SQLQuery.
     */

    public void close() {
        if (mClosed) {
            return;
        }
        try {
            if (mOwnStatement) {
                mStatement.close();
            }
            if (mOwnConnection) {
                mDB.returnConnection(mConn);
            }
        } catch (SQLException sqle) {
            ColumnDefinition.logError(1, "SQLQuery", sqle);
        }
        mClosed = true;
    }

    /**
     * Pull the string out of the given column, trimmed.
     * If an error happens or the string is null, return ""
     */

    public static String getTrimmedResultString(ResultSet rs, String column) {
        return getTrimmedResultString(rs, column, "");
    }

    /**
     * Pull the string out of the given column, trimmed.
     * If an error happens or the string is null, return defaultVal
     * untrimmed.
     */

    public static String getTrimmedResultString(ResultSet rs, String column,
                                                String defaultVal) {
        try {
            String s = rs.getString(column);
            if (s == null) {
                return defaultVal;
            }
            return s.trim();
        }
        catch (SQLException sqle) {
            ColumnDefinition.logError(1, "SQLQuery", sqle);
        }
        return defaultVal;
    }


    /**
     * Either insert a row (if it doesn't exist) or set the values on the
     * row that's already there.
     *
     * The select and the following insert or update are not atomic, so
     * call this from synchronized code or expect SQLExceptions.
     */

    public static void insertOverExisting(Database db, String tableName,
                                          Object[] selectorColumns, Object[] selectorValues,
                                          Object[] newColumns, Object[] newValues)
        throws SQLException {
        SQLSelect q = null;
        SQLInsert ins = null;
        SQLUpdate upd = null;
        try {
            q = new SQLSelect(db, tableName);
            for (int i=0; i<selectorColumns.length; i++) {
                boolean isStr = selectorValues[i] != null && !(selectorValues[i] instanceof Number)
                    && !(selectorValues[i] instanceof Boolean);
                String val = isStr ? escapeQuotes(String.valueOf(selectorValues[i]))
                    : String.valueOf(selectorValues[i]);
                String str = selectorColumns[i] + "=" +
                    (isStr ? "'" : "") + val +
                    (isStr ? "'" : "");
                if (i>0) {
                    q.addWhere("AND " + str);
                } else {
                    q.addWhere(str);

                }
            }

            ResultSet rs=q.execute();

            if (rs.next()) {
                // it's there, do an update

                q.close();
                upd = new SQLUpdate(db, tableName);
                for (int i=0; i<selectorColumns.length; i++) {
                    boolean isStr = selectorValues[i] != null && !(selectorValues[i] instanceof Number)
                        && !(selectorValues[i] instanceof Boolean);
                    String val = isStr ? escapeQuotes(String.valueOf(selectorValues[i]))
                        : String.valueOf(selectorValues[i]);
                    String str = selectorColumns[i] + "=" +
                        (isStr ? "'" : "") + val +
                        (isStr ? "'" : "");
                    if (i>0) {
                        upd.addWhere("AND " + str);
                    } else {
                        upd.addWhere(str);

                    }
                }
                for (int i=0; i<newColumns.length; i++) {
                    upd.addColumn((String) newColumns[i], newValues[i]);
                }
                upd.execute();
                upd.close();
            } else {

                // not there.  Do an insert.

                q.close();
                ins = new SQLInsert(db, tableName);
                for (int i=0; i<selectorColumns.length; i++) {
                    ins.addColumn((String) selectorColumns[i], selectorValues[i]);
                }
                for (int i=0; i<newColumns.length; i++) {
                    ins.addColumn((String) newColumns[i], newValues[i]);
                }
                ins.execute();
                ins.close();
            }
        }
        catch (Exception e) {
            if (q!=null) {
                q.close();
            }
            if (ins!=null) {
                ins.close();
            }
            if (upd!=null) {
                upd.close();
            }
            ColumnDefinition.logError(1, "SQLQuery", e);
            throw e;
        }
        return;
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
