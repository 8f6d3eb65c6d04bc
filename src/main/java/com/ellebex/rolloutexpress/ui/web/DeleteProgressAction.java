package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.event.rule.RuleID;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.util.logger.Logger;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;

/**
 * Drives a multi-step delete, choosing the step from the "mode" request parameter. Bulk or single
 * selection starts a delete session ("delete"), polls its preparation ("prepare") and shows the
 * confirm page ("deleteprepared"). Tree expansion on that page comes back as "refreshDetails".
 * After the user accepts ("deleteconfirmed"), execution is polled ("refresh") until control
 * returns to the list page. "deletenotconfirmed" is the cancel path. Each step sets the bean mode
 * to the step the rendered page is expected to post next.
 */
public class DeleteProgressAction extends UIActionServlet implements ActionModeConstants {

    /**
     * An error message key for the case of an object being selected via a checkbox to confirm its
     * deletion, but no longer being found when the delete confirmation list is generated.
     */
    public final static String MSG_ERROR_DELETE_OBJECT_DELETED ="error.delete.objectDeleted";

    /**
     * An error message key for the case of a delete finishing with failures or warnings.
     */
    public final static String MSG_ERROR_DELETE_FAILED ="error.delete.deleteFailed";

    /**
     * Both "mode" and "objectType" are required in every step. Any mode not listed below ends in
     * IllegalArgumentException. The mode list in getMajorError must match this one.
     */
    public void doUIAction( HttpServletRequest request, ServletInfo servletInfo )
    throws EllebexException {

            String mode      = assertGetParam( request, "mode" );
            // the object type must be present for every mode
            assertGetParam( request, "objectType" );

            if ( Logger.isDebugEnabled( this ))
                Logger.debug( "Coming through DeleteProgressAction:" + mode, this );

            if ( mode.equals( "delete" )) {
                handleDelete( request, servletInfo );
            }
            // this state puts up the delete progress jsp while dependencies are being computed
            else if ( mode.equals( "prepare" )) {
                handlePrepare( request, servletInfo );
            }
            // this state puts up the delete confirm jsp, the first time through
            else if ( mode.equals( "deleteprepared" )) {
                handleDeletePrepared( request, servletInfo );
            }
            // this state puts up the delete confirm jsp, which handles refreshing
            // the tree
            else if ( mode.equals( "refreshDetails" )) {
                handleRefreshDetails( request, servletInfo );
            }
            else if ( mode.equals( "deleteconfirmed" )) {
                handleDeleteConfirmed( request, servletInfo );
            }
            // this state puts up the delete in progress jsp, which will refresh
            // until it finishes
            else if ( mode.equals( "refresh" )) {
                handleRefresh( request, servletInfo );
            }
            // control returns to the details or list page
            else if ( mode.equals( "deletenotconfirmed" )) {
                handleDeleteNotConfirmed( request, servletInfo );
            } else
                throw new IllegalArgumentException( "Invalid mode: " + mode );
    }

