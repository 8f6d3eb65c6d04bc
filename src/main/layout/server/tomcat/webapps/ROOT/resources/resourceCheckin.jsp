<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.resources.*" %><%
    // ResourcesHandleAction (checkin, movecheckin, and checkinconfirmed on error): ResourceDetailsBean,
    // what is about to be checked in: the source, the name and folder it gets (chosen in the folder
    // popup: movecheckin), the version and whether the previous one is hidden.
    String pageTitle = "Check in from a host";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ResourceDetailsBean rb = (ResourceDetailsBean) pageBean(request);
    if (rb != null && rb.getComponentType() != null) {
%>
<form name="mainForm" method="post" action="/ResourceDetails">
<input type="hidden" name="mode" value="checkinconfirmed">
<input type="hidden" name="id" value="<%= h(rb.getID()) %>">
<input type="hidden" name="resourcePath" value="<%= h(rb.getFolderID()) %>">
<table>
<tr><td class="label">source</td><td><%= h(rb.getBrowseHost()) %>: <%= h(rb.getBrowsePath()) %></td></tr>
<tr><td class="label">type</td><td><%= h(rb.getComponentType()) %></td></tr>
<% if (!rb.getIsNew()) { %><tr><td class="label">previous</td><td><%= h(rb.getPreviousName()) %> <%= h(rb.getPreviousVersion()) %></td></tr><% } %>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(rb.getComponentName()) %>"></td></tr>
<tr><td class="label">folder</td><td><input type="text" name="resourcePathText" size="40" readonly value="<%= h(rb.getFolderPath()) %>">
<a href="javascript:RJS_doChangePathPopup(false, '/ChangePath?mode=init&amp;launchMode=resourcePath&amp;objectType=component'); void(0);">choose</a></td></tr>
<% if (!rb.getIsNew()) { %><tr><td class="label">version</td><td><input type="radio" name="isMajorVersion" value="false"<%= rb.getIsMajorVersion() ? "" : " checked" %>> <%= h(rb.getNextMinorVersion()) %>
<input type="radio" name="isMajorVersion" value="true"<%= rb.getIsMajorVersion() ? " checked" : "" %>> <%= h(rb.getNextMajorVersion()) %></td></tr>
<tr><td></td><td><input type="checkbox" name="isHidingPrevious" value="true"<%= rb.getIsHidingPrevious() ? " checked" : "" %>> hide the previous version</td></tr><% } %>
<tr><td></td><td><input type="submit" class="btn" value="check in"> <input type="button" class="btn" value="back" onclick="sendForm('checkincancel')"></td></tr>
</table>
</form>
<script type="text/javascript">
function changePathDone(folderID, filePath, launchMode) {
    document.mainForm.resourcePath.value = folderID;
    sendForm('movecheckin');
}
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
