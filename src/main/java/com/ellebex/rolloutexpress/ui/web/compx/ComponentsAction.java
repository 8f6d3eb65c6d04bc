package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.catdb.Category;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentIDSet;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ChangePathBean;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.Preference;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;
import com.ellebex.rolloutexpress.ui.web.ServletPreferenceBroker;
import com.ellebex.rolloutexpress.ui.web.ServletSessionBroker;
import com.ellebex.rolloutexpress.ui.web.UIActionListServlet;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.logger.Logger;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This class processes the list of components, and responds to the following actions:
 * <ul>
 *   <li>Component list, picker and import popup operations
 *   <li>Applying categories to components
 *   <li>Moving components to another folder
 * </ul>
 *
 * @see ComponentsBean
 */
public class ComponentsAction extends UIActionListServlet implements ActionModeConstants {

  private static final String MSG_ERROR_LIST = "error.components.load";
  private static final String MSG_ERROR_CATEGORIES = "error.components.categories";
  private static final String MSG_ERROR_DELETE_MAJOR = "error.components.delete.major";
  private static final String MSG_ERROR_NO_SELECTION = "error.components.noselection";
  private static final String MSG_ERROR_MOVE_MAJOR = "error.components.move.major";

  /**
   * Figure out which operation is required and invoke the appropriate
   * method.
   */
  public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
    throws EllebexException {
    String mode = request.getParameter("mode");

    if (Logger.isDebugEnabled(this)) Logger.debug("Coming through ComponentsAction: " + mode, this);

    // normalize 'mode' (i.e. if it's not specified, we go to list)
    mode = normalizeMode(mode);
    if(mode.equals("list")) {
      handleList(request, servletInfo);
    } else if(mode.equals("picker")) {
      handlePicker(request, servletInfo);
    } else if(mode.equals("pickerByName")) {
      handlePickerByName(request, servletInfo);
    } else if(mode.equals("pickerForServices")) {
      handlePickerForServices(request, servletInfo);
    } else if(mode.equals("importpopup")) {
      handleImportPopup(request, servletInfo);
    } else if(mode.equals("importpopuprefresh")) {
      handleImportPopupRefresh(request, servletInfo);
    } else if (mode.equals("changeversion")) {
      handleChangeVersion(request, servletInfo);
    } else if(mode.equals("applycategories")) {
      handleApplyCategories(request, servletInfo);
    } else if(mode.equals("updatecategories")) {
      handleUpdateCategories(request, servletInfo);
    } else if(mode.equals("errors")) {
      handleCategoriesErrors(request, servletInfo);
    } else if(mode.equals("deleteerrors")) {
      handleDeleteErrors(request, servletInfo);
    } else if(mode.equals("moveErrors")) {
      handleMoveErrors(request, servletInfo);
    } else if(mode.equals("move")) {
      handleMove(request, servletInfo);
    } else {
      // Mode names are case-sensitive; anything unmatched ends here.
      throw new IllegalArgumentException("Unknown mode (" + mode + ")  passed to " +
                                         "ComponentsAction.");
    }
  }


  /**
   * Given 'mode', see if it's null or empty.  If so, return "list".  Otherwise, just return it.
   */
  private String normalizeMode(String mode) {
    // createBean repeats this same default. Both must agree, or dispatch and bean creation would
    // see different modes.
    if(mode == null || mode.equals("")) {
      return "list";
    }
    return mode;
  }


  /**
   * For the list, picker, category, error, import popup and move operations, create a new
   * bean.  Otherwise, load the bean from the currently saved bean in the
   * session.
   */
  public ServletBean createBean(HttpServletRequest request) {
    ServletBean bean;
    String mode = request.getParameter("mode");

    if(mode == null || mode.equals("")) {
      mode = "list";
    }

    // Every mode not in this list, currently "changeversion" and "importpopuprefresh", reuses the
    // ComponentsBean already stored in the session under the request's "id" parameter instead of
    // building a new one. Keep this list in step with doUIAction and getMajorError when adding a
    // mode.
    if(mode.equals("list") || mode.equals("picker") || mode.equals("pickerByName") ||
       mode.equals("pickerForServices") ||
       mode.equals("applycategories") || mode.equals("updatecategories") ||
       mode.equals("errors") || mode.equals("deleteerrors") ||
       mode.equals("importpopup") || mode.equals("moveErrors") ||
       mode.equals("move")) {
      bean = new ComponentsBean();
    } else {
      // not an expected 'mode', pick up the bean from the session
      String id = request.getParameter("id");
      // An attribute of another type under this id fails here with ClassCastException rather than
      // reaching the null check.
      bean = (ComponentsBean) request.getSession().getAttribute(id);

      // see if we found a ComponentsBean
      if(bean == null) {
        throw new IllegalArgumentException("Expected 'ComponentsBean' not found.");
      }
    }
    return bean;
  }


