/*
 * Fills the host types list page. Every request, whatever its mode, goes to handleList. handleList
 * copies any error keys from the request into the page errors, loads the list parameters into the
 * list bean, generates the list, and forwards to the list JSP.
 */
package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionListServlet;

import javax.servlet.http.HttpServletRequest;

/**
 * This UIActionServlet is used to populate the HostTypes list page.
 *
 *
 */
public final class HostTypesAction
  extends UIActionListServlet
  implements ActionModeConstants
{
  /**
   * getMajorError returns this key for every request, since this servlet has only one action.
   */
  public static final String MSG_ERROR =
    "error.hostTypes.list";

  // public overrides //////////////////////////////
  public void doUIAction(HttpServletRequest inRequest, ServletInfo inServletInfo)
    throws EllebexException
  {
    String mode = inRequest.getParameter("mode");
    if (mode == null)
      mode = "";

    // Any mode, including a missing one, leads to the list.
    handleList(inRequest, inServletInfo);
  }

  // local methods //////////////////////////////
  private void handleList(HttpServletRequest inRequest, ServletInfo info)
    throws EllebexException
  {
      // Get the list bean
    HostTypesListBean listBean = (HostTypesListBean)info.getBean();

    // When a majorErrorKey parameter is present it replaces the major error key. When a
    // minorErrorKey parameter is present it adds one minor key. Absent parameters leave the errors
    // untouched.
    String majorErrorKey = inRequest.getParameter("majorErrorKey");
    if (majorErrorKey != null)
      info.getErrors().setMajorErrorKey(majorErrorKey);
    
    String minorErrorKey = inRequest.getParameter("minorErrorKey");
    if (minorErrorKey != null)
      info.getErrors().addMinorErrorKey(minorErrorKey);
    
    // Parameters must be loaded before generateList so that the generated list reflects them.
    loadListParameters(inRequest, listBean);
    listBean.generateList();
    info.setDestPage( "/hosts/hostTypes.jsp");
    // The bean is not saved in the session, so each request builds the list again.
    info.setSaveInSession( false );
  }

  /**
   * handleList casts the servlet's bean to HostTypesListBean, so that cast depends on this type.
   */
  public ServletBean createBean(HttpServletRequest req)
  {
    return  new HostTypesListBean();
  }

  public String getDefaultPage()
  {
    return "/hosts/hostTypes.jsp";
  }

  public String getMajorError(HttpServletRequest inRequest)
  {
    return MSG_ERROR;
  }
}
