<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlanRunHistoryHandleAction (details): PlanRunHistoryDetailsBean, how a run was started (its
    // targets, components, variable settings and limits) and how it went.
    String pageTitle = "Plan run details";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PlanRunHistoryDetailsBean db = (PlanRunHistoryDetailsBean) pageBean(request);
    if (db != null && db.getStatus() != null) {
        String task = Util.encodeURL(db.getTaskID()), plan = Util.encodeURL(db.getPlanID());
        String[] subplans = db.getPlanNames();
%>
<p><a href="/PlanRunAllPlans">run history</a> &gt; <a href="<%= UriUtil.planRunHistoryURI(plan) %>"><%= h(db.getName()) %></a> &gt; <%= h(db.getRunType()) %></p>
<table>
<tr><td class="label">plan</td><td><a href="<%= UriUtil.planDetailsURI(plan) %>"><%= h(db.getName()) %></a> version <%= h(db.getVersion()) %></td></tr>
<tr><td class="label">run</td><td><%= h(db.getRunType()) %> by <%= h(db.getRunningUser()) %></td></tr>
<tr><td class="label">status</td><td><%= h(db.getStatus()) %>, <%= h(db.getCompletion()) %></td></tr>
<tr><td class="label">details</td><td><%= db.getDetailedStatus() %></td></tr>
<tr><td class="label">preflight</td><td><%= db.getPerformDetailedPreflight() ? "detailed" : "fast" %></td></tr>
<tr><td class="label">hosts at once</td><td><%= h(db.getHostsRunningLimit()) %></td></tr>
<tr><td class="label">plan timeout</td><td><%= h(db.getOverallLimitValue()) %> <%= h(db.getOverallLimitUnits()) %></td></tr>
<tr><td class="label">native call timeout</td><td><%= h(db.getNativeLimitValue()) %> <%= h(db.getNativeLimitUnits()) %></td></tr>
</table>
<p><a href="/PlanRunLink?mode=preflightliveorresults&amp;id=<%= task %>">preflight results</a> |
<% if (db.getIsDeploymentEnabled()) { %><a href="/PlanRunLink?mode=deploymentliveorresults&amp;id=<%= task %>">run results</a> | <% } %>
<% if (db.getTaskStatusInfo().isRunning()) { %><a href="/PlanRunResults?mode=stop&amp;id=<%= task %>">stop</a> | <% } %>
<a href="/PlanRunLog?mode=render&amp;id=<%= task %>">failed steps log</a> |
<a href="/PlanDetails?mode=rundetails&amp;id=<%= plan %>">run again</a>
<% if (db.isDeleteHistoryEnabled() && !db.getTaskStatusInfo().isRunning()) { %>| <a href="/DeleteProgress?mode=delete&amp;objectType=planRunHistory&amp;id=<%= task %>&amp;referrerURL=<%= Util.encodeURL(UriUtil.planRunHistoryURI(plan)) %>">delete</a><% } %></p>
<% for (int i = 0; i < subplans.length; i++) { String[] comps = db.getComponentNames(i); %>
<h2><%= db.isSimplePlan() ? "Targets" : "Subplan " + h(subplans[i]) %></h2>
<p><span class="label">hosts</span> <%= h(db.getHostNames()[i]) %></p>
<% if (comps.length > 0) { %><table class="tblFrame"><tr><th class="tblHead">component</th><th class="tblHead">version</th><th class="tblHead">variable settings</th></tr>
<% for (int j = 0; j < comps.length; j++) { String c = Util.encodeURL(db.getComponentIDs(i)[j]); %>
<tr class="tblRow"><td><a href="<%= UriUtil.componentDetailsURI(c) %>"><%= h(comps[j]) %></a></td><td><%= h(db.getComponentLabels(i)[j]) %></td>
<td><% if ("".equals(db.getVarSettingIDs(i)[j])) { %><%= h(db.getVarSettingNames(i)[j]) %><% } else { %>
<a href="javascript:openPopup('/VariableSettings?mode=planrunview&amp;componentID=<%= js(c) %>&amp;gvsID=<%= js(Util.encodeURL(db.getVarSettingIDs(i)[j])) %>', 'vars'); void(0);"><%= h(db.getVarSettingNames(i)[j]) %></a><% } %></td></tr>
<% } %></table><% } %>
<% } %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
