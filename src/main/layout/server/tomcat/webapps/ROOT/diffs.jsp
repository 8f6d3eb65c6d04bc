<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%@ include file="/WEB-INF/inc/webadminUtil.jspf" %><%
    // DiffsAction (list, applycategories, updatecategories and the error modes): DiffsBean, a page of
    // comparisons with their last results, bulk delete and categories, and the form that starts a new one.
    String pageTitle = "Comparisons";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    DiffsBean lb = (DiffsBean) pageBean(request);
    if (lb != null) {
        String[] names = lb.getJobNames();
        String[] ids = lb.getJobIDs();
        MultiCheckbox mc = lb.getMultiCheckbox();
        String listAction = "/Diffs", objectType = "diff";
%><%@ include file="/WEB-INF/inc/listForm.jspf" %>
<p><span class="label">category</span> <%= select("category", lb.getCategoryIDs(), lb.getCategoryNames(), String.valueOf(lb.getCategoryFilter())).replaceFirst("<select ", "<select onchange=\"sendForm()\" ") %></p>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td>
<%= Util.sortableTableHeaderCell(lb, "name", "name") %><td class="tblHead">description</td><td class="tblHead">results</td></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="<%= UriUtil.diffDetailsURI(Util.encodeURL(ids[i])) %>"><%= h(names[i]) %></a></td><td><%= h(lb.getJobDescriptions()[i]) %></td>
<td><a href="/DiffDetails?mode=previousresultsfromlist&amp;id=<%= Util.encodeURL(ids[i]) %>"><%= "true".equals(lb.getIsRunning()[i]) ? "running" : "last results" %></a></td></tr>
<% } %>
<tr><td colspan="4"><%= Util.tablePagination(lb, "comparison", "comparisons", null) %></td></tr>
</table>
<% if (names.length > 0) { %><p>checked comparisons: <a href="javascript:applyCategories(); void(0);">categories</a>
<% if (lb.getHasWriteOnDiffs()) { %>| <a href="javascript:popupDeletePrompt('bulk'); void(0);">delete</a><% } %></p><% } %>
</form>
<script type="text/javascript">
function applyCategories() {
    var list = checkboxes('bulk'), sel = [];
    for (var i = 0; i < list.length; i++) if (list[i].checked) sel.push(list[i].name.substring(4));
    if (sel.length == 0) { location.href = '/Diffs?mode=errors'; return; }
    location.href = '/Diffs?mode=applycategories&multiLocation=<%= js(mc.getID()) %>&selected=' + sel.join(',')
        + '&redirecturi=' + enc('/Diffs?mode=updatecategories');
}
</script>
<% if (lb.getHasWriteOnDiffs()) { %>
<h2>New comparison</h2>
<form name="addForm" method="post" action="/DiffDetails">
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