    // Mode = 'delete', initiate a delete operation
    private void handleDelete( HttpServletRequest request, ServletInfo servletInfo )
    throws EllebexException {

        DeleteProgressBean bean = (DeleteProgressBean)servletInfo.getBean();

        // Get the array of IDs out of the checkbox
        String mcID = request.getParameter( "mcid" );
        String deleteSessionID = null;

        String[] ids;
        boolean allVersions = false;

        // if a multi checkbox result was found in the request, use it.
        // It is possible to do a single delete with no javascript on the page
        // so no checkbox should be found in that case.
        if ( mcID != null ) {
            // Without javascript on the page no "mcid" is posted, so the single-delete branch
            // below is used instead.
            MultiCheckbox mc = new MultiCheckbox("bulk", request);

            ids = mc.getSelected();
            // The all-versions flag only exists for plans and components. Every other type ignores
            // it and goes through the one-argument delete.
            if ( "plan".equals( bean.getObjectType() )||
            		("component".equals(bean.getObjectType()))) {
        
                // initialize the all version value
                String allVersionsStr = request.getParameter("allVersions");
                // Only the exact lowercase string "true" turns the flag on.
                if ((allVersionsStr != null) && (allVersionsStr.equals("true")))
                	allVersions = true;
            }
        } else {
        	// In the case of single delete, the ID is not passed in a checkbox.
        	// So take from the param.
    		String objectID = assertGetParam(request,"id");

    		ids = new String[1];
    		ids[0] = objectID;

    		// Plan run history never records a single-delete ID. It returns to its referrer
    		// instead, so setBeanValues reads "referrerURL" for this type and "singleDelete" for
    		// all others.
    		if ( !"planRunHistory".equals( bean.getObjectType() )) {
    			// if we're making a singleDelete there is only one.
    			bean.setSingleDeleteID( objectID );
    		}
        }

        // An empty bulk selection starts no delete session. It redirects to the list page with the
        // type's no-selection message. The single-delete path always has exactly one ID.
        if( ids.length == 0 ) {
            handleList( request, servletInfo,
                        getMajorMessageKey( bean.getObjectType() ),
                        getNoSelectionMessageKey( bean.getObjectType() ));
            return;
        }
        if ( "plan".equals( bean.getObjectType() )||
        		("component".equals(bean.getObjectType()))) {
            // The returned session ID identifies this delete in every later step. The pages post
            // it back as "deleteSessionID".
            deleteSessionID = bean.delete( ids,allVersions );
        } else {
            deleteSessionID = bean.delete( ids );

        }

        if ( "planRunHistory".equals( bean.getObjectType() )) {
            bean.setReferrerURL( assertGetParam( request, "referrerURL" ));
        }

        bean.setDeleteSessionID( deleteSessionID );
        bean.setMode( "prepare" );

        servletInfo.setDestPage( "/deleteProgress.jsp" );
        servletInfo.setSaveInSession( false );
    }

    // Mode = 'prepare', periodically report on the status of delete preparation
    private void handlePrepare( HttpServletRequest request, ServletInfo servletInfo )
    throws EllebexException {

        DeleteProgressBean bean = (DeleteProgressBean)servletInfo.getBean();

        // Reads the delete session ID and the single-delete or referrer value back from the posted
        // page, since this bean was freshly created for the request.
        setBeanValues( request, bean );

        bean.refreshDeleteStatus();

        // go directly to management  of the delete confirmation
        if ( bean.getDeletePercentageComplete() == 100 ) {
            handleDeletePrepared( request, servletInfo );
            return;
        }

        bean.setMode( "prepare" );
        servletInfo.setDestPage( "/deleteProgress.jsp" );
        servletInfo.setSaveInSession( false );
    }

    // Mode = 'deletePrepared', delete confirmation has been prepared, show to user
    private void handleDeletePrepared( HttpServletRequest request, ServletInfo servletInfo )
    throws EllebexException {
        DeleteProgressBean bean = (DeleteProgressBean)servletInfo.getBean();

        // Read jsp info that needed to be kept for the delete confirm page
        readFromRequest( request, bean );

        // Read hidden and persisted parameters control from the page
        setBeanValues( request, bean );

        try {
            bean.generateConfirmationList();
            bean.setMode( "deleteprepared" );
            servletInfo.setDestPage( "/deleteConfirm.jsp" );
            // This is the only step that keeps the bean in the session. createBean looks it up
            // again for "refreshDetails" so the confirm tree keeps its expansion state.
            servletInfo.setSaveInSession( true );
        }catch (NoResultsFoundException ex) {
            String majorErrorKey = getMajorMessageKey( bean.getObjectType() );
            String minorErrorKey = MSG_ERROR_DELETE_OBJECT_DELETED;
            handleList( request, servletInfo, majorErrorKey, minorErrorKey );
        }
    }

