<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.users.vars.*" %><%
    // SessionVarsAction (delete, deletefromlist): SessionVarsListBean with the variables to delete.
    String pageTitle = "Delete session variables";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    SessionVarsListBean lb = (SessionVarsListBean) pageBean(request);
    if (lb != null) {
        String[] ids = lb.getIDs();
%>
<form name="mainForm" method="post" action="/SessionVariables">
<input type="hidden" name="mode" value="deleteconfirmed">
<input type="hidden" name="bulk_size" value="<%= ids.length %>">
<p>Delete these session variables?</p>
<table class="tblFrame">
<tr><td class="tblHead">name</td><td class="tblHead">value</td></tr>
<% for (int i = 0; i < ids.length; i++) { %>
<tr class="tblRow"><td><input type="hidden" name="bulk<%= i %>" value="<%= h(ids[i]) %>"><%= h(lb.getNames()[i]) %></td>
<td><%= lb.getPasswordFlags()[i] ? "********" : h(lb.getValues()[i]) %></td></tr>
<% } %>
</table>
<p><input type="submit" class="btn" value="delete"> <input type="button" class="btn" value="cancel" onclick="location.href='/SessionVariables'"></p>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
