<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.users.vars.*" %><%
    // SessionVarsAction (list, deleteconfirmed): SessionVarsListBean, the session variables of the
    // logged-in user, with bulk delete and the form that starts a new variable.
    String pageTitle = "Session variables";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    SessionVarsListBean lb = (SessionVarsListBean) pageBean(request);
    if (lb != null) {
        String[] names = lb.getNames();
        MultiCheckbox mc = lb.getMultiCheckbox();
%>
<form name="mainForm" method="post" action="/SessionVariables">
<input type="hidden" name="mode" value="list">
<%= Util.multiCheckboxSize(mc) %>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td><td class="tblHead">name</td><td class="tblHead">value</td></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="/SessionVariableDetails?mode=edit&amp;id=<%= Util.encodeURL(lb.getIDs()[i]) %>"><%= h(names[i]) %></a></td>
<td><%= lb.getPasswordFlags()[i] ? "********" : h(lb.getValues()[i]) %></td></tr>
<% } %>
</table>
<% if (names.length > 0) { %><p>checked variables: <a href="javascript:sendForm('deletefromlist'); void(0);">delete</a></p><% } %>
</form>
<h2>New session variable</h2>
<form name="addForm" method="post" action="/SessionVariableDetails">
<input type="hidden" name="mode" value="add">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(lb.getName()) %>"></td></tr>
<tr><td class="label">value</td><td><input type="text" name="value" size="40" value="<%= h(lb.getValue()) %>">
<%= Util.staticCheckbox("passwordFlag", lb.getPasswordFlag(), "value=\"true\"") %> secure</td></tr>
<tr><td></td><td><input type="submit" class="btn" value="add"></td></tr>
</table>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
