<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // UsersAction (list, activate, deactivate): UsersBean, the users with bulk (de)activation, and
    // the form that starts a new user.
    String pageTitle = "Users";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    UsersBean ub = (UsersBean) pageBean(request);
    if (ub != null && ub.getUserNames() != null) {
        String[] names = ub.getUserNames();
        MultiCheckbox mc = ub.getMultiCheckbox();
%>
<p><a href="/UserGroups">user groups</a> | <a href="/SessionVariables">session variables</a></p>
<form name="mainForm" method="post" action="/Users">
<input type="hidden" name="mode" value="list">
<%= Util.multiCheckboxSize(mc) %>
<p><%= Util.staticCheckbox("showHidden", ub.getShowHidden(), "onclick=\"sendForm('list')\"") %> show hidden users</p>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td><td class="tblHead">name</td><td class="tblHead">status</td></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= ub.getIsErrors()[i] ? "tblRowError" : ub.getIsHiddens()[i] ? "tblRowRetire" : i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="/UserDetails?mode=edit&amp;id=<%= Util.encodeURL(ub.getUserIDs()[i]) %>"><%= h(names[i]) %></a></td>
<td><%= ub.getIsActives()[i] ? "active" : "deactivated" %><%= ub.getIsHiddens()[i] ? ", hidden" : "" %><%= ub.getIsErrors()[i] ? ", invalid login configuration" : "" %></td></tr>
<% } %>
</table>
<p>checked users: <a href="javascript:sendForm('activate'); void(0);">activate</a> | <a href="javascript:sendForm('deactivate'); void(0);">deactivate</a></p>
</form>
<h2>New user</h2>
<form name="addForm" method="post" action="/UserDetails">
<input type="hidden" name="mode" value="add">
<p><span class="label">name</span> <input type="text" name="name" size="40"> <input type="submit" class="btn" value="add"></p>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
