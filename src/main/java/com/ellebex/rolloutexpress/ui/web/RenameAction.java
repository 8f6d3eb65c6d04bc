package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>This is the servlet that handles the initial view and the processing
 * of the Rename dialog box from folder, components, and plans.
 *
 */
public class RenameAction
    extends UIActionServlet implements ActionModeConstants {

    //
    //  message keys to be usded
    //
    public static final String MSG_ERROR_RENAME_FOLDER =
        "error.rename.folder";
    public static final String MSG_ERROR_RENAME_COMPONENT =
        "error.rename.component";
    public static final String MSG_ERROR_RENAME_PLAN =
        "error.rename.plan";
    public static final String MSG_ERROR_INVALID_NAME =
        "error.rename.invalidName";

    /**
     * Process the HTTP request
     *
     * @param request the request being processed.
     * @param servletInfo the servlet info
     */
    public void doUIAction(
        final HttpServletRequest request,
        ServletInfo servletInfo )
        throws EllebexException {

        String mode = assertGetParam( request, "mode" );

        if ( Logger.isDebugEnabled( this ) ) {
            Logger.debug( "Coming through RenameAction:" + mode,
                          this );
        }

        if ( mode.equals( "init" ) ) {
            handleInit( request, servletInfo );
        } else if ( mode.equals( "rename" ) ) {
            handleRename( request, servletInfo );
        } else {
            throw new IllegalArgumentException( "Invalid mode: " + mode );
        }
    }

    /**
     * Handles the actual renaming
     *
     * @param request the request being processed.
     * @param servletInfo the servlet info
     */
    private void handleRename(
        final HttpServletRequest request,
        ServletInfo servletInfo ) {

        //
        //  get the rename bean
        //
        RenameBean bean =
            (RenameBean)servletInfo.getBean();

        String name = assertGetParam( request, "name" );

        //
        //  read the properties from the request
        //
        readFromRequest( request, bean );

        //
        //  parse the full name
        //
        bean.parseFullName();

        //
        //  set the new name
        //
        bean.setName( name );

        //
        //  if the rename checks out
        //
        if ( bean.validateName() ) {
            bean.setCloseWindow( true );
        } else {
            servletInfo.getErrors().setMajorErrorKey(
                getMajorMessageKey( bean.getObjectType() ) );
            servletInfo.getErrors().addMinorErrorKey( MSG_ERROR_INVALID_NAME,
                                                      name );
        }

        servletInfo.setDestPage( "/rename.jsp" );
        servletInfo.setShouldRedirect( false );
        servletInfo.setSaveInSession( false );
    }

    /**
     * Handles the actual initialization of the window
     *
     * @param request the request being processed.
     * @param servletInfo the servlet info
     */
    private void handleInit(
        final HttpServletRequest request,
        ServletInfo servletInfo ) {

        //
        //  read the properties from the request
        //
        RenameBean bean =
            (RenameBean)servletInfo.getBean();

        readFromRequest( request, bean );

        //
        //  set up the file path and objects name
        //
        String originalName = assertGetParam( request, "originalName" );
        String objectType   = assertGetParam( request, "objectType" );

        //
        //  set these in the bean
        //
        bean.setOriginalName( originalName );
        bean.parseFullName();
        bean.setObjectType( objectType );

        //
        //  set the destination page
        //
        servletInfo.setDestPage( "/rename.jsp" );
        servletInfo.setShouldRedirect( false );
        servletInfo.setSaveInSession( false );
    }

    /**
     * Read request
     *
     * @param request the request being processed.
     * @param theBean the bean being filled up
     */
    private void readFromRequest(
        final HttpServletRequest request,
        final RenameBean theBean ) {

        //
        //  read the requested coordinates
        //  objectType - the type object to be renamed
        //  originalName - the original name of the object
        //
        theBean.setObjectType(
            assertGetParam( request, "objectType" ) );
        theBean.setOriginalName(
            assertGetParam( request, "originalName" ) );
    }

    /**
     * Returns the error message key for the type of object
     * that is being renamed.
     */
    private String getMajorMessageKey( final String objectType ) {

        //
        //  for each of the types set the proper
        //  message key
        //
        String msgKey = "";

        if ( "folder".equals( objectType ) ) {

            msgKey = MSG_ERROR_RENAME_FOLDER;
        } else if ( "component".equals( objectType ) ) {

            msgKey = MSG_ERROR_RENAME_COMPONENT;
        } else if ( "plan".equals( objectType ) ) {

            msgKey = MSG_ERROR_RENAME_PLAN;
        }

        //
        //  return the message key for the rename
        //
        return msgKey;
    }

    /**
     * Returns the error message that should be displayed to an
     * end user in case the exception is handled by the
     * doUIAction() method.
     *
     * This implementation will return the rename message
     * depending on the type of object that is being renamed
     */
    public String getMajorError( final HttpServletRequest request ) {

        String mode = assertGetParam( request, "mode" );
        String objectType = assertGetParam( request, "objectType" );

        if ( Logger.isDebugEnabled( this ) ) {

            Logger.debug( "getMajorError with mode: " + mode, this );
        }

        //
        //  check the mode
        //
        if ( mode.equals( "init" ) ||
             mode.equals( "rename" ) ) {

            //
            //  for each of the types set the proper
            //  message key
            //
            return getMajorMessageKey( objectType );

        } else {

            //
            //  unknown mode
            //
            throw new IllegalArgumentException(
                "Unknown mode (" + mode +
                ")  passed to RenameAction." );
        }
    }

    /**
     * Returns the default page that needs
     * to be displayed by this servlet on error.
     */
    public String getDefaultPage() {
        return "/rename.jsp";
    }

    /**
     * Returns a RenameBean that will be used to process the
     * current request.
     *
     * @return the rename bean
     */
    public ServletBean createBean( final HttpServletRequest request ) {

        return new RenameBean();
    }

    /**
     * Returns true all the time for this servlet.
     *
     * @param request the servlet request passed by the web container
     * @return true all the time for this servlet.
     */
    protected boolean isPopup(HttpServletRequest request){
        return true;
    }

}
