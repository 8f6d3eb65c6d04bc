<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%@ include file="/WEB-INF/inc/webadminUtil.jspf" %><%
    // PlansHandleAction (rundetails, rundetailsgen, refresh; failed startpfonly/startpfrun):
    // PlansBean as the run form: per subplan the target hosts (by name or host set), the component
    // versions and variable settings, then the plan's prompts, the preflight and the limits.
    String pageTitle = "Run plan";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PlansBean pb = (PlansBean) pageBean(request);
    if (pb != null && pb.getPlanNames().length > 0) {
        String[] subplans = pb.getPlanNames();
        String[] prompts = pb.getPromptMessages();
        String[] hsIDs = (String[]) com.ellebex.util.ArrayEdit.prepend(pb.getAllHostSetIDs(), "", false);
        String[] hsNames = (String[]) com.ellebex.util.ArrayEdit.prepend(pb.getAllHostSetNames(), "", false);
        String ro = pb.getTargetsLocked() ? " readonly" : "";
%>
<p><a href="/Plans">plans</a> &gt; <a href="<%= UriUtil.planDetailsURI(Util.encodeURL(pb.getPlanID())) %>"><%= h(pb.getFullName()) %></a> &gt; run
<%= pb.getComponentName() == null || "".equals(pb.getComponentName()) ? "" : "(" + h(pb.getComponentName()) + " " + h(pb.getComponentVersion()) + ")" %></p>
<% if (pb.getPreparePopupNeeded()) { %><p class="msg">Some hosts are not prepared: <a href="/PlanRunPrepare?mode=prompt">prepare them</a>.</p><% } %>
<form name="mainForm" method="post" action="/PlanDetails">
<input type="hidden" name="mode" value="startpfrun">
<input type="hidden" name="id" value="<%= h(pb.getID()) %>">
<input type="hidden" name="componentName" value="<%= h(pb.getComponentName()) %>">
<input type="hidden" name="componentVersion" value="<%= h(pb.getComponentVersion()) %>">
<% if (pb.getTargetsLocked()) { %><input type="hidden" name="targetsLocked" value="true"><% } %>
<% if (pb.getVersionsLocked()) { %><input type="hidden" name="versionsLocked" value="true"><% } %>
<% for (int i = 0; i < subplans.length; i++) {
       String hosts = pb.getTargetsLocked() ? Util.commaSeparated(pb.getHostNames()) : pb.getHostNames()[i]; %>
<h2><%= subplans.length > 1 ? "Subplan " + h(subplans[i]) : "Targets" %></h2>
<table>
<tr><td class="label">hosts</td><td><input type="checkbox" name="hostChecked<%= i %>" value="true"<%= pb.getTargetsLocked() || "true".equals(pb.getHostChecked()[i]) ? " checked" : "" %>>
<input type="text" name="hostNames<%= i %>" size="50" value="<%= h(hosts) %>"<%= ro %>> (names, separated by commas)
<input type="hidden" name="installPaths<%= i %>" value="<%= h(pb.getInstallPaths().length > i ? pb.getInstallPaths()[i] : "") %>"></td></tr>
<% if (!pb.getTargetsLocked()) { %><tr><td class="label">host set</td><td><input type="checkbox" name="hostSetChecked<%= i %>" value="true"<%= "true".equals(pb.getHostSetChecked()[i]) ? " checked" : "" %>>
<%= select("hostSetIDs" + i, hsIDs, hsNames, pb.getHostSetIDs()[i]) %>
<%= "".equals(pb.getLimitHostSetIDs()[i]) ? "" : "(the subplan runs only on this host set)" %></td></tr><% } %>
<% String[] comps = pb.getComponentNames(i);
   for (int j = 0; j < comps.length; j++) {
       String[] cIDs = pb.getComponentIDs(i, j);
       int b = java.util.Arrays.asList(cIDs).indexOf(pb.getSelectedComponentIDs(i)[j]); %>
<tr><td class="label">component</td><td><%= h(comps[j]) %> version
<select name="componentIDs<%= i %>_<%= j %>"<%= pb.getVersionsLocked() ? " disabled" : " onchange=\"sendForm('refresh')\"" %>><% for (int v = 0; v < cIDs.length; v++) { %>
<option value="<%= h(cIDs[v]) %>"<%= v == b ? " selected" : "" %>><%= pb.getComponentLabels(i, j)[v] %></option><% } %></select>
<% if (pb.getVersionsLocked()) { %><input type="hidden" name="componentIDs<%= i %>_<%= j %>" value="<%= h(pb.getSelectedComponentIDs(i)[j]) %>"><% } %>
variable settings <%= select("varSettingsIDs" + i + "_" + j, pb.getVarSettingIDs(i, j, Math.max(b, 0)), pb.getVarSettingLabels(i, j, Math.max(b, 0)), pb.getSelectedVarSettingIDs(i)[j]) %></td></tr>
<% } %>
</table>
<% } %>
<% if (subplans.length > 1) { %><p><%= Util.staticCheckbox("usingSameTargets", pb.getUsingSameTargets(), "value=\"true\"") %> the last subplan's targets for all subplans</p><% } %>
<% if (prompts.length > 0) { %><h2>Plan variables</h2><table>
<% for (int k = 0; k < prompts.length; k++) { String m = pb.getPromptModes()[k]; %>
<tr><td class="label"><%= h(prompts[k]) %></td><td><% if ("checkbox".equals(m)) { %><%= Util.staticCheckbox("promptValues" + k, "true".equals(pb.getPromptValues()[k]), "value=\"true\"") %>
<% } else { %><input type="<%= "password".equals(m) ? "password" : "text" %>" name="promptValues<%= k %>" size="40" value="<%= h(pb.getPromptValues()[k]) %>"><% } %></td></tr>
<% } %></table><% } %>
<h2>Options</h2>
<table>
<tr><td class="label">preflight</td><td><%= Util.staticCheckbox("performDetailedPreflight", pb.getPerformDetailedPreflight(), "value=\"true\"") %> detailed</td></tr>
<tr><td class="label">hosts at once</td><td><input type="text" name="hostsRunningLimit" size="6" value="<%= h(pb.getHostsRunningLimit()) %>"></td></tr>
<tr><td class="label">plan timeout</td><td><input type="text" name="overallLimitValue" size="6" value="<%= h(pb.getOverallLimitValue()) %>">
<%= select("overallLimitUnits", pb.getTimeUnits(), pb.getTimeLabels(), pb.getOverallLimitUnits()) %></td></tr>
<tr><td class="label">native call timeout</td><td><input type="text" name="nativeLimitValue" size="6" value="<%= h(pb.getNativeLimitValue()) %>">
<%= select("nativeLimitUnits", pb.getTimeUnits(), pb.getTimeLabels(), pb.getNativeLimitUnits()) %></td></tr>
</table>
<p><input type="button" class="btn" value="run preflight only" onclick="sendForm('startpfonly')">
<input type="button" class="btn" value="run plan" onclick="sendForm('startpfrun')">
<input type="button" class="btn" value="cancel" onclick="sendForm('cancel')"></p>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
