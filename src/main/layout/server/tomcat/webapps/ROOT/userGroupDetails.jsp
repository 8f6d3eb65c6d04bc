<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // UserGroupsHandleAction (add, edit, addmember, removemember, highlight, notconfirmed, failed
    // save): UserGroupsBean as a form: name, description, members and permissions.
    UserGroupsBean gb = (UserGroupsBean) pageBean(request);
    String pageTitle = gb != null && gb.getIsNew() ? "New user group" : "Edit user group";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%@ include file="/WEB-INF/inc/webadminUtil.jspf" %><%!
    static String box(String name, boolean on) {
        return "<input type=checkbox name=\"" + name + "\" value=\"true\"" + (on ? " checked" : "") + ">";
    }
%><%
    if (gb != null) {
        String[] types = gb.getMemberTypes();
        java.util.List lit = java.util.Arrays.asList(gb.getCurrentlyHighlightedUsers() == null ? new String[0] : gb.getCurrentlyHighlightedUsers());
        String[] current = gb.getCurrentUserNames() == null ? new String[0] : gb.getCurrentUserNames();
%>
<p><a href="/UserGroups">user groups</a> &gt; <%= h(gb.getName()) %></p>
<form name="mainForm" method="post" action="/UserGroupDetails">
<input type="hidden" name="mode" value="save">
<input type="hidden" name="id" value="<%= h(gb.getID()) %>">
<input type="hidden" name="editIndex" value="-1">
<% if (gb.getSaveOverride()) { %><input type="hidden" name="saveOverride" value="true"><% } %>
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(gb.getName()) %>"<%= gb.getIsSystemGroup() ? " readonly" : "" %>></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60" value="<%= h(gb.getDescription()) %>"></td></tr>
</table>
<h2>Members</h2>
<table class="tblFrame">
<tr><th class="tblHead">type</th><th class="tblHead">member</th><th class="tblHead">&nbsp;</th></tr>
<% for (int i = 0; i < types.length; i++) { %>
<tr class="tblRow"><td><%= h(types[i]) %></td><td><%= h(gb.getMemberValues()[i]) %></td>
<td><a href="javascript:member('removemember', <%= i %>); void(0);">remove</a>
<% if (UserGroupsBean.TYPE_GROUP.equals(types[i])) { %>| <a href="javascript:member('highlight', <%= i %>); void(0);">show its users</a><% } %></td></tr>
<% } %>
<tr class="tblRowAlt"><td><select name="newMemberType"><option value="User">User</option><option value="User Group">User Group</option></select></td>
<td>user <%= select("newUserValue", gb.getUserIDs(), gb.getUserNames(), gb.getNewUserValue()) %>
or group <%= select("newGroupValue", gb.getGroupIDs(), gb.getGroupNames(), gb.getNewGroupValue()) %></td>
<td><a href="javascript:sendForm('addmember'); void(0);">add</a></td></tr>
</table>
<p><span class="label">users in the group</span> <% for (int i = 0; i < current.length; i++) { %><%= i > 0 ? ", " : "" %><%= lit.contains(current[i]) ? "<b>" + h(current[i]) + "</b>" : h(current[i]) %><% } %></p>
<h2>Permissions</h2>
<table class="tblFrame">
<tr><th class="tblHead">permission</th><th class="tblHead">read</th><th class="tblHead">write</th><th class="tblHead">run on</th></tr>
<% for (int i = 0; i < gb.getBasicPermissionNames().length; i++) { %>
<tr class="tblRow"><td><%= h(gb.getBasicPermissionNames()[i]) %></td><td><%= box("basicPermissionReads" + i, gb.getBasicPermissionReads()[i]) %></td>
<td><%= box("basicPermissionWrites" + i, gb.getBasicPermissionWrites()[i]) %></td><td></td></tr>
<% } for (int i = 0; i < gb.getRunnablePermissionNames().length; i++) { %>
<tr class="tblRow"><td><%= h(gb.getRunnablePermissionNames()[i]) %></td><td><%= box("runnablePermissionReads" + i, gb.getRunnablePermissionReads()[i]) %></td>
<td><%= box("runnablePermissionWrites" + i, gb.getRunnablePermissionWrites()[i]) %></td>
<td><%= box("runnablePermissionRuns" + i, gb.getRunnablePermissionRuns()[i]) %>
<%= select("runnableHostSetPermissionIDs" + i, gb.getAllHostSetIDs(), gb.getAllHostSetNames(), gb.getRunnablePermissionHostSetIDs()[i]) %></td></tr>
<% } %>
</table>
<p><% if (gb.getUserHasAdminWrite()) { %><input type="button" class="btn" value="save" onclick="sendForm('save')"><% } %>
<% if (!gb.getIsNew()) { %><input type="button" class="btn" value="save as" onclick="sendForm('saveas')"><% } %>
<input type="button" class="btn" value="cancel" onclick="sendForm('cancel')">
<% if (!gb.getIsNew() && !gb.getIsSystemGroup() && gb.getUserHasAdminWrite()) { %>
<a href="<%= UriUtil.deleteProgressPageURI("delete", "usergroup", Util.encodeURL(gb.getID())) %>">delete</a><% } %></p>
</form>
<script type="text/javascript">
function member(mode, i) {
    document.mainForm.editIndex.value = i;
    sendForm(mode);
}
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
