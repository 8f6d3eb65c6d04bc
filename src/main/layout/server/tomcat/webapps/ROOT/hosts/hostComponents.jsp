<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%@ include file="/WEB-INF/inc/hostsUtil.jspf" %><%
    // HostComponentsAction: HostComponentsBean, the host and a page of the components installed on
    // it (newest first), filtered by category.
    String pageTitle = "Installed components";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    HostComponentsBean cb = (HostComponentsBean) pageBean(request);
    if (cb != null && !"".equals(cb.getName())) {
        String[] names = cb.getComponentNames();
        String id = Util.encodeURL(cb.getID());
%>
<p><a href="/Hosts">hosts</a> &gt; <a href="<%= UriUtil.hostDetailsURI(id) %>"><%= h(cb.getName()) %></a> &gt; installed components</p>
<table>
<tr><td class="label">description</td><td><%= h(cb.getDescription()) %></td></tr>
<tr><td class="label">host type</td><td><%= h(cb.getTypeName()) %></td></tr>
<tr><td class="label">host</td><td><%= h(cb.getHostPhysicality()) %>
<% if (!"".equals(cb.getParentID())) { %>, on <a href="<%= UriUtil.hostComponentsURI(Util.encodeURL(cb.getParentID())) %>"><%= h(cb.getParentName()) %></a><% } %></td></tr>
<tr><td class="label">virtual hosts</td><td><% for (int i = 0; i < cb.getChildrenIDs().length; i++) { %>
<a href="<%= UriUtil.hostComponentsURI(Util.encodeURL(cb.getChildrenIDs()[i])) %>"><%= h(cb.getChildrenNames()[i]) %></a> <% } %></td></tr>
</table>
<form name="mainForm" method="post" action="/HostComponents">
<input type="hidden" name="id" value="<%= h(cb.getID()) %>">
<input type="hidden" name="currentPage" value="<%= cb.getCurrentPage() %>">
<p><span class="label">category</span> <select name="category" onchange="sendForm()"><%= options(cb.getCategoryIDs(), cb.getCategoryNames(), String.valueOf(cb.getCategoryFilter())) %></select></p>
</form>
<table class="tblFrame">
<tr><th class="tblHead">component</th><th class="tblHead">type</th><th class="tblHead">version</th><th class="tblHead">installed in</th>
<th class="tblHead">variable settings</th><th class="tblHead">plan</th><th class="tblHead">by</th><th class="tblHead">on</th></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>">
<td><a href="<%= UriUtil.componentDetailsURI(Util.encodeURL(cb.getComponentIDs()[i])) %>"><%= h(names[i]) %></a></td>
<td><%= h(cb.getComponentTypes()[i]) %></td><td><%= h(cb.getComponentVersions()[i]) %></td><td><%= h(cb.getInstallPaths()[i]) %></td>
<td><a href="javascript:openPopup('<%= js(UriUtil.generatedVariableSettingsURI(Util.encodeURL(cb.getComponentIDs()[i]), Util.encodeURL(cb.getName()), Util.encodeURL(cb.getVariableSettingsIDs()[i]))) %>', 'settings'); void(0);"><%= h(cb.getVariableSettingsNames()[i]) %></a></td>
<td><a href="<%= UriUtil.planDetailsURI(Util.encodeURL(cb.getPlanIDs()[i])) %>"><%= h(cb.getPlanNames()[i]) %></a> <%= h(cb.getPlanVersions()[i]) %></td>
<td><%= cb.getIsSentinelUserIDs()[i] ? "" : h(cb.getUserNames()[i]) %></td>
<td><% if (cb.getIsSentinelTaskIDs()[i]) { %><%= h(cb.getInstallDates()[i]) %><% } else { %><a href="<%= UriUtil.planRunLink(Util.encodeURL(cb.getTaskIDs()[i])) %>"><%= h(cb.getInstallDates()[i]) %></a><% } %></td></tr>
<% } %>
<tr><td colspan="8"><%= Util.tablePagination(cb, "installed component", "installed components", null) %></td></tr>
</table>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
