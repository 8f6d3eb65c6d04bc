<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.compx.types.*" %><%
    // ComponentTypesHandleAction (add, details, edit, pick, save on error): ComponentTypeDetailsBean,
    // a component type read only (details) or in its form (edit): name, group, order, indent and the
    // component that defines it, chosen in the component picker (pick).
    String pageTitle = "Component type";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ComponentTypeDetailsBean tb = (ComponentTypeDetailsBean) pageBean(request);
    if (tb != null && tb.getName() != null) {
        boolean edit = "edit".equals(tb.getMode()), canWrite = tb.getWriteOnComponentType() && tb.getWriteOnPlugin();
        String ro = edit ? "" : " readonly";
%>
<p><a href="/ComponentTypes">component types</a> &gt; <%= h(tb.getName()) %></p>
<form name="mainForm" method="post" action="/ComponentTypeDetails">
<input type="hidden" name="mode" value="save">
<input type="hidden" name="id" value="<%= h(tb.getID()) %>">
<input type="hidden" name="isNew" value="<%= tb.getIsNew() %>">
<input type="hidden" name="updateCount" value="<%= tb.getUpdateCount() %>">
<input type="hidden" name="componentID" value="<%= h(tb.getComponentID()) %>">
<input type="hidden" name="componentName" value="<%= h(tb.getComponentName()) %>">
<input type="hidden" name="componentFolderID" value="<%= h(tb.getComponentFolderID()) %>">
<input type="hidden" name="componentVersion" value="<%= h(tb.getComponentVersion()) %>">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(tb.getName()) %>"<%= ro %>></td></tr>
<tr><td class="label">group</td><td><input type="text" name="group" size="20" value="<%= h(tb.getGroup()) %>"<%= ro %>></td></tr>
<tr><td class="label">order</td><td><input type="text" name="order" size="20" value="<%= h(tb.getOrder()) %>"<%= ro %>></td></tr>
<tr><td class="label">indent level</td><td><input type="text" name="indentLevel" size="4" value="<%= h(tb.getIndentLevel()) %>"<%= ro %>></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60" value="<%= h(tb.getDescription()) %>"<%= ro %>></td></tr>
<tr><td class="label">component</td><td><% if (tb.getComponentID() != null && !"".equals(tb.getComponentID())) { %><a href="<%= UriUtil.componentDetailsURI(Util.encodeURL(tb.getComponentID())) %>"><%= h(tb.getComponentName()) %></a> <%= h(tb.getComponentVersion()) %><% } %>
<% if (edit) { %><a href="javascript:openPopup('/Components?mode=pickerByName&amp;category=any%20category&amp;filePath=<%= Util.encodeURL(ServletListBean.DEFAULT_FOLDER_FILTER.toString()) %>&amp;nameFixed=false&amp;flatView=true', 'picker'); void(0);">choose</a><% } %></td></tr>
<% if (tb.getPluginName() != null) { %><tr><td class="label">plug-in</td><td><%= h(tb.getPluginName()) %></td></tr><% } %>
</table>
<p><% if (edit) { %><input type="submit" class="btn" value="save"> <input type="button" class="btn" value="cancel" onclick="sendForm('cancel')">
<% } else if (canWrite) { %><a href="/ComponentTypeDetails?mode=edit&amp;id=<%= Util.encodeURL(tb.getID()) %>">edit</a> |
<a href="<%= UriUtil.deleteProgressPageURI("delete", "componentType", Util.encodeURL(tb.getID())) %>">delete</a><% } %></p>
</form>
<script type="text/javascript">
function componentPicked(id, name, version) {
    document.mainForm.componentID.value = id;
    sendForm('pick');
}
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
