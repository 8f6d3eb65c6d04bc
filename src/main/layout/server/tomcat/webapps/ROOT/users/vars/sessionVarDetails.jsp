<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.users.vars.*" %><%
    // SessionVarsHandleAction (add, details, edit, refresh, failed save): SessionVarsBean as a form;
    // saving it for good takes the user's password (crpassword).
    SessionVarsBean vb = (SessionVarsBean) pageBean(request);
    String pageTitle = vb != null && vb.getIsNew() ? "New session variable" : "Session variable";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    if (vb != null) {
        boolean edit = !"details".equals(vb.getMode());
%>
<p><a href="/SessionVariables">session variables</a> &gt; <%= h(vb.getName()) %></p>
<form name="mainForm" method="post" action="/SessionVariableDetails">
<input type="hidden" name="mode" value="save">
<input type="hidden" name="id" value="<%= h(vb.getID()) %>">
<input type="hidden" name="updateCount" value="<%= vb.getUpdateCount() %>">
<input type="hidden" name="isNew" value="<%= vb.getIsNew() %>">
<input type="hidden" name="name" value="<%= h(vb.getName()) %>">
<% if (!vb.getIsNew() && vb.getPasswordFlag()) { %><input type="hidden" name="passwordFlag" value="true"><% } %>
<table>
<tr><td class="label">name</td><td><%= h(vb.getName()) %></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60" value="<%= h(vb.getDescription()) %>"></td></tr>
<tr><td class="label">value</td><td><input type="<%= vb.getPasswordFlag() ? "password" : "text" %>" name="value" size="40" value="<%= h(vb.getValue()) %>">
<% if (vb.getIsNew()) { %><%= Util.staticCheckbox("passwordFlag", vb.getPasswordFlag(), "value=\"true\"") %> secure<% } else if (vb.getPasswordFlag()) { %>(secure)<% } %></td></tr>
<% if (vb.getAllowPersist()) { %><tr><td class="label">your password</td><td><input type="password" name="crpassword" size="20" value=""> (to keep the variable for later sessions)</td></tr><% } %>
</table>
<p><% if (edit) { %><input type="button" class="btn" value="save" onclick="sendForm('save')"><% } else { %>
<a href="/SessionVariableDetails?mode=edit&amp;id=<%= Util.encodeURL(vb.getID()) %>">edit</a><% } %>
<input type="button" class="btn" value="cancel" onclick="sendForm('cancel')">
<% if (!vb.getIsNew()) { %><a href="/SessionVariableDetails?mode=delete&amp;id=<%= Util.encodeURL(vb.getID()) %>">delete</a><% } %></p>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