  /**
   * Return the list page.
   */
  public String getDefaultPage() {
    return "/compx/components.jsp";
  }


  /**
   * Return a error message key for an exception during the ComponentsAction

   @param inRequest The servlet request.  Contains the "mode" param which
                    identifies the mode operating when the exception occurred.
   */
  public String getMajorError(HttpServletRequest inRequest) {
    String mode = normalizeMode(inRequest.getParameter("mode"));

    if(Logger.isDebugEnabled(this)){
      Logger.debug("ComponentsAction::getMajorError with mode: " + mode ,this);
    }

    // A mode not listed here throws instead of returning a key.
    if(mode.equals("list") || mode.equals("picker") || mode.equals("pickerByName") ||
       mode.equals("pickerForServices") || mode.equals("importpopup") ||
       mode.equals("changeversion") || mode.equals("importpopuprefresh")) {
      return MSG_ERROR_LIST;
    } else if(mode.equals("applycategories") || mode.equals("updatecategories") ||
              mode.equals("errors")) {
      return MSG_ERROR_CATEGORIES;
    } else if(mode.equals("move")  || mode.equals("moveErrors")) {
      return MSG_ERROR_MOVE_MAJOR;
    } else if(mode.equals("deleteerrors")) {
      return MSG_ERROR_DELETE_MAJOR;
    } else {
      throw new IllegalArgumentException("Unknown mode (" + mode + ")  passed to " +
                                         "ComponentsAction.");
    }
  }


  /**
   * Fill the ComponentsBean with the list of components.  Go to
   * components.jsp when done.
   */
  private void handleList(HttpServletRequest request, ServletInfo servletInfo)
    throws EllebexException {

    ComponentsBean cb = (ComponentsBean) servletInfo.getBean();

    // see if there's a major or minor error key embedded in the
    // params, if so, add it
    String majorErrorKey = request.getParameter("majorErrorKey");
    // Error keys can arrive as request parameters, so a page sent back here can still show them. A
    // major key given this way replaces one a handler set before calling handleList.
    if(majorErrorKey != null) {
      servletInfo.getErrors().setMajorErrorKey(majorErrorKey);
    }
    String minorErrorKey = request.getParameter("minorErrorKey");
    if(minorErrorKey != null) {
      servletInfo.getErrors().addMinorErrorKey(minorErrorKey);
    }
    // re-build the filters before generating the list
    cb.loadCategoryFilters();
    loadListParameters(request, cb);

    cb.generateList();

    MultiCheckbox mc = cb.getMultiCheckbox();
    if (mc != null) {
      // The checkbox is stored in the session broker under its own ID, so a later request can find
      // it by that ID.
      ServletSessionBroker ssb = ServletSessionBroker.getBroker(request.getSession());
      ssb.put(mc.getID(), mc);
    }

    servletInfo.setDestPage("/compx/components.jsp");
  }


  /**
   * Fill components bean with our picker list of components.
   * Go to componentPicker.jsp when done.
   */
  private void handlePicker(HttpServletRequest request, ServletInfo servletInfo) throws EllebexException {

    ComponentsBean cb = (ComponentsBean) servletInfo.getBean();
    String mode = assertGetParam(request, "mode");
    String fixedType = assertGetParam(request, "typeFixed");
    String componentID = assertGetParam(request, "componentID");
    // The slot is optional and may be null.
    String slot = request.getParameter("index");

    cb.setMode(mode);
    cb.setSlot(slot);
    cb.setComponentID(componentID);
    // setDefaultFilters and setAdditionalFilters check this flag. It must be cleared before the
    // list parameters are loaded so the picker reads its filters from the request and leaves the
    // saved folder preference alone.
    cb.setReadFiltersFromSession(false);

    // Only the exact string "true" fixes the type. Any other value leaves the bean's setting as it
    // was.
    if(fixedType.equals("true")) {
      cb.setIsTypeFixed(true);
    }

    // re-build the filters before generating the list
    cb.loadCategoryFilters();
    loadListParameters(request, cb);

    cb.generateListForPicker();

    servletInfo.setDestPage("/compx/componentPicker.jsp");
    servletInfo.setSaveInSession(false);
  }


