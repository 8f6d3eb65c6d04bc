package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PMSQLException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.TooManyResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.VersionedTable;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceNotLocalException;
import com.ellebex.rolloutexpress.resource.exception.ResourcePersistenceException;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;

import java.io.File;
import java.util.ArrayList;

/**a metadata resource dbase that interacts with the database via JDBC**/
class SQLMetaDbase extends MetaDbase {

    /**
     * Set once in the constructor from the persistence manager's default database.
     */
    private Database mDatabase      = null;              //our default database

//---------------------------------------------------------------------------------------------------------------------
//
//  constructor
//

    //regular constructor, initializes the resource dbase object
    SQLMetaDbase(ResourceSubsysImpl inRsrcCtx,
                 Application        inApplication,
                 DirPath             inAbsRepoRoot)
    throws ResourceException {
        super(inRsrcCtx,inApplication,inAbsRepoRoot);

        //grab our database from the PM
        mDatabase = PersistenceManager.getInstance().getDefaultDatabase();
    }

    //returns the number of the bytes in the given dir
    public long getResourceDataBytesInDir(File inDir){
        return ResourceFileUtils.getBytesInDir(inDir);
    }

    /**
     * Query for the first version of the resource defined by the given spec.
     *
     * @param inResourceSpec identifies the resource to retrieve
     * @return the root Resource object if one exists, null otherwise
     **/
    Resource retrieveFirstVersion(final ResourceSpec inResourceSpec) throws ResourcePersistenceException{
        // Returns the root version of the series (VersionNumber.ROOT) matched by name and custom
        // parent ID. Returns null when there is none. More than one match, or a persistence or RPC
        // failure, is thrown as ResourcePersistenceException.
        Resource theRsrc = null;

        try {
            // The root's RootID is the key that getNextHighestVersion and getNextLowestVersion use
            // to find the other versions of the same series.
            theRsrc = SingleRsrcInfoQuery.byName(
                    inResourceSpec.getName(), 
                    VersionNumber.ROOT.getAsString(),
                    inResourceSpec.getCustomParentID()).selectResource();
        }
        catch (NoResultsFoundException ex) {
            // if none found then get returns null
            theRsrc = null;
        }
        catch (TooManyResultsFoundException ex) {
            // Two roots for one name and parent is reported as an error, so the method never picks
            // one of them at random.
            throw new ResourcePersistenceException("rsrc.msg0111");
        }
        catch (PersistenceManagerException ex) {
            Object[] theSubs = {inResourceSpec};
            throw new ResourcePersistenceException("rsrc.msg0110", ex, theSubs);
        }
        catch (RPCException ex) {
            Object[] theSubs = {inResourceSpec};
            throw new ResourcePersistenceException("rsrc.msg0110", ex, theSubs);
        }

        return theRsrc;

    }

//---------------------------------------------------------------------------------------------------------------------
//
//  instance methods - see MetaDbase.java for docs
//

    //attempt to locate and return the specified version of the specified resource.
    //throws ResourceNotLocalException if no such resource can be found.
    public Resource get(ResourceSpec inResourceSpec,VersionNumber inVersion,PushID inPushID)
    throws ResourcePersistenceException,ResourceNotLocalException{
        // Unlike retrieveFirstVersion, a missing row is an exception here and not a null result.
        Resource theRsrc = null;

        try {
            theRsrc = SingleRsrcInfoQuery.byName(
                    inResourceSpec.getName(), 
                    inVersion.getAsString(), 
                    inResourceSpec.getCustomParentID()).selectResource();
        }
        catch (NoResultsFoundException ex) {
            // A missing version becomes ResourceNotLocalException, so callers can tell "not here"
            // from a database failure.
            Object[] theSubs = {inResourceSpec, inVersion};
            throw new ResourceNotLocalException("rsrc.msg0114", theSubs);
        }
        catch (TooManyResultsFoundException ex) {
            throw new ResourcePersistenceException("rsrc.msg0113");
        }
        catch (Exception ex) {
            // This catch-all also takes RPC and runtime exceptions, all reported as msg0112 with
            // the spec and version.
            Object[] theSubs = {inResourceSpec, inVersion};
            throw new ResourcePersistenceException("rsrc.msg0112", ex, theSubs);
        }

        return theRsrc;
    }

