package com.ellebex.rolloutexpress.ui.web.resources;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.HostsUnpreparedException;
import com.ellebex.rolloutexpress.hierarchies.BrowserIncompatibleWithHostException;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompError;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ChangePathBean;
import com.ellebex.rolloutexpress.ui.web.Preference;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.ServletPreferenceBroker;
import com.ellebex.rolloutexpress.ui.web.ServletSessionBroker;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.rolloutexpress.ui.web.compx.types.ComponentTypesListBean;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;

import java.security.AccessControlException;

import javax.servlet.http.HttpServletRequest;

/*
 * The Controller Action class to handle any events from the main Resources
 * page.
 *
 */
public class ResourcesHandleAction extends UIActionServlet
    implements ActionModeConstants
{
    // static reference to error messages
    private static final String RSRC_ERRORMSG_CANCEL =
        "error.resources.cancel";
    private static final String RSRC_ERRORMSG_CREATE =
        "error.resources.create";
    private static final String RSRC_ERRORMSG_REFRESH =
        "error.resources.refresh";
    private static final String RSRC_ERRORMSG_CHECKIN =
        "error.resources.checkin";

    private static final String RSRC_ERRORMSG_CHECKIN_COMPONENT =
        "error.resources.checkin.component";

    private static final String RSRC_ERRORMSG_MOVE_CHECKIN =
        "error.resources.move.checkin";
        
    private static final String RSRC_ERRORMSG_CHECKIN_CONFIRMED=
        "error.resources.checkinconfirmed";
        
    private static final String RSRC_ERRORMSG_CANCEL_CHECKIN_JOBS=
        "error.resources.checkinjobs.canceljobs";
        
    private static final String RSRC_ERRORMSG_NOT_EXPORTABLE =
        "error.resources.notexportable";
	
    private static final String RSRC_ERRORMSG_NONBROWSABLE_COMPONENTTYPE =
	"error.resources.nonbrowsablecomponenttype";

    /**
     * Handles Resources page commands:  new, edit, etc. Then mode is set to
     * "componentcheckinnew".  "componentcheckinnew" means that the
     * resource is being created for component checkin.  
     *
     * @param inRequest the incoming request
     * @param servletInfo the servlet info
     * @throws EllebexException
     */
    public void doUIAction(
        HttpServletRequest inRequest, ServletInfo servletInfo )
        throws EllebexException
    {
        String mode = assertGetParam( inRequest, "mode" );
        if (Logger.isDebugEnabled(this))
            Logger.debug( "Coming through ResourcesHandleAction: " +
                    mode, this );
        // Each mode accepted here also needs a case in getMajorError, and in createBean if it
        // starts a new resource. An unrecognised mode throws IllegalArgumentException.
        if ( mode.equals( "create" ) )
        {
            handleCreate( servletInfo, inRequest );
        }
        else if ( mode.equals( "cancel" ) )
        {
            handleCancel( servletInfo, inRequest );
        }
        else if ( mode.equals( "refresh" ) )
        {
            handleRefresh( servletInfo, inRequest );
        }
        else if ( mode.equals( "checkin" ) )
        {
            handleCheckin( servletInfo, inRequest );
        }
        else if ( mode.equals( "movecheckin" ) )
        {
            handleMoveCheckin( servletInfo, inRequest );
        }
        else if ( mode.equals( "checkinconfirmed" ) )
        {
            handleCheckinConfirmed( servletInfo, inRequest );
        }
        else if ( mode.equals( "checkincancel" ) )
        {
            handleCheckinCancel( servletInfo, inRequest );
        }
        else if ( mode.equals( "componentcheckinnew" ) )
        {
            handleComponentCheckinNew( servletInfo, inRequest );
	}
	else if ( mode.equals( "componentcheckinnewversion" ) )
	{
	    handleComponentCheckinNewVersion( servletInfo, inRequest );
	}
	else if ( mode.equals( "checkinnewversion" ) )
	{
	    handleCheckinNewVersion( servletInfo, inRequest);
	}
	else if ( mode.equals( "prepare" ) )
	{
	    handleCheckinProgress( servletInfo, inRequest);
	}
        else if ( mode.equals( "cancelcheckinjobs" ) )
	{
	    handleProgressCancel( servletInfo, inRequest);
	}
        else
        {
            throw new IllegalArgumentException( "Invalid Mode: " + mode );
        }
    }


    /**
     * Handles Resources page command:  new
     * Does a refresh at the same time so that options panel can be
     * populated.
     *
     * @param servletInfo the servlet info
     * @param request the request
     */
    private void handleCreate( ServletInfo servletInfo,
                               HttpServletRequest request )
        throws EllebexException
    {
        ResourceDetailsBean resourceDetails = (ResourceDetailsBean)
            servletInfo.getBean();

        // Get the parameters from our incoming data.
        String name = assertGetParam( request, "name" );
        String componentType = assertGetParam( request, "componentType" );
	String label = assertGetParam( request, "label" );
	String description = assertGetParam( request, "description" );

	//Initially resource will be saved to the current working folderID
	ServletPreferenceBroker spb =
	    ServletPreferenceBroker.getBroker( request.getSession() );
        String folderID = spb.getString( Preference.FILE_PATH );

        // An empty name marks the bean for name autofill. The empty name is still passed to
        // createResource.
        if ( name.equals("") )
        {
            resourceDetails.setIsNameAutofill( true );
        }

   	   // The folder is the current working folder from preferences, not a request parameter.
   	   resourceDetails.createResource( name, folderID, componentType,
					   label, description );
        resourceDetails.setIsNew( true );

        //If user has previously browsed had / in session use them as defaults
	   initBrowseFieldsFromSession(
            request, servletInfo, componentType );

        // If the type is browsable and can browse the host, go for it
	// If we are browsing the wrong type of component for the browser's file
	// types, catch and keep going, clearing out the browser fields and
	// avoiding app errors
	try
        {
            // This runs after initBrowseFieldsFromSession has put the browse host, path and
            // directory into the bean.
            resourceDetails.loadBrowserNode();
        }
	    catch (BrowserIncompatibleWithHostException biwhe)
        {
            if (Logger.isDebugEnabled(this)) { biwhe.printStackTrace(); }
            resourceDetails.clearBrowserNodeFields();
        }
        catch ( EllebexException re)
        {
            servletInfo.getErrors().setMajorErrorKey( RSRC_ERRORMSG_CREATE );
            servletInfo.getErrors().addMinorError( re );
            servletInfo.setDestPage( "/resources/resourceEdit.jsp" );
            servletInfo.setShouldRedirect( false );
            return;
        }

        servletInfo.setDestPage("/resources/resourceEdit.jsp");
        servletInfo.setShouldRedirect( false );
    }


    /**
     * Handles Resources page command:  cancel
     *
     * @param servletInfo the servlet info
     * @param request the request
     */
    private void handleCancel( ServletInfo servletInfo,
                               HttpServletRequest request )
        throws EllebexException
    {
        ResourceDetailsBean resourceDetails = (ResourceDetailsBean)
            servletInfo.getBean();
        // The browser node is closed before the destination is chosen.
        resourceDetails.closeBrowserNode();
	// Both component check-in modes return to the container component, and a new version of a
	// resource returns to its details. Any other mode goes to "/Components". This handler always
	// redirects.
	String destPage ="/Components";
	if (resourceDetails.getComponentMode().equals(
	        "componentcheckinnewversion")) 
	{
	    destPage = UriUtil.componentReturnURI(
		resourceDetails.getContainerCompID());
	}
	else if (resourceDetails.getComponentMode().equals("componentcheckinnew"))
	{
	    destPage = UriUtil.componentReturnURI(
		resourceDetails.getContainerCompID());
	}
	else if (resourceDetails.getComponentMode().equals("checkinnewversion"))
        {
	    destPage =
		UriUtil.componentDetailsURI(resourceDetails.getComponentID());            
        }  

        servletInfo.setDestPage(destPage);
        servletInfo.setShouldRedirect( true );
    }


    /**
     * Handles Resources page command:  refresh
     * Two modes:  1) navigation changes, and must be refreshed
     *             2) The data is to be saved.
     * Mode will be 1:  refresh.
     *
     * @param servletInfo the servlet info
     * @param request the request
     */
    private void handleRefresh( ServletInfo servletInfo,
            HttpServletRequest request )
    {
        ResourceDetailsBean resourceDetails = (ResourceDetailsBean)
                servletInfo.getBean();

        // Get the parameters from our incoming data.

        // Form Data

        // Save the entire contents of the input form fields into the bean

        String name = assertGetParam( request, "name" );
        String componentType = assertGetParam( request, "componentType" );
        String family = assertGetParam( request, "family" );
        String platform = assertGetParam( request, "platformID" );
        String label = assertGetParam( request, "label" );
        String description = assertGetParam( request, "description" );

        // Browser Data
        String browserName = assertGetParam( request, "browserName" );
        String filterName = StringUtil.normalizeEmpty( request.getParameter("filterName"));

        // This runs before the type check, so the bean's browse host, path and directory are
        // updated even when the request redirects below.
        preserveBrowseHostAndPath(  request, servletInfo );

        // Internal Data
        // Check resource type.  If system then ignore the component type value
        // because it should be for a file.
        int familyID = Integer.parseInt( family );
        // Family 1 keeps the component type already in the bean and ignores the submitted one. A
        // non-numeric family throws NumberFormatException.
        if ( familyID == 1 )
        {
            componentType = resourceDetails.getComponentType();
        }
        else if ( !ComponentTypesListBean.isBrowsableComponentType 
                  (componentType) )
        {
            // A non-browsable type leaves this page through the type router. The bean is not
            // updated and the browser is not refreshed. The values are URL-encoded because they
            // are placed in the URI.
            String routerURI = UriUtil.componentTypeRouterURI(
                    Util.encodeURL( componentType),
                    family,
                    Util.encodeURL( name),
                    Util.encodeURL( label),
                    Util.encodeURL( description));

            servletInfo.setDestPage( routerURI );
            servletInfo.setShouldRedirect( true );
            return;
        }

        ServletPreferenceBroker spb =
        ServletPreferenceBroker.getBroker( request.getSession() );

        resourceDetails.setName( name );
        resourceDetails.setComponentType( componentType );
        // initBrowseFieldsFromSession compares against this preference to decide whether to reset
        // the browse directory.
        spb.setString ( Preference.BROWSE_COMPONENT_TYPE,componentType );
        resourceDetails.setComponentPlatform( platform );
        resourceDetails.setLabel( label );
        resourceDetails.setDescription( description );
        resourceDetails.setMode("refresh");

        resourceDetails.setBrowserName( browserName );
        resourceDetails.setFilterName( filterName );

	String browseUpFlag = request.getParameter("browseUp");
	// Only the exact value "true" browses up; a missing parameter means false.
	boolean browseUp = "true".equals( browseUpFlag );
	
        try
        {
            // If the refresh throws, loadOptions is skipped and the options keep their earlier
            // values.
            resourceDetails.refreshBrowserNode(browseUp );
            loadOptions( request, resourceDetails );
        }
	    catch (BrowserIncompatibleWithHostException biwhe)
        {
            if (Logger.isDebugEnabled(this))
                Logger.debug( "Browser Type ('" +
                        resourceDetails.getComponentType() +
                        "') Incompatible With Host ('" +
                        resourceDetails.getBrowseHost() + "')!", this );
            // An incompatible browser is not reported as an error. The fields are cleared and the
            // edit page shows normally.
            resourceDetails.clearBrowserNodeFields();
        }
        catch (EllebexException re)
        {
	    // if provision exception, preserve host ID set for prepare
	    // popup mechanism
	    if (re instanceof HostsUnpreparedException)
	    {
		// The host set is stored under "session.hostidset" for the prepare popup. The refresh
		// error is still reported below.
		HostIDSet his = ((HostsUnpreparedException) re)
		    .getUnpreppedHostSet();
		// cache host ID set in session for popup page to retrieve
		ServletSessionBroker ssb =
                    ServletSessionBroker.getBroker( request.getSession() );
		ssb.put("session.hostidset", his);	
		resourceDetails.setPreparePopupNeeded( true );
	    }
            servletInfo.getErrors().setMajorErrorKey( RSRC_ERRORMSG_REFRESH );
            servletInfo.getErrors().addMinorError( re );
            servletInfo.setDestPage( "/resources/resourceEdit.jsp" );
            servletInfo.setShouldRedirect( false );
            return;
        }

        servletInfo.setDestPage( "/resources/resourceEdit.jsp" );
        servletInfo.setShouldRedirect( false );
    }

    /**
     * Handles Resources page command:  checkin
     * 1) saves the data to the bean;  2) if resource is not exportable
     * then show error; 3) otherwise go to resourceCheckin.jsp.
     *
     * @param servletInfo the servlet info
     * @param request the request
     */
    private void handleCheckin( ServletInfo servletInfo,
                               HttpServletRequest request )
    {
        ResourceDetailsBean resourceDetails = (ResourceDetailsBean)
            servletInfo.getBean();

        // Get the parameters from the incoming request
        String name = assertGetParam( request, "name" );
        String componentType = assertGetParam( request, "componentType" );
        String platform = assertGetParam( request, "platformID" );
        String label = assertGetParam( request, "label" );
        String description = assertGetParam( request, "description" );

        //reset all data from the Details panel into the bean so that
        // we can use it later
	resourceDetails.setName( name );
	resourceDetails.setComponentType( componentType );
        resourceDetails.setComponentPlatform( platform );
        resourceDetails.setLabel( label );
        resourceDetails.setDescription( description );
	resourceDetails.setMode( "checkin" );

	//set minor vs major version and hidePrevious to safe values for 
	// now in case we error out
	resourceDetails.setIsMajorVersion( false );
	// handleCheckinConfirmed later replaces both of these values from the request.
	resourceDetails.setIsHidingPrevious( true );

        preserveBrowseHostAndPath( request, servletInfo );

      	try
        {
            // note refresh file browser
            resourceDetails.refreshBrowserNode( false );
            loadOptions( request, resourceDetails );

	    // get rid of anything that's not a file, and if it was the
	    // selection then clear that out too
	    if (!resourceDetails.getIsExportable())
	    {
		// The node is refreshed again with true, the same flag handleRefresh passes for browseUp,
		// before the not-exportable error is shown.
		resourceDetails.refreshBrowserNode( true );  
		servletInfo.getErrors().setMajorErrorKey( RSRC_ERRORMSG_CHECKIN );
		servletInfo.getErrors().addMinorErrorKey( 
                     RSRC_ERRORMSG_NOT_EXPORTABLE);    
		
		servletInfo.setDestPage( "/resources/resourceEdit.jsp" );
		servletInfo.setShouldRedirect( false );
		return;
	    }
	    // This is reached only when the resource is exportable.
	    resourceDetails.prepareForCheckin();

        }
        catch (EllebexException re)
        {
            servletInfo.getErrors().setMajorErrorKey( RSRC_ERRORMSG_CHECKIN );
            // Here the minor error is re.toString(), while the other handlers pass the exception
            // itself.
            servletInfo.getErrors().addMinorError( re.toString() );
            servletInfo.setDestPage( "/resources/resourceEdit.jsp" );
	    servletInfo.setShouldRedirect( false );
	    return;
        }

        servletInfo.setDestPage( "/resources/resourceCheckin.jsp" ); 
	servletInfo.setShouldRedirect( false );
    }


    /**
     * Handles Resources page command:  movecheckin
     * Updates the name and location of the resource to be checked in
     *
     * @param servletInfo the servlet info
     * @param request the request
     */
    private void handleMoveCheckin( ServletInfo servletInfo,
                               HttpServletRequest request )
        throws EllebexException
    {
        ResourceDetailsBean resourceDetails = (ResourceDetailsBean)
            servletInfo.getBean();

        // Get the parameters set from the incoming request
        String name = assertGetParam( request, "name" );
        String folderID = assertGetParam( request, "resourcePath" );

        //reset for the folderID and name to reflect 
        resourceDetails.setName( name );
	resourceDetails.setFolderID( folderID );

	servletInfo.setDestPage( "/resources/resourceCheckin.jsp" );
	servletInfo.setShouldRedirect( false );
    }

    /**
     * Handles Resources page command:  checkinconfirmed
     * 1) Update name and location of resource; 2) kick off checkin job(s);
     * 3) if that succeeds then save the folder as the current working
     *   folder and go to the checkin progress page; 4) if it didn't succeed
     *   then error.
     *
     * @param servletInfo the servlet info
     * @param request the request
     */
    private void handleCheckinConfirmed( ServletInfo servletInfo,
                               HttpServletRequest request )
        throws EllebexException
    {
        ResourceDetailsBean resourceDetails = (ResourceDetailsBean)
            servletInfo.getBean();

        // Get the parameters set from the incoming request
        String nameParam = request.getParameter("name");
        String folderIDParam = request.getParameter("resourcePath");
        String majorVersion = request.getParameter( "isMajorVersion" );
        String isHidingPrevious = request.getParameter("isHidingPrevious");

	//If user entered movecheckin then those parms will be set, but
	//not otherwise.  Don't want null pointer when resetting bean data
	//so only do this if not null.  
	if (nameParam != null)
	{
	    resourceDetails.setName( nameParam );
	}
	if (folderIDParam != null)
	{
	    resourceDetails.setFolderID( folderIDParam );
	}

	//set isMajorVersion to true if the box is clicked but there is no
	// way to uncheck 
	resourceDetails.setIsMajorVersion( "true".equals(
	    majorVersion ) );

	//set isHidingPrevious to true if the box is clicked but there is no
	// way to uncheck 
	resourceDetails.setIsHidingPrevious( isHidingPrevious != null );
      	// The checkbox values above are derived rather than kept. isMajorVersion is true only for
      	// the exact value "true", while isHidingPrevious is true for any submitted value,
      	// including an empty one. An absent field gives false for both, because unchecked boxes
      	// are not submitted.
      	try
        {
            // note refresh file browser
	    // do this first in case an error is thrown
            resourceDetails.refreshBrowserNode( false );
	    resourceDetails.checkinResource( );
	}
        catch (EllebexException re)
        {
	    handleExceptionInCheckin( servletInfo, re);
	    return;
	}
	catch (AccessControlException ace)
	{
	    // AccessControlException is unchecked and is not a EllebexException, so it is caught on its
	    // own. handleExceptionInCheckin formats it differently from other exceptions.
	    handleExceptionInCheckin( servletInfo, ace);
	    return;
	}

	// if all worked we need to set the default path:
        updateFilePath( request, servletInfo );

	//must be setup ...the browser node could contain the component node
	resourceDetails.setMode("prepare");

        // This point is reached only when the checkin started without error, so the working folder
        // preference changes only then. The bean's mode was set to "prepare", the mode that
        // doUIAction routes to handleCheckinProgress.
        servletInfo.setDestPage( "/resources/resourceCheckinProg.jsp" );
	servletInfo.setShouldRedirect( false );

    }

    /**
     * Handles Resources page command:  checkincancel
     * Returns to resource edit page
     *
     * @param servletInfo the servlet info
     * @param request the request
     */
    private void handleCheckinCancel( ServletInfo servletInfo,
                               HttpServletRequest request ) 
    {
        servletInfo.setDestPage( "/resources/resourceEdit.jsp" );
	servletInfo.setShouldRedirect( false );
    }

    /**
     * Handles Resources page command:  "cancelcheckinjobs" 
     * If there are checkin jobs to be cancelled the bean will have the
     * id set and it will also be set to "pending".  If it has been set and
     * it is still pending then kill and go back; otherwise, just return to
     * progress screen.
     *
     * @param servletInfo the servlet info
     * @param request the request
     */
    private void handleProgressCancel( ServletInfo servletInfo,
					  HttpServletRequest request ) 
	throws EllebexException
    {
	ResourceDetailsBean resourceDetails = (ResourceDetailsBean)
            servletInfo.getBean();

	// Cancelling pending jobs ends like a normal cancel, which closes the browser node and
	// redirects by component mode. With nothing pending, the request is treated as a progress
	// check, so a finished job still shows its result.
	if ((resourceDetails.isPending())) // checkin job outstanding
	{
	    // kill all the checkin jobs if any exists
	    resourceDetails.cancelCheckIn();
	    // then handle like regular cancel
	    handleCancel( servletInfo, request);
	    return;
	}
	else
	{
	    // if it's not pending just go back to the progress screen
	    handleCheckinProgress( servletInfo, request );
	    return;
	}
    }

    /**
     * Handles Resources page command:  componentcheckinnew
     * This happens when checking in a component and we want to also create
     * a new resource.
     * Logic:  set the de facto mode to use to part 2 of 2 or resource/comp
     *          checkin mode.  - no additional messsages are necessary.  If
     * mode is empty.
    *
     * @param servletInfo the servlet info
     * @param request the request
     */
    private void handleComponentCheckinNew( ServletInfo servletInfo,
		       HttpServletRequest request )
        throws EllebexException
    {
        ResourceDetailsBean resourceDetails = (ResourceDetailsBean)
            servletInfo.getBean();

        // get everything from the form except for the things that aren't
	// known yet (name and description)
		String componentID = assertGetParam( request, "componentID" );
		// Initially resource will be saved to the current working folderID
		ServletPreferenceBroker spb =
		ServletPreferenceBroker.getBroker( request.getSession() );
		String folderID = spb.getString( Preference.FILE_PATH );

        // Name, label and description start empty, and the name is marked for autofill below.
        String name = "";

	String componentType = assertGetParam( request, "selectedresourcetype" );
        String family = assertGetParam( request, "family" );
	String typeFixed = assertGetParam( request, "typeFixed" );
	String platform = assertGetParam( request, "selectedplatform" );
        String label = "";
	String description = "";


        // Check resource type.  If system then ignore the component type value
        // because it should be for a file.
        int familyID = Integer.parseInt( family );
        if ( familyID == 1 )
        {
            // The system family forces "system#file" whatever type was submitted, whereas
            // handleRefresh keeps the bean's type.
            componentType = "system#file";
        }
        else if ( !ComponentTypesListBean.isBrowsableComponentType 
                  (componentType) )
        {
      	    // go back to the component edit page and show the error there
	    String destPage = UriUtil.componentEditBrowseErrorURI(
	        componentID, RSRC_ERRORMSG_NONBROWSABLE_COMPONENTTYPE,
            Util.encodeURL( componentType));

            // A non-browsable type is reported on the container component's edit page, with the
            // type URL-encoded in the URI. No resource is created.
            servletInfo.setDestPage(destPage);
      	    servletInfo.setShouldRedirect (true);
      	    return;
        }


	resourceDetails.createResource(name, folderID, componentType, 
		label, description);
   	resourceDetails.setComponentPlatform(platform);
	resourceDetails.setIsNew( true );
	resourceDetails.setIsNameAutofill( true );
        // Only the exact value "true" fixes the type.
        resourceDetails.setIsTypeFixed( typeFixed.equals("true"));
	    
	// handleCancel and handleCheckinProgress branch on this mode. They use the container ID set
	// below to return to the component.
	resourceDetails.setComponentMode( "componentcheckinnew" );
	//Need to get local name and description for components
	resourceDetails.loadComponentTypeInfo();
	// Now, shortly, when this component is checked in, we'll need to
	// get back to it.  We'll actually use this when we fully check in
	// the component.  For now, just hang on to it.
	resourceDetails.setContainerCompID( componentID );
	
	//If user has previously browsed had / in session use them as defaults
	initBrowseFieldsFromSession( request, servletInfo, componentType );

	try
	{
            resourceDetails.loadBrowserNode();
	}
	catch (BrowserIncompatibleWithHostException biwhe)
	{
            // An incompatible browser clears the fields without an error, as in handleCreate.
            resourceDetails.clearBrowserNodeFields();
	}
	catch ( EllebexException re)
	{
		servletInfo.getErrors().setMajorErrorKey( RSRC_ERRORMSG_CREATE );
		servletInfo.getErrors().addMinorError( re ); 
		servletInfo.setDestPage( "/resources/resourceEdit.jsp" );
		servletInfo.setShouldRedirect( false );
		return;
	}   
	
	servletInfo.setDestPage( "/resources/resourceEdit.jsp" );
	servletInfo.setShouldRedirect( false );
    }

    /**
     * Handles Resources page command:  componentcheckinnewversion
     * This command only happens when a browsable component that has already
     * been created is getting a new version.  
     * NOTE:  we have to get the componentID and resourceID from the request.
     * Logic:  set mode to "componentcheckinnewversion";  place
     *        the bean in that mode and load the details.  
     * Set the de facto mode to use to part 2 of 2 or resource/comp checkin
     * mode.  - no additional messsages are necessary.  If mode is empty.
     *
     * @param servletInfo the servlet info
     * @param request the request
     */
    private void handleComponentCheckinNewVersion
	( ServletInfo servletInfo, HttpServletRequest request )
	throws EllebexException
    {
        ResourceDetailsBean resourceDetails = (ResourceDetailsBean)
            servletInfo.getBean();

	// In this mode "componentID" names the container and "resourceID" names the component getting
	// a new version. The index is the slot later passed to componentVariableDefaultsURI.
	String containerCompID = assertGetParam( request, "componentID" );

	String componentID = assertGetParam( request, "resourceID" );
	String slot = assertGetParam( request, "index" );

	resourceDetails.setContainerCompID(containerCompID);
	resourceDetails.setComponentID( componentID );
	resourceDetails.setComponentSlot( slot );

	resourceDetails.loadComponentDetails( componentID );

	// we need to lock the type so that they select a type of existing
	// resource
	resourceDetails.setIsTypeFixed( true );

	try
	{
            resourceDetails.loadBrowserNode();
	}
	catch ( EllebexException re)
	{
		servletInfo.getErrors().setMajorErrorKey( RSRC_ERRORMSG_REFRESH );
		servletInfo.getErrors().addMinorError( re ); 
		servletInfo.setDestPage( "/resources/resourceEdit.jsp" );
		servletInfo.setShouldRedirect( false );
		return;
	}   

	// The mode is set only after the browser loads. On failure the edit page shows with the
	// refresh error and the mode is left unchanged.
	resourceDetails.setComponentMode( "componentcheckinnewversion" );

	servletInfo.setDestPage( "/resources/resourceEdit.jsp" );
	servletInfo.setShouldRedirect( false );

    }


    /*
     * Set us up to checkin a new version of an existing component.
     * The API call we'll use to do the actual checkin assumes that we
     * lock resource type and name and that the only changeable things
     * are desription and label.  This makes sense.  
     *
     * @param servletInfo
     * @param request
     */
    private void handleCheckinNewVersion
	(ServletInfo servletInfo, HttpServletRequest request)
	throws EllebexException
    {
        ResourceDetailsBean resourceDetails = (ResourceDetailsBean)
            servletInfo.getBean();
	
        // Here "componentID" is the component itself and no container ID is set. After checkin,
        // handleCheckinProgress sends this mode to "/Components".
        String componentID = assertGetParam( request, "componentID" );
	resourceDetails.setComponentID( componentID );

	resourceDetails.loadComponentDetails( componentID );
	// we need to lock the type so that they select a type of existing
	// resource
	resourceDetails.setIsTypeFixed( true );

	try
	{
            resourceDetails.loadBrowserNode();
	}
	catch ( EllebexException re)
	{
		servletInfo.getErrors().setMajorErrorKey( RSRC_ERRORMSG_REFRESH );
		servletInfo.getErrors().addMinorError( re ); 
		servletInfo.setDestPage( "/resources/resourceEdit.jsp" );
		servletInfo.setShouldRedirect( false );
		return;
	}   
	
	// As in handleComponentCheckinNewVersion, the mode is set only once the browser has loaded.
	resourceDetails.setComponentMode( "checkinnewversion" );

	servletInfo.setDestPage( "/resources/resourceEdit.jsp" );
	servletInfo.setShouldRedirect( false );
	
    }



    /*
     * Checks on the checkin job.  While it is still pending the progress
     * page is shown again.  When it is done we'll either show the error
     * or send 'em along to another page.
     * @param servletInfo
     * @param request
     */
    private void handleCheckinProgress
	(ServletInfo servletInfo, HttpServletRequest request)
	throws EllebexException
    {
        ResourceDetailsBean resourceDetails = (ResourceDetailsBean)
            servletInfo.getBean();    

	// While a job is outstanding, no result is examined. The progress page is shown again with
	// mode "prepare", which is the mode doUIAction routes back to this method.
	if (resourceDetails.isPending()) // lets not start another one
	{

		//just fall through to show progress page.
		resourceDetails.setMode("prepare");
		servletInfo.setDestPage( "/resources/resourceCheckinProg.jsp" );
		servletInfo.setShouldRedirect( false );
            
       	      	return;
	}

	String checkInMode = resourceDetails.getComponentMode();
	String parentComponentID= resourceDetails.getContainerCompID();
	String destPage ="/Components";
	// if we got here then we know if we're done
	if (resourceDetails.getCompStatus() instanceof CompError )
	{ 
	    // snag the first one
	    CompError error = (CompError)resourceDetails.getCompStatus();
	    // Only the first exception recorded in the CompError is used.
	    Exception exception = error.getExceptions()[0];

	    // For the two component modes, the failure is reported on the container component's edit
	    // page, identified only by the component name. The exception itself is not shown there.
	    // The browser node is closed because the flow leaves the resource pages.
	    if ((checkInMode.equals("componentcheckinnew")) || 
		 (checkInMode.equals("componentcheckinnewversion")))
   	    {
   	        destPage = UriUtil.componentEditBrowseErrorURI( parentComponentID, 
	           RSRC_ERRORMSG_CHECKIN_COMPONENT, 
	           Util.encodeURL( resourceDetails.getComponentName()));
		resourceDetails.closeBrowserNode();
   	    }
	    else // it was a plain jane resource 
   	    {
		// A plain resource checkin goes back to the checkin page without a redirect. The browser
		// node stays open so the checkin can be retried.
		handleExceptionInCheckin( servletInfo, exception);
		return;
	    }
	}
	else // succeeded!
        {

	    if (resourceDetails.getComponentMode().equals("componentcheckinnew")) 
	    {
		// If checked in a brand new component then we go to the details
		// to set defaults only if there is a variable to set
	        String childComponentID = resourceDetails.getCompletedCheckinCompID();
		// A brand-new child has no slot yet, so the index is empty. The new-version branch below
		// passes the slot saved by handleComponentCheckinNewVersion instead.
		destPage = UriUtil.componentVariableDefaultsURI(
                    parentComponentID,
                    childComponentID,
                    "",  //index
                    "componentcheckinnew" );
	    }
	    else if (resourceDetails.getComponentMode().equals
		     ("componentcheckinnewversion")) 
	    {
		// If checked in a new component we go to the details
		// to set defaults only if there is a variable to set
		String childComponentID =
		    resourceDetails.getCompletedCheckinCompID();

		destPage = UriUtil.componentVariableDefaultsURI(
                    parentComponentID,
                    childComponentID,
                    resourceDetails.getComponentSlot(),
                    "componentcheckinnewversion");

	    }
	    else if (resourceDetails.getComponentMode().equals
		     ("checkinnewversion"))
           	{
	    	// If we were doing a resource checkin of a new version then we
	    	// need to go to regular old components page.
	    	destPage = "/Components";
           	}

	    resourceDetails.closeBrowserNode();
        }

        // Any other component mode leaves destPage at "/Components". Every path that reaches here
        // redirects.
        servletInfo.setDestPage( destPage);
	servletInfo.setShouldRedirect( true );
    }

    /**
     * Always returns to the checkin page, not the edit page, without a redirect, under the
     * confirmed-checkin error key.
     */
    private void handleExceptionInCheckin( ServletInfo servletInfo, Exception ex)
    {
	//go back to checkin page
	servletInfo.setDestPage( "/resources/resourceCheckin.jsp" );
	servletInfo.setShouldRedirect( false );
	servletInfo.getErrors().setMajorErrorKey( RSRC_ERRORMSG_CHECKIN_CONFIRMED );
	
	// an AccessControlException is described with ACExToString
	if (!(ex instanceof java.security.AccessControlException))
	{
	    // An AccessControlException is described by ACExToString. Any other exception contributes
	    // only getMessage(), which can be null.
	    servletInfo.getErrors().addMinorError( ex.getMessage());
	}
	else
	{
	    servletInfo.getErrors().addMinorError( ACExToString
						   ((java.security.AccessControlException ) ex));	    
	}
    }

    /**
     * Walk the given options, and set the appropriate resource bean field
     * into the resource action servlet.
     *
     * @param request the http request
     * @param resourceDetails the web bean for the resource action servlet
     */
    private static void loadOptions( HttpServletRequest request,
                ResourceDetailsBean resourceDetails )
    {
        String[] options = resourceDetails.getOptionNames();
        String[] modes   = resourceDetails.getOptionDisplayModes();

        for(int i=0; i<options.length; i++)
        {
            String option = options[i];
            String val = request.getParameter( option );
            // options and modes are parallel arrays. An option past the end of modes is treated as
            // a non-checkbox.
            if (i < modes.length && "checkbox".equals(modes[i]))
            {
                if (val != null)
                {
                    // if it has a value, set it to be that value (probably
                    // 'true')
                    resourceDetails.setOptionValue( option, val );
                }
                else
                {
                    // if it's not, set it to false, since 1) checkboxes
                    // do not return a value if they're not checked, and
                    // 2) we also don't know what the unchecked value is,
                    // if there's also a true value
                    resourceDetails.setOptionValue( option, "false" );
                }
            }
            else
            {
                // For non-checkbox options, a missing parameter is stored as null.
                resourceDetails.setOptionValue( option, val );
            }
        }
    }


    /**
     * We're not retrieving an existing bean, so we need to create
     * one from scratch.
     *
     * @param request the http request
     */
    public ServletBean createBean( HttpServletRequest request )
    {
        String mode = assertGetParam( request, "mode" );
        ResourceDetailsBean rdb = null;

        // Only these modes start from a fresh bean. Every other mode must send an "id" naming a
        // bean already stored in the session, or the request fails here. A new mode that builds a
        // new resource has to be listed here as well as in doUIAction.
        if (mode.equals("details") || mode.equals("create") ||
	    mode.equals("componentcheckinnew") ||
	    mode.equals( "componentcheckinnewversion") ||
	    mode.equals( "checkinnewversion") ||
	    mode.equals( "edit" ) )
        {
            rdb = new ResourceDetailsBean(
							  getApplication().getResourceSubsystem(),
							  getApplication().getUserManager() );
        }
        else
        {
            String id = request.getParameter( "id" );
            rdb = (ResourceDetailsBean)
                request.getSession().getAttribute( id );
            // A missing id, or one with no bean stored under it in the session, fails the whole
            // request.
            if (rdb == null)
            {
                throw new IllegalArgumentException( "Expected Bean not found." );
            }
        }
        return rdb;
    }


    /**
     * If there is no valid (mode) command then send back to the starting
     * page.
     *
     * @return the default page to go to
     */
    public String getDefaultPage()
    {
        return "/resources/resourceEdit.jsp";
    }


    /**
     * Get the appropriate major error message depending on which
     * mode the user entered the command.
     */
    public String getMajorError( HttpServletRequest inRequest )
    {
        // This must cover the same modes as doUIAction, because an unknown mode throws instead of
        // returning a default key. All three component check-in modes share the create key, and
        // "prepare" shares the confirmed-checkin key.
        String mode = assertGetParam( inRequest, "mode" );
        if (mode.equals( "create" ))
        {
            return RSRC_ERRORMSG_CREATE;
        }
        else if (mode.equals( "cancel" ))
        {
            return RSRC_ERRORMSG_CANCEL;
        }
        else if (mode.equals( "componentcheckinnew" ))
        {
            return RSRC_ERRORMSG_CREATE;
        }
        else if (mode.equals( "componentcheckinnewversion" ))
        {
            return RSRC_ERRORMSG_CREATE;
        }
        else if (mode.equals( "checkinnewversion" ))
        {
            return RSRC_ERRORMSG_CREATE;
        }
        else if (mode.equals( "refresh" ))
        {
            return RSRC_ERRORMSG_REFRESH;
        }
	    else if (mode.equals( "checkin"))
	    {
            return RSRC_ERRORMSG_CHECKIN;
	    }
	    else if (mode.equals( "checkincancel"))
	    {
            return RSRC_ERRORMSG_CHECKIN;
	    }
	    else if (mode.equals( "movecheckin"))
	    {
            return RSRC_ERRORMSG_MOVE_CHECKIN;
	    }
	    else if (mode.equals( "checkinconfirmed"))
	    {
            return RSRC_ERRORMSG_CHECKIN_CONFIRMED;
	    }
	    else if (mode.equals( "prepare"))
	    {
            return RSRC_ERRORMSG_CHECKIN_CONFIRMED;
	    }
        else if (mode.equals( "cancelcheckinjobs"))
	    {
            return RSRC_ERRORMSG_CANCEL_CHECKIN_JOBS;
	    }
        else
        {
            throw new IllegalArgumentException( "Unknown mode (" +
                   mode + ")  passed to ResourcesHandleAction." );
        }
    }



    /**
     * 
     * Save the current working folder of the file manager in the preferences
     * 
     * @param request
     * @param servletInfo
     */
    private void updateFilePath( HttpServletRequest request, ServletInfo
				 servletInfo )
    {
	ResourceDetailsBean rdb = (ResourceDetailsBean) servletInfo.getBean();
                
	ServletPreferenceBroker spb =
	ServletPreferenceBroker.getBroker( request.getSession() );
	// The bean's folder ID goes through ChangePathBean.verifyFolderID before it is saved as the
	// working folder.
	String filePath = ChangePathBean.verifyFolderID( rdb.getFolderID());
	spb.setString( Preference.FILE_PATH, filePath);

	if (Logger.isDebugEnabled(this))
	    Logger.debug
		( "updateFilePath:  path is now " + filePath, this );

    }
    
    /**
     * Initialize the bean's browse host and directory from the
     * preferences, starting at the root when the component type changed.
     */
    private void initBrowseFieldsFromSession( HttpServletRequest
        request, ServletInfo servletInfo, String componentType )
    { 
	ResourceDetailsBean rdb = (ResourceDetailsBean) servletInfo.getBean();
	ServletPreferenceBroker spb =
	    ServletPreferenceBroker.getBroker( request.getSession() );
        String browseHost = spb.trackString( Preference.BROWSE_HOST, request );
        String browseDirectory =
	    spb.trackString( Preference.BROWSE_DIRECTORY, request );
	String cachedComponentType =
	    spb.getString( Preference.BROWSE_COMPONENT_TYPE );

	// If we've slid on to a different component type, we need a new
	// root node.
	if (!cachedComponentType.equals(componentType))
	    {
		// A changed component type resets the directory to the root, both in the stored preference
		// and in the bean. The host is kept.
		browseDirectory = "";
		spb.setString(
		    Preference.BROWSE_DIRECTORY,
		    browseDirectory );		
	    }
        if (Logger.isDebugEnabled(this))
            Logger.debug( "browseHost is: " + browseHost +
                          " and browseDirectory is: " + browseDirectory, 
			  this);
        
        // Path and directory get the same value here, while preserveBrowseHostAndPath takes the
        // path from the request instead.
        rdb.setBrowseHost( browseHost );
        rdb.setBrowsePath( browseDirectory );
	rdb.setBrowseDirectory( browseDirectory );
    }

    /**
     * Copies the tracked browse host and directory, and the submitted browse path, into the bean
     * before a refresh or checkin.
     */
    private void preserveBrowseHostAndPath(
	HttpServletRequest request, ServletInfo servletInfo )
    { 
	ResourceDetailsBean rdb = (ResourceDetailsBean) servletInfo.getBean();
	ServletPreferenceBroker spb =
	    ServletPreferenceBroker.getBroker
	    ( request.getSession() );
	String browseHost = spb.trackString
	    ( Preference.BROWSE_HOST, request );
	
	String browseDirectory = 
	    spb.trackString( Preference.BROWSE_DIRECTORY, request );
	// Unlike initBrowseFieldsFromSession, the path comes from the request and can differ from the
	// tracked directory. The component type is not compared here.
	String browsePath = assertGetParam
	    ( request, "browsePath" );
        
        rdb.setBrowseHost(browseHost);
        rdb.setBrowsePath(browsePath);
	rdb.setBrowseDirectory(browseDirectory);
    }


}
