package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.node.NodeManagementServices;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeNodeState;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeNodeStatus;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskID;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskState;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskStatus;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.ui.web.ApplicationResources;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.logger.Logger;

/**
 *  This class serves as a presentational layer abstraction
 *  for the jsp page to access.
 *
 */
public class HostUpdateBean extends ServletBean {

         
    //-------------------------------------------------------
    // Data Fields
    //-------------------------------------------------------
    //this is the appInstanceID of the application which we are updating
    private String mAppInstanceID           = "";
    //this is the hostID of the staging host we are updating
    private String mHostID                  = "";
    //this is the taskID of the upgrade which we will be saving
    private String mTaskID                  = "";
    //this is the string from the upgradeTaskStatus,
    //we will put result and details here
    private String mTaskDetails             = "";
    //this is our boolean of if we are running or not
    private boolean mRunning                = false;
    //whether the task was running at the previous retrieval
    private boolean mPreviousRunning        = false;
    //this is our string array of host names
    private String[] mHostNames             = new String[ 0 ];
    //this is our string array of host types
    private String[] mHostTypes             = new String[ 0 ];
    //this is our string array of statuses
    private String[] mHostStatuses          = new String[ 0 ];
    //this is our string array for status details
    private String[] mHostStatusDetails     = new String[ 0 ];
    //this is our boolean array for what the detail pane should show
    private boolean[] mHostRunnings         = new boolean[ 0 ];
    //the boolean of if we are cancelling
    private boolean mCancelling             = false;
    //services used to start, query and abort upgrades
    private final NodeManagementServices mNodeAdmin;

    private String mMode = "";
    
    

    /**
     * All upgrade calls go through nodeAdmin, so it must be non-null before any kickOff, fetch or
     * cancel call.
     */
    public HostUpdateBean( NodeManagementServices nodeAdmin ) {
    mNodeAdmin = nodeAdmin;
    }


    /**
     * this yeilds our taskID 
     */
    public String getID() {
    // Until a task ID is set, the superclass ID is used. After that, the task ID identifies this
    // bean.
    if( mTaskID.equals( "" ) ) {
        return super.getID();
    }
    else {
        return mTaskID;
    }
    }
         
    public String getAppInstanceID() {
    return mAppInstanceID;
    }
         
    public String getTaskID() {
    return mTaskID;
    }

    public String getTaskDetails() {
    return mTaskDetails;
    }

    public boolean getRunning() {
    return mRunning;
    }

    public String[] getHostNames() {
    return mHostNames;
    }

    public String[] getHostTypes() {
    return mHostTypes;
    }

    public String[] getHostStatuses() {
    return mHostStatuses;
    }

    public String[] getHostStatusDetails() {
    return mHostStatusDetails;
    }

    public boolean[] getHostRunnings() {
    return mHostRunnings;
    }

    public boolean getCancelling() {
    return mCancelling;
    }

    public boolean getPreviousRunning() {
    return mPreviousRunning;
    }

    
    public void setTaskID( String taskID ) {
    mTaskID = taskID;
    }

    public void setAppInstanceID( String appID ) {
    mAppInstanceID = appID;
    }
    
    public void setMode( String mode )
    {
        mMode = mode;
    }

    public void setCancelling( boolean cancelling ) {
    mCancelling = cancelling;
    }

    public void setPreviousRunning( boolean previous ) {
    mPreviousRunning = previous;
    }


    /**
     * Fetches output to be given to the application. 
     *
     *
     * @exception EllebexException if anything goes wrong
     */
    
