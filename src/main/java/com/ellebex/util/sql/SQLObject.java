/*
 * Maps objects of SQLObject subclasses to rows of one table each, using the SQLTableMap found for
 * the object's class and the ColumnDefinitions it holds, which copy values between public fields
 * and SQL text. The static builders turn a map into SELECT, INSERT, UPDATE, DELETE and CREATE
 * TABLE text. The operation methods borrow a connection from the shared static database, run that
 * text, and turn result rows into new instances through reflection, handing the connection back on
 * success and on failure alike. registerDefaultDatabase must run before any database call, since
 * every one of them dereferences the static database. Most failures are logged and end as null, 0
 * or no effect; insert, update and delete rethrow SQLException.
 */
package com.ellebex.util.sql;

import com.ellebex.util.logger.Logger;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//-----------------------------------------------------------------------------
// Title:        SQLObject class
// Description:  Combines with SQLTableMap and ColumnDefinition to support
//               simple object reflection to SQL.
//-----------------------------------------------------------------------------



public class SQLObject{


	/**
	 * Shared by every instance and every static operation, so all mapped classes talk to one
	 * database; it stays null until registerDefaultDatabase is called.
	 */
	protected static Database sDefaultDatabase;

    // Supported DataTypes
	public static final int INTEGER = 1;
	/**
	 * Type codes compared against ColumnDefinition.getColumnType() when building forms and CREATE
	 * TABLE text.
	 */
	public static final int STRING = 2;
	public static final int DATE = 3;
	public static final int BOOLEAN = 4;
	public static final int BLOB = 5;
	public static final int LONG = 6;

	public static void registerDefaultDatabase( Database inDB )
	{
		// Replaces the database for all later operations, including ones on objects created
		// earlier.
		sDefaultDatabase = inDB;
	}
	public static Database getDefaultDatabase( )
	{
		return sDefaultDatabase;
	}
	/**
	 *	Set this value to true to tell the SQLObject to generate
	 *  table keys on the fly based in the series Key table
	 *  Not that all Increment fields should be in the Key collection,
	 *  but not all Key fields should be Increments
	 */
	protected boolean mAutoGenerateKeys = false;
	/**
	 *  Not used in this package, provides a method to
	 *  initialize a SQLObject from a given ResultSet cursor.
	 *
	 */
	public void reconstitute( ResultSet inRS )
		throws SQLException
	{
		// Fills this object's mapped public fields from the current row of the cursor; the caller
		// positions the cursor, and auto key generation is switched off as a side effect.
		reconstituteObject( this, SQLTableMap.findObjectMap( this ), inRS );
	}

	/**
	 *  Not used in this package, builds a MySQL CREATE TABLE statement
	 *  for this object's table.
	 *
	 */
	public String buildMySQLCreate( )
	                    throws SQLException
	{
		// Throws if no map is found for this object's class; the text is built but not executed.
		return constructMySQLCreateTableStatement( SQLTableMap.findObjectMap( this ));
	}
	/**
	 *  Not used in this package, can be used during overriding loadFromQueryParams
	 *  to build GUI based selection forms.
	 *
	 */
	public String generateHTTPForm( )
	{
		// Each mapped column adds one labelled input followed by a line break; an exception stops
		// the loop and the part built so far is still returned.
		StringBuffer sb = new StringBuffer( );
		/**
		 * Interrogate this object
		 *
		 */
		try
		{
			sb.append("<FORM ACTION=... METHOD=...>");
			SQLTableMap map = SQLTableMap.findObjectMap( this );
			Enumeration elems = map.getMappings( ).elements( );
			while( elems.hasMoreElements( ))
			{
				ColumnDefinition cd = (ColumnDefinition)elems.nextElement( );
				// The label is the field name without its first character.
				sb.append( cd.getFieldName( ).substring(1));
				// BLOB columns and unknown types get a label but no input element.
				switch( cd.getColumnType( ))
				{
					case INTEGER:
					case LONG:
					sb.append( "<INPUT TYPE=TEXT NAME="+cd.getFieldName( )+">" );
					break;
					case STRING:
					sb.append( "<INPUT TYPE=TEXT NAME="+cd.getFieldName( )+">" );
					break;
					case DATE:
					sb.append( "<INPUT TYPE=TEXT NAME="+cd.getFieldName( )+">" );
					break;
					case BOOLEAN:
					sb.append( "<INPUT TYPE=CHECKBOX NAME="+cd.getFieldName( )+">" );
					break;
				}

				// The key collection is checked by field name here, whereas the insert builders
				// check it by column name.
				if( map.getKeys().contains(cd.getFieldName( )))
				{
					sb.append( " - key; optional for new records");
				}
				sb.append( "<BR>" );
			}
		}
		catch( Exception e )
		{
			ColumnDefinition.logError( 1, "SQLObject", e );
		}
		return sb.toString( );
	}