    // Mode = 'refreshDetails', some response to a click of the expand in the tree nodes
    // happened, so, just load the deleteConfirmBean, process the delete tree refresh
    // and forward to the deleteConfirm page again.
    private void handleRefreshDetails( HttpServletRequest request, ServletInfo servletInfo )
    throws EllebexException {

        DeleteProgressBean bean = (DeleteProgressBean)servletInfo.getBean();

        // Read jsp info that needed to be kept for the delete confirm page
        readFromRequest( request, bean );

        // Read hidden and persisted parameters control from the page
        setBeanValues( request, bean );

        // Every tree whose ID matches "treeID" handles the request. If none matches, the confirm
        // page is simply rendered again unchanged.
        UITree[] treeArray = bean.getDeleteConfirmTrees();

        // find the tree that has this id on the delete confirm page
        String treeID = assertGetParam( request, "treeID" );

        for(int i=0; i<treeArray.length; i++) {
            if( treeID.equals( treeArray[i].getID() ))
                treeArray[i].handleRequest( request );
        }

        bean.setMode( "deleteprepared" );
        servletInfo.setDestPage( "/deleteConfirm.jsp" );
        servletInfo.setSaveInSession( false );
    }

    // Mode = 'deleteConfirmed', the user accepted the deletion of the object
    // and may have gone thru the tree refresh response cycle some number of times
    private void handleDeleteConfirmed( HttpServletRequest request, ServletInfo servletInfo )
    throws EllebexException {

        DeleteProgressBean bean = (DeleteProgressBean)servletInfo.getBean();

        // Read hidden and persisted parameters control from the page
        setBeanValues( request, bean );

        try {
            // After a successful confirm the next page polls delete execution through the
            // "refresh" step.
            bean.confirmDelete();

            // Determine where to go next.
            bean.setMode( "refresh" );
        } catch ( EllebexException ex ) {
            // On failure the exception text itself becomes the minor error, not a message key. The
            // confirm page is then rebuilt, which redirects to the list instead if an object has
            // meanwhile disappeared.
            servletInfo.getErrors().setMajorErrorKey( getMajorMessageKey( bean.getObjectType() ));
            servletInfo.getErrors().addMinorError( ex.getMessage() );
            handleDeletePrepared( request, servletInfo );
            return;
        }


        servletInfo.setDestPage( "/deleteProgress.jsp" );
        servletInfo.setSaveInSession( false );
    }

    // Mode = 'refresh', reevaluate the status of delete execution, return to the progress jsp
    // unless the delete has finished, then go to the list JSP.
    private void handleRefresh( HttpServletRequest request, ServletInfo servletInfo )
    throws EllebexException {

        DeleteProgressBean bean = (DeleteProgressBean)servletInfo.getBean();

        // Read hidden and persisted parameters control from the page
        setBeanValues( request, bean );

        bean.refreshDeleteStatus();

        // if the delete progress is 100% finished
        if ( bean.getDeletePercentageComplete() == 100 ) {

            String majorErrorKey = null;
            String minorErrorKey = null;
            if ( bean.anyDeleteFailuresOrWarnings( servletInfo.getErrors() ) ) {
                majorErrorKey = getMajorMessageKey( bean.getObjectType() );
                minorErrorKey = MSG_ERROR_DELETE_FAILED;
            }
            handleList( request, servletInfo, majorErrorKey, minorErrorKey );

            return;
        }

        bean.setMode( "refresh" );
        servletInfo.setDestPage( "/deleteProgress.jsp" );
        servletInfo.setSaveInSession( false );
    }

