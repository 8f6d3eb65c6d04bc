<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // UsersHandleAction, mode saveas (and a failed saveconfirmed): the name (and password) of the
    // copy of the UsersBean to save.
    String pageTitle = "Save user as";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    UsersBean ub = (UsersBean) pageBean(request);
    if (ub != null) {
%>
<p><a href="/Users">users</a> &gt; <%= h(ub.getName()) %></p>
<form name="mainForm" method="post" action="/UserDetails">
<input type="hidden" name="mode" value="saveconfirmed">
<input type="hidden" name="id" value="<%= h(ub.getID()) %>">
<input type="hidden" name="configuration" value="<%= h(ub.getConfiguration()) %>">
<table>
<tr><td class="label">new name</td><td><input type="text" name="name" size="40" value="<%= h(ub.getName()) %>"></td></tr>
<tr><td class="label">password</td><td><input type="password" name="password1" size="20" value=""> again <input type="password" name="password2" size="20" value=""></td></tr>
<tr><td class="label">groups</td><td><%= h(Util.commaSeparated(ub.getGroupNames())) %></td></tr>
</table>
<p><input type="button" class="btn" value="save" onclick="sendForm('saveconfirmed')">
<input type="button" class="btn" value="cancel" onclick="sendForm('cancelsave')"></p>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
