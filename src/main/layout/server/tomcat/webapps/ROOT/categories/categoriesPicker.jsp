<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.categories.*" %><%
    // CategoriesHandleAction (list, create, edit, save): CategoriesBean, all categories, checked as the
    // item (or the checked items) carry them. "apply" posts the checked indexes to the redirect URI in
    // mode updatecategories (to its path: the item's ID goes as categoryItemID and id); create, edit and save keep the item, the checkbox and the selection.
    String pageTitle = "Categories";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    CategoriesBean cb = (CategoriesBean) pageBean(request);
    if (cb != null) {
        MultiCheckbox mc = cb.getMultiCheckbox();
        String[] ids = cb.getCategoryIDs();
        StringBuffer sel = new StringBuffer();
        for (int i = 0; i < mc.getSize(); i++) {
            if (mc.getChecked(i)) sel.append(sel.length() == 0 ? "" : ",").append(i);
        }
        String keep = "<input type=\"hidden\" name=\"redirecturi\" value=\"" + h(cb.getRedirectURI()) + "\">"
            + "<input type=\"hidden\" name=\"categoryItemID\" value=\"" + h(cb.getCategoryItemID()) + "\">"
            + "<input type=\"hidden\" name=\"categoryID\" value=\"" + h(mc.getID()) + "\">"
            + "<input type=\"hidden\" name=\"selected\" value=\"" + sel + "\">";
        String base = "/CategoriesPicker?redirecturi=" + Util.encodeURL(cb.getRedirectURI()) + "&amp;categoryItemID="
            + Util.encodeURL(cb.getCategoryItemID()) + "&amp;categoryID=" + Util.encodeURL(mc.getID());
%>
<script type="text/javascript">
function pickSelected(f) {
    var list = checkboxes('bulk'), sel = [];
    for (var i = 0; i < list.length; i++) if (list[i].checked) sel.push(list[i].name.substring(4));
    for (var j = 0; j < document.forms.length; j++) if (document.forms[j].selected) document.forms[j].selected.value = sel.join(',');
    return true;
}
</script>
<% if ("edit".equals(cb.getMode())) { %>
<h2><%= cb.getIsNew() ? "New category" : "Edit category" %></h2>
<form name="editForm" method="post" action="/CategoriesPicker" onsubmit="return pickSelected(this)"><%= keep %>
<input type="hidden" name="mode" value="save">
<input type="hidden" name="id" value="<%= cb.getIsNew() ? "" : h(cb.getCategoryID()) %>">
<input type="hidden" name="updateCount" value="<%= cb.getUpdateCount() %>">
<% if (cb.getIsNew()) { %><input type="hidden" name="isNew" value="true"><% } %>
<table>
<tr><td class="label">name</td><td><input type="text" name="categoryName" size="40" value="<%= h(cb.getCategoryName()) %>"></td></tr>
<tr><td class="label">description</td><td><input type="text" name="categoryDescription" size="50" value="<%= h(cb.getCategoryDescription()) %>"></td></tr>
<tr><td></td><td><input type="submit" class="btn" value="save"></td></tr>
</table>
</form>
<% } %>
<form name="mainForm" method="post" action="<%= h(cb.getRedirectURI().replaceFirst("\\?.*", "")) %>" onsubmit="return pickSelected(this)"><%= keep %>
<input type="hidden" name="mode" value="updatecategories">
<input type="hidden" name="id" value="<%= h(cb.getCategoryItemID()) %>">
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td><td class="tblHead">name</td><td class="tblHead">description</td></tr>
<% for (int i = 0; i < ids.length; i++) { if (ids[i].length() == 0) continue; %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="<%= base %>&amp;mode=edit&amp;id=<%= Util.encodeURL(ids[i]) %>&amp;selected=<%= sel %>"><%= h(cb.getCategoryNames()[i]) %></a></td>
<td><%= h(cb.getCategoryDescriptions()[i]) %></td></tr>
<% } %>
</table>
<p><select name="replaceExisting"><option value="true">replace the categories</option><option value="false">add to the categories</option></select>
<label><input type="checkbox" name="allVersions" value="true"> all versions</label>
<input type="submit" class="btn" value="apply"> <input type="button" class="btn" value="cancel" onclick="history.back()"></p>
</form>
<h2>New category</h2>
<form name="addForm" method="post" action="/CategoriesPicker" onsubmit="return pickSelected(this)"><%= keep %>
<input type="hidden" name="mode" value="create">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40"></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="50"></td></tr>
<tr><td></td><td><input type="submit" class="btn" value="new"></td></tr>
</table>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
