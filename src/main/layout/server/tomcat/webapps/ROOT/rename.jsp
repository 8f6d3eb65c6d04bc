<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // RenameAction (popup): RenameBean. A valid new name goes back to the opening page's renameDone().
    String pageTitle = "Rename";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    RenameBean rb = (RenameBean) pageBean(request);
    if (rb != null && rb.getCloseWindow()) {
%>
<script type="text/javascript">
if (window.opener && !window.opener.closed) window.opener.renameDone('<%= js(rb.getName()) %>');
window.close();
</script>
<% } else if (rb != null) { %>
<form name="mainForm" method="post" action="/Rename">
<input type="hidden" name="mode" value="rename">
<input type="hidden" name="objectType" value="<%= h(rb.getObjectType()) %>">
<input type="hidden" name="originalName" value="<%= h(rb.getOriginalName()) %>">
<table>
<tr><td class="label">folder</td><td><%= h(rb.getFilePath()) %></td></tr>
<tr><td class="label">new name</td><td><input type="text" name="name" size="40" value="<%= h(rb.getName()) %>"></td></tr>
<tr><td></td><td><input type="submit" class="btn" value="rename">
<input type="button" class="btn" value="cancel" onclick="window.close()"></td></tr>
</table>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
