/*
 * Maps VarDecl objects to a table with default value, order, variable name and host type ID
 * columns. The columns are public fields that the constructor registers. DEFAULT is the shared
 * unaliased instance and instance(alias) creates aliased copies. VarDeclSQLOps extends this class
 * with the actual queries.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The VarDecl Table.
 */
public class VarDeclTable extends Table {    
    
    /**
      * variable default value
      */
    public transient final StringColumn DefaultValue =
        new StringColumn(this, "DefaultValue");
    
    /**
      * Order of variable's declaration in a hostType.
      */
    public transient final IntColumn Order =
        new IntColumn(this, "Order");
    
    /**
      * name of the variable
      */
    public transient final StringColumn VarName =
        new StringColumn(this, "VarName");
    
    /**
      * HostType of the variable.
      */
    public transient final IDColumn HostTypeID =
            new IDColumn(this, "HostTypeID");
    
    
    //##################################################
    //# METHODS
    
    
    public Class getJavaClass() {
        return VarDecl.class;
    }
    
    public StringColumn cDefaultValue() {
        return this.DefaultValue;
    }
    
    public IntColumn cOrder() {
        return this.Order;
    }
    
    public StringColumn cVarName() {
        return this.VarName;
    }
    
    public IDColumn cHostTypeID() {
        return this.HostTypeID;
    }
    
    
    /**
     * Column fields are initialized after super(argAlias) returns and before this body, so none is
     * null when it is registered.
     */
    public VarDeclTable(String argAlias) {
        super(argAlias);
        
        addColumn(DefaultValue);
        addColumn(Order);
        addColumn(VarName);
        addColumn(HostTypeID);
        
    }
    
    
    /**
     * Private and used only to build DEFAULT, which therefore carries a null alias.
     */
    private VarDeclTable() {
        this(null);
    }
    
    
    /**
     * Casts the object that retrieveObjectFrom builds from the current row; getJavaClass names
     * VarDecl as the class of those objects.
     */
    public VarDecl retrieveObject(ResultSet inRS)
            throws ClassMapException, SQLException {
        return (VarDecl)retrieveObjectFrom(inRS);
    }


    //##################################################
    //# INSTANCE CREATION
    
    public Table instance() {
        return DEFAULT;
    }
    
    /**
     * Returns a new table on each call, unlike instance(), which always returns DEFAULT.
     */
    public Table instance(String argAlias) {
        return new VarDeclTable(argAlias);
    }
    
    
    //##################################################
    //# MEMBERS
      /**
       * Singleton instance.
       */
    public static final VarDeclTable DEFAULT =
        new VarDeclTable();

    
    //##################################################
    //# HELPER METHODS
    
    
}
