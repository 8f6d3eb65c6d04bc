/*
 * Serves the category picker. It dispatches on "mode" much like the plain categories action, but
 * uses "create" instead of "add", builds an unpaginated list and forwards to categoriesPicker.jsp.
 * Most handlers first read the required redirecturi and categoryItemID parameters and copy them
 * onto the CategoriesBean; the list handler rebuilds the list before reading them. Every handler
 * then calls updateCategoryMC after building the list. updateCategoryMC copies the selection from
 * a MultiCheckbox held in the session, under the key named by the "categoryID" parameter, onto the
 * bean's own checkbox set. It then stores that checkbox set in the session broker so the selection
 * carries over to the next picker request.
 */
package com.ellebex.rolloutexpress.ui.web.categories;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectNotSavedQueryException;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.ServletSessionBroker;
import com.ellebex.rolloutexpress.ui.web.UIActionListServlet;

import javax.servlet.http.HttpServletRequest;

public class CategoriesHandleAction extends UIActionListServlet implements ActionModeConstants {
    // Assigning error messages
	private static final String CAT_ERRORMSG_LIST = "error.categories.list";
    private static final String CAT_ERRORMSG_ADD = "error.categories.add";
    private static final String CAT_ERRORMSG_EDIT = "error.categories.edit";
    private static final String CAT_ERRORMSG_SAVE = "error.categories.save";
    private static final String CAT_ERRORMSG_UPDATECOUNT = "error.categories.updateCount";

    /**
     * All Actions should override {@link UIActionServlet#doUIAction}, and
     * provide their specific logic there.
     * @param request The current request object.
     * @param servletInfo The context for the request being serviced.
     * @throws EllebexException
     */
    public void doUIAction(HttpServletRequest request, ServletInfo servletInfo) throws EllebexException {
        // A missing or empty mode means "list", and any unknown mode throws.
        String mode = request.getParameter("mode");
        if(mode == null || mode.equals("")) {
            mode = "list";
        }

        if(mode.equals("list")) {
            handleList(servletInfo, request);
        } else if(mode.equals("create")) {
            handleCreate(servletInfo, request);
        } else if(mode.equals("edit")) {
            handleEdit(servletInfo, request);
        } else if(mode.equals("save")) {
            handleSave(servletInfo, request);
        }else{
			throw new IllegalArgumentException("Invalid Mode: " + mode);
		}
    }

    public void handleList(ServletInfo servletInfo, HttpServletRequest request) throws EllebexException {
    	CategoriesBean cb = (CategoriesBean)servletInfo.getBean();

		// The list is unpaginated so the picker's checkbox set covers every category at once.
		cb.generateUnpaginatedList();

		// Both values are required in every mode and are kept on the bean, so the page receives
		// them with each response.
		String redirectURI = assertGetParam(request, "redirecturi");
		String itemMCID = assertGetParam(request, "categoryItemID");

		cb.setRedirectURI(redirectURI);
		cb.setCategoryItemID(itemMCID);

		// This call must follow list generation, because it works on the bean's checkbox set, and
		// generateOutputArrays replaces that set.
		updateCategoryMC(cb, request);

        servletInfo.setDestPage(getDefaultPage());
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }

    public void handleCreate(ServletInfo servletInfo, HttpServletRequest request) throws EllebexException {
    	CategoriesBean cb = (CategoriesBean)servletInfo.getBean();

        String name = assertGetParam(request, "name");
        String description = assertGetParam(request, "description");
		String redirectURI = assertGetParam(request, "redirecturi");
		String itemMCID = assertGetParam(request, "categoryItemID");

        cb.generateUnpaginatedList();
        // createCategory runs after the list is built so the blank new row and its checkbox option
        // are not overwritten.
        cb.createCategory(name, description);
        cb.setIsNew(true);
        cb.setMode("edit");
		cb.setCategoryItemID(itemMCID);
		cb.setRedirectURI(redirectURI);

		updateCategoryMC(cb, request);

        servletInfo.setDestPage(getDefaultPage());
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }

    public void handleEdit(ServletInfo servletInfo, HttpServletRequest request) throws EllebexException {
    	CategoriesBean cb = (CategoriesBean)servletInfo.getBean();

        String id = assertGetParam(request, "id");
		String redirectURI = assertGetParam(request, "redirecturi");
		String itemMCID = assertGetParam(request, "categoryItemID");

        cb.generateUnpaginatedList();
        // Fills the edit fields for the chosen category and leaves the list arrays as they were
        // generated.
        cb.loadCategory(id);
        cb.setIsNew(false);
        cb.setMode("edit");
		cb.setCategoryItemID(itemMCID);
		cb.setRedirectURI(redirectURI);

		updateCategoryMC(cb, request);

        servletInfo.setDestPage(getDefaultPage());
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }

