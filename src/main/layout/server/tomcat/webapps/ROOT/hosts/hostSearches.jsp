<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%
    // HostSearchesAction: HostSearchesListBean, a page of host searches, with bulk delete and the
    // form that starts a new host search.
    String pageTitle = "Host searches";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    HostSearchesListBean lb = (HostSearchesListBean) pageBean(request);
    if (lb != null) {
        String[] names = lb.getSearchNames();
        String[] ids = lb.getSearchIDs();
        MultiCheckbox mc = lb.getMultiCheckbox();
        String listAction = "/HostSearches", objectType = "hostsearch", what = "host searches";
%><%@ include file="/WEB-INF/inc/listTop.jspf" %>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td>
<%= Util.sortableTableHeaderCell(lb, "name", "name") %><td class="tblHead">description</td><td class="tblHead">&nbsp;</td></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= lb.getIsHidden()[i] ? "tblRowRetire" : i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="<%= UriUtil.hostSearchEditURI(Util.encodeURL(ids[i])) %>"><%= h(names[i]) %></a></td>
<td><%= h(lb.getSearchDescriptions()[i]) %></td>
<td><a href="/Hosts?isSearchFiltered=true&amp;currentFilterID=<%= Util.encodeURL(ids[i]) %>">hosts</a></td></tr>
<% } %>
<tr><td colspan="4"><%= Util.tablePagination(lb, "host search", "host searches", null) %></td></tr>
</table>
<% if (names.length > 0 && lb.getHasWriteOnHostSearches()) { %>
<p>checked host searches: <a href="javascript:popupDeletePrompt('bulk'); void(0);">delete</a></p>
<% } %>
</form>
<% if (lb.getHasWriteOnHostSearches()) { %>
<h2>New host search</h2>
<form name="addForm" method="post" action="/HostSearchDetails">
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
