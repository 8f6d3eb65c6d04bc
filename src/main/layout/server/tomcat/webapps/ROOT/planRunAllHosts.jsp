<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlanRunAllHostsAction: PlanRunAllHostsBean, one step of a run (stepmapID) on every host, or
    // on the filtered one, a page at a time; a host's inner steps and native output from here.
    String pageTitle = "Step on all hosts";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PlanRunAllHostsBean ab = (PlanRunAllHostsBean) pageBean(request);
    if (ab != null && !"".equals(ab.getPlanID())) {
        String task = Util.encodeURL(ab.getTaskID()), phase = Util.encodeURL(ab.getPhase());
        String[] ids = ab.getStepIDs();
        boolean nat = "execNative".equals(ab.getStepType());
%>
<p><a href="/PlanRunAllPlans">run history</a> &gt; <a href="<%= UriUtil.planRunLink(task) %>"><%= h(ab.getPlanName()) %> <%= h(ab.getPlanVersion()) %></a> &gt;
<%= h(ab.getStepType()) %> <%= h(ab.getStepDescription()) %> (<%= ab.getPercentageComplete() %>% done)</p>
<form name="mainForm" method="post" action="/PlanRunAllHosts">
<input type="hidden" name="id" value="<%= h(ab.getTaskID()) %>">
<input type="hidden" name="stepmapID" value="<%= h(ab.getStepMapID()) %>">
<input type="hidden" name="phase" value="<%= h(ab.getPhase()) %>">
<input type="hidden" name="currentPage" value="<%= ab.getCurrentPage() %>">
<input type="hidden" name="isFiltered" value="true">
<p><span class="label">only host</span> <input type="text" name="filterHostName" value="<%= h(ab.getFilterHostName()) %>">
<input type="submit" class="btn" value="filter"></p>
<table class="tblFrame">
<tr><th class="tblHead">host</th><th class="tblHead">status</th><th class="tblHead">message</th><th class="tblHead">started</th><th class="tblHead">completed</th><th class="tblHead">&nbsp;</th></tr>
<% for (int i = 0; i < ids.length; i++) { String s = Util.encodeURL(ids[i]); %>
<tr class="<%= ab.getStepStatusMessages()[i] == null ? "tblRow" : "tblRowError" %>">
<td><%= h(ab.getStepLogicalHostNames()[i]) %><%= "".equals(ab.getStepPhysicalHostNames()[i]) ? "" : " (on " + h(ab.getStepPhysicalHostNames()[i]) + ")" %></td>
<td><%= h(ab.getStepStatuses()[i]) %></td><td><%= h(ab.getStepStatusMessages()[i]) %></td>
<td><%= h(ab.getStepStartDates()[i]) %></td><td><%= h(ab.getStepCompleteDates()[i]) %></td>
<td><% if (ab.getHasDetails()[i]) { %><a href="/PlanRunOneHost?mode=render&amp;stepID=<%= s %>&amp;stepmapID=<%= Util.encodeURL(ab.getStepMapID()) %>&amp;phase=<%= phase %>">inner steps</a><% } %>
<% if (nat) { %><a href="javascript:openPopup('/PlanRunNative?mode=stdout&amp;stepID=<%= js(s) %>', 'native'); void(0);">output</a><% } %></td></tr>
<% } %>
<tr><td colspan="6"><%= Util.tablePagination(ab, "host", "hosts", "true".equals(ab.getIsFiltered()) ? ab.getFilterHostName() : null) %></td></tr>
</table>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