    //attempt to locate and return the resource corresponding to the given uid.
    //throws ResourceNotLocalException if no such resource can be found.
    public Resource get(ResourceID inResourceID,PushID inPushID)
    throws ResourcePersistenceException,ResourceNotLocalException{
        Resource theRsrc = null;

        try {
            // The same mapping as the by-name get: not found is ResourceNotLocalException, and
            // anything else is ResourcePersistenceException.
            theRsrc = inResourceID.getByIDQuery().selectResource();
        }
        catch (NoResultsFoundException ex) {
            Object[] theSubs = {inResourceID};
            throw new ResourceNotLocalException("rsrc.msg0117", theSubs);
        }
        catch (TooManyResultsFoundException ex) {
            throw new ResourcePersistenceException("rsrc.msg0116");
        }
        catch (Exception ex) {
            Object[] theSubs = {inResourceID};
            throw new ResourcePersistenceException("rsrc.msg0115", ex, theSubs);
        }

        return theRsrc;
    }

    //add this metadata object to the resource meta dbase
    public synchronized void add(Resource inResource, VersionedSaveContext inVersionedSaveContext) throws ResourcePersistenceException {
        // The context is marked with this resource as its latest version before the save, so the
        // save runs against the updated series. A null context saves the resource unversioned.
        try { 
            //If this version info is under version control
            //add it into the version series.  We set the
            //latest version of this series
            if( inVersionedSaveContext != null )
                inVersionedSaveContext.setLatestVersion(inResource);

            //store the resource in the db
            inResource.save(inVersionedSaveContext);
        }
        catch( PMSQLException ex ){
            // SQL failures get their own message (msg0121). Keep this catch ahead of the general
            // persistence catch.
            throw new ResourcePersistenceException("rsrc.msg0121",ex);
        }
        catch( PersistenceManagerException ex ){
            throw new ResourcePersistenceException("rsrc.msg0120",ex);
        }
    }

    //Get the the most recent version of this resource.
    //Only performs the operation on the meta server
    //Returns null if the resource does not exist.
    Resource getMostRecentVersionOnMS(final ResourceSpec inResourceSpec) 
        throws ResourcePersistenceException {
            Resource theResult = null;

            try{
                // Returns null when no root exists. Otherwise it returns the latest version
                // reached from the root, which may be the root itself.
                Resource theFirstVersion = retrieveFirstVersion(inResourceSpec);

                //resource not found
                if (theFirstVersion == null) return null;

                //grab the latest version, may be ourselves
                theResult = (Resource) theFirstVersion.retrieveLatest();

                return theResult;
            }
            catch( PMSQLException ex ){
                //trouble retrieving ancestry, abort
                Object[] theSubs = {inResourceSpec};
                // Both failure types are reported as the same message, with the spec as the
                // substitution.
                throw new ResourcePersistenceException("rsrc.msg0123",ex,theSubs);
            }
            catch( PersistenceManagerException ex ){
                //trouble retrieving ancestry, abort
                Object[] theSubs = {inResourceSpec};
                throw new ResourcePersistenceException("rsrc.msg0123",ex,theSubs);
            }
    }

    //no other default startup behavior
    //for sql based dbase
    void startupResources()
    throws ResourceException {
    }

