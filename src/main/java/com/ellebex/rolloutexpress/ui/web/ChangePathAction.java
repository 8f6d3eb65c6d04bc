package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This servlet navigates the foldertree
 * 
 * It's job is to check for a close request and to set up
 * the session tree before dispatching on to be rendered.
 * 
 * Control passes between this class and the jsp until
 * no more updates are required. The paths out of
 * this servlet:
 * <ol>
 * <li>Initial/refresh request: render, don't redirect</li>
 * <li>Attempted close: render, don't redirect.</li>
 * </ol>
 * At the bottom of each code section, this is made explicit.
 * All of this is under the direction of <CODE>doUIAction</CODE>, which
 * determines which ActionMode to enter.
 */
public class ChangePathAction extends UIActionServlet implements ActionModeConstants
{
	/**
	 * ChangePathBean.getFolderPathNames puts this label first, in place of the root folder's name.
	 */
	public static final String FILE_PATH_PREFIX =
	"[top]";

	//
	//  Constants
	//
	public static final String MSG_PATH_ERROR =
		"error.changePath.badPath";
	public static final String MSG_PATH_NOT_EXISTS_ERROR =
		"error.changePath.notExists";
	public static final String MSG_ERROR_LIST =
		"error.changePath.list";
	public static final String MSG_ERROR_APPLY =
		"error.changePath.applyPath";

	/**
	 * Decode a request parameter set and write to session state.
	 *
	 * @param request servlet request to read from
	 */
	public static void updatePathAndView(HttpServletRequest request)
	{
		ServletPreferenceBroker spb =
			ServletPreferenceBroker.getBroker(request.getSession());
		spb.trackString(Preference.FILE_PATH, request);
		spb.trackBoolean(Preference.FLAT_VIEW, request);
	}

	/**
	 * Each ActionMode is handled as its own zero state, so that every
	 * action can be performed from any of the pages that invoke the explorer.
	 * <ul>
	 * <li>init: initiate the action after the first time a link is clicked.</li>
	 * <li>refresh: come back from the jsp and display again.</li>
	 * <li>changepath: the final action, choose and return.</li>
	 * </ul>
	 * The ChangePathBean object is responsible for keeping the values straight.
	 * Assertion failures in this method usually indicate wayward jsps.
	 */
	public void doUIAction(HttpServletRequest inRequest, ServletInfo inInfo)
		throws EllebexException
	{
		// The same three mode values are matched in getMajorError and must be kept in step with
		// it. Any other value throws IllegalArgumentException.
		String mode = assertGetParam(inRequest, "mode");
		if (Logger.isDebugEnabled(this))
			Logger.debug("Coming through ChangePathAction:"
				+ mode, this);

		if (mode.equals("init"))
			handleInit(inRequest, inInfo);
		else if (mode.equals("refresh"))
			handleRefresh(inRequest, inInfo);
		else if (mode.equals("changepath"))
			handleAttemptClose(inRequest, inInfo);
		else
			throw new IllegalArgumentException("Invalid mode: "
				+ mode);
	}

