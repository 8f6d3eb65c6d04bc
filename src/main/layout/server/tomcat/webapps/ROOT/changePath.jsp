<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // ChangePathAction (popup): ChangePathBean with the folder tree. The chosen folder goes back to
    // the opening page's changePathDone(folderID, path, launchMode).
    String pageTitle = "Choose a folder";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ChangePathBean cpb = (ChangePathBean) pageBean(request);
    if (cpb != null && cpb.getCloseWindow()) {
%>
<script type="text/javascript">
if (window.opener && !window.opener.closed)
    window.opener.changePathDone('<%= js(cpb.getFolderID()) %>', '<%= js(cpb.getFilePath()) %>', '<%= js(cpb.getLaunchMode()) %>');
window.close();
</script>
<% } else if (cpb != null) { %>
<form name="mainForm" method="post" action="/ChangePath">
<input type="hidden" name="mode" value="changepath">
<input type="hidden" name="launchMode" value="<%= h(cpb.getLaunchMode()) %>">
<input type="hidden" name="objectType" value="<%= h(cpb.getObjectType()) %>">
<input type="hidden" name="originalPath" value="<%= h(cpb.getOriginalPath()) %>">
<input type="hidden" name="treeAction" value="">
<input type="hidden" name="treePath" value="">
<table>
<tr><td class="label">folder</td><td><input type="text" name="filePathText" size="50" value="<%= h(cpb.getFilePath()) %>"></td></tr>
<tr><td></td><td><input type="button" class="btn" value="choose" onclick="sendForm('changepath')">
<input type="button" class="btn" value="cancel" onclick="window.close()"></td></tr>
</table>
<div><%= cpb.getTree() == null ? "" : cpb.getTree().traverse() %></div>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
