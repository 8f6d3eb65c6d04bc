<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.compx.*" %><%
    // ComponentsWhereInstalledAction: ComponentWhereInstalledBean, a page of the hosts where any
    // version of the component is installed, with the plan run, settings and relationships of each.
    String pageTitle = "Where installed";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ComponentWhereInstalledBean wb = (ComponentWhereInstalledBean) pageBean(request);
    if (wb != null && wb.getComponentIDs() != null) {
        String[] hosts = wb.getCurrentHostNames();
%>
<p><a href="/Components?readfromsession=true">components</a> &gt; <a href="<%= UriUtil.componentDetailsURI(Util.encodeURL(wb.getComponentID())) %>"><%= h(wb.getComponentFullName()) %></a> &gt; where installed</p>
<form name="mainForm" method="post" action="/ComponentWhereInstalled">
<input type="hidden" name="id" value="<%= h(wb.getComponentID()) %>">
<input type="hidden" name="sortName" value="<%= h(wb.getSortName()) %>">
<input type="hidden" name="currentPage" value="<%= wb.getCurrentPage() %>">
</form>
<table class="tblFrame">
<tr><td class="tblHead">host</td><td class="tblHead">physical host</td><td class="tblHead">version</td><td class="tblHead">installed in</td>
<td class="tblHead">variable settings</td><td class="tblHead">plan</td><td class="tblHead">by</td><td class="tblHead">on</td><td class="tblHead"></td></tr>
<% for (int i = 0; i < hosts.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>">
<td><a href="<%= UriUtil.hostComponentsURI(Util.encodeURL(wb.getCurrentHostIDs()[i])) %>"><%= h(hosts[i]) %></a></td><td><%= h(wb.getPhysicalHostNames()[i]) %></td>
<td><a href="<%= UriUtil.componentDetailsURI(Util.encodeURL(wb.getComponentIDs()[i])) %>"><%= h(wb.getVersions()[i]) %></a> <%= h(wb.getLabels()[i]) %></td>
<td><%= h(wb.getInstallPaths()[i]) %></td>
<td><a href="javascript:openPopup('<%= js(UriUtil.generatedVariableSettingsURI(Util.encodeURL(wb.getComponentIDs()[i]), Util.encodeURL(hosts[i]), Util.encodeURL(wb.getVarSettingIDs()[i]))) %>', 'settings'); void(0);"><%= h(wb.getVarSettings()[i]) %></a></td>
<td><a href="<%= UriUtil.planDetailsURI(Util.encodeURL(wb.getPlanIDs()[i])) %>"><%= h(wb.getInstalledByPlans()[i]) %></a></td>
<td><%= wb.getIsSentinelUserIDs()[i] ? "" : h(wb.getInstalledByUsers()[i]) %></td>
<td><% if (wb.getIsSentinelTaskIDs()[i]) { %><%= h(wb.getInstalledDates()[i]) %><% } else { %><a href="<%= UriUtil.planRunLink(Util.encodeURL(wb.getTaskIDs()[i])) %>"><%= h(wb.getInstalledDates()[i]) %></a><% } %></td>
<td><a href="<%= UriUtil.componentRelationshipsURI(Util.encodeURL(wb.getInstalledComponentIDs()[i]), "whereinstalled") %>">relationships</a></td></tr>
<% } %>
<tr><td colspan="9"><%= Util.tablePagination(wb, "installation", "installations", null) %></td></tr>
</table>
<% if (wb.getFootnoteEnabled()) { %><p>Some hosts are not shown: you may not see them.</p><% } %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
