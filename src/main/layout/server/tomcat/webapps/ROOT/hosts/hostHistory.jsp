<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%
    // HostsHandleAction, mode history: HostsBean with the HostHistoryBean of the plans run on the host.
    String pageTitle = "Host history";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    HostsBean hb = (HostsBean) pageBean(request);
    if (hb != null) {
        HostHistoryBean hh = hb.getHostHistoryBean();
        String[] tasks = hh.getTaskIDs();
%>
<p><a href="/Hosts">hosts</a> &gt; <a href="<%= UriUtil.hostDetailsURI(Util.encodeURL(hb.getID())) %>"><%= h(hb.getName()) %></a> &gt; history</p>
<table class="tblFrame">
<tr><th class="tblHead">run</th><th class="tblHead">plan</th><th class="tblHead">version</th><th class="tblHead">user</th>
<th class="tblHead">completed</th><th class="tblHead">status</th><th class="tblHead">&nbsp;</th></tr>
<% for (int i = 0; i < tasks.length; i++) { %>
<tr class="<%= hh.getNeedsAttentions()[i] ? "tblRowWarn" : i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= h(hh.getActionTypes()[i]) %></td>
<td><%= h(hh.getPlanNames()[i]) %></td><td><%= h(hh.getPlanVersions()[i]) %></td><td><%= h(hh.getUserNames()[i]) %></td>
<td><%= h(hh.getCompleteds()[i]) %></td><td><%= h(hh.getStatuses()[i]) %></td>
<td><a href="<%= UriUtil.planRunLink(Util.encodeURL(tasks[i])) %>"><%= hh.getIsRunning()[i] ? "progress" : "results" %></a></td></tr>
<% } if (tasks.length == 0) { %>
<tr><td colspan="7">No plan has run on this host yet.</td></tr>
<% } %>
</table>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