	/**
	 * Handle attempted close situation.  Find the file path from the
	 * text field, check that it is valid, and if so mark the window
	 * to close.  If not, just redisplay the page with a new error.
	 */
	private void handleAttemptClose(
		HttpServletRequest inRequest,
		ServletInfo inInfo)
		throws EllebexException
	{
		ChangePathBean cpb =
			(ChangePathBean)inInfo.getBean();
		readFromRequest(inRequest, cpb);

		String displayFilePath =
			assertGetParam(inRequest, "filePathText");
		String attemptedFilePath = displayFilePath;
		// verifyFilePath tests a prefix only when it reaches a "/", so without a trailing slash
		// the last segment would never be checked. For example, "/a/b" becomes "/a/b/", which
		// tests "/", "/a/" and "/a/b/".
		if (!attemptedFilePath.endsWith("/"))
		{
			attemptedFilePath = attemptedFilePath + "/";
		}
		// traverse hierarchy until we find a subset that looks like a
		// valid pathname.
		String actualFilePath =
			ChangePathBean.verifyFilePath(attemptedFilePath);
		String folderID =
			ChangePathBean.filePathToFolderID(actualFilePath);
		// The bean takes the longest existing prefix even when the match fails, so the tree
		// rebuilt below marks that folder rather than the typed one.
		cpb.setFilePath(actualFilePath);
		cpb.setFolderID(folderID);
		// The window closes only when every segment exists. The comparison uses the slash-appended
		// form, so "/a/b" and "/a/b/" are both accepted.
		if (actualFilePath.equals(attemptedFilePath))
		{
			cpb.setCloseWindow(true);
		} else
		{
			inInfo.getErrors().setMajorErrorKey(MSG_PATH_ERROR);
			inInfo.getErrors().addMinorErrorKey(
				MSG_PATH_NOT_EXISTS_ERROR,
				Util.preserveSpace(displayFilePath));

			// if path choice is preempted, must reset the tree
			// to the last valid markedNode, or the display will
			// still be on the invalid path.
			UITree tree = cpb.getTree();
			// The rebuild must come before fullExpandPath and findNode so the nodes along the path
			// exist.
			UIFolderNode root = (UIFolderNode)tree.getRoot();
			root.remakeTree();
			String treePath =
				ChangePathBean.filePathToTreePath(
					cpb.getFilePath());
			tree.fullExpandPath(treePath);
			UITreeNode markNode = tree.findNode(treePath);
			tree.setMarkedNode(markNode);
		}

		// All three modes render the same JSP in place. The tree outlives the request only through
		// the session attribute set in handleInit.
		inInfo.setDestPage("/changePath.jsp");
		inInfo.setShouldRedirect(false);
		inInfo.setSaveInSession(false);
	}

	/**
	 * Prepare the tree for the initial presentation.
	 */
	private void handleInit(
		HttpServletRequest inRequest,
		ServletInfo inInfo)
		throws EllebexException
	{
		ChangePathBean cpb =
			(ChangePathBean)inInfo.getBean();
		// This runs first, so both the launchMode and objectType parameters are needed in every
		// mode.
		readFromRequest(inRequest, cpb);

		// Get the filepath from the request parameter
		ServletPreferenceBroker spb =
			ServletPreferenceBroker.getBroker(
					inRequest.getSession());

		// folder
		String folderID =
			spb.trackString(Preference.FILE_PATH, inRequest);
		// filepath
		String filePath =
			ChangePathBean.folderIDtoFilePath(folderID);

		// This runs after readFromRequest, so in init mode any originalPath request parameter is
		// replaced by the tracked folder's path.
		cpb.setFilePath(filePath);
		cpb.setOriginalPath(filePath);
		cpb.setFolderID(folderID);

		// get the int path from the file path
		String treePath =
			ChangePathBean.filePathToTreePath(
				cpb.getFilePath());

		// set up the tree
		UITree tree = new UITree();
		// The root starts closed at the root folder ID. remakeTree has to run before
		// fullExpandPath so the child nodes exist.
		UIFolderNode root =
			new UIFolderNode(
				UITreeNodeType.BRANCH_CLOSED,
				FolderID.ROOT_FOLDER_ID);
		tree.setRoot(root);
		root.remakeTree();
		tree.fullExpandPath(treePath);
		UITreeNode markNode = tree.findNode(treePath);
		tree.setMarkedNode(markNode);
		// put the tree into the session
		inRequest.getSession().setAttribute(
				AttributeConstants.ATTR_SESSION_FOLDER_TREE_ID,
				tree);
		// The bean and the session hold the same tree instance. createBean reattaches it on later
		// requests, so refresh and changepath work on the tree built here.
		cpb.setTree(tree);

		// hit the refresh screen
		inInfo.setDestPage("/changePath.jsp");
		inInfo.setShouldRedirect(false);
		inInfo.setSaveInSession(false);
	}

