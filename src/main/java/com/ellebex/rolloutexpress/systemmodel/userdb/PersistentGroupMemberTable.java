/*
 * Maps PersistentGroupMember to a table of two ID columns, Group and User, named like that class's
 * GROUP and USER property constants. retrieveObject turns a result-set row into a
 * PersistentGroupMember, instance() hands back the shared DEFAULT table, and instance(String)
 * makes a new table under the given name.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A table definition class for PersistentGroupMember.
 */
public class PersistentGroupMemberTable extends Table {
    private static final long serialVersionUID = -7735174993959080542L;

    public PersistentGroupMember retrieveObject( ResultSet inRS ) throws ClassMapException, SQLException {
        return (PersistentGroupMember) retrieveObjectFrom( inRS );
    }

    /**
     * The transient modifier keeps these column objects out of default Java serialization; field
     * initialisation creates them again on each construction.
     */
    public final transient IDColumn Group = new IDColumn(this, "Group");
    public IDColumn cGroup() {
        return Group;
    }

    public final transient IDColumn User = new IDColumn(this, "User");
    public IDColumn cUser() {
        return User;
    }
    public Class getJavaClass() {
        return PersistentGroupMember.class;
    }

    
	public static final PersistentGroupMemberTable DEFAULT = new PersistentGroupMemberTable();

    public com.ellebex.rolloutexpress.persist.query.builder.Table instance(String inName) {
        return new PersistentGroupMemberTable(inName);
    }

    public com.ellebex.rolloutexpress.persist.query.builder.Table instance() {
        return DEFAULT;
    }

	public PersistentGroupMemberTable(String inName) {
		super(inName);

		addColumn(Group);
		addColumn(User);
    }

    private PersistentGroupMemberTable() {
        this(null);
    }
}
