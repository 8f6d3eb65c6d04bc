<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.compx.types.*" %><%
    // ComponentTypesAction: ComponentTypesListBean, a page of component types found by name,
    // component, version, group and order, with bulk delete and the form that starts a new type.
    String pageTitle = "Component types";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ComponentTypesListBean lb = (ComponentTypesListBean) pageBean(request);
    if (lb != null && lb.getComponentTypeIDs() != null) {
        String[] names = lb.getComponentTypeNames();
        String[] ids = lb.getComponentTypeIDs();
        MultiCheckbox mc = lb.getMultiCheckbox();
        String listAction = "/ComponentTypes", objectType = "componentType", what = "component types";
%><%@ include file="/WEB-INF/inc/listTop.jspf" %>
<p><span class="label">component</span> <input type="text" name="componentName" value="<%= h(lb.getFindComponentRef()) %>">
<span class="label">version</span> <input type="text" name="versionNumber" size="6" value="<%= h(lb.getFindVersionNumber()) %>">
<span class="label">group</span> <input type="text" name="group" value="<%= h(lb.getFindGroup()) %>">
<span class="label">order</span> <input type="text" name="order" size="6" value="<%= h(lb.getFindOrder()) %>"></p>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td><%= Util.sortableTableHeaderCell(lb, "name", "name") %>
<td class="tblHead">component</td><td class="tblHead">group</td><td class="tblHead">order</td><td class="tblHead">indent</td><td class="tblHead">description</td></tr>
<% for (int i = 0; i < ids.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="<%= UriUtil.componentTypeDetailsURI(Util.encodeURL(ids[i])) %>"><%= h(names[i]) %></a></td>
<td><% if (lb.getComponentIDs()[i] != null && !"".equals(lb.getComponentIDs()[i])) { %><a href="<%= UriUtil.componentDetailsURI(Util.encodeURL(lb.getComponentIDs()[i])) %>"><%= h(lb.getComponentNames()[i]) %></a> <%= h(lb.getComponentVersions()[i]) %><% } %></td>
<td><%= h(lb.getComponentTypeGroupNames()[i]) %></td><td><%= h(lb.getComponentTypeOrderNames()[i]) %></td><td><%= h(lb.getComponentTypeIndentLevels()[i]) %></td>
<td><%= h(lb.getComponentTypeDescriptions()[i]) %></td></tr>
<% } %>
<tr><td colspan="7"><%= Util.tablePagination(lb, "component type", "component types", null) %></td></tr>
</table>
<% if (ids.length > 0 && lb.getWriteOnComponentType()) { %><p>checked component types: <a href="javascript:popupDeletePrompt('bulk'); void(0);">delete</a></p><% } %>
</form>
<% if (lb.getWriteOnComponentType()) { %>
<h2>New component type</h2>
<form name="addForm" method="post" action="/ComponentTypeDetails">
<input type="hidden" name="mode" value="add">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40"></td></tr>
<tr><td class="label">group</td><td><input type="text" name="group" size="20"></td></tr>
<tr><td class="label">order</td><td><input type="text" name="order" size="20"></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60"></td></tr>
<tr><td></td><td><input type="submit" class="btn" value="add"></td></tr>
</table>
</form>
<% } %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
