<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // UsersHandleAction (rendertop, updategroups): the groups and permissions of the user the UsersBean edits.
    String pageTitle = "User permissions";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    UsersBean ub = (UsersBean) pageBean(request);
    if (ub != null) {
%>
<p><span class="label">groups of <%= h(ub.getName()) %></span> <%= h(Util.commaSeparated(ub.getGroupNames())) %></p>
<%@ include file="/WEB-INF/inc/userPerms.jspf" %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
