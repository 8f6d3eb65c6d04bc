<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.compx.services.*" %><%
    // ServicesAction: ServicesListBean, a page of system services with the component each
    // installs, bulk delete and the form that starts a new service.
    String pageTitle = "System services";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ServicesListBean lb = (ServicesListBean) pageBean(request);
    if (lb != null && lb.getServiceIDs() != null) {
        String[] ids = lb.getServiceIDs();
        MultiCheckbox mc = lb.getMultiCheckbox();
        String listAction = "/Services", objectType = "systemServices", what = "system services";
%><%@ include file="/WEB-INF/inc/listTop.jspf" %>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td><%= Util.sortableTableHeaderCell(lb, "name", "name") %>
<td class="tblHead">component</td><td class="tblHead">description</td></tr>
<% for (int i = 0; i < ids.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="<%= UriUtil.serviceDetailsURI(Util.encodeURL(ids[i])) %>"><%= h(lb.getServiceNames()[i]) %></a></td>
<td><% if (lb.getComponentIDs()[i] != null && !"".equals(lb.getComponentIDs()[i])) { %><a href="<%= UriUtil.componentDetailsURI(Util.encodeURL(lb.getComponentIDs()[i])) %>"><%= h(lb.getComponentNames()[i]) %></a> <%= h(lb.getComponentVersions()[i]) %><% } %></td>
<td><%= h(lb.getServiceDescs()[i]) %></td></tr>
<% } %>
<tr><td colspan="4"><%= Util.tablePagination(lb, "system service", "system services", null) %></td></tr>
</table>
<% if (ids.length > 0 && lb.getWriteOnSystemService()) { %><p>checked system services: <a href="javascript:popupDeletePrompt('bulk'); void(0);">delete</a></p><% } %>
</form>
<% if (lb.getWriteOnSystemService()) { %>
<h2>New system service</h2>
<form name="addForm" method="post" action="/ServiceDetails">
<input type="hidden" name="mode" value="add">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40"></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60"></td></tr>
<tr><td></td><td><input type="submit" class="btn" value="add"></td></tr>
</table>
</form>
<% } %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
