/*
 * Maps HostTypeCriteria objects to a table by adding four columns to what AttributeCriteriaTable
 * supplies: ComparisonType, ValuePatternString, HostSearchID and ComparisonValuePatternSQL. The cX
 * accessors return those same column objects. retrieveObject casts a mapped row to
 * HostTypeCriteria. The instance methods give back the shared DEFAULT or a new table under a given
 * name.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.EnumColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

public class HostTypeCriteriaTable extends AttributeCriteriaTable
{
    private static final long serialVersionUID = 3565842158276859154L;

    public final transient EnumColumn ComparisonType = new EnumColumn(this, "ComparisonType");
    public final transient StringColumn ValuePatternString = new StringColumn(this, "ValuePatternString");
    public final transient IDColumn HostSearchID = new IDColumn(this, "HostSearchID");
    public final transient StringColumn ComparisonValuePatternSQL = new StringColumn(this, "ComparisonValuePatternSQL");

    public Class getJavaClass()
    {
        return HostTypeCriteria.class;
    }

    public EnumColumn cComparisonType()
    {
        return ComparisonType;
    }

    public StringColumn cValuePatternString()
    {
        return ValuePatternString;
    }

    public IDColumn cHostSearchID()
    {
        return HostSearchID;
    }

    public StringColumn cComparisonValuePatternSQL()
    {
        return ComparisonValuePatternSQL;
    }

    /**
     * Calls the superclass constructor with the name first, then registers the four columns in the
     * order ComparisonType, ValuePatternString, HostSearchID, ComparisonValuePatternSQL.
     */
    public HostTypeCriteriaTable(String instance)
    {
        super(instance);
        addColumn(ComparisonType);
        addColumn(ValuePatternString);
        addColumn(HostSearchID);
        addColumn(ComparisonValuePatternSQL);
    }

    private HostTypeCriteriaTable()
    {
        this(null);
    }

    /**
     * The cast relies on retrieveObjectFrom producing the class that getJavaClass returns.
     */
    public HostTypeCriteria retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
    {
        return (HostTypeCriteria) retrieveObjectFrom(inRS);
    }

    /**
     * Created through the private constructor with a null instance name. instance() returns this
     * object instead of building a new one.
     */
    public static final HostTypeCriteriaTable DEFAULT =
        new HostTypeCriteriaTable();

    public Table instance()
    {
        return DEFAULT;
    }

    public Table instance(String alias)
    {
        return new HostTypeCriteriaTable(alias);
    }
}
