package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.util.regex.GlobPattern;

/**
 * VarCriteria is a HostCriteria that checks for Host Variables that
 * match a certain name and value.
 */
public class VarCriteria extends AttributeCriteria {
    /**
     * Static constructor for deserialization.
     */
    private VarCriteria(){
    }


    /**
     * Creates a VarCriteria against a variable
     *
     * @param varName   the variable to check
     * @param compType  the comparison type
     * @param valuePattern  the value to check for
     */
    public VarCriteria(String varName, ComparisonType compType,
                       GlobPattern valuePattern) {
        // A null varName throws NullPointerException here, before the comparison type or pattern
        // is set.
        setVarName(varName);
        setComparisonType(compType);
        setValuePattern(valuePattern);
    }


    /**
     * Gets the VarName for this VarCriteria.
     *
     * @return The VarName value
     */
    public String getVarName() {
        return mVarName;
    }


    /**
     * Sets the VarName for this VarCriteria.
     *
     * @param argVarName The new VarName value
     */
    public void setVarName(String argVarName) {
        // A null name is rejected at once, so getConditional and matches can pass the name on
        // without checking it.
        if (argVarName == null) {
            throw new NullPointerException();
        }
        mVarName = argVarName;
    }

    /**
     * The attribute tested is the host variable itself, so the variable name serves as the
     * attribute name.
     */
    public String getAttributeName() {
        return getVarName();
    }


    ConditionalExpression getConditional(HostSQLOps hostTable) {

        return hostTable.getByVarValue(this.getVarName(),
                                       this.getComparisonValuePattern());
    }

    /**
     * Checks whether or not the Host h satisfies this VarCriteria.
     *
     * @param h Host to check VarCriteria against
     * @return boolean satisfies
     */
    boolean matches(Host h) {
        String val = h.getVarValue(this.getVarName());
        // A host with no value for the variable never matches, whatever the pattern, and null
        // never reaches matches(String).
        return (val != null) && this.matches(val);
    }

    private String mVarName;

    private static class IDFactory extends ObjectIDFactory {
        public ObjectID newInstance(String id) {
            return new ID(id);
        }
    }

    private static class ID extends ObjectID {
        private ID() {
        }

        private ID(String id) {
            super(id);
        }
    }

}
