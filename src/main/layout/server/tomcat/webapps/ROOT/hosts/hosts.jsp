<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%@ include file="/WEB-INF/inc/hostsUtil.jspf" %><%
    // HostsAction: HostsListBean, a page of hosts (filtered by a host search and the find fields),
    // with bulk delete and prepare, and the form that starts a new host.
    String pageTitle = "Hosts";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    HostsListBean lb = (HostsListBean) pageBean(request);
    if (lb != null) {
        String[] names = lb.getHostNames();
        String[] ids = lb.getHostIDs();
        MultiCheckbox mc = lb.getMultiCheckbox();
        String[] typeIDs = (String[]) com.ellebex.util.ArrayEdit.prepend(lb.getTypeIDs(), "---", false);
        String[] typeNames = (String[]) com.ellebex.util.ArrayEdit.prepend(lb.getTypeNames(), "", false);
%>
<% if (lb.getSinglePrepareHostID() != null) { %>
<p class="msg">The host is saved. <a href="/PlanRunPrepare?mode=prompt&amp;hostID=<%= Util.encodeURL(lb.getSinglePrepareHostID()) %>">Prepare it now</a>.</p>
<% } if (lb.getSingleUpdateHostID() != null) { %>
<p class="msg">The host is saved; its agent needs an update. <a href="/HostUpdate?mode=update&amp;hostID=<%= Util.encodeURL(lb.getSingleUpdateHostID()) %>">Update it now</a>.</p>
<% } %>
<form name="mainForm" method="post" action="/Hosts">
<input type="hidden" name="mode" value="list">
<input type="hidden" name="sortName" value="<%= h(lb.getSortName()) %>">
<input type="hidden" name="currentPage" value="<%= lb.getCurrentPage() %>">
<input type="hidden" name="isFindFiltered" value="<%= h(lb.getIsFindFiltered()) %>">
<input type="hidden" name="isSearchFiltered" value="true">
<input type="hidden" name="objectType" value="host">
<input type="hidden" name="mcid" value="">
<%= Util.multiCheckboxSize(mc) %>
<table>
<tr><td class="label">host search</td><td><select name="currentFilterID" onchange="sendForm()"><option value="---"></option>
<%= options(lb.getFilterIDs(), lb.getFilterNames(), lb.getCurrentFilterID()) %></select></td></tr>
<tr><td class="label">name</td><td><input type="text" name="name" value="<%= h(lb.getFindName()) %>">
<span class="label">description</span> <input type="text" name="description" value="<%= h(lb.getFindDescription()) %>"></td></tr>
<tr><td class="label">application</td><td><select name="appType"><option value="---"></option><%= options(lb.getAppTypeNames(), lb.getAppTypeNames(), lb.getFindAppType()) %></select>
<span class="label">host type</span> <select name="typeID"><%= options(typeIDs, typeNames, lb.getFindHostTypeID()) %></select>
<span class="label">platform</span> <select name="platformHostSetID"><%= options(lb.getPlatformHostSetIDs(), lb.getPlatformHostSetNames(), lb.getFindPlatformHostSetID()) %></select>
<%= Util.findShowAllLink("hosts", lb) %></td></tr>
<tr><td></td><td><%= Util.staticCheckbox("showHidden", lb.getShowHidden(), "onclick=\"sendForm()\"") %> show hidden hosts
<%= Util.staticCheckbox("showPreparedness", lb.getShowPreparedness(), "onclick=\"sendForm()\"") %> show which hosts are prepared</td></tr>
</table>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td>
<%= Util.sortableTableHeaderCell(lb, "name", "name") %><%= Util.sortableTableHeaderCell(lb, "applications", "appType") %>
<%= Util.sortableTableHeaderCell(lb, "host type", "hostTypeName") %><td class="tblHead">operating system</td><td class="tblHead">description</td>
<% if (lb.getShowPreparedness()) { %><td class="tblHead">prepared</td><% } %></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= lb.getIsHidden()[i] ? "tblRowRetire" : i % 2 == 0 ? "tblRow" : "tblRowAlt" %>">
<td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="<%= UriUtil.hostDetailsURI(Util.encodeURL(ids[i])) %>"><%= h(names[i]) %></a></td>
<td><%= h(lb.getAppInstances()[i]) %></td><td><%= h(lb.getTypeNamesOfHosts()[i]) %></td>
<td><%= h(lb.getHostOSNames()[i]) %> <%= h(lb.getHostOSVersions()[i]) %> <%= h(lb.getHostOSArchitectures()[i]) %></td>
<td><%= h(lb.getHostDescriptions()[i]) %></td>
<% if (lb.getShowPreparedness()) { %><td><%= lb.getIsPrepared()[i] ? "yes" : "no" %></td><% } %></tr>
<% } %>
<tr><td colspan="7"><%= Util.tablePagination(lb, "host", "hosts", lb.getCurrentFilterName().equals("") ? null : lb.getCurrentFilterName()) %></td></tr>
</table>
<% if (names.length > 0 && lb.getHasWriteOnHosts()) { %>
<p>checked hosts: <a href="javascript:popupDeletePrompt('bulk'); void(0);">delete</a>
<% if (lb.getHasExecuteOnSystemFolder()) { %>| <a href="javascript:prepareChecked(); void(0);">prepare</a><% } %></p>
<% } %>
</form>
<script type="text/javascript">
function prepareChecked() {
    var list = checkboxes('bulk'), sel = [];
    for (var i = 0; i < list.length; i++) if (list[i].checked) sel.push(list[i].name.substring(4));
    location.href = '/PlanRunPrepare?mode=prompt&multiLocation=<%= js(mc.getID()) %>&selected=' + sel.join(',');
}
</script>
<% if (lb.getHasWriteOnHosts()) { %>
<h2>New host</h2>
<form name="addForm" method="post" action="/HostDetails">
<input type="hidden" name="mode" value="add">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40"></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60"></td></tr>
<tr><td class="label">host type</td><td><select name="typeID"><%= options(typeIDs, typeNames, "---") %></select></td></tr>
<tr><td></td><td><input type="submit" class="btn" value="add"></td></tr>
</table>
</form>
<p><a href="/HostUpdate?mode=update" onclick="return confirm('Update the agents and distributors of every host?')">update all agents</a></p>
<% } %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
