<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%
    // HostTraceAction (popup), mode log: HostTraceBean with the end of the node's log file.
    String pageTitle = "Host log";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%@ include file="/WEB-INF/inc/traceTop.jspf" %><%
    if (tb != null && tb.getTraceSucceeded()) {
%>
<p><% if (tb.getLogTruncation() > 0) { %>The first <%= tb.getLogTruncation() %> bytes of the log are not shown. <% } %>
<a href="/LogDownload?id=<%= appID %>">download the whole log</a></p>
<pre><%= h(tb.getLog()) %></pre>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
