package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

import java.util.HashSet;
import java.util.Set;

/**
 * This is the persist context used to pass temporary deletion data
 * between PersistentBean instances during the finding of dependent
 * objects prior to deletion.
 */
public class DeleteSessionContext
    extends PersistContext
    implements RPCSerializable
{
    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------

    private static final ObjectID DEFAULT_ID =
    	new ObjectID( "DeleteSessionContext-ID" );
    
    /**
     * Shared instance from the no-argument constructor: no prior candidates and DEFAULT_ID as
     * current ID. Its containers keep whatever is added to them.
     */
    public static DeleteSessionContext DEFAULT = new DeleteSessionContext();
    
    //---------------------------------------------------------------------
    // Instance variables
    //---------------------------------------------------------------------

    private HasObjectID[]                mAllObjects = new HasObjectID[0];
    /**
     * false marks the main dependency list, which is deleted before the current object.
     */
    protected DeleteSessionDependentContainer  mDependentObjects =
    	new DeleteSessionDependentContainer( this, false );
    /**
     * true marks the post-dependency list; post collection routes everything it finds here.
     */
    protected DeleteSessionDependentContainer  mPostDependentObjects =
    	new DeleteSessionDependentContainer( this, true );
    private ObjectID                     mCurrentID = DEFAULT_ID;
    /**
     * transient, so it is left out of the serialized form of this context.
     */
    private transient Set                mPriorCandidateIDs = new HashSet();
	
    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    public DeleteSessionContext()
    {
    }

	/**
	 * Both the array and the set are stored as given, not copied; later changes by the caller show
	 * through.
	 */
	public DeleteSessionContext( HasObjectID[] inAllObjectsToDelete,
	                             ObjectID inCurrentID,
	                             Set inPriorCandidateIDs )
	{
        this();
        mAllObjects = inAllObjectsToDelete;
        mCurrentID = inCurrentID;
        mPriorCandidateIDs = inPriorCandidateIDs;
	}

    //---------------------------------------------------------------------
    // Properties
    //---------------------------------------------------------------------

    public HasObjectID[] getAllObjects()
    { return mAllObjects; }

    /**
     * Determines whether the query object will be deleted before the
     * final object.
     */
    public boolean objectWillBeDeletedPriorTo( ObjectID inQueryID,
                                               ObjectID inFinalID )
    {
        //
        // If this object is in the prior candidate ID set then we know it's
        // already been deleted and hence return true.
        //
        
        if( mPriorCandidateIDs.contains( inQueryID ) )
            return true;
        
        // Current rule:
        //
        //  Query first occurs in dependencies
        //  Query occurs and Final does not
        //    Current is a dependency
        //    Current is query
        //    Current is final
        //  Query and final are both in dependencies, then query is first occurring
        //  Neither occur in dependencies
        //    Post does not have query
        //    Post has query and not final

        int pos = mDependentObjects.compareDependentIDs( inQueryID, inFinalID );

        // Positive means the query is in the main list and either precedes the final ID or the
        // final ID is absent there. Example: main list [A, B], query A, final B gives 1, so true.
        if( pos > 0 )
            return true;
        
        // The final ID is in the main list and comes first, or the query is absent.
        if( pos < 0 )
            return false;

        // Neither ID is in the main list. Main dependencies go before the current object, so a
        // query outside that list cannot precede a final ID that is the current object.
        if( mCurrentID.equals( inFinalID ) )
            return false;

        if( mCurrentID.equals( inQueryID ) )
            return true;

        // Last resort: the post list decides, with the query counting as prior only if it is there
        // ahead of or without the final ID.
        pos = mPostDependentObjects.compareDependentIDs( inQueryID, inFinalID );

        return pos > 0;
    }

    public boolean objectWillBeDeletedAfter( ObjectID inQueryID,
                                             ObjectID inFinalID )
    {
    	// A null final ID asks whether the query is scheduled at all; "after" means scheduled but
    	// not before inFinalID.
    	return objectWillBeDeletedPriorTo( inQueryID, null ) && !objectWillBeDeletedPriorTo( inQueryID, inFinalID );
	}

    public HasObjectID[] getDependentObjects()
    { return mDependentObjects.getDependentObjects(); }

    public HasObjectID[] getPostDependentObjects()
    { return mPostDependentObjects.getDependentObjects(); }
	/**
	* List of installed components.
	*/
	private InstalledComponentBean[] mInstalledComponents =
        new InstalledComponentBean[0];

    /**
     * Null is rejected so getInstalledComponents never returns null; it starts as an empty array.
     */
    public void setInstalledComponents( InstalledComponentBean[] inInstalledComponents )
    {
        if( null == inInstalledComponents )
            throw new NullPointerException();
        
        mInstalledComponents = inInstalledComponents;
    }

    public InstalledComponentBean[] getInstalledComponents()
    { return mInstalledComponents; }


    DeleteSessionDependentContainer getDependentObjectContainer()
    { return mDependentObjects; }

    DeleteSessionDependentContainer getPostDependentObjectContainer()
    { return mPostDependentObjects; }
}
