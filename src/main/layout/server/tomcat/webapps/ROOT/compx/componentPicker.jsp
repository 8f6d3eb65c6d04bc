<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.compx.*" %><%@ include file="/WEB-INF/inc/webadminUtil.jspf" %><%
    // ComponentsAction (picker, pickerByName, pickerForServices), a popup: ComponentsBean, the
    // components to choose from. The picker of the component editor passes the choice, with the
    // variables it needs, to the editor's componentsPicked; the others call the opener's
    // componentPicked(id, name, version).
    String pageTitle = "Choose a component";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ComponentsBean lb = (ComponentsBean) pageBean(request);
    if (lb != null) {
        String[] names = lb.getComponentNames();
        String[] ids = lb.getComponentIDs();
        boolean edit = "picker".equals(lb.getMode());
        String slot = lb.getSlot() == null ? "" : lb.getSlot(), cid = lb.getComponentID() == null ? "" : lb.getComponentID();
%>
<form name="mainForm" method="post" action="/Components">
<input type="hidden" name="mode" value="<%= h(lb.getMode()) %>">
<input type="hidden" name="sortName" value="<%= h(lb.getSortName()) %>">
<input type="hidden" name="currentPage" value="<%= lb.getCurrentPage() %>">
<input type="hidden" name="isFindFiltered" value="<%= h(lb.getIsFindFiltered()) %>">
<input type="hidden" name="typeFixed" value="<%= lb.getIsTypeFixed() %>">
<input type="hidden" name="nameFixed" value="<%= lb.getIsNameFixed() %>">
<input type="hidden" name="componentID" value="<%= h(cid) %>">
<input type="hidden" name="index" value="<%= h(slot) %>">
<input type="hidden" name="filePath" value="<%= h(lb.getFilePathFilter()) %>">
<input type="hidden" name="family" value="<%= lb.getFamily() %>">
<p><span class="label">name</span> <input type="text" name="name" value="<%= h(lb.getFindName()) %>"<%= lb.getIsNameFixed() ? " readonly" : "" %>>
<span class="label">type</span> <input type="text" name="componentType" value="<%= h(lb.getFindComponentType()) %>"<%= lb.getIsTypeFixed() ? " readonly" : "" %>>
<span class="label">category</span> <%= select("category", lb.getCategoryIDs(), lb.getCategoryNames(), String.valueOf(lb.getCategoryFilter())) %>
<%= Util.findShowAllLink("components", lb) %>
<%= Util.staticCheckbox("flatView", lb.getFlatView(), "onclick=\"sendForm()\"") %> in all folders</p>
<table class="tblFrame">
<tr><% if (edit && "".equals(slot)) { %><td class="tblHead"></td><% } %><%= Util.sortableTableHeaderCell(lb, "name", "name") %><td class="tblHead">in</td><td class="tblHead">version</td><td class="tblHead">type</td><td class="tblHead">description</td></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><% if (edit && "".equals(slot)) { %><td><%= Util.dynamicCheckbox(lb.getMultiCheckbox(), i) %></td><% } %>
<td><a href="javascript:pick('<%= js(ids[i]) %>', '<%= js(names[i]) %>', '<%= js(lb.getVersions()[i]) %>'); void(0);"><%= h(names[i]) %></a></td>
<td><%= h(lb.getParentFolderNames()[i]) %></td><td><%= h(lb.getVersions()[i]) %></td><td><%= h(lb.getComponentTypes()[i]) %></td><td><%= h(lb.getDescriptions()[i]) %></td></tr>
<% } %>
<tr><td colspan="6"><%= Util.tablePagination(lb, "component", "components", null) %></td></tr>
</table>
<p><% if (edit && "".equals(slot) && names.length > 0) { %><a href="javascript:pickChecked(); void(0);">add the checked components</a> | <% } %><a href="javascript:window.close(); void(0);">close</a></p>
</form>
<script type="text/javascript">
function variables(ids) {
    location.href = '/ComponentVariables?mode=list&isPopup=true&componentID=<%= js(Util.encodeURL(cid)) %>&index=<%= js(slot) %>'
        + '&componentMode=<%= "".equals(slot) ? "add" : "addtoslot" %>&selected=' + enc(ids);
}
function pick(id, name, version) {
    if (<%= edit %>) { variables(id); return; }
    window.opener.componentPicked(id, name, version);
    window.close();
}
function pickChecked() {
    var list = checkboxes('bulk'), sel = [];
    for (var i = 0; i < list.length; i++) if (list[i].checked) sel.push(list[i].value);
    if (sel.length > 0) variables(sel.join(','));
}
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