	/**
	 *   Reconstitution methods
	 *
	 */
	protected static void reconstituteObject( Object ioObj, SQLTableMap inMap, ResultSet inRS )
					throws SQLException
	{
		// The cast below needs a SQLObject, so other objects are rejected before any field is
		// touched.
		if( !(ioObj instanceof SQLObject ))
		{
			throw new SQLException( "Object passed to reconstituteObject must be a SQLObject." );
		}
		// make sure a reconstituted object doesn't cause
		// a new SQL key to be generated.
		//
		((SQLObject)ioObj).mAutoGenerateKeys = false;
		// Each column is set separately; a failure on one column is logged and the rest are still
		// filled.
		Enumeration keys = inMap.getMappings().elements( );
		while( keys.hasMoreElements( ))
		{
			try
			{
				ColumnDefinition cd = (ColumnDefinition)keys.nextElement( );
				// getField finds public fields only, so every mapped field must be public in the
				// mapped class or one of its supertypes.
				Field theField = inMap.getMappedClass().getField( cd.getFieldName( ) );
				cd.setFieldFromRow( theField, ioObj, inRS );
			}
			catch( Exception e )
			{
				e.printStackTrace( );
				ColumnDefinition.logError( 1, "SQLObject", e );
			}
		}
	}
	/**
	 * This method uses ColumnDefinitions associated with an object to construct
	 * the value list that matches it.
	 *
	 */
	protected static Hashtable constructValuesTable( SQLObject ioObj, SQLTableMap inMap )
	{
		// The returned table is keyed as setRowFromField stores it; the builders below read it by
		// column name, and a column whose field could not be read is simply absent.
		Enumeration keys = inMap.getMappings().elements( );
		Hashtable outTable = new Hashtable ( );

		while( keys.hasMoreElements( ))
		{

			try
			{
				ColumnDefinition cd = (ColumnDefinition)keys.nextElement( );
				Field theField = inMap.getMappedClass().getField( cd.getFieldName( ) );
				cd.setRowFromField( theField, ioObj, outTable );
			}
			catch( Exception e )
			{
				ColumnDefinition.logError( 1, "SQLObject", e );
			}
		}
		return outTable;
	}

