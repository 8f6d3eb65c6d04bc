<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%
    // HostTraceAction (popup), mode connection: HostTraceBean with the hops of a trace from the
    // server to the application instance.
    String pageTitle = "Host connection";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%@ include file="/WEB-INF/inc/traceTop.jspf" %><%
    if (tb != null && tb.getTraceResult() != null) {
        String[] ips = tb.getIPAddresses();
%>
<p><%= tb.getTraceSucceeded() ? "The connection works." : "The connection fails." %></p>
<table class="tblFrame">
<tr><th class="tblHead">hop</th><th class="tblHead">address</th><th class="tblHead">result</th><th class="tblHead">time (ms)</th></tr>
<% for (int i = 0; i < ips.length; i++) { %>
<tr class="<%= tb.getIsSuccess()[i] ? "tblRow" : "tblRowError" %>"><td><%= i + 1 %></td><td><%= h(ips[i]) %>:<%= h(tb.getPorts()[i]) %></td>
<td><%= tb.getIsSuccess()[i] ? "reached" : "failed" %></td><td><%= h(tb.getTimes()[i]) %></td></tr>
<% } %>
</table>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
