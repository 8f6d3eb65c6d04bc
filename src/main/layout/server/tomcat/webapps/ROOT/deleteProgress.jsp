<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // DeleteProgressAction: DeleteProgressBean while the delete is prepared ("prepare") or carried
    // out ("refresh"); the page asks again every two seconds.
    String pageTitle = "Delete in progress";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    DeleteProgressBean db = (DeleteProgressBean) pageBean(request);
    if (db != null) {
        String type = db.getObjectType();
        String[] messages = db.getCandidateStatusMessages();
%>
<p><%= "prepare".equals(db.getMode()) ? "Finding what the delete affects" : "Deleting" %>
<%= h(db.getPluralSuffix(type)) %>: <b><%= db.getDeletePercentageComplete() %>%</b> done.
<%= h(db.getDeleteStatus()) %></p>
<table width="300" class="tblFrame"><tr>
<td style="background:#369; width:<%= Math.max(1, db.getDeletePercentageComplete()) %>%">&nbsp;</td>
<td>&nbsp;</td></tr></table>
<% if (messages.length > 0) { %>
<table class="tblFrame">
<% for (int i = 0; i < messages.length; i++) { %>
<tr class="<%= db.getIsCandidateUndeletable()[i] ? "tblRowError" : "tblRow" %>"><td><%= h(messages[i]) %></td></tr>
<% } %>
</table>
<% } %>
<form name="mainForm" method="post" action="/DeleteProgress">
<input type="hidden" name="mode" value="<%= h(db.getMode()) %>">
<input type="hidden" name="objectType" value="<%= h(type) %>">
<input type="hidden" name="deleteSessionID" value="<%= h(db.getDeleteSessionID()) %>">
<input type="hidden" name="singleDelete" value="<%= h(db.getSingleDeleteID()) %>">
<input type="hidden" name="referrerURL" value="<%= h(db.getReferrerURL()) %>">
</form>
<script type="text/javascript">setTimeout(function () { document.mainForm.submit(); }, 2000);</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
