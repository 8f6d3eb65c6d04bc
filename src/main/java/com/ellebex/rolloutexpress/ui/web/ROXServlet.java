package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.ServerWebUIApplication;
import com.ellebex.rolloutexpress.WebUIApplicationInterface;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.ROXPermission;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.security.AccessControlException;
import java.security.Permission;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.util.MessageResources;

/**
 * This is the parent class for all the servlets in the web console.
 * Provides a reasonable default behavior
 *
 */
public abstract class ROXServlet extends HttpServlet
    implements AttributeConstants, PageConstants, ParameterConstants {

    private final static String MSG_FATAL_ERROR = "ui.web.FATAL_ERROR";

    /**
     * UTF-8 character encoding
     */
    private static final String CHARACTER_ENCODING = "UTF-8";

    //
    //  application instance
    //
    private static WebUIApplicationInterface mApplication;

    //
    //  cache value of whether the application is monolithic
    //
    private static boolean mIsMonolithicApp = false;

    //
    //  message resources shared for servlet
    //
    protected static MessageResources mMessages;



    /**
     * Default doGet() implementation.
     *
     * @param request the servlet request passed by the web container
     * @param response the response request passed by the web container
     */
    public void doGet( HttpServletRequest request, HttpServletResponse response )
        throws ServletException, IOException
    {
        handleRequestCatchErrors( request, response );
    }

    /**
     * Default doPost() handler for all subclasses.
     *
     * @param request the servlet request passed by the web container
     * @param response the response request passed by the web container
     */
    public void doPost( HttpServletRequest request,
                        HttpServletResponse response )
        throws ServletException, IOException {
        handleRequestCatchErrors( request, response );
    }

    /**
     * Catches all exceptions thrown by this servlet and handles them.
     * @param request the servlet request passed by the web container
     * @param response the response request passed by the web container
     */
    protected void handleRequestCatchErrors( final HttpServletRequest request,
                                             final HttpServletResponse response )
    {
        try {
            handleRequest( request, response );
        } catch ( Throwable t ) {
            ServletErrors errors = new ServletErrors();
            errors
                .setMajorError( mMessages.getMessage( "error.runtime.major" ) );

            if ( isPopup( request) ) {
                errors.addMinorError(
                    mMessages.getMessage( "error.runtime.popup.minor" ) );
            } else {
                errors.addMinorError(
                    mMessages.getMessage( "error.runtime.minor" ) );
            }

            Logger.error( ROXMessageManager.messageAsString(  MSG_FATAL_ERROR  ),
                          t,
                          this );

            request.setAttribute( "error.location", errors );

            String errorPage;
            if ( isPopup( request) ) {
                errorPage = "/popuperrorhome.jsp";
            } else {
                errorPage = "/errorhome.jsp";
            }


            forwardRequest( request, response, errorPage );
        }
    }

    /**
     * Actually services the request.
     * @param request the servlet request passed by the web container
     * @param response the response request passed by the web container
     * @throws Exception when an error occurs
     */
    protected void handleRequest(
        final HttpServletRequest request,
        final HttpServletResponse response )
        throws Exception
    {
        // turn off caching for each request.
        response.setHeader( "Cache-Control", "no-store, no-cache" );
        response.setHeader( "Pragma", "no-cache" );


        executeServlet(request, response);
    }

    /**
     * Returns true if the request is popup window.
     * Otherwise return false.
     * @param request the servlet request passed by the web container
     * @return true if the request is popup window
     */
    protected boolean isPopup(HttpServletRequest request) {
        return false;
    }


    /**
     * Override the implementation of this method in the sub classes
     * to provide the custom behaviour for your servlet.
     *
     * @param request the servlet request passed by the web container
     * @param response the response request passed by the web container
     */
    public abstract void executeServlet(
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception;

    /**
     * Validates the specified parameter and ensures that it is not null.
     *
     * @param request the servlet request passed by the web container
     * @param inParamName  the parameter to be validated
     * @return the non-null value of parameter
     * @throws IllegalArgumentException if the specified parameter is
     * not non-null
     */
    public static String assertGetParam( HttpServletRequest request,
                                  String inParamName)
        throws IllegalArgumentException {
        String val = request.getParameter( inParamName );
        if ( val == null ) {
            throw new IllegalArgumentException(
                "Required parameter \"" + inParamName + "\" missing.");
        }
        return val;
    }

    /**
     * Validates the specified parameter and ensures that it is not null.
     *
     * @param inRequest the multipart request passed by the web container
     * @param inParamName  the parameter to be validated
     * @return the non-null value of parameter
     * @throws IllegalArgumentException if the specified parameter is
     * not non-null
     */
    public static String assertGetParam( HttpMultipartRequestWrapper inRequest,
                                  String inParamName )
        throws IllegalArgumentException
    {
        String val = inRequest.getParameter( inParamName );
        if ( val == null ) {
            throw new IllegalArgumentException(
                "Required parameter \"" + inParamName + "\" missing.");
        }
        return val;
    }

    /**
     * Sets the character encoding to CHARACTER_ENCODING
     *
     * @param servletRequest the servlet request passed by the servlet engine
     * @param servletResponse the servlet response passed by the servlet engine
     * @throws ServletException when an error occurs
     * @throws IOException when an error occurs
     */
    public void service( ServletRequest servletRequest,
                         ServletResponse servletResponse )
        throws ServletException,
               IOException {

        // set the character encoding for all of our servlets
        // to allow our pages to handle non-roman characters.
        servletRequest.setCharacterEncoding( CHARACTER_ENCODING );

        super.service( servletRequest, servletResponse );
    }

    /**
     * Sets the current application instance.  The application is used
     * for lookups of existing session, bootstrap implementations, and system
     * constants.
     *
     * @param inApplication the application to set.
     */
    public synchronized static void setApplication(
        final WebUIApplicationInterface inApplication )
    {
        mApplication = inApplication;
        //
        //  cache a flag that tells whether a monolithic application is
        //  running
        //
        mIsMonolithicApp =
            ( inApplication instanceof ServerWebUIApplication );
    }

    /**
     * Returns the current web ui application instance.
     * @return the current web UI application
     */
    public static WebUIApplicationInterface getApplication()
    {
        return mApplication;
    }

    /**
     * returns true if the current system is monolithic
     *
     * @return true if the current application is a monolithic application
     */
    public static boolean isMonolithicApp(){
        return mIsMonolithicApp;
    }


    /**
     * Returns the shared MessageResources.
     *
     * @param req the request that will be used to lookup the resources
     * @return a reference to the shared message resources.
     */
    public static MessageResources getMessageResources(
        final HttpServletRequest req) {
        //
        //  TODO:  future levels should generate these based on locale
        //
        return mMessages;
    }

    /**
     * Initializes the servlet and the shared message resources.
     * @throws ServletException when an error occurs
     */
    public void init() throws ServletException {
        super.init();

        //
        //  initialize message resources
        //
        mMessages = ApplicationResources.getMessageResources();
    }

    /**
     * Forwards the request to another servlet or JSP page.  Also handles
     * exceptions that occur during the forward.
     * @param request the request being processed.
     * @param response the response needed to perform the forwarding.
     * @param destination the page in this servlet's context used
     * to process the request.
     */
    protected void forwardRequest(
        HttpServletRequest request,
        HttpServletResponse response,
        String destination )
    {
        try {
            getServletContext()
                .getRequestDispatcher( destination )
                .forward( request, response );
        } catch( ServletException servletException ) {
            servletException.printStackTrace();
        } catch( IOException ioException ) {
            ioException.printStackTrace();
        }
    }

    public String ACExToString( AccessControlException e )
    {
        Permission p = e.getPermission();

        if ( p != null && p instanceof ROXPermission )
        {
            return ((ROXPermission)p).getMessage().toString();
        }
        else
        {
            return e.getMessage();
        }
    }

}
