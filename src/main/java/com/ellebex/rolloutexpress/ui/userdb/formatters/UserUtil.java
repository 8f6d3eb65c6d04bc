/*
 * Renders user-database objects as indented, labelled text lines on a PrintWriter: users, groups,
 * permissions, session variables and login configurations. Every label comes from a message key
 * resolved through the UI Context. The single-object methods come in levels: summaryWrite prints
 * one identifying line, detailedWrite wraps it with the ID and further fields, and deepWrite adds
 * related collections. Those collections are printed by the array overloads as two-column tables
 * indented one extra space. The array overloads build a Table, refill one two-slot String array
 * per row and close with endPrinting. Context must already supply message text, converters and the
 * session manager before any of these methods run.
 */
package com.ellebex.rolloutexpress.ui.userdb.formatters;

import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.HashedString;
import com.ellebex.rolloutexpress.systemmodel.userdb.LoginConfiguration;
import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVarDescriptor;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariable;
import com.ellebex.rolloutexpress.systemmodel.userdb.SingleSessionVarDescriptorQuery;
import com.ellebex.rolloutexpress.systemmodel.userdb.User;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.userdb.converters.Permission2DisplayName;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.table.Column;
import com.ellebex.util.table.Table;

import java.io.PrintWriter;

/**
 *	Defines constants and static methods common to create formatted output 
 *	for UserDB objects.
 */
public final class UserUtil {

    //-------------------------------------
    // Class Constants
    //-------------------------------------
    
    // user specific message keys
    private static final String ANONYMOUS_USER  =
        "ui.udb.format.ANONYMOUS_USER";
    
    /**
     * Each header key below is this prefix plus a suffix joined at class initialization, so
     * USER_ID_HEADER becomes "ui.udb.format.u.ID_HEADER"; changing a prefix renames every key in
     * its group.
     */
    private static final String USER_FORMAT_PREFIX =
        "ui.udb.format.u.";
    
    private static final String USER_ID_HEADER = 
        USER_FORMAT_PREFIX + "ID_HEADER";
    
    private static final String USER_USERNAME_HEADER = 
        USER_FORMAT_PREFIX + "USERNAME_HEADER";
        
    private static final String USER_PASSWORD_HEADER = 
        USER_FORMAT_PREFIX + "PASSWORD_HEADER";
        
    private static final String USER_GROUPS_HEADER = 
        USER_FORMAT_PREFIX + "GROUPS_HEADER";

    private static final String USER_IS_HIDDEN_HEADER = 
        USER_FORMAT_PREFIX + "IS_HIDDEN_HEADER";

    private static final String USER_IS_ACTIVE_HEADER = 
        USER_FORMAT_PREFIX + "IS_ACTIVE_HEADER";
        
    private static final String USER_AUTHENTICATION_METHOD = 
        USER_FORMAT_PREFIX + "AUTHENTICATION_METHOD";
        
    private static final String USER_LOGIN_STATUS =
        USER_FORMAT_PREFIX + "LOGIN_STATUS";
    
    private static final String USER_VALID_LOGIN_STATUS = 
        USER_FORMAT_PREFIX + "VALID_LOGIN_STATUS";
    
    private static final String USER_INVALID_LOGIN_STATUS = 
        USER_FORMAT_PREFIX + "INVALID_LOGIN_STATUS";
    
    
    
    
    // group specific message keys
    private static final String GROUP_FORMAT_PREFIX =
        "ui.udb.format.g.";
    
    private static final String GROUP_ID_HEADER = 
        GROUP_FORMAT_PREFIX + "ID_HEADER";
    
    private static final String GROUP_NAME_HEADER = 
        GROUP_FORMAT_PREFIX + "NAME_HEADER";
        
    private static final String GROUP_DESCRIPTION_HEADER = 
        GROUP_FORMAT_PREFIX + "DESCRIPTION_HEADER";
    
    private static final String GROUP_USERS_HEADER = 
        GROUP_FORMAT_PREFIX + "USERS_HEADER";
        
    private static final String GROUP_PERMISSIONS_HEADER = 
        GROUP_FORMAT_PREFIX + "PERMISSIONS_HEADER";
        
    private static final String GROUP_PARENTS_HEADER = 
        GROUP_FORMAT_PREFIX + "PARENTS_HEADER";
        
    private static final String GROUP_CHILDREN_HEADER = 
        GROUP_FORMAT_PREFIX + "CHILDREN_HEADER";
    
   
    
    
    // permissions specific message keys
    private static final String PERMISSION_FORMAT_PREFIX =
        "ui.udb.format.p.";
    
