<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // NewFolderAction (popup; init, create): NewFolderBean. A folder made becomes the browsed folder
    // (filePath), and the opening page is reloaded.
    String pageTitle = "New folder";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    NewFolderBean nb = (NewFolderBean) pageBean(request);
    if (nb != null && nb.isRequestingWindowClose()) {
%>
<script type="text/javascript">
if (window.opener && !window.opener.closed) window.opener.location.reload();
window.close();
</script>
<p>The folder is made. <a href="javascript:window.close(); void(0);">close</a></p>
<% } else if (nb != null) { %>
<form name="mainForm" method="post" action="/NewFolder">
<input type="hidden" name="mode" value="create">
<input type="hidden" name="selectedFolder" value="<%= h(nb.getSelectedFolder()) %>">
<table>
<tr><td class="label">in folder</td><td><%= h(nb.getSelectedFolder()) %></td></tr>
<tr><td class="label">name</td><td><input type="text" name="newFolder" size="40" value="<%= h(nb.getNewFolder()) %>"></td></tr>
<tr><td></td><td><% if (!nb.isBadSelectedFolder()) { %><input type="submit" class="btn" value="create"><% } %>
<input type="button" class="btn" value="cancel" onclick="window.close()"></td></tr>
</table>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
