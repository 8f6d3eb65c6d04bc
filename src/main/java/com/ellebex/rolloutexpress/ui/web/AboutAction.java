/*
 * Web action that stores the application's build number under "request.beanid" and its version
 * string under "request.versionString" as request attributes, then forwards to /about.jsp to
 * render them.
 */
package com.ellebex.rolloutexpress.ui.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class AboutAction extends ROXServlet {

    public void executeServlet(HttpServletRequest request, HttpServletResponse response){


    	request.setAttribute("request.beanid", getApplication().getRoxBuildNumber());
    	request.setAttribute("request.versionString", getApplication().getRoxVersionString());

        forwardRequest(request, response, "/about.jsp");
        
    }
}