  /**
   * Fill components bean with our picker by name list of components.
   * Go to the component picker list page when done.
   */
  private void handlePickerByName(HttpServletRequest request, ServletInfo servletInfo) throws EllebexException {

    ComponentsBean cb = (ComponentsBean) servletInfo.getBean();
    String mode = assertGetParam(request, "mode");
    String findFolder = request.getParameter("filePath");
    String findName = request.getParameter("name");
    String fixedName = assertGetParam(request, "nameFixed");

    cb.setMode(mode);
    cb.setReadFiltersFromSession(false);

    // re-build the filters before generating the list
    cb.loadCategoryFilters();
    loadListParameters(request, cb);

    // These values are set after the list parameters are loaded, so they win over any name, type
    // or family filter read from the request. Only the exact string "true" pins the name.
    if(fixedName.equals("true")) {
      cb.setIsNameFixed(true);
      cb.setIsTypeFixed(true);
      cb.setFindFolderID(findFolder);
      cb.setFindName(findName);
      cb.setFlatView(false);

      String componentType = "";
      cb.setFindComponentType(componentType);
      cb.setFamily(1);
    }
    // An empty string is passed, never null, for the slot.
    cb.setSlot("");
    cb.generateListForPickerByName();

    servletInfo.setDestPage("/compx/componentPicker.jsp");
    servletInfo.setSaveInSession(false);
  }


  /**
   * Fill components bean with our picker list of components.  This picker
   * is for selecting service components, so the component type is fixed.
   * The filters are reloaded directly from the request object.
   *
   * Go to the component picker list page when done.
   */
  private void handlePickerForServices(HttpServletRequest request,
                                       ServletInfo servletInfo) throws EllebexException {

    ComponentsBean cb = (ComponentsBean) servletInfo.getBean();
    String mode = assertGetParam(request, "mode");

    cb.setMode(mode);
    cb.setIsTypeFixed(true);
    cb.setSlot("");
    cb.setReadFiltersFromSession(false);

    // re-build the filters before generating the list
    cb.loadCategoryFilters();
    loadListParameters(request, cb);

    cb.generateListForPickerForServices();

    servletInfo.setDestPage("/compx/componentPicker.jsp");
    servletInfo.setSaveInSession(false);
  }

  /**
   * Fill ComponentsBean with our "import" list of components
   * Go to componentImportPopup.jsp when done.
   */
  private void handleImportPopup(HttpServletRequest request,
                                 ServletInfo servletInfo) throws EllebexException {
    ComponentsBean bean = (ComponentsBean) servletInfo.getBean();

    bean.setReadFiltersFromSession(false);

    // re-build the filters before generating the list
    bean.loadCategoryFilters();
    loadListParameters(request, bean);

    bean.loadComponentsForImportPopup();

    // Unlike the refresh and version-change modes, this one leaves the bean to be saved in the
    // session. Those modes look their bean up from the session instead of creating one.
    servletInfo.setDestPage("/compx/componentImportPopup.jsp");
  }

  /**
   * Reload the "import" list of components, clearing the find filters
   * when the list is not find-filtered.
   */
  private void handleImportPopupRefresh(HttpServletRequest request,
                                        ServletInfo servletInfo)
    throws EllebexException {
    ComponentsBean bean = (ComponentsBean) servletInfo.getBean();

    bean.setReadFiltersFromSession(false);

    // re-build the filters before generating the list
    bean.loadCategoryFilters();
    loadListParameters(request, bean);

    // Only the exact string "false" clears the find filters before the list is reloaded.
    if(bean.getIsFindFiltered().equals("false")){
      bean.clearFindFilters();
    }

    bean.loadComponentsForImportPopup();

    servletInfo.setDestPage("/compx/componentImportPopup.jsp");
    servletInfo.setSaveInSession(false);
  }

