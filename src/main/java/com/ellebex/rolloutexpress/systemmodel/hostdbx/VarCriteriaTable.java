/*
 * Maps VarCriteria objects to a table of five columns: comparison type, value pattern text,
 * variable name, host search ID and the SQL generated from the glob. The columns are public fields
 * that the constructor registers with the table. DEFAULT is the shared instance with no alias, and
 * instance(alias) builds aliased copies for use in queries. retrieveObject turns a result row back
 * into a VarCriteria.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.EnumColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The VarCriteria Table.
 */
public class VarCriteriaTable extends AttributeCriteriaTable {

    /**
      * The comparison type
      */
    public transient final EnumColumn ComparisonType =
        new EnumColumn(this, "ComparisonType");

    /**
      * The code used to generate the glob pattern
      */
    public transient final StringColumn ValuePatternString =
        new StringColumn(this, "ValuePatternString");

    /**
      * The variable name to look for
      */
    public transient final StringColumn VarName =
        new StringColumn(this, "VarName");

    /**
      * The host search ID
      */
    public transient final IDColumn HostSearchID =
        new IDColumn(this, "HostSearchID");

    /**
      * The SQL generated from the glob
      */
    public transient final StringColumn ComparisonValuePatternSQL =
        new StringColumn(this, "ComparisonValuePatternSQL");


    //##################################################
    //# METHODS

    public Class getJavaClass() {
        // Names VarCriteria as the class of the row objects; retrieveObject casts what
        // retrieveObjectFrom builds to this class.
        return VarCriteria.class;
    }

    public EnumColumn cComparisonType() {
        return this.ComparisonType;
    }

    public StringColumn cValuePatternString() {
        return this.ValuePatternString;
    }

    public StringColumn cVarName() {
        return this.VarName;
    }

    public IDColumn cHostSearchID() {
        return this.HostSearchID;
    }

    public StringColumn cComparisonValuePatternSQL() {
        return this.ComparisonValuePatternSQL;
    }

    /**
     * Field initializers run after super(argAlias) and before this body, so every column object
     * already exists when it is added here.
     */
    public VarCriteriaTable(String argAlias) {
        super(argAlias);
        addColumn(ComparisonType);
        addColumn(ValuePatternString);
        addColumn(VarName);
        addColumn(HostSearchID);
        addColumn(ComparisonValuePatternSQL);
    }

    /**
     * Private and used only to build DEFAULT, which therefore carries a null alias.
     */
    private VarCriteriaTable() {
        this(null);
    }

    public VarCriteria retrieveObject(ResultSet inRS)
            throws ClassMapException, SQLException {
        return (VarCriteria) retrieveObjectFrom(inRS);
    }

    //##################################################
    //# INSTANCE CREATION

    public Table instance() {
        // Returns the one shared unaliased instance; instance(argAlias) instead returns a new
        // table on each call.
        return DEFAULT;
    }

    public Table instance(String argAlias) {
        return new VarCriteriaTable(argAlias);
    }

    //##################################################
    //# MEMBERS
      /**
       * Singleton instance.
       */
    public static final VarCriteriaTable DEFAULT =
        new VarCriteriaTable();

    //##################################################
    //# HELPER METHODS

}
