<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%@ include file="/WEB-INF/inc/webadminUtil.jspf" %><%
    // PlansAction (list, move, applycategories, updatecategories, errors, deleteerrors, moveErrors):
    // PlansListBean, the plans of the folder browsed (filePath) or below it (flat view), with bulk
    // delete, move and categories, and the form that starts a new plan.
    String pageTitle = "Plans";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PlansListBean lb = (PlansListBean) pageBean(request);
    if (lb != null && lb.getPlanIDs() != null) {
        String[] names = lb.getPlanNames();
        String[] ids = lb.getPlanIDs();
        MultiCheckbox mc = lb.getMultiCheckbox();
        String listAction = "/Plans", objectType = "plan", what = "plans";
%><%@ include file="/WEB-INF/inc/listTop.jspf" %>
<input type="hidden" name="filePath" value="<%= h(lb.getFilePathFilter()) %>">
<input type="hidden" name="movePath" value="">
<p><span class="label">folder</span> <% for (int i = 0; i < lb.getPathFolderIDs().length; i++) { %>/<a href="javascript:changeFolder('<%= js(lb.getPathFolderIDs()[i]) %>'); void(0);"><%= h(lb.getPathFolderNames()[i]) %></a><% } %>
| <%= Util.staticCheckbox("flatView", lb.getFlatView(), "onclick=\"sendForm()\"") %> show flat view
| <span class="label">category</span> <%= select("category", lb.getCategoryIDs(), lb.getCategoryNames(), String.valueOf(lb.getCategoryFilter())).replaceFirst("<select ", "<select onchange=\"sendForm()\" ") %>
| <span class="label">parent folder</span> <input type="text" name="parentName" size="12" value="<%= h(lb.getFindParentName()) %>">
<span class="label">version</span> <input type="text" name="versionNumber" size="6" value="<%= h(lb.getFindVersionNumber()) %>"></p>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td>
<%= Util.sortableTableHeaderCell(lb, "name", "name") %><%= Util.sortableTableHeaderCell(lb, "version", "version") %>
<td class="tblHead">in</td><td class="tblHead">description</td><td class="tblHead">runs</td></tr>
<% for (int i = 0; i < names.length; i++) { String id = Util.encodeURL(ids[i]); %>
<tr class="<%= lb.getIsHidden()[i] ? "tblRowRetire" : i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="<%= UriUtil.planDetailsURI(id) %>"><%= h(names[i]) %></a></td><td><%= h(lb.getPlanVersions()[i]) %></td>
<td><%= h(lb.getParentFolderNames()[i]) %></td><td><%= h(lb.getPlanDescriptions()[i]) %></td>
<td><a href="<%= UriUtil.planRunHistoryURI(id) %>"><%= lb.getPlanIsRunnings()[i] ? "running" : "history" %></a></td></tr>
<% } %>
<tr><td colspan="6"><%= Util.tablePagination(lb, "plan", "plans", null) %></td></tr>
</table>
<% if (names.length > 0) { %><p>checked plans: <a href="javascript:checkedDo('moveErrors', 'move'); void(0);">move</a> |
<a href="javascript:checkedDo('errors', 'categories'); void(0);">categories</a> |
<a href="javascript:checkedDo('deleteerrors', 'delete'); void(0);">delete</a> (<input type="checkbox" name="allVersions" value="true"> all versions)</p><% } %>
<p>folder permissions: <%= lb.getUserHasWriteOnFolder() ? "write" : "read" %><%= lb.getCheckInCurrentOnFolder() ? ", check in" : "" %><%= lb.getAutoRunOnFolder() ? ", auto-run" : "" %>;
run on: <%= h(lb.getExecuteHostSetsOnFolder()) %>; delete run history on: <%= h(lb.getDeleteHistoryHostSetsOnFolder()) %></p>
</form>
<script type="text/javascript">
// The action on the checked plans, or the servlet's no-selection error when none is checked.
function checkedDo(none, what) {
    var list = checkboxes('bulk'), sel = [];
    for (var i = 0; i < list.length; i++) if (list[i].checked) sel.push(list[i].name.substring(4));
    if (sel.length == 0) sendForm(none);
    else if (what == 'move') popupMovePrompt('bulk');
    else if (what == 'delete') popupDeletePrompt('bulk');
    else location.href = '/Plans?mode=applycategories&multiLocation=<%= js(mc.getID()) %>&redirecturi=%2FPlans&selected=' + sel.join(',');
}
</script>
<% if (lb.getWriteOnFolder()) { %>
<h2>New plan in this folder</h2>
<form name="addForm" method="post" action="/PlanDetails">
<input type="hidden" name="mode" value="create">
<input type="hidden" name="filePath" value="<%= h(lb.getFilePathFilter()) %>">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40"></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60"></td></tr>
<tr><td></td><td><input type="submit" class="btn" value="create"> (then write its XML or upload a file)</td></tr>
</table>
</form>
<% } %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
