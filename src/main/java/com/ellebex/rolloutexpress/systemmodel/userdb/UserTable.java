/*
 * Builds and runs queries on the user table, turning each PersistentUserData row a query returns
 * into a RemoteUser. The select helpers produce Select objects, and the execute… wrappers pass
 * them to execute, which maps the rows and converts persistence errors to UserDBException. The
 * update helpers bump UpdateCount for the user rows they match. Queries that list users leave out
 * the sentinel user ID.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.ScalarExp;
import com.ellebex.rolloutexpress.persist.query.builder.Select;

class UserTable extends PersistentUserDataTable {


	public UserTable(String alias) {
		super(alias);
	}


	public static final UserTable DEFAULT =
		new UserTable(null);


	public RemoteUser[] execute( Select query ) throws UserDBException {

		// A null query gives back null, not an empty array, so callers that index the result must
		// check for it.
		if (query == null) return null;

		try {

			// The rows come back as PersistentUserData, and each one is copied into a RemoteUser
			// of its ID and UserData, keeping the row order.
			Object[] users = executeMultiResult(query, this);
			RemoteUser[] result = new RemoteUser[users.length];

			for (int i = 0; i < users.length; ++i) {

				PersistentUserData user = (PersistentUserData)users[i];
				result[i] = new RemoteUser( user.getUserID(),
											user.toUserData() );
			}

			return result;


		} catch ( PersistenceManagerException pe ) {
			throw AdminServicesManager.toUserDBException( pe );
		}

	}



	public RemoteUser[] executeSelectAll()
	throws UserDBException {

		// Lists every user except the sentinel ID, sorted by username in ascending dictionary
		// order.
		return execute( select( allColumns(),
								tList( this ),
								where( not( equals( ID, UserID.USER_SENTINEL_ID )) ),
								dictOrderAsc( Username ) ) );
	}

	public RemoteUser[] executeSelectByUsername( String username )
	throws UserDBException {

		// UserServicesImpl.getUser takes element 0 of this result, or null when the array is
		// empty.
		return execute( selectByUsername(username) );
	}

	public Select selectByUsername( String username ) {

		return select( where( equals( Username, username ) ) );
	}


	public RemoteUser[] executeSelectByGroup( GroupID groupID )
	throws UserDBException {

		return execute( selectByGroup(groupID) );
	}

	public Select selectByGroup( GroupID groupID ) {

		GroupMemberTable gmt = GroupMemberTable.DEFAULT;

		// Unlike selectByMembership, this neither removes the sentinel ID nor sets an order.
		return select( where( in( ID, gmt.selectUsersByGroup(groupID) ) ) );
	}


	public RemoteUser[] executeSelectByMembership( GroupID groupID )
	throws UserDBException {

		return execute( selectByMembership(groupID) );
	}

	public Select selectByMembership( GroupID groupID ) {

		GroupMemberTable gmt = GroupMemberTable.DEFAULT;
		Select groupMembers = gmt.selectMembersByGroup( groupID );


		// A row matches if it is a listed member, or if the group-graph condition built from
		// groupID and the registered group holds, and it is not the sentinel.
		return select( allColumns(),
					   where( and (
								   or( isAncestorOfRegistered( groupID ),
									   in( ID, groupMembers ) ),
								   not( equals( ID, UserID.USER_SENTINEL_ID ) )
						  ) ),
					   orderByNameAsc() );
	}

	private ConditionalExpression isAncestorOfRegistered( GroupID group ) {
		GroupGraphTable ggt = GroupGraphTable.DEFAULT;

		return ggt.isDescendantOf( group, RemoteGroupManager.REGISTERED_GROUPID );
	}


	public int updateUsersByGroup( GroupID groupID ) throws PersistenceManagerException {

		GroupMemberTable gmt = GroupMemberTable.DEFAULT;
		Select userIDs = gmt.selectUsersByGroup(groupID);

		// Returns the number of rows the update changed.
		return execute( update( uList( increment( UpdateCount ) ),
								where ( in( ID, userIDs ) ) ) );
	}

	public int updateUsersByID( UserID[] userIDs ) throws PersistenceManagerException {

		return execute( update( uList( increment( UpdateCount ) ),
								where ( in( ID, rList( userIDs ) ) ) ) );
	}



	public ScalarExp isSysUser() {

		return equals( ID, RemoteUserManager.ADMIN_USERID );
	}


	public OrderByList orderByNameAsc() {

		// The admin-ID test is the first sort key, descending, and username breaks ties.
		return oList( orderByDesc( isSysUser() ) ).
			   add( dictOrderAsc( Username ) );
	}

	public OrderByList orderByNameDesc() {

		return oList( orderByDesc( isSysUser() ) ).
			   add( dictOrderDesc( Username ) );
	}
	
	/**
	 * Set SessionVarDetect flag.
	 * 
	 * @param inUserID identifies the user
	 * @return number of rows updated
	 * @throws PersistenceManagerException
	 */
	public int executeSetSessionVarDetect( UserID inUserID )
	throws PersistenceManagerException {

		// Sets the flag and bumps UpdateCount in the same statement.
		return execute( update( 
			uList( set( SessionVarDetect, true ), increment( UpdateCount ) ),
			where( equals( ID, inUserID ) ) ) );
	}
	

}
