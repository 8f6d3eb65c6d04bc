<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlansHandleAction (create, generate, edit, replace, checkincancel; failed checkin): PlansBean
    // as a form: the plan's name and XML, which an uploaded file (uploadxml) may replace, then
    // checked in as a new version (checkin) or as another plan (checkinas).
    PlansBean pb = (PlansBean) pageBean(request);
    String pageTitle = pb != null && pb.getIsNew() ? "New plan" : "Edit plan";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    if (pb != null) {
%>
<p><a href="/Plans">plans</a> &gt; <%= h(pb.getFolderPath()) %> &gt; <%= h(pb.getName()) %></p>
<form name="mainForm" method="post" action="/PlanDetails" enctype="multipart/form-data">
<input type="hidden" name="mode" value="checkin">
<input type="hidden" name="id" value="<%= h(pb.getID()) %>">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(pb.getName()) %>"></td></tr>
<tr><td class="label">XML</td><td><textarea name="definition" rows="24" cols="100"><%= h(pb.getDefinition()) %></textarea></td></tr>
<tr><td class="label">or a file</td><td><input type="file" name="uploadxml"> <input type="button" class="btn" value="load the file" onclick="sendForm('replace')"></td></tr>
</table>
<p><input type="button" class="btn" value="check in" onclick="sendForm('checkin')">
<% if (!pb.getIsNew()) { %><input type="button" class="btn" value="check in as another plan" onclick="sendForm('checkinas')"><% } %>
<input type="button" class="btn" value="cancel" onclick="sendForm('cancel')"></p>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