    /**
     * constructs a one field hashtable that can be used by
     * operations such as executeSelect when only one query parameter
     * is needed.
     *
     */
	protected static Hashtable buildQuery( String inField, String inValue )
	{
		// The key must be a field name, because constructSelectStatement looks parameters up by
		// field name; the value is copied into the SQL unchanged, so string values must carry
		// their own quotes.
		Hashtable t = new Hashtable();
		t.put( inField, inValue );
		return t;
	}
    /**
     * SQL Operations
     *
     */
	protected static Object[] selectObjects( Hashtable inQueryParams, SQLTableMap inMap )
	{
		// Same as the three-argument form with no ORDER BY.
		return selectObjects( inQueryParams, inMap, null );
	}
	/**
	 * Returns an array whose runtime type is the mapped class, so callers can cast it to that
	 * class's array type; no rows gives an empty array, any failure gives null.
	 */
	protected static Object[] selectObjects( Hashtable inQueryParams, SQLTableMap inMap, Vector inOrderParams )
	{
		Connection conn = null;
		Statement stmt = null;
		try
		{
			conn = sDefaultDatabase.getConnectionWithRetry( );
			stmt = conn.createStatement( );
			Vector results = new Vector( );
			String query = constructSelectStatement( inQueryParams, inMap, inOrderParams );
			ResultSet rs = stmt.executeQuery( query );
			while( rs.next( ))
			{
				// Needs an accessible no-argument constructor; otherwise the whole select fails
				// and returns null.
				Object o = inMap.getMappedClass( ).newInstance( );
				reconstituteObject( o, inMap, rs );
				results.addElement( o );
			}
			// close before returneing
			stmt.close();
			// The connection is returned only after the statement is closed, which also closes its
			// result set.
			sDefaultDatabase.returnConnection( conn );
			Object[] oArray = (Object[])Array.newInstance( inMap.getMappedClass( ), results.size( ));
			results.copyInto( oArray );
			return oArray;
		}
		catch( Exception e )
		{
			try
			{
				if( stmt != null )
				{
					stmt.close( );
				}
			}
			catch( SQLException sqle )
			{
			}
			// conn may still be null here when getting the connection failed.
			sDefaultDatabase.returnConnection( conn );
			e.printStackTrace( );
			ColumnDefinition.logError( 1, "SQLObject.selectObjects ", e );
		}
		return null;
	}
	protected static Object selectObject( String inWhereAndOrderBy, SQLTableMap inMap )
	{
		// Null and an empty result are both reported as null; only the first row is kept even when
		// more match.
		Object[] theObjects = selectObjects( inWhereAndOrderBy, inMap );
		if( theObjects == null || theObjects.length == 0 )
		{
			return null;
		}
		return theObjects[0];
	}
	protected static Object[] selectObjects( String inWhereAndOrderBy, SQLTableMap inMap )
	{
		Connection conn = null;
		Statement stmt = null;
		try
		{
			conn = sDefaultDatabase.getConnectionWithRetry( );
			stmt = conn.createStatement( );
			Vector results = new Vector( );
			String query = "SELECT * FROM " + inMap.getTableName( );
			// A null argument throws here inside the try, so the method returns null. Any other
			// text is appended after WHERE, so it must open with a condition, which an ORDER BY
			// may follow.
			if( !inWhereAndOrderBy.equals("") )
			{
				query = query + " WHERE "+inWhereAndOrderBy;
			}
			// A static method has no instance, so a throwaway SQLObject stands in as the logging
			// context.
			logDebug( "SQLObject.selectObjects "+query, new SQLObject( ));
			ResultSet rs = stmt.executeQuery( query );
			while( rs.next( ))
			{
				Object o = inMap.getMappedClass( ).newInstance( );
				reconstituteObject( o, inMap, rs );
				results.addElement( o );
			}
			// close before return
			stmt.close( );
			sDefaultDatabase.returnConnection( conn );
			Object[] oArray = (Object[])Array.newInstance( inMap.getMappedClass( ), results.size( ));
			results.copyInto( oArray );
			return oArray;
		}
		catch( Exception e )
		{
			try
			{
				if( stmt != null )
				{
					stmt.close( );
				}
			}
			catch( SQLException sqle )
			{
			}
			sDefaultDatabase.returnConnection( conn );
			e.printStackTrace( );
			ColumnDefinition.logError( 1, "SQLObject.selectObjects ", e );
		}
		return null;
	}

