package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.util.logger.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet changes the password for a user from the submitted
 * change password form.
 **/
public final class ChangePasswordAction extends ROXServlet
{
    //
    //  Constants.
    //

    /**
     * The key to the major error message displayed if an error occurs.
     */
    public static final String MSG_ERROR_MAJOR =
	"error.changePassword.major";

    /**
     * Minor error when new password does not pass validation checks
     */
    public static final String MSG_ERROR_BAD_NEW_PASSWORD =
	"error.changePassword.badNewPassword";

    /**
     * Minor error when new password does not match confirmation password
     */
    public static final String MSG_ERROR_BAD_CONFIRM_PASSWORD =
	"error.changePassword.badConfirmPassword";

    /**
     * Three outcomes: a request without a login shows the empty form, a validation or
     * authentication failure re-renders the form with errors, and success redirects to /Login.
     */
    public void executeServlet(HttpServletRequest request,
				  HttpServletResponse response)
	throws IOException, ServletException
    {
	ServletErrors errors = new ServletErrors();
          	
	try
	{
	    //Pull the parameters from the request.
	    String login = request.getParameter("login");
	    // A missing "login" parameter means a first visit, so the form is shown without reading or
	    // checking the password fields.
	    if (login == null)
	    {
		Logger.debug("login is null, forwarding to: /changePassword.jsp",
			     this);
		forwardRequest(request,response,"/changePassword.jsp");
		return;
	    }

	    String password = assertGetParam(request, "currentpassword1");
	    String newPassword1 = assertGetParam(request, "newpassword1");
	    String newPassword2 = assertGetParam(request, "newpassword2");
	    
	    getApplication().getUserSessionManager();
	    UserManager userMgr =
		getApplication().getUserManager();
	    
	    // Only the first new password is tested for empty. "" and "" gives the bad-new-password
	    // key, while "abc" and "" gives the mismatch key.
	    if (newPassword1.equals("") ||
		!newPassword1.equals(newPassword2))
	    {
		Logger.debug("Login failed, new password not confirmed", this);
		
		// Set the errors to the error object.
		errors.setMajorErrorKey(MSG_ERROR_MAJOR);
		// Was it that string that was empty or that they didn't
		// match?
		if (newPassword1.equals("")) {
		    errors.addMinorErrorKey(MSG_ERROR_BAD_NEW_PASSWORD);
		} else {
		    errors.addMinorErrorKey(MSG_ERROR_BAD_CONFIRM_PASSWORD);
		}
		request.setAttribute(AttributeConstants.ATTR_REQUEST_ERROR,
				     errors);
		
		// Set the login.
		request.setAttribute(AttributeConstants.ATTR_REQUEST_BEAN_ID,
				     login);
		
		// Forward to the JSP containing the error.
		Logger.debug("forwarding to: /changePassword.jsp", this);
		forwardRequest(request, response,
			       "/changePassword.jsp");
		return;
	    }
	    
	    // Change the password, authenticating with the current one.
	    try
	    {
		// The current password goes along with the change, so any UserDBException, including a
		// failed login check, returns the user to the form with the exception text as the minor
		// error.
		userMgr.changePassword(login, password, newPassword1);
	    } catch (UserDBException inException)
	    {
		Logger.debug("Login failed, login and password not " +
			     "authenticated", this);
		// Set the errors to the error object.
		errors.setMajorErrorKey(MSG_ERROR_MAJOR);
		errors.addMinorError(inException.getMessage());
		
		request.setAttribute(AttributeConstants.ATTR_REQUEST_ERROR,
				     errors);
		
		// Set the login.
		request.setAttribute(AttributeConstants.ATTR_REQUEST_BEAN_ID,
				     login);
		
		// Forward to the JSP containing the error.
		Logger.debug("forwarding to: /changePassword.jsp", this);
		forwardRequest(request, response,
			       "/changePassword.jsp");
		return;
	    }
	    
	    Logger.debug("Successfully changed password for "+login, this);
	    // Once the password has been changed, return to the login page.
	    Logger.debug("Forwarding to /Login", this);

	    // This is a redirect, not a forward, so the browser makes a fresh request to /Login.
	    response.sendRedirect("/Login");
	    return;
	    
	} catch (EllebexException inException)
	{
	    // Unlike the two branches above, this path does not put the login back on the request.
	    Logger.debug("Exception caught in ChangePassword: " +
			 inException.getMessage(), inException, this);
	    // Display user friendly error message on JSP.
	    errors.setMajorErrorKey(MSG_ERROR_MAJOR);
	    errors.addMinorError(inException.getMessage());
	    request.setAttribute(AttributeConstants.ATTR_REQUEST_ERROR, errors);

	    // Forward back to the change password page.
	    forwardRequest(request, response,
			   "/changePassword.jsp");
	    return;
	}
    }
}
