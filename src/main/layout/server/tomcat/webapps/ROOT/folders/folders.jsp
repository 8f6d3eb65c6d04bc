<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.folders.*" %><%@ include file="/WEB-INF/inc/webadminUtil.jspf" %><%
    // FoldersAction (list, move): FoldersListBean, the folders in the folder browsed (filePath) or
    // below it (flat view), with bulk move and delete, and the form that starts a new folder.
    String pageTitle = "Folders";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    FoldersListBean lb = (FoldersListBean) pageBean(request);
    if (lb != null) {
        String[] names = lb.getFolderNames();
        String[] ids = lb.getFolderIDs();
        MultiCheckbox mc = lb.getMultiCheckbox();
        String listAction = "/Folders", objectType = "folder", what = "folders";
%><%@ include file="/WEB-INF/inc/listTop.jspf" %>
<p><span class="label">owner</span> <%= select("ownerGroupID", (String[]) com.ellebex.util.ArrayEdit.prepend(lb.getGroupIDs(), "---", false),
    (String[]) com.ellebex.util.ArrayEdit.prepend(lb.getGroupNames(), "", false), lb.getFindOwnerUserGroup()) %></p>
<input type="hidden" name="filePath" value="<%= h(lb.getFilePathFilter()) %>">
<input type="hidden" name="movePath" value="">
<p><span class="label">folder</span> <% for (int i = 0; i < lb.getPathFolderIDs().length; i++) { %>/<a href="javascript:changeFolder('<%= js(lb.getPathFolderIDs()[i]) %>'); void(0);"><%= h(lb.getPathFolderNames()[i]) %></a><% } %>
| <a href="javascript:doNewFolder(); void(0);">new subfolder</a>
| <%= Util.staticCheckbox("flatView", lb.getFlatView(), "onclick=\"sendForm()\"") %> show flat view</p>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td>
<%= Util.sortableTableHeaderCell(lb, "name", "name") %><td class="tblHead">in</td><td class="tblHead">description</td><td class="tblHead">owner</td></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="<%= UriUtil.folderDetailsURI(Util.encodeURL(ids[i])) %>"><%= h(names[i]) %></a>
<a href="javascript:changeFolder('<%= js(ids[i]) %>'); void(0);">open</a></td>
<td><%= h(lb.getParentFolderNames()[i]) %></td><td><%= h(lb.getFolderDescriptions()[i]) %></td><td><%= h(lb.getOwnerUserGroups()[i]) %></td></tr>
<% } %>
<tr><td colspan="5"><%= Util.tablePagination(lb, "folder", "folders", null) %></td></tr>
</table>
<% if (names.length > 0) { %><p>checked folders: <a href="javascript:popupMovePrompt('bulk'); void(0);">move</a> |
<a href="javascript:popupDeletePrompt('bulk'); void(0);">delete</a></p><% } %>
</form>
<h2>New folder here</h2>
<form name="addForm" method="post" action="/FolderDetails">
<input type="hidden" name="mode" value="create">
<input type="hidden" name="filePath" value="<%= h(lb.getFilePathFilter()) %>">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40"></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60"></td></tr>
<tr><td class="label">owner</td><td><select name="ownerGroupID"><% for (int i = 0; i < lb.getGroupIDs().length; i++) { %>
<option value="<%= h(lb.getGroupIDs()[i]) %>"><%= h(lb.getGroupNames()[i]) %></option><% } %></select></td></tr>
<tr><td></td><td><input type="submit" class="btn" value="add"></td></tr>
</table>
</form>
<script type="text/javascript">
function doNewFolder() {
    var p = '<% for (int i = 1; i < lb.getPathFolderNames().length; i++) { %>/<%= js(lb.getPathFolderNames()[i]) %><% } %>';
    openPopup('/NewFolder?mode=init&selectedFolder=' + enc(p || '/'), 'newFolder');
}
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
