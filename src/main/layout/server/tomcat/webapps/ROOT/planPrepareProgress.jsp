<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlanPrepareHandleAction (prepare, refresh, cancel): PlanPrepareBean, the progress of the
    // preparation on each host; the page asks again every three seconds while it runs.
    String pageTitle = "Preparing hosts";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PlanPrepareBean pb = (PlanPrepareBean) pageBean(request);
    if (pb != null && !"".equals(pb.getTaskID())) {
        String[] names = pb.getHostNames();
%>
<p><a href="/Hosts">hosts</a> &gt; prepare</p>
<p><%= pb.getRunning() ? (pb.getCancelling() ? "Cancelling the preparation..." : "Preparing...") : "The preparation is finished." %>
<a href="<%= UriUtil.planRunLink(Util.encodeURL(pb.getTaskID())) %>">its plan run</a></p>
<table class="tblFrame">
<tr><th class="tblHead">host</th><th class="tblHead">host type</th><th class="tblHead">status</th><th class="tblHead">prepared</th></tr>
<% for (int i = 0; i < pb.getHostIDs().length; i++) { %>
<tr class="<%= pb.getHostRunnings()[i] ? "tblRowWarn" : "tblRow" %>"><td><a href="<%= UriUtil.hostDetailsURI(Util.encodeURL(pb.getHostIDs()[i])) %>"><%= h(names[i]) %></a></td>
<td><%= h(pb.getHostTypes()[i]) %></td><td><%= h(pb.getHostStatuses()[i]) %></td><td><%= h(pb.getHostDates()[i]) %></td></tr>
<% } %>
</table>
<form name="mainForm" method="post" action="/PlanRunPrepare">
<input type="hidden" name="mode" value="refresh">
<input type="hidden" name="id" value="<%= h(pb.getTaskID()) %>">
<% if (pb.getCancelling()) { %><input type="hidden" name="cancelling" value="true"><% } %>
<% if (pb.getRunning()) { %><input type="hidden" name="previousRunning" value="true">
<% if (!pb.getCancelling()) { %><p><input type="button" class="btn" value="cancel the preparation" onclick="sendForm('cancel')"></p><% } %>
<% } %>
</form>
<% if (pb.getRunning()) { %><script type="text/javascript">setTimeout(function () { sendForm('refresh'); }, 3000);</script><% } %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
