<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%@ include file="/WEB-INF/inc/webadminUtil.jspf" %><%
    // PlanRunAllPlansAction: PlanRunAllPlansBean, the runs of every plan, newest first, a page at a
    // time, filtered by category, with bulk delete.
    String pageTitle = "Plan run history";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PlanRunAllPlansBean lb = (PlanRunAllPlansBean) pageBean(request);
    if (lb != null) {
        String[] tasks = lb.getTaskIDs();
        MultiCheckbox mc = lb.getMultiCheckbox();
%>
<form name="mainForm" method="post" action="/PlanRunAllPlans">
<input type="hidden" name="mode" value="list">
<input type="hidden" name="currentPage" value="<%= lb.getCurrentPage() %>">
<input type="hidden" name="objectType" value="planRunHistory">
<input type="hidden" name="referrerURL" value="/PlanRunAllPlans">
<input type="hidden" name="mcid" value="">
<%= Util.multiCheckboxSize(mc) %>
<p><span class="label">category</span> <%= select("category", lb.getCategoryIDs(), lb.getCategoryNames(), String.valueOf(lb.getCategoryFilter())).replaceFirst("<select ", "<select onchange=\"sendForm()\" ") %>
<%= Util.staticCheckbox("showHidden", lb.getShowHidden(), "onclick=\"sendForm()\"") %> show runs of hidden plans</p>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td><td class="tblHead">plan</td><td class="tblHead">version</td><td class="tblHead">when</td><td class="tblHead">&nbsp;</td></tr>
<% for (int i = 0; i < tasks.length; i++) { %>
<tr class="<%= lb.getIsHidden()[i] ? "tblRowRetire" : i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="<%= UriUtil.planRunHistoryURI(Util.encodeURL(lb.getPlanIDs()[i])) %>"><%= h(lb.getNames()[i]) %></a></td><td><%= h(lb.getVersions()[i]) %></td>
<td><%= h(lb.getCompletedTimes()[i]) %></td><td><a href="<%= UriUtil.planRunLink(Util.encodeURL(tasks[i])) %>"><%= lb.getIsRunning()[i] ? "progress" : "results" %></a></td></tr>
<% } %>
<tr><td colspan="5"><%= Util.tablePagination(lb, "plan run", "plan runs", null) %></td></tr>
</table>
<% if (tasks.length > 0) { %><p>checked runs: <a href="javascript:popupDeletePrompt('bulk'); void(0);">delete</a></p><% } %>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
