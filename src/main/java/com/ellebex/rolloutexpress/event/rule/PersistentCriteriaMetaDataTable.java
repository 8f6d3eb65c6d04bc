/*
 * Describes the stored columns of PersistentCriteriaMetaData rows to the query builder. It holds
 * six typed columns, each bound to this table and registered in the constructor, and accessors
 * that hand back those same column objects. The shared DEFAULT serves unaliased use, while
 * instance(alias) yields a fresh aliased copy. retrieveObject casts what the base
 * retrieveObjectFrom builds from a ResultSet into a PersistentCriteriaMetaData.
 */
package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Query-builder description of the PersistentCriteriaMetaData table. Each column field is
 * registered in the constructor.
 */
public class PersistentCriteriaMetaDataTable extends Table
{
    /**
     * Pins the serialization version, so compatible class changes still read earlier serialized
     * instances.
     */
    private static final long serialVersionUID = 6159985464808931766L;

    /**
     * Each column is created with this table as owner and its stored column name. Being transient,
     * the columns are left out of the serialized form.
     */
    public final transient IntColumn TaskEventType = new IntColumn(this, "TaskEventType");

    public final transient IntColumn HostStatus = new IntColumn(this, "HostStatus");

    public final transient StringColumn MessagePattern = new StringColumn(this, "MessagePattern");

    public final transient IntColumn Severities = new IntColumn(this, "Severities");

    public final transient StringColumn HostSet = new StringColumn(this, "HostSet");

    public final transient StringColumn EventTypes = new StringColumn(this, "EventTypes");


    /**
     * Shared unaliased instance returned by instance(). instance(alias) builds a new one each
     * call.
     */
    public static final PersistentCriteriaMetaDataTable DEFAULT = new PersistentCriteriaMetaDataTable();


    /**
     * Names the persistent class these rows map to. retrieveObject casts to the same type.
     */
    public Class getJavaClass()
    {
        return PersistentCriteriaMetaData.class;
    }



    /**
     * The accessors return the very objects held in the public fields, so either form names the
     * same column.
     */
    public IntColumn cTaskEventType()   { return TaskEventType; }

    public IntColumn cHostStatus()      { return HostStatus; }

    public StringColumn cMessagePattern() { return MessagePattern; }

    public IntColumn cSeverities()      { return Severities; }

    public StringColumn cHostSet()      { return HostSet; }

    public StringColumn cEventTypes()   { return EventTypes; }



    /**
     * The private constructor passes a null alias, which gives the unaliased DEFAULT table.
     */
    public PersistentCriteriaMetaDataTable(String alias)
    {
        super(alias);

        // Field initializers run after super(alias), so every column exists before it is added
        // here.
        addColumn(TaskEventType);

        addColumn(HostStatus);

        addColumn(MessagePattern);

        addColumn(Severities);

        addColumn(HostSet);

        addColumn(EventTypes);

    }

    private PersistentCriteriaMetaDataTable()
    {
        this(null);
    }


    /**
     * The cast throws ClassCastException if the base method yields any other type.
     */
    public PersistentCriteriaMetaData retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
    {
        return (PersistentCriteriaMetaData)retrieveObjectFrom(inRS);
    }

    public Table instance()
    {
        return DEFAULT;
    }

    /**
     * Each call builds a new table with its own column objects, distinct from those of DEFAULT.
     */
    public Table instance(String alias)
    {
        return new PersistentCriteriaMetaDataTable(alias);
    }
}
