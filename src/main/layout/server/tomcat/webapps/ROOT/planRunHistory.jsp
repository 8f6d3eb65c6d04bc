<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlanRunHistoryAction (runhistory, generatedrunhistory, deletenotconfirmed): PlanRunHistoryBean,
    // the runs of one plan (or of the plans generated for a component procedure), newest first,
    // with bulk delete.
    String pageTitle = "Plan run history";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PlanRunHistoryBean hb = (PlanRunHistoryBean) pageBean(request);
    if (hb != null && hb.getTaskIDs() != null) {
        String[] tasks = hb.getTaskIDs();
        MultiCheckbox mc = hb.getMultiCheckbox();
        String plan = Util.encodeURL(hb.getPlanID());
        String self = "/PlanRunHistory?mode=runhistory&id=" + plan;
%>
<p><a href="/Plans">plans</a> &gt; <a href="<%= UriUtil.planDetailsURI(plan) %>"><%= h(hb.getName()) %></a> &gt; run history
<% if (!"".equals(hb.getPlanID())) { %>| <a href="/PlanDetails?mode=rundetails&amp;id=<%= plan %>">run it</a><% } %></p>
<form name="mainForm" method="post" action="/PlanRunHistory">
<input type="hidden" name="mode" value="runhistory">
<input type="hidden" name="id" value="<%= h(hb.getPlanID()) %>">
<input type="hidden" name="objectType" value="planRunHistory">
<input type="hidden" name="referrerURL" value="<%= h(self) %>">
<input type="hidden" name="mcid" value="">
<%= Util.multiCheckboxSize(mc) %>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td><td class="tblHead">run</td><td class="tblHead">version</td>
<td class="tblHead">by</td><td class="tblHead">status</td><td class="tblHead">when</td></tr>
<% for (int i = 0; i < tasks.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="<%= UriUtil.planRunLink(Util.encodeURL(tasks[i])) %>"><%= h(hb.getRunTypes()[i]) %></a><%= hb.getIsLives()[i] ? " (running)" : "" %></td>
<td><%= h(hb.getVersions()[i]) %></td><td><%= h(hb.getRunUsers()[i]) %></td><td><%= h(hb.getStatuses()[i]) %></td><td><%= h(hb.getCompletedTimes()[i]) %></td></tr>
<% } if (tasks.length == 0) { %><tr><td colspan="6">The plan has not run yet.</td></tr><% } %>
</table>
<% if (tasks.length > 0) { %><p>checked runs: <a href="javascript:deleteRuns(); void(0);">delete</a></p><% } %>
</form>
<script type="text/javascript">
function deleteRuns() {
    var list = checkboxes('bulk'), n = 0;
    for (var i = 0; i < list.length; i++) if (list[i].checked) n++;
    if (n == 0) sendForm('deletenotconfirmed'); else popupDeletePrompt('bulk');
}
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
