<%@ page contentType="text/html; charset=UTF-8" %><%
    // Sends the whole window (out of any frame) to the request attribute "url".
    String pageTitle = "Redirecting";
    String pageKind = "popup";
    String url = (String) request.getAttribute("url");
%><%@ include file="/WEB-INF/inc/top.jspf" %>
<script type="text/javascript">top.location.href = '<%= js(url) %>';</script>
<p><a href="<%= h(url) %>" target="_top">continue</a></p>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
