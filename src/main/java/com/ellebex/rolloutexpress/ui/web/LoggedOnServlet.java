package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.net.rpc.InvalidContext;
import com.ellebex.rolloutexpress.systemmodel.userdb.AccessControlManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionID;
import com.ellebex.rolloutexpress.ui.UIContextServices;
import com.ellebex.util.logger.Logger;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/*
  Servlet that may only be used by a logged in user.

  The current user's SessionID is looked up in the HTTP session. If it is
  not found, the user is redirected to the login page. If it is found, it is
  set as the sessionID of the UIContextServices while the servlet executes,
  and unset again afterwards.
 */

public abstract class LoggedOnServlet
    extends ROXServlet
    {
    /********************************************************************
     *
     * Overriding Methods
     *
     ********************************************************************/

    /**
     * Do the necessary processing prior to handing off the call to
     * executeServlet or privileged block. It finds the current sessionID
     * and sets it in the UIContext Services. It also sets the headers.
     *
     * @throws Exception If the processing cannot be performed.
     *
     * @param request the http servlet request object (contains information
     *                        about the http request)
     * @param response the http servlet response object (used to set up the
     *                   response stream
     */
    protected void
    handleRequest(HttpServletRequest request, HttpServletResponse response)
	throws Exception
	{
	// getCurrentUser creates an HTTP session if none exists, so a new visitor gets null here and
	// is sent to login.
	SessionID user = getCurrentUser(request);
	if (user == null) {
		handleLoginInvalidError(request, response, "notloggedin");
		return;
	}

	UIContextServices tmpUIContextServices =
	    getApplication().getUIContextServices();
	
	try 
	    {
        // InvalidContext is treated as a timed-out session. The return comes before the
        // try/finally below, so nothing has been set that needs unsetting.
        tmpUIContextServices.setSessionID(user);
	    }
        catch (InvalidContext icException) 
	    {
            handleLoginInvalidError(request, response, "sessiontimedout");
            return;
	    }
	try
	    {
	    // Find which browser the client is using
		java.lang.String userAgent = 
		    (request.getHeader("User-Agent") == null) ? "" : request.getHeader("User-Agent").toLowerCase ();

		boolean ie = false;
		boolean ns6 = false;
		boolean ns4 = false;

		// IE user agents also contain "mozilla", so "msie" must be tested first. Any other mozilla
		// agent is treated as Netscape 4.
		if (userAgent.indexOf("msie") != -1) 
		    {
			ie = true;
		    }
		else if (userAgent.indexOf("netscape6") != -1) 
		    {
			ns6 = true;
		    }
		else if (userAgent.indexOf("mozilla") != -1) 
		    { 
			ns4 = true; 
		    }
                
		// No Expires header for POST requests from NS4
		if (!ns4 || !"POST".equals(request.getMethod())) 
		    {
			response.setHeader("Expires","0"); // prevent caching at the proxy server
		    }
		final HttpServletRequest theRequest = request;
		final HttpServletResponse theResponse = response;
		// In the monolithic application the servlet runs under the current user's access control
		// context, so permission checks apply to that user.
		if (isMonolithicApp())
		    {
			doPrivilegedAction(new PrivilegedExceptionAction() {
				public Object run() throws Exception
				    {
					LoggedOnServlet.this.executeServlet(theRequest, theResponse);
					return null;
				    }
			    });
		    }
		else
		    {
			executeServlet(request, response);
		    }
	    }
	finally 
	    {
		// Cleared even when executeServlet throws, so the user's session ID does not stay set on
		// UIContextServices after the request.
		tmpUIContextServices.setSessionID(null);
	    }
    }


    /**
     * PrivilegedActionException is unwrapped so callers see the checked exception the action
     * itself threw.
     */
    private Object
    doPrivilegedAction( PrivilegedExceptionAction action )
	throws Exception
	/*
	  Runs the action with the access control context of the current user.
	*/
	{
        final Server theServer = ((Server) getApplication());
 	    final AccessControlManager theControl = 
	                      theServer.getUserDBSubsystem().getAccessControlManager();
	    
        AccessControlContext ctx = theControl.getCurrentUserAccessControlContext();

        try
            {
	        return AccessController.doPrivileged(action, ctx);
            }
        catch (PrivilegedActionException e)
            {
            throw e.getException();
            }
    }
    
    /********************************************************************
     *
     * Convenience Methods
     *
     * Any class can call into these.
     *
     ********************************************************************/
        
    /**
     * Return the server relative path of the page for which this request
     * was just processed.
     *
     * Note: This is used to determine where to redirect the browser to.
     *
     * @param request the http servlet request object (contains information
     *                about the http request).
     */
    protected String
    getPagePath( HttpServletRequest request )
	{
	    return request.getRequestURI();
	}

    /**
     * Return the relative path to the file to use when not logged in.
     */
    protected String
    getNotLoggedOnRedirect()
	{
	    return( "Login" );
	}
    
    /**
     * Return the current user's sessionID from the HTTP session if it is
     * present, otherwise return null.
     *
     * @param request the http servlet request object (contains information
     *                about the http request).
     */
    protected SessionID
    getCurrentUser(HttpServletRequest request)
	{
        HttpSession session = request.getSession();
        // Returns null when no user is stored under "session.user", which handleRequest treats as
        // not logged in.
        return (SessionID) session.getAttribute("session.user");
	}
    

    /**
     * If the session is timed out or not a valid authenticated user, store
     * the URI that they wanted to go to (including a query), then redirect
     * them to the login page indicating their error once the login page
     * appears. This can be called for any sort of error if there is difficulty
     * logging in the user. 
     *
     * @param request the http servlet request object (contains information
     *                about the http request)
     * @param response the http servlet response object (used to set up the
     *                   response stream)
     * @param errorkey the type of error we encountered (e.g.
     *                 not logged in)
     */
    private void
    handleLoginInvalidError(HttpServletRequest request,
			    HttpServletResponse response,
			    String errorkey)
	throws Exception
	{
	// The query string is kept so that after login the user can return to the exact request, e.g.
	// "/Foo?id=3".
	String uri = request.getRequestURI();
	String query = request.getQueryString();
	if (query != null)
	    {
		uri = uri+"?"+query;
	    }

	Logger.info(uri, this);
	HttpSession session = request.getSession();
	session.setAttribute("session.login.destination", uri);

	// Now redirect them
	String redirectURI = ((isPopup(request) ?
                               "/loginpopup.jsp" :
                               "/Login") +
			  "?" + "errorflag" + "=" + errorkey);
	// The error key reaches the login page as errorflag, e.g. "/Login?errorflag=sessiontimedout".
	response.sendRedirect(redirectURI);
	}        
    }