    // Mode = 'deleteNotConfirmed', the delete was cancelled.
    // If a single object was selected and it still exists, control goes to its
    // details page, otherwise to the list page.
    private void handleDeleteNotConfirmed( HttpServletRequest request, ServletInfo servletInfo )
    throws EllebexException {

        DeleteProgressBean bean = (DeleteProgressBean)servletInfo.getBean();
	// The object type is taken from the request here, not from the bean, for choosing where to go
	// next.
	String objectType       = assertGetParam( request, "objectType" );

        // Read hidden and persisted parameters control from the page
        setBeanValues( request, bean );

        // The delete session is cancelled before any destination is chosen, so every path below
        // starts from a cancelled session.
        bean.cancelDelete();

        bean.setMode( "deletenotconfirmed" );

        // Categories always return to the list page
        if ( "categories".equals( objectType )) {
            handleList( request, servletInfo );
            return;
        }

        if ( "planRunHistory".equals( objectType )) {
            String referrerURL = bean.getReferrerURL();
            // A referrer that is missing, malformed or names another server is never redirected
            // to; the list page is used instead.
            if ( !isLocalURL( referrerURL, request )) {
                handleList( request, servletInfo );
                return;
            }
            servletInfo.setDestPage( referrerURL );
            servletInfo.setShouldRedirect( true );
            return;
        }

	String objectID = bean.getSingleDeleteID();
	String detailsURI = null;

	// Only a non-empty single-delete ID leads to a details page. A bulk delete always returns to
	// the list page.
	if ( !"".equals( objectID )) {
	    // If there is only one item deleted, determine if it still exists,
	    // and forward to the details page if so.

	    try {
		// Each branch first loads the object. A lookup that finds nothing throws
		// NoResultsFoundException, caught below, and sends control to the list page instead of a
		// details page for a deleted object.
		if ( "host".equals( objectType )) {
		    if ( !new HostID( objectID ).getByIDQuery().selectExists() ) {
			handleList( request, servletInfo );
			return;
		    }

		    detailsURI = UriUtil.hostDetailsURI( objectID );
		} else if ( "hostType".equals( objectType )) {
		    new HostTypeID( objectID ).getByIDQuery().selectSummaryView();

		    detailsURI = UriUtil.hostTypeEditURI( objectID );
		} else if ( "hostset".equals( objectType )) {
		    new HostSetID( objectID ).getByIDQuery().selectSummaryView();

		    detailsURI = UriUtil.hostSetEditURI( objectID );
		} else if ( "hostsearch".equals( objectType )) {
		    new HostSearchID( objectID ).getByIDQuery().selectSummaryView();

                    detailsURI = UriUtil.hostSearchEditURI( objectID );
                } else if ( "diff".equals( objectType )) {
                    new DifferenceSettingsID( objectID ).getByIDQuery().select();

		    detailsURI = UriUtil.diffDetailsURI( objectID );
		} else if ( "usergroup".equals( objectType )) {
		    // The user, group and permission managers are on the bean only because readFromRequest
		    // attached them for the "usergroup" type.
		    UserGroupsBean ugBean = new UserGroupsBean( bean.getUserManager(),
								bean.getGroupManager(),
								bean.getPermissionManager() );
		    try {
			ugBean.getGroupManager().getGroup( new GroupID( objectID ));
		    } catch ( EllebexException re ) {
			handleList( request, servletInfo );
			return;
		    }

		    detailsURI = UriUtil.groupEditURI( objectID );
                } else if ( "plan".equals( objectType )) {
                    new ExecutionPlanID( objectID ).getByIDQuery().selectSummaryView();

                    detailsURI = UriUtil.planDetailsURI( objectID );
                } else if ( "folder".equals(objectType)) {
                    if ( !new FolderID(objectID).getByIDQuery().selectExists() ) {
                        handleList( request, servletInfo );
                        return;
                    }

                    detailsURI = UriUtil.folderDetailsURI(objectID);
                } else if ( "plugin".equals(objectType)) {
                    new PluginID(objectID).getByIDQuery().selectSummaryView();

                    detailsURI = UriUtil.pluginDetailsURI(objectID);
                } else if ( "component".equals(objectType)) {
                    new ComponentID(objectID).getByIDQuery().selectSummaryView();

                    detailsURI = UriUtil.componentDetailsURI(objectID);
                } else if ( "componentType".equals(objectType)) {
                    new ComponentTypeRefID(objectID).getByIDQuery().selectReadOnlyView();

                    detailsURI = UriUtil.componentTypeDetailsURI(objectID);
                } else if ( "systemServices".equals(objectType)) {
                    new SystemServiceRefID(objectID).getByIDQuery().select();

                    detailsURI = UriUtil.serviceDetailsURI(objectID);
                } else if ( "notificationRule".equals(objectType)) {
                    // The rule metadata manager is on the bean only because readFromRequest
                    // attached it for the "notificationRule" type.
                    NotRulesBean nrBean = new NotRulesBean( bean.getRuleMetaDataManager() );
                    try {
			nrBean.getRuleMetaDataManager().retrieveRule(new RuleID( objectID ));
		    } catch ( EllebexException re ) {
			handleList( request, servletInfo );
			return;
		    }

		    detailsURI = UriUtil.ruleDetailsURI( objectID );

                }
	    } catch (NoResultsFoundException nrfe) {
		// object no longer exists
		handleList( request, servletInfo );

		return;
	    }

	    // we know what to go to
	    servletInfo.setDestPage( detailsURI );
	    servletInfo.setShouldRedirect( true );
	    
	    return;
	}

	// redirect the list page
	handleList( request, servletInfo );
    }
    
