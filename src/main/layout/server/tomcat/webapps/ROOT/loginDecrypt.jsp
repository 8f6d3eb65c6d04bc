<%@ page contentType="text/html; charset=UTF-8" %><%
    // LoginAction: the user's session variables were encrypted with another password.
    // request.beanid is the login, request.mode the way ("flush" or "reencrypt") last tried.
    String pageTitle = "Log in: session variables";
    String pageKind = "plain";
    String login = (String) request.getAttribute("request.beanid");
%><%@ include file="/WEB-INF/inc/top.jspf" %>
<p>Your encrypted session variables can't be read with your current password.
Either give your previous password to encrypt them again with the current one, or discard them.</p>
<h2>Encrypt again</h2>
<form name="mainForm" method="post" action="/Login">
<input type="hidden" name="login" value="<%= h(login) %>">
<input type="hidden" name="mode" value="reencrypt">
<table>
<tr><td class="label">user name</td><td class="bdyBold"><%= h(login) %></td></tr>
<tr><td class="label">previous password</td><td><input type="password" name="oldpassword" size="30"></td></tr>
<tr><td class="label">current password</td><td><input type="password" name="currentpassword1" size="30"></td></tr>
<tr><td></td><td><input type="submit" class="btn" value="encrypt again and log in"></td></tr>
</table>
</form>
<h2>Discard</h2>
<form name="flushForm" method="post" action="/Login">
<input type="hidden" name="login" value="<%= h(login) %>">
<input type="hidden" name="mode" value="flush">
<table>
<tr><td class="label">current password</td><td><input type="password" name="currentpassword2" size="30"></td></tr>
<tr><td></td><td><input type="submit" class="btn" value="discard encrypted variables and log in"></td></tr>
</table>
</form>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
