<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // NotRulesHandleAction, mode saveas (and a failed saveconfirmed): the name of the copy of the
    // NotRulesBean to save.
    String pageTitle = "Save notification rule as";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    NotRulesBean rb = (NotRulesBean) pageBean(request);
    if (rb != null) {
%>
<p><a href="/NotificationRules">notification rules</a> &gt; <%= h(rb.getName()) %></p>
<form name="mainForm" method="post" action="/NotificationRulesDetails">
<input type="hidden" name="mode" value="saveconfirmed">
<input type="hidden" name="id" value="<%= h(rb.getID()) %>">
<p>Save as a new notification rule named <input type="text" name="name" size="40" value="<%= h(rb.getName()) %>">
<input type="button" class="btn" value="save" onclick="sendForm('saveconfirmed')">
<input type="button" class="btn" value="cancel" onclick="sendForm('notconfirmed')"></p>
<p><span class="label">mail to</span> <%= h(rb.getEmailAddress()) %></p>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
