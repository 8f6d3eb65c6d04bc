<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.folders.*" %><%
    // FoldersHandleAction (details, rename, move): FoldersBean read only, with links to edit,
    // rename (popup), move (folder popup) and delete the folder.
    String pageTitle = "Folder";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    FoldersBean fb = (FoldersBean) pageBean(request);
    if (fb != null) {
        boolean root = FoldersBean.ROOT_FOLDER_ID.equals(fb.getID());
        boolean canWrite = fb.getWriteOnFolder() && fb.getWriteOnPlugin() && !fb.getEditDisable();
%>
<p><a href="/Folders">folders</a> &gt; <%= h(fb.getFolderPath()) %></p>
<form name="mainForm" method="post" action="/FolderDetails">
<input type="hidden" name="mode" value="details">
<input type="hidden" name="id" value="<%= h(fb.getID()) %>">
<input type="hidden" name="objectType" value="folder">
<input type="hidden" name="originalName" value="<%= h(fb.getName()) %>">
<input type="hidden" name="filePath" value="<%= h(fb.getParentFolderID()) %>">
<input type="hidden" name="newName" value="">
<input type="hidden" name="movePath" value="">
</form>
<table>
<tr><td class="label">name</td><td><%= h(fb.getName()) %></td></tr>
<tr><td class="label">in folder</td><td><%= h(fb.getFolderPath()) %></td></tr>
<tr><td class="label">description</td><td><%= h(fb.getDescription()) %></td></tr>
<tr><td class="label">owner</td><td><%= h(fb.getOwnerUserGroup()) %></td></tr>
<% if (fb.getPluginName() != null) { %><tr><td class="label">plug-in</td><td><%= h(fb.getPluginName()) %></td></tr><% } %>
<tr><td class="label">your rights</td><td><%= fb.getWriteOnFolderDisplay() ? "write " : "" %><%= fb.getAutoRunOnFolderDisplay() ? "auto-run " : "" %>
<%= fb.getCheckInCurrentOnFolderDisplay() ? "check in current " : "" %><%= fb.getExecuteHostSetsOnFolder() == null || fb.getExecuteHostSetsOnFolder().length() == 0 ? "" : "run on " + h(fb.getExecuteHostSetsOnFolder()) %></td></tr>
</table>
<%@ include file="/WEB-INF/inc/folderPerms.jspf" %>
<p><% if (canWrite || fb.getOwnerPermission()) { %><a href="/FolderDetails?mode=edit&amp;id=<%= Util.encodeURL(fb.getID()) %>">edit</a><% } %>
<% if (canWrite && !root) { %>| <a href="javascript:doRenamePopup(); void(0);">rename</a> | <a href="javascript:doMovePopup(); void(0);">move</a>
| <a href="<%= UriUtil.deleteProgressPageURI("delete", "folder", Util.encodeURL(fb.getID())) %>">delete</a><% } %></p>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