	public void insert( )
		throws SQLException
	{
		// The map lookup is outside the try, so a missing map reaches the caller as SQLException
		// before any connection is taken.
		SQLTableMap Map = SQLTableMap.findObjectMap( this );
		Connection conn = null;
		Statement stmt = null;
		try
		{
			conn = sDefaultDatabase.getConnectionWithRetry( );
			stmt = conn.createStatement( );
			String query = constructInsertStatement( this, Map );
			logDebug( "SQLObject.insertObject "+query, this );
			stmt.executeUpdate( query );
			logDebug( "SQLObject.insertObject "+query+" succeeded", this );
			stmt.close();
			// Clearing stmt stops the catch blocks from closing it a second time if returning the
			// connection throws.
			stmt = null;
			sDefaultDatabase.returnConnection( conn );
		}
		//Rethrow SQLExceptions
		catch( SQLException e )
		{
			try
			{
				if( stmt != null )
				{
					stmt.close( );
				}
			}
			catch( SQLException sqle )
			{
				ColumnDefinition.logError( 1, "SQLObject", sqle );
			}
			ColumnDefinition.logError( 1, "SQLObject", e );
			sDefaultDatabase.returnConnection( conn );
			// The connection is returned before rethrowing, so the caller sees the error without
			// losing a pooled connection.
			throw e;
		}
		//Swallow anything else
		catch( Exception generalE )
		{
			try
			{
				if( stmt != null )
				{
					stmt.close( );
				}
			}
			catch( SQLException sqle )
			{
				ColumnDefinition.logError( 1, "SQLObject", sqle );
			}
			ColumnDefinition.logError( 1, "SQLObject", generalE );
			// Errors that are not SQL errors are logged and swallowed; the caller cannot tell them
			// apart from success.
			sDefaultDatabase.returnConnection( conn );
		}
	}
	/**
	 * gDebugLevel sets the level of tracing to perform
	 * The levels defined here can be expanded to included finer
	 * granularity and more logical distribution of the messages
	 */
	public static int gDebugLevel = 1;
	/**
	 * DEBUGVERBOSE and DEBUGMODERATE are not compared with gDebugLevel anywhere in this class.
	 */
	public static final int DEBUGVERBOSE = 10;
	public static final int DEBUGMODERATE = 2;

	public static void logDebug( String inMessage, Object inObj )
	{
		// Messages pass only when gDebugLevel is at least 1 and the Logger enables debug output
		// for the given object.
		if( gDebugLevel >= 1 && Logger.isDebugEnabled( inObj ) )
			Logger.debug( inMessage, inObj );
	}
	public void update( )
		throws SQLException
	{
		SQLTableMap Map = SQLTableMap.findObjectMap( this );
		Connection conn = null;
		Statement stmt = null;
		try
		{
			// Unlike insert and the selects, update and delete use getConnection rather than
			// getConnectionWithRetry.
			conn = sDefaultDatabase.getConnection( );
			stmt = conn.createStatement( );
			String query = constructUpdateStatement( this, Map );
			logDebug( "SQLObject.updateObject "+query, this );
			stmt.executeUpdate( query );
			stmt.close();
			stmt = null;
			sDefaultDatabase.returnConnection( conn );
		}
		catch( Exception e )
		{
			try
			{
				if( stmt != null )
				{
					stmt.close( );
				}
			}
			catch( SQLException sqle )
			{
			}
			sDefaultDatabase.returnConnection( conn );
			ColumnDefinition.logError( 1, "SQLObject", e );
			// Only SQL errors reach the caller; any other exception ends the update after being
			// logged.
			if( e instanceof SQLException )
			{
				throw (SQLException)e;
			}
		}
	}

