package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.ObjectUtil;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * <code>VariableSettingsHolder</code> holds variables and their values,
 * allowing them to be directly accessed.
 *
 *
 */
public class VariableSettingsHolder
    implements VariableSettingsSource, RPCSerializable, Cloneable {

    /**
     * Maps name to value. Hashtable rejects null names and values, so every stored value is
     * non-null.
     */
    private Hashtable mVarTable = new Hashtable();

    /**
     * Holds each name once, in first-insertion order. It is kept in step with mVarTable and gives
     * the order for every listing, comparison and visit.
     */
    private Vector mVarNames = new Vector();

    private static final String[] EMPTY_STRING_ARRAY = new String[0];


    /**
     * Constructs an empty <code>VariableSettingsHolder</code>.
     */
    public VariableSettingsHolder() {}


    private static final char VAR_SEP_CHAR = '=';


    // When set, the contained variable names are declared on the
    // TokenCallContext while visiting or transforming.
    private boolean mContentsDeclarative = false;


    public VariableSettingsHolder(boolean areContentsDeclarative) {
        mContentsDeclarative = areContentsDeclarative;
    }


    /**
     * Constructs a <code>VariableSettingsHolder</code> initialized to
     * the specified variable source.
     * @param vars the variable source from which variables and values will
     * be copied.
     */
    public VariableSettingsHolder(
        com.sun.n1.util.vars.VariableSettingsSource vars) {
        // Copies in the order the source lists its names. Values go through setVarValue, so a null
        // value from the source throws.
        String[] names = vars.getVarNames();

        for (int i = 0; i < names.length; i++) {
            String val = vars.getVarValue(names[i]);
            setVarValue(names[i], val);
        }
    }

    public VariableSettingsHolder(
        com.sun.n1.util.vars.VariableSettingsSource vars,
        boolean areContentsDeclarative) {
        // Copies first with the flag still false, then sets it.
        this(vars);
        mContentsDeclarative = areContentsDeclarative;
    }


    /**
     * Gets the value of the variable with the specified name.
     * @param varName the name of the variable to retrieve the value
     * for.
     * @return the value of the requested variable,
     * <code>null</code> if the variable is not in the variable
     * settings.
     * @see #getVarNames()
     */
    public String getVarValue(String varName) {
        return (String)mVarTable.get(varName);
    }


    /**
     * Gets the names of all the contained variables.
     * @return the names of all contained variables.
     * @see #getVarValue(String)
     */
    public String[] getVarNames() {
        return (String[])mVarNames.toArray(EMPTY_STRING_ARRAY);
    }


    /**
     * Sets the value of the variable with the specified name.
     * @param varName the name of the variable to set the value for.
     * @param value the value to set for the specified variable.
     */
    public void setVarValue(String varName, String value) {
        // Null values are never stored, so a null return means the name is new. Setting an
        // existing name again keeps its position.
        if (mVarTable.put(varName, value) == null) {
            // was previously absent
            mVarNames.addElement(varName);
        }
    }

    /**
     * Removes the specified variable if it exists.
     */
    public void removeVarValue(String varName) {
        if (mVarTable.remove(varName) != null) {
            // A name occurs only once in the vector, so removing the first match removes it.
            mVarNames.remove(varName);
        }
    }

    /**
     * Determines if this variable source has a value for the specified
     * variable.
     * @param varName the name of the variable in question.
     * @return <code>true</code> if this variable source has a value
     * for the specified variable, <code>false</code> otherwise.
     */
    public boolean containsVarValue(String varName) {
        return (mVarTable.containsKey(varName));
    }


    /**
     * Gets the total number of variables defined by this variable source.
     */
    public int size() {
        return (mVarNames.size());
    }


    /**
     * Gets a complete list of variable settings.
     * @return the complete list of variable settings. Each variable is
     * separated from its value by an'='. Only set variables are included
     * in this list.
     */
    public String[] getVarSettings() {
        int len = mVarNames.size();
        String[] result = new String[len];
        for (int i = 0; i < len; i++) {
            String name = (String)mVarNames.elementAt(i);
            String value = getVarValue(name);

            // Example: name "port" and value "80" give "port=80". The buffer is sized for name,
            // separator and value.
            StringBuffer buf = new StringBuffer(
                                   name.length() + value.length() + 1);

            buf.append(name);
            buf.append(VAR_SEP_CHAR);
            buf.append(value);

            result[i] = buf.toString();
        }
        return result;
    }



    /**
     * Replaces all contents. Each setting splits at its first '=', so "a=b=c" gives name "a" and
     * value "b=c". A repeated name keeps its first position and its last value.
     */
    public void setVarSettings(String[] settings) {
        clear();

        int len = settings.length;
        for (int i = 0; i < len; i++) {
            String setting = settings[i];

            int ndx = setting.indexOf('=');
            String name = setting.substring(0, ndx);
            String value = setting.substring(ndx + 1);
            setVarValue(name, value);
        }
    }


    /**
     * Removes all the variable settings.
     */
    public void clear() {
        mVarNames.clear();
        mVarTable.clear();
    }



    /**
     * Uses only the table. Equal holders have equal tables, so this stays consistent with equals.
     */
    public int hashCode() {
        return mVarTable.hashCode();
    }


    /**
     * Order-sensitive: the same settings added in a different order are not equal.
     */
    public boolean equals(Object other) {

        if (other == this) { return true; }

        if (other == null || !(other instanceof VariableSettingsHolder)) {
            return false;
        }

        VariableSettingsHolder otherHolder = (VariableSettingsHolder)other;

        return mVarTable.equals(otherHolder.mVarTable)
            && mVarNames.equals(otherHolder.mVarNames);
    }


    /**
     * Determines if the contents of this variable settings source
     * are equivalent to the contents of another variable source.
     */
    public boolean equalsVarSource(VariableSettingsSource vars) {
        // Also order-sensitive, since the names are compared as arrays. Values are compared with
        // ObjectUtil.equals.
        if (vars == null) {
            return false;
        }

        String[] names = getVarNames();
        if (!Arrays.equals(names, vars.getVarNames())) {
            return false;
        }

        for (int i = 0; i < names.length; i++) {
            if (!ObjectUtil.equals(getVarValue(names[i]),
                                   vars.getVarValue(names[i]))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Copies the table and the name list so that changes to the clone don't reach this holder. The
     * String keys and values stay shared, and mContentsDeclarative is copied with the object.
     */
    public Object clone() {
        try {

            VariableSettingsHolder result =
                (VariableSettingsHolder)super.clone();

            result.mVarTable = (Hashtable)result.mVarTable.clone();
            result.mVarNames = (Vector)result.mVarNames.clone();
            return result;

        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }


    public void escapeVarValues() {

        // setValue on a Hashtable entry writes through. Keys don't change, so mVarNames stays in
        // step.
        Iterator entries = mVarTable.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry)entries.next();

            String value = (String)entry.getValue();
            value = ConfigGenerator.escapeVarRefs(value);
            entry.setValue(value);
        }
    }


    ////////////////////////////////////////////////////////////////////
    //      Visitor Support

    void accept(TokenVisitor v) throws Exception {

        // Visits values in name order. Each name is declared only after its own value has been
        // visited, and only when the contents are declarative.
        String[] varNames = getVarNames();

        TokenCallContext tcc = v.getTokenCallContext();


        for (int i = 0; i < varNames.length; i++) {
            v.visitToken(getVarValue(varNames[i]));

            if (mContentsDeclarative) {
                tcc.addVarDecl(varNames[i]);
                tcc.addMutableVarDecl(varNames[i]);
            }
        }
    }


    VariableSettingsHolder accept(TokenTransformer t) throws Exception {

        // Only values are transformed; names and their order stay as they were. The declarative
        // flag is read from this holder, not from the result, and names are declared but not
        // declared mutable.
        VariableSettingsHolder result = t.clone(this);

        String[] varNames = result.getVarNames();

        TokenCallContext tcc = t.getTokenCallContext();


        for (int i = 0; i < varNames.length; i++) {
            result.setVarValue(varNames[i],
                               t.transformToken(result.getVarValue(varNames[i])));

            if (mContentsDeclarative) {
                tcc.addVarDecl(varNames[i]);
            }
        }
        return result;
    }


    // clone for use with the visitor/transformer pattern
    VariableSettingsHolder cloneForTransform() {
        return (VariableSettingsHolder)clone();
    }
}
