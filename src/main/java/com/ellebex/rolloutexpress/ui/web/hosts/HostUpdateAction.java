package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.node.NodeManagementServices;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;

import javax.servlet.http.HttpServletRequest;

/**
 *  HostUpdateAction retrieves and handles the URL Parameters for HostUpdate.
 *
 */
public class HostUpdateAction extends UIActionServlet
                              implements ActionModeConstants {
    //public constants
    public static final String MSG_ERROR_UPDATE = "error.hostUpdate.prompt";

    public static final String MSG_ERROR_REFRESH = "error.hostUpdate.refresh";

    public static final String MSG_ERROR_CANCEL = "error.hostUpdate.cancel";

    /**
     *  This defines an service which can be executed by the Servlet.
     *
     * @param  request              the actual servlet request.
     * @param  servletInfo          the servlet info from the bean and
     * servlet, use this to pass results and other info.
     * @exception  EllebexException
     */
    public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
             throws EllebexException {
        
        //string that decides which of our branches to take
        String mode = request.getParameter( "mode" );
        // A missing mode means update. getMajorError applies the same default, and the two must
        // stay in step.
        if( mode == null ) mode = "update";

        //This is the case where the application
        //has to send a message telling which branch to take
        if( mode.equals( "update" ) )
        { handleUpdate( request, servletInfo ); }
        else if( mode.equals( "refresh" ) ) 
        { handleRefresh( request, servletInfo ); }
        else if( mode.equals( "cancel" ) )
        { handleCancel( request, servletInfo ); }
        else
        {
            // An unknown mode fails with an unchecked IllegalArgumentException, not a
            // EllebexException.
            throw new IllegalArgumentException( "Unknown mode (" + 
                mode + ") passed to HostUpdateAction." );
        }
    }


    /**
     *  This method creates the HostUpdateBean.
     *
     * @param  request the actual servlet request.
     * @return  a ServletBean containing the data the servlet requested.
     */
    public ServletBean createBean( HttpServletRequest request ) {
        // Each bean is tied to the application's node management services, which it uses to start,
        // query and abort upgrades.
        NodeManagementServices nodeAdmin = 
           getApplication().getNodeManagementServices();
        return new HostUpdateBean( nodeAdmin );
    }


    /**
     * This returns the page to forward to if there is any error.
     *
     * @return  the page to forward to when there is an error
     */
    public String getDefaultPage() {
        // This is the same page every mode forwards to, so errors render on the update page
        // itself.
        return "/hosts/hostUpdate.jsp";
    }


    /**
     * Gets the major error message for this servlet based on the mode.
     * This is a required method.
     *
     * @param inRequest     we need to get the mode off of this
     *
     * @return  an approriate error message for this servlet
     */
    public String getMajorError( HttpServletRequest inRequest ) {
        // Mirrors the mode handling in doUIAction, so the error key always matches the branch that
        // ran.
        String mode = inRequest.getParameter( "mode" );
        if( mode == null ) {
            mode = "update";
        }
        if( mode.equals( "update" ) )
        { return MSG_ERROR_UPDATE; }
        else if( mode.equals( "refresh" ) )
        { return MSG_ERROR_REFRESH; }
        else if( mode.equals( "cancel" ) )
        { return MSG_ERROR_CANCEL; }
        else
        {
            throw new IllegalArgumentException( "Unknown mode (" + 
                mode + ") passed to HostUpdateAction." );
        }
    }


    /**
     * Handles all logic required to handle a host update.
     *
     * @param  request the actual servlet request.
     * @param  servletInfo the servlet info from the bean and
     * servlet, use this to pass results and other info.
     *
     * @exception  EllebexException if anything goes wrong
     */
    private void handleUpdate( HttpServletRequest request,
                               ServletInfo servletInfo )
          throws EllebexException {
        // The cast assumes the bean came from createBean.
        HostUpdateBean hub = (HostUpdateBean)servletInfo.getBean();
        //get the hostID from the request
        String hostID = request.getParameter( "hostID" );
        //check to see if we were passed a hostID
        if( hostID != null ) {
            //we were passed a host
            //kick off the single instance update
            //the bean handles everything about update correctly
            hub.kickOffHostUpdate( hostID );
        }
        else {
            //one wasn't passed get multi update
            String appID = request.getParameter( "id" );
            // A missing id becomes "", which kickOffUpdate treats as a request to upgrade the
            // entire network.
            if( appID == null ) {
                appID = "";
            }
            hub.setAppInstanceID( appID );
            hub.kickOffUpdate();
        }
        //now fetchOutput
        hub.fetchOutput();
        //render our JSP
        servletInfo.setDestPage( "/hosts/hostUpdate.jsp" );
        // The bean is forwarded and not kept in the session. A later refresh or cancel must
        // therefore send the task ID again as "id".
        servletInfo.setShouldRedirect( false );
        servletInfo.setSaveInSession( false );
    }


    /**
     * Handles all the logic required for refreshing the current update.
     *
     * @param  request     we need to pull the id of the taskID out of here.
     * @param  servletInfo we need the bean off of this, puts results
     * here as well.
     *
     * @exception EllebexException if anything goes wrong.
     */
    private void handleRefresh( HttpServletRequest request,
                                ServletInfo servletInfo )
            throws EllebexException {
        // The id is required here, unlike in update mode. The cancelling and previousRunning flags
        // count as set when present with any value, even an empty one.
        HostUpdateBean hub = (HostUpdateBean)servletInfo.getBean();
        //get the taskID.
        String taskID = assertGetParam( request, "id" );
        //set it on the bean
        hub.setTaskID( taskID );
        //now check if cancelling
        if( request.getParameter( "cancelling" ) != null ) {
            //is cancelling
            hub.setCancelling( true );
        }
        //now get previous running
        if( request.getParameter( "previousRunning" ) != null ) {
            //previous was running so this is our first retrieval
            hub.setPreviousRunning( true );
        }
        //now fetch the output
        hub.fetchOutput();
        //set up our forwards
        servletInfo.setDestPage( "/hosts/hostUpdate.jsp" );
        // Forwarded and not saved, so the next refresh rebuilds the bean from request parameters.
        servletInfo.setShouldRedirect( false );
        servletInfo.setSaveInSession( false );
    }


    /**
     * Handles all of the logic required for cancelling an update.
     *
     * @param  request     we need to pull the id of the taskID out of here.
     * @param  servletInfo we need the bean off of this, puts results
     * here as well.
     *
     * @exception  EllebexException if anything goes wrong.
     */
    private void handleCancel( HttpServletRequest request,
                               ServletInfo servletInfo )
            throws EllebexException {
        // Order matters: abort first, then clear previousRunning, then fetch, so the page shows
        // the state after the abort request.
        HostUpdateBean hub = (HostUpdateBean)servletInfo.getBean();
        //get the taskID.
        String taskID = assertGetParam( request, "id" );
        //set it on the bean
        hub.setTaskID( taskID );
        //kick off a cancel
        hub.cancelUpdate();
        //set our variables
        hub.setPreviousRunning( false );
        //now refresh
        hub.fetchOutput();
        //set up our forwards
        servletInfo.setDestPage( "/hosts/hostUpdate.jsp" );
        servletInfo.setShouldRedirect( false );
        servletInfo.setSaveInSession( false );
    }
}