    //create a new version of this resource by grabbing an
    //unused number off the end and return it to the caller.
    //pass in null for the VersionedSaveContext to save it as an unversioned object.
    synchronized Resource grabVersion(final ResourceSpec inResourceSpec,
                                      final long         inSize, 
                                      final String       inType, 
                                      final HostID     inSourceHostID, 
                                      final String       inSourcePath, 
                                      final boolean      inConfigurable, 
                                      final boolean      inHierarchical, 
                                      final boolean      inHasPermissions, 
                                      final HostSetID  inPlatform,
                                      VersionedSaveContext inVersionedSaveContext,
                                      final CategoryIDSet  inCategoryIDSet,
                                      final PluginID       inPluginID
    ) throws ResourceException{
        // Works from the newest stored version when one exists, adjusted to the given attributes.
        // Otherwise it builds a new Resource. In both cases the passed categories replace any
        // existing ones.
        Resource theResource = null;

        // we need to try to add the resource a number of times.
        boolean didAdd = false;
        // Starts at -1 when nothing exists, so a version that turns up after a failed add always
        // counts as progress.
        int     thePrevKnownGreatestVersion = 0; //- we track what version we last grabbed, on each failure
                                                 //   we pick the new version (if any) and compare against it.
                                                 //   this way we can be sure we are making progress (not looping
                                                 //   forever)
        //first we need to get the existing greatest version
        theResource = getMostRecentVersionOnMS(inResourceSpec);
        // Versions are compared by getSingleVersionNumber, so only single-number versions take
        // part in the progress check.
        if( theResource == null ){
            //no existing version
            thePrevKnownGreatestVersion = -1;
            //since we've never seen a greatest before create the resource from scratch
            theResource = new Resource(inResourceSpec,inSize,inType,inSourceHostID,inSourcePath,inConfigurable,inHierarchical,inHasPermissions,inPlatform,inPluginID);
        }
        else{
            //keep track of what we knew was last when
            //we started
            thePrevKnownGreatestVersion = theResource.getVersionNumber().getSingleVersionNumber();
            //then we make sure the resources are up to date
            theResource.adjust(inType,inSourceHostID,inSourcePath,inConfigurable,inHierarchical,inHasPermissions,inPlatform,inPluginID);
        }

        //set the one passed in categories - definitive
        theResource.setCategories(inCategoryIDSet);

        // add sets the latest version on the save context, so work on a
        // copy rather than the caller's context.
        if( inVersionedSaveContext != null ) inVersionedSaveContext = ( VersionedSaveContext )inVersionedSaveContext.clone();

        //now with a new object add it to the db
        // other processes may be adding versions of the same resource at the same time,
        // so on failure we retry as long as the greatest version keeps increasing.
        do {
            //try to add it
            try{
                // Each attempt calls add with the cloned context, which re-marks the latest
                // version with the current theResource before saving.
                add(theResource,inVersionedSaveContext);
                didAdd = true;
            }
            catch( ResourceException ex ){
                //some other process may have added a version of this resource
                //so get whatever version of resource is greatest
                theResource = getMostRecentVersionOnMS(inResourceSpec);

                //no version found at all, something is wrong
                if( theResource == null ){
                    // A failed add with no version stored at all cannot be a concurrent insert, so
                    // the method gives up and keeps the original exception as the cause.
                    throw new ResourcePersistenceException("rsrc.msg0125",ex);
                }
                else{
                    //grab the new greatest from the obj
                    int theNewMostRecentVersion = theResource.getVersionNumber().getSingleVersionNumber();

                    // Each retry needs a strictly greater version, which bounds the loop. For
                    // example, with greatest 3, a failed add then a reread finding 5 sets the mark
                    // to 5 and retries. A later failure that still finds 5 throws msg0125.
                    if( theNewMostRecentVersion <= thePrevKnownGreatestVersion ){
                        //the greatest version did not increase, so the failure was not
                        //caused by another version being added; give up
                        throw new ResourcePersistenceException("rsrc.msg0125",ex);
                    }
                    else
                        //it did change and we set it with the greatest
                        thePrevKnownGreatestVersion = theNewMostRecentVersion;

                    //bring the latest version up to date before retrying
                    theResource.adjust(inType,inSourceHostID,inSourcePath,inConfigurable,inHierarchical,inHasPermissions,inPlatform,inPluginID);
                    //set the one passed in categories - definitive
                    theResource.setCategories(inCategoryIDSet);
                }
            }
        } while(!didAdd);

        // This is the object last passed to add, which is the new resource or the adjusted latest
        // version.
        return theResource;
    }

    //Retrieve a list of the IDs of all resources on the MS whose data exists.
    public ArrayList getAllResIDs()
    throws ResourcePersistenceException{
        // Alias "a" is used only by this query, which selects every row with no filter.
        ResourceTable   theTable = new ResourceTable("a");
        Object[]        theResources = null;
        
        try{
            theResources = QueryBuilder.executeMultiResult(QueryBuilder.select(theTable.allColumns(),
                                                                               QueryBuilder.tList( theTable )),
                                                           theTable);
        }
        catch (PMSQLException ex) {
            throw new ResourcePersistenceException("rsrc.msg0118",ex);
        }
        catch (PersistenceManagerException pmex) {
            throw new ResourcePersistenceException("rsrc.msg0118",pmex);
        }

        ArrayList   theResourceArrayList = new ArrayList();
        // The full row count is an upper bound, because rows without verifiable data are dropped
        // below.
        theResourceArrayList.ensureCapacity(theResources.length);

        // Only IDs whose data verifyDataExists confirms are returned, so the list can be shorter
        // than the table. An empty table gives an empty list.
        for( int i=0;i<theResources.length;i++ ){
            Resource    theNextResource = (Resource)theResources[i];

            // Make sure that we can access the resource data before returning this ID
            if (verifyDataExists(theNextResource))
            {
                theResourceArrayList.add(theNextResource.getResourceID());
            }
        }

        return theResourceArrayList;
    }

    //no behavior for an sql based dbase
    void removeFromLRU(Resource inResource)
    throws ResourceException{
    }

