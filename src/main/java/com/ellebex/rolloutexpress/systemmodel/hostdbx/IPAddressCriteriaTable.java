/*
 * Maps IPAddressCriteria objects to four columns and reads them back from a JDBC ResultSet. A
 * single DEFAULT instance has a null name, and instance(alias) creates aliased copies for use in
 * queries.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.EnumColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

public class IPAddressCriteriaTable extends AttributeCriteriaTable {

    /**
     * The transient column fields are skipped when the table object is Java-serialized.
     */
    public final transient EnumColumn ComparisonType =
        new EnumColumn(this, "ComparisonType");

    public final transient StringColumn ValuePatternString =
        new StringColumn(this, "ValuePatternString");

    public final transient IDColumn HostSearchID =
        new IDColumn(this, "HostSearchID");

    public final transient StringColumn ComparisonValuePatternSQL =
        new StringColumn(this, "ComparisonValuePatternSQL");

    /**
     * This DEFAULT belongs to this class; the SQLOps subclass declares its own DEFAULT and returns
     * that one from instance().
     */
    public static final IPAddressCriteriaTable DEFAULT =
        new IPAddressCriteriaTable();

    public Class getJavaClass() {
        return IPAddressCriteria.class;
    }

    public EnumColumn cComparisonType() {
        return ComparisonType;
    }

    public StringColumn cValuePatternString() {
        return ValuePatternString;
    }

    public IDColumn cHostSearchID() {
        return HostSearchID;
    }

    public StringColumn cComparisonValuePatternSQL() {
        return ComparisonValuePatternSQL;
    }

    /**
     * Field initializers run before this body, so the four columns exist by the time they are
     * registered here.
     */
    public IPAddressCriteriaTable(String name) {
        super(name);

        addColumn(ComparisonType);
        addColumn(ValuePatternString);
        addColumn(HostSearchID);
        addColumn(ComparisonValuePatternSQL);
    }

    private IPAddressCriteriaTable() {
        this(null);
    }

    public IPAddressCriteria retrieveObject(ResultSet inRS)
            throws ClassMapException, SQLException {
        // The cast throws ClassCastException if the row maps to any class other than
        // IPAddressCriteria.
        return (IPAddressCriteria)retrieveObjectFrom(inRS);
    }

    public Table instance() {
        return DEFAULT;
    }

    public Table instance(String tableAlias) {
        return new IPAddressCriteriaTable(tableAlias);
    }
}