    /**
     * Builds the list-page redirect. For example, a failed host delete yields
     * "/Hosts?mode=list&majorErrorKey=error.hosts.delete.major&minorErrorKey=error.delete.deleteFailed".
     * The keys are appended without URL encoding.
     */
    private void handleList( HttpServletRequest request, ServletInfo servletInfo,
                             String majorErrorKey, String minorErrorKey )
    throws EllebexException {

        DeleteProgressBean bean = (DeleteProgressBean)servletInfo.getBean();
	String objectType = assertGetParam( request, "objectType" );

        String listURI = getControlPage( objectType ) + "?" +
            "mode" + "=" +
            "list";

        // If an error key was passed in, pass it off to the list page.
        if ( majorErrorKey != null ) {
            listURI += "&majorErrorKey=" + majorErrorKey;
        }
        if ( minorErrorKey != null ) {
            listURI += "&minorErrorKey=" + minorErrorKey;
        }

        servletInfo.setDestPage( listURI );
        servletInfo.setShouldRedirect( true );
    }

    private void handleList( HttpServletRequest request, ServletInfo servletInfo )
    throws EllebexException {
        handleList(request, servletInfo, null, null);
    }

    // A URL is local when it is a path on this server, or an http(s) URL naming this server.
    private boolean isLocalURL( String url, HttpServletRequest request ) {
        if ( url == null ) {
            return false;
        }
        try {
            URI uri = new URI( url );
            // A path with neither scheme nor authority, such as "/PlanRunAllPlans?mode=list",
            // stays on this server. A scheme-relative URL has an authority but no scheme, so it
            // fails the scheme check below.
            if ( uri.getScheme() == null && uri.getRawAuthority() == null ) {
                return true;
            }
            String scheme = uri.getScheme();
            // Only http or https URLs whose host equals the request's server name, ignoring case,
            // count as local.
            return ( "http".equalsIgnoreCase( scheme ) || "https".equalsIgnoreCase( scheme ))
                && request.getServerName() != null
                && request.getServerName().equalsIgnoreCase( uri.getHost() );
        } catch ( URISyntaxException e ) {
            return false;
        }
    }

    // Read hidden and persisted parameters control from the page
    private void setBeanValues( HttpServletRequest request, DeleteProgressBean bean ) {
        // Every step after "delete" needs the session ID posted back. The object type must already
        // be set on the bean, because it decides which second parameter is read.
        bean.setDeleteSessionID( assertGetParam( request, "deleteSessionID" ));

        if ( "planRunHistory".equals( bean.getObjectType() )) {
            bean.setReferrerURL( assertGetParam( request, "referrerURL" ));
        } else {
            bean.setSingleDeleteID( assertGetParam( request, "singleDelete" ));
        }
    }

