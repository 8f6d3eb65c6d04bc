<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.plugins.*" %><%
    // PluginsAction: PluginsListBean, a page of the imported plug-ins with bulk delete, and the way
    // to import one.
    String pageTitle = "Plug-ins";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PluginsListBean lb = (PluginsListBean) pageBean(request);
    if (lb != null) {
        String[] names = lb.getPluginNames();
        MultiCheckbox mc = lb.getMultiCheckbox();
        String listAction = "/Plugins", objectType = "plugin", what = "plug-ins";
%><%@ include file="/WEB-INF/inc/listTop.jspf" %>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td>
<%= Util.sortableTableHeaderCell(lb, "name", "name") %><td class="tblHead">version</td>
<%= Util.sortableTableHeaderCell(lb, "menu order", "menuorder") %><td class="tblHead">description</td></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="<%= UriUtil.pluginDetailsURI(Util.encodeURL(lb.getPluginIDs()[i])) %>"><%= h(names[i]) %></a></td>
<td><%= h(lb.getPluginVersions()[i]) %></td><td><%= h(lb.getPluginMenuOrders()[i]) %></td><td><%= h(lb.getPluginDescriptions()[i]) %></td></tr>
<% } %>
<tr><td colspan="5"><%= Util.tablePagination(lb, "plug-in", "plug-ins", null) %></td></tr>
</table>
<% if (names.length > 0 && lb.getWriteOnPlugin()) { %><p>checked plug-ins: <a href="javascript:popupDeletePrompt('bulk'); void(0);">delete</a></p><% } %>
</form>
<% if (lb.getWriteOnPlugin()) { %><p><a href="/PluginDetails?mode=import">import a plug-in</a></p><% } %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