  /**
   * Replace the component at the edited index of the import list
   * with the version selected in the request.
   */
  private void handleChangeVersion(HttpServletRequest request,
                                   ServletInfo servletInfo)
    throws EllebexException {

    ComponentsBean cb = (ComponentsBean) servletInfo.getBean();
    String indexStr = assertGetParam(request, "editIndex");
    // The edit index must be a whole number or this line throws NumberFormatException. It also
    // names the field that holds the chosen version; for example, editIndex "3" reads the
    // parameter "id3".
    int index = new Integer(indexStr);
    String newID = assertGetParam(request, "id" + index);

    cb.setReadFiltersFromSession(false);
    cb.changeVersion(index, newID);

    servletInfo.setDestPage("/compx/componentImportPopup.jsp");
    servletInfo.setSaveInSession(false);
  }


  /**
   * Take the list of components the user has selected
   * and create a MultiCheckbox to track the categories they share.  Track
   * its ID.  Forward to the CategoriesPicker servlet.
   */
  public void handleApplyCategories(HttpServletRequest request, ServletInfo servletInfo) throws EllebexException {
    String componentMCID = assertGetParam(request, "multiLocation");
    String selected = assertGetParam(request, "selected");
    String redirectURI = assertGetParam(request, "redirecturi");

    MultiCheckbox componentMC = (MultiCheckbox)request.getSession().getAttribute(componentMCID);
    // The posted selection is applied to the stored checkbox first, so getSelected returns the
    // components picked in this request.
    componentMC.setSelected(selected);

    // find the set of shared categories, of the components selected
    String[] componentIDs = componentMC.getSelected();
    Vector componentList = new Vector();
    for (int i = 0; i < componentIDs.length; i++) {
      componentList.addElement(new ComponentID(componentIDs[i]));
    }
    ComponentIDSet idSet= new ComponentIDSet(componentList);
    CategoryID[] catIDs = idSet.getByIDsQuery().selectSharedCategories().toIDArray();

    int numCatIDs = catIDs.length;
    String[] categoryIDs = new String[numCatIDs];
    for (int i = 0; i < numCatIDs; i++) {
      categoryIDs[i] = catIDs[i].toString();
    }
    MultiCheckbox sharedCategoryMC = new MultiCheckbox("", categoryIDs);
    // All shared categories start checked, so the picker opens with the categories the selected
    // components already have in common.
    sharedCategoryMC.setSelectedAll();

    String sharedCategoryMCID = sharedCategoryMC.getID();
    ServletSessionBroker ssb = ServletSessionBroker.getBroker(request.getSession());
    ssb.put(sharedCategoryMCID, sharedCategoryMC);

    // Only the redirect URI is URL-encoded; the two checkbox IDs are appended as they are.
    // Example: /CategoriesPicker?mode=list&redirecturi=<encoded>&categoryItemID=<component
    // id>&categoryID=<shared id>.
    String destPage = "/CategoriesPicker" +
      "?mode=" + "list" +
      "&redirecturi=" + Util.encodeURL(redirectURI) +
      "&" + "categoryItemID" + "=" + componentMCID +
      "&" + "categoryID" + "=" + sharedCategoryMCID;
    servletInfo.setDestPage(destPage);
    // The request is forwarded to the picker, not redirected.
    servletInfo.setShouldRedirect(false);
 }


  /**
   * Take the list of components the user has selected
   * and the list of categories that was selected
   * and have each category applied to each component selected.
   * Return to the components list when done.
   */
  public void handleUpdateCategories(HttpServletRequest request, ServletInfo servletInfo) throws EllebexException {
    ComponentsBean cb = (ComponentsBean) servletInfo.getBean();

    String componentMCID = assertGetParam(request, "categoryItemID");
    String categoryMCID = assertGetParam(request, "categoryID");
    String selected = assertGetParam(request, "selected");
    // Existing categories are replaced only for the exact value "true".
    boolean replaceExisting =  "true".equals(assertGetParam(request, "replaceExisting"));
    // Any value of allVersions, including "false", turns it on; only its absence turns it off.
    boolean allVersions = request.getParameter("allVersions") != null;

    MultiCheckbox componentMC = (MultiCheckbox)request.getSession().getAttribute(componentMCID);
    String[] componentIDs = componentMC.getSelected();

    MultiCheckbox categoryMC = (MultiCheckbox)request.getSession().getAttribute(categoryMCID);
    categoryMC.setSelected(selected);
    String[] categoryIDs = categoryMC.getSelected();

    // A persistence failure does not stop the request. It is recorded as a major error plus the
    // exception message, and the list is still rebuilt so the message appears there.
    try {
      cb.updateCategories(componentIDs, categoryIDs, replaceExisting, allVersions);
    }
    catch(PersistenceManagerException pme) {
      servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_CATEGORIES);
      servletInfo.getErrors().addMinorError(pme.getMessage());
    }