    public void handleSave(ServletInfo servletInfo, HttpServletRequest request) throws EllebexException {
    	CategoriesBean cb = (CategoriesBean)servletInfo.getBean();

        // grab parameters
        String id = assertGetParam(request, "id");
        String name = assertGetParam(request, "categoryName");
        String description = assertGetParam(request, "categoryDescription");
        String redirectURI = assertGetParam(request, "redirecturi");
		String itemMCID = assertGetParam(request, "categoryItemID");
        // Only the presence of the parameter counts here as well, not its value.
        boolean isNew = request.getParameter("isNew") != null;
        int updateCount = Integer.parseInt(assertGetParam(request, "updateCount"));

        cb.setCategoryID(id);
        cb.setCategoryName(name);
        cb.setCategoryDescription(description);
        cb.setIsNew(isNew);
        cb.setUpdateCount(updateCount);
		cb.setCategoryItemID(itemMCID);
		cb.setRedirectURI(redirectURI);

        try {
            cb.saveCategory();

        } catch(EllebexException re) {

            servletInfo.getErrors().setMajorErrorKey(CAT_ERRORMSG_SAVE);
            if(re instanceof ObjectNotSavedQueryException) {
                servletInfo.getErrors().addMinorErrorKey(CAT_ERRORMSG_UPDATECOUNT);
            } else {
                servletInfo.getErrors().addMinorError(re);
            }

            // On failure, the list is rebuilt, the unsaved new row is restored and edit mode is
            // set. The selection is then carried over so the picker shows the same choices along
            // with the error.
            cb.generateUnpaginatedList();
            if(cb.getIsNew())
                cb.createCategory(name, description);

            cb.setMode("edit");
			updateCategoryMC(cb, request);
            servletInfo.setDestPage("/categories/categoriesPicker.jsp");
            servletInfo.setShouldRedirect(false);
            servletInfo.setSaveInSession(false);

            return;
        }

        // On success, the list is rebuilt so it includes the saved category, and the current
        // selection is carried onto the new checkbox set.
        cb.generateUnpaginatedList();
		updateCategoryMC(cb, request);
        servletInfo.setDestPage(getDefaultPage());
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }

	private void updateCategoryMC(CategoriesBean cb, HttpServletRequest request) {
		// The handlers do not pass the mode in, so it is read again here. For "create" and "edit",
		// the "selected" parameter replaces the stored selection before it is copied. For "list"
		// and "save", the stored selection is copied unchanged.
		String mode = request.getParameter("mode");
        if(mode == null || mode.equals("")) {
            mode = "list";
        }

		// Update Category's MultiCheckbox
        String categoryMCID = assertGetParam(request, "categoryID");
		String selectedCats = request.getParameter("selected");

		MultiCheckbox incoming =(MultiCheckbox)request.getSession().getAttribute(categoryMCID);

		if (mode.equals("create") || mode.equals("edit")) {
			incoming.setSelected(selectedCats);
		}

		MultiCheckbox categoryMC = cb.getMultiCheckbox();
		// The selection is copied onto the bean's checkbox set, whose options are the category IDs
		// just listed.
		categoryMC.setSelected(incoming);

		// The checkbox set is stored under its own ID, so a later request can look it up by that
		// ID.
		ServletSessionBroker ssb = ServletSessionBroker.getBroker(request.getSession());
		ssb.put(categoryMC.getID(), categoryMC);
	}

    public ServletBean createBean(HttpServletRequest request) {
        return new CategoriesBean();
    }

    public String getDefaultPage() {
        return "/categories/categoriesPicker.jsp";
    }

    /**
     * Uses the same mode mapping as doUIAction, except that "create" maps to the add error key.
     */
    public String getMajorError(HttpServletRequest request){
		String mode = request.getParameter("mode");
		if(mode == null || mode.equals(""))
			mode = "list";
		if(mode.equals("list"))
			return CAT_ERRORMSG_LIST;
		if(mode.equals("create"))
			return CAT_ERRORMSG_ADD;
		if(mode.equals("edit"))
			return CAT_ERRORMSG_EDIT;
		if(mode.equals("save"))
			return CAT_ERRORMSG_SAVE;
		throw new IllegalArgumentException("Invalid Mode: " + mode);
	}
}
