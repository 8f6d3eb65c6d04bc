package com.ellebex.util.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/******************************************************************************
 * Executes a SQL Delete statement
 **/
public class SQLDelete extends SQLQuery
{
	protected String mTable;
	protected Vector mWheres = null;

	public SQLDelete (Database inDB, String inTable) throws SQLException
	{
		super (inDB);
		mTable = inTable;
	}

	/// Adds a Where expression, should be of the form ("{table_name}.{column_name} = ..."
	public void addWhere (String inWhere)
	{
		if (mWheres == null) {
			mWheres = new Vector ();
		}
		mWheres.addElement (inWhere);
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

	/// Returns a string that should be appended to the query (begins with space)
	public String generateWheres ()
	{
		if (mWheres == null)
			return "";
		StringBuffer sb = new StringBuffer ();
		sb.append (" WHERE");
		for (int i=0; i<mWheres.size(); i++) {
			sb.append (" ");
			sb.append (mWheres.elementAt(i).toString());
		}
		return sb.toString ();
	}

	public String generateQuery ()
	{
		StringBuffer sb = new StringBuffer ();
		sb.append ("DELETE FROM ");
		sb.append (mTable);
		sb.append (generateWheres ());
		return sb.toString ();
	}
}
