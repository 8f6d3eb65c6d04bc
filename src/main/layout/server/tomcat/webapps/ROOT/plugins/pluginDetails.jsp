<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.plugins.*" %><%
    // PluginsHandleAction (details, edit, save): the PluginDetailsBean's plug-in: its vendor,
    // certificate, readme, custom page and menu order (editable in mode edit), the objects it brought
    // and the plug-ins it needs; delete.
    String pageTitle = "Plug-in";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%!
    static String members(String label, String[] ids, String[] names, String[] versions, int kind) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; ids != null && i < ids.length; i++) {
            String id = com.ellebex.rolloutexpress.ui.web.Util.encodeURL(ids[i]);
            String uri = kind == 0 ? UriUtil.planDetailsURI(id) : kind == 1 ? UriUtil.componentDetailsURI(id)
                : kind == 2 ? UriUtil.componentTypeDetailsURI(id) : kind == 3 ? UriUtil.serviceDetailsURI(id)
                : kind == 4 ? UriUtil.hostSetEditURI(id) : kind == 5 ? UriUtil.hostSearchEditURI(id)
                : kind == 6 ? UriUtil.hostTypeDetailsURI(id) : kind == 7 ? UriUtil.folderDetailsURI(id) : UriUtil.pluginDetailsURI(id);
            sb.append("<tr class=\"tblRow\"><td>").append(label).append("</td><td><a href=\"").append(h(uri)).append("\">")
              .append(h(names[i])).append("</a></td><td>").append(versions == null ? "" : h(versions[i])).append("</td></tr>\n");
        }
        return sb.toString();
    }
%><%
    PluginDetailsBean pb = (PluginDetailsBean) pageBean(request);
    if (pb != null) {
        String id = Util.encodeURL(pb.getPluginID());
        boolean edit = "edit".equals(pb.getMode());
%>
<p><a href="/Plugins">plug-ins</a> &gt; <%= h(pb.getPluginName()) %></p>
<form name="mainForm" method="post" action="/PluginDetails">
<input type="hidden" name="mode" value="<%= edit ? "save" : "edit" %>">
<input type="hidden" name="id" value="<%= h(pb.getPluginID()) %>">
<input type="hidden" name="updateCount" value="<%= pb.getUpdateCount() %>">
<table>
<tr><td class="label">name</td><td><%= h(pb.getPluginName()) %></td></tr>
<tr><td class="label">version</td><td><%= h(pb.getPluginVersion()) %></td></tr>
<tr><td class="label">vendor</td><td><%= h(pb.getPluginVendor()) %></td></tr>
<tr><td class="label">description</td><td><%= h(pb.getPluginDescription()) %></td></tr>
<tr><td class="label">certificate</td><td><%= h(pb.getPluginCertificateSubject()) %>
<% if (pb.getPluginCertificateText().length() > 0) { %>(issued by <%= h(pb.getPluginCertificateIssuer()) %>)
<a href="/PluginDetails?mode=showcert&amp;id=<%= id %>" onclick="openPopup(this.href, 'cert'); return false;">details</a><% } %></td></tr>
<tr><td class="label">readme</td><td><% if (pb.getHasReadme()) { %><a href="<%= UriUtil.pluginReadmeDownloadURI(id) %>">ReadMe.txt</a><% } else { %>none<% } %></td></tr>
<% if (pb.getCustomPagePath() != null && pb.getCustomPagePath().length() > 0) { %>
<tr><td class="label">page</td><td><a href="<%= h(UriUtil.customPageURI(Util.encodeURL(pb.getCustomPagePath()), Util.encodeURL(pb.getPluginName()))) %>"><%= h(pb.getMenuItemName() == null ? pb.getPluginName() : pb.getMenuItemName()) %></a></td></tr>
<% } %>
<tr><td class="label">menu order</td><td><% if (edit) { %><input type="text" name="order" size="20" value="<%= h(pb.getPluginMenuOrder()) %>">
<input type="submit" class="btn" value="save"> <input type="button" class="btn" value="cancel" onclick="location.href='<%= js(UriUtil.pluginDetailsURI(id)) %>'">
<% } else { %><%= h(pb.getPluginMenuOrder()) %><% if (pb.getWriteOnPlugin()) { %> <input type="submit" class="btn" value="change"><% } } %></td></tr>
</table>
</form>
<h2>Contents</h2>
<table class="tblFrame">
<tr><td class="tblHead">kind</td><td class="tblHead">name</td><td class="tblHead">version</td></tr>
<%= members("plan", pb.getPlanIDs(), pb.getPlanNames(), pb.getPlanVersions(), 0) %>
<%= members("component", pb.getComponentIDs(), pb.getComponentNames(), pb.getComponentVersions(), 1) %>
<%= members("component type", pb.getComponentTypeIDs(), pb.getComponentTypeNames(), null, 2) %>
<%= members("system service", pb.getSystemServiceIDs(), pb.getSystemServiceNames(), null, 3) %>
<%= members("host set", pb.getHostSetIDs(), pb.getHostSetNames(), null, 4) %>
<%= members("host search", pb.getHostSearchIDs(), pb.getHostSearchNames(), null, 5) %>
<%= members("host type", pb.getHostTypeIDs(), pb.getHostTypeNames(), null, 6) %>
<%= members("folder", pb.getFolderIDs(), pb.getFolderNames(), null, 7) %>
<%= members("needs plug-in", pb.getDependOnPluginIDs(), pb.getDependOnPluginNames(), null, 8) %>
</table>
<% if (pb.getWriteOnPlugin()) { %><p><a href="<%= UriUtil.deleteProgressPageURI("delete", "plugin", id) %>">delete</a></p><% } %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
