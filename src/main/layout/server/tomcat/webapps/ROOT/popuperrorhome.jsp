<%@ page contentType="text/html; charset=UTF-8" %><%
    // A popup servlet's unexpected error: error.location holds the messages.
    String pageTitle = "Error";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %>
<p><a href="javascript:window.close(); void(0);">close</a></p>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