    public void fetchOutput()
     throws EllebexException {
    // Requires mTaskID to be set first, either by setTaskID or by one of the kickOff methods.
    UpgradeTaskStatus uts = 
        mNodeAdmin.getUpgradeTaskStatus( new UpgradeTaskID( mTaskID ) );
    //now we want to see if the process has completed
    //if so we will set running to false
    if( uts.getTaskState().equals( UpgradeTaskState.COMPLETED ) ) {
        // Only COMPLETED counts as finished. Every other task state, including FIND_UPGRADE_NODES,
        // leaves mRunning true.
        mRunning = false;
    }
    else {
        mRunning = true;
    }
    //now we continue by getting the details (string)
    mTaskDetails = uts.getDetail();
    //check to see if the detail is null or empty string
    if( (mTaskDetails == null) ||
        mTaskDetails.equals( "" ) ) {
        // A null detail is normalised to "" so the partial message can be appended and the page
        // never sees null.
        mTaskDetails = "";
        //check to see if we are looking for hosts
        if( uts.getTaskState().equals( 
                UpgradeTaskState.FIND_UPGRADE_NODES ) ) {
            // The searching message replaces an empty detail only while nodes are still being
            // found.
            mTaskDetails = 
               ApplicationResources.getMessage( "hostUpdate.task.searching" );
        }
    }
    //now we continue by setting up our arrays with the necessary data
    UpgradeNodeStatus[] uns = uts.getAllNodeStatus();
    //create our arrays
    mHostNames = new String[ uns.length ];
    // The arrays are rebuilt on every fetch and share their index with uns. An empty node list
    // leaves them all empty.
    mHostTypes = new String[ uns.length ];
    mHostStatuses = new String[ uns.length ];
    mHostStatusDetails = new String[ uns.length ];
    mHostRunnings = new boolean[ uns.length ];
    //set some flags which we can write to the error box if needed
    boolean hasPartial = false;
    //populate these arrays
    for( int i = 0; i < uns.length; i++ ) {
        mHostNames[i] = uns[i].getName();
        // Type names are lowercased for display.
        mHostTypes[i] = uns[i].getType().toString().toLowerCase();
        mHostStatuses[i] = upgradeNodeStateToString( uns[i].getState() );
        //the detail is a bit hack'ish so we may need to just
        //put an empty string here for the detail
        mHostStatusDetails[i] = uns[i].getDetail();
        // A null node detail becomes "". Only non-null details are logged.
        if( mHostStatusDetails[i] == null ) {
            mHostStatusDetails[i] = "";
        }
        else if( Logger.isDebugEnabled(this) ) {
            Logger.debug( "Host " + i + " status is [" + 
                          mHostStatusDetails[i] + "]", this );
        }
        mHostRunnings[i] = upgradeNodeStateToRunning( uns[i].getState() );
        //now check if we are a partials
        if( uns[i].getState().equals( UpgradeNodeState.PARTIALLY_COMPLETED ) )
        {
            // A single partially completed node is enough to add the partial message once.
            hasPartial = true;
        }
    }
    //now check the flags we set and add messages as need be.
    if( hasPartial ) {
        //make niceified copies of the strings
        String head = 
           ApplicationResources.getMessage( "hostUpdate.task.hasPartial.head");
        // The partial message is appended after any task detail. For example, an empty detail plus
        // one partial node gives just the heading and body.
        String body =
           ApplicationResources.getMessage( "hostUpdate.task.hasPartial.body");
        //update the task details
        mTaskDetails = mTaskDetails + 
           Util.headingMessage( head ) + Util.standardMessage( body );
    }
    }
    

