/*
 * Maps PersistentGroupGraph to a table with an integer Count column and ID columns for Descendant
 * and Ancestor, named like that class's COUNT, DESCENDANT and ANCESTOR property constants. The
 * group references are held as ID columns rather than as copies of group data. Rows come back as
 * PersistentGroupGraph through retrieveObject, instance() returns DEFAULT, and instance(String)
 * builds a separately named table with its own columns.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A table definition class for PersistentGroupGraph.
 */
public class PersistentGroupGraphTable extends Table {
    private static final long serialVersionUID = 2117990193768404061L;

    /**
     * A null result passes through the cast, while an object of another class raises
     * ClassCastException.
     */
    public PersistentGroupGraph retrieveObject( ResultSet inRS ) throws ClassMapException, SQLException {
        return (PersistentGroupGraph) retrieveObjectFrom( inRS );
    }

    public final transient IntColumn Count = new IntColumn(this, "Count");
    public IntColumn cCount() {
        return Count;
    }

    public final transient IDColumn Descendant = new IDColumn(this, "Descendant");
    public IDColumn cDescendant() {
        return Descendant;
    }

    public final transient IDColumn Ancestor = new IDColumn(this, "Ancestor");
    public IDColumn cAncestor() {
        return Ancestor;
    }
    public Class getJavaClass() {
        return PersistentGroupGraph.class;
    }

    
	/**
	 * Built with a null name through the private constructor, and every call to instance() returns
	 * this same object.
	 */
	public static final PersistentGroupGraphTable DEFAULT = new PersistentGroupGraphTable();

    public com.ellebex.rolloutexpress.persist.query.builder.Table instance(String inName) {
        return new PersistentGroupGraphTable(inName);
    }

    public com.ellebex.rolloutexpress.persist.query.builder.Table instance() {
        return DEFAULT;
    }

	public PersistentGroupGraphTable(String inName) {
		super(inName);

		addColumn(Count);
		addColumn(Descendant);
		addColumn(Ancestor);
    }

    private PersistentGroupGraphTable() {
        this(null);
    }
}
