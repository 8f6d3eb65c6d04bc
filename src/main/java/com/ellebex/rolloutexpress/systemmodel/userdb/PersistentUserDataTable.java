/*
 * Maps PersistentUserData to a table of five columns: Username, Password and LoginConfiguration as
 * strings, and Active and SessionVarDetect as booleans. PersistentUserData does the conversions
 * for two of them: Password holds the string form of the user's HashedString, and SessionVarDetect
 * holds the inverse of UserData's clear-session-variables flag. retrieveObject turns a row into
 * PersistentUserData, instance() returns the shared DEFAULT, and instance(String) builds a
 * separately named table.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A table definition class for PersistentUserData.
 */
public class PersistentUserDataTable extends Table {
    private static final long serialVersionUID = -1290449422619466834L;

    public PersistentUserData retrieveObject( ResultSet inRS ) throws ClassMapException, SQLException {
        return (PersistentUserData) retrieveObjectFrom( inRS );
    }

    public final transient BooleanColumn Active = new BooleanColumn(this, "Active");
    public BooleanColumn cActive() {
        return Active;
    }

    /**
     * Holds the output of HashedString.toString(), which PersistentUserData.toUserData converts
     * back into a HashedString; a null password stays null in both directions.
     */
    public final transient StringColumn Password = new StringColumn(this, "Password");
    public StringColumn cPassword() {
        return Password;
    }

    public final transient StringColumn LoginConfiguration = new StringColumn(this, "LoginConfiguration");
    public StringColumn cLoginConfiguration() {
        return LoginConfiguration;
    }

    /**
     * The flag is stored negated: a user whose session variables are cleared when the login
     * configuration changes has false here, and any other user has true.
     */
    public final transient BooleanColumn SessionVarDetect = new BooleanColumn(this, "SessionVarDetect");
    public BooleanColumn cSessionVarDetect() {
        return SessionVarDetect;
    }

    public final transient StringColumn Username = new StringColumn(this, "Username");
    public StringColumn cUsername() {
        return Username;
    }
    public Class getJavaClass() {
        return PersistentUserData.class;
    }

    
	public static final PersistentUserDataTable DEFAULT = new PersistentUserDataTable();

    public com.ellebex.rolloutexpress.persist.query.builder.Table instance(String inName) {
        return new PersistentUserDataTable(inName);
    }

    public com.ellebex.rolloutexpress.persist.query.builder.Table instance() {
        return DEFAULT;
    }

	public PersistentUserDataTable(String inName) {
		super(inName);

		addColumn(Active);
		addColumn(Password);
		addColumn(LoginConfiguration);
		addColumn(SessionVarDetect);
		addColumn(Username);
    }

    private PersistentUserDataTable() {
        this(null);
    }
}
