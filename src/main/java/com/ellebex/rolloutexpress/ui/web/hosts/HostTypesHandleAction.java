/*
 * Drives the host type detail and edit pages from a required mode parameter. doUIAction sends each
 * mode to one handler, and getMajorError maps the same modes to error keys. Most handlers rebuild
 * the HostTypesBean from the submitted form with readFromRequest, refresh the permission flags,
 * change the bean, and forward to the details page. The save modes persist the host type through
 * saveHostType and redirect to the list when they succeed, or return to the form with errors when
 * they fail. The saveas mode passes through a confirm page, whose submissions arrive as
 * saveconfirmed or notconfirmed.
 */
package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;
import com.ellebex.util.logger.Logger;

import java.security.AccessControlException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This UIActionServlet handles the HostType detail and edit pages.
 *
 *
 */
public final class HostTypesHandleAction
  extends UIActionServlet
  implements ActionModeConstants
{
  /**
   * getMajorError chooses one of these keys for the current mode; all three save modes share
   * MSG_ERROR_SAVE_MAJOR.
   */
  public static final String MSG_ERROR_CREATE =
    "error.hostTypes.create";
  public static final String MSG_ERROR_EDIT =
    "error.hostTypes.edit";
  public static final String MSG_ERROR_CANCEL =
    "error.hostTypes.cancel";
  public static final String MSG_ERROR_ADDATTR =
    "error.hostTypes.addAttr";
  public static final String MSG_ERROR_REMOVE =
    "error.hostTypes.remove";
  public static final String MSG_ERROR_MOVE =
    "error.hostTypes.move";
  public static final String MSG_ERROR_SAVE_MAJOR =
    "error.hostTypes.save.major";

  public static final String MSG_ERROR_SAVE_ATTR_REQ =
    "error.hostTypes.save.attrname.required";
  public static final String MSG_ERROR_SAVE_ATTR_RES =
    "error.hostTypes.save.attrname.reserved";
  public static final String MSG_ERROR_SAVE_ATTR_UNQ =
    "error.hostTypes.save.attrname.unique";
  public static final String MSG_ERROR_SAVE_ATTR_REQ_NAME =
    "error.hostTypes.save.attrname.required.name";

  public static final String MSG_ERROR_SAVE_DELETED_OBJECT =
    "error.hostTypes.save.deletedObject";
  // ServletBean implementation
  public ServletBean createBean(HttpServletRequest request)
  {
    return new HostTypesBean();
  }

  // HttpServlet impmentation
  public void doUIAction(HttpServletRequest inRequest,
                         ServletInfo inServletInfo)
    throws EllebexException
  {
    String mode = assertGetParam(inRequest, "mode");
    HostTypesBean dataBean = (HostTypesBean)inServletInfo.getBean();
    // The mode is stored so the page knows which action produced it. The add-attribute and save
    // handlers change it to edit or saveas when an error sends the user back.
    dataBean.setMode(mode);
    
    // The bean is not kept in the session, so each handler rebuilds its state from the request
    // parameters.
    inServletInfo.setSaveInSession(false);

    if (Logger.isDebugEnabled(this))
    {
      Logger.debug("Coming through HostTypesHandleAction: " + mode, this);
    }
    if (mode.equals("edit"))
    {
      handleEdit(inRequest, inServletInfo);
    }
    else if (mode.equals("add"))
    {
      handleAdd(inRequest, inServletInfo);
    }
    else if (mode.equals("save"))
    {
      handleSave(inRequest, inServletInfo);
    }
    else if (mode.equals("saveas"))
    {
      handleSaveAs(inRequest, inServletInfo);
    }
    else if (mode.equals("addattr"))
    {
      handleAddAttr(inRequest, inServletInfo);
    }
    else if (mode.equals("remove"))
    {
      handleRemove(inRequest, inServletInfo);
    }
    else if (mode.equals("move"))
    {
      handleMove(inRequest, inServletInfo);
    }
    else if (mode.equals("saveconfirmed"))
    {
      handleSaveConfirmed(inRequest, inServletInfo);
    }
    else if (mode.equals("cancel"))
    {
      handleCancel(inRequest, inServletInfo);
    }
    else if (mode.equals("notconfirmed"))
    {
      handleNotConfirmed(inRequest, inServletInfo);
    }
    else
    {
      // An unknown mode throws IllegalArgumentException. getMajorError checks the same list of
      // modes, so a new mode must be added to both methods.
      throw new IllegalArgumentException("Unknown mode passed to HostTypesHandleAction.");
    }
  }

  public String getDefaultPage()
  {
    return ("/hosts/hostTypeDetails.jsp");
  }

  public String getMajorError(HttpServletRequest inRequest)
  {
    String mode = assertGetParam(inRequest, "mode");
    if (mode.equals("edit"))
    {
      return MSG_ERROR_EDIT;
    }
    else if (mode.equals("add"))
    {
      return MSG_ERROR_CREATE;
    }
    else if (mode.equals("save"))
    {
      return MSG_ERROR_SAVE_MAJOR;
    }
    else if (mode.equals("saveas"))
    {
      return MSG_ERROR_SAVE_MAJOR;
    }
    else if (mode.equals("addattr"))
    {
      return MSG_ERROR_ADDATTR;
    }
    else if (mode.equals("remove"))
    {
      return MSG_ERROR_REMOVE;
    }
    else if (mode.equals("move"))
    {
      return MSG_ERROR_MOVE;
    }
    else if (mode.equals("saveconfirmed"))
    {
      return MSG_ERROR_SAVE_MAJOR;
    }
    else if (mode.equals("cancel"))
    {
      return MSG_ERROR_CANCEL;
    }
    else if (mode.equals("notconfirmed"))
    {
      return MSG_ERROR_CANCEL;
    }
    else
    {
      throw new IllegalArgumentException("Unknown mode passed to HostTypesHandleAction.");
    }
  }

  /**
   * A new host type starts from only the name and description parameters, which may be null here.
   * loadPermissionLookaheads runs with no host type loaded, so only the host-types write flag is
   * refreshed.
   */
  private void handleAdd(HttpServletRequest inRequest,
                         ServletInfo inServletInfo)
    throws EllebexException
  {
    HostTypesBean dataBean = (HostTypesBean)inServletInfo.getBean();
    dataBean.setName(inRequest.getParameter("name"));
    dataBean.setDescription(inRequest.getParameter("description"));
    dataBean.setIsNew(true);
      
      //indicate if the user has write permission on the new object's plugin
    dataBean.loadPermissionLookaheads();

    inServletInfo.setDestPage("/hosts/hostTypeDetails.jsp");
    inServletInfo.setShouldRedirect(false);
  }

  private void handleEdit(HttpServletRequest inRequest,
                          ServletInfo inServletInfo)
    throws EllebexException
  {
    HostTypesBean dataBean = (HostTypesBean)inServletInfo.getBean();
    String id = assertGetParam(inRequest, "id");
    // fetchHostType loads the stored object and also sets the permission flags.
    dataBean.fetchHostType(id);
    dataBean.setIsNew(false);

    inServletInfo.setDestPage("/hosts/hostTypeDetails.jsp");
    inServletInfo.setShouldRedirect(false);
  }

  private void handleAddAttr(HttpServletRequest inRequest,
                             ServletInfo inServletInfo)
    throws EllebexException
  {
    HostTypesBean dataBean = (HostTypesBean)inServletInfo.getBean();
    this.readFromRequest(dataBean, inRequest);
    this.loadPermissionFlags(dataBean, inRequest);
    
    // The duplicate check runs before appending. A duplicate only records the errors, and the
    // details page is shown with the mode left as addattr.
    if ( dataBean.newNameIsDuplicate() ) {
      inServletInfo.getErrors().setMajorErrorKey(MSG_ERROR_ADDATTR);
      inServletInfo.getErrors().addMinorErrorROXKey(
          "hostdb.DUPLICATE_VAR_NAME",
          new String[]{ dataBean.getNewName() } );
    }
    else {
      try {
        dataBean.appendNewAttribute();
      }
      catch (EllebexException e) {
        inServletInfo.getErrors().setMajorErrorKey(MSG_ERROR_ADDATTR);
        inServletInfo.getErrors().addMinorError(e.getMessage());
        // A failed validation records the exception message and sends the user back to the edit
        // view.
        dataBean.setMode("edit");
        inServletInfo.setDestPage("/hosts/hostTypeDetails.jsp");
        inServletInfo.setShouldRedirect(false);
        return;
      }
    }

    inServletInfo.setDestPage("/hosts/hostTypeDetails.jsp");
    inServletInfo.setShouldRedirect(false);
  }
  
  private void handleSave(HttpServletRequest inRequest,
                          ServletInfo inServletInfo)
    throws EllebexException
  {
    HostTypesBean dataBean = (HostTypesBean)inServletInfo.getBean();
    String id = assertGetParam(inRequest, "id");
    String isNew = assertGetParam(inRequest, "isNew");
    // Only the exact value "false" loads the stored object first, so saveHostType updates it. Any
    // other value leaves mHostType as the bean holds it, and a new HostType is created when that
    // is null.
    if (isNew.equals("false"))
    {
      dataBean.fetchHostType(id);
    }
    // Reading the form after the fetch makes the submitted values win. setNamesAndDefaults
    // replaces the fetched attribute vectors entirely.
    this.readFromRequest(dataBean, inRequest);
    // Permission flags are loaded after the form is read because they depend on the bean's host
    // type and its isNew flag.
    this.loadPermissionFlags(dataBean, inRequest);

    // Only PersistenceManagerException and AccessControlException are turned into page errors; any
    // other EllebexException leaves doUIAction.
    try
    {
      dataBean.saveHostType();
    }
    catch (PersistenceManagerException e)
    {
      inServletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
      inServletInfo.getErrors().addMinorError(e.getMessage());
      dataBean.setMode("edit"); //send them back to edit screen
      inServletInfo.setDestPage("/hosts/hostTypeDetails.jsp");
      inServletInfo.setShouldRedirect(false);
      return;
    }
    catch(AccessControlException e)
    {
      inServletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
      inServletInfo.getErrors().addMinorError(ACExToString(e));
      dataBean.setMode("edit"); //send them back to edit screen
      inServletInfo.setDestPage("/hosts/hostTypeDetails.jsp");
      inServletInfo.setShouldRedirect(false);
      return;
    }

    // On success the handler redirects to the list rather than forwarding, and no errors are set.
    inServletInfo.setDestPage("/HostTypes");
    inServletInfo.setShouldRedirect(true);
  }

  /**
   * Nothing is saved at this step: the form data is only shown on the confirm page.
   */
  private void handleSaveAs(HttpServletRequest inRequest,
                            ServletInfo inServletInfo)
    throws EllebexException
  {
    HostTypesBean dataBean = (HostTypesBean)inServletInfo.getBean();
    this.readFromRequest(dataBean, inRequest);
    this.loadPermissionFlags(dataBean, inRequest);

    inServletInfo.setDestPage("/hosts/hostTypeConfirm.jsp");
    inServletInfo.setShouldRedirect(false);
  }

  private void handleRemove(HttpServletRequest inRequest,
                            ServletInfo inServletInfo)
    throws EllebexException
  {
    HostTypesBean dataBean = (HostTypesBean)inServletInfo.getBean();
    this.readFromRequest(dataBean, inRequest);
    this.loadPermissionFlags(dataBean, inRequest);
    // The index is clamped. With 3 attributes, 7 becomes 2 and the last attribute is removed. With
    // no attributes, the index becomes 0 and Vector.remove throws.
    int removeIndex = parseIntegerParam(dataBean, inRequest, "swap1");
    if (Logger.isDebugEnabled(this))
    {
      Logger.debug("Removing "+removeIndex, this);
    }
    dataBean.removeAttribute(removeIndex);

    inServletInfo.setDestPage("/hosts/hostTypeDetails.jsp");
    inServletInfo.setShouldRedirect(false);
  }

  private void handleMove(HttpServletRequest inRequest,
                          ServletInfo inServletInfo)
    throws EllebexException
  {
    HostTypesBean dataBean = (HostTypesBean)inServletInfo.getBean();
    this.readFromRequest(dataBean, inRequest);
    this.loadPermissionFlags(dataBean, inRequest);
    // Both indexes are clamped separately, so a too-large swap2 becomes the last index.
    int index1 = parseIntegerParam(dataBean, inRequest, "swap1");
    int index2 = parseIntegerParam(dataBean, inRequest, "swap2");

    dataBean.swapAttributes(index1, index2);

    inServletInfo.setDestPage("/hosts/hostTypeDetails.jsp");
    inServletInfo.setShouldRedirect(false);
  }

  private void handleCancel(HttpServletRequest inRequest,
                            ServletInfo inServletInfo)
    throws EllebexException
  {
    inServletInfo.setDestPage("/HostTypes");
    inServletInfo.setShouldRedirect(true);
  }
  
  private void handleNotConfirmed(HttpServletRequest inRequest,
                                  ServletInfo inServletInfo)
    throws EllebexException
  {
    HostTypesBean dataBean = (HostTypesBean)inServletInfo.getBean();
    this.readFromRequest(dataBean, inRequest);
    
      //indicate if the user has write permission on the associated plugin
    this.loadPermissionFlags(dataBean, inRequest);
    
    inServletInfo.setDestPage("/hosts/hostTypeDetails.jsp");
    inServletInfo.setShouldRedirect(false);
  }

  /**
   * Nothing here loads the stored host type. saveHostType works on whatever mHostType the bean
   * already holds and creates a new HostType when that is null.
   */
  private void handleSaveConfirmed(HttpServletRequest inRequest,
                                   ServletInfo inServletInfo)
    throws EllebexException
  {
    HostTypesBean dataBean = (HostTypesBean)inServletInfo.getBean();
    this.readFromRequest(dataBean, inRequest);
    this.loadPermissionFlags(dataBean, inRequest);

    try
    {
      dataBean.saveHostType();
    }
    catch (PersistenceManagerException e)
    {
      inServletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
      inServletInfo.getErrors().addMinorError(e.getMessage());
      // On failure the user returns to the confirm page with the mode set back to saveas.
      dataBean.setMode("saveas"); //send them back to saveas screen
      inServletInfo.setDestPage("/hosts/hostTypeConfirm.jsp");
      inServletInfo.setShouldRedirect(false);
      return;
    }
    catch(AccessControlException e)
    {
      inServletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
      inServletInfo.getErrors().addMinorError(ACExToString(e));
      dataBean.setMode("saveas"); //send them back to saveas screen
      inServletInfo.setDestPage("/hosts/hostTypeConfirm.jsp");
      inServletInfo.setShouldRedirect(false);
      return;
    }

    inServletInfo.setDestPage("/HostTypes");
    inServletInfo.setShouldRedirect(true);
  }
  
  private void readFromRequest(HostTypesBean dataBean,
                               HttpServletRequest inRequest)
  {
    // The id, name, description, updateCount, isNew and isBaseClass parameters are read with
    // assertGetParam. The plugin and new-attribute fields may be null. isHidden counts as true
    // whenever the parameter is present, whatever its value.
    dataBean.setID(assertGetParam(inRequest, "id"));
    dataBean.setName(assertGetParam(inRequest, "name"));
    dataBean.setDescription(assertGetParam(inRequest, "description"));
    
    dataBean.setPluginID(inRequest.getParameter("pluginID"));
    dataBean.setPluginName(inRequest.getParameter("pluginName"));

    // A non-numeric updateCount throws NumberFormatException.
    dataBean.setUpdateCount(
      Integer.parseInt(assertGetParam(inRequest, "updateCount")));

    //filter optional ones
    dataBean.setIsHidden(inRequest.getParameter("isHidden") != null);
    dataBean.setIsNew("true".equals(assertGetParam(inRequest,"isNew")));
    dataBean.setIsBaseClass("true".equals(assertGetParam(inRequest,"isBaseClass")));
    
    dataBean.setNewName(inRequest.getParameter("newName"));
    dataBean.setNewDefault(inRequest.getParameter("newDefault"));

    //process the atribute names
    int i = 0;

    String attrVal;
    Vector names = new Vector();
    Vector defaults = new Vector();

    // Attributes are read from attrname0, attrname1 and so on, stopping at the first missing
    // index. With attrname0 and attrname2 but no attrname1, only one attribute is read. Each name
    // needs a matching attrdefault with the same index.
    while((attrVal = inRequest.getParameter("attrname"+i)) != null)
    {
      String def = assertGetParam(inRequest, "attrdefault"+i);
      names.add(attrVal);
      defaults.add(def);
      i++;
    }
    //now push those back to the attributel list
    dataBean.setNamesAndDefaults(names,defaults);
  }

  private void loadPermissionFlags(HostTypesBean dataBean,
                                   HttpServletRequest inRequest)
    throws EllebexException
  {
    HostType hostType = dataBean.getHostType();
    // For an existing host type not yet on the bean, it is selected by ID only to check
    // permissions; it is not stored on the bean.
    if (hostType == null && !dataBean.getIsNew())
    {
      hostType = new HostTypeID(assertGetParam(inRequest, "id"))
        .getByIDQuery().select();
    }
    // When there is still no host type, as for a new one, write on the plugin counts as allowed.
    dataBean.setWriteOnPlugin(
      hostType == null || PermissionChecker.hasWriteOnPlugin(hostType));
    dataBean.setHasWriteOnHostTypes(PermissionChecker.hasWriteOnHostTypes());
  }

  /**
   *  Pull out an integer parameter and perform a sanity check on it.
   *
   *  Values out of range are clamped from 0 to the last useful index.
   */
  private int parseIntegerParam(HostTypesBean dataBean,
                                HttpServletRequest inRequest, String inParamName)
  {
    // Example with 3 attributes: 5 becomes 2, -4 becomes 0, and 1 stays 1. With no attributes
    // every value ends as 0. A non-numeric value throws NumberFormatException.
    int intVal = Integer.parseInt( assertGetParam(inRequest, inParamName) );
    if ( intVal >= dataBean.getAttrNames().length )
      intVal = dataBean.getAttrNames().length-1;
    if ( intVal < 0 ) intVal = 0;
    return intVal;
  }
}
