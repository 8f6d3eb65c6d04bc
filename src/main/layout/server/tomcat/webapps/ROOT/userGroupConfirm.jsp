<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // UserGroupsHandleAction, mode saveas (and a failed saveconfirmed): the name of the copy of
    // the UserGroupsBean to save.
    String pageTitle = "Save user group as";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    UserGroupsBean gb = (UserGroupsBean) pageBean(request);
    if (gb != null) {
%>
<p><a href="/UserGroups">user groups</a> &gt; <%= h(gb.getName()) %></p>
<form name="mainForm" method="post" action="/UserGroupDetails">
<input type="hidden" name="mode" value="saveconfirmed">
<input type="hidden" name="id" value="<%= h(gb.getID()) %>">
<p>Save as a new user group named <input type="text" name="name" size="40" value="<%= h(gb.getName()) %>">
<input type="button" class="btn" value="save" onclick="sendForm('saveconfirmed')">
<input type="button" class="btn" value="cancel" onclick="sendForm('notconfirmed')"></p>
<p><span class="label">members</span> <%= h(Util.commaSeparated(gb.getMemberValues())) %></p>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
