<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%
    // HostTraceAction (popup), mode configuration or clearcache: HostTraceBean with the status the
    // node reports (version, user, resource cache, configuration properties).
    String pageTitle = "Host configuration";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%@ include file="/WEB-INF/inc/traceTop.jspf" %><%
    if (tb != null && tb.getTraceSucceeded()) {
        String[] names = tb.getConfigNames();
        String[] values = tb.getConfigValues();
%>
<% if (tb.getClearingCache()) { %><p>The resource cache is being cleared.</p><% } %>
<table>
<tr><td class="label">version</td><td><%= h(tb.getVersion()) %></td></tr>
<tr><td class="label">running as</td><td><%= h(tb.getUser()) %></td></tr>
<tr><td class="label">resource cache</td><td><%= tb.getCacheFilled() %> of <%= tb.getCacheMax() %> bytes (<%= tb.getCachePercentage() %>%)
<a href="/HostTrace?mode=clearcache&amp;id=<%= appID %>">clear cache</a></td></tr>
<tr><td class="label">resource snapshots</td><td><%= tb.getSnapshotSize() %> bytes</td></tr>
</table>
<h2>Configuration</h2>
<table class="tblFrame">
<tr><th class="tblHead">property</th><th class="tblHead">value</th></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= h(names[i]) %></td><td><%= h(values[i]) %></td></tr>
<% } %>
</table>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
