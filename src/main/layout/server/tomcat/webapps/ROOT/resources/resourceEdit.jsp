<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.resources.*" %><%@ include file="/WEB-INF/inc/webadminUtil.jspf" %><%
    // ResourcesHandleAction (create, refresh, checkinnewversion, componentcheckinnew(version),
    // checkincancel, and checkin on error): ResourceDetailsBean, a file or directory on a host to check
    // in as a component: the host browsed and the path chosen in it (browser, filter, up), the type,
    // platform and check-in options; then checkin goes to the confirm page.
    String pageTitle = "Check in from a host";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ResourceDetailsBean rb = (ResourceDetailsBean) pageBean(request);
    if (rb != null && rb.getComponentType() != null) {
        com.ellebex.rolloutexpress.ui.web.compx.types.ComponentTypesListBean tl = rb.getComponentTypesListBean();
        String[] types = tl == null ? new String[] {rb.getComponentType()} : tl.getComponentTypeNames();
        String[] opts = rb.getOptionNames() == null ? new String[0] : rb.getOptionNames();
        String[] kids = rb.getChildFullNames() == null ? new String[0] : rb.getChildFullNames();
%>
<% if (rb.getPreparePopupNeeded()) { %><p class="msg">The host is not prepared. <a href="/PlanRunPrepare?mode=prompt">Prepare it</a>.</p><% } %>
<form name="mainForm" method="post" action="/ResourceDetails">
<input type="hidden" name="mode" value="refresh">
<input type="hidden" name="id" value="<%= h(rb.getID()) %>">
<input type="hidden" name="browseUp" value="false">
<input type="hidden" name="browseDirectory" value="<%= h(rb.getBrowseDirectory()) %>">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(rb.getComponentName()) %>"> in <%= h(rb.getFolderPath()) %>
<%= rb.getIsNameAutofill() ? "(empty: the name of the file checked in)" : "" %></td></tr>
<tr><td class="label">type</td><td><% if (rb.getIsTypeFixed()) { %><input type="hidden" name="componentType" value="<%= h(rb.getComponentType()) %>"><%= h(rb.getComponentType()) %>
<input type="hidden" name="family" value="3"><% } else { %><select name="componentType" onchange="typeChanged(this)"><% for (int i = 0; i < types.length; i++) { %>
<option value="<%= h(types[i]) %>"<%= types[i].equals(rb.getComponentType()) ? " selected" : "" %>><%= tl == null ? h(types[i]) : tl.getComponentTypeLabels()[i] %></option><% } %></select>
<input type="hidden" name="family" value="3"><% } %></td></tr>
<tr><td class="label">platform</td><td><%= select("platformID", rb.getPlatformIDs(), rb.getPlatformNames(), rb.getComponentPlatform()) %></td></tr>
<tr><td class="label">label</td><td><input type="text" name="label" size="20" value="<%= h(rb.getLabel()) %>"></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60" value="<%= h(rb.getDescription()) %>"></td></tr>
<tr><td class="label">browser</td><td><%= select("browserName", rb.getBrowserNames(), rb.getBrowserNames(), rb.getBrowserName()) %></td></tr>
<tr><td class="label">host</td><td><% if (rb.getHostSetLimited()) { %><%= select("browseHost", rb.getHostSetNames(), rb.getHostSetNames(), rb.getBrowseHost()) %><% } else { %>
<input type="text" name="browseHost" size="30" value="<%= h(rb.getBrowseHost()) %>"><% } %></td></tr>
<tr><td class="label">path</td><td><input type="text" name="browsePath" size="60" value="<%= h(rb.getBrowsePath()) %>">
<input type="button" class="btn" value="browse" onclick="sendForm('refresh')"></td></tr>
<% if (rb.getFilterNames() != null && rb.getFilterNames().length > 0) { %><tr><td class="label">filter</td><td><select name="filterName" onchange="sendForm('refresh')"><option value=""></option>
<% for (int i = 0; i < rb.getFilterNames().length; i++) { %><option value="<%= h(rb.getFilterNames()[i]) %>"<%= rb.getFilterNames()[i].equals(rb.getFilterName()) ? " selected" : "" %>><%= h(rb.getFilterDescriptions()[i]) %></option><% } %></select></td></tr><% } %>
</table>
<% if (!"".equals(rb.getBrowseHost())) { %>
<h2><%= h(rb.getBrowseDirectory()) %></h2>
<table class="tblFrame">
<% if (!rb.getIsRootNode()) { %><tr class="tblRow"><td><a href="javascript:up(); void(0);">..</a></td></tr><% } %>
<% for (int i = 0; i < kids.length; i++) { %>
<tr class="<%= kids[i].equals(rb.getBrowsePath()) ? "tblRowCompDif" : "tblRow" %>"><td><a href="javascript:browse('<%= js(kids[i]) %>'); void(0);"><%= h(rb.getChildDisplayNames()[i]) %></a></td></tr>
<% } %>
</table>
<% } %>
<% if (opts.length > 0) { %><h2>Options</h2><table>
<% for (int i = 0; i < opts.length; i++) { String m = rb.getOptionDisplayModes()[i], v = rb.getOptionValue(opts[i]); %>
<tr><td class="label"><%= h(rb.getOptionDescriptions()[i]) %></td><td><% if ("checkbox".equals(m)) { %><input type="checkbox" name="<%= h(opts[i]) %>" value="true"<%= "true".equals(v) ? " checked" : "" %>><% } else { %>
<input type="<%= "password".equals(m) ? "password" : "text" %>" name="<%= h(opts[i]) %>" size="30" value="<%= h(v) %>"><% } %></td></tr>
<% } %></table><% } %>
<p><input type="button" class="btn" value="check in" onclick="sendForm('checkin')"<%= rb.getIsExportable() ? "" : " disabled" %>>
<input type="button" class="btn" value="cancel" onclick="sendForm('cancel')"></p>
</form>
<script type="text/javascript">
function browse(path) { document.mainForm.browsePath.value = path; sendForm('refresh'); }
function up() { document.mainForm.browseUp.value = 'true'; sendForm('refresh'); }
var families = [<% for (int i = 0; tl != null && i < types.length; i++) { %><%= i > 0 ? "," : "" %>'<%= js(tl.getComponentTypeFamilies()[i]) %>'<% } %>];
function typeChanged(s) { document.mainForm.family.value = families[s.selectedIndex]; sendForm('refresh'); }
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
