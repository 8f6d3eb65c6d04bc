/*
 * Maps VarOverride objects to a table with variable name, host type ID, host ID and override value
 * columns. The columns are public fields that the constructor registers. DEFAULT is the shared
 * unaliased instance, instance(alias) builds aliased copies, and VarOverrideSQLOps adds the
 * queries on top.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The VarOverride Table.
 */
public class VarOverrideTable extends Table {    
    
    /**
      * variable's name
      */
    public transient final StringColumn VarName =
        new StringColumn(this, "VarName");
    
    /**
      * type the variable belongs to
      */
    public transient final IDColumn HostTypeID =
        new IDColumn(this, "HostTypeID");
    
    /**
      * host that is overriding
      */
    public transient final IDColumn HostID =
        new IDColumn(this, "HostID");
    
    /**
      * the value the variable is being set to
      */
    public transient final StringColumn OverrideValue =
        new StringColumn(this, "OverrideValue");
    
    
    //##################################################
    //# METHODS
    
    
    public Class getJavaClass() {
        return VarOverride.class;
    }
    
    public StringColumn cVarName() {
        return this.VarName;
    }
    
    public IDColumn cHostTypeID() {
        return this.HostTypeID;
    }
    
    public IDColumn cHostID() {
        return this.HostID;
    }
    
    public StringColumn cOverrideValue() {
        return this.OverrideValue;
    }
    
    /**
     * Column fields are set right after super(argAlias) and before this body runs, so each
     * addColumn receives a built column.
     */
    public VarOverrideTable(String argAlias) {
        super(argAlias);
        
        addColumn(VarName);
        addColumn(HostTypeID);
        addColumn(HostID);
        addColumn(OverrideValue);
        
    }
    
    
    /**
     * Private and reached only through DEFAULT, whose alias is therefore null.
     */
    private VarOverrideTable() {
        this(null);
    }
    
    
    /**
     * Casts the object that retrieveObjectFrom builds from the current row; getJavaClass names
     * VarOverride as that object's class.
     */
    public VarOverride retrieveObject(ResultSet inRS)
            throws ClassMapException, SQLException {
        return (VarOverride)retrieveObjectFrom(inRS);
    }


    //##################################################
    //# INSTANCE CREATION
    
    public Table instance() {
        return DEFAULT;
    }
    
    /**
     * Creates a fresh table on each call, whereas instance() hands back DEFAULT.
     */
    public Table instance(String argAlias) {
        return new VarOverrideTable(argAlias);
    }
    
    
    //##################################################
    //# MEMBERS
      /**
       * Singleton instance.
       */
    public static final VarOverrideTable DEFAULT =
        new VarOverrideTable();

    
    //##################################################
    //# HELPER METHODS
    
    
}