    private static final String PERMISSION_ID_HEADER = 
        PERMISSION_FORMAT_PREFIX + "ID_HEADER";
        
    private static final String PERMISSION_DISPLAY_NAME_HEADER = 
        PERMISSION_FORMAT_PREFIX + "DISPLAY_NAME_HEADER";
        
    private static final String PERMISSION_NAME_HEADER = 
        PERMISSION_FORMAT_PREFIX + "NAME_HEADER";
        
    private static final String PERMISSION_CLASS_NAME_HEADER = 
        PERMISSION_FORMAT_PREFIX + "CLASS_NAME_HEADER";
        
    private static final String PERMISSION_ACTIONS_HEADER = 
        PERMISSION_FORMAT_PREFIX + "ACTIONS_HEADER";
    
    private static final String PERMISSION_GROUPS_HEADER = 
        PERMISSION_FORMAT_PREFIX + "GROUPS_HEADER";
        
    
    
    
    // session variable specific message keys
    private static final String SESSION_VAR_FORMAT_PREFIX =
        "ui.udb.format.sv.";
    
    private static final String SESSION_VAR_NAME_HEADER = 
        SESSION_VAR_FORMAT_PREFIX + "NAME_HEADER";
        
    private static final String SESSION_VAR_DESC_HEADER = 
        SESSION_VAR_FORMAT_PREFIX + "DESC_HEADER";
        
    private static final String SESSION_VAR_VALUE_HEADER = 
        SESSION_VAR_FORMAT_PREFIX + "VALUE_HEADER";
        
    private static final String SESSION_VAR_ISSECURE_HEADER =
        SESSION_VAR_FORMAT_PREFIX + "ISSECURE_HEADER"; 
        
        
    private static final String LOGIN_CONFIGURATION_FORMAT_PREFIX =
        "ui.udb.format.l.";
    
    private static final String LOGIN_CONFIGURATION_NAME_HEADER = 
        LOGIN_CONFIGURATION_FORMAT_PREFIX + "NAME_HEADER";
        
    private static final String LOGIN_CONFIGURATION_AUTHENTICATION_TYPE_HEADER = 
        LOGIN_CONFIGURATION_FORMAT_PREFIX + "AUTHENTICATION_TYPE_HEADER";
        
    /**
     * The private constructor blocks instantiation; the class is used only through its static
     * methods.
     */
    private UserUtil() {}
    
    //-------------------------------------
    // User Write Methods
    //-------------------------------------
    
    public static void deepWrite(PrintWriter pw, User u, String prefix)
        throws Exception 
    {
        // Users print their own fields first, then a groups label and the user's groups as a table
        // shifted right by one space, so the nesting stays readable under any caller prefix.
        detailedWrite(pw, u, prefix);
        pw.print(prefix);
        pw.println(toText(USER_GROUPS_HEADER) + ": ");
        detailedWrite(pw, u.getGroups(), prefix + " ");
    }
    
    public static void detailedWrite(PrintWriter pw, User u, String prefix)
        throws Exception
    {
        pw.print(prefix);
        pw.println(toText(USER_ID_HEADER) + ": " + u.getUserID());
        // The username line is placed between the ID and the remaining fields, so detailed output
        // lists ID, username, authentication method, password, hidden, active and login status in
        // that order.
        summaryWrite(pw, u, prefix);
        pw.print(prefix);
        pw.println(toText(USER_AUTHENTICATION_METHOD) + ": " + u.getLoginConfiguration());
        pw.print(prefix);
        // A null password is replaced with a HashedString built from an empty string, so the line
        // prints that object's text rather than the word null.
        pw.println(toText(USER_PASSWORD_HEADER) + ": " + 
          (u.getPassword() == null ? new HashedString("") : u.getPassword()));
        pw.print(prefix);
        // Prints true only when the visibility equals HIDDEN; a null visibility would throw
        // NullPointerException here, before the active and login status lines are written.
        pw.println(toText(USER_IS_HIDDEN_HEADER) + ": " + 
             new Boolean(u.getVisibility().equals(Visibility.HIDDEN)));   
        pw.print(prefix);
        pw.println(toText(USER_IS_ACTIVE_HEADER) + ": " + u.getActive());   
        pw.print(prefix);
        // The login status is computed by matching the user's login configuration name against the
        // session manager's current configurations on every call.
        pw.println(toText(USER_LOGIN_STATUS) + ": " + getLoginStatus(u.getLoginConfiguration()));   
    }

	public static void summaryWrite(PrintWriter pw, User u, String prefix)
		throws Exception {
		pw.print(prefix);
		pw.println(toText(USER_USERNAME_HEADER) + ": " + u.getUsername());
	}



