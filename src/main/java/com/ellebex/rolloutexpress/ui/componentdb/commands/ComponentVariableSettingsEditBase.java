package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base class for component variable settings commands 
 * that modify the varsettings record.
 */
public abstract class ComponentVariableSettingsEditBase extends SessionBase {
	private String    mName;
	/**
	 * Null leaves the record's overrides as they are, while an empty table removes every existing
	 * override.
	 */
	private Hashtable mOverrideValues;


	public void setName(String name) { mName = name; }
	public String getName() { return mName; }
	
	public void setOverrideValues(Hashtable overrideValues) { mOverrideValues = overrideValues; }
	public Hashtable getOverrideValues() { return mOverrideValues; }


	/**
	 * Sets fields in the component varsettings record for any
	 * fields that are not <code>null</code>.
	 *
	 * @param  c   the varsetting to manipulate.
	 * @exception Exception is thrown if there is a problem 
	 *            fetching info from the database.
	 */
	protected void setVariableSettings(ComponentVariableSettings c) throws Exception {
		if (getName() != null)
			c.setName(getName());
		if (getOverrideValues() != null)
			setOverrideValues(c, getOverrideValues());
	}

	/**
	 * Sets the override var values for the component varsettings
	 * record. Existing overrides missing from the given table are
	 * removed.
	 *
	 * @param  c              the varsetting to manipulate.
	 * @param  overrideVars   override values as <code>String</code> objects,
	 *                        keyed by the name of the override variable.
	 * @exception Exception is thrown if there is a problem 
	 *            fetching info from the database.
	 */
	protected void setOverrideValues( ComponentVariableSettings c,
	                                  Hashtable overrideVars )
		throws Exception
	{
		// This overload writes to the record c, not to this command's field. It also removes
		// entries from overrideVars, so the table passed in is changed by the call. First pass: an
		// existing override missing from the table is removed, and one whose value differs is
		// updated and then dropped from the table.
		String[] varnames = c.getOverrideVarNames();
		for (int i=0; i < varnames.length; i++) {
			Object tmpOverride = overrideVars.get(varnames[i]);
			if (tmpOverride == null) {
				c.removeOverrideVarValue(varnames[i]);
			} else
			if (!c.getOverrideVarValue(varnames[i]).equals(tmpOverride)) {
				c.setOverrideVarValue(varnames[i], (String)tmpOverride);
				overrideVars.remove(varnames[i]);
			}
		}

		// Second pass: every key still in the table is set, which covers new names and existing
		// names whose value was already equal. Keys and values must be Strings, or the casts throw
		// ClassCastException.
		Object tmpKey;
		for (Enumeration enumeration = overrideVars.keys();
		                 enumeration.hasMoreElements(); ) {
			tmpKey = enumeration.nextElement();
			c.setOverrideVarValue((String)tmpKey, (String)overrideVars.get(tmpKey));
		}
	}
}