	public void delete( )
		throws SQLException
	{
		SQLTableMap Map = SQLTableMap.findObjectMap( this );
		Connection conn = null;
		Statement stmt = null;
		try
		{
			// Same pattern as update: rows are chosen by the key columns that have non-null
			// values.
			conn = sDefaultDatabase.getConnection( );
			stmt = conn.createStatement( );
			String query = constructDeleteStatement( this, Map );
			logDebug( "SQLObject.deleteObject "+query, this );
			stmt.executeUpdate( query );
			stmt.close();
			stmt = null;
			sDefaultDatabase.returnConnection( conn );
		}
		catch( Exception e )
		{
			try
			{
				if( stmt != null )
				{
					stmt.close( );
				}
			}
			catch( SQLException sqle )
			{
			}
			sDefaultDatabase.returnConnection( conn );
			ColumnDefinition.logError( 1, "SQLObject", e );
			if( e instanceof SQLException )
			{
				throw (SQLException)e;
			}
		}
	}


	/**
	 * Builds selects from parameters
	 *
	 */
	protected static String constructSelectStatement( Hashtable inQueryParams, SQLTableMap inMap, Vector inOrderParams )
	{
		// Example: params {mId:"5"} with field mId mapped to column ID, and order ["mId"], give
		// "SELECT * FROM T WHERE ID=5 ORDER BY ID".
		StringBuffer sb = new StringBuffer( );
		sb.append( "SELECT * FROM " + inMap.getTableName( ));
		if( inQueryParams != null )
		{
			// The loop runs over the mapped columns, not over the parameters, so parameters whose
			// keys are not mapped field names are ignored.
			Enumeration keys = inMap.getMappings().elements( );
			boolean any = false;
			while( keys.hasMoreElements( ))
			{
				ColumnDefinition cd = (ColumnDefinition)keys.nextElement( );
				String inQueryValue = (String)inQueryParams.get( cd.getFieldName( ) );
				if( inQueryValue != null )
				{
					if( any )
					{
						sb.append( " AND " );
					}
					else
					{
						sb.append( " WHERE " );
					}
					any = true;
					// Conditions are joined with AND in the order the mappings enumerate and
					// compare for equality only.
					sb.append( cd.getColumnName( ));
					sb.append( "=" );
					sb.append( inQueryValue );
				}
			}
		}
		if( inOrderParams != null )
		{
			Enumeration order = inOrderParams.elements( );
			boolean first = true;
			while( order.hasMoreElements( ))
			{
				String orderTerm = (String)order.nextElement( );
				// Order terms are field names; terms with no mapped column are skipped, and no
				// ORDER BY is written when none match.
				ColumnDefinition cd = inMap.getColumnForField( orderTerm );
				if( cd != null )
				{
					if( first )
					{
						sb.append( " ORDER BY " );
					}
					else
					{
						sb.append( ", " );
					}
					first = false;
					sb.append( cd.getColumnName( ));
				}
			}
		}
		return sb.toString( );
	}
	protected static String constructInsertStatement( SQLObject inObj, SQLTableMap inMap )
	{
		StringBuffer sb = new StringBuffer( );
		// Both passes below apply the same test to each column in the same order, which keeps the
		// column list and the value list aligned.
		Hashtable values = constructValuesTable( inObj, inMap );
		sb.append( "INSERT INTO "+inMap.getTableName( )+" (" );
		Enumeration elems = inMap.getMappings( ).elements( );
		boolean first = true;
		while( elems.hasMoreElements( ))
		{
			ColumnDefinition cd = (ColumnDefinition)elems.nextElement( );
			if ( inObj.mAutoGenerateKeys && inMap.getKeys().contains(cd.getColumnName( )) )
			{
				// Auto-generated keys are only listed for database type 1.
				//
				if (sDefaultDatabase.getDatabaseType() == 1 )
				{
					if( !first )
					{
						sb.append( "," );
					}
					first = false;
					sb.append( cd.getColumnName( ));
				}
			}
			else
			{
				// A column is written when it has a value, or when it is neither default-insert
				// nor read-only; in that second case a missing value is appended as the text null.
				if( values.get( cd.getColumnName( )) != null || (!inMap.isDefaultInsert( cd.getColumnName() ) & !inMap.isReadOnly(cd.getColumnName()) )  )
				{
					if( !first )
					{
						sb.append( "," );
					}
					first = false;
					sb.append( cd.getColumnName( ));
				}
			}
		}
		sb.append( ") values (" );
		first = true;
		elems = inMap.getMappings( ).elements( );
		while( elems.hasMoreElements( ))
		{
			ColumnDefinition cd = (ColumnDefinition)elems.nextElement( );
			if ( inObj.mAutoGenerateKeys && inMap.getKeys().contains(cd.getColumnName( )) )
			{
				// Auto-generated keys take the sequence's next value for database type 1.
				//
				if (sDefaultDatabase.getDatabaseType() == 1)
				{
					if( !first )
					{
						sb.append( "," );
					}
					first = false;
					// For database type 1 the key's value is the next value of a sequence named
					// after the column.
					sb.append( cd.getColumnName( )+".nextVal" );
				}
			}
			else
			{
				if( values.get( cd.getColumnName( )) != null || (!inMap.isDefaultInsert( cd.getColumnName() ) & !inMap.isReadOnly(cd.getColumnName()) )  )
				{
					if( !first )
					{
						sb.append( "," );
					}
					first = false;
					// Values come out of the table as ready SQL text; a null entry appends the
					// four letters null.
					sb.append( values.get( cd.getColumnName( )));
				}
			}
		}
		sb.append( ")" );
		return sb.toString( );
	}

