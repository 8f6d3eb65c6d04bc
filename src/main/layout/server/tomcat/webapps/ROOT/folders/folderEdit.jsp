<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.folders.*" %><%
    // FoldersHandleAction (create, edit, addgrouppermission, deletegrouppermissions, failed save):
    // FoldersBean as a form: name, description, owner and the groups' permissions on the folder.
    FoldersBean fb = (FoldersBean) pageBean(request);
    String pageTitle = fb != null && fb.getIsNew() ? "New folder" : "Edit folder";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%@ include file="/WEB-INF/inc/webadminUtil.jspf" %><%!
    static String box(String name, boolean on) {
        return "<input type=checkbox name=\"" + name + "\"" + (on ? " checked" : "") + ">";
    }
    static String yes(String name, boolean on) {
        return on ? "<input type=\"hidden\" name=\"" + name + "\" value=\"yes\">\n" : "";
    }
%><%
    if (fb != null) {
        String[] gids = fb.getGroupIDs() == null ? new String[0] : fb.getGroupIDs();
        String[] hsIDs = fb.getAllHostSetIDs(), hsNames = fb.getAllHostSetNames();
        boolean canWrite = !fb.getEditDisable();
%>
<p><a href="/Folders">folders</a> &gt; <%= h(fb.getFolderPath()) %></p>
<form name="mainForm" method="post" action="/FolderDetails">
<input type="hidden" name="mode" value="save">
<input type="hidden" name="id" value="<%= h(fb.getID()) %>">
<input type="hidden" name="parentFolderID" value="<%= h(fb.getParentFolderID()) %>">
<input type="hidden" name="isNew" value="<%= fb.getIsNew() %>">
<input type="hidden" name="updateCount" value="<%= fb.getUpdateCount() %>">
<input type="hidden" name="bulk_size" value="<%= gids.length %>">
<%= yes("userOwn", fb.getOwnerPermission()) %><%= yes("userWrite", fb.getWriteOnFolderDisplay()) %><%= yes("userAutoRun", fb.getAutoRunOnFolderDisplay())
%><%= yes("userCheckIn", fb.getCheckInCurrentOnFolderDisplay()) %><%= yes("writeOnFolder", fb.getWriteOnFolder()) %><%= yes("writeOnPlugin", fb.getWriteOnPlugin()) %>
<% if (fb.getExecuteHostSetsOnFolder() != null) { %><input type="hidden" name="userHostSet" value="<%= h(fb.getExecuteHostSetsOnFolder()) %>"><% } %>
<% if (fb.getDeleteHistoryHostSetsOnFolder() != null) { %><input type="hidden" name="deleteHistoryHostSet" value="<%= h(fb.getDeleteHistoryHostSetsOnFolder()) %>"><% } %>
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(fb.getName()) %>"<%= fb.getIsNew() ? "" : " readonly" %>></td></tr>
<tr><td class="label">in folder</td><td><%= h(fb.getFolderPath()) %></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60" value="<%= h(fb.getDescription()) %>"></td></tr>
<tr><td class="label">owner</td><td><%= select("ownerGroupID", fb.getAllOwnerGroupIDs(), fb.getAllOwnerGroupNames(), fb.getOwnerGroupID()) %></td></tr>
</table>
<% if (fb.getOwnerPermission()) { %>
<h2>Group permissions</h2>
<table class="tblFrame">
<tr><th class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></th><th class="tblHead">group</th><th class="tblHead">write</th><th class="tblHead">auto-run</th>
<th class="tblHead">check in current</th><th class="tblHead">run on</th><th class="tblHead">delete history on</th></tr>
<% for (int i = 0; i < gids.length; i++) { %>
<tr class="tblRow"><td><input type=checkbox name="bulk<%= i %>" value="<%= h(gids[i]) %>"></td>
<td><input type="hidden" name="groupID<%= i %>" value="<%= h(gids[i]) %>"><input type="hidden" name="groupName<%= i %>" value="<%= h(fb.getGroupNames()[i]) %>"><%= h(fb.getGroupNames()[i]) %></td>
<td><%= box("groupWrite" + i, fb.getWritePermissions()[i]) %></td><td><%= box("groupAutoRun" + i, fb.getAutoRunPermissions()[i]) %></td>
<td><%= box("groupCheckIn" + i, fb.getCheckInCurrentPermissions()[i]) %></td>
<td><%= box("groupHostSetRun" + i, fb.getHostSetIDs()[i] != null) %> <%= select("groupHostSetID" + i, hsIDs, hsNames, fb.getHostSetIDs()[i]) %></td>
<td><%= box("deleteHistoryHostSet" + i, fb.getDeleteHistoryHostSetIDs()[i] != null) %> <%= select("deleteHistoryHostSetID" + i, hsIDs, hsNames, fb.getDeleteHistoryHostSetIDs()[i]) %></td></tr>
<% } %>
<tr class="tblRowAlt"><td></td><td><%= select("newGroupID", fb.getAllPermissionGroupIDs(), fb.getAllPermissionGroupNames(), fb.getNewGroupID()) %></td>
<td><%= box("newWrite", fb.getNewWritePerm()) %></td><td><%= box("newAutoRun", fb.getNewAutoRunPerm()) %></td><td><%= box("newCheckInCurrent", fb.getNewCheckInCurrentPerm()) %></td>
<td><%= box("newExecute", fb.getNewHostSetID() != null) %> <%= select("newHostSetID", hsIDs, hsNames, fb.getNewHostSetID()) %></td>
<td><%= box("newDeleteHistoryHostSet", fb.getNewDeleteHistoryHostSetID() != null) %> <%= select("newDeleteHistoryHostSetID", hsIDs, hsNames, fb.getNewDeleteHistoryHostSetID()) %></td></tr>
</table>
<p><a href="javascript:sendForm('addgrouppermission'); void(0);">add the group's permissions</a>
<% if (gids.length > 0) { %>| checked groups: <a href="javascript:sendForm('deletegrouppermissions'); void(0);">remove</a><% } %></p>
<% } %>
<p><% if (canWrite) { %><input type="button" class="btn" value="save" onclick="sendForm('save')"><% } %>
<input type="button" class="btn" value="cancel" onclick="sendForm('cancel')"></p>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
