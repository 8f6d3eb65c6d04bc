<%@ page contentType="text/html; charset=UTF-8" %><%
    // LoginAction: the login form, again with error.location after a failed login.
    String pageTitle = "Log in";
    String pageKind = "plain";
%><%@ include file="/WEB-INF/inc/top.jspf" %>
<script type="text/javascript">if (top != self) top.location.href = location.href;</script>
<form name="mainForm" method="post" action="/Login">
<table>
<tr><td class="label">user name</td>
<td><input type="text" name="login" size="30" autofocus value="<%= h(request.getParameter("login")) %>"></td></tr>
<tr><td class="label">password</td>
<td><input type="password" name="currentpassword1" size="30"></td></tr>
<tr><td></td><td><input type="submit" class="btn" value="log in"></td></tr>
</table>
</form>
<p><a href="/ChangePassword">change password</a></p>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
