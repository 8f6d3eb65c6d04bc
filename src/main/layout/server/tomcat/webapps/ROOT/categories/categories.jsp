<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.categories.*" %><%
    // CategoriesAction (list, add, edit, save): CategoriesBean, a page of categories with bulk
    // delete; in mode edit the category being added or edited is shown as a form above the list.
    String pageTitle = "Categories";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    CategoriesBean lb = (CategoriesBean) pageBean(request);
    if (lb != null) {
        String[] names = lb.getCategoryNames();
        String[] ids = lb.getCategoryIDs();
        MultiCheckbox mc = lb.getMultiCheckbox();
        String listAction = "/Categories", objectType = "categories", what = "categories";
        if ("edit".equals(lb.getMode())) {
%>
<h2><%= lb.getIsNew() ? "New category" : "Edit category" %></h2>
<form name="editForm" method="post" action="/Categories">
<input type="hidden" name="mode" value="save">
<input type="hidden" name="id" value="<%= lb.getIsNew() ? "" : h(lb.getCategoryID()) %>">
<input type="hidden" name="updateCount" value="<%= lb.getUpdateCount() %>">
<% if (lb.getIsNew()) { %><input type="hidden" name="isNew" value="true"><% } %>
<table>
<tr><td class="label">name</td><td><input type="text" name="categoryName" size="40" value="<%= h(lb.getCategoryName()) %>"></td></tr>
<tr><td class="label">description</td><td><input type="text" name="categoryDescription" size="60" value="<%= h(lb.getCategoryDescription()) %>"></td></tr>
<tr><td></td><td><input type="submit" class="btn" value="save"> <input type="button" class="btn" value="cancel" onclick="location.href='/Categories'"></td></tr>
</table>
</form>
<% } %><%@ include file="/WEB-INF/inc/listTop.jspf" %>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td><td class="tblHead">name</td><td class="tblHead">description</td></tr>
<% for (int i = 0; i < names.length; i++) { if (ids[i].length() == 0) continue; %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="/Categories?mode=edit&amp;id=<%= Util.encodeURL(ids[i]) %>"><%= h(names[i]) %></a></td><td><%= h(lb.getCategoryDescriptions()[i]) %></td></tr>
<% } %>
<tr><td colspan="3"><%= Util.tablePagination(lb, "category", "categories", null) %></td></tr>
</table>
<% if (names.length > 0) { %><p>checked categories: <a href="javascript:popupDeletePrompt('bulk'); void(0);">delete</a></p><% } %>
</form>
<h2>New category</h2>
<form name="addForm" method="post" action="/Categories">
<input type="hidden" name="mode" value="add">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40"></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60"></td></tr>
<tr><td></td><td><input type="submit" class="btn" value="add"></td></tr>
</table>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
