<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // HomeAction: HomeBean with the latest plan runs and comparisons.
    String pageTitle = "Home";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    HomeBean hb = (HomeBean) pageBean(request);
    if (hb != null) {
        String[] planNames = hb.getPlanNames();
        String[] comparisonNames = hb.getComparisonNames();
%>
<h2>Plan runs</h2>
<table class="tblFrame">
<tr><th class="tblHead">plan</th><th class="tblHead">status</th><th class="tblHead">&nbsp;</th></tr>
<% for (int i = 0; i < planNames.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>">
<td><a href="<%= UriUtil.planDetailsURI(hb.getPlanIDs()[i]) %>"><%= h(planNames[i]) %></a></td>
<td><%= h(hb.getPlanCompletes()[i]) %></td>
<td><a href="<%= UriUtil.planRunLink(hb.getTaskIDs()[i]) %>"><%= hb.getPlanIsRunning()[i] ? "progress" : "results" %></a></td>
</tr>
<% } if (planNames.length == 0) { %>
<tr><td colspan="3">No plan has run yet.</td></tr>
<% } %>
</table>
<p><a href="/PlanRunAllPlans">all plan runs</a></p>
<h2>Comparisons</h2>
<table class="tblFrame">
<tr><th class="tblHead">comparison</th><th class="tblHead">status</th><th class="tblHead">&nbsp;</th></tr>
<% for (int i = 0; i < comparisonNames.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>">
<td><a href="<%= UriUtil.diffDetailsURI(hb.getSettingIDs()[i]) %>"><%= h(comparisonNames[i]) %></a></td>
<td><%= h(hb.getComparisonCompletes()[i]) %></td>
<td><a href="/DiffTaskDetails?mode=view&amp;jobid=<%= Util.encodeURL(hb.getJobIDs()[i]) %>&amp;settingsid=<%= Util.encodeURL(hb.getSettingIDs()[i]) %>"><%= hb.getDiffIsRunning()[i] ? "progress" : "results" %></a></td>
</tr>
<% } if (comparisonNames.length == 0) { %>
<tr><td colspan="3">No comparison has run yet.</td></tr>
<% } %>
</table>
<p><a href="/Diffs">all comparisons</a></p>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
