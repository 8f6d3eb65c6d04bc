<%@ page contentType="text/html; charset=UTF-8" %><%
    // AboutAction: request.beanid is the build number, request.versionString the version.
    String pageTitle = "About";
    String pageKind = session.getAttribute("session.user") != null ? "full" : "plain";
%><%@ include file="/WEB-INF/inc/top.jspf" %>
<table>
<tr><td class="label">version</td><td><%= h(String.valueOf(request.getAttribute("request.versionString"))) %></td></tr>
<tr><td class="label">build</td><td><%= h(String.valueOf(request.getAttribute("request.beanid"))) %></td></tr>
</table>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