	protected static PreparedStatement constructPreparedInsertStatement( Connection inConn, SQLObject inObj, SQLTableMap inMap )
		throws SQLException
	{
		StringBuffer sb = new StringBuffer( );
		sb.append( "INSERT INTO "+inMap.getTableName( )+" (" );
		Enumeration elems = inMap.getMappings( ).elements( );
		boolean first = true;
		while( elems.hasMoreElements( ))
		{
			ColumnDefinition cd = (ColumnDefinition)elems.nextElement( );
			if ( inObj.mAutoGenerateKeys && inMap.getKeys().contains(cd.getColumnName( )) )
			{
				// Auto-generated keys are skipped.
				//
			}
			else
			{
				if( !first )
				{
					sb.append( "," );
				}
				first = false;
				sb.append( cd.getColumnName( ));
			}
		}
		sb.append( ") values (" );
		first = true;
		elems = inMap.getMappings( ).elements( );
		while( elems.hasMoreElements( ))
		{
			ColumnDefinition cd = (ColumnDefinition)elems.nextElement( );
			if ( inObj.mAutoGenerateKeys && inMap.getKeys().contains(cd.getColumnName( )) )
			{
				// Auto-generated keys are skipped.
				//
			}
			else
			{
				if( !first )
				{
					sb.append( "," );
				}
				first = false;
				sb.append( "?" );
			}
		}
		sb.append( ")" );
		// Parameters are numbered from 1, matching the order of the question marks written above.
		PreparedStatement stmt = inConn.prepareStatement( sb.toString( ));
		int index = 1;
		boolean prepared = false;
		try
		{
			elems = inMap.getMappings( ).elements( );
			while( elems.hasMoreElements( ))
			{
				ColumnDefinition cd = (ColumnDefinition)elems.nextElement( );
				if ( inObj.mAutoGenerateKeys && inMap.getKeys().contains(cd.getColumnName( )) )
				{
					// Auto-generated keys are skipped.
					//
				}
				else
				{
					Field theField = inMap.getMappedClass().getField( cd.getFieldName( ) );
					// Each ColumnDefinition binds its own field to the parameter at index, so
					// index must advance only for columns that got a placeholder.
					cd.setPreparedStatementValue( theField, inObj, index, stmt );
					index++;
				}
			}
			prepared = true;
		}
		catch( NoSuchFieldException nsf )
		{
			// Turning a missing field into SQLException keeps the method's declared exception
			// type.
			throw new SQLException( "Unknown field encountered during preparation of insert statement: "+nsf.toString( ));
		}
		finally
		{
			// Any exception during binding closes the statement before it propagates; on success
			// the caller owns the statement and must close it.
			if( !prepared )
			{
				try
				{
					stmt.close( );
				}
				catch( SQLException sqle )
				{
				}
			}
		}
		return stmt;
	}
	protected static String constructUpdateStatement( SQLObject inObj, SQLTableMap inMap )
	{
		StringBuffer sb = new StringBuffer( );
		Hashtable values = constructValuesTable( inObj, inMap );
		sb.append( "UPDATE "+inMap.getTableName( )+" SET " );
		Enumeration elems = inMap.getMappings( ).elements( );
		boolean first = true;
		while( elems.hasMoreElements( ))
		{
			ColumnDefinition cd = (ColumnDefinition)elems.nextElement( );
			// Every non-read-only column goes into SET, including key columns and columns whose
			// value is null, which appear as =null.
			if (!inMap.isReadOnly( cd.getColumnName() ))
			{
				if( !first )
				{
					sb.append( "," );
				}
				sb.append( cd.getColumnName( ));
				sb.append( "=" );
				sb.append( values.get( cd.getColumnName( )));
				first = false;
			}
		}
		// Update must be keyed
		//
		Enumeration keys = inMap.getKeys().elements();
		sb.append(" WHERE ");
		boolean any = false;
		while( keys.hasMoreElements( ))
		{
			// get key from map keys
			String theKey = (String)keys.nextElement( );
			// Keys are used to look up their ColumnDefinition in the mappings, then its value by
			// column name.
			ColumnDefinition cd = (ColumnDefinition)inMap.getMappings().get( theKey );
			String inQueryValue = (String)values.get( cd.getColumnName( ) );
			// Keys without a value are left out, so the WHERE clause narrows only on keys the
			// object has set.
			if( inQueryValue != null )
			{
				if( any )
				{
					sb.append( " AND " );
				}
				any = true;
				sb.append( cd.getColumnName( ));
				sb.append( "=" );
				sb.append( inQueryValue );
			}
		}
		return sb.toString( );
	}
	protected static String constructDeleteStatement( SQLObject inObj, SQLTableMap inMap )
	{
		StringBuffer sb = new StringBuffer( );
		Hashtable values = constructValuesTable( inObj, inMap );
		sb.append( "DELETE FROM "+inMap.getTableName( ) );
		// Delete must be keyed
		//
		Enumeration keys = inMap.getKeys().elements();
		// Built like the WHERE clause of an update: equality on each key column with a non-null
		// value, joined by AND.
		sb.append(" WHERE ");
		boolean any = false;
		while( keys.hasMoreElements( ))
		{
			// get key from map keys
			String theKey = (String)keys.nextElement( );
			ColumnDefinition cd = (ColumnDefinition)inMap.getMappings().get( theKey );
			String inQueryValue = (String)values.get( cd.getColumnName( ) );
			if( inQueryValue != null )
			{
				if( any )
				{
					sb.append( " AND " );
				}
				any = true;
				sb.append( cd.getColumnName( ));
				sb.append( "=" );
				sb.append( inQueryValue );
			}
		}
		return sb.toString( );
	}
	/**
	 * Builds a table creation statement from the map's
	 * ColumnDefinitions and keys
	 */
	protected static String constructMySQLCreateTableStatement( SQLTableMap inMap )
	{
		StringBuffer sb = new StringBuffer( );
		// Example: id INTEGER and name STRING with key id give "CREATE TABLE T (id INT,name TEXT,
		// primary key (id))".
		sb.append( "CREATE TABLE "+inMap.getTableName( )+" (" );
		Enumeration keys = inMap.getMappings( ).elements( );
		while( keys.hasMoreElements( ))
		{
			ColumnDefinition cd = (ColumnDefinition)keys.nextElement( );
			sb.append( cd.getColumnName( ));
			switch( cd.getColumnType( ))
			{
				case INTEGER:
					sb.append( " INT" );
					break;
				case STRING:
					sb.append( " TEXT" );
					break;
				case DATE:
					sb.append( " TIMESTAMP" );
					break;
				// Booleans are stored as integer columns.
				case BOOLEAN:
					sb.append( " INT" );
					break;
				case BLOB:
					sb.append( " BLOB" );
					break;
				case LONG:
					sb.append( " BIGINT" );
					break;
			}
			if( keys.hasMoreElements( ))
			{
				sb.append( "," );
			}
		}
		// Key entries are written as they are stored in the key collection, so they must be column
		// names for the primary key clause to match.
		keys = inMap.getKeys( ).elements( );
		if( keys.hasMoreElements( ))
		{
			sb.append( ", primary key (" );
			while( keys.hasMoreElements( ))
			{
				String key = (String)keys.nextElement( );
				sb.append( key );
				if( keys.hasMoreElements( ))
				{
					sb.append( "," );
				}
			}
			sb.append( ")" );
		}
		sb.append( ")" );
		return sb.toString( );
	}

