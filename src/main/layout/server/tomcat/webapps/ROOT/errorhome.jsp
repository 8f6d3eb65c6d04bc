<%@ page contentType="text/html; charset=UTF-8" %><%
    // Any servlet's unexpected error, and the errors of downloads: error.location holds the messages
    // (ComparisonDownload puts them in session.errormessage).
    String pageTitle = "Error";
    String pageKind = session.getAttribute("session.user") != null ? "full" : "plain";
%><%@ include file="/WEB-INF/inc/top.jspf" %>
<%= com.ellebex.rolloutexpress.ui.web.Util.displayErrors(
        (com.ellebex.rolloutexpress.ui.web.ServletErrors) request.getAttribute("session.errormessage")) %>
<p><a href="javascript:history.back(); void(0);">back</a></p>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