    /**
     * This method is passed a UpgradeNodeState and will return
     * the appropriate string from the localizable resources
     * to be rendered on the screen.  
     */
    private String upgradeNodeStateToString( UpgradeNodeState s ) {
    if( s.equals( UpgradeNodeState.ACTION_REQUIRED ) ) {
        return ApplicationResources.getMessage( "hostUpdate.node.action" );
    }
    else if( s.equals( UpgradeNodeState.DEPLOYED ) ) {
        return ApplicationResources.getMessage( "hostUpdate.node.deployed" );
    }
    else if( s.equals( UpgradeNodeState.FAILED ) ) {
        return ApplicationResources.getMessage( "hostUpdate.node.failed" );
    }
    else if( s.equals( UpgradeNodeState.IN_PROGRESS ) ) {
        return ApplicationResources.getMessage( "hostUpdate.node.inprogress" );
    }
    else if( s.equals( UpgradeNodeState.NOT_STARTED ) ) {
        return ApplicationResources.getMessage( "hostUpdate.node.notstarted" );
    }
    else if( s.equals( UpgradeNodeState.PARTIALLY_COMPLETED ) ) {
        return ApplicationResources.getMessage( "hostUpdate.node.partial" );
    }
    else if( s.equals( UpgradeNodeState.SUCCESSFUL ) ) {
        return ApplicationResources.getMessage( "hostUpdate.node.successful" );
    }
    else if( s.equals( UpgradeNodeState.UNPROCESSED ) ) {
        return ApplicationResources.getMessage( "hostUpdate.node.unprocessed" );
    }
    else if( s.equals( UpgradeNodeState.UPGRADED ) ) {
        return ApplicationResources.getMessage( "hostUpdate.node.upgraded" );
    }
    else if( s.equals( UpgradeNodeState.UPGRADING ) ) {
        return ApplicationResources.getMessage( "hostUpdate.node.upgrading" );
    }
    // States not listed above show as "[unknown]" rather than failing the page.
    return "[unknown]";
    }
    
    /**
     * This method is passed a UpgradeNodeState.  It outputs
     * whether or not we will run the detail pane based on
     * the value of the state.  True means we run (show the pane)
     * False means no detail (don't show pane).
     */
    private boolean upgradeNodeStateToRunning( UpgradeNodeState s ) {
    //detail pane is shown unless the node has reached a final state
    if( s.equals( UpgradeNodeState.UPGRADED ) ||
        s.equals( UpgradeNodeState.FAILED ) ||
        s.equals( UpgradeNodeState.SUCCESSFUL ) ||
        s.equals( UpgradeNodeState.ACTION_REQUIRED ) ) {
        // These four are the final states. PARTIALLY_COMPLETED is not among them, so its detail
        // pane is still shown.
        return false;
    }
    return true;
    }

    /**
     * Creates the host update task. Handles the case of both
     * single host and multi host update. Sends message to the nodeAdmin
     * and then sets the returned ID into the bean. If mAppInstanceID
     * is "" then do a huge host update.
     *
     * @exception EllebexException is thrown if something goes wrong.
     */
    public void kickOffUpdate()
     throws EllebexException {
    // An empty app instance ID means upgrade the entire network. The action passes "" when no id
    // was sent.
    if( mAppInstanceID.equals( "" ) ) {
        mTaskID = mNodeAdmin.upgradeEntireNetwork().toString();
    }
    else {
        mTaskID = mNodeAdmin.upgradeNode( 
                      new AppInstanceID( mAppInstanceID ) ).toString();
    }
    }



    /**
     * Called to kickoff an update of the app instances
     * on the provided host
     */
    public void kickOffHostUpdate( String hostID )
           throws EllebexException {
    //we use this to house our host
    Host host = new HostID( hostID ).getByIDQuery().select();
    //now we get the staging and instance
    AppInstance tmpRA = host.getAppRA();
    AppInstance tmpLD = host.getAppLD();
    //now check to see if either was null
    if( (tmpRA != null) && (tmpLD != null) ) {
        // When both app instances exist, they are upgraded together under one task ID.
        mTaskID = mNodeAdmin.upgradeMultipleNodes( 
            new AppInstanceID[]{tmpRA.getID(), tmpLD.getID()} ).toString();
    }
    else if( tmpRA != null ) {
        mTaskID = mNodeAdmin.upgradeNode( tmpRA.getID() ).toString();
    }
    else {
        // Reached when getAppRA returned null, and requires getAppLD to be non-null.
        mTaskID = mNodeAdmin.upgradeNode( tmpLD.getID() ).toString();
    }
    }


    /**
     * Cancels the update.  
     *
     * @exception EllebexException if anything goes wrong.
     */
    public void cancelUpdate()
     throws EllebexException {
    // The abort runs before the flag is set, so if it throws, mCancelling keeps its old value.
    mNodeAdmin.abortUpgradeTask( new UpgradeTaskID( mTaskID ) );
    //set cancelling
    mCancelling = true;
    }
   
}
