<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.compx.*" %><%
    // ComponentsHandleAction (checkin, checkinx, checkinas, checkinasx, movecheckin, and
    // checkinconfirmed on error): ComponentDetailsBean, the component verified and ready to check in:
    // its name and folder (chosen in the folder popup), the version it becomes, and whether the
    // previous version is hidden; checkincancel goes back to the page it came from.
    String pageTitle = "Check in component";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ComponentDetailsBean cb = (ComponentDetailsBean) pageBean(request);
    if (cb != null && cb.getMode() != null) {
        boolean as = "checkinas".equals(cb.getMode());
%>
<form name="mainForm" method="post" action="/ComponentDetails">
<input type="hidden" name="mode" value="checkinconfirmed">
<input type="hidden" name="id" value="<%= h(cb.getID()) %>">
<input type="hidden" name="destination" value="<%= h(cb.getDestination()) %>">
<input type="hidden" name="componentPath" value="<%= h(cb.getComponentFolderID()) %>">
<table>
<tr><td class="label">type</td><td><%= h(cb.getComponentType()) %></td></tr>
<tr><td class="label">label</td><td><%= h(cb.getComponentLabel()) %></td></tr>
<tr><td class="label">description</td><td><%= h(cb.getDescription()) %></td></tr>
<% if (!cb.getIsNew()) { %><tr><td class="label">previous</td><td><%= h(cb.getPreviousName()) %> <%= h(cb.getPreviousVersion()) %></td></tr><% } %>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(cb.getComponentName()) %>"></td></tr>
<tr><td class="label">folder</td><td><input type="text" name="componentPathText" size="40" readonly value="<%= h(cb.getComponentFolderPath()) %>">
<a href="javascript:RJS_doChangePathPopup(false, '/ChangePath?mode=init&amp;launchMode=componentPath&amp;objectType=component'); void(0);">choose</a>
<%= cb.getWriteOnFolder() ? "" : "(you may not write in this folder)" %></td></tr>
<% if (!cb.getIsNew()) { %><tr><td class="label">version</td><td><input type="radio" name="isMajorVersion" value="false"<%= cb.getIsMajorVersion() ? "" : " checked" %>> <%= h(cb.getNextMinorVersion()) %>
<input type="radio" name="isMajorVersion" value="true"<%= cb.getIsMajorVersion() ? " checked" : "" %>> <%= h(cb.getNextMajorVersion()) %></td></tr><% } %>
<% if (!cb.getIsNew() && !as) { %><tr><td></td><td><input type="checkbox" name="isHidingPrevious" value="true"<%= cb.getIsHidingPrevious() ? " checked" : "" %>> hide the previous version</td></tr><% } %>
<tr><td></td><td><input type="submit" class="btn" value="check in">
<input type="button" class="btn" value="cancel" onclick="sendForm('checkincancel')"></td></tr>
</table>
</form>
<script type="text/javascript">
function changePathDone(folderID, filePath, launchMode) {
    document.mainForm.componentPath.value = folderID;
    sendForm('movecheckin');
}
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
