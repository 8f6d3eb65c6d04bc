/*
 * Serves the navbar page and keeps a per-session UITree of the navbar under "session.navbar".
 * While holding a lock on the shared WebServerSubsystem, it rebuilds the tree when the session has
 * none or the subsystem's global refresh count is greater than the count stored in the session. On
 * a rebuild it carries open and closed section state over with syncTrees and records the new
 * count. With mode "refresh" it passes the request to the tree before forwarding to the navbar
 * JSP.
 */
package com.ellebex.rolloutexpress.ui.web.custom;

import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.AttributeConstants;
import com.ellebex.rolloutexpress.ui.web.LoggedOnServlet;
import com.ellebex.rolloutexpress.ui.web.PageConstants;
import com.ellebex.rolloutexpress.ui.web.ParameterConstants;
import com.ellebex.rolloutexpress.ui.web.UIActionException;
import com.ellebex.rolloutexpress.ui.web.UITree;
import com.ellebex.rolloutexpress.ui.web.WebServerSubsystem;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NavbarAction extends LoggedOnServlet 
    implements AttributeConstants, PageConstants, ParameterConstants,
               ActionModeConstants
{
    public NavbarAction()
	{
		super();
	}

    
    public void executeServlet(HttpServletRequest request, HttpServletResponse response)
    {
	String mode = request.getParameter("mode");
	if (mode == null)
	{
	    // An absent mode becomes "", so the equals check below needs no null test.
	    mode = "";
	}
	


	//
	//  This code maintains, in the user's session,
	//  a tree that represents the navbar.  The tree
	//  remembers which branches are open or closed.
	//
	HttpSession session = request.getSession();
	UITree tree = (UITree)session.getAttribute("session.navbar");
	WebServerSubsystem wss = getApplication().getWebServerSubsystem();
	// Reading the global count and building from the subsystem's navbar happen as one step for all
	// threads that lock the same subsystem.
	synchronized (wss)
	{
	    int glbRefreshNavbarCount = wss.getRefreshNavbarCount();
	    
	    Integer userRefreshNavbarCount = (Integer)session.getAttribute("session.refreshNavbarCount");
	    
	    // Example: a global count of 3 against a session count of 2 rebuilds the tree and stores
	    // 3; equal counts keep the session's tree.
	    if (tree == null || glbRefreshNavbarCount > userRefreshNavbarCount.intValue())
	    {
		UITree oldTree = tree;
		tree = wss.getNavbar().makeTree();
		
		if (oldTree != null)
		{
		    wss.getNavbar().syncTrees(oldTree, tree);
		}
		session.setAttribute("session.navbar", tree);
		
		userRefreshNavbarCount = new Integer(glbRefreshNavbarCount);
		session.setAttribute("session.refreshNavbarCount", userRefreshNavbarCount);
	    }
	}
	

	if (mode.equals("refresh")) 
	{
	    try 
	    {
		tree.handleRequest(request);
	    }
	    catch (UIActionException uiae) 
	    {
	    }
	}
	
	forwardRequest(request, response, "/custom/navbar.jsp");
    }
}