    /**
     *  For the 'refreshDetails' mode the existing bean is taken from the session,
     *  so the tree keeps its state; otherwise a new bean is created from the request.
     */
    public ServletBean createBean(HttpServletRequest request) {
        String mode = request.getParameter("mode");

        if (mode == null) {
            mode = "list";
        }

        DeleteProgressBean bean = null;
        if (mode.equals("refreshDetails")) {
            // The session attribute key is the "id" parameter. If the confirm bean is no longer in
            // the session, the request fails with IllegalArgumentException rather than rendering
            // an empty tree.
            String key = assertGetParam(request, "id");
            bean = (DeleteProgressBean)request.getSession().getAttribute(key);
            // we need to get the old bean out of the session - otherwise
            // this will not render the tree correctly - since we want to
            // retain all the state of the old tree.
            if (bean == null) {
            	throw new IllegalArgumentException("Expected 'DeleteProgressBean' not found.");
            }
        } else {
            bean = new DeleteProgressBean();
            readFromRequest(request,bean);
        }
        return bean;
    }

    /**
     * Managers are attached only for the two object types whose cancel path looks the object up
     * through them.
     */
    private void readFromRequest( HttpServletRequest request, DeleteProgressBean bean ) {
        bean.setObjectType( assertGetParam( request, "objectType" ));

        if ( bean.getObjectType().equals( "usergroup" ) ) {
            bean.setUserManager( getApplication().getUserManager() );
            bean.setGroupManager( getApplication().getUserGroupManager() );
            bean.setPermissionManager( getApplication().getUserPermissionManager() );
        }

        if ( bean.getObjectType().equals( "notificationRule" ) ) {
            bean.setRuleMetaDataManager( getApplication().getRuleMetaDataManager() );
        }
    }

    /**
     * Unknown object types yield an empty key rather than null, so handleList still appends a
     * minor key.
     */
    private String getNoSelectionMessageKey( String objectType ) {
        String msgKey = "";

        if ( "host".equals( objectType )) {
            msgKey = "error.hosts.noselection";
        } else if ( "hostType".equals( objectType )) {
            msgKey = "error.hostTypes.noselection";
        } else if ( "hostset".equals( objectType )) {
            msgKey = "error.hostSets.noselection";
        } else if ( "hostsearch".equals( objectType )) {
            msgKey = "error.hostSearches.noselection";
        } else if ( "diff".equals( objectType )) {
            msgKey = "error.diffs.noselection";
        } else if ( "usergroup".equals( objectType )) {
            msgKey = "error.userGroups.noselection";
        } else if ( "plan".equals( objectType )) {
            msgKey = "error.plans.noselection";
        } else if ( "planRunHistory".equals( objectType )) {
            msgKey = "error.planrunhistory.noselection";
        } else if ( "folder".equals(objectType)) {
            msgKey = "error.folders.noselection";
        } else if ( "plugin".equals(objectType)) {
            msgKey = "error.plugins.noselection";
        } else if ( "component".equals(objectType)) {
            msgKey = "error.components.noselection";
        }
        else if ( "componentType".equals(objectType)) {
            msgKey = "error.componentTypes.noselection";
        }
        else if ( "systemServices".equals(objectType)) {
            msgKey = "error.services.noselection";
        }
        else if ( "notificationRule".equals(objectType)) {
            msgKey = "error.noteRules.noselection";
        }
        else if ( "categories".equals(objectType)) {
            msgKey = "error.categories.noselection";
        }

        return msgKey;
    }