	//-------------------------------------
	// Group Write Methods
	//-------------------------------------

	public static void deepWrite(PrintWriter pw, Group g, String prefix)
		throws Exception 
	{
		detailedWrite(pw, g, prefix);
		pw.print(prefix);
		pw.println(toText(GROUP_USERS_HEADER) + ": ");
		// The related collections are printed as flat tables of IDs and names rather than through
		// recursive deepWrite calls, so parent and child links are shown one level deep and cyclic
		// group graphs cannot recurse.
		detailedWrite(pw, g.getUsers(), prefix + " ");
		pw.print(prefix);
		pw.println(toText(GROUP_PERMISSIONS_HEADER) + ": ");
		// Permissions go through nonFolderWrite, so folder permissions held by the group are left
		// out of this listing.
		nonFolderWrite(pw, g.getPermissions(), prefix + " " );
		pw.print(prefix);
		pw.println(toText(GROUP_PARENTS_HEADER) + ": ");
		detailedWrite(pw, g.getParentGroups(), prefix + " ");
		pw.print(prefix);
		pw.println(toText(GROUP_CHILDREN_HEADER) + ": ");
		detailedWrite(pw, g.getChildGroups(), prefix + " ");
	}
	
	public static void detailedWrite(PrintWriter pw, Group g, String prefix)
		throws Exception
	{
		pw.print(prefix);
		pw.println(toText(GROUP_ID_HEADER) + ": " + g.getGroupID());
        // The name line sits between the group ID and the description, matching the user layout of
        // ID first, then summary.
        summaryWrite(pw, g, prefix);
		pw.print(prefix);
		pw.println(toText(GROUP_DESCRIPTION_HEADER) + ": " + g.getDescription());
	}


	public static void summaryWrite(PrintWriter pw, Group g, String prefix)
		throws Exception {
		pw.print(prefix);
		pw.println(toText(GROUP_NAME_HEADER) + ": " + g.getName());
	}



	//-------------------------------------
	// Permission Write Methods
	//-------------------------------------

	public static void deepWrite(PrintWriter pw, Permission p, String prefix)
		throws Exception 
	{
		detailedWrite(pw, p, prefix);
		pw.print(prefix);
		pw.println(toText(PERMISSION_GROUPS_HEADER) + ": ");
		// Lists the groups holding this permission as an ID and name table, one space deeper than
		// the permission's own lines.
		detailedWrite(pw, p.getGroups(), prefix + " ");
	}
	
	public static void detailedWrite(PrintWriter pw, Permission p, String prefix)
		throws Exception
	{
		pw.print(prefix);
		pw.println(toText(PERMISSION_ID_HEADER) + ": " + p.getPermissionID());
        // The summary supplies the converted display name, while the following lines print the raw
        // class name, name and actions separately.
        summaryWrite(pw, p, prefix);
		pw.print(prefix);
        pw.println(toText(PERMISSION_CLASS_NAME_HEADER) + ": " + p.getClassName());
		pw.print(prefix);
		pw.println(toText(PERMISSION_NAME_HEADER) + ": " + p.getName());
		pw.print(prefix);
		pw.println(toText(PERMISSION_ACTIONS_HEADER) + ": " + p.getActions());
	}


	public static void summaryWrite(PrintWriter pw, Permission p, String prefix)
		throws Exception 
	{
		pw.print(prefix);
		// The display name is produced by the Permission2DisplayName converter, the same one the
		// permission tables use for their second column.
		pw.println(toText(PERMISSION_DISPLAY_NAME_HEADER) + ": " + Permission2DisplayName.convert(p));
	}


	//-------------------------------------
	// SessionVariable Write Methods
	//-------------------------------------

	public static void detailedWrite(PrintWriter pw, SessionVariable sv, String prefix)
		throws Exception {




		pw.print(prefix);
		pw.println(toText(SESSION_VAR_NAME_HEADER) + ": " + sv.getName());
		pw.print(prefix);
		// print rather than println leaves the line open, so the descriptor text or the bare line
		// break from the catch block completes it.
		pw.print(toText(SESSION_VAR_DESC_HEADER) + ": " );

        try {
            // The descriptor is looked up by the variable's name; only NoResultsFoundException is
            // handled, so any other failure propagates with the description label already written.
            SessionVarDescriptor svd = SingleSessionVarDescriptorQuery.byName(sv.getName()).select();
            pw.println(svd.getDescription());

        } catch (NoResultsFoundException nrfe) {

            // a session variable can be in the database without having a
            // descriptor.  But it still should get written to.

            pw.println();
        }


        pw.print(prefix);
        pw.print(toText(SESSION_VAR_VALUE_HEADER) + ": " );
        // Secure values are masked with eight asterisks, the same mask the SessionVariable array
        // overload uses for its value column.
        if (!sv.getSecure())
        {
            pw.println( sv.getValue() );
        }
        else
        {
             pw.println("********");
        }

        pw.print(prefix);
        pw.println(toText(SESSION_VAR_ISSECURE_HEADER) + ": " + sv.getSecure()) ;
	}


