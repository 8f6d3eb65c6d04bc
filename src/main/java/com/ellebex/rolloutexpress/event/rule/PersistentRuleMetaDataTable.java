/*
 * Describes the stored columns of PersistentRuleMetaData rows to the query builder: name,
 * description, an active flag, and ID-typed Criteria and Actions columns. Each column is bound to
 * this table and registered in the constructor. Criteria-to-host links are not among these
 * columns, because PersistentRuleMetaData keeps them in CriteriaToHostLinkTable. DEFAULT serves
 * unaliased use, instance(alias) builds aliased copies, and retrieveObject casts each mapped row
 * to PersistentRuleMetaData.
 */
package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Query-builder description of the PersistentRuleMetaData table. Each column field is registered
 * in the constructor.
 */
public class PersistentRuleMetaDataTable extends Table
{
    /**
     * Fixed serialization version for this table class.
     */
    private static final long serialVersionUID = 6608527291931514212L;

    /**
     * Criteria is an ID column rather than a string or int column.
     */
    public final transient IDColumn Criteria = new IDColumn(this, "Criteria");

    public final transient StringColumn Name = new StringColumn(this, "Name");

    public final transient BooleanColumn IsActive = new BooleanColumn(this, "IsActive");

    public final transient IDColumn Actions = new IDColumn(this, "Actions");

    public final transient StringColumn Description = new StringColumn(this, "Description");


    /**
     * Shared unaliased instance returned by instance(). instance(alias) builds a new one each
     * call.
     */
    public static final PersistentRuleMetaDataTable DEFAULT = new PersistentRuleMetaDataTable();


    /**
     * Rows of this table map to PersistentRuleMetaData, matching the cast in retrieveObject.
     */
    public Class getJavaClass()
    {
        return PersistentRuleMetaData.class;
    }



    /**
     * Same column objects as the public fields.
     */
    public IDColumn cCriteria()   { return Criteria; }

    public StringColumn cName()   { return Name; }

    public BooleanColumn cIsActive()   { return IsActive; }

    public IDColumn cActions()   { return Actions; }

    public StringColumn cDescription()   { return Description; }



    public PersistentRuleMetaDataTable(String alias)
    {
        super(alias);

        // Field initializers run after super(alias), so every column exists before it is added
        // here.
        addColumn(Criteria);

        addColumn(Name);

        addColumn(IsActive);

        addColumn(Actions);

        addColumn(Description);

    }

    /**
     * Used only for DEFAULT, so that instance has a null alias.
     */
    private PersistentRuleMetaDataTable()
    {
        this(null);
    }


    /**
     * A non-rule object from retrieveObjectFrom makes this cast throw ClassCastException.
     */
    public PersistentRuleMetaData retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
    {
        return (PersistentRuleMetaData)retrieveObjectFrom(inRS);
    }

    public Table instance()
    {
        return DEFAULT;
    }

    /**
     * Returns a new instance on every call, with columns owned by that instance and not shared
     * with DEFAULT.
     */
    public Table instance(String alias)
    {
        return new PersistentRuleMetaDataTable(alias);
    }
}
