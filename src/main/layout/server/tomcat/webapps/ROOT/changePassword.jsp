<%@ page contentType="text/html; charset=UTF-8" %><%
    // ChangePasswordAction: the form; after an error request.beanid is the login given.
    String pageTitle = "Change password";
    String pageKind = "plain";
    Object login = request.getAttribute("request.beanid");
    if (login == null) {
        login = session.getAttribute("session.loggedinuser");
    }
%><%@ include file="/WEB-INF/inc/top.jspf" %>
<form name="mainForm" method="post" action="/ChangePassword">
<table>
<tr><td class="label">user name</td><td><input type="text" name="login" size="30" value="<%= h((String) login) %>"></td></tr>
<tr><td class="label">current password</td><td><input type="password" name="currentpassword1" size="30"></td></tr>
<tr><td class="label">new password</td><td><input type="password" name="newpassword1" size="30"></td></tr>
<tr><td class="label">new password again</td><td><input type="password" name="newpassword2" size="30"></td></tr>
<tr><td></td><td><input type="submit" class="btn" value="change password"></td></tr>
</table>
</form>
<p>After the change you log in again with the new password.</p>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