	//-------------------------------------
	// User Array Write Methods
	//-------------------------------------
	
    public static void detailedWrite(PrintWriter pw, User[] ua, 
        String prefix) throws Exception 
    {
    	// Left-aligned ID and username columns; the header texts come from the same message keys
    	// as the single-user lines.
    	Column[] columns = 
    	{
    		new Column(45, Column.ALIGN_LEFT, toText(UserUtil.USER_ID_HEADER)),
    		new Column(15, Column.ALIGN_LEFT, toText(UserUtil.USER_USERNAME_HEADER))
    	};
    	Table t = new Table(pw, columns, prefix);
    	
    	// One array is refilled for each row instead of allocating per row; slot 0 holds the ID
    	// and slot 1 the name, matching the column order.
    	String[] data = new String[2];
    	for(int i = 0; i < ua.length; i++)	{
    		data[0] = ua[i].getUserID().toString();
    		data[1] = ua[i].getUsername();
    		
    		t.printRow(CollectionUtil.getEnumeration(data));
    	}
    	// endPrinting is still reached when the array is empty, in which case no rows are printed.
    	t.endPrinting();
    }






	//-------------------------------------
	// Group Array Write Methods
	//-------------------------------------

	public static void detailedWrite(PrintWriter pw, Group[] ga, 
	    String prefix) 
	    throws Exception 
	{
		// Same two-column layout as the user table, with the group ID and group name as its
		// columns.
		Column[] columns = 
		{
			new Column(45, Column.ALIGN_LEFT, toText(UserUtil.GROUP_ID_HEADER)),
			new Column(15, Column.ALIGN_LEFT, toText(UserUtil.GROUP_NAME_HEADER))
		};
		Table t = new Table(pw, columns, prefix);
        
		String[] data = new String[2];
		for(int i = 0; i < ga.length; i++) {
    		data[0] = ga[i].getGroupID().toString();
    		data[1] = ga[i].getName();
    		
    		t.printRow(CollectionUtil.getEnumeration(data));
    	}
		t.endPrinting();
	}
	
	
	
	
    //-------------------------------------
    // Permission Array Write Methods
    //-------------------------------------
    

	public static void detailedWrite(PrintWriter pw, Permission[] pa,
	    String prefix)
	    throws Exception 
	{
    	Column[] columns = 
    	{
    		new Column(45, Column.ALIGN_LEFT, toText(UserUtil.PERMISSION_ID_HEADER)),
    		new Column(25, Column.ALIGN_LEFT, toText(UserUtil.PERMISSION_DISPLAY_NAME_HEADER))
    	};
    	// A Permission array of length zero still creates the table and calls endPrinting,
    	// printing no rows.
    	Table t = new Table(pw, columns, prefix);

    	String[] data = new String[2];
    	for(int i = 0; i < pa.length; i++)	{
    		data[0] = pa[i].getPermissionID().toString();
    		data[1] = Permission2DisplayName.convert(pa[i]);
    		
    		t.printRow(CollectionUtil.getEnumeration(data));
    	}
    	t.endPrinting();
	}

 

    // writes only the permissions that are not folder permissions
    public static void nonFolderWrite(PrintWriter pw, Permission[] pa,
        String prefix)
        throws Exception 
    {
        // Uses the same columns as the full Permission table, so filtered and unfiltered listings
        // look alike.
        Column[] columns = 
        {
            new Column(45, Column.ALIGN_LEFT, toText(UserUtil.PERMISSION_ID_HEADER)),
            new Column(25, Column.ALIGN_LEFT, toText(UserUtil.PERMISSION_DISPLAY_NAME_HEADER))
        };
        Table t = new Table(pw, columns, prefix);

        // With three permissions of which one has FolderPermission's class name, the loop prints
        // two rows; the match is exact string equality on the fully qualified name.
        String[] data = new String[2];
        for(int i = 0; i < pa.length; i++)  {
            // Only permissions whose class name differs from the fully qualified name of
            // FolderPermission are listed.
            if (! pa[i].getClassName().equals(com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermission.class.getName())) {
                data[0] = pa[i].getPermissionID().toString();
                data[1] = Permission2DisplayName.convert(pa[i]);
                t.printRow(CollectionUtil.getEnumeration(data));
            }
        }
        t.endPrinting();
    }

