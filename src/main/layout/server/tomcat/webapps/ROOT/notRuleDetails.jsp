<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // NotRulesHandleAction (add, edit, notconfirmed, failed save): NotRulesBean as a form: the
    // events the rule matches (by type or by severity, message pattern, hosts, host set) and the
    // address it mails.
    NotRulesBean rb = (NotRulesBean) pageBean(request);
    String pageTitle = rb != null && rb.getIsNew() ? "New notification rule" : "Edit notification rule";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%@ include file="/WEB-INF/inc/webadminUtil.jspf" %><%
    if (rb != null) {
        boolean byType = "type".equals(rb.getTypeOrSeverity());
%>
<p><a href="/NotificationRules">notification rules</a> &gt; <%= h(rb.getName()) %></p>
<form name="mainForm" method="post" action="/NotificationRulesDetails">
<input type="hidden" name="mode" value="save">
<input type="hidden" name="id" value="<%= h(rb.getID()) %>">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(rb.getName()) %>"></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60" value="<%= h(rb.getDescription()) %>"></td></tr>
<tr><td class="label">events</td><td><input type="radio" name="typeOrSeverity" value="type"<%= byType ? " checked" : "" %>> of type
<%= select("eventType", rb.getEventTypeNames(), rb.getEventTypeLabels(), rb.getEventType()) %><br>
<input type="radio" name="typeOrSeverity" value="severity"<%= byType ? "" : " checked" %>> with severity
<%= select("severityComparison", rb.getAllSeverityComparisons(), rb.getSeverityComparisonLabels(), rb.getSeverityComparison()) %>
<%= select("severity", rb.getAllSeverities(), rb.getSeverityLabels(), rb.getSeverity()) %></td></tr>
<tr><td class="label">message matches</td><td><input type="text" name="eventPattern" size="40" value="<%= h(rb.getEventPattern()) %>"></td></tr>
<tr><td class="label">on hosts</td><td><input type="text" name="hostNames" size="60" value="<%= h(rb.getHostNames()) %>"> (names, comma separated)</td></tr>
<tr><td class="label">in host set</td><td><%= select("hostSetID", rb.getAllHostSetIDs(), rb.getAllHostSetNames(), rb.getHostSetID()) %></td></tr>
<tr><td class="label">mail to</td><td><input type="text" name="emailAddress" size="60" value="<%= h(rb.getEmailAddress()) %>"></td></tr>
</table>
<p><% if (rb.getHasWriteOnRules()) { %><input type="button" class="btn" value="save" onclick="sendForm('save')">
<% if (!rb.getIsNew()) { %><input type="button" class="btn" value="save as" onclick="sendForm('saveas')"><% } } %>
<input type="button" class="btn" value="cancel" onclick="sendForm('cancel')">
<% if (!rb.getIsNew() && rb.getHasWriteOnRules()) { %>
<a href="<%= UriUtil.deleteProgressPageURI("delete", "notificationRule", Util.encodeURL(rb.getID())) %>">delete</a><% } %></p>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
