<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.compx.*" %><%@ include file="/WEB-INF/inc/webadminUtil.jspf" %><%
    // ComponentsAction (importpopup, importpopuprefresh, changeversion), a popup: ComponentsBean,
    // every component once with its versions to choose from; the one chosen goes to the opener's
    // componentImported(id), which imports its variable settings.
    String pageTitle = "Import variable settings from";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ComponentsBean lb = (ComponentsBean) pageBean(request);
    if (lb != null) {
        String[] names = lb.getComponentNames();
%>
<form name="mainForm" method="post" action="/Components">
<input type="hidden" name="mode" value="importpopuprefresh">
<input type="hidden" name="id" value="<%= h(lb.getID()) %>">
<input type="hidden" name="editIndex" value="0">
<input type="hidden" name="sortName" value="<%= h(lb.getSortName()) %>">
<input type="hidden" name="currentPage" value="<%= lb.getCurrentPage() %>">
<input type="hidden" name="isFindFiltered" value="<%= h(lb.getIsFindFiltered()) %>">
<input type="hidden" name="flatView" value="true">
<p><span class="label">name</span> <input type="text" name="name" value="<%= h(lb.getFindName()) %>">
<span class="label">category</span> <%= select("category", lb.getCategoryIDs(), lb.getCategoryNames(), String.valueOf(lb.getCategoryFilter())) %>
<%= Util.findShowAllLink("components", lb) %></p>
<table class="tblFrame">
<tr><td class="tblHead">component</td><td class="tblHead">version</td><td class="tblHead">description</td><td class="tblHead"></td></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= h(lb.getParentFolderNames()[i]) %>/<%= h(names[i]) %></td>
<td><select name="id<%= i %>" onchange="changeVersion(<%= i %>)"><% for (int j = 0; j < lb.getAllIDs(i).length; j++) { %>
<option value="<%= h(lb.getAllIDs(i)[j]) %>"<%= lb.getAllIDs(i)[j].equals(lb.getComponentIDs()[i]) ? " selected" : "" %>><%= h(lb.getAllVersions(i)[j]) %></option><% } %></select></td>
<td><%= h(lb.getDescriptions()[i]) %></td>
<td><a href="javascript:choose('<%= js(lb.getComponentIDs()[i]) %>'); void(0);">import</a></td></tr>
<% } %>
<tr><td colspan="4"><%= Util.tablePagination(lb, "component", "components", null) %></td></tr>
</table>
</form>
<script type="text/javascript">
function changeVersion(i) { document.mainForm.editIndex.value = i; sendForm('changeversion'); }
function choose(id) { window.opener.componentImported(id); window.close(); }
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
