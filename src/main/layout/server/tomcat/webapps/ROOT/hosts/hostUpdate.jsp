<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%
    // HostUpdateAction (update, refresh, cancel): HostUpdateBean, the progress of an update of the
    // agents and distributors; the page asks again every three seconds while the task runs.
    String pageTitle = "Agent update";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    HostUpdateBean ub = (HostUpdateBean) pageBean(request);
    if (ub != null && !"".equals(ub.getTaskID())) {
        String[] names = ub.getHostNames();
%>
<p><a href="/Hosts">hosts</a> &gt; agent update</p>
<p><%= ub.getRunning() ? (ub.getCancelling() ? "Cancelling the update..." : "Updating...") : "The update is finished." %></p>
<div><%= ub.getTaskDetails() %></div>
<table class="tblFrame">
<tr><th class="tblHead">host</th><th class="tblHead">application</th><th class="tblHead">status</th><th class="tblHead">details</th></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= ub.getHostRunnings()[i] ? "tblRowWarn" : "tblRow" %>"><td><%= h(names[i]) %></td><td><%= h(ub.getHostTypes()[i]) %></td>
<td><%= h(ub.getHostStatuses()[i]) %></td><td><%= h(ub.getHostStatusDetails()[i]) %></td></tr>
<% } if (names.length == 0) { %><tr><td colspan="4">No host needs an update.</td></tr><% } %>
</table>
<form name="mainForm" method="post" action="/HostUpdate">
<input type="hidden" name="mode" value="refresh">
<input type="hidden" name="id" value="<%= h(ub.getTaskID()) %>">
<% if (ub.getCancelling()) { %><input type="hidden" name="cancelling" value="true"><% } %>
<% if (ub.getRunning()) { %><input type="hidden" name="previousRunning" value="true">
<% if (!ub.getCancelling()) { %><p><input type="button" class="btn" value="cancel the update" onclick="sendForm('cancel')"></p><% } %>
<% } %>
</form>
<% if (ub.getRunning()) { %><script type="text/javascript">setTimeout(function () { sendForm('refresh'); }, 3000);</script><% } %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
