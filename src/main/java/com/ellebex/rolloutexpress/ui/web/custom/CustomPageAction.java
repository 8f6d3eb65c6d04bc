/*
 * Handles a request to show a custom page. It reads the title and name parameters and has a
 * CustomPageBean load the named file from the web server subsystem's tasks directory. It then
 * forwards, without a redirect and without saving the bean in the session, to the custom page JSP.
 * "error.custom" is the message key reported as the major error.
 */
package com.ellebex.rolloutexpress.ui.web.custom;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.ui.web.PageConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;

import javax.servlet.http.HttpServletRequest;

/**
 * Fetches a custom HTML page and displays it in the content area.
 ***/
public class CustomPageAction extends UIActionServlet
    implements PageConstants {
	/**
	 * Error message if we're unable to load the page.
	 ***/
	public static final String MSG_ERROR = "error.custom"; // message key

	public void doUIAction( HttpServletRequest request, ServletInfo servletInfo )
		throws EllebexException
	{
		CustomPageBean cpb;
		String             title;
		String             name;
		String             path;

		cpb   = (CustomPageBean)servletInfo.getBean();
		title = assertGetParam( request, "title" );
		name  = assertGetParam( request, "name" );
		path  = getApplication().getWebServerSubsystem().getTasksDir();

		cpb.setTitle( title );
		// fetchFile leaves the contents empty when the name resolves outside the tasks directory,
		// and throws EllebexException when the file can't be opened or read.
		cpb.fetchFile( path, name );

		servletInfo.setDestPage( "/custom/customPage.jsp" );
		servletInfo.setShouldRedirect( false );
		servletInfo.setSaveInSession( false );
	}

	public ServletBean createBean( HttpServletRequest request )
	{
		return new CustomPageBean();
	}

	public String getDefaultPage()
	{
		return "/custom/customPage.jsp";
	}

	public String getMajorError( HttpServletRequest inRequest )
	{
		return MSG_ERROR;
	}

}
