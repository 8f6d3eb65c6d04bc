<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlansHandleAction (details, rename, move, updatevisibility; its default page): PlansBean with
    // one plan version, read only, and the ways on from it.
    String pageTitle = "Plan details";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PlansBean pb = (PlansBean) pageBean(request);
    if (pb != null && !"".equals(pb.getPlanID())) {
        String id = Util.encodeURL(pb.getID());
        boolean write = pb.getWriteOnFolder() && pb.getWriteOnPlugin();
%>
<p><a href="/Plans">plans</a> &gt; <%= h(pb.getFullName()) %></p>
<table>
<tr><td class="label">name</td><td><%= h(pb.getName()) %></td></tr>
<tr><td class="label">folder</td><td><%= h(pb.getFolderPath()) %></td></tr>
<tr><td class="label">version</td><td><%= h(pb.getVersion()) %><%= pb.getIsHidden() ? " (hidden)" : "" %></td></tr>
<tr><td class="label">description</td><td><%= h(pb.getDescription()) %></td></tr>
<tr><td class="label">checked in</td><td><%= h(pb.getCheckedInDate()) %> by <%= h(pb.getCheckedInUserName()) %></td></tr>
<tr><td class="label">categories</td><td><%= h(pb.getCatNamesString()) %></td></tr>
<% if (pb.getPluginName() != null) { %><tr><td class="label">plug-in</td><td><%= h(pb.getPluginName()) %></td></tr><% } %>
<tr><td class="label">kind</td><td><%= pb.isSimplePlan() ? "simple plan" : "composite plan" %></td></tr>
</table>
<form name="mainForm" method="post" action="/PlanDetails">
<input type="hidden" name="mode" value="details">
<input type="hidden" name="id" value="<%= h(pb.getID()) %>">
<input type="hidden" name="objectType" value="plan">
<input type="hidden" name="originalName" value="<%= h(pb.getName()) %>">
<input type="hidden" name="newName" value="">
<input type="hidden" name="movePath" value="">
<input type="hidden" name="isHidden" value="<%= !pb.getIsHidden() %>">
<input type="hidden" name="destination" value="/planDetails.jsp">
</form>
<p><% if (pb.getExecuteOnFolder()) { %><a href="/PlanDetails?mode=rundetails&amp;id=<%= id %>">run</a> | <% } %>
<% if (write) { %><a href="/PlanDetails?mode=edit&amp;id=<%= id %>">edit</a> |
<a href="javascript:doRenamePopup(); void(0);">rename</a> | <a href="javascript:doMovePopup(); void(0);">move</a> |
<a href="javascript:sendForm('updatevisibility'); void(0);"><%= pb.getIsHidden() ? "unhide" : "hide" %></a> |
<a href="/PlanDetails?mode=applycategories&amp;id=<%= id %>&amp;redirecturi=<%= Util.encodeURL(UriUtil.planDetailsURI(pb.getID())) %>">categories</a> |
<a href="<%= UriUtil.deleteProgressPageURI("delete", "plan", id) %>">delete</a> | <% } %>
<a href="<%= UriUtil.planVersionHistoryURI(id) %>">version history</a> |
<a href="/PlanDetails?mode=runhistory&amp;id=<%= id %>">run history</a> |
<a href="/PlanDownload?id=<%= id %>">download</a></p>
<h2>Definition</h2>
<pre><%= h(pb.getDefinition()) %></pre>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
