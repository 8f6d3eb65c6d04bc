<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlansHandleAction (versionhistory, updatevisibility, updatevisibilityofall): PlansBean with its
    // PlanVersionHistoryBean, every version of the plan, sortable, each hidden or shown.
    String pageTitle = "Plan version history";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PlansBean pb = (PlansBean) pageBean(request);
    PlanVersionHistoryBean vb = pb == null ? null : pb.getPlanVersionHistoryBean();
    if (vb != null && vb.getPlanIDs() != null) {
        String id = Util.encodeURL(pb.getID());
        String[] ids = vb.getPlanIDs();
        String up = "/PlanDetails?mode=updatevisibility&amp;destination=/planVersionHistory.jsp&amp;id=" + id;
%>
<p><a href="/Plans">plans</a> &gt; <a href="<%= UriUtil.planDetailsURI(id) %>"><%= h(pb.getFullName()) %></a> &gt; version history</p>
<form name="mainForm" method="post" action="/PlanDetails">
<input type="hidden" name="mode" value="versionhistory">
<input type="hidden" name="id" value="<%= h(pb.getID()) %>">
<input type="hidden" name="sortName" value="<%= h(vb.getSortName()) %>">
<table class="tblFrame">
<tr><%= Util.sortableTableHeaderCell(vb.getSortName(), "version", "version", "versionhistory", "") %>
<%= Util.sortableTableHeaderCell(vb.getSortName(), "checked in", "timestamp", "versionhistory", "") %>
<%= Util.sortableTableHeaderCell(vb.getSortName(), "by", "username", "versionhistory", "") %><td class="tblHead">visibility</td></tr>
<% for (int i = 0; i < ids.length; i++) { String v = Util.encodeURL(ids[i]); %>
<tr class="<%= vb.getIsHidden()[i] ? "tblRowRetire" : i % 2 == 0 ? "tblRow" : "tblRowAlt" %>">
<td><a href="<%= UriUtil.planDetailsURI(v) %>"><%= h(vb.getVersions()[i]) %></a></td><td><%= h(vb.getCheckInTimes()[i]) %></td>
<td><%= h(vb.getCheckInUsers()[i]) %></td>
<td><%= vb.getIsHidden()[i] ? "hidden" : "shown" %> (<a href="<%= up %>&amp;updateID=<%= v %>&amp;isHidden=<%= !vb.getIsHidden()[i] %>"><%= vb.getIsHidden()[i] ? "show" : "hide" %></a>)</td></tr>
<% } %>
</table>
</form>
<p>all versions: <a href="/PlanDetails?mode=updatevisibilityofall&amp;id=<%= id %>&amp;isHidden=true">hide</a> |
<a href="/PlanDetails?mode=updatevisibilityofall&amp;id=<%= id %>&amp;isHidden=false">show</a></p>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