    // handleList reads majorErrorKey from the request too. If that parameter is present, it
    // replaces the major error set above.
    handleList(request, servletInfo);
  }


  /**
   * Return the user back to the components list page
   * with an error message saying that they had to select
   * at least one category to use.
   */
  public void handleCategoriesErrors(HttpServletRequest request, ServletInfo servletInfo) throws EllebexException {
    servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_CATEGORIES);
    servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_NO_SELECTION);

    handleList(request, servletInfo);
  }


  /**
   * Return the user back to the components list page
   * with an error message saying that they had to select
   * at least one component to delete.
   */
  private void handleDeleteErrors(HttpServletRequest request, ServletInfo servletInfo) throws EllebexException {
    servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_DELETE_MAJOR);
    servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_NO_SELECTION);

    handleList(request, servletInfo);
  }



  /**
   * Return the user back to the components list page
   * with an error message saying that they had to select
   * at least one component to move.
   */
  private void handleMoveErrors(HttpServletRequest request, ServletInfo servletInfo) throws EllebexException {
    servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_MOVE_MAJOR);
    servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_NO_SELECTION);

    handleList(request, servletInfo);
  }


  /**
   * Moves the selected components to the folder specified.
   */
  private void handleMove(HttpServletRequest request, ServletInfo servletInfo) throws EllebexException {
    ComponentsBean bean = (ComponentsBean) servletInfo.getBean();
    String movePath = assertGetParam(request, "movePath");
    MultiCheckbox in = new MultiCheckbox("bulk", request);
    String[] ids = in.getSelected();

    // With nothing selected, no move is attempted and the user gets the move error page.
    if (ids.length == 0) {
      handleMoveErrors(request, servletInfo);
      return;
    }

    if (Logger.isDebugEnabled(this)) Logger.debug("Calling move on " + Util.commaSeparated(ids) + " to " + movePath, this);

    // As with category updates, a failed move is reported on the list page instead of being
    // thrown.
    try {
      bean.move(ids, movePath);
    }
    catch(PersistenceManagerException pme) {
      servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_MOVE_MAJOR);
      servletInfo.getErrors().addMinorError(pme.getMessage());
    }

    handleList(request, servletInfo);
  }


  /*
   * Method is called from the bean to read additional parameters
   * appropiate for this instance, from the incoming request.
   */
  protected void setAdditionalFindFilters(HttpServletRequest request, ServletListBean bean) {

    // read request parameters from incoming request
    String findParentName = request.getParameter("parentName");
    String findLabel = request.getParameter("label");
    String findComponentType = request.getParameter("componentType");
    String findVersion = request.getParameter("versionNumber");
    String family = request.getParameter("family");

    ComponentsBean cb = (ComponentsBean)bean;

    // assign parameters if they are not null
    if(findParentName != null) {
      cb.setFindParentName(findParentName);
    }

    if(findLabel != null) {
      cb.setFindLabel(findLabel);
    }

    if(findComponentType != null) {
      cb.setFindComponentType(findComponentType);
    }

    if(findVersion != null) {
      cb.setFindVersion(findVersion);
    }

    if(family != null) {
      // A family value that is not a whole number, including an empty string, throws
      // NumberFormatException.
      int typeFamily = Integer.parseInt(family);
      cb.setFamily(typeFamily);
    }
  }


  /**
   * Reads the category filter and related parameters.
   */
  protected void setDefaultFilters(HttpServletRequest request, ServletListBean bean) {
    ServletPreferenceBroker spb = ServletPreferenceBroker.getBroker(request.getSession());

    boolean showHidden = spb.trackBoolean(Preference.SHOW_HIDDEN_GLOBAL, request);
    bean.setShowHidden(showHidden);

    boolean fromSession = (request.getParameter("readfromsession") != null);
    String catID="";

    // readfromsession takes precedence over the bean's flag. Both read the saved category
    // preference, and only when neither applies is the category taken from the request.
    if (fromSession) {
      // if read from session is specified, assume user went to a different page, and then
      // appeared again after clicking on a link
      catID = spb.trackString(Preference.CATEGORY, request);
    }
    else if (bean.getReadFiltersFromSession()) {
      catID = spb.trackString(Preference.CATEGORY, request);
    }
    else {
      catID = request.getParameter("category");
      // Without the parameter every category is shown, the session's default.
      if (catID == null) {
        catID = ServletListBean.DEFAULT_CATEGORY_FILTER.toString();
      }
    }

    CategoryID filterID = new CategoryID(catID);
    // The "no category" and "any category" IDs are special values and are never looked up. Any
    // other ID must select successfully to be kept as the filter.
    if (!catID.equals(Category.NO_CATEGORY_ID.toString()) &&
        !catID.equals(Category.ANY_CATEGORY_ID.toString())) {
      try {
        filterID.getByIDQuery().select();
      }
      catch (EllebexException re) {
        // if we can't find the category, set the filter to
        // be the default (show all categories)
        filterID = ServletListBean.DEFAULT_CATEGORY_FILTER;
        // The preference is reset as well, so a later session read does not bring back the
        // category that could not be found.
        spb.setString(Preference.CATEGORY, filterID.toString());
      }
    }

    bean.setCategoryFilter(filterID);
  }


  // read additional params from incoming request
  protected void setAdditionalFilters(HttpServletRequest request, ServletListBean bean) {
    boolean fromSession = (request.getParameter("readfromsession") != null);
    // read from request means the list box was changed, so read the folder selected and the
    // flatView setting from the request
    boolean fromRequest = (request.getParameter("readfromrequest") != null);

    ServletPreferenceBroker spb = ServletPreferenceBroker.getBroker(request.getSession());
    String filePathFilter = "";
    boolean flatView;

    // The order of precedence is readfromsession, then readfromrequest, then the bean's own flag,
    // and last the plain request parameters.
    if (fromSession) {
      // if read from session is specified, assume user went to a different page, and then
      // appeared again after clicking on a link
      filePathFilter = spb.trackString(Preference.FILE_PATH, request);
      flatView = spb.trackBoolean(Preference.FLAT_VIEW, request);
    }
    else if (fromRequest) {
      // if read from request is specified, assume one of the folder select boxes was changed, and read the
      // folder from the request
      filePathFilter = spb.trackString(Preference.FILE_PATH, request);
      // In this branch flatView is true only for the exact value "true", and the result is stored
      // as the new preference.
      flatView = (request.getParameter("flatView") != null) &&
        (request.getParameter("flatView").equals("true"));
      spb.setBoolean(Preference.FLAT_VIEW, new Boolean(flatView));
    }
    else if (bean.getReadFiltersFromSession()) {
      filePathFilter = spb.trackString(Preference.FILE_PATH, request);
      flatView = spb.trackBoolean(Preference.FLAT_VIEW, request);
    }
    else {
      filePathFilter = request.getParameter("filePath");
      // Without the parameter the root folder is shown, the session's default.
      if (filePathFilter == null) {
        filePathFilter = ServletListBean.DEFAULT_FOLDER_FILTER.toString();
      }
      // Here flatView is true whenever the parameter is present, whatever its value.
      flatView = (request.getParameter("flatView") != null);
    }

    // this is the last place the folder is stored as a session
    // variable, so make sure the value is valid here.
    filePathFilter = ChangePathBean.verifyFolderID(filePathFilter);
    // The folder is written back to preferences only when the bean reads its filters from the
    // session. Pickers and popups clear that flag, so they cannot overwrite the list page's saved
    // folder, even when readfromsession or readfromrequest was sent.
    if (bean.getReadFiltersFromSession()) {
      spb.setString(Preference.FILE_PATH, filePathFilter);
    }
    bean.setFilePathFilter(filePathFilter);
    bean.setFlatView(flatView);
  }
}