    //-------------------------------------
    // User Write Methods from IDs
    //-------------------------------------
    
    public static void write(PrintWriter pw, UserID userID, String prefix) 
        throws Exception 
    {
        // null object value represents anonymous user
        
        if (userID == null)
        {	
            // A null ID prints only the localized anonymous-user line at the given indent, with no
            // table.
            pw.print(prefix);
            pw.println(toText(ANONYMOUS_USER));
        } 
        else 
        {
            // The converter turns the ID into a User, which is printed as a one-row ID and
            // username table rather than as the full field list.
            User user = (User) convert( userID, User.class);
            // default the user details to detailed write
            detailedWrite(pw, new User[] {user}, prefix);
        }
    }
    
    
    //-------------------------------------
    // Converter Helpers
    //-------------------------------------
    
    private static Object convert(Object inObj, Class cls) throws Exception 
    {
        // The converter handler in Context maps the input to the requested class; callers cast the
        // result, so a handler returning another type fails with ClassCastException at the cast.
        return Context.getConverterHandler().convert(inObj, cls);
    }
    
    protected static String toText( String messageKey )
    {
    	// Returns the Context's localized text for the key; protected still allows access from the
    	// same package even though the class is final.
    	return Context.getMessageText(messageKey);
    }

	// Returns the valid login status text if the given login configuration
	// is one of the session manager's login configurations, otherwise the
	// invalid login status text
	private static String getLoginStatus(String loginConfiguration)
		throws Exception {

		// The configurations are fetched fresh from the session manager on each call rather than
		// cached.
		LoginConfiguration[] loginConfigurations =
			Context.
				getSessionManager().
				getLoginConfigurations();
		
		// The scan stops at the first exact, case-sensitive name match. A null or unmatched name,
		// or an empty configuration array, falls through to the invalid status; for example,
		// "ldap" against configurations named "LDAP" and "local" yields invalid.
		for (int i = 0; i < loginConfigurations.length; i++) {
			if (loginConfigurations[i].getName().equals(loginConfiguration)) 
				return toText(USER_VALID_LOGIN_STATUS);
		}

			return toText(USER_INVALID_LOGIN_STATUS);
	}
    
    
    
    
    
    //-------------------------------------
	// Session Variable Write Methods
	//-------------------------------------
    public static void detailedWrite(PrintWriter pw, SessionVariable[] sv,
        String prefix)
        throws Exception 
    {
    	Column[] columns = 
    	{
    		new Column(30, Column.ALIGN_LEFT, toText(UserUtil.SESSION_VAR_NAME_HEADER)),
    		new Column(30, Column.ALIGN_LEFT, toText(UserUtil.SESSION_VAR_VALUE_HEADER))
    	};
    	Table t = new Table(pw, columns, prefix);

    	String[] data = new String[2];
    	for(int i = 0; i < sv.length; i++)	{
    		data[0] = sv[i].getName();
    		// Secure variables show the mask instead of their value, so table listings never print
    		// secure contents.
    		data[1] = sv[i].getSecure() ? "********" : sv[i].getValue();
    		
    		t.printRow(CollectionUtil.getEnumeration(data));
    	}
    	t.endPrinting();
    }
    
    
    //-------------------------------------
    // LoginConfiguration Write Methods
    //-------------------------------------
    public static void detailedWrite(PrintWriter pw, LoginConfiguration[] lc,
        String prefix)
        throws Exception 
    {
        // Left-aligned name column followed by a column whose label comes from the authentication
        // type key.
        Column[] columns = 
        {
            new Column(55, Column.ALIGN_LEFT, toText(UserUtil.LOGIN_CONFIGURATION_NAME_HEADER)),
            new Column(20, Column.ALIGN_LEFT, toText(UserUtil.LOGIN_CONFIGURATION_AUTHENTICATION_TYPE_HEADER))
        };
        Table t = new Table(pw, columns, prefix);

        String[] data = new String[2];
        for(int i = 0; i < lc.length; i++)  {
            data[0] = lc[i].getName();
            // The second cell holds includesInternal rendered as "true" or "false".
            data[1] = new Boolean( lc[i].includesInternal() ).toString();

            t.printRow(CollectionUtil.getEnumeration(data));
        }
        // Closes the table after the last configuration row, including when the array is empty.
        t.endPrinting();
    }



}
