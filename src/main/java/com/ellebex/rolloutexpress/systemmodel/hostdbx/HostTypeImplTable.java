/*
 * Query-builder table that maps HostTypeImpl to its Description, PluginID and Name columns. Each
 * instance is one table alias with its own column objects, which the constructor registers.
 * DEFAULT is the instance created with a null alias.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StandardObjectTable;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

public class HostTypeImplTable extends Table implements StandardObjectTable {
    private static final long serialVersionUID = -7542233954218583048L;

    /**
     * The columns belong to this alias instance and are marked transient, so they are not
     * serialized.
     */
    public final transient StringColumn Description = new StringColumn(this,"Description");
    public final transient IDColumn PluginID = new IDColumn(this,"PluginID");
    public final transient StringColumn Name = new StringColumn(this,"Name");




   /**
         * Method to return the proper leaf class to which
         * this persistent bean is mapped.
         */
        public Class getJavaClass() {
            return HostTypeImpl.class;
        }
    



    public StringColumn cDescription() {
      return Description;
     }
    public IDColumn cPluginID() {
      return PluginID;
     }
    public StringColumn cName() {
      return Name;
     }


    /**
     * Each column must be added to the table before queries on this alias can use it.
     */
    public HostTypeImplTable(String alias) {
        super(alias);
        addColumn(Description);
        addColumn(PluginID);
        addColumn(Name);
    
    }
    
    private HostTypeImplTable() {
        this(null);
    }

    /**
     * Narrows the generic row mapping to HostTypeImpl, relying on getJavaClass to name that class.
     */
    public HostTypeImpl retrieveObject(ResultSet inRS) throws ClassMapException, SQLException {
        return (HostTypeImpl)retrieveObjectFrom(inRS);
    }
    
    /** 
     * Return the default table alias instance.
     */
    public Table instance() {
        return DEFAULT;
    }
    
    /** 
     * Return a table alias instance.
     */
    public Table instance(String alias) {
        return new HostTypeImplTable(alias);
    }
    
    /**
     * The shared instance with a null alias, which instance() returns.
     */
    public static final HostTypeImplTable DEFAULT = new HostTypeImplTable();

}