    /**
     * Unknown object types yield null.
     */
    private String getControlPage( String objectType ) {

        String controlPage = null;

        if ( "host".equals( objectType )) {
            controlPage = "/Hosts";
        } else if ( "hostType".equals( objectType )) {
            controlPage = "/HostTypes";
        } else if ( "hostset".equals( objectType )) {
            controlPage = "/HostSets";
        } else if ( "hostsearch".equals( objectType )) {
            controlPage = "/HostSearches";
        } else if ( "diff".equals( objectType )) {
            controlPage = "/Diffs";
        } else if ( "usergroup".equals( objectType )) {
            controlPage = "/UserGroups";
        } else if ( "plan".equals( objectType )) {
            controlPage = "/Plans";
        } else if ( "planRunHistory".equals( objectType )) {
            controlPage = "/PlanRunAllPlans";
        } else if ( "folder".equals(objectType)) {
            controlPage = "/Folders";
        } else if ( "plugin".equals(objectType)) {
            controlPage = "/Plugins";
        } else if ( "component".equals(objectType)) {
            controlPage = "/Components";
        } else if ( "componentType".equals(objectType)) {
            controlPage = "/ComponentTypes";
        } else if ( "systemServices".equals(objectType)) {
            controlPage = "/Services";
        } else if ( "notificationRule".equals(objectType)) {
            controlPage = "/NotificationRules";
        } else if ( "categories".equals(objectType)) {
            controlPage = "/Categories";
        }

        return controlPage;
    }
    
    private String getMajorMessageKey( String objectType ) {
        String msgKey = "";

        if ( "host".equals( objectType )) {
            msgKey = "error.hosts.delete.major";
        } else if ( "hostType".equals( objectType )) {
            msgKey = "error.hostTypes.delete.major";
        } else if ( "hostset".equals( objectType )) {
            msgKey = "error.hostSets.delete.major";
        } else if ( "hostsearch".equals( objectType )) {
            msgKey = "error.hostSearches.delete.major";
        } else if ( "diff".equals( objectType )) {
            msgKey = "error.diffs.delete.major";
        } else if ( "usergroup".equals( objectType )) {
            msgKey = "error.userGroups.delete.major";
        } else if ( "plan".equals( objectType )) {
            msgKey = "error.plans.delete.major";
        } else if ( "planRunHistory".equals( objectType )) {
            msgKey = "error.planrunhistory.delete.major";
        } else if ( "folder".equals(objectType)) {
            msgKey = "error.folders.delete.major";
        } else if ( "plugin".equals(objectType)) {
            msgKey = "error.plugins.delete.major";
        } else if ( "component".equals(objectType)) {
            msgKey = "error.components.delete.major";
        } else if ( "componentType".equals(objectType)) {
            msgKey = "error.componentTypes.delete.major";
        } else if ( "systemServices".equals(objectType)) {
            msgKey = "error.services.delete.major";
        } else if ( "notificationRule".equals(objectType)) {
            msgKey = "error.noteRules.delete.major";
        } else if ( "categories".equals( objectType )) {
            msgKey = "error.categories.delete";
        }

        return msgKey;
    }
    public String getDefaultPage() {
	    return "/deleteConfirm.jsp";
	}

   /**
     * Returns the major error message key for the mode and object type of the request.
     */
    public String getMajorError( HttpServletRequest inRequest ) {

        String mode       = assertGetParam( inRequest, "mode" );
	String objectType = assertGetParam( inRequest, "objectType" );

        if ( Logger.isDebugEnabled(this) )
            Logger.debug("getMajorError with mode: " + mode, this);

        String retKey = "";

        // for the delete modes, use the object type's major message key.

        if ( (mode.equals( "delete"   )) ||
             (mode.equals( "prepare"  )) ||
             (mode.equals( "deleteprepared"  )) ||
             (mode.equals( "refreshDetails"  )) ||
             (mode.equals( "deleteconfirmed"  )) ||
             (mode.equals( "refresh"  )) ) {

            retKey = getMajorMessageKey( objectType );

        } else if ( mode.equals( "deletenotconfirmed" ) ) {
            retKey = "error.delete.deleteNotConfirmed";
        } else {
            throw new IllegalArgumentException("Unknown mode (" + mode
                                               + ")  passed to DeleteProgressAction."  );
        }

        return retKey;
    }
 }
