<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlanPrepareHandleAction (prompt): PlanPrepareBean, the hosts to prepare (one host, the checked
    // hosts of a list, or the unprepared hosts of a failed run) and the button that starts it.
    String pageTitle = "Prepare hosts";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PlanPrepareBean pb = (PlanPrepareBean) pageBean(request);
    if (pb != null) {
        String[] names = pb.getHostNames();
%>
<p><a href="/Hosts">hosts</a> &gt; prepare</p>
<p>Preparing a host has its agent report the host's operating system, so that plans can run on it.</p>
<form name="mainForm" method="post" action="/PlanRunPrepare">
<input type="hidden" name="mode" value="prepare">
<input type="hidden" name="hostID" value="<%= h(pb.getHostID()) %>">
<input type="hidden" name="multiLocation" value="<%= h(pb.getMultiLocation()) %>">
<input type="hidden" name="selected" value="<%= h(pb.getSelected()) %>">
<table class="tblFrame"><tr><th class="tblHead">host</th></tr>
<% for (int i = 0; i < names.length; i++) { %><tr class="tblRow"><td><%= h(names[i]) %></td></tr><% } %>
<% if (names.length == 0) { %><tr><td>No host is chosen.</td></tr><% } %>
</table>
<p><% if (names.length > 0) { %><input type="submit" class="btn" value="prepare"><% } %>
<input type="button" class="btn" value="cancel" onclick="history.back()"></p>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
