package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.LoggedOnServlet;
import com.ellebex.rolloutexpress.ui.web.ServletErrors;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet generates a component's XML and streams it to the user's
 * browser. The only parameter which this class requires from the request
 * is the ID of the component.
 *
 * Without the "filename-added" mode, the request is redirected to a URL
 * ending in the component's name and version, so that the browser saves
 * the XML under that file name; that URL then requests the
 * "filename-added" mode, which writes out the XML.
 */
public class ComponentDownloadAction extends LoggedOnServlet implements ActionModeConstants {

  private static final String MSG_ERROR_MAJOR = "error.components.download";

  /**
   * Both passes need the "id" parameter. A request without "mode" gets a redirect, and the
   * redirected request writes the XML.
   */
  public void executeServlet(HttpServletRequest req, HttpServletResponse res)
        throws IOException, ServletException {

    try {
      String mode = req.getParameter("mode");
      String id = assertGetParam(req, "id");

      ComponentID cid = new ComponentID(id);
      SingleComponentQuery scq = cid.getByIDQuery();
      // The component is loaded before the mode check, so a bad id takes either pass to the error
      // page.
      Component c = scq.select();

      if(Logger.isDebugEnabled(this)) {
        Logger.debug("Trying to retrieve component with id:" + cid, this);
      }

      // if we are in "filename-added" mode, then just write out
      // the xml and return
      if((mode != null) && (mode.equals("filenameaddeddownload"))) {
        // The octet-stream type makes the browser save the XML rather than display it.
        res.setContentType("application/octet-stream; charset=UTF-8");

        // get the response writer from the response
        PrintWriter writer = res.getWriter();
        //Send the Component XML back
        String xml = c.writeToXML();
        writer.print(xml);
      }
      else {
        // redirect to a URL carrying the download file name
        String componentName = c.getName();
        // Only the name is URL-encoded. For example, name "web app" at version "1.2" gives
        // "/ComponentDownload/web+app-1.2.xml?id=...&mode=filenameaddeddownload" or a "%20" form,
        // depending on Util.encodeURL. The mode value must match the string tested above, or the
        // redirects would loop.
        String newURL = "/ComponentDownload/" + Util.encodeURL(componentName) +
                        "-" + c.getVersionNumber().getAsString() + ".xml?" +
                        "id" + "=" + id + "&" +
                        "mode" + "=" + "filenameaddeddownload";

        res.sendRedirect(newURL);
      }
    } catch(EllebexException e) {
      // Only EllebexException is turned into the error page. IOException and ServletException
      // propagate to the caller.
      ServletErrors errors = new ServletErrors();
      Logger.debug("Exception caught in ComponentDownloadAction: " +
                   e.getMessage(), e, this);
      errors.setMajorErrorKey(MSG_ERROR_MAJOR);
      errors.addMinorError(e.getMessage());
      req.setAttribute("error.location",errors);
      forwardRequest(req, res, "/errorhome.jsp");
    }
  }
}
