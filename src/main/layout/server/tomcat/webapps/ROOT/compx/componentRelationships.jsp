<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.compx.*" %><%!
    // A table of installed components: name (details link), version, and the relationships of each.
    static String installed(String[] ids, String[] names, String[] versions, String[] instIDs, String[] extra) {
        StringBuffer sb = new StringBuffer("<table class=\"tblFrame\">");
        for (int i = 0; i < ids.length; i++) {
            sb.append("<tr class=\"tblRow\"><td><a href=\"").append(UriUtil.componentDetailsURI(Util.encodeURL(ids[i]))).append("\">")
              .append(Util.escapeHTML(names[i])).append("</a> ").append(Util.escapeHTML(versions[i])).append("</td><td>")
              .append(extra == null ? "" : Util.escapeHTML(extra[i])).append("</td><td><a href=\"")
              .append(UriUtil.componentRelationshipsURI(Util.encodeURL(instIDs[i]), "relationships")).append("\">relationships</a></td></tr>");
        }
        return sb.append("</table>").toString();
    }
%><%
    // ComponentRelationshipsAction: ComponentRelationshipsBean, one installed component: where and
    // how it was installed, the components it depends on and those that depend on it, the container
    // it is part of, the components installed as its parts, and what is installed on its target host.
    String pageTitle = "Installed component relationships";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ComponentRelationshipsBean rb = (ComponentRelationshipsBean) pageBean(request);
    if (rb != null && !"".equals(rb.getComponentID())) {
%>
<p><a href="<%= UriUtil.componentWhereInstalledURI(Util.encodeURL(rb.getComponentID())) %>">where installed</a> &gt; <%= h(rb.getComponentName()) %> on <%= h(rb.getHostName()) %></p>
<table>
<tr><td class="label">component</td><td><a href="<%= UriUtil.componentDetailsURI(Util.encodeURL(rb.getComponentID())) %>"><%= h(rb.getComponentName()) %></a></td></tr>
<tr><td class="label">installed in</td><td><%= h(rb.getComponentInstallPath()) %></td></tr>
<tr><td class="label">host</td><td><a href="<%= UriUtil.hostComponentsURI(Util.encodeURL(rb.getHostID())) %>"><%= h(rb.getHostName()) %></a>
<%= h(rb.getHostType()) %> <%= h(rb.getHostPhysicality()) %> <%= h(rb.getHostDescription()) %></td></tr>
<tr><td class="label">plan</td><td><a href="<%= UriUtil.planDetailsURI(Util.encodeURL(rb.getPlanID())) %>"><%= h(rb.getPlanName()) %></a>
<% if (!rb.getIsSentinelTaskID()) { %><a href="<%= UriUtil.planRunLink(Util.encodeURL(rb.getTaskID())) %>">run</a><% } %>
<a href="javascript:openPopup('<%= js(UriUtil.generatedVariableSettingsURI(Util.encodeURL(rb.getComponentID()), Util.encodeURL(rb.getHostName()), Util.encodeURL(rb.getGeneratedVarSettingID()))) %>', 'settings'); void(0);">variable settings</a></td></tr>
<% if (!"".equals(rb.getPartOfComponentID())) { %><tr><td class="label">part of</td><td><a href="<%= UriUtil.componentRelationshipsURI(Util.encodeURL(rb.getPartOfInstalledComponentID()), "relationships") %>"><%= h(rb.getPartOfComponentName()) %></a></td></tr><% } %>
<% if (rb.getTargetableHostName() != null) { %><tr><td class="label">target host</td><td><a href="<%= UriUtil.hostDetailsURI(Util.encodeURL(rb.getTargetableHostID())) %>"><%= h(rb.getTargetableHostName()) %></a></td></tr><% } %>
</table>
<h2>Depends on</h2><%= installed(rb.getDependsOnComponentIDs(), rb.getDependsOnComponentNames(), rb.getDependsOnComponentVersions(), rb.getDependsOnInstalledComponentIDs(), rb.getDependsOnDependencyNames()) %>
<h2>Depended on by</h2><%= installed(rb.getOthersDependComponentIDs(), rb.getOthersDependComponentNames(), rb.getOthersDependComponentVersions(), rb.getOthersDependInstalledComponentIDs(), rb.getOthersDependDependencyNames()) %>
<h2>Parts</h2><%= installed(rb.getRefCompIDs(), rb.getRefCompNames(), rb.getRefCompVersions(), rb.getRefInstalledCompIDs(), rb.getRefCompInstallPaths()) %>
<% if (rb.getTargetableHostName() != null) { %><h2>Installed on the target host</h2><%= installed(rb.getHostCompIDs(), rb.getHostCompNames(), rb.getHostCompVersions(), rb.getHostInstalledCompIDs(), rb.getHostCompInstallPaths()) %><% } %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
