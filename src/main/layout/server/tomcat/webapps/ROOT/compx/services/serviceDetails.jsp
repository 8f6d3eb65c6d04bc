<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.compx.services.*" %><%
    // ServicesHandleAction (add, details, edit, pick, save on error): ServiceDetailsBean, a system
    // service read only (details) or in its form (edit): name, description and the service component
    // it installs (chosen in the services picker: pick) with its install path.
    String pageTitle = "System service";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ServiceDetailsBean sb = (ServiceDetailsBean) pageBean(request);
    if (sb != null && sb.getName() != null) {
        boolean edit = "edit".equals(sb.getMode()), canWrite = sb.getWriteOnSystemService() && sb.getWriteOnPlugin();
        String ro = edit ? "" : " readonly";
%>
<p><a href="/Services">system services</a> &gt; <%= h(sb.getName()) %></p>
<form name="mainForm" method="post" action="/ServiceDetails">
<input type="hidden" name="mode" value="save">
<input type="hidden" name="id" value="<%= h(sb.getID()) %>">
<input type="hidden" name="isNew" value="<%= sb.getIsNew() %>">
<input type="hidden" name="updateCount" value="<%= sb.getUpdateCount() %>">
<input type="hidden" name="componentID" value="<%= h(sb.getComponentID()) %>">
<input type="hidden" name="componentName" value="<%= h(sb.getComponentName()) %>">
<input type="hidden" name="componentFolderID" value="<%= h(sb.getComponentFolderID()) %>">
<input type="hidden" name="componentVersion" value="<%= h(sb.getComponentVersion()) %>">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(sb.getName()) %>"<%= ro %>></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60" value="<%= h(sb.getDescription()) %>"<%= ro %>></td></tr>
<tr><td class="label">component</td><td><% if (sb.getComponentID() != null && !"".equals(sb.getComponentID())) { %><a href="<%= UriUtil.componentDetailsURI(Util.encodeURL(sb.getComponentID())) %>"><%= h(sb.getComponentName()) %></a> <%= h(sb.getComponentVersion()) %><% } %>
<% if (edit) { %><a href="javascript:openPopup('/Components?mode=pickerForServices&amp;category=any%20category&amp;filePath=<%= Util.encodeURL(ServletListBean.DEFAULT_FOLDER_FILTER.toString()) %>&amp;flatView=true', 'picker'); void(0);">choose</a><% } %></td></tr>
<tr><td class="label">install path</td><td><input type="text" name="componentInstallPath" size="40" value="<%= h(sb.getComponentInstallPath()) %>"<%= ro %>></td></tr>
<% if (sb.getPluginName() != null) { %><tr><td class="label">plug-in</td><td><%= h(sb.getPluginName()) %></td></tr><% } %>
</table>
<p><% if (edit) { %><input type="submit" class="btn" value="save"> <input type="button" class="btn" value="cancel" onclick="sendForm('cancel')">
<% } else if (canWrite) { %><a href="/ServiceDetails?mode=edit&amp;id=<%= Util.encodeURL(sb.getID()) %>">edit</a> |
<a href="<%= UriUtil.deleteProgressPageURI("delete", "systemServices", Util.encodeURL(sb.getID())) %>">delete</a><% } %></p>
</form>
<script type="text/javascript">
function componentPicked(id, name, version) {
    document.mainForm.componentID.value = id;
    sendForm('pick');
}
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