    //no behavior for an sql based dbase
    void setAsLRU(Resource inResource)
    throws ResourceException{
    }

    //not supported for the sql based dbase
    boolean clearSpace(long inIncrAmountNeeded)
        throws ResourceException{
        // Always fails. Freeing space is not possible through the SQL-based dbase.
        throw new ResourceException("rsrc.msg0197");
    }

    //not supported for the sql based dbase
    void removeMetaData(Resource inResource)
    throws ResourceException,ResourcePersistenceException{
        // Always fails. Metadata cannot be removed through the SQL-based dbase.
        throw new ResourceException("rsrc.msg0198");
    }

    /**
     * Returns the version in the spec's series with the smallest single version number above the
     * given one. For example, with versions 1, 2 and 5, input 2 gives 5. Returns null when the
     * spec has no root.
     */
    public Resource getNextHighestVersion(final ResourceSpec inResourceSpec, 
                                          final VersionNumber inVersionNumber)
        throws ResourceException{

        Resource theFirstVersion = retrieveFirstVersion(inResourceSpec);

        Resource theResult = null;

        //no first means no next
        if( theFirstVersion == null )
            return null;
        else{
            ObjectID theRootID = theFirstVersion.getRootID();

            ResourceTable vTable = ResourceTable.DEFAULT;

            // A second alias lets the subquery refer to the table apart from the outer query.
            VersionedTable innerTable = (VersionedTable)vTable.instance("theInner");
            
            try{
                // The outer row must share the root's RootID and equal the subquery's MIN(Version)
                // over that RootID above the input version.
                theResult = (Resource)ResourceTable.executeSingleResult(ResourceTable.select(vTable.allColumns(),
                                                                                              ResourceTable.tList( vTable ),
                                                                                              ResourceTable.where( ResourceTable.and(ResourceTable.equals(vTable.RootID,theRootID),
                                                                                                                                     ResourceTable.equals(vTable.Version,
                                                                                                                                                          VersionedTable.select(VersionedTable.sList(VersionedTable.min(innerTable.Version)),
                                                                                                                                                                                VersionedTable.tList(innerTable),
                                                                                                                                                                                VersionedTable.where(VersionedTable.and(VersionedTable.equals(innerTable.RootID,theRootID),
                                                                                                                                                                                                                        VersionedTable.greaterThan(innerTable.Version,
                                                                                                                                                                                                                                                   inVersionNumber.getSingleVersionNumber())))))))),
                                                                          vTable);
            }
            catch( PersistenceManagerException ex ){
                // All persistence failures are rethrown as a plain ResourceException.
                throw new ResourceException( ex );
            }
        }

        return theResult;
    }

    /**
     * Mirror of getNextHighestVersion: returns the largest version below the given one. For
     * example, with versions 1, 2 and 5, input 5 gives 2. Returns null when the spec has no root.
     */
    public Resource getNextLowestVersion(final ResourceSpec inResourceSpec, 
                                         final VersionNumber inVersionNumber)
        throws ResourceException{

        Resource theFirstVersion = retrieveFirstVersion(inResourceSpec);

        Resource theResult = null;

        //no first means no previous
        if( theFirstVersion == null )
            return null;
        else{
            ObjectID theRootID = theFirstVersion.getRootID();

            ResourceTable vTable = ResourceTable.DEFAULT;

            VersionedTable innerTable = (VersionedTable)vTable.instance("theInner");
            
            try{
                // Same shape as the next-highest query, but it uses MAX with lessThan.
                theResult = (Resource)ResourceTable.executeSingleResult(ResourceTable.select(vTable.allColumns(),
                                                                                              ResourceTable.tList( vTable ),
                                                                                              ResourceTable.where( ResourceTable.and(ResourceTable.equals(vTable.RootID,theRootID),
                                                                                                                                     ResourceTable.equals(vTable.Version,
                                                                                                                                                          VersionedTable.select(VersionedTable.sList(VersionedTable.max(innerTable.Version)),
                                                                                                                                                                                VersionedTable.tList(innerTable),
                                                                                                                                                                                VersionedTable.where(VersionedTable.and(VersionedTable.equals(innerTable.RootID,theRootID),
                                                                                                                                                                                                                        VersionedTable.lessThan(innerTable.Version,
                                                                                                                                                                                                                                                inVersionNumber.getSingleVersionNumber())))))))),
                                                                          vTable);
            }
            catch( PersistenceManagerException ex ){
                throw new ResourceException( ex );
            }
        }

        return theResult;
    }

}