	public static int getSequenceNextVal( String inSeqName )
	{
		int outVal = 0;
        /**
		 * open a connection to the database.
		 */
		Connection conn = null;
		Statement stmt = null;	
		String query = null;
		try
		{
			conn = sDefaultDatabase.getConnectionWithRetry( );
			stmt = conn.createStatement( );
			// Uses the nextval('name') function form, unlike the name.nextVal form written into
			// inserts.
			query = "Select nextval('"+inSeqName+"')";
			ResultSet rs = stmt.executeQuery( query );
			// If no row comes back, getInt throws and the method falls through to return 0.
			rs.next( );
			outVal = rs.getInt( 1 );
			stmt.close();
			sDefaultDatabase.returnConnection( conn );
			return outVal;
		}
		catch( Exception e )
		{
			try
			{
				if( stmt != null )
				{
					stmt.close( );
				}
			}
			catch( SQLException sqle )
			{
			}
			sDefaultDatabase.returnConnection( conn );
			e.printStackTrace( );
			ColumnDefinition.logError( 1, "SQLObject.getSequenceNextVal ", e );
		}
		// 0 stands for any failure and cannot be told apart from a sequence that really yields 0.
		return 0;
	}
	public static long getAdHocLongColumnValue( String inQuery )
	{
        /**
		 * open a connection to the database.
		 */
		Connection conn = null;
		Statement stmt = null;
		String query = inQuery;
		try
		{
			// Runs arbitrary SQL text given by the caller and reads column 1 of the first row as a
			// long.
			conn = sDefaultDatabase.getConnectionWithRetry( );
			stmt = conn.createStatement( );
			ResultSet rs = stmt.executeQuery( query );
			rs.next( );
			long outVal = rs.getLong( 1 );
			stmt.close();
			sDefaultDatabase.returnConnection( conn );
			return outVal;
		}
		catch( Exception e )
		{
			try
			{
				if( stmt != null )
				{
					stmt.close( );
				}
			}
			catch( SQLException sqle )
			{
			}
			sDefaultDatabase.returnConnection( conn );
			e.printStackTrace( );
			ColumnDefinition.logError( 1, "SQLObject.getAdHocLongColumnValue ", e );
		}
		// As with getSequenceNextVal, 0 covers failure, no row and a real zero alike.
		return 0;
	}
	/**
	 * Returns the table map for this object, or null if none is found.
	 *
	 **/
	public SQLTableMap getMap()
	{
		SQLTableMap tMap = null;
		try
		{
			// The SQLException from a missing map is swallowed, so callers must check for null.
			tMap = SQLTableMap.findObjectMap(this);
		}
		catch (SQLException sqle)
		{
		//Do nothing
		}
		return tMap;
	}
}
