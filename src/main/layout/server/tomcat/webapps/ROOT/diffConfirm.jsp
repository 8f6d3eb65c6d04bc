<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // DiffsHandleAction, mode saveas (and a failed saveconfirmed): the name of the copy of the
    // DiffsBean's comparison to save.
    String pageTitle = "Save comparison as";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    DiffsBean db = (DiffsBean) pageBean(request);
    if (db != null) {
%>
<p><a href="/Diffs">comparisons</a> &gt; <%= h(db.getName()) %></p>
<form name="mainForm" method="post" action="/DiffDetails">
<input type="hidden" name="mode" value="saveconfirmed">
<input type="hidden" name="id" value="<%= h(db.getID()) %>">
<p>Save as a new comparison named <input type="text" name="name" size="40" value="<%= h(db.getName()) %>">
<input type="button" class="btn" value="save" onclick="sendForm('saveconfirmed')">
<input type="button" class="btn" value="cancel" onclick="sendForm('notconfirmed')"></p>
<p><span class="label">description</span> <input type="text" name="description" size="60" value="<%= h(db.getDescription()) %>"></p>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
