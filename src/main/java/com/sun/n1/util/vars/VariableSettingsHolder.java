package com.sun.n1.util.vars;

import com.sun.n1.util.RPCSerializable;

import java.util.Hashtable;

/**
 * A bean-like class used to maintain and transport a map of
 * String var names to optional String values.  NULL values are
 * allowed and indicate that the returned result is null.
 *
 */
public final class VariableSettingsHolder implements VariableSettingsSource, Cloneable
{


	/**
	 * Empty constructor.
	 */
	public VariableSettingsHolder()
	{
		// Empty
	}

	/**
	 * Returns the value for the given variable name
	 * @param varName
	 * @return the value for the given variable name
	 * returns null if var has null value or no value
	 */
	public String getVarValue(String varName)
	{
		// An absent name and a name bound to null both read as null. Only getVarNames tells them
		// apart.
		Object val = mVarTable.get(varName);

		return (val instanceof NullObject) ? null : (String)val;
	}

	/**
	 * @return the names bound in this holder
	 */
	public String[] getVarNames()
	{
		// Names bound to null are included, since the NULL marker is stored as their value. The
		// cast holds because setVarValue only accepts String names.
		return (String[])mVarTable.keySet().toArray(EMPTY_STRING_ARRAY);
	}

	/**
	 * @return true if the given variable name has a non-null value in this map,
	 * false otherwise.
	 */
	public boolean containsVarValue(String varName)
	{
		// False both for unknown names and for names set to null.
		return getVarValue(varName) != null;
	}

	/**
	 * Binds the given value to the given variable name.
	 * Passing in null for the value indicates that the var
	 * is known, but has no value.
	 * @param varName
	 * @param value
	 */
	public void setVarValue(String varName, String value)
	{
		Object val = value;
		// Hashtable rejects null values, so null is stored as the shared NULL marker.
		if (val == null )
		{
			val = NULL;
		}
		mVarTable.put(varName, val);
	}

	/**
	 * Removes the given variable from this instance
	 * @param varName
	 */
	public void removeVarValue(String varName)
	{
		mVarTable.remove(varName);
	}

	/**
	 * Returns the number of var-value mappings in this holder
	 */
	public int size()
	{
		return mVarTable.size();
	}

	/**
	 * Removes all var values from this holder
	 */
	public void clear()
	{
		mVarTable.clear();
	}


	public int hashCode()
	{
		return mVarTable.hashCode();
	}

	public boolean equals(Object other)
	{
		if (other == this)
		{
			return true;
		}

		if (other != null && other instanceof VariableSettingsHolder)
		{
			VariableSettingsHolder otherHolder = (VariableSettingsHolder)other;
			// Every NullObject equals every other, so null-valued entries match even when the
			// tables hold different marker instances.
			return mVarTable.equals(otherHolder.mVarTable);
		}
		return false;
	}

	/**
	 * Returns a (shallow) clone of this settings holder.
	 */
	public Object clone()
	{
		try
		{
			// super.clone copies the table reference, so the table is cloned next to keep the two
			// holders independent. The values themselves are shared.
			VariableSettingsHolder result = (VariableSettingsHolder)super.clone();

			/*
				since String is immutable, we can just shallow copy what we currently have
			*/
			result.mVarTable = (Hashtable)result.mVarTable.clone();
			return result;
		} catch (CloneNotSupportedException e)
		{
			// This should never happen
			throw new InternalError();
		}
	}

	/*
			utility class to allow use of hashtable with null values
		*/
	private static class NullObject
		implements RPCSerializable
	{
		private static final long serialVersionUID = 388891055035179072L;

		public NullObject()
		{
		}

		public boolean equals(Object other)
		{
			return other instanceof NullObject;
		}

		public int hashCode()
		{
			return 0;
		}

	}

	// PRIVATE DATA /////////////////////////////////////////////////

	private static final NullObject NULL = new NullObject();
	private static final String[] EMPTY_STRING_ARRAY = new String[0];
	private Hashtable mVarTable = new Hashtable();
}
