<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%
    // HostSetsAction: HostSetsListBean, a page of host sets, with bulk delete and the form that
    // starts a new host set.
    String pageTitle = "Host sets";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    HostSetsListBean lb = (HostSetsListBean) pageBean(request);
    if (lb != null) {
        String[] names = lb.getNames();
        String[] ids = lb.getIDs();
        MultiCheckbox mc = lb.getMultiCheckbox();
        String listAction = "/HostSets", objectType = "hostset", what = "host sets";
%><%@ include file="/WEB-INF/inc/listTop.jspf" %>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td>
<%= Util.sortableTableHeaderCell(lb, "name", "name") %><td class="tblHead">description</td></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= lb.getIsHidden()[i] ? "tblRowRetire" : i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="<%= UriUtil.hostSetEditURI(Util.encodeURL(ids[i])) %>"><%= h(names[i]) %></a></td>
<td><%= h(lb.getDescriptions()[i]) %></td></tr>
<% } %>
<tr><td colspan="3"><%= Util.tablePagination(lb, "host set", "host sets", null) %></td></tr>
</table>
<% if (names.length > 0 && lb.getHasWriteOnHostSets()) { %>
<p>checked host sets: <a href="javascript:popupDeletePrompt('bulk'); void(0);">delete</a></p>
<% } %>
</form>
<% if (lb.getHasWriteOnHostSets()) { %>
<h2>New host set</h2>
<form name="addForm" method="post" action="/HostSetDetails">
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
