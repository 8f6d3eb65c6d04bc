<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%@ include file="/WEB-INF/inc/hostsUtil.jspf" %><%
    // HostsHandleAction, modes details and showparent: HostsBean with one host, read only, and the
    // ways on from it (edit, copy, history, components, delete, its applications' status pages; the
    // master server has no node status service, so no configuration page).
    String pageTitle = "Host details";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    HostsBean hb = (HostsBean) pageBean(request);
    if (hb != null && !"".equals(hb.getID())) {
        String id = Util.encodeURL(hb.getID());
        String[][] apps = {{"master server", hb.getIsMasterServer() ? hb.getMasterServerAppID() : null},
            {"local distributor", hb.getIsLocalDistributor() ? hb.getLocalDistributorAppID() : null},
            {"remote agent", hb.getIsRemoteAgent() ? hb.getRemoteAgentAppID() : null}};
%>
<p><a href="/Hosts">hosts</a> &gt; <%= h(hb.getName()) %></p>
<%@ include file="/WEB-INF/inc/hostSummary.jspf" %>
<h2>Status</h2>
<table>
<% for (int i = 0; i < apps.length; i++) { if (apps[i][1] != null) { String a = js(Util.encodeURL(apps[i][1])); %>
<tr><td class="label"><%= apps[i][0] %></td><td>
<a href="javascript:openPopup('/HostTrace?mode=connection&amp;id=<%= a %>', 'trace'); void(0);">connection</a> |
<% if (i > 0) { %><a href="javascript:openPopup('/HostTrace?mode=configuration&amp;id=<%= a %>', 'trace'); void(0);">configuration</a> |<% } %>
<a href="javascript:openPopup('/HostTrace?mode=log&amp;id=<%= a %>', 'trace'); void(0);">log</a></td></tr>
<% } } %>
</table>
<form name="mainForm" method="post" action="/HostDetails">
<%= hostHidden(hb, "") %>
</form>
<p><% if (hb.getHasWriteOnHosts()) { %><a href="/HostDetails?mode=edit&amp;id=<%= id %>">edit</a> |
<a href="javascript:sendForm('saveas'); void(0);">copy</a> |
<a href="<%= UriUtil.deleteProgressPageURI("delete", "host", id) %>">delete</a> | <% } %>
<a href="/HostDetails?mode=history&amp;id=<%= id %>">history</a> |
<a href="<%= UriUtil.hostComponentsURI(id) %>">installed components</a>
<% if ("virtual".equals(hb.getHostPhysicality())) { %>| <a href="javascript:sendForm('showparent'); void(0);">parent host</a><% } %>
<% if (hb.getIsRemoteAgent() || hb.getIsLocalDistributor()) { %>| <a href="/HostUpdate?mode=update&amp;hostID=<%= id %>">update agent</a><% } %>
<% if (hb.getIsRemoteAgent() && hb.getHasExecuteOnSystemFolder()) { %>| <a href="/PlanRunPrepare?mode=prompt&amp;hostID=<%= id %>">prepare</a><% } %></p>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
