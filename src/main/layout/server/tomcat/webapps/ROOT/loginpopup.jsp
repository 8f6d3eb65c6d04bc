<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.Util" %><%
    // LoggedOnServlet sends a popup here (errorflag=notloggedin or sessiontimedout) when nobody is logged in.
    String pageTitle = "Not logged in";
    String pageKind = "popup";
    String login = "/Login?errorflag=" + Util.encodeURL(request.getParameter("errorflag") == null ? "" : request.getParameter("errorflag"));
%><%@ include file="/WEB-INF/inc/top.jspf" %>
<p>You are not logged in, or your session has timed out.</p>
<script type="text/javascript">
function toLogin() {
    if (window.opener && !window.opener.closed) { window.opener.top.location.href = '<%= js(login) %>'; window.close(); }
    else location.href = '<%= js(login) %>';
}
</script>
<p><a href="javascript:toLogin(); void(0);">log in</a></p>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
