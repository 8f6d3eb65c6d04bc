<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.compx.*,com.ellebex.rolloutexpress.ui.web.resources.*" %><%
    // ComponentsHandleAction (details, errors, rename, move, updatevisibility): ComponentDetailsBean
    // with one component version, read only: its resources or file, variables and procedures, and
    // the ways on from it (edit, versions, settings, where installed, downloads, rename, move, delete).
    String pageTitle = "Component";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ComponentDetailsBean cb = (ComponentDetailsBean) pageBean(request);
    if (cb != null && cb.getComponentID() != null && !"".equals(cb.getComponentID())) {
        String id = Util.encodeURL(cb.getID());
        boolean canWrite = cb.getWriteOnFolder() && cb.getWriteOnPlugin();
        ResourceDetailsBean rb = cb.getResourceDetailsBean();
        String[] vars = cb.getComponentVarName() == null ? new String[0] : cb.getComponentVarName();
        String[] procs = cb.getProcedureNames() == null ? new String[0] : cb.getProcedureNames();
%>
<p><a href="/Components?readfromsession=true">components</a> &gt; <%= h(cb.getComponentFolderPath()) %> &gt; <%= h(cb.getComponentName()) %></p>
<form name="mainForm" method="post" action="/ComponentDetails">
<input type="hidden" name="mode" value="details">
<input type="hidden" name="id" value="<%= h(cb.getID()) %>">
<input type="hidden" name="objectType" value="component">
<input type="hidden" name="originalName" value="<%= h(cb.getComponentName()) %>">
<input type="hidden" name="filePath" value="<%= h(cb.getComponentFolderID()) %>">
<input type="hidden" name="newName" value="">
<input type="hidden" name="movePath" value="">
<input type="hidden" name="isHidden" value="<%= !cb.isHiddenComponent() %>">
<input type="hidden" name="destination" value="/compx/componentDetails.jsp">
<input type="hidden" name="doneCount" value="<%= cb.getDoneCount() %>">
</form>
<table>
<tr><td class="label">name</td><td><%= h(cb.getComponentName()) %><%= cb.isHiddenComponent() ? " (hidden)" : "" %></td></tr>
<tr><td class="label">folder</td><td><%= h(cb.getComponentFolderPath()) %></td></tr>
<tr><td class="label">version</td><td><%= h(cb.getVersion()) %></td></tr>
<tr><td class="label">type</td><td><%= h(cb.getComponentType()) %><%= cb.isAbstractComponent() ? " (abstract)" : "" %></td></tr>
<tr><td class="label">label</td><td><%= h(cb.getComponentLabel()) %></td></tr>
<tr><td class="label">description</td><td><%= h(cb.getDescription()) %></td></tr>
<tr><td class="label">platform</td><td><%= h(cb.getPlatform()) %></td></tr>
<tr><td class="label">source</td><td><%= h(cb.getComponentSource()) %></td></tr>
<tr><td class="label">checked in</td><td><%= h(cb.getComponentCheckInDate()) %> by <%= h(cb.getCheckInBy()) %></td></tr>
<tr><td class="label">categories</td><td><%= h(cb.getCatNamesString()) %>
<a href="/ComponentDetails?mode=applycategories&amp;id=<%= id %>&amp;redirecturi=<%= Util.encodeURL("/ComponentDetails?mode=updatecategories") %>">change</a></td></tr>
<% if (cb.getPluginName() != null) { %><tr><td class="label">plug-in</td><td><%= h(cb.getPluginName()) %></td></tr><% } %>
</table>
<% if (rb != null && rb.getFileSystemName() != null) { %>
<h2>Content</h2>
<table>
<tr><td class="label">file</td><td><%= h(rb.getFileSystemName()) %>, <%= h(rb.getFileSystemSize()) %></td></tr>
<tr><td class="label">owner</td><td><%= h(rb.getFileSystemUserName()) %> <%= h(rb.getFileSystemGroupName()) %> <%= h(rb.getFileSystemPerms()) %></td></tr>
<tr><td class="label">modified</td><td><%= h(rb.getFileSystemLastModified()) %></td></tr>
</table>
<% } %>
<% if (!cb.isSimpleComponent() && cb.getResourceIDs() != null) { %>
<h2>Contains</h2>
<table class="tblFrame">
<tr><th class="tblHead">component</th><th class="tblHead">version</th><th class="tblHead">type</th><th class="tblHead">source</th></tr>
<% for (int i = 0; i < cb.getResourceIDs().length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><% if (!"".equals(cb.getResourceIDs()[i])) { %><a href="<%= UriUtil.componentDetailsURI(Util.encodeURL(cb.getResourceIDs()[i])) %>"><%= h(cb.getResourceFullNames()[i]) %></a><% } %></td>
<td><%= h(cb.getResourceVersions()[i]) %><%= cb.isMostRecentResources()[i] ? "" : " (newer exists)" %></td><td><%= h(cb.getResourceTypes()[i]) %></td><td><%= h(cb.getResourceSources()[i]) %></td></tr>
<% } %>
</table>
<% } %>
<h2>Variables</h2>
<table class="tblFrame">
<tr><th class="tblHead">variable</th><th class="tblHead">default</th><th class="tblHead">prompt</th></tr>
<% for (int i = 0; i < vars.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= h(vars[i]) %><%= cb.isComponentVarReadOnly()[i] ? " (final)" : "" %></td>
<td><%= h(cb.getComponentVarValue()[i]) %></td><td><%= h(cb.getComponentVarPrompt()[i]) %></td></tr>
<% } %>
</table>
<h2>Procedures</h2>
<table class="tblFrame">
<% for (int i = 0; i < procs.length; i++) { String t = cb.getProcedureTypes()[i], n = Util.encodeURL(procs[i]); %>
<tr class="tblRow"><td><%= h(cb.getProcedureDisplayNames()[i]) %></td><td><% if (!cb.isAbstractComponent()) { %><a href="<%= "install".equals(t)
    ? UriUtil.runInstallURI(id, n, t) : UriUtil.runUninstallOrCallURI(id, n, t) %>">run</a><% } %></td></tr>
<% } %>
</table>
<p><% if (canWrite) { %><a href="<%= cb.isSimpleComponent() ? UriUtil.componentAdvancedEditURI(id) : UriUtil.componentCompositeEditURI(id) %>">edit</a> |
<a href="<%= UriUtil.componentAdvancedEditURI(id) %>">edit XML</a> |
<% if (cb.isBrowsableComponent()) { %><a href="/ResourceDetails?mode=checkinnewversion&amp;componentID=<%= id %>">check in new version</a> | <% } %><% } %>
<a href="<%= UriUtil.componentVersionHistoryURI(id) %>">version history</a> |
<% if (cb.getAllowsVariableSettings()) { %><a href="<%= UriUtil.componentVariableSettingsURI(id) %>">variable settings</a> | <% } %>
<a href="<%= UriUtil.componentWhereInstalledURI(id) %>">where installed</a> |
<a href="<%= UriUtil.componentDownloadURI(id) %>">download XML</a>
<% if (rb != null && rb.getResourceID() != null) { %>| <% if (cb.getIsDownloadContentsEnabled()) { %><a href="/ResourceDownload?id=<%= Util.encodeURL(rb.getResourceID()) %>">download content</a> | <% } %>
<a href="/ResourceDownload?mode=tocdownload&amp;id=<%= Util.encodeURL(rb.getResourceID()) %>">download descriptor</a><% } %>
<% if (cb.getHasCheckinCurrent()) { %>| <a href="javascript:openPopup('/ResourceCheckinJobs?mode=checkincurrent&amp;componentID=<%= js(id) %>', 'jobs'); void(0);">check in current</a><% } %>
<% if (canWrite) { %>| <a href="javascript:sendForm('updatevisibility'); void(0);"><%= cb.isHiddenComponent() ? "un-hide" : "hide" %></a>
| <a href="javascript:doRenamePopup(); void(0);">rename</a> | <a href="javascript:doMovePopup(); void(0);">move</a>
| <a href="<%= UriUtil.deleteProgressPageURI("delete", "component", id) %>">delete</a><% } %></p>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
