package com.ellebex.util.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/******************************************************************************
 * Executes a SQL Insert statement
 **/
public class SQLInsert extends SQLQuery
{
	protected String mTable;
	protected Vector mColumns = new Vector ();
	protected Vector mValues = new Vector ();

	public SQLInsert (Database inDB, String inTable) throws SQLException
	{
		super (inDB);
		mTable = inTable;
	}

	/// Adds a value to the insert
	///     column -- the columns name, not optionally prepended by table name.
	///     value -- the value to insert, quoted as a string.
	public void addColumn (String inColumn, String inValue)
	{
		mColumns.addElement (inColumn);
		mValues.addElement (inValue);
	}

	/// Adds an Integer value to the insert
	///     column -- the columns name, not optionally prepended by table name.
	///     value -- the integer value to insert.
	public void addColumn (String inColumn, int inValue)
	{
		mColumns.addElement (inColumn);
		mValues.addElement (new Integer(inValue));
	}

	/// Adds a value to the insert
	///     column -- the columns name, not optionally prepended by table name.
	///     value -- the value to insert; Integers are added unquoted.
	public void addColumn (String inColumn, Object inValue)
	{
		if (inValue instanceof Integer) {
			addColumn (inColumn, ((Integer)inValue).intValue ());
		} else {
			addColumn (inColumn, inValue.toString ());
		}
	}



	/******************************************************************************
	 * Executes the query, returning a ResultSet or null.
	 **/
	public ResultSet execute () throws SQLException
	{
		String q = generateQuery ();
		mStatement.executeUpdate (q);
		return null;
	}

	public String generateQuery ()
	{
		StringBuffer sb = new StringBuffer ();
		sb.append ("INSERT INTO "+mTable+" (");
		for (int i=0; i<mColumns.size(); i++) {
			if (i>0)
				sb.append (", ");
			sb.append (mColumns.elementAt(i));
		}
		sb.append (") values (");
		for (int i=0; i<mValues.size(); i++) {
			if (i>0)
				sb.append (", ");
			Object o = mValues.elementAt(i);
			if (o instanceof Integer) {
				sb.append (o.toString ());
			} else {
				// Double embedded quotes so the value stays a single SQL literal
				sb.append ("'"+o.toString ().replace ("'", "''")+"'");
			}
		}
		sb.append (")");
		return sb.toString ();
	}
}
