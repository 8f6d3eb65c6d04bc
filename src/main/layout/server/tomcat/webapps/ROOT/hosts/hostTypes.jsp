<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%
    // HostTypesAction: HostTypesListBean, a page of host types, with bulk delete and the form that
    // starts a new host type.
    String pageTitle = "Host types";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    HostTypesListBean lb = (HostTypesListBean) pageBean(request);
    if (lb != null) {
        String[] names = lb.getHostTypeNames();
        String[] ids = lb.getHostTypeIDs();
        MultiCheckbox mc = lb.getMultiCheckbox();
        String listAction = "/HostTypes", objectType = "hostType", what = "host types";
%><%@ include file="/WEB-INF/inc/listTop.jspf" %>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td>
<%= Util.sortableTableHeaderCell(lb, "name", "name") %><td class="tblHead">description</td></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= lb.getIsHidden()[i] ? "tblRowRetire" : i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="<%= UriUtil.hostTypeEditURI(Util.encodeURL(ids[i])) %>"><%= h(names[i]) %></a><%= names[i].equals(lb.getHostTypeBaseClass()) ? " (default)" : "" %></td>
<td><%= h(lb.getHostTypeDescriptions()[i]) %></td></tr>
<% } %>
<tr><td colspan="3"><%= Util.tablePagination(lb, "host type", "host types", null) %></td></tr>
</table>
<% if (names.length > 0 && lb.getHasWriteOnHostTypes()) { %>
<p>checked host types: <a href="javascript:popupDeletePrompt('bulk'); void(0);">delete</a></p>
<% } %>
</form>
<% if (lb.getHasWriteOnHostTypes()) { %>
<h2>New host type</h2>
<form name="addForm" method="post" action="/HostTypeDetails">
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
