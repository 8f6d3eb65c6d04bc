<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // DiffTasksHandleAction, mode render: the top frame of diffProgress.jsp: what the DiffTasksBean's
    // job compares, and stop for the user who may stop it.
    String pageTitle = "Comparison";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    DiffTasksBean tb = (DiffTasksBean) pageBean(request);
    if (tb != null) {
%>
<table>
<tr><td class="label">comparison</td><td><%= h(tb.getName()) %> <%= h(tb.getDescription()) %></td></tr>
<tr><td class="label">compares</td><td><%= h(tb.getStyle()) %>: <%= h(tb.getSrcHostName()) %><%= h(tb.getSrcHostSetName()) %> <%= h(tb.getSrcDir()) %>
<%= h(tb.getSrcComponentName()) %> <%= h(tb.getSrcInstallPath()) %> / <%= h(tb.getDestHostName()) %> <%= h(tb.getDestDir()) %></td></tr>
</table>
<% if (tb.getIsUserTaskOwner() && tb.getStatus() == DiffTasksBean.STATUS_PROGRESS) { %>
<form name="mainForm" method="post" action="/DiffTaskDetails" target="_top">
<input type="hidden" name="mode" value="stop">
<input type="hidden" name="id" value="<%= h(tb.getJobID()) %>">
<p><input type="submit" class="btn" value="stop"></p>
</form>
<% } %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