	/**
	 * Perform refresh actions on the tree interface.  Identify
	 * the tree action on the current tree instance, updating both
	 * the bean and the mapping on the servlet session (it's one and
	 * the same tree at the present)
	 */
	private void handleRefresh(
		HttpServletRequest inRequest,
		ServletInfo inInfo)
		throws EllebexException
	{
		ChangePathBean cpb =
			(ChangePathBean)inInfo.getBean();
		readFromRequest(inRequest, cpb);
		UITree tree = cpb.getTree();
		// pick up changes from the text panel.
		String filePath =
			assertGetParam(inRequest, "filePathText");
		// parse request
		// nesting path of the tree node.
		String treePath =
			assertGetParam(inRequest, "treePath");
		// open, close or select
		String treeAction =
			assertGetParam(inRequest, "treeAction");
		// here we're not expecting the action to take us off the
		// tree: if that's the case, invalidate the click.
		UIFolderNode actionNode =
			(UIFolderNode)tree.findNode(treePath);
		// A reference comparison tells whether the clicked node itself still exists. Any other
		// result is an ancestor found by walking up the tree.
		UIFolderNode actualNode =
			ChangePathBean.verifyNode(actionNode);
		boolean nodeError =
			(actualNode != actionNode);
		if (nodeError)
		{
			inInfo.getErrors().setMajorErrorKey(MSG_PATH_ERROR);
			inInfo.getErrors().addMinorErrorKey(
				MSG_PATH_NOT_EXISTS_ERROR,
				actionNode.toString());
		}
		// further test for actions that require cleanup.
		// opening or closing is skipped when the node is invalid.
		if ((treeAction.equals("open")
			|| treeAction.equals(
				"close"))
			&& !nodeError)
		{
			// Open and close are skipped for a node that no longer exists. Select always proceeds,
			// using the nearest existing ancestor and overriding the typed path.
			tree.handleRequest(inRequest);
		} else if (treeAction.equals("select"))
		{
			filePath = actualNode.toString();
			tree.setMarkedNode(actualNode);
		}

		// re-update the path, due to intermediate handling.
		cpb.setFilePath(filePath);
		// refresh the entire tree below the open node.
		((UIFolderNode)tree.getRoot()).remakeTree();

		// continue to change path rendering...
		inInfo.setDestPage("/changePath.jsp");
		inInfo.setShouldRedirect(false);
		inInfo.setSaveInSession(false);
	}

	private void readFromRequest(HttpServletRequest inRequest, ChangePathBean inBean) {
		// here we need to find out if we are launched from within a tool or
		// standalone, and what we are picking a path for
		String launchMode =
			assertGetParam(inRequest, "launchMode");
		inBean.setLaunchMode(launchMode);
		String objectType =
			assertGetParam(inRequest, "objectType");
		inBean.setObjectType(objectType);
		// The parameter is optional. When it is absent, the bean keeps its earlier value, which
		// defaults to "/".
		if (inRequest.getParameter("originalPath") != null)
		{
			inBean.setOriginalPath(
					inRequest.getParameter(
						"originalPath"));
		}
	}

	public String getMajorError(HttpServletRequest inRequest)
	{
		String mode = assertGetParam(inRequest, "mode");

		if (Logger.isDebugEnabled(this)) 
			Logger.debug("ChangePathAction::getMajorError with mode: "+mode, this);

		if ((mode.equals("init"))
			|| (mode.equals("refresh")))
		{
			return MSG_ERROR_LIST;
		} else if (mode.equals("changepath"))
		{
			return MSG_ERROR_APPLY;
		} else
		{
			throw new IllegalArgumentException(
				"Unknown mode ("
					+ mode
					+ ") "
					+ " passed to ComponentsAction.");
		}
	}

	public String getDefaultPage() {
		return "/changePath.jsp";
	}

	/**
	 * A new bean is made for every request. Its tree stays null until handleInit has stored one in
	 * the session.
	 */
	public ServletBean createBean(HttpServletRequest inRequest)
	{
		ChangePathBean cpb = new ChangePathBean();
		HttpSession session = inRequest.getSession();
		// attach the tree.
		UITree tree =
			(UITree)session.getAttribute(
				AttributeConstants.ATTR_SESSION_FOLDER_TREE_ID);
		if (tree != null)
			cpb.setTree(tree);

		return cpb;
	}

    /**
     * Overrides the ROXServlet version, because ChangePathAction wants to *always* be
     * rendered as a popup.
     */
    protected boolean isPopup(HttpServletRequest inRequest)
    {
	return true;
    }
}
