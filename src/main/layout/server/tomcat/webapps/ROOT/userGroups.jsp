<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // UserGroupsAction: UserGroupsBean as a list of the user groups, with bulk delete and the form
    // that starts a new group.
    String pageTitle = "User groups";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    UserGroupsBean lb = (UserGroupsBean) pageBean(request);
    if (lb != null) {
        String[] names = lb.getGroupNames();
        String[] ids = lb.getGroupIDs();
        MultiCheckbox mc = lb.getMultiCheckbox();
        String listAction = "/UserGroups", objectType = "usergroup", what = "user groups";
%><p><a href="/Users">users</a> | <a href="/SessionVariables">session variables</a></p>
<%@ include file="/WEB-INF/inc/listTop.jspf" %>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td>
<%= Util.sortableTableHeaderCell(lb, "name", "name") %><td class="tblHead">description</td></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= lb.getIsSystemGroups()[i] ? "" : Util.dynamicCheckbox(mc, i) %></td>
<td><a href="<%= UriUtil.groupEditURI(Util.encodeURL(ids[i])) %>"><%= h(names[i]) %></a><%= lb.getIsSystemGroups()[i] ? " (system)" : "" %></td>
<td><%= h(lb.getGroupDescriptions()[i]) %></td></tr>
<% } %>
<tr><td colspan="3"><%= Util.tablePagination(lb, "user group", "user groups", null) %></td></tr>
</table>
<% if (lb.getNumberUserDefinedGroups() > 0) { %><p>checked user groups: <a href="javascript:popupDeletePrompt('bulk'); void(0);">delete</a></p><% } %>
</form>
<h2>New user group</h2>
<form name="addForm" method="post" action="/UserGroupDetails">
<input type="hidden" name="mode" value="add">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40"></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60"></td></tr>
<tr><td></td><td><input type="submit" class="btn" value="add"></td></tr>
</table>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
