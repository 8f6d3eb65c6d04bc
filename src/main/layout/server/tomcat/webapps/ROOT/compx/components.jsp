<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.compx.*" %><%@ include file="/WEB-INF/inc/webadminUtil.jspf" %><%
    // ComponentsAction (list, move, applycategories, updatecategories and the error modes):
    // ComponentsBean, the components in the folder browsed (filePath) or below it (flat view), found
    // by name, label, version and type, with bulk delete, move and categories, and the form that
    // starts a new component (through /ComponentTypeRouter, by its type's family).
    String pageTitle = "Components";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ComponentsBean lb = (ComponentsBean) pageBean(request);
    if (lb != null) {
        String[] names = lb.getComponentNames();
        String[] ids = lb.getComponentIDs();
        MultiCheckbox mc = lb.getMultiCheckbox();
        String listAction = "/Components", objectType = "component", what = "components";
        com.ellebex.rolloutexpress.ui.web.compx.types.ComponentTypesListBean tl = lb.getComponentTypesListBean();
        String[] types = tl == null ? new String[0] : tl.getComponentTypeNames();
        String[] families = tl == null ? new String[0] : tl.getComponentTypeFamilies();
%><%@ include file="/WEB-INF/inc/listTop.jspf" %>
<input type="hidden" name="filePath" value="<%= h(lb.getFilePathFilter()) %>">
<input type="hidden" name="movePath" value="">
<p><span class="label">label</span> <input type="text" name="label" value="<%= h(lb.getFindLabel()) %>">
<span class="label">version</span> <input type="text" name="versionNumber" size="6" value="<%= h(lb.getFindVersion()) %>">
<span class="label">type</span> <input type="text" name="componentType" value="<%= h(lb.getFindComponentType()) %>"></p>
<p><span class="label">folder</span> <% for (int i = 0; i < lb.getPathFolderIDs().length; i++) { %>/<a href="javascript:changeFolder('<%= js(lb.getPathFolderIDs()[i]) %>'); void(0);"><%= h(lb.getPathFolderNames()[i]) %></a><% } %>
| <a href="javascript:RJS_doChangePathPopup(false, '/ChangePath?mode=init&amp;launchMode=navigate&amp;objectType=component'); void(0);">other folder</a>
| <span class="label">category</span> <%= select("category", lb.getCategoryIDs(), lb.getCategoryNames(), String.valueOf(lb.getCategoryFilter())) %>
| <%= Util.staticCheckbox("flatView", lb.getFlatView(), "onclick=\"sendForm()\"") %> show flat view</p>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td>
<%= Util.sortableTableHeaderCell(lb, "name", "name") %><td class="tblHead">type</td><td class="tblHead">version</td>
<td class="tblHead">label</td><% if (lb.getFlatView()) { %><td class="tblHead">in</td><% } %><td class="tblHead">description</td></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= lb.getIsHidden()[i] ? "tblRowRetire" : i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="<%= UriUtil.componentDetailsURI(Util.encodeURL(ids[i])) %>"><%= h(names[i]) %></a></td>
<td><%= h(lb.getComponentTypes()[i]) %></td><td><%= h(lb.getVersions()[i]) %></td><td><%= h(lb.getLabels()[i]) %></td>
<% if (lb.getFlatView()) { %><td><%= h(lb.getParentFolderNames()[i]) %></td><% } %><td><%= h(lb.getDescriptions()[i]) %></td></tr>
<% } %>
<tr><td colspan="7"><%= Util.tablePagination(lb, "component", "components", null) %></td></tr>
</table>
<% if (names.length > 0) { %><p>checked components: <a href="javascript:applyCategories(); void(0);">categories</a>
<% if (lb.getWriteOnFolder()) { %>| <a href="javascript:popupMovePrompt('bulk'); void(0);">move</a>
| <a href="javascript:popupDeletePrompt('bulk'); void(0);">delete</a>
| <a href="javascript:checkInCurrent(); void(0);">check in current</a><% } %></p><% } %>
</form>
<p><a href="javascript:openPopup('/ResourceCheckinJobs?mode=display', 'jobs'); void(0);">check-in jobs</a></p>
<% if (lb.getWriteOnFolder()) { %>
<h2>New component here</h2>
<form name="newForm" method="get" action="/ComponentTypeRouter">
<input type="hidden" name="family" value="0">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40"></td></tr>
<tr><td class="label">type</td><td><select name="componentType" onchange="document.newForm.family.value = families[this.selectedIndex]">
<% for (int i = 0; i < types.length; i++) { %><option value="<%= h(types[i]) %>"<%= "0".equals(families[i]) ? " selected" : "" %>><%= tl.getComponentTypeLabels()[i] %></option><% } %></select>
(a simple component, or untyped, is written in XML; a file or directory is checked in from a host)</td></tr>
<tr><td class="label">label</td><td><input type="text" name="label" size="20"></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60"></td></tr>
<tr><td></td><td><input type="submit" class="btn" value="create"></td></tr>
</table>
</form>
<% } %>
<script type="text/javascript">
var families = [<% for (int i = 0; i < families.length; i++) { %><%= i > 0 ? "," : "" %>'<%= js(families[i]) %>'<% } %>];
function selected() {
    var list = checkboxes('bulk'), sel = [];
    for (var i = 0; i < list.length; i++) if (list[i].checked) sel.push(list[i].name.substring(4));
    return sel.join(',');
}
function applyCategories() {
    location.href = '/Components?mode=applycategories&multiLocation=<%= js(mc.getID()) %>&selected=' + selected()
        + '&redirecturi=' + enc('/Components?mode=updatecategories');
}
function checkInCurrent() {
    openPopup('/ResourceCheckinJobs?mode=checkincurrent&multiLocation=<%= js(mc.getID()) %>&selected=' + selected(), 'jobs');
}
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
