/*
 * Serves the list of relationships for one component. doUIAction reads the list parameters,
 * requires the id and caller parameters, stores both on the bean and generates the list. The
 * result goes to the relationships page, and the bean is not kept in the session. createBean
 * supplies a fresh bean, and getMajorError gives the message key used when loading fails.
 */
package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionListServlet;

import javax.servlet.http.HttpServletRequest;

public class ComponentRelationshipsAction extends UIActionListServlet {

  private final static String COMP_ERRORMSG_LOAD = "error.components.relationships";

  public void doUIAction(HttpServletRequest inRequest,
                         ServletInfo inSvlInfo)
    throws EllebexException {

    // The cast relies on the bean being a ComponentRelationshipsBean, the type createBean returns.
    ComponentRelationshipsBean bean = (ComponentRelationshipsBean)
                                       inSvlInfo.getBean();

    // set the Relationship List parameters from the HTML request.
    loadListParameters(inRequest, bean);

    String installedCompID = assertGetParam(inRequest, "id");
    String caller = assertGetParam(inRequest, "caller");
    bean.setInstalledComponentID(installedCompID);
    bean.setCaller(caller);

    // Load the relationships list.
    bean.generateList();

    // Initialize the servlet path.
    inSvlInfo.setDestPage(getDefaultPage());

    // the bean is not kept in the session.
    inSvlInfo.setSaveInSession(false);
    return;
  }

  public ServletBean createBean(HttpServletRequest inRequest) {
    return(new ComponentRelationshipsBean());
  }

  public String getDefaultPage() {
    return("/compx/componentRelationships.jsp");
  }

  public String getMajorError(HttpServletRequest inRequest) {
    return(COMP_ERRORMSG_LOAD);
  }
}
